/*
 * Lets the user pick a date in CalenDateActivity2 by tapping the time row, then shows the returned
 * "data" string in tv_time. The picker is opened and read back under request code 0.
 */
package com.cyrevik.app.carpool.bus;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyrevik.app.R;
import com.cyrevik.app.activity.BaseActivity;
import com.cyrevik.app.dialogactivity.CalenDateActivity2;
import com.cyrevik.app.utils.StringUtils;

public class HalfWayActivity extends BaseActivity implements View.OnClickListener {

	private TextView tv_time;
	private RelativeLayout re_time;
	private Context context;

	private void initViews() {
		tv_time = (TextView) findViewById(R.id.tv_time);
		re_time = (RelativeLayout) findViewById(R.id.re_time);
		re_time.setOnClickListener(this);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// An empty result keeps the previous text. If no Intent comes back, the read throws and
		// the catch leaves the label as it was.
		if (requestCode == 0) {
			String value;
			try {
				value = data.getStringExtra("data");
				if (!StringUtils.isEmpty(value)) {
					tv_time.setText(value);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.re_time:
			startActivityForResult(new Intent(context, CalenDateActivity2.class),
					0);
			break;

		default:
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_halfway);
		// context is set here, before any click can use it to build the picker Intent.
		context = this;
		initViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

}
