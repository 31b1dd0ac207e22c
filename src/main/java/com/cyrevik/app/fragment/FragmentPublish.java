/*
 * Shows a publish menu of sixteen tappable tiles and routes each tap to the matching posting
 * screen, but only after the user passes a login check and has a bound mobile number. When the
 * host activity is ready, the fragment keeps the activity as its context, refreshes the cached
 * icon categories from the server in the background, and points every tile at one click handler.
 * One tile first asks the server whether the user owns a company, then opens either the job form
 * or company setup. Page start and end are reported to analytics on resume and pause.
 */
package com.cyrevik.app.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.cyrevik.app.HttpHelper;
import com.cyrevik.app.R;
import com.cyrevik.app.bean.IconCategory;
import com.cyrevik.app.carpool.cfg.CarForGoodsActivity;
import com.cyrevik.app.carpool.edc.CarDayPinActivity;
import com.cyrevik.app.carpool.gfc.GoodsForCarActivity;
import com.cyrevik.app.carpool.pfc.PerSonForCarActivity;
import com.cyrevik.app.http.HttpCallBuilder;
import com.cyrevik.app.http.callback.JsonCallback;
import com.cyrevik.app.ui.ListViewActivity;
import com.cyrevik.app.ui.LoginActivity;
import com.cyrevik.app.ui.LoginBindActivity;
import com.cyrevik.app.ui.user.TypeListCache;
import com.cyrevik.app.ui.user.UserInfoCache;
import com.cyrevik.app.ui.advertisting.PushAdvActivity;
import com.cyrevik.app.ui.forum.ForumPublishActivity;
import com.cyrevik.app.ui.general.GeneralNewPublishActivity;
import com.cyrevik.app.ui.job.JobCompanyActivity;
import com.cyrevik.app.ui.job.JobPublishActivity;
import com.cyrevik.app.ui.secondsell.SecondNewSellPublishActivity;
import com.cyrevik.app.utils.CommonUtils;
import com.cyrevik.app.utils.ListUtils;
import com.cyrevik.app.utils.StringUtils;

import java.util.List;

import okhttp3.Call;

import org.apache.http.Header;

public class FragmentPublish extends Fragment implements View.OnClickListener {

	/**
	 * Host activity, assigned in onActivityCreated. Every cache call, toast and intent here reads
	 * it, so it is null until then.
	 */
	private Context context;
	private TextView tipView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_publish, container, false);
	}

	/**
	 * Fetches icon categories and writes each top-level category's children into TypeListCache,
	 * keyed by that category's id. The saved headerUpdate timestamp is sent as update_time only
	 * when it is present and the type list cache already holds entries; otherwise the request
	 * carries no update_time.
	 */
	private void loadIconCategories() {
		RequestParams params = new RequestParams();
		if (!StringUtils.isEmpty(UserInfoCache.getInstance(context).getUserInfo("headerUpdate")) && ListUtils.notEmpty(TypeListCache.getInstance(context).getList())) {
			params.put("update_time", UserInfoCache.getInstance(context).getUserInfo("headerUpdate"));
		}
		String qureyString = params.toString();
		HttpCallBuilder.get().url("https://api.example/xfapi/index.php?act=home&op=getIconCategory&" + qureyString).build().execute(new JsonCallback<IconCategory>() {
			
			@Override
			public void onResponse(IconCategory iconCategory, int i) {
				if (iconCategory.getCode() == 200) {
					// The timestamp is saved before the empty-list check, so a reply with no
					// categories still updates headerUpdate for the next request.
					String update_time = iconCategory.getDatas().getCreate_time();
					UserInfoCache.getInstance(context).setUserInfo("headerUpdate", update_time);
					//一级分类
					List<IconCategory.Category> categories = iconCategory.getDatas().getList();
					if (categories.size() == 0) {
						return;
					}
					// Each child is copied into a JSONObject with seven fields. A category with
					// three children therefore becomes a three-element array saved under that
					// category's id.
					for (int k = 0; k < categories.size(); k++) {
						IconCategory.Category category = categories.get(k);
						//二级分类
						List<IconCategory.Child> children = category.getChild_list();
						JSONArray jsonArray = new JSONArray();
						for (int j = 0; j < children.size(); j++) {
							JSONObject jsonObject = new JSONObject();
							jsonObject.put("id", children.get(j).getId());
							jsonObject.put("title", children.get(j).getTitle());
							jsonObject.put("img", children.get(j).getImg());
							jsonObject.put("url", children.get(j).getUrl());
							jsonObject.put("parent_id", children.get(j).getParent_id());
							jsonObject.put("type", children.get(j).getType());
							jsonObject.put("yname", children.get(j).getYname());
							jsonArray.add(jsonObject);
						}
						if (jsonArray != null) {
							TypeListCache.getInstance(context).saveChildType(category.getId(), jsonArray);
						}
					}
					
				}
			}
			
			// Failures are not handled here, so the cached timestamp and child types stay as they
			// were.
			@Override
			public void onError(Call call, Exception e, int i) {
				
			}
		});
		
		
		
	}
	
	/**
	 * Looks up the user's company using the stored key and picks the next screen from the reply.
	 * The tests read the raw response text rather than parsed keys. Any occurrence of "error"
	 * shows datas.error in a toast. Otherwise any "id" opens the job form with the company id and
	 * name taken from datas. A reply with neither opens company setup in publish mode.
	 */
	private void openJobPublish() {
		
		RequestParams params = new RequestParams();
		params.put("key", UserInfoCache.getInstance(context).getUserInfo("key"));
		HttpHelper.get("https://api.example/xfapi/index.php?act=zhaopin&op=get_company", params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String result = new String(responseBody);
				try {
					com.alibaba.fastjson.JSONObject json = JSON.parseObject(result);
					if (result.contains("error")) {
						Toast.makeText(context, json.getJSONObject("datas").getString("error"), Toast.LENGTH_SHORT)
								.show();
					} else {
						if (result.contains("id")) {
							com.alibaba.fastjson.JSONObject company = json.getJSONObject("datas");
							startActivity(new Intent(context, JobPublishActivity.class)
									.putExtra("companyId", company.getString("id"))
									.putExtra("companyName", company.getString("company_name"))
									.putExtra("tag", "PublishJob"));
						} else {
							startActivity(
									new Intent(context, JobCompanyActivity.class).putExtra("isPublish", true));
						}
					}
				} catch (JSONException e) {
					// Malformed JSON is logged and reported; no screen opens.
					e.printStackTrace();
					Toast.makeText(context, "服务器访问失败...", Toast.LENGTH_SHORT).show();
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable e) {
				// Transport failures use the exception message as the toast text.
				Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Context must be set before loadIconCategories runs and before any tile can be tapped,
		// because both paths pass it to caches, toasts and intents. getView is usable here because
		// onCreateView has already returned the inflated layout.
		context = this.getActivity();
		loadIconCategories();
		tipView = (TextView) getView().findViewById(R.id.tv_tishi);
		getView().findViewById(R.id.tab1).setOnClickListener(this);
		getView().findViewById(R.id.tab2).setOnClickListener(this);
		getView().findViewById(R.id.tab3).setOnClickListener(this);
		getView().findViewById(R.id.tab4).setOnClickListener(this);
		getView().findViewById(R.id.tab5).setOnClickListener(this);
		getView().findViewById(R.id.tab6).setOnClickListener(this);
		getView().findViewById(R.id.tab7).setOnClickListener(this);
		getView().findViewById(R.id.tab8).setOnClickListener(this);
		getView().findViewById(R.id.tab9).setOnClickListener(this);
		getView().findViewById(R.id.tab10).setOnClickListener(this);
		getView().findViewById(R.id.tab11).setOnClickListener(this);
		getView().findViewById(R.id.tab12).setOnClickListener(this);
		getView().findViewById(R.id.tabs1).setOnClickListener(this);
		getView().findViewById(R.id.tabs2).setOnClickListener(this);
		getView().findViewById(R.id.tabs3).setOnClickListener(this);
		getView().findViewById(R.id.tabs4).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The gates run in order. A user who fails the login check goes to login. A logged-in user
		// whose mobile_bind is not "1" goes to the bind screen. Only after both pass is the tapped
		// tile routed.
		if (CommonUtils.checkLogin(context)) {
			if (!UserInfoCache.getInstance(context).getUserInfo("mobile_bind").equals("1")) {
				startActivity(new Intent(getActivity(), LoginBindActivity.class));
				return;
			}
			
			Intent intent = new Intent();
			switch (v.getId()) {
			// The general publish tiles all pass flag 1 and a class_id, and some add a tag. tab5
			// and tab7 also pass typeId and typeName.
			case R.id.tab1:
				intent.setClass(context, GeneralNewPublishActivity.class);
				intent.putExtra("flag", 1);
				intent.putExtra("class_id", "851");
				intent.putExtra("tag", "求职招聘");
				startActivity(intent);
				break;
			case R.id.tab2:
				intent.setClass(context, GeneralNewPublishActivity.class);
				intent.putExtra("flag", 1);
				intent.putExtra("class_id", "141");
				intent.putExtra("tag", "出租转让");
				startActivity(intent);
				break;
			case R.id.tab3:
				intent.setClass(context, SecondNewSellPublishActivity.class);
				intent.putExtra("flag", 1);
				intent.putExtra("tag", "PublishSecondhand");
				startActivity(intent);
				break;
			case R.id.tab4:
				intent.setClass(context, GeneralNewPublishActivity.class);
				intent.putExtra("flag", 1);
				intent.putExtra("class_id", "908");
				startActivity(intent);
				break;
			case R.id.tab5:
				intent.setClass(context, GeneralNewPublishActivity.class);
				intent.putExtra("flag", 1);
				intent.putExtra("tag", "PublishSecondhand");
				intent.putExtra("typeId", "216");
				intent.putExtra("class_id", "899");
				intent.putExtra("typeName", "二手车");
				startActivity(intent);
				break;
			case R.id.tab6:
				intent.setClass(context, GeneralNewPublishActivity.class);
				intent.putExtra("flag", 1);
				intent.putExtra("class_id", "887");
				intent.putExtra("tag", "房屋租售");
				startActivity(intent);
				break;
			case R.id.tab7:
				intent.setClass(context, GeneralNewPublishActivity.class);
				intent.putExtra("flag", 1);
				intent.putExtra("typeId", "847");
				intent.putExtra("class_id", "902");
				intent.putExtra("typeName", "求助打听");
				startActivity(intent);
				break;
			case R.id.tab8:
				intent.setClass(context, GeneralNewPublishActivity.class);
				intent.putExtra("flag", 1);
				intent.putExtra("class_id", "896");
				intent.putExtra("tag", "售卖求购");
				startActivity(intent);
				break;
			// The four tabs tiles open their screens with no extras.
			case R.id.tabs1:
				intent.setClass(context, PerSonForCarActivity.class);
				startActivity(intent);
				break;
			case R.id.tabs2:
				intent.setClass(context, CarDayPinActivity.class);
				startActivity(intent);
				break;
			case R.id.tabs3:
				intent.setClass(context, GoodsForCarActivity.class);
				startActivity(intent);
				break;
			case R.id.tabs4:
				intent.setClass(context, CarForGoodsActivity.class);
				startActivity(intent);
				break;
			case R.id.tab9:
				intent.setClass(context, PushAdvActivity.class);
				startActivity(intent);
				break;
			case R.id.tab10:
				// This tile starts no activity directly; openJobPublish chooses the screen once
				// the company lookup returns.
				openJobPublish();
				break;
			case R.id.tab11:
				intent.setClass(context, ListViewActivity.class);
				intent.putExtra("tag", "PublishLocalService");
				startActivity(intent);
				break;
			case R.id.tab12:
				intent.setClass(context, ForumPublishActivity.class);
				startActivity(intent);
				break;
			default:
				break;
			}
		} else {
			startActivity(new Intent(getActivity(), LoginActivity.class));
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPageEnd in onPause under the same page name, so analytics sees one start
		// and one end per visible period.
		MobclickAgent.onPageStart("My");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("My");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
