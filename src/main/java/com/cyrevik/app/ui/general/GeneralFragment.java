/*
 * Lists the user's Generals for one category in a pull-to-refresh list, showing status 1 or status
 * 2 depending on the tab title. initData fetches one page into the shared generals list that
 * MyGeneralAdapter displays: pulling down resets page to 1 and replaces the list, and pulling up
 * increments page and appends. A local receiver on the action the detail screen broadcasts keeps
 * the list in step: type 2 reloads, type 3 removes the row on the status-1 tab or reloads the
 * status-2 tab, and type 4 removes the row on the status-2 tab. onActivityCreated needs the title,
 * category and tag arguments that newInstance supplies.
 */
package com.cyrevik.app.ui.general;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.cyrevik.app.R;
import com.cyrevik.app.adapter.MyGeneralAdapter;
import com.cyrevik.app.HttpHelper;
import com.cyrevik.app.domain.General;
import com.cyrevik.app.ui.user.UserInfoCache;
import com.cyrevik.app.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class GeneralFragment extends Fragment {
	/**
	 * Inflated once and laid over the activity; it becomes the list's empty view only when page 1
	 * comes back empty.
	 */
	View emptyView;

	public String categoryId, tag;
	private PullToRefreshListView listView;
	private MyGeneralAdapter adapter;
	/**
	 * The adapter holds this same list, so every change must be followed by
	 * adapter.notifyDataSetChanged.
	 */
	private List<General> generals = new ArrayList<>();
	/**
	 * Page numbers start at 1; pull-up increments page before the request, and a failed request
	 * undoes the increment.
	 */
	private int page = 1;
	/**
	 * Sent as "status": 1 for the "已发布" tab and 2 for the "已关闭" tab, which matches the status
	 * closeGeneral posts.
	 */
	private int status = 1;
	private Context context;

	/**
	 * Only appends to generals and never clears; initData clears first when page 1 is loaded.
	 */
	private void parseGenerals(JSONArray jsonArray) {
		for (int i = 0; i < jsonArray.size(); i++) {
			JSONObject json = jsonArray.getJSONObject(i);
			General general = new General();
			general.setId(json.getString("id"));
			general.setTitle(json.getString("title"));
			general.setContent(json.getString("content"));
			general.setTime(json.getString("soldout_day"));
			general.setType("class_name");
			general.setCollectors(json.getIntValue("collect_num"));
			general.setVisitors(json.getIntValue("page_view"));
			general.setCategoryname(json.getString("category_name"));
			general.setType(json.getString("class_name"));
			JSONArray imgs = json.getJSONArray("img");
			// Items may come without "img", so both null and empty arrays skip setImgs.
			if (imgs != null && imgs.size() != 0) {
				List<String> ls = new ArrayList<>();
				for (int j = 0; j < imgs.size(); j++) {
					ls.add(imgs.getString(j));
				}
				general.setImgs(ls);
			}
			general.setState(json.getIntValue("status"));
			general.setUrl(json.getString("detail"));
				generals.add(general);
		}
	}


	/**
	 * The second argument is stored as "generalId" and becomes categoryId in onActivityCreated.
	 */
	public static GeneralFragment newInstance(String title, String generalId, String tag) {
		GeneralFragment fragment = new GeneralFragment();
		Bundle b = new Bundle();
		b.putString("title", title);
		b.putString("generalId", generalId);
		b.putString("tag", tag);
		fragment.setArguments(b);
		return fragment;
	}

	public void initData() {
		RequestParams params = new RequestParams();
		params.put("key", UserInfoCache.getInstance(context).getUserInfo("key"));
		params.put("status", status);
		params.put("category_id", categoryId);
		params.put("page", page);
		HttpHelper.get("https://api.example/xfapi/index.php?act=local_general&op=general_history", params, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
				listView.onRefreshComplete();
				// If page 3 fails, page drops back to 2, so the next pull-up asks for page 3
				// again; page never goes below 1.
				if (page > 1) {
					page--;
				}
				Toast.makeText(context, "服务器访问失败", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(int i, Header[] headers, byte[] bytes) {
				listView.onRefreshComplete();
				String data = new String(bytes);
				JSONObject json = JSON.parseObject(data);
				if (json.getIntValue("code") == 200) {
					// On success "datas" is an array, and on error it is an object holding
					// "error"; the instanceof test keeps an array from being read as an object.
					if (!(json.get("datas") instanceof JSONObject && json.getJSONObject("datas").containsKey("error"))) {
						JSONArray jsonArray = json.getJSONArray("datas");
						if (jsonArray.size() != 0) {
							// Page 1 replaces the list and later pages append.
							if (page == 1) {
								generals.clear();
								parseGenerals(jsonArray);
							} else {
								parseGenerals(jsonArray);
							}
						} else {
							// An empty first page clears the list and shows emptyView, while an
							// empty later page only reports that there is no more data.
							if (page == 1) {
								listView.setEmptyView(emptyView);
								generals.clear();
							} else {
								Toast.makeText(context, "暂无更多数据", Toast.LENGTH_SHORT).show();
							}
						}
						adapter.notifyDataSetChanged();
					} else {
						JSONObject j = json.getJSONObject("datas");
						String error = j.getString("error");
						Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.general_listview, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		context = getActivity();
		Bundle arg = getArguments();
		String title = null;
		if (arg != null) {
			title = arg.getString("title");
			categoryId = arg.getString("generalId");
			tag = arg.getString("tag");
		}

		receiver = new GeneralListReceiver();
		broadcastManager = LocalBroadcastManager.getInstance(getActivity());
		intentFilter = new IntentFilter();
		intentFilter.addAction("com.cyrevik.action.Receiver.General");
		broadcastManager.registerReceiver(receiver, intentFilter);

		// Any title other than the two tab names keeps the default status of 1.
		if (title.equals("已发布")) {
			status = 1;
		} else if (title.equals("已关闭")) {
			status = 2;
		}
		listView = (PullToRefreshListView) getView().findViewById(R.id.pull_refresh_list);
		// BOTH enables pulling down to refresh and pulling up to load the next page.
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		emptyView = LayoutInflater.from(context).inflate(
				R.layout.fragment_none, null);
		emptyView.setVisibility(View.GONE);
		CommonUtils.initEmptyView(emptyView, getActivity(), 5, tag, categoryId);
		// Added over the whole activity content, so it stays hidden until setEmptyView brings it
		// into use.
		getActivity().addContentView(emptyView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				page = 1;
				String label = DateUtils.formatDateTime(context,
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				initData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				page++;
				String label = DateUtils.formatDateTime(
						context,
						System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				initData();
			}
		});
		adapter = new MyGeneralAdapter(context, generals, categoryId, tag, getChildFragmentManager());
		listView.setAdapter(adapter);
		listView.setRefreshing(false);
	}

	/**
	 * 广播
	 */
	private LocalBroadcastManager broadcastManager;
	private IntentFilter intentFilter;
	private GeneralListReceiver receiver;


	/**
	 * index is the row position the detail screen was started with, so removal assumes generals
	 * has not been reordered since then.
	 */
	class GeneralListReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			int index = intent.getIntExtra("index", 0);
			int type = intent.getIntExtra("type", 0);
			switch (type) {
				case 2:
					page = 1;
					initData();
					break;
				case 3:
					// A closed item leaves the status-1 tab, so it is removed locally, while the
					// status-2 tab reloads from page 1 to pick it up.
					if (status == 1) {
						generals.remove(index);
						adapter.notifyDataSetChanged();
					} else if (status == 2) {
						page = 1;
						initData();
					}
					break;
				case 4:
					// Delete is offered only for items that are not on sale, so only the status-2
					// tab drops the row.
					if (status == 2) {
						generals.remove(index);
						adapter.notifyDataSetChanged();
					}
					break;
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onActivityCreated, so a destroyed fragment stops
		// receiving list updates.
		broadcastManager.unregisterReceiver(receiver);
	}
}
