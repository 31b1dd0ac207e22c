/*
 * Shows a paged, pull-to-refresh list of carpool posts for one of two categories, carpType 2 or 1,
 * filtered by the area ids cached for the user. Pulling down resets page to 1 and replaces the
 * list; pulling up raises page and appends the next batch. Every request takes a new loadSeq
 * number, and a response whose number is no longer current is dropped, so a category switch during
 * a load never mixes results. A title RadioGroup and a list-header RadioGroup swap visibility as
 * the header scrolls away, and both report to RadioCheckListener. A local broadcast receiver on
 * the "Car" action reloads the list or removes one row when a post is edited or deleted on another
 * screen.
 */
package com.cyrevik.app.ui.car;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.cyrevik.app.R;
import com.cyrevik.app.activity.BaseActivity;
import com.cyrevik.app.adapter.CarAdapter;
import com.cyrevik.app.domain.Car;
import com.cyrevik.app.http.ApiClient;
import com.cyrevik.app.ui.LoginActivity;
import com.cyrevik.app.ui.general.SearchActivity;
import com.cyrevik.app.ui.user.UserInfoCache;
import com.cyrevik.app.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 顺风车列表
 *
 */
public class CarListActivity extends BaseActivity implements View.OnClickListener {

	private Context context;
	private PullToRefreshListView listView;
	private ListView contentList;
	private CarAdapter adapter;
	private RadioGroup radioGroup;

	/**
	 * The adapter is given this same list, so every change to it must be followed by
	 * notifyDataSetChanged.
	 */
	private List<Car> cars = new ArrayList<Car>();

	/**
	 * Category 2 is selected by rb1 and category 1 by rb2; it starts at 2.
	 */
	private int carpType = 2;
	/**
	 * The page number is 1-based; 1 means the response replaces the list.
	 */
	private int page = 1;

	private CarListActivity.CarListReceiver receiver;
	private LocalBroadcastManager broadcastManager;
	private IntentFilter intentFilter;
	private String generalId;
	private RadioGroup headerRadioGroup;
	/**
	 * Raised by each loadList call; a callback compares it with the number it captured to tell
	 * whether it is still the latest request.
	 */
	private int loadSeq;

	/**
	 * Appends to cars without clearing; callers clear first when loading page 1.
	 */
	private void parseCars(JSONArray jsonArray) {
		for (int i = 0; i < jsonArray.size(); i++) {
			JSONObject jsonObject = jsonArray.getJSONObject(i);
			Car c = new Car();
			c.setId(jsonObject.getString("id"));
			c.setType(jsonObject.getString("carp_type"));
			c.setStart(jsonObject.getString("origin"));
			c.setEnd(jsonObject.getString("destination"));
			c.setStartTime(jsonObject.getString("departure_time"));
			c.setCarModel(jsonObject.getString("motorcycle_type"));
			c.setPlaces(jsonObject.getString("seat_num"));
			c.setPrice(jsonObject.getString("price"));
			c.setDescribe(jsonObject.getString("description"));
			c.setLinkMan(jsonObject.getString("relation_name"));
			c.setPhone(jsonObject.getString("relation_phone"));
			c.setTime(jsonObject.getString("addtime"));
			c.setPublishType(jsonObject.getString("info_type"));
			c.setPass(jsonObject.getString("vias"));
			c.setUserId(jsonObject.getString("member_id"));
			c.setUserName(jsonObject.getString("member_name"));
			c.setUrl(jsonObject.getString("detail"));
			c.setUserAvatar(jsonObject.getString("member_img"));
			c.setShare_id(jsonObject.getString("share_id"));
			c.setTop(jsonObject.getString("top"));
			c.setRemain_yibi_num(jsonObject.getString("remain_yibi_num"));
			c.setShare_span(jsonObject.getString("share_span"));
			c.setShare_status(jsonObject.getString("share_status"));

			// An empty "img" array leaves that Car's image list unset.
			JSONArray array = jsonObject.getJSONArray("img");
			if (array.size() != 0) {
				List<String> imgs = new ArrayList<String>();
				for (int k = 0; k < array.size(); k++) {
					imgs.add(array.getString(k));
				}
				c.setImgs(imgs);
			}
			cars.add(c);
		}
	}

	private void initView() {
		receiver = new CarListActivity.CarListReceiver();
		broadcastManager = LocalBroadcastManager
				.getInstance(context);
		intentFilter = new IntentFilter();
		intentFilter
				.addAction("com.cyrevik.action.Receiver.Car");
		broadcastManager.registerReceiver(receiver,
				intentFilter);
		listView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		// BOTH enables pull-down refresh and pull-up paging.
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		// 加载数据
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				page = 1;
				// 下啦刷新
				String label = DateUtils.formatDateTime(context,
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy()
						.setLastUpdatedLabel(label);
				loadList();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// 上拉加载
				page++;
				String label = DateUtils.formatDateTime(context,
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy()
						.setLastUpdatedLabel(label);
				loadList();
			}
		});
		contentList = listView.getRefreshableView();
		// 显示在title的按钮
		radioGroup = (RadioGroup) findViewById(R.id.radiogroup);
		// 添加到ListView顶部的按钮
		View view = LayoutInflater.from(context).inflate(R.layout.carlist_header, null);
		contentList.addHeaderView(view);
		Button button_one = (Button) view.findViewById(R.id.btn_top1);
		Button button_two = (Button) view.findViewById(R.id.btn_top2);
		Button button_three = (Button) view.findViewById(R.id.btn_top3);
		button_one.setOnClickListener(this);
		button_two.setOnClickListener(this);
		button_three.setOnClickListener(this);
		// ListView顶部的按钮
		headerRadioGroup = (RadioGroup) view.findViewById(R.id.radiogroup);
		// Both groups share one listener, so a check that changes the type on either one resets page and reloads.
		radioGroup.setOnCheckedChangeListener(new CarListActivity.RadioCheckListener());
		headerRadioGroup.setOnCheckedChangeListener(new CarListActivity.RadioCheckListener());
		// 搜索
		findViewById(R.id.ivSearch).setOnClickListener(this);
		adapter = new CarAdapter(context, cars);
		contentList.setAdapter(adapter);
		// Puts the view into its refreshing state, which runs the refresh listener and starts the
		// first page-1 load.
		listView.setRefreshing(false);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView absListView, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// firstVisibleItem为当前ListView第一条可见item序号
				if (firstVisibleItem >= 1) {
					radioGroup.setVisibility(View.VISIBLE);
					headerRadioGroup.setVisibility(View.GONE);
					// 根据当前所选标签，设置title中radioButton的选中状态
					if (carpType == 2) {
						radioGroup.check(R.id.rb1);
					} else if (carpType == 1) {
						radioGroup.check(R.id.rb2);
					}
				} else {
					radioGroup.setVisibility(View.GONE);
					headerRadioGroup.setVisibility(View.VISIBLE);
					// 根据当前所选标签，设置header中radioButton的选中状态
					if (carpType == 2) {
						headerRadioGroup.check(R.id.rb1);
					} else if (carpType == 1) {
						headerRadioGroup.check(R.id.rb2);
					}
				}
			}
		});
		contentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// 跳过列表头部和底部的加载视图
				if (position < 2 || position - 2 >= cars.size()) {
					return;
				}
				if (CommonUtils.checkLogin(context)) {
					// 点击了自己的顺风车
					if (cars.get(position - 2).getUserId().equals(UserInfoCache.getInstance(context).getUserInfo("fxid"))) {
						startActivity(new Intent(context, CarHistoryDetailActivity.class).putExtra("id",
								cars.get(position - 2).getId()).
								putExtra("isHistory", false).putExtra("index", position - 2));
					} else {
						// 点击了好友或者陌生人的顺风车
						startActivity(new Intent(context, CarDetailActivity.class).putExtra("id",
								cars.get(position - 2).getId()));
					}
				} else {
					// 没有登录，点击查看详情
					startActivity(new Intent(context, CarDetailActivity.class).putExtra("id",
							cars.get(position - 2).getId()));
				}
			}
		});
		listView.setRefreshing(false);
	}

	private void loadList() {
		RequestParams requestParams = new RequestParams();
		requestParams.put("is_express",0);
		// 不同的分类对应不同的地区id
		if (carpType == 2) {
			requestParams.put("areap_id", UserInfoCache.getInstance(context).getUserInfo("province"));
			requestParams.put("areac_id", UserInfoCache.getInstance(context).getUserInfo("cityCode"));
			if (CommonUtils.checkAreaCountry(context)) {
				requestParams.put("areax_id", UserInfoCache.getInstance(context).getUserInfo("districtCode"));
			}
		} else if (carpType == 1) {
			requestParams.put("areac_id", UserInfoCache.getInstance(context).getUserInfo("cityCode"));
		}
		requestParams.put("carp_type", carpType);
		requestParams.put("page", page);
		String strPamars = requestParams.toString();
		// Captured as final so the callback can later check whether a newer loadList has started.
		final int seq = ++loadSeq;
		ApiClient client = new ApiClient();
		client.get("https://api.carpool.example/xfapi/index.php?act=car_pool&op=list&"
				+ strPamars, new ApiClient.ApiCallback() {
			@Override
			public void onSuccess(String result) {
				// A stale response neither ends the refresh animation nor touches cars; the newer
				// request does both.
				if (seq != loadSeq) {
					return;
				}
				listView.onRefreshComplete();
				JSONObject jsonObject = null;
				JSONArray array;
				try {
					jsonObject = JSON.parseObject(result);
					if (jsonObject.getIntValue("code") == 200) {
						// A JSON array in datas is the list; a JSON object there carries an
						// "error" message instead.
						if (!(jsonObject.get("datas") instanceof JSONObject)) {
							array = jsonObject.getJSONArray("datas");
							if (array.size() != 0) {
								if (page == 1) {
									cars.clear();
									parseCars(array);
								} else {
									parseCars(array);
								}
							} else {

									// An empty first page clears the list so the old category's
									// rows go away; an empty later page only shows the
									// no-more-data toast.
									if (page == 1)
									{
										cars.clear();
									}else {
										showToast2("暂无更多数据");
									}

							}
							adapter.notifyDataSetChanged();
						} else {
							jsonObject = jsonObject.getJSONObject("datas");
							showToast2(jsonObject.getString("error"));
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(String error) {
				super.onError(error);
				// The rollback applies only to the latest request; for example, a failed page 3
				// sets page back to 2, so the next pull-up asks for page 3 again.
				if (seq == loadSeq) {
					listView.onRefreshComplete();
					if (page > 1) {
						page--;
					}
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivSearch:
			Intent intent = new Intent();
			intent.setClass(context, SearchActivity.class);
			intent.putExtra("generalId",generalId);
			intent.putExtra("searchType","car");
			// title is set to "HomeCar" in onCreate and is also the analytics page name.
			intent.putExtra("searchTag",title);
			startActivity(intent);
			break;
		case R.id.btn_top1:
			startActivity(new Intent(context, CarPoolActivity.class));
			break;
		case R.id.btn_top2:
			if (CommonUtils.checkLogin(context)) {
				startActivity(new Intent(context, CarActivity.class));
			}else {
				startActivity(new Intent(context, LoginActivity.class));
			}
			break;
		case R.id.btn_top3:
			if (CommonUtils.checkLogin(context)) {
				startActivity(new Intent(context, CarStrokeActivity.class));
			}else {
				startActivity(new Intent(context, LoginActivity.class));
			}
			break;
		default:
			break;
		}
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_carlist);
		// This must be set before onResume, which reports it as the page start.
		title = "HomeCar";
		context = this;
		// 从父页面获取generalId
		generalId = getIntent().getStringExtra("generalId");
		initView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		broadcastManager.unregisterReceiver(receiver);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The page end here pairs with the page start in onResume, so the analytics time covers
		// only the span when the screen is visible.
		MobclickAgent.onPageEnd(title);
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(title);
		MobclickAgent.onResume(this);
	}

	/**
	 * Types 1 and 2 reload from page 1; types 3 and 4 remove the row at the broadcast index, or
	 * reload when the post came from the history view.
	 */
	class CarListReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			int type = intent.getIntExtra("type", 0);
			int index = intent.getIntExtra("index", 0);
			boolean isHistory = intent.getBooleanExtra("isHistory", false);
			switch (type) {
			case 1:
				page = 1;
				loadList();
				break;
			case 2:
				page = 1;
				loadList();
				break;
			case 3:
				if (isHistory){
					page = 1;
					loadList();
				}else {
					// The index is the row's position in cars when the detail screen was opened,
					// so it points at the right row only if cars has not been reloaded since.
					cars.remove(index);
					adapter.notifyDataSetChanged();
				}
				break;
			case 4:
				//删除顺风车
				if (isHistory){
					page = 1;
					loadList();
				}else {
					cars.remove(index);
					adapter.notifyDataSetChanged();
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 标题和列表头部RadioGroup的选中事件
     */
	class RadioCheckListener implements RadioGroup.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {

			// Starting from the current type means an unknown checked id leaves the type unchanged
			// and returns before any reload.
			int type = carpType;
			switch (checkedId) {
				case R.id.rb1:
					type = 2;
					break;
				case R.id.rb2:
					type = 1;
					break;
				default:
					break;
			}
			// This guard also absorbs the check() calls made while scrolling, which re-select the
			// current category.
			if (type == carpType) {
				return;
			}
			carpType = type;
			page = 1;
			loadList();
		}
	};

}
