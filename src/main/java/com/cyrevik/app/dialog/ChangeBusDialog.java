/*
 * Shows a two-button prompt from dialog_changebus that the user cannot dismiss, with button labels
 * from the caller and either button optionally hidden. The constructor arguments are only stored
 * until onCreate runs on the first show(). onCreate then inflates the layout, hides buttons as
 * flagged and writes the labels. show() then sets the window to 80% of the screen width. The
 * listener setters and setRightBtnText act on the live buttons, so they do nothing until show()
 * has created them.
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

public class ChangeBusDialog extends Dialog{
	
	private Button leftButton, rightButton;
	private TextView titleView, contentView;
	private Context context;
	private String leftText, rightText;
	private boolean rightVisible, leftVisible;
	/**
	 * The context must be an Activity, since show() casts it to get the screen metrics.
	 */
	public ChangeBusDialog(Context context, String leftText, String rightText, boolean rightVisible, boolean leftVisible) {
		super(context, R.style.dialog);
		this.context = context;
		this.leftText = leftText;
		this.rightText = rightText;
		this.rightVisible = rightVisible;
		this.leftVisible = leftVisible;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_changebus);
		// Outside taps and the back key are both ignored, so the dialog stays up until code
		// dismisses it.
		setCanceledOnTouchOutside(false);
		setCancelable(false);
		this.getWindow().setBackgroundDrawable(new BitmapDrawable());
		leftButton = (Button) findViewById(R.id.btn_left);
		rightButton = (Button) findViewById(R.id.btn_right);
		titleView = (TextView) findViewById(R.id.tv_title);
		contentView = (TextView) findViewById(R.id.tv_content);
		if(!rightVisible)
			rightButton.setVisibility(View.GONE);
		if(!leftVisible)
			leftButton.setVisibility(View.GONE);
		// Labels are written whether or not the button is hidden. A null label shows as empty
		// text.
		leftButton.setText(leftText);
		rightButton.setText(rightText);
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
	 * Updates only the label on screen. Before show() it is a no-op, and onCreate still applies
	 * the constructor's rightText.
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
        // For example, a 720-pixel-wide screen gives a dialog 576 pixels wide.
        lp.width = (int) (metrics.getWidth() * .8);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
	}

}
