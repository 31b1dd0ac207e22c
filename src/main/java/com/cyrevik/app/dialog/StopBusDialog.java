/*
 * Shows a two-button prompt from dialog_stopbus with a title and body from the caller, optional
 * button hiding, and dismissal by the user allowed. The constructor only keeps the texts and
 * flags. onCreate runs on the first show(); it inflates the layout, applies the flags and writes
 * the texts. show() then sets the window width to 80% of the screen. Button labels come from the
 * layout, and listeners can be attached only after show().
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

public class StopBusDialog extends Dialog{
	
	private Button leftButton, rightButton;
	private TextView titleView, contentView;
	private Context context;
	private String titleText, contentText;
	private boolean rightVisible, leftVisible;
	/**
	 * show() casts this context to Activity, so it must be one.
	 */
	public StopBusDialog(Context context, String titleText, String contentText, boolean rightVisible, boolean leftVisible) {
		super(context, R.style.dialog);
		this.context = context;
		this.titleText = titleText;
		this.contentText = contentText;
		this.rightVisible = rightVisible;
		this.leftVisible = leftVisible;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_stopbus);
		// Tapping outside or pressing back closes the dialog.
		setCanceledOnTouchOutside(true);
		setCancelable(true);
		this.getWindow().setBackgroundDrawable(new BitmapDrawable());
		leftButton = (Button) findViewById(R.id.btn_left);
		rightButton = (Button) findViewById(R.id.btn_right);
		titleView = (TextView) findViewById(R.id.tv_title);
		contentView = (TextView) findViewById(R.id.tv_content);
		// GONE drops a hidden button from the layout so it takes no space.
		if(!rightVisible)
			rightButton.setVisibility(View.GONE);
		if(!leftVisible)
			leftButton.setVisibility(View.GONE);
		// Texts are copied here once. A null title or body appears empty.
		titleView.setText(titleText);
		contentView.setText(contentText);
	}
	/**
	 * Before show() the button is null and the listener is ignored.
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
        // For example, a 1080-pixel screen gives an 864-pixel-wide dialog.
        lp.width = (int) (metrics.getWidth() * .8);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
	}

}
