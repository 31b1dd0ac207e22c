/*
 * Shows one health article: it takes a map passed as the serializable extra "data", puts its
 * "title" and "content" values into two text views, and sets a fixed header.
 */
package com.cyrevik.app.ui.life;

import android.os.Bundle;
import android.widget.TextView;

import com.cyrevik.app.R;
import com.cyrevik.app.activity.BaseActivity;

import java.util.HashMap;

public class HealthDetailActivity extends BaseActivity {

	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_healthdetail);
		// The launching intent must carry this extra. Without it item is null, and the get calls
		// below throw.
		HashMap<String, Object> item = (HashMap<String, Object>)getIntent().getSerializableExtra("data");
		TextView title=(TextView) findViewById(R.id.title);
		title.setText("健康知识");
		TextView tv_title=(TextView) findViewById(R.id.tv_title);
		TextView tv_content=(TextView) findViewById(R.id.tv_content);
		tv_title.setText(com.mob.tools.utils.R.toString(item.get("title")));
		tv_content.setText(com.mob.tools.utils.R.toString(item.get("content")));
	}
}
