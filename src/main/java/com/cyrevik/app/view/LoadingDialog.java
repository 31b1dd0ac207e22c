package com.cyrevik.app.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A small modal dialog with a spinner and a message, shown while a request runs.
 */
public class LoadingDialog extends Dialog {
	private final TextView messageView;

	public LoadingDialog(Activity activity) {
		super(activity);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		int padding = (int) (16 * activity.getResources().getDisplayMetrics().density);
		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		layout.setPadding(padding, padding, padding, padding);
		layout.addView(new ProgressBar(activity));
		messageView = new TextView(activity);
		messageView.setPadding(padding, 0, 0, 0);
		layout.addView(messageView);
		setContentView(layout);
	}

	public void setMessage(String message) {
		messageView.setText(message);
	}
}
