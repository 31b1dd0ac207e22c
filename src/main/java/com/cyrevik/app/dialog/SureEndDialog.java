/*
 * Shows a two-button prompt from dialog_sureend whose texts all come from the layout. Only the
 * visibility of each button is set by the caller. The constructor stores the two flags. onCreate,
 * run on the first show(), inflates the layout and hides the flagged buttons. show() then resizes
 * the window to 80% of the screen width. The listener setters work only after show() has looked up
 * the buttons.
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

import com.cyrevik.app.R;
import com.cyrevik.app.widget.photoview.ScreenMetrics;

public class SureEndDialog extends Dialog{
	
	private Button leftButton, rightButton;
	private Context context;
	private boolean rightVisible, leftVisible;
	/**
	 * The context must be an Activity, since show() casts it to measure the screen.
	 */
	public SureEndDialog(Context context, boolean rightVisible, boolean leftVisible) {
		super(context, R.style.dialog);
		this.context = context;
		this.rightVisible = rightVisible;
		this.leftVisible = leftVisible;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_sureend);
		// Either an outside tap or the back key dismisses the dialog.
		setCanceledOnTouchOutside(true);
		setCancelable(true);
		this.getWindow().setBackgroundDrawable(new BitmapDrawable());
		leftButton = (Button) findViewById(R.id.btn_left);
		rightButton = (Button) findViewById(R.id.btn_right);
		// GONE leaves no gap where a hidden button was.
		if(!rightVisible)
			rightButton.setVisibility(View.GONE);
		if(!leftVisible)
			leftButton.setVisibility(View.GONE);
	}
	/**
	 * A call before show() finds the button null and has no effect.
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
        // For example, a 720-pixel screen gives a 576-pixel dialog.
        lp.width = (int) (metrics.getWidth() * .8);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
	}

}
