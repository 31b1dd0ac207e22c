/*
 * Shows one category's subcategory grid and a paged, pull-to-refresh list of General entries, with
 * the category id taken from the intent. onCreate builds the views and registers a local broadcast
 * receiver, then fills the grid from TypeListCache. Pulling down resets page to 1 and pulling up
 * advances it. loadGenerals then requests that page using the user's area codes, and its callback
 * either replaces the list (page 1) or appends to it through parseGenerals. The receiver reloads
 * the list or removes one entry when another screen broadcasts a change. The buttons open the
 * publish screen (login and a bound phone required), the search screen or the history screen.
 */
package com.cyrevik.app.ui.general;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.cyrevik.app.R;
import com.cyrevik.app.activity.BaseActivity;
import com.cyrevik.app.adapter.CategoryAdapter;
import com.cyrevik.app.adapter.GeneralListAdapter;
import com.cyrevik.app.domain.General;
import com.cyrevik.app.domain.SectionItem;
import com.cyrevik.app.http.ApiClient;
import com.cyrevik.app.ui.LoginActivity;
import com.cyrevik.app.ui.LoginBindActivity;
import com.cyrevik.app.ui.MyGridView;
import com.cyrevik.app.ui.secondsell.CategoryActivity;
import com.cyrevik.app.ui.user.TypeListCache;
import com.cyrevik.app.ui.user.UserInfoCache;
import com.cyrevik.app.utils.CommonUtils;
import com.cyrevik.app.utils.ListUtils;

import java.util.ArrayList;
import java.util.List;

public class GeneralListActivity extends BaseActivity implements View.OnClickListener {
	private Context context;
	private PullToRefreshListView listView;
	private LocalBroadcastManager broadcastManager;
	private IntentFilter filter;
	private GeneralListReceiver receiver;
	private GeneralListAdapter listAdapter;
	/**
	 * Shared by the refresh listeners, the receiver and the response callback. It is advanced
	 * before a request, and an error or empty reply moves it back.
	 */
	private int page = 1;
	/**
	 * The adapter holds this exact list, so it is only changed in place (clear, add, remove) and
	 * then notified, never replaced.
	 */
	private List<General> generals = new ArrayList<>();
	private MyGridView gridView;
	private CategoryAdapter gridAdapter;
	/**
	 * The grid adapter holds this list, which is filled in place after the adapter is created.
	 */
	private List<SectionItem> categories = new ArrayList<>();
	private String generalId;
	View emptyView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.general_home_activity);
		context = this;
		generalId = getIntent().getStringExtra("generalId");
		title = getIntent().getStringExtra("indexTag");
		initViews();
		loadCategories();
	}

	/**
	 * Keeps at most seven children plus one extra entry. With 10 children, indices 0 to 6 are
	 * added, and at i = 7 the extra item is added and the loop stops, giving 8 cells with the
	 * extra at position 7. With 7 or fewer children, all are added and there is no extra. An empty
	 * or null result adds nothing.
	 */
	private void loadCategories() {
		List<SectionItem> child = TypeListCache.getInstance(context).getChildType(generalId);
		if (ListUtils.notEmpty(child)) {
			for (int i = 0; i < child.size(); i++) {
				if (i < 7) {
					categories.add(child.get(i));
				} else {
					SectionItem item = new SectionItem();
					item.setItemName("全部");
					// The extra cell's image is given as a resource URI string.
					item.setImg("res://com.cyrevik.app/2130838253");
					categories.add(item);
					break;
				}
			}
			// Needed because the list changed after the adapter saw it. It also means this must
			// run after initViews, which creates gridAdapter.
			gridAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Types 1 and 2 always reload from page 1. Types 3 and 4 reload only when isHistory is set;
	 * otherwise they drop the entry at "index" locally, with no server call.
	 */
	class GeneralListReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing type defaults to 0, which matches no case, so the broadcast is ignored.
			int type = intent.getIntExtra("type", 0);
			int position = intent.getIntExtra("index", 0);
			boolean isHistory = intent.getBooleanExtra("isHistory", false);
			switch (type) {
				case 1:
					page = 1;
					loadGenerals();
					break;
				case 2:
					page = 1;
					loadGenerals();
					break;
				case 3:// 删除列表的item，刷新列表
					if (isHistory) {
						page = 1;
						loadGenerals();
					} else {
						generals.remove(position);
						listAdapter.notifyDataSetChanged();
					}
					break;
				case 4:
					if (isHistory) {
						page = 1;
						loadGenerals();
					} else {
						generals.remove(position);
						listAdapter.notifyDataSetChanged();
					}
					break;
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the registration in initViews. LocalBroadcastManager keeps a reference to each
		// registered receiver until it is unregistered.
		broadcastManager.unregisterReceiver(receiver);
	}

	private void initViews() {
		receiver = new GeneralListReceiver();
		broadcastManager = LocalBroadcastManager.getInstance(context);
		filter = new IntentFilter();
		filter.addAction("com.cyrevik.action.Receiver.General");
		broadcastManager.registerReceiver(receiver, filter);
		// 分类列表
		gridView = (MyGridView) findViewById(R.id.gridView);
		gridAdapter = new CategoryAdapter(context, categories);
		gridView.setAdapter(gridAdapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position 7 only exists as the extra cell that loadCategories appends when there
				// are more than seven children.
				if (position == 7) {
					startActivity(new Intent(context, CategoryActivity.class)
							.putExtra("generalId", generalId)
							.putExtra("type", 1)
							.putExtra("tag", title));
				} else {
					startActivity(new Intent(context, GeneralSearchActivity.class)
							.putExtra("generalId", generalId)
							.putExtra("typeId", categories.get(position).getId())
							.putExtra("tag", title));
				}
			}
		});
		// 列表
		listView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		// BOTH enables both pull-down (reload) and pull-up (next page).
		listView.setMode(com.handmark.pulltorefresh.library.PullToRefreshBase.Mode.BOTH);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Set back before loading so the callback clears the list instead of appending to
				// it.
				page = 1;
				String label = DateUtils.formatDateTime(
						context,
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				loadGenerals();
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Advanced before the request. The callback moves it back when the request fails
				// or the page comes back empty.
				page++;
				String label = DateUtils.formatDateTime(
						context,
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				loadGenerals();
			}
		});
		// 空布局
		emptyView = LayoutInflater.from(context).inflate(R.layout.fragment_none, null);
		// The empty layout is laid over the whole content and stays hidden until it is set as the
		// list's empty view after an empty first page.
		emptyView.setVisibility(View.GONE);
		CommonUtils.initEmptyView(emptyView, this, 5, title, generalId);
		addContentView(emptyView, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		listAdapter = new GeneralListAdapter(context, generals);
		listView.setAdapter(listAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The refreshable list counts its header row as position 0, so row n maps to
				// generals index n - 1.
				General general = generals.get(position - 1);
				startActivity(new Intent(context, GeneralDetailActivity2.class)
						.putExtra("id", general.getId())
						.putExtra("info_type", "4"));
			}
		});
		// Puts the list into the refreshing state without scrolling. Nothing else in onCreate
		// calls loadGenerals, so this is how the first page gets requested.
		listView.setRefreshing(false);
		findViewById(R.id.search).setOnClickListener(this);
		findViewById(R.id.tv_history).setOnClickListener(this);
		findViewById(R.id.tv_publish).setOnClickListener(this);
	}

	private void loadGenerals() {
		RequestParams params = new RequestParams();
		params.put("category_id", generalId);
		// Province and city are always sent. The district is sent only when checkAreaCountry
		// passes.
		params.put("areap_id", UserInfoCache.getInstance(context).getUserInfo("province"));
		params.put("areac_id", UserInfoCache.getInstance(context).getUserInfo("cityCode"));
		if(CommonUtils.checkAreaCountry(context)) {
			params.put("areax_id", UserInfoCache.getInstance(context).getUserInfo("districtCode"));
		}
		params.put("page", page);
		// The parameters are rendered as a query string and appended to the URL for a GET request.
		String param = params.toString();
		ApiClient client = new ApiClient();
		client.get("https://app.example/xfapi/index.php?act=local_general&op=general_list&" + param,
				new ApiClient.ApiCallback() {

					@Override
					public void onError(String error) {
						// Called on every path so the refresh indicator stops whether the request
						// failed or not.
						listView.onRefreshComplete();
						if (page > 1) {
							// Page 1 is never moved back, so the next pull-up still asks for page
							// 2.
							page--;
						}
						showToast2("获取数据失败");
					}

					@Override
					public void onSuccess(String result) {
						listView.onRefreshComplete();
						try {
							JSONObject object = JSON.parseObject(result);
							// A response whose datas carries an "error" key leaves the list untouched.
							if (!(object.get("datas") instanceof JSONObject && object.getJSONObject("datas").containsKey("error"))) {
								JSONArray jsonArray = object.getJSONArray("datas");
								// A non-empty page 1 replaces the list, and a later page appends
								// to it. For example, if page 3 comes back empty, page goes back
								// to 2, a toast is shown and the list is left unchanged.
								if (jsonArray.size() != 0) {
									if (page == 1) {
										generals.clear();
										parseGenerals(jsonArray);
									} else {
										parseGenerals(jsonArray);
									}
								} else {
									if (page == 1) {
										// The empty view is attached only when the first page
										// itself is empty.
										listView.setEmptyView(emptyView);
										generals.clear();
									} else {
										page--;
										showToast2("暂无更多数据");
									}
								}
								// Reached by every non-error branch above, including the clear on
								// an empty page 1.
								listAdapter.notifyDataSetChanged();
							} else if (page > 1) {
								page--;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * Turns each array element into a General by copying its string fields and its "img" URL
	 * array. Results are appended to generals, so page 1 relies on the caller clearing the list
	 * first. Any exception thrown here is caught by the try in onSuccess.
	 */
	private void parseGenerals(JSONArray jsonArray) {
		for (int i = 0; i < jsonArray.size(); i++) {
			JSONObject object = jsonArray.getJSONObject(i);
			General general = new General();
			general.setId(object.getString("id"));
			general.setUserId(object.getString("member_id"));
			general.setCategoryId(object.getString("category_id"));
			general.setContent(object.getString("content_share"));
			general.setTitle(object.getString("title"));
			general.setUsrName(object.getString("member_name"));
			general.setLinkName(object.getString("relation_name"));
			general.setUserAvatar(object.getString("member_img"));
			general.setPhone(object.getString("relation_phone"));
			general.setTime(object.getString("addtime"));
			general.setCity(object.getString("areac"));
			general.setProvince(object.getString("areax"));
			general.setUrl(object.getString("detail"));
			general.setRemain_yibi_num(object.getString("remain_yibi_num"));
			general.setTop(object.getString("top"));
			general.setShare_id(object.getString("share_id"));
			general.setClass_name(object.getString("class_name"));
			general.setShare_span(object.getString("share_span"));
			general.setShare_status(object.getString("share_status"));
			general.setPage_view(object.getString("page_view"));
			List<String> imgList = new ArrayList<String>();
			for (int j = 0; j < object.getJSONArray("img").size(); j++) {
				String url = object.getJSONArray("img").getString(j);
				imgList.add(url);
			}
			general.setImgs(imgList);
			generals.add(general);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_publish://发布
				if (CommonUtils.checkLogin(context)) {
					// Publishing needs both a logged-in user and the "mobile_bind" value "1".
					// Otherwise the user is sent to the binding screen or the login screen.
					if (UserInfoCache.getInstance(context).getUserInfo("mobile_bind").equals("1")) {
						Intent intent = new Intent();
						intent.setClass(context, GeneralNewPublishActivity.class);
						intent.putExtra("flag", 1);
						intent.putExtra("class_id", generalId);
						intent.putExtra("tag", title);
						startActivityForResult(intent, 2);
					} else {
						startActivity(new Intent(context, LoginBindActivity.class));
					}
				} else {
					startActivity(new Intent(context, LoginActivity.class));
				}
				break;
			case R.id.search://搜索
				startActivity(new Intent(context, SearchActivity.class)
						.putExtra("generalId", generalId)
						.putExtra("searchType", "general")
						.putExtra("searchTag", title));
				// This activity is closed, so going back from search skips this screen.
				finish();
				break;
			case R.id.tv_history://发布历史
				if (CommonUtils.checkLogin(context)) {
					startActivity(new Intent(context, GeneralHistoryActivity.class)
							.putExtra("generalId", generalId)
							.putExtra("recordTag", title));
				} else {
					startActivity(new Intent(context, LoginActivity.class));
				}
				break;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Reported under the intent's "indexTag", the same name onResume uses for onPageStart.
		MobclickAgent.onPageEnd(title);
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(title);
		MobclickAgent.onResume(this);
	}
}
