package com.cyrevik.app.redpacket;

import android.app.Activity;
import android.view.View;

/**
 * Title-bar back button of the red-packet screens: a click closes the activity it was made for.
 */
public class BackClickListener implements View.OnClickListener {

	private Activity activity;

	public BackClickListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
