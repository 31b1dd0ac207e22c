/*
 * Shows a dialog that cannot be cancelled, with a title, a progress bar and two text readouts,
 * sized to 80% of the screen width. The views are looked up in onCreate, which Dialog runs on the
 * first show(), so setLeftText, setRightText and setmProgressText throw NullPointerException if
 * called earlier. Callers update the three readouts separately; none is derived from another.
 */
package com.cyrevik.app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyrevik.app.R;
import com.cyrevik.app.widget.photoview.ScreenMetrics;

public class UpdateProgressDialog extends Dialog {
	private TextView headerText, rightText, leftText;
	private ProgressBar progressBar;
	private Context context;
	private String title;

	public UpdateProgressDialog(Context context, String title) {
		super(context, R.style.dialog);
		this.context = context;
		this.title = title;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.progress_dialogs);
		// Both are off, so neither a tap outside nor the back key closes the dialog, and the owner
		// must call dismiss().
		setCanceledOnTouchOutside(false);
		setCancelable(false);
		getWindow().setBackgroundDrawable(new BitmapDrawable());
		headerText = (TextView) findViewById(R.id.tv_header);
		rightText = (TextView) findViewById(R.id.tv_right);
		leftText = (TextView) findViewById(R.id.tv_left);
		progressBar = (ProgressBar) findViewById(R.id.update_progress);
		headerText.setText(title);
	}

	public void setLeftText(int value) {
		// For 42 this shows "42%".
		leftText.setText(value + "%");
	}

	public void setRightText(int value) {
		// For 42 this shows "42/100"; the "/100" is fixed text and does not follow the bar's
		// maximum.
		rightText.setText(value + "/100");
	}

	public void setmProgressText(int value) {
		progressBar.setProgress(value);
	}

	/**
	 * 显示Dialog
	 * 
	 */
	@Override
	public void show() {
		// 设置dialog宽度为屏幕的80%
		super.show();
		Window window = getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		// The cast means context must be an Activity; any other Context throws ClassCastException
		// here, after super.show() has already displayed the dialog.
		ScreenMetrics metrics = new ScreenMetrics((Activity) context);
		// If metrics.getWidth() returns 1080, then 1080 × 0.8 = 864.0, and the int cast gives 864.
		params.width = (int) (metrics.getWidth() * 0.8);
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(params);
	}
}
