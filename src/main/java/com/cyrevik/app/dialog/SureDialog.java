/*
 * Shows a two-button prompt from dialog_sure with a caller-supplied title and flags that can hide
 * either button, and the user can dismiss it. The constructor stores the title and flags. onCreate
 * runs on the first show(); it inflates the layout, hides flagged buttons and writes the title.
 * show() then sets the window to 80% of the screen width. The listener setters must be called
 * after show(), because the buttons are looked up in onCreate.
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

public class SureDialog extends Dialog{
	
	private Button leftButton, rightButton;
	private TextView titleView;
	private Context context;
	private String titleText;
	private boolean rightVisible, leftVisible;
	/**
	 * show() casts this context to Activity, so another Context type fails there.
	 */
	public SureDialog(Context context, String titleText, boolean rightVisible, boolean leftVisible) {
		super(context, R.style.dialog);
		this.context = context;
		this.titleText = titleText;
		this.rightVisible = rightVisible;
		this.leftVisible = leftVisible;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_sure);
		// The back key or a touch outside closes the dialog.
		setCanceledOnTouchOutside(true);
		setCancelable(true);
		this.getWindow().setBackgroundDrawable(new BitmapDrawable());
		leftButton = (Button) findViewById(R.id.btn_left);
		rightButton = (Button) findViewById(R.id.btn_right);
		titleView = (TextView) findViewById(R.id.tv_title);
		// GONE removes a hidden button's space from the layout.
		if(!rightVisible)
			rightButton.setVisibility(View.GONE);
		if(!leftVisible)
			leftButton.setVisibility(View.GONE);
		// A null title shows as empty text.
		titleView.setText(titleText);
	}
	/**
	 * Before the first show() the button is null, so the listener is dropped.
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
        // For example, a 1080-pixel screen yields 864 pixels.
        lp.width = (int) (metrics.getWidth() * .8);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
	}

}
