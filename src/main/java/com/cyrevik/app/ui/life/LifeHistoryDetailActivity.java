/*
 * Shows one entry from the intent's "data" extra, putting its title and event values into two text
 * views under a fixed heading.
 */
package com.cyrevik.app.ui.life;

import android.os.Bundle;
import android.widget.TextView;

import com.cyrevik.app.R;
import com.cyrevik.app.activity.BaseActivity;

import java.util.HashMap;

public class LifeHistoryDetailActivity extends BaseActivity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_healthdetail);

		// If the extra is absent, data is null and the get calls below throw.
		HashMap<String,Object> data = (HashMap) getIntent().getSerializableExtra("data");
		TextView title = (TextView) findViewById(R.id.title);
		title.setText("历史上的今天");
		TextView titleText = (TextView) findViewById(R.id.tv_title);
		TextView contentText = (TextView) findViewById(R.id.tv_content);
		titleText.setText(com.mob.tools.utils.R.toString(data.get("title")));
		contentText.setText(com.mob.tools.utils.R.toString(data.get("event")));
	}
}
