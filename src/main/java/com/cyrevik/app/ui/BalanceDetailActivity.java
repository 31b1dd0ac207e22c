/*
 * Shows the member's balance log as a paged pull-to-refresh list. The page field is shared by the
 * two pull gestures and the loader. Pull-down resets it to 1, pull-up increments it, and
 * loadRecords fetches that page, replacing the records on page 1 and appending them otherwise.
 * When a later page fails, errors or comes back empty, the number is rolled back, so the next
 * pull-up asks for the same page again. The records list is the adapter's backing list and is
 * changed in place, so it must be followed by notifyDataSetChanged.
 */
package com.cyrevik.app.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.cyrevik.app.HttpHelper;
import com.cyrevik.app.R;
import com.cyrevik.app.activity.BaseActivity;
import com.cyrevik.app.adapter.HistoryAdapter2;
import com.cyrevik.app.ui.user.UserInfoCache;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class BalanceDetailActivity extends BaseActivity {

	private Context context;
	private PullToRefreshListView listView;
	/**
	 * Mutated in place and never reassigned, because HistoryAdapter2 holds this same instance.
	 */
	private List<JSONObject> records = new ArrayList<JSONObject>();
	private HistoryAdapter2 adapter;
	/**
	 * The 1-based page most recently requested.
	 */
	private int page = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_balance);

		// Used as the page name passed to MobclickAgent in onResume and onPause.
		title = "MyWalletBalancedetails";

		context = this;

		bindViews();

		loadRecords();

	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(title);
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(title);
		MobclickAgent.onPause(this);
	}

	private void bindViews() {
		listView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);

		// BOTH enables pull-down (reload from page 1) and pull-up (next page).
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				page = 1;
				String label = DateUtils.formatDateTime(context, System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				loadRecords();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Incremented before the request and decremented if it fails. For example, on page
				// 3 a pull-up asks for 4, and an empty reply sets page back to 3 with "暂无更多数据".
				page += 1;
				String label = DateUtils.formatDateTime(context, System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				loadRecords();
			}
		});

		//添加空数据的提示布局
		View hintView = LayoutInflater.from(context).inflate(R.layout.fragment_none, null);
		TextView tvNone = (TextView) hintView.findViewById(R.id.tv_none);
		tvNone.setText("暂无余额明细");
		hintView.setVisibility(View.GONE);
		addContentView(hintView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		listView.setEmptyView(hintView);

		adapter = new HistoryAdapter2(context, records);
		listView.setAdapter(adapter);

		listView.setRefreshing(false);
	}

	private void loadRecords() {
		RequestParams params = new RequestParams();
		// The cached member "key" is sent with every page request.
		params.put("key", UserInfoCache.getInstance(context).getUserInfo("key"));
		params.put("page", page);
		HttpHelper.get("https://api.shop.example/xfapi/index.php?act=member_fund&op=predepositlog", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// The refresh indicator is stopped before parsing, so it ends whether or not the
				// reply can be read.
				listView.onRefreshComplete();
				String response = new String(responseBody);
				try {
					JSONObject jsonObject = JSON.parseObject(response);

					// Any reply whose text contains "error" anywhere is treated as an error, and
					// its message is read from datas.error.
					if (response.contains("error")) {
						// 出现错误
						String error = jsonObject.getJSONObject("datas").getString("error");
						if (page > 1) {
							page -= 1;
						}

						Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
					} else {
						JSONArray array = jsonObject.getJSONObject("datas").getJSONArray("list");
						// Non-empty page 1 replaces the list and non-empty later pages append to
						// it. An empty page 1 clears the list so the empty view appears, and an
						// empty later page rolls the page back.
						if (array.size() != 0) {
							if (page == 1) {
								records.clear();
								appendRecords(array);
							} else {
								appendRecords(array);
							}
						} else if (page == 1) {
							records.clear();
						} else {
							page -= 1;
							Toast.makeText(context, "暂无更多数据", Toast.LENGTH_SHORT).show();
						}
					}

					// Runs on every parsed reply, including the error branch, so the list always
					// matches records.
					adapter.notifyDataSetChanged();

				} catch (JSONException e1) {
					e1.printStackTrace();
					// A reply that is not valid JSON rolls back the page like a network failure.
					if (page > 1) {
						page -= 1;
					}
					Toast.makeText(context, "服务器访问失败", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				listView.onRefreshComplete();
				if (page > 1) {
					page -= 1;
				}
				Toast.makeText(context, "服务器访问失败", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Appends the array's objects in server order after any records already held.
	 */
	private void appendRecords(JSONArray array) {
		for (int i = 0; i < array.size(); i++) {
			JSONObject object = array.getJSONObject(i);
			records.add(object);
		}
	}
}
