/*
 * Shows one category of adverts as a paged pull-to-refresh list loaded over HTTP. An id of "-1"
 * picks the local-info endpoint, whose bare JSON array is read by parseAdvertsLegacy; any other id
 * picks the category endpoint, whose {code, datas} envelope is read by parseAdverts.
 * onActivityCreated reads the arguments set by newInstance and wires the list, adapter and a local
 * broadcast receiver, and it must run before any load because loadAdverts uses context, adapter
 * and refreshListView. pageNo and advertisings are shared by the pull handlers, the receiver and
 * the HTTP callbacks: page 1 replaces the list, later pages append, and failed loads step pageNo
 * back.
 */
package com.cyrevik.app.ui.advertisting;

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
import android.widget.AdapterView;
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
import com.cyrevik.app.adapter.AdvertisingAdapter2;
import com.cyrevik.app.HttpHelper;
import com.cyrevik.app.domain.Advertising;
import com.cyrevik.app.ui.user.UserInfoCache;
import com.cyrevik.app.utils.StringUtils;
import com.cyrevik.app.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 信息列表，id 为 "-1" 时加载本地信息
 */
public class AdvertstingFragment extends Fragment {
	private AdvertisingAdapter2 adapter;
	View emptyView;
	/**
	 * 1-based page sent as "page"; pull-down and the receiver reset it to 1, pull-up increments it
	 * before loading, and failed loads step it back.
	 */
	private int pageNo = 1;
	/**
	 * Replaced by the "id" argument; if the arguments lack that key, getString yields null, which
	 * fails every "-1" test and so selects the category endpoint.
	 */
	private String id = "-1";
	private Context context;
	/**
	 * The one list the adapter is built on; the item-click handler and the receiver index into it
	 * directly, so it must keep the adapter's row order.
	 */
	private List<Advertising> advertisings = new ArrayList<Advertising>();
	private PullToRefreshListView refreshListView;
	private AdvertReceiver receiver;
	private LocalBroadcastManager localBroadcastManager;
	private IntentFilter intentFilter;
	private int type;

	/**
	 * Appends one Advertising per object of the category response, reading the adver_-prefixed
	 * keys; a missing adver_img array makes the image loop throw, which the catch in onSuccess
	 * turns into the failure toast and page rollback.
	 */
	private void parseAdverts(JSONArray datas) {
		for (int j = 0; j < datas.size(); j++) {
			JSONObject advert = datas.getJSONObject(j);
			Advertising bean = new Advertising();
			bean.setId(advert.getString("id"));
			bean.setContent(advert.getString("adver_content"));
			bean.setTime(advert.getString("adver_time"));
			bean.setUrl(advert.getString("adver_detail"));
			bean.setName(advert.getString("adver_membername"));
			bean.setUserAvatar(advert.getString("adver_memberimg"));
			bean.setUserId(advert.getString("adver_memberid"));
			bean.setShare_id(advert.getString("share_id"));
			bean.setAdver_areacid(advert.getString("adver_areacid"));
			bean.setAdver_areaxid(advert.getString("adver_areaxid"));
			bean.setAdver_areapid(advert.getString("adver_areapid"));
			bean.setPage_view(advert.getString("page_view"));
			bean.setTop(advert.getString("top"));
			bean.setRemain_yibi_num(advert.getString("remain_yibi_num"));
			bean.setAdver_class_name(advert.getString("adver_class_name"));
			bean.setShare_span(advert.getString("share_span"));
			bean.setShare_status(advert.getString("share_status"));
			JSONArray imgArr = advert.getJSONArray("adver_img");
			List<String> imgs = new ArrayList<String>();
			for (int i = 0; i < imgArr.size(); i++) {
				imgs.add(imgArr.getString(i));
			}
			bean.setPics(imgs);
			bean.setPhone(advert.getString("adver_mobile"));
			advertisings.add(bean);
		}
	}

	/**
	 * Appends one Advertising per object of the local-info array, whose keys lack the adver_
	 * prefix and whose images arrive as one string.
	 */
	private void parseAdvertsLegacy(JSONArray datas) {
		for (int j = 0; j < datas.size(); j++) {
			JSONObject advert = datas.getJSONObject(j);
			Advertising bean = new Advertising();
			bean.setId(advert.getString("id"));
			bean.setName(advert.getString("member_name"));
			bean.setUserAvatar(advert.getString("member_img"));
			bean.setShare_status(advert.getString("share_status"));
			bean.setShare_id(advert.getString("share_id"));
			bean.setShare_span(advert.getString("share_span"));
			bean.setRemain_yibi_num(advert.getString("remain_yibi_num"));
			bean.setTop(advert.getString("top"));
			bean.setAdver_class_name(advert.getString("class_name"));
			bean.setAdver_areacid(advert.getString("areacid"));
			bean.setAdver_areaxid(advert.getString("areaxid"));
			bean.setAdver_areapid(advert.getString("areapid"));
			bean.setPage_view(advert.getString("page_view"));
			bean.setAdver_class_name(advert.getString("class_name"));	

			List<String> imgs = new ArrayList<String>();
			String imgArr = advert.getString("img");
			// With a semicolon the string is split, so "a.jpg;b.jpg;" gives [a.jpg, b.jpg] because
			// split drops trailing empty parts; without one, only "appimg" is used and "img" is
			// ignored.
			if (imgArr.contains(";")) {
				try {
					String[] pic = imgArr.split(";");
					for (int i = 0; i < pic.length; i++) {
						imgs.add(pic[i]);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				imgs.add(advert.getString("appimg"));
			}
			bean.setPics(imgs);
			bean.setContent(advert.getString("content"));
			bean.setTime(advert.getString("addtime"));
			advertisings.add(bean);
		}
	}

	public static AdvertstingFragment newInstance(String id, int type) {
		AdvertstingFragment fragment = new AdvertstingFragment();
		Bundle args = new Bundle();
		args.putString("id", id);
		args.putInt("type", type);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Builds the query for the branch chosen by id, always adds the page, and issues an
	 * asynchronous GET; both callbacks end the pull-to-refresh indicator.
	 */
	protected void loadAdverts() {
		RequestParams params = new RequestParams();
		String uri = null;
		if ("-1".equals(id)) {
			uri = "https://wxapi.shop.example/v1/local-info";
			// Province and city are added only when cached and non-empty, so absent values leave
			// those parameters out entirely.
			if (!StringUtils.isEmpty(UserInfoCache.getInstance(context).getUserInfo("province"))) {
				params.put("provinceid", UserInfoCache.getInstance(context).getUserInfo("province"));
			}
			if (!StringUtils.isEmpty(UserInfoCache.getInstance(context).getUserInfo("cityCode"))) {
				params.put("cityid", UserInfoCache.getInstance(context).getUserInfo("cityCode"));
			}
			params.put("cate_type", 1);
			params.put("client", "android");
		} else {
			uri = "https://ncweb.shop.example/xfapi/index.php?act=unitary_advert&op=adv_list";
			params.put("type", 2);
			params.put("adc_type", id);
			// Unlike the local branch, the three area ids are always sent, even when the cache
			// holds nothing for them.
			params.put("areap_id", UserInfoCache.getInstance(context).getUserInfo("province"));
			params.put("areac_id", UserInfoCache.getInstance(context).getUserInfo("cityCode"));
			params.put("areax_id", UserInfoCache.getInstance(context).getUserInfo("districtCode"));
		}
		params.put("page", pageNo);
		String url = uri + "?" + params.toString();
		HttpHelper.get(uri, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				refreshListView.onRefreshComplete();
				String datas = new String(responseBody);
				try {
					if ("-1".equals(id)) {
						JSONArray jObj = JSON.parseArray(datas);
						// A non-empty page 1 clears the list before parsing so a pull-down
						// replaces it; later pages append. An empty later page only toasts and
						// keeps pageNo, so after an empty page 3 the next pull-up asks for page 4.
						if (jObj.size() != 0) {
							if (pageNo == 1) {
								advertisings.clear();
								parseAdvertsLegacy(jObj);
							} else {
								parseAdvertsLegacy(jObj);
							}
						} else {
							if (pageNo == 1) {
								refreshListView.setEmptyView(emptyView);
								advertisings.clear();
							} else {
								Toast.makeText(context, "暂无更多数据", Toast.LENGTH_SHORT).show();
							}
						}
						adapter.notifyDataSetChanged();
					} else {
						JSONObject jObj = JSON.parseObject(datas);
						// Any code other than 200 leaves the list and adapter untouched and shows
						// nothing.
						int code = jObj.getIntValue("code");
						if (code == 200) {

							// A datas object holding an "error" key counts as failure, and its
							// message is then shown.
							if (!(jObj.get("datas") instanceof JSONObject && jObj.getJSONObject("datas").containsKey("error"))) {
								JSONArray datas2 = jObj.getJSONArray("datas");
								if (datas2.size() != 0) {
									if (pageNo == 1) {
										advertisings.clear();
										parseAdverts(datas2);
									} else {
										parseAdverts(datas2);
									}
								} else {
									// An empty first page clears the list but, unlike the local
									// branch, attaches no empty view.
									if (pageNo == 1) {
										advertisings.clear();

									} else {
										Toast.makeText(context, "暂无更多数据", Toast.LENGTH_SHORT).show();
									}
								}
								adapter.notifyDataSetChanged();
							} else {
								Toast.makeText(context, jObj.getJSONObject("datas").getString("error"),
										Toast.LENGTH_SHORT).show();
							}
						}
					}
				} catch (Exception e) {
					// Any parse or shape error lands here; stepping pageNo back means a failed
					// page 3 leaves pageNo at 2, so the next pull-up retries page 3, and page 1 is
					// never stepped below 1.
					e.printStackTrace();
					refreshListView.onRefreshComplete();
					if (pageNo > 1) {
						pageNo--;
					}
					Toast.makeText(context, "获取信息列表失败", Toast.LENGTH_SHORT).show();
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                  Throwable error) {
				refreshListView.onRefreshComplete();
				if (pageNo > 1) {
					pageNo--;
				}
				Toast.makeText(context, "获取信息列表失败", Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		context = getActivity();
		Bundle args = getArguments();
		if (args != null) {
			id = args.getString("id");
			type = args.getInt("type");
		}
		// Registered per fragment instance and removed in onDestroy, so every live tab receives
		// each broadcast.
		receiver = new AdvertReceiver();
		localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
		intentFilter = new IntentFilter();
		intentFilter.addAction("com.cyrevik.action.Receiver.Adver");
		localBroadcastManager.registerReceiver(receiver, intentFilter);
		refreshListView = (PullToRefreshListView) getView().findViewById(R.id.pull_refresh_list);
		refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		// The empty view is inflated without a parent, hidden, and added full-size to the
		// activity's content view.
		emptyView = LayoutInflater.from(context).inflate(R.layout.fragment_none, null);
		emptyView.setVisibility(View.GONE);
		CommonUtils.initEmptyView(emptyView, this.getActivity(), 1, null, null);
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		getActivity().addContentView(emptyView, lp);
		refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				pageNo = 1;
				// 下拉刷新操作
				String label = DateUtils.formatDateTime(context, System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				// 显示最后更新的时间
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				loadAdverts();
			}

			// Pull-up increments pageNo before loading and relies on the failure paths to undo the
			// increment.
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// 上拉加载更多
				pageNo++;
				String label = DateUtils.formatDateTime(context, System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				// 显示最后更新的时间
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				loadAdverts();
			}
		});
		adapter = new AdvertisingAdapter2(context, advertisings);
		refreshListView.setAdapter(adapter);
		refreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The pull-to-refresh list counts its header row as position 0, so list item k
				// sits at position k+1.
				Advertising advertising = advertisings.get(position - 1);
				// Both branches open the same detail screen with the same extras; only the caller
				// of startActivity differs.
				if ("-1".equals(AdvertstingFragment.this.id)) {
					context.startActivity(new Intent(context, AdverDetailActivity2.class).putExtra("id",
							advertising.getId()).putExtra("info_type", "1"));
				} else {
					startActivity(new Intent(context, AdverDetailActivity2.class).putExtra("id",
							advertising.getId()).putExtra("info_type", "1"));
				}
			}
		});
		// Enters the refreshing state without a scroll animation; no other line in this method
		// calls loadAdverts, so the first page depends on the refresh listener.
		refreshListView.setRefreshing(false);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.general_listview, null);
		return v;
	}

	/**
	 * For "comeWith" true, as sent after a city change, it reloads page 1; otherwise it removes
	 * the row at "index", a list index into advertisings that must be in range or remove throws.
	 */
	class AdvertReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			boolean comeWith = intent.getBooleanExtra("comeWith", false);

			if (comeWith) {
				pageNo = 1;
				loadAdverts();
			} else {
				int index = intent.getIntExtra("index", 0);
				advertisings.remove(index);
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		localBroadcastManager.unregisterReceiver(receiver);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

}
