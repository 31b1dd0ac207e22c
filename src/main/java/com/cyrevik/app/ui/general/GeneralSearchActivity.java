/*
 * Shows a paged, filterable list of local posts for one category, fetched from a remote list
 * endpoint. onCreate reads the category, keyword, type and analytics tag from the starting intent.
 * initViews then wires the search button, a local broadcast receiver, a two-column drop-down menu
 * and a pull-to-refresh list, and initData fills the menu's area and sub-type columns. Menu picks,
 * pulls and broadcasts reset or advance the shared page counter and call loadGenerals, whose
 * callback parses the JSON reply into the shared generals list that the adapter displays. A
 * request sequence number lets only the newest reply touch the list or the page.
 */
package com.cyrevik.app.ui.general;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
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
import com.cyrevik.app.adapter.GeneralListAdapter;
import com.cyrevik.app.db.AreaInfoDao;
import com.cyrevik.app.db.DbManager;
import com.cyrevik.app.domain.General;
import com.cyrevik.app.domain.RegionEntry;
import com.cyrevik.app.domain.SectionItem;
import com.cyrevik.app.ui.user.TypeListCache;
import com.cyrevik.app.ui.user.UserInfoCache;
import com.cyrevik.app.utils.CommonUtils;
import com.cyrevik.app.utils.ListUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.Header;

public class GeneralSearchActivity extends BaseActivity {
	/**
	 * Default titles for the two menu columns. Index 0 is the area column and index 1 the sub-type
	 * column, matching the titlePosition checks in the menu listener and the order loadChildTypes
	 * adds the lists.
	 */
	private String[] menuTitles = {"区域", "全部"};
	/**
	 * Filter state read by loadGenerals. A null or empty classId or areaId is left out of the
	 * request, while categoryId is always sent. pageTag names the analytics page in onPause and
	 * onResume.
	 */
	private String classId, categoryId, areaId, keyword,pageTag = "";
	private Context context;
	private DropDownMenu dropDownMenu;
	/**
	 * One-based page for the next request: 1 replaces the list and higher values append. Failed
	 * requests roll it back by one, so a retried pull-up asks for the same page again.
	 */
	private int page = 1;
	/**
	 * Incremented once per request; each callback compares its captured copy with this field to
	 * drop stale replies. Example: requests 1 and 2 are both in flight and the reply to 1 arrives
	 * last; 1 != 2, so that reply is ignored.
	 */
	private int requestSeq = 0;

	private List<SectionItem> childTypeItems = new ArrayList<SectionItem>();
	private List<SectionItem> areaItems = new ArrayList<SectionItem>();
	/**
	 * Columns handed to the drop-down menu, with areaItems first and childTypeItems second.
	 */
	private List<List<SectionItem>> menuItems = new ArrayList<List<SectionItem>>();
	/**
	 * Backing list shared with generalAdapter; every change to it is followed by
	 * notifyDataSetChanged.
	 */
	private List<General> generals = new ArrayList<General>();
	private PullToRefreshListView pullRefreshListView;
	private GeneralListAdapter generalAdapter;

	/**
	 * Handles local broadcasts for the action registered in initViews. The int extra type picks
	 * the action, and index is read only for removal.
	 */
	class GeneralReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			int code = intent.getIntExtra("type", 0);
			int index = intent.getIntExtra("index", 0);
			// 2: 刷新列表  3: 删除 index 对应的条目
			switch (code) {
			case 2:
				// Restarts from the first page so the reply replaces the list instead of appending
				// to it.
				page = 1;
				loadGenerals();
				break;
			case 3:
				// index is a position in generals itself, without the one-row offset that the item
				// click handler subtracts.
				generals.remove(index);
				generalAdapter.notifyDataSetChanged();
				break;
			}
		}
	}

	private GeneralReceiver receiver;
	private LocalBroadcastManager localBroadcastManager;
	private IntentFilter intentFilter;

	/**
	 * Appends one General per array element without clearing generals first; the page-1 caller
	 * clears the list before calling this. String fields are copied by key from each element.
	 */
	private void parseGenerals(JSONArray array) {
		for (int i = 0; i < array.size(); i++) {
			JSONObject object = array.getJSONObject(i);
			General general = new General();
			general.setId(object.getString("id"));
			general.setUserId(object.getString("member_id"));
			general.setCategoryId(object.getString("category_id"));
			general.setContent(object.getString("content_share"));
			general.setTitle(object.getString("title"));
			general.setUsrName(object.getString("member_name"));
			general.setUserAvatar(object.getString("member_img"));
			general.setPhone(object.getString("relation_phone"));
			general.setTime(object.getString("addtime"));
			general.setCity(object.getString("areac"));
			general.setProvince(object.getString("areax"));
			general.setUrl(object.getString("detail"));

			general.setShare_span( object.getString("share_span") );
			general.setShare_status( object.getString("share_status") );
			general.setPage_view( object.getString("page_view") );

			List<String> imgs = new ArrayList<String>();
			// Copies the image entries in order; an empty img array gives an empty list.
			for (int j = 0; j < object.getJSONArray("img").size(); j++) {
				imgs.add(object.getJSONArray("img").getString(j));
			}

			general.setImgs(imgs);
			generals.add(general);
		}
	}

	/**
	 * Must run after initViews, because loadChildTypes hands the columns to dropDownMenu, which
	 * initViews assigns.
	 */
	private void initData() {
		loadAreaItems();
		loadChildTypes();
	}

	/**
	 * Fills the sub-type column from the cached children of categoryId and puts an entry with an
	 * empty id in front, so picking that entry clears classId. With no cached children the column
	 * stays empty but is still added, which keeps the sub-type column at index 1.
	 */
	private void loadChildTypes() {
		List<SectionItem> sectionItems = TypeListCache.getInstance(context)
				.getChildType(categoryId);

		if (ListUtils.notEmpty(sectionItems)) {
			SectionItem item = new SectionItem();
			item.setId("");
			item.setItemName("不限");
			childTypeItems.add(item);
			for (int i = 0; i < sectionItems.size(); i++) {
				SectionItem sectionItem = sectionItems.get(i);
				childTypeItems.add(sectionItem);
			}
		}

		menuItems.add(areaItems);
		menuItems.add(childTypeItems);
		dropDownMenu.setmMenuItems(menuItems);
	}

	/**
	 * Builds the area column from stored regions whose superior code equals the user's cached
	 * cityCode. A leading entry with an empty id stands for the whole city: choosing it empties
	 * areaId, so loadGenerals omits areax_id. A null query result leaves the column empty.
	 */
	private void loadAreaItems() {
		List<RegionEntry> list = DbManager.getInstance().getDaoSession()
				.getAreaInfoDao().queryBuilder()
				.where(AreaInfoDao.Properties.superior.eq(UserInfoCache.getInstance(context).getUserInfo("cityCode"))).build().list();
		if (null != list) {
			SectionItem allItem = new SectionItem();
			allItem.setId("");
			allItem.setItemName("全市");
			areaItems.add(allItem);
			for (Iterator<RegionEntry> iterator = list.iterator(); iterator
					.hasNext();) {
				RegionEntry region = iterator.next();
				SectionItem sectionItem = new SectionItem();
				sectionItem.setId(region.getCode());
				sectionItem.setItemName(region.getName());
				areaItems.add(sectionItem);
			}
		}
	}

	/**
	 * Placeholder for an empty first page. initViews creates it hidden, and loadGenerals attaches
	 * it to the list only when page 1 returns no rows.
	 */
	View emptyView;

	private void initViews() {
		Button button = (Button) findViewById(R.id.search);
		// 入口
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the search screen in general mode for this category and closes this one.
				// That screen then starts a new GeneralSearchActivity carrying the typed keyword.
				startActivity(new Intent(context, SearchActivity.class)
						.putExtra("generalId", categoryId).putExtra(
								"searchType", "general"));
				finish();
			}
		});

		// Shows the active keyword on the button in place of its default text.
		if (!TextUtils.isEmpty(keyword)) {
			button.setText(keyword);
		}

		// Registered here and unregistered in onDestroy, so broadcasts reach the list only while
		// this activity exists.
		receiver = new GeneralReceiver();
		localBroadcastManager = LocalBroadcastManager.getInstance(context);
		intentFilter = new IntentFilter();
		intentFilter.addAction("com.cyrevik.action.Receiver.General");
		localBroadcastManager.registerReceiver(receiver, intentFilter);

		dropDownMenu = (DropDownMenu) findViewById(R.id.menu);
		dropDownMenu.setmMenuCount(2);
		dropDownMenu.setmShowCount(6);
		dropDownMenu.setmCheckIcon(R.drawable.drop_down_checked);
		dropDownMenu.setDefaultMenuTitle(menuTitles);
		dropDownMenu.setIsDebug(false);
		dropDownMenu.setMenuSelectedListener(new MenuSelectedListener() {
			@Override
			public void onSelected(View view, int position, int titlePosition) {
				// position indexes the chosen column's item list and titlePosition selects the
				// column. Any pick restarts from page 1 with the updated filter.
				page = 1;
				if (titlePosition == 0) {
					areaId = areaItems.get(position).getId();
				} else if (titlePosition == 1) {
					classId = childTypeItems.get(position).getId();
				}
				loadGenerals();
			}
		});

		pullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		// BOTH enables pull-down, which reloads page 1, and pull-up, which loads the next page.
		pullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);

		emptyView=LayoutInflater.from(context).inflate(R.layout.fragment_none, null);
		emptyView.setVisibility(View.GONE);
		CommonUtils.initEmptyView(emptyView, GeneralSearchActivity.this, 5, title, categoryId);
	  	// Adds the empty view over the whole content area; it stays GONE until loadGenerals hands
	  	// it to the list.
	  	this.addContentView(emptyView,
				new android.view.ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
						android.view.ViewGroup.LayoutParams.MATCH_PARENT));
		pullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
						page = 1;
						String label = DateUtils.formatDateTime(context,
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
						loadGenerals();
					}

					public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
						// Advances before loading. If the request fails, loadGenerals rolls the
						// page back, for example from 3 to 2.
						page++;
						String label = DateUtils.formatDateTime(context,
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
						loadGenerals();
					}

				});

		pullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Subtracts one because the pull-to-refresh list counts one leading row
						// before the data, so position 1 maps to generals index 0.
						General general = generals.get(position - 1);
						// Logged in or not, the detail gets info_type "4", which its comments and
						// likes send.
						if (UserInfoCache.getInstance(context).getBooleanValue(
								"login")) {
							startActivity(new Intent(context,
									GeneralDetailActivity2.class).putExtra(
									"id", general.getId()).putExtra("info_type", "4"));
						} else {
							startActivity(new Intent(context,
									GeneralDetailActivity2.class).putExtra(
									"id", general.getId()).putExtra("info_type", "4"));
						}

					}
				});

		// The adapter holds the same generals list, so in-place changes appear after
		// notifyDataSetChanged.
		generalAdapter = new GeneralListAdapter(context, generals);
		pullRefreshListView.setAdapter(generalAdapter);
		pullRefreshListView.setRefreshing(false);
	}

	/**
	 * Requests one page with the current filters and applies the reply to generals. Province and
	 * city always come from the user's cached info; class, area and keyword are added only when
	 * non-empty.
	 */
	private void loadGenerals() {
		RequestParams params = new RequestParams();
		if (!TextUtils.isEmpty(classId)) {
			params.put("class_id", classId);
		}
		params.put("category_id", categoryId);
		params.put("areap_id", UserInfoCache.getInstance(context)
				.getUserInfo("province"));
		params.put("areac_id", UserInfoCache.getInstance(context)
				.getUserInfo("cityCode"));
		if (!TextUtils.isEmpty(areaId)) {
			params.put("areax_id", areaId);
		}
		if (!TextUtils.isEmpty(keyword)) {
			params.put("keyword", keyword);
		}
		params.put("page", page);
	    params.toString();
		// Captures this request's number for the stale-reply checks in both callbacks.
		final int seq = ++requestSeq;
		HttpHelper.get("https://api.service.example/xfapi/index.php?act=local_general&op=general_list", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						if (seq != requestSeq) {
							return;
						}
						// Ends the refresh indicator before parsing, so it stops whether or not
						// parsing succeeds.
						pullRefreshListView.onRefreshComplete();
						String json = new String(responseBody);
						try {
							JSONObject object = JSON.parseObject(json);

							// A reply with any other code leaves the list and page unchanged and
							// shows nothing.
							if (object.getIntValue("code") == 200) {

								// A datas object holding an "error" key sends it to the error
								// branch, which shows that message.
								if (!(object.get("datas") instanceof JSONObject && object.getJSONObject("datas").containsKey("error"))) {
									JSONArray array = object
											.getJSONArray("datas");
									// A non-empty reply replaces the list on page 1 and appends on
									// later pages.
									if (array.size() != 0) {
										if (page == 1) {
											generals.clear();
											parseGenerals(array);
										} else {
											parseGenerals(array);
										}
									} else {
										// An empty page 1 clears the list and attaches the empty
										// view. An empty later page only shows a toast and leaves
										// page where it is.
										if (page == 1) {
											pullRefreshListView.setEmptyView(emptyView);
											generals.clear();
										} else {
											Toast.makeText(context, "暂无更多数据",
													Toast.LENGTH_SHORT).show();
										}
									}

									generalAdapter.notifyDataSetChanged();
								} else {
									Toast.makeText(
											context,
											object.getJSONObject("datas")
													.getString("error"),
											Toast.LENGTH_SHORT).show();
								}

							}
						} catch (JSONException e) {
							// A malformed reply undoes the page advance, so the same page is
							// requested next time, and then reports the failure.
							e.printStackTrace();
							if (page > 1) {
								page--;
							}
							Toast.makeText(context, "访问服务器失败", Toast.LENGTH_SHORT)
									.show();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						// Stale failures are ignored, so they neither roll back page nor touch the
						// indicator.
						if (seq != requestSeq) {
							return;
						}
						if (page > 1) {
							page--;
						}
						pullRefreshListView.onRefreshComplete();
						Toast.makeText(context, "访问服务器失败", Toast.LENGTH_SHORT)
								.show();
					}
				});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Reads the extras before initViews, which uses keyword and categoryId, and initViews must
		// run before initData. A missing tag extra yields the analytics name nullSearch.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_general_search);
		context = this;
		categoryId = getIntent().getStringExtra("generalId");
		keyword = getIntent().getStringExtra("keyword");
		classId = getIntent().getStringExtra("typeId");
		pageTag = getIntent().getStringExtra("tag") + "Search";
		initViews();
		initData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in initViews.
		localBroadcastManager.unregisterReceiver(receiver);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Ends the analytics page named by pageTag; onResume starts it again.
		MobclickAgent.onPageEnd(pageTag);
		MobclickAgent.onPause(this);

	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(pageTag);
		MobclickAgent.onResume(this);

	}
}
