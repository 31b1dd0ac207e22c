/*
 * Shows a two-button prompt from the dialog_chongzhi layout with a title, body text and button
 * labels from the caller, and the user cannot dismiss it. The constructor stores these texts and
 * the visibility flags. onCreate, run on the first show(), inflates the layout, hides flagged
 * buttons and copies every text into its view. show() then sets the window to 80% of the screen
 * width and a content-sized height. The listener and label setters need the views that onCreate
 * finds, so they must be called after show().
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

/*
 * 充值弹出框
 * */
public class RechargeDialog extends Dialog{
	
	private Button leftButton, rightButton;
	private TextView titleView, contentView;
	private Context context;
	private String titleText, contentText, leftText, rightText;
	private boolean rightVisible, leftVisible;
	/**
	 * Because show() casts the context to Activity, any other Context type fails at display time.
	 */
	public RechargeDialog(Context context, String titleText, String contentText, String leftText, String rightText, boolean rightVisible, boolean leftVisible) {
		super(context, R.style.dialog);
		this.context = context;
		this.titleText = titleText;
		this.contentText = contentText;
		this.leftText = leftText;
		this.rightText = rightText;
		this.rightVisible = rightVisible;
		this.leftVisible = leftVisible;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_chongzhi);
		// Back key and outside taps are ignored, so the dialog stays until dismissed in code.
		setCanceledOnTouchOutside(false);
		setCancelable(false);
		this.getWindow().setBackgroundDrawable(new BitmapDrawable());
		leftButton = (Button) findViewById(R.id.btn_left);
		rightButton = (Button) findViewById(R.id.btn_right);
		titleView = (TextView) findViewById(R.id.tv_title);
		contentView = (TextView) findViewById(R.id.tv_content);
		// A false flag hides the button with GONE, so it takes no room.
		if(!rightVisible)
			rightButton.setVisibility(View.GONE);
		if(!leftVisible)
			leftButton.setVisibility(View.GONE);
		// Each text is copied once, so later changes to the fields never reach the screen. A null
		// text displays as empty.
		leftButton.setText(leftText);
		rightButton.setText(rightText);
		titleView.setText(titleText);
		contentView.setText(contentText);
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
	 * Updates the right label on screen. Before show() the button is null, so the call is a no-op.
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
        // For example, 1080 pixels wide gives 864. The cast truncates any fraction.
        lp.width = (int) (metrics.getWidth() * .8);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
	}

}
