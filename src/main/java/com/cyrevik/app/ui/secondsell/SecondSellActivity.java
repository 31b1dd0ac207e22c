/*
 * Shows a second-hand listing screen: a header grid of categories loaded once at start, and a
 * paged, pull-to-refresh list of listings that can be limited to the user's own region. The sells
 * and categories lists are the same instances handed to their adapters, so every change to them is
 * followed by notifyDataSetChanged. Pull-down, the two region radio groups and incoming local
 * broadcasts all reset page to 1 and call loadSells, while pull-up advances page and appends. A
 * local broadcast receiver is registered in initViews and unregistered in onDestroy.
 */
package com.cyrevik.app.ui.secondsell;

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
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioGroup;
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
import com.cyrevik.app.R;
import com.cyrevik.app.HttpHelper;
import com.cyrevik.app.activity.BaseActivity;
import com.cyrevik.app.adapter.CategoryAdapter;
import com.cyrevik.app.adapter.SecondSellAdapter2;
import com.cyrevik.app.domain.SecondSell;
import com.cyrevik.app.domain.SectionItem;
import com.cyrevik.app.http.ApiClient;
import com.cyrevik.app.ui.LoginActivity;
import com.cyrevik.app.ui.LoginBindActivity;
import com.cyrevik.app.ui.MyGridView;
import com.cyrevik.app.ui.general.SearchActivity;
import com.cyrevik.app.ui.user.UserInfoCache;
import com.cyrevik.app.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 二手交易界面
 */
public class SecondSellActivity extends BaseActivity implements View.OnClickListener
{
	/**
	 * Holds this activity, so the callbacks and inner classes below can build toasts and intents
	 * with it.
	 */
	private Context context;
	private PullToRefreshListView pullRefreshList;
	private ListView listView;

	private RadioGroup topRadioGroup;  //上拉出现的单选
	private RadioGroup headerRadioGroup;
	
	private MyGridView categoryGrid;
	private CategoryAdapter categoryAdapter;
	private SecondSellAdapter2 sellAdapter;
	
	/**
	 * Taken from the launching intent and passed on unchanged to the category, search and
	 * filtered-search screens.
	 */
	private String generalId;
	private LocalBroadcastManager localBroadcastManager;
	private IntentFilter intentFilter;
	private SecondSellReceiver receiver;
	private List<SectionItem> categories = new ArrayList<SectionItem>();
	/**
	 * Shared with sellAdapter; list positions map to indexes here after skipping the two list
	 * headers.
	 */
	private List<SecondSell> sells = new ArrayList<SecondSell>();
	private int sortType = 0; // 0:不限地区 1:按用户所在地区筛选
	/**
	 * One-based page index sent with every list request; pull-up raises it before loading, and
	 * failures lower it again.
	 */
	private int page = 1;
	private String keyword = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_secondsell);
		title = "HomeSecondhand";
		context = this;
		// May be null if the launcher gave no extra; it is only forwarded.
		generalId = getIntent().getStringExtra("generalId");

		// Views must exist before loadCategories, since its callback notifies categoryAdapter,
		// which initViews creates.
		initViews();
		loadCategories();
	}
	/**
	 * load分类
	 *
	 */
	private void loadCategories() {
		HttpHelper.get("https://ncweb.yjsb18.com/xfapi/index.php?act=second_hand&op=get_cate", new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int responseCode, Header[] headers, byte[] body,
                                  Throwable error) {
				Toast.makeText(context, "访问服务器失败", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(int responseCode, Header[] headers, byte[] body) {
				// Decodes the body with the platform default charset.
				String content = new String(body);
				try {
					JSONObject jsonResult = JSON.parseObject(content);
					int code = jsonResult.getIntValue("code");
					// Any code other than 200 leaves the grid empty with no message.
					if (code != 200) return;
					// A plain substring test on the raw body: if "error" appears anywhere, datas
					// is read as an object carrying the error text instead of an array.
					if(!content.contains("error")) {
						JSONArray array = jsonResult.getJSONArray("datas");
						if (array.size() == 0) return;
						for (int i = 0; i < array.size(); i++) {
							JSONObject jsonObject = array.getJSONObject(i);
							// Caps the grid at eight cells: for example with 10 server entries,
							// indexes 0 to 6 become categories and entry 7 is swapped for the "全部"
							// cell, then the loop stops. With 7 or fewer entries no "全部" cell is
							// added.
							if(i < 7){
								SectionItem item = new SectionItem();
								item.setId(jsonObject.getString("id"));
								item.setItemName(jsonObject.getString("name"));
								item.setImg(jsonObject.getString("img"));
								categories.add(item);
							}else{
								// 第8格固定为“全部”入口
								SectionItem item = new SectionItem();
								item.setItemName("全部");
								item.setImg("res://com.cyrevik.app/2130838379");
								categories.add(item);
								break;
							}

						}
						categoryAdapter.notifyDataSetChanged();
					}else{
						Toast.makeText(context,jsonResult.getJSONObject("datas").getString("error"),Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	/**
	 * load二手列表
	 *
	 */
	private void loadSells() {
		RequestParams params = new RequestParams();
		// Region filter: the three area ids come from the cached user profile and are sent only
		// when the second radio option is chosen.
		if (sortType == 1) {
				params.put("areap_id", UserInfoCache.getInstance(context).getUserInfo("province"));
				params.put("areac_id", UserInfoCache.getInstance(context).getUserInfo("cityCode"));
				params.put("areax_id", UserInfoCache.getInstance(context).getUserInfo("districtCode"));
		}
		if (!TextUtils.isEmpty(keyword)) params.put("keyword", keyword);
		// The page is always sent, so page 1 requests the first batch.
		params.put("page", page);
 		String aaa = params.toString();
			String bbb = "https://ncweb.yjsb18.com/xfapi/index.php?act=second_hand&op=list&"+aaa;

		ApiClient apiClient = new ApiClient();
		// RequestParams renders as an encoded query string, which is appended to the list URL.
		apiClient.get("https://ncweb.yjsb18.com/xfapi/index.php?act=second_hand&op=list&"+aaa, new ApiClient.ApiCallback() {
			@Override
			public void onSuccess(String response) {
				// Stops the refresh spinner first, so it ends even when parsing fails.
				pullRefreshList.onRefreshComplete();

				try {
					JSONObject jsonResult = JSON.parseObject(response);
					int code = jsonResult.getIntValue("code");
					// The server returns datas as an array on success and as an object holding
					// "error" on failure.
					if(!(jsonResult.get("datas") instanceof JSONObject)) {
						JSONArray array = jsonResult.getJSONArray("datas");
						// An empty array on page 1 means no results, so the old rows are cleared;
						// on a later page it only means the end was reached, and the page counter
						// is left as it was.
						if (array.size() == 0) {
							if (page == 1) {
								sells.clear();
							} else {
								Toast.makeText(context, "暂无更多数据", Toast.LENGTH_SHORT).show();
							}
							sellAdapter.notifyDataSetChanged();
							return;
						}
						// Page 1 replaces the list and later pages append, so pull-down always
						// starts fresh.
						if (page == 1) {
							sells.clear();
							addSellsFromJson(array);
						} else {
							addSellsFromJson(array);
						}
						sellAdapter.notifyDataSetChanged();
					}else{
						// Undoes the pull-up increment, so the same page is asked for next time:
						// page 3 fails, page returns to 2, and the next pull-up requests 3 again.
						if (page > 1) page--;
						Toast.makeText(context, jsonResult.getJSONObject("datas").getString("error"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onError(String msg) {
				super.onError(msg);
				// Same rollback as the error branch, and the spinner is stopped here too.
				if (page > 1) page--;
				pullRefreshList.onRefreshComplete();

			}
		});
	}
	/**
	 * 封装二手商品对象数据
	 * @param array 二手商品对象数组
	 */
	private void addSellsFromJson(JSONArray array) {
		for (int i = 0; i < array.size(); i++) {
			JSONObject jsonObject = array.getJSONObject(i);
			SecondSell sell = new SecondSell();
			sell.setId(jsonObject.getString("id"));
			sell.setCategoryId(jsonObject.getString("cate_id"));
			sell.setMoney(jsonObject.getFloat("price"));
			sell.setTitle(jsonObject.getString("title"));
			sell.setContent(jsonObject.getString("content"));
			sell.setUserID(jsonObject.getString("member_id"));
			sell.setUserName(jsonObject.getString("member_name"));
			sell.setUserAvatar(jsonObject.getString("member_img"));
			sell.setState(jsonObject.getIntValue("status"));
			sell.setUrl(jsonObject.getString("detail"));
			sell.setTime(jsonObject.getString("addtime"));
			sell.setProvinceId(jsonObject.getString("areapid"));
			sell.setCityId(jsonObject.getString("areacid"));
			sell.setDistrictId(jsonObject.getString("areaxid"));
			sell.setProvince(jsonObject.getString("areap"));
			sell.setCity(jsonObject.getString("areac"));
			sell.setDistrict(jsonObject.getString("areax"));
			sell.setLinkPerson(jsonObject.getString("relation_name"));
			sell.setPhone(jsonObject.getString("relation_phone"));
			sell.setClass_name(jsonObject.getString("class_name"));
			sell.setTop(jsonObject.getString("top"));
			sell.setShare_id(jsonObject.getString("share_id"));
			sell.setPage_view(jsonObject.getString("page_view"));
			sell.setRemain_yibi_num(jsonObject.getString("remain_yibi_num"));
			sell.setShare_span(jsonObject.getString("share_span"));
			sell.setShare_status(jsonObject.getString("share_status"));

			List<String> imgs = new ArrayList<String>();
			// Copies the listing's image URLs in order into a new list.
			for (int j = 0; j < jsonObject.getJSONArray("img").size(); j++) {
				imgs.add(jsonObject.getJSONArray("img").getString(j));
			}
			sell.setImgs(imgs);

			sells.add(sell);
		}
	}
	/**
	 * Wires every view and listener, registers the broadcast receiver, and ends by starting the
	 * first refresh.
	 */
	private void initViews() {
		findViewById(R.id.tv_history).setOnClickListener(this);
		findViewById(R.id.tv_publish).setOnClickListener(this);
		receiver = new SecondSellReceiver();
		localBroadcastManager = LocalBroadcastManager.getInstance(context);
		intentFilter = new IntentFilter();
		intentFilter.addAction("com.cyrevik.action.Receiver.Second");
		// Only local broadcasts with this action reach SecondSellReceiver; onDestroy removes the
		// registration.
		localBroadcastManager.registerReceiver(receiver, intentFilter);
		
		pullRefreshList = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		// BOTH turns on pull-down (reload page 1) and pull-up (load the next page).
		pullRefreshList.setMode(PullToRefreshBase.Mode.BOTH);
		pullRefreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				page = 1;
				String label = DateUtils.formatDateTime(context, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				loadSells();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				page++;
				String label = DateUtils.formatDateTime(context, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				loadSells();
			}
		});
		// The header view is added below before setAdapter, which older ListView versions require.
		listView = pullRefreshList.getRefreshableView();
		
		topRadioGroup = (RadioGroup) findViewById(R.id.radiogroup);
		// The header holds the category grid and its own copy of the region radio group;
		// topRadioGroup is the pinned copy outside the list.
		View gridHeader = LayoutInflater.from(context).inflate(R.layout.secondsell_header, null);
		listView.addHeaderView(gridHeader);
		categoryGrid = (MyGridView) gridHeader.findViewById(R.id.gridView);
		headerRadioGroup = (RadioGroup) gridHeader.findViewById(R.id.radiogroup);
		// Separate listener instances, but both write the same sortType field, so either group
		// drives the filter.
		topRadioGroup.setOnCheckedChangeListener(new CategoryCheckListener());
		headerRadioGroup.setOnCheckedChangeListener(new CategoryCheckListener());
		
		sellAdapter = new SecondSellAdapter2(context, sells);
		categoryAdapter = new CategoryAdapter(context, categories);
		categoryGrid.setAdapter(categoryAdapter);
		categoryGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Cell 7 is the "全部" cell added by loadCategories; the other cells open a filtered
				// search by category id.
				if(position == 7){
					startActivity(new Intent(context, CategoryActivity.class).putExtra("generalId", generalId).putExtra("type", 2).putExtra("tag", title));
				}else{
					startActivity(new Intent(context, SecondSearchActivity.class).putExtra("generalId", generalId).putExtra("typeId", categories.get(position).getId()));
				}
			}
		});
		listView.setAdapter(sellAdapter);
		pullRefreshList.setOnScrollListener(new AbsListView.OnScrollListener(){
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// A position of 1 or more means the list has scrolled past its first row. The
				// pinned top group then replaces the header group, and both groups are kept
				// showing the choice that matches sortType. Calling check() on a button that is
				// already checked does nothing, and the change listener reloads only when the
				// checked option differs from sortType.
				if (firstVisibleItem >= 1) {
					topRadioGroup.setVisibility(View.VISIBLE);
					headerRadioGroup.setVisibility(View.GONE);

					if (sortType == 0) {
						topRadioGroup.check(R.id.rb1);
					} else if (sortType == 1) {
						topRadioGroup.check(R.id.rb2);
					}
				} else {
					topRadioGroup.setVisibility(View.GONE);
					headerRadioGroup.setVisibility(View.VISIBLE);
					
					if (sortType == 0) {
						headerRadioGroup.check(R.id.rb1);
					} else if (sortType == 1) {
						headerRadioGroup.check(R.id.rb2);
					}
				}
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 列表前有下拉刷新头和分类头两个header
				if (position < 2) return;
				// Position 2 is the first listing, sells[0].
				SecondSell sell = sells.get(position - 2);
				startActivity(new Intent(context, SecondInfoActivity2.class).putExtra("id", sell.getId()).putExtra("info_type", "3"));
			}
		});
		findViewById(R.id.search).setOnClickListener(this);
		// Shows the refreshing state, which makes the library call onPullDownToRefresh and so
		// loads page 1.
		pullRefreshList.setRefreshing();
	}
	
	/**
	 * Maps rb1 to sortType 0 (all regions) and rb2 to 1 (user's region), and reloads from page 1
	 * only when the value changes.
	 */
	class CategoryCheckListener implements RadioGroup.OnCheckedChangeListener {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			switch (checkedId) {
			case R.id.rb1:
				if (sortType == 0) return;
				sortType = 0;
				break;
			case R.id.rb2:
				if (sortType == 1) return;
				sortType = 1;
				break;
			}
			page = 1;
			// Clears the rows before the request returns, so listings under the old filter are not
			// shown meanwhile.
			sells.clear();
			sellAdapter.notifyDataSetChanged();
			loadSells();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_publish:
			// Publishing needs a logged-in user whose cached mobile_bind value is "1"; otherwise
			// the binding or login screen opens instead.
			if (CommonUtils.checkLogin(context)) {
				String bind_phone = UserInfoCache.getInstance(context).getUserInfo("mobile_bind");
				if(bind_phone.equals("1")) {
					startActivity(new Intent(context, SecondNewSellPublishActivity.class).putExtra("flag", 1));
				}else{
					startActivity(new Intent(context, LoginBindActivity.class));
				}
			} else {
				startActivity(new Intent(context, LoginActivity.class));
			}
			break;
		case R.id.search:
			Intent intent = new Intent();
			intent.setClass(context, SearchActivity.class);
			intent.putExtra("generalId", generalId);
			intent.putExtra("searchType", "second");
			intent.putExtra("searchTag", title);
			startActivity(intent);
			break;
		case R.id.tv_history:
			if (CommonUtils.checkLogin(context)) {
				startActivity(new Intent(context, SecondSellHistoryActivity.class));
			} else {
				startActivity(new Intent(context, LoginActivity.class));
			}
			break;
		}
	}
	
	/**
	 * Reacts to local broadcasts from other screens: types 1 and 2 reload page 1; types 3 and 4
	 * reload when isHistory is set, and otherwise remove the row at index from sells. Any other
	 * type is ignored.
	 */
	class SecondSellReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			int type = intent.getIntExtra("type", 0);
			int index = intent.getIntExtra("index", 0);
			boolean isHistory = intent.getBooleanExtra("isHistory", false);
			switch (type) {
			case 1:
				page = 1;
				loadSells();
				break;
			case 2:
				page = 1;
				loadSells();
				break;
			case 3:
				if (isHistory) {
					page = 1;
					loadSells();
				} else {
					// index defaults to 0, so a sender that leaves it out removes the first
					// listing.
					sells.remove(index);
					sellAdapter.notifyDataSetChanged();
				}
				break;
			case 4:
				if (isHistory) {
					page = 1;
					loadSells();
				} else {
					sells.remove(index);
					sellAdapter.notifyDataSetChanged();
				}
				break;
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		localBroadcastManager.unregisterReceiver(receiver);
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Ends page tracking under the title set in onCreate, paired with onPageStart in onResume.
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
