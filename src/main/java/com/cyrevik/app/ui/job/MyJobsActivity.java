/*
 * Hosts two MyJobsFragment pages in a ViewPager with a sliding tab strip titled from a string
 * array, plus a button that looks up the user's company. The lookup sends the cached user key.
 * When the response holds company data, that object goes as JSON text to JobCompanyInfoActivity;
 * otherwise JobCompanyActivity opens with isPublish false. Analytics page tracking runs in
 * onResume and onPause under a fixed page name.
 */
package com.cyrevik.app.ui.job;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.cyrevik.app.HttpHelper;
import com.cyrevik.app.R;
import com.cyrevik.app.activity.BaseActivity;
import com.cyrevik.app.adapter.TitledFragmentAdapter;
import com.cyrevik.app.ui.user.UserInfoCache;
import com.cyrevik.app.utils.ThrottledClickListener;
import com.cyrevik.app.widget.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class MyJobsActivity extends BaseActivity {
	
	private Context context;
	
	private ViewPager viewPager;
	
	private PagerSlidingTabStrip tabStrip;
	
	private List<Fragment> fragments = new ArrayList<Fragment>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myjobs);
		context = this;
		viewPager = (ViewPager) findViewById(R.id.vp);
		tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		fragments.add(MyJobsFragment.newInstance("招聘中"));
		fragments.add(MyJobsFragment.newInstance("已下架"));
		String[] titles = getResources().getStringArray(R.array.myjobs);
		viewPager.setAdapter(new TitledFragmentAdapter(getSupportFragmentManager(), titles, fragments));
		viewPager.setCurrentItem(0);
		tabStrip.setViewPager(viewPager);
		findViewById(R.id.btn_info).setOnClickListener(new ThrottledClickListener() {
			
			@Override
			public void onMultiClick(View v) {
				loadCompany();
			}
		});
	}
	
	private void loadCompany() {
		RequestParams params = new RequestParams();
		// The cached user key is the only parameter, so the server identifies whose company to
		// return by it.
		params.put("key", UserInfoCache.getInstance(context).getUserInfo("key"));
		HttpHelper.get("https://api.example/xfapi/index.php?act=zhaopin&op=get_company", params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				Toast.makeText(context, error.getMessage(), Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String result = new String(responseBody);
				try {
					JSONObject parse = JSON.parseObject(result);
					// Both checks are substring searches over the raw text. No "error" plus some
					// "id" means datas is read as the company record; no "id" opens
					// JobCompanyActivity instead.
					if (!result.contains("error")) {
						if (result.contains("id")) {
							JSONObject datas = parse.getJSONObject("datas");
							// The record is serialized back to a string so it can travel as an
							// Intent extra, and the receiving screen must parse it again.
							startActivity(new Intent(context, JobCompanyInfoActivity.class).putExtra("companyData", datas.toJSONString()));
						} else {
							startActivity(new Intent(context, JobCompanyActivity.class).putExtra("isPublish", false));
						}
					} else {
						// The error branch expects datas to be an object with an error field.
						Toast.makeText(context,parse.getJSONObject("datas").getString("error"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// Parse failures show the exception's own message rather than a fixed text.
					Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
				}
			}
			
		});
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// The page name is a fixed string and must match the one passed to onPageStart in
		// onResume.
		MobclickAgent.onPageEnd("HomeJobRecord");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("HomeJobRecord");
		MobclickAgent.onResume(this);
	}

	@Override
	public boolean supportSlideBack() {
		return false;
	}
	
}
