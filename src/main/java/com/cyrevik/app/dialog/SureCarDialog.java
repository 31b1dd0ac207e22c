/*
 * Shows a two-button confirmation from dialog_sure_car with a title, body and button labels from
 * the caller, and the user can dismiss it. Both buttons always stay visible. The constructor
 * stores the four texts. onCreate, run on the first show(), inflates the layout and fills in all
 * four texts. show() then widens the window to 80% of the screen. Listeners attach only to buttons
 * that onCreate has already found, so they must be set after show().
 */
package com.cyrevik.app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.cyrevik.app.R;
import com.cyrevik.app.widget.photoview.ScreenMetrics;

public class SureCarDialog extends Dialog{
	
	private Button leftButton, rightButton;
	private TextView titleView, contentView;
	private Context context;
	private String titleText, contentText, leftText, rightText;
	/**
	 * The context must be an Activity, because show() casts it for screen metrics.
	 */
	public SureCarDialog(Context context, String titleText, String contentText, String leftText, String rightText) {
		super(context, R.style.dialog);
		this.context = context;
		this.titleText = titleText;
		this.contentText = contentText;
		this.leftText = leftText;
		this.rightText = rightText;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_sure_car);
		// Outside taps and the back key both dismiss the dialog.
		setCanceledOnTouchOutside(true);
		setCancelable(true);
		this.getWindow().setBackgroundDrawable(new BitmapDrawable());
		leftButton = (Button) findViewById(R.id.btn_left);
		rightButton = (Button) findViewById(R.id.btn_right);
		titleView = (TextView) findViewById(R.id.tv_title);
		contentView = (TextView) findViewById(R.id.tv_content);
		// The texts are applied once. A null label or text shows as empty.
		leftButton.setText(leftText);
		rightButton.setText(rightText);
		titleView.setText(titleText);
		contentView.setText(contentText);
	}
	/**
	 * Called before show(), this sees a null button and does nothing.
	 */
	public void setOnLeftBtnClickListener(android.view.View.OnClickListener listener) {
		if(leftButton != null)
			leftButton.setOnClickListener(listener);
	}
	public void setOnRightBtnClickListener(android.view.View.OnClickListener listener) {
		if(rightButton != null)
			rightButton.setOnClickListener(listener);
	}

	@Override
	public void show() {
		super.show();
        Window window = getWindow();
        android.view.WindowManager.LayoutParams lp = window.getAttributes();
        ScreenMetrics metrics = new ScreenMetrics((Activity) context);
        // For example, 720 pixels wide gives 576. The (int) cast truncates.
        lp.width = (int) (metrics.getWidth() * .8);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
	}

}
