/*
 * Shows a bottom-anchored share panel from the dialog_sahrerout layout, displaying a start point
 * and an end point, that the user can dismiss. The constructor stores the two texts. onCreate, run
 * on the first show(), inflates the layout and writes them into their views. show() then makes the
 * window span the full screen width at the bottom. The two clickable views are looked up as
 * TextView, and listeners can be attached only after show() has found them.
 */
package com.cyrevik.app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.cyrevik.app.R;
import com.cyrevik.app.widget.photoview.ScreenMetrics;

public class ShareRouteDialog extends Dialog{
	
	private TextView leftView, rightView, startView, endView;
	private Context context;
	private String startText, endText;
	/**
	 * The context must be an Activity, because show() casts it to measure the screen.
	 */
	public ShareRouteDialog(Context context, String startText, String endText) {
		super(context, R.style.dialog);
		this.context = context;
		this.startText = startText;
		this.endText = endText;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_sahrerout);
		// An outside touch or the back key dismisses this panel.
		setCanceledOnTouchOutside(true);
		setCancelable(true);
		this.getWindow().setBackgroundDrawable(new BitmapDrawable());
		// The button ids are cast to TextView. Because Button extends TextView, this works
		// whichever of the two the layout uses.
		leftView = (TextView) findViewById(R.id.btn_left);
		rightView = (TextView) findViewById(R.id.btn_right);
		startView = (TextView) findViewById(R.id.tv_start);
		endView = (TextView) findViewById(R.id.tv_end);
		// A null start or end text shows as empty.
		startView.setText(startText);
		endView.setText(endText);
	}
	/**
	 * Called before show(), this finds leftView null and drops the listener.
	 */
	public void setOnLeftBtnClickListener(android.view.View.OnClickListener listener) {
		if(leftView != null)
			leftView.setOnClickListener(listener);
	}
	public void setOnRightBtnClickListener(android.view.View.OnClickListener listener) {
		if(rightView != null)
			rightView.setOnClickListener(listener);
	}

	@Override
	public void show() {
		super.show();
        Window window = getWindow();
        android.view.WindowManager.LayoutParams lp = window.getAttributes();
        ScreenMetrics metrics = new ScreenMetrics((Activity) context);
        // full width, anchored to the bottom of the screen
        lp.width = metrics.getWidth() * 1;
        // The height wraps the content, so the panel grows upward from the bottom edge only as far
        // as its views need.
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM;
        window.setAttributes(lp);
	}

}
