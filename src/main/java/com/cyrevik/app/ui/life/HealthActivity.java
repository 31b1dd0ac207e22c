/*
 * Lists health articles from the MobAPI "Health" service, 20 per page, in a pull-to-refresh list
 * under a fixed header. onResume and each pull from the bottom call loadHealth, and replies arrive
 * on this activity. onSuccess advances page and appends result.list to items, which the adapter
 * shares. onError stops the refresh and shows a toast. The query text comes from the intent extra
 * "title", but the header does not show it.
 */
package com.cyrevik.app.ui.life;

import android.content.Context;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mob.mobapi.API;
import com.mob.mobapi.APICallback;
import com.mob.mobapi.MobAPI;
import com.mob.mobapi.apis.Health;
import com.cyrevik.app.R;
import com.cyrevik.app.activity.BaseActivity;
import com.cyrevik.app.adapter.LifeCookAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class HealthActivity extends BaseActivity implements
		APICallback {
	private PullToRefreshListView listView;
	private ArrayList<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();
	/**
	 * The next page to request. It starts at 1 and is advanced by onSuccess.
	 */
	private int page = 1;
	private LifeCookAdapter adapter;

	private Context context;

	private void initViews() {
		TextView title=(TextView) findViewById(R.id.title);
		title.setText("健康知识");
		listView = (PullToRefreshListView) findViewById(R.id.listview);
		// Only a pull at the bottom triggers onRefresh, which loads the next page.
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		adapter = new LifeCookAdapter(context, items);
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(context,
						System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);

				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				loadHealth();
			}

		});
	}

	private void loadHealth() {
		Health health = com.mob.tools.utils.R.forceCast(MobAPI.getAPI("Health"));
		// Sends searchTitle, the current page and a page size of 20, with this activity as the
		// callback.
		health.queryHealth(searchTitle, page, 20, this);
	}

	private String searchTitle;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_life_list);
		context = this;
		initViews();
		// searchTitle is set after initViews but still before onResume, and onResume is where the first
		// request reads it.
		searchTitle = getIntent().getStringExtra("title");
	}

	@Override
	public void onError(API api, int action, Throwable throwable) {
		listView.onRefreshComplete();
		throwable.printStackTrace();
		// Uses the "msg" field when the error message is a JSON object.
		String msg = throwable.toString();
		try {
			String parsed = JSON.parseObject(throwable.getMessage()).getString("msg");
			if (parsed != null) {
				msg = parsed;
			}
		} catch (Exception e) {
			// Message is not a JSON object; keep the default text.
		}
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void onResume() {
		super.onResume();
		loadHealth();
	}

	@Override
	public void onSuccess(API api, int action, Map<String, Object> result) {
		// page moves on before the list is checked, so an empty reply still skips to the next page
		// number.
		page++;
		listView.onRefreshComplete();
		@SuppressWarnings("unchecked")
		ArrayList<HashMap<String, Object>> buf = com.mob.tools.utils.R.forceCast(com.mob.tools.utils.R.<HashMap<String, Object>>forceCast(result.get("result")).get("list"));
		if(buf!=null){
			// items is the adapter's list, so appending and then notifying shows the new rows
			// after the old ones.
			items.addAll(buf);
			adapter.notifyDataSetChanged();
		}
	}

}
