/*
 * Hosts a city-titled screen whose tabs come from a category request: onCreate builds the views,
 * then loadCategories fills categories and fragments in step and only then sets the pager adapter.
 * On a code of 200 the first tab is an "all" entry with id "-1", which makes its
 * AdvertstingFragment load local info, and each later tab passes its category id. Picking a city
 * through the title broadcasts a reload to every registered list fragment, and the history and
 * publish buttons check login first.
 */
package com.cyrevik.app.ui.advertisting;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.cyrevik.app.R;
import com.cyrevik.app.activity.BaseActivity;
import com.cyrevik.app.domain.DescribedItem;
import com.cyrevik.app.http.ApiClient;
import com.cyrevik.app.ui.IndexableListViewActivity;
import com.cyrevik.app.ui.LoginActivity;
import com.cyrevik.app.ui.LoginBindActivity;
import com.cyrevik.app.ui.user.UserInfoCache;
import com.cyrevik.app.utils.CommonUtils;
import com.cyrevik.app.widget.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

public class OneAdvertisingActivity extends BaseActivity implements View.OnClickListener {

	private ViewPager viewPager;
	private PagerSlidingTabStrip tabStrip;
	private Context context;
	private TextView titleView;
	/**
	 * categories and fragments are parallel: entry i of each is tab i, since getPageTitle indexes
	 * categories by pager position.
	 */
	private List<DescribedItem> categories = new ArrayList<DescribedItem>();
	private List<Fragment> fragments = new ArrayList<Fragment>();

	private void initViews() {
		titleView = (TextView) findViewById(R.id.tv_title);
		// A regionType of "3" titles the screen with the district and "2" with the city; any other
		// value keeps the layout's text, which is still shortened.
		String regionType = UserInfoCache.getInstance(context).getUserInfo("regionType");
		if (regionType.equals("3")) {
			titleView.setText(UserInfoCache.getInstance(context).getUserInfo("district"));
		} else if (regionType.equals("2")) {
			titleView.setText(UserInfoCache.getInstance(context).getUserInfo("city"));
		}
		shortenTitle(titleView.getText().toString());
		viewPager = (ViewPager) findViewById(R.id.vp);
		tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		titleView.setOnClickListener(this);
		findViewById(R.id.tv_history).setOnClickListener(this);
		findViewById(R.id.tv_publish).setOnClickListener(this);
	}

	private void loadCategories() {
		RequestParams params = new RequestParams();
		params.put("type", 1);
		// The query string is appended after a URL that already carries parameters, hence the
		// joining ampersand.
		String url = "https://ncweb.shop.example/xfapi/index.php?act=unitary_advert&op=get_adver_class&" + params.toString();
		new ApiClient().get(url, new ApiClient.ApiCallback() {
			@Override
			public void onError(String msg) {
				super.onError(msg);
				OneAdvertisingActivity.this.showToast2("获取信息分类失败");
			}

			@Override
			public void onSuccess(String response) {
				JSONObject jobj = JSON.parseObject(response);
				int code = jobj.getIntValue("code");
				// The "all" tab is added before the loop, so categories.get(i+1) is the item just
				// added: for i = 0 it reads index 1.
				if (code == 200) {
					DescribedItem all = new DescribedItem();
					all.setTitle("全部");
					all.setId("-1");
					categories.add(all);
					final AdvertstingFragment allFragment=AdvertstingFragment.newInstance("-1", 2);
					fragments.add(allFragment);
					JSONArray datas = jobj.getJSONArray("datas");
					for (int i = 0; i < datas.size(); i++) {
						JSONObject obj = datas.getJSONObject(i);
						DescribedItem item = new DescribedItem();
						item.setId(obj.getString("id"));
						item.setTitle(obj.getString("adc_type"));
						categories.add(item);
						final AdvertstingFragment fragment=AdvertstingFragment.newInstance(categories.get(i+1).getId(), 2);
						fragments.add(fragment);
					}
				}
				// The adapter is set even when code is not 200, leaving an empty pager; onError
				// sets none.
				viewPager.setAdapter(new TabPagerAdapter(getSupportFragmentManager(), fragments));
				tabStrip.setViewPager(viewPager);
			}
		});
	}

	/**
	 * Serves the prebuilt fragments from the shared list instead of creating them in getItem.
	 */
	private class TabPagerAdapter extends FragmentStatePagerAdapter {

		public final String tag = TabPagerAdapter.class.getSimpleName();
		List<Fragment> fragmentList = new ArrayList<Fragment>();

		public TabPagerAdapter(FragmentManager fm, List<Fragment> fragements) {
			super(fm);
			fragmentList = fragements;
		}

		@Override
		public int getCount() {
			return fragmentList.size();
		}

		@Override
		public Fragment getItem(int position) {
			return fragmentList.get(position);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return categories.get(position).getTitle();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Log.d(tag, "instantiateItem position = " + position);
			return super.instantiateItem(container, position);
		}
	}

	/**
	 * Keeps at most three characters plus an ellipsis: "哈尔滨市" becomes "哈尔滨...", while a title of
	 * three or fewer characters is left as is.
	 */
	private void shortenTitle(String s) {
		if (s.length() > 3) {
			titleView.setText(s.substring(0, 3) + "...");
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any OK result with data is taken as the city picker's, since requestCode is not checked;
		// the new title is not shortened, and the broadcast makes each registered list fragment
		// reset to page 1 and reload.
		if (data != null && resultCode == RESULT_OK) {
			titleView.setText(data.getStringExtra("cityList"));
			LocalBroadcastManager.getInstance(context)
					.sendBroadcast(new Intent("com.cyrevik.action.Receiver.Adver").putExtra("comeWith", true));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_title:
			// The picker opens only once the area data is flagged as loaded; otherwise a dialog
			// with one dismiss button is shown.
			if (UserInfoCache.getInstance(context).getBooleanValue("isLoadArea")) {
				Intent intent = new Intent();
				intent.setClass(context, IndexableListViewActivity.class);
				intent.putExtra("tag", "HomeNewsInstantCity");
				startActivityForResult(intent, 1);
			} else {
				new AlertDialog.Builder(context).setTitle("提示").setMessage("配置文件中。。。")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).create().show();
			}
			break;

		case R.id.tv_history:
			if (CommonUtils.checkLogin(context)) {
				startActivity(new Intent(context, AdvertHistoryActivity.class));
			} else {
				startActivity(new Intent(context, LoginActivity.class));
			}
			break;
		case R.id.tv_publish:
			if (CommonUtils.checkLogin(context)) {
				// Publishing needs both a login and a "mobile_bind" value of "1"; a logged-in user
				// without it goes to the bind screen.
				if (UserInfoCache.getInstance(context).getUserInfo("mobile_bind").equals("1")) {
					startActivity(new Intent(context, PushAdvActivity.class));
				} else {
					startActivity(new Intent(context, LoginBindActivity.class));
				}
			} else {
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
		setContentView(R.layout.activity_one_advertising);
		// title names this page for the analytics start and end calls in onResume and onPause.
		title = "HomeNewsInstant";
		context = this;
		// initViews must run first, since the category callback uses viewPager and tabStrip.
		initViews();
		loadCategories();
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

	@Override
	public boolean supportSlideBack() {
		return false;
	}

}
