/*
 * Shows entries passed in through the launching intent as a serializable list of maps, using
 * LifeHistoryAdapter inside a pull-to-refresh list with refreshing turned off.
 */
package com.cyrevik.app.ui.life;

import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.cyrevik.app.R;
import com.cyrevik.app.activity.BaseActivity;
import com.cyrevik.app.adapter.LifeHistoryAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class LifeHistoryActivity extends BaseActivity {
	private Context context;

	private PullToRefreshListView listView;
	private LifeHistoryAdapter adapter;
	private ArrayList<HashMap<String,Object>> data = new ArrayList<>();

	private void setupViews(){
		TextView title = (TextView) findViewById(R.id.title);
		title.setText("历史上的今天");
		listView = (PullToRefreshListView) findViewById(R.id.listview);
		listView.setMode(PullToRefreshBase.Mode.DISABLED);

		adapter = new LifeHistoryAdapter(context, data);
		listView.setAdapter(adapter);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_life_list);
		context = this;

		// The field is replaced from the intent before setupViews runs, because the adapter is
		// built from the field at that moment. If the extra is missing, data becomes null.
		data = (ArrayList<HashMap<String, Object>>) getIntent().getSerializableExtra("data");
		setupViews();
	}
}
