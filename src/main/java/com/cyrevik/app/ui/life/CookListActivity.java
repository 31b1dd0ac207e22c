/*
 * Shows a growing list of recipes that match a title taken from the launching intent, fetched from
 * the MobAPI "Cook" service 20 at a time. onCreate reads the title and builds the pull-to-refresh
 * list. onResume and every pull from the bottom call loadMenus, and the service answers on this
 * activity through onSuccess or onError. Each success advances page, turns each recipe's
 * ingredients and method strings into parsed lists, and appends the items to recipes, the list the
 * adapter displays.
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
import com.mob.mobapi.apis.Cook;
import com.mob.tools.utils.Hashon;
import com.mob.tools.utils.R;
import com.cyrevik.app.activity.BaseActivity;
import com.cyrevik.app.adapter.CookAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CookListActivity extends BaseActivity implements APICallback {

	private PullToRefreshListView listView;
	/**
	 * The adapter holds this same list. It is only ever appended to, so each loaded page adds rows
	 * below the earlier ones.
	 */
	private ArrayList<HashMap<String, Object>> recipes = new ArrayList<HashMap<String, Object>>();
	private String searchTitle;
	/**
	 * The next page number to request. It starts at 1 and only onSuccess advances it.
	 */
	private int page = 1;
	private CookAdapter adapter;
	private void loadMenus() {
		Cook cook = R.forceCast(MobAPI.getAPI("Cook"));
		// Asks for page number page with 20 items per page, matched on searchTitle; the reply
		// arrives on this activity's callback methods.
		cook.searchMenu(null, searchTitle, page, 20, this);
	}
	private Context context;
	private void initViews(){
		listView = (PullToRefreshListView)findViewById(com.cyrevik.app.R.id.listview);
		// PULL_FROM_END means only a pull at the bottom of the list fires onRefresh, which loads
		// the following page instead of reloading the first.
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		TextView title=(TextView) findViewById(com.cyrevik.app.R.id.title);
		title.setText(searchTitle);
		// context is assigned in onCreate before initViews runs, so the adapter and the refresh
		// listener both receive the activity.
		adapter = new CookAdapter(context,recipes);
		listView.setAdapter(adapter);
		
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(context, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
						| DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				loadMenus();
			}
			
		});
	}
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.cyrevik.app.R.layout.activity_life_list);
		// This must come before initViews, which hands context to the adapter and the refresh
		// label formatting.
		context=this;
		// Read before initViews because initViews copies searchTitle into the header view.
		searchTitle=getIntent().getStringExtra("title");
		initViews();
	}
	public void onError(API api, int action, Throwable throwable) {
		// Ends the refresh animation so the list can be pulled again after a failure.
		listView.onRefreshComplete();
		throwable.printStackTrace();
		// When the error message is a JSON object, its "msg" field is shown to the user.
		String msg = throwable.toString();
		try {
			String parsed = JSON.parseObject(throwable.getMessage()).getString("msg");
			if (parsed != null) {
				msg = parsed;
			}
		} catch (Exception e) {
			// not a JSON object; the exception is shown instead
		}
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// page is never reset, so each return to this activity requests the page after the last
		// one loaded and appends it.
		loadMenus();
	}
	@Override
	public void onSuccess(API api, int action, Map<String, Object> result) {
		// Advances before the payload is checked, so a reply without a list still moves on to the
		// next page.
		page++;
		listView.onRefreshComplete();
		result = R.forceCast(result.get("result"));
		
		ArrayList<HashMap<String, Object>> buf;
		buf = R.forceCast(result.get("list"));
		// A reply with no list leaves recipes and the adapter untouched.
		if (buf == null) {
			return;
		}
		
		//处理数据
		Hashon hashon = new Hashon();
		for(HashMap<String, Object> menu : buf) {
			HashMap<String, Object> recipe = R.forceCast(menu.get("recipe"));
			if (recipe == null) {
				recipe = new HashMap<String, Object>();
			}
			String ingredients = R.forceCast(recipe.get("ingredients"));
			if (ingredients != null) {
				// Wrapping lets a bare JSON value parse as an object: an ingredients text like
				// ["a","b"] becomes {"list":["a","b"]}, and get("list") returns the parsed array.
				HashMap<String, Object> parse = hashon.fromJson("{\"list\":" + ingredients + "}");
				Object list = parse.get("list");
				recipe.put("ingredients", list);
			}
			String method = R.forceCast(recipe.get("method"));
			if (method != null) {
				HashMap<String, Object> parse = hashon.fromJson("{\"list\":" + method + "}");
				Object list = parse.get("list");
				recipe.put("method", list);
			}
		}
		// New rows only appear after notifyDataSetChanged, because the adapter reads recipes
		// directly.
		recipes.addAll(buf);
		adapter.notifyDataSetChanged();
	}

}
