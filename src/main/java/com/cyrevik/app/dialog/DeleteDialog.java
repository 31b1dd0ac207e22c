/*
 * Shows a two-button confirmation from dialog_delete that the user cannot dismiss, with a title
 * and labels from the caller and flags that can hide either button. The constructor only stores
 * these values, because the views do not exist yet. onCreate, run on the first show(), inflates
 * the layout, hides flagged buttons and fills in the title and labels. show() then widens the
 * window to 80% of the screen. Listener and label setters touch the live views, so they must
 * follow show().
 */
package com.cyrevik.app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.cyrevik.app.R;
import com.cyrevik.app.widget.photoview.ScreenMetrics;

public class DeleteDialog extends Dialog{
	
	private Button leftButton, rightButton;
	private TextView titleView;
	private Context context;
	private String titleText, leftText, rightText;
	private boolean rightVisible, leftVisible;
	/**
	 * The context must be an Activity, because show() casts it to read the screen width.
	 */
	public DeleteDialog(Context context, String titleText, String leftText, String rightText, boolean rightVisible, boolean leftVisible) {
		super(context, R.style.dialog);
		this.context = context;
		this.titleText = titleText;
		this.leftText = leftText;
		this.rightText = rightText;
		this.rightVisible = rightVisible;
		this.leftVisible = leftVisible;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_delete);
		// Back key and outside taps are disabled, so the dialog remains until code dismisses it.
		setCanceledOnTouchOutside(false);
		setCancelable(false);
		this.getWindow().setBackgroundDrawable(new BitmapDrawable());
		leftButton = (Button) findViewById(R.id.btn_left);
		rightButton = (Button) findViewById(R.id.btn_right);
		titleView = (TextView) findViewById(R.id.tv_title);
		// GONE removes the button from the layout entirely, unlike INVISIBLE, which would keep its
		// space.
		if(!rightVisible)
			rightButton.setVisibility(View.GONE);
		if(!leftVisible)
			leftButton.setVisibility(View.GONE);
		// The texts are copied into the views once, here. Later changes to the fields are never
		// shown.
		leftButton.setText(leftText);
		rightButton.setText(rightText);
		titleView.setText(titleText);
	}
	public void setOnLeftBtnClickListener(android.view.View.OnClickListener listener) {
		if(leftButton != null)
			leftButton.setOnClickListener(listener);
	}
	public void setOnRightBtnClickListener(android.view.View.OnClickListener listener) {
		if(rightButton != null)
			rightButton.setOnClickListener(listener);
	}
	/**
	 * This is the only way to change a label after display. If called before show(), the button is
	 * null and nothing happens.
	 */
	public void setRightBtnText(String text) {
		if(rightButton != null)
			rightButton.setText(text);
	}

	@Override
	public void show() {
		super.show();
        Window window = getWindow();
        android.view.WindowManager.LayoutParams lp = window.getAttributes();
        ScreenMetrics metrics = new ScreenMetrics((Activity) context);
        // For example, a 1080-pixel screen gives 864 pixels. The (int) cast truncates.
        lp.width = (int) (metrics.getWidth() * .8);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
	}

}
