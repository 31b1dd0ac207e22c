/*
 * Shows a paged, filterable job list. The activity reads a keyword, type and generalId from its
 * Intent. Three dropdown tabs (district, category, compensation) and the pull gestures reset or
 * advance the page counter and then call loadJobs. loadJobs sends the filters plus the cached
 * province and city, and its callback replaces the shared jobs list on page 1 or appends to it on
 * later pages before refreshing the adapter. A request sequence number lets only the latest
 * request change the list or roll back the page. A local broadcast receiver, registered in
 * initViews and released in onDestroy, can trigger a reload or remove one row.
 */
package com.cyrevik.app.ui.job;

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
import android.view.ViewGroup;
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
import com.cyrevik.app.adapter.JobAdapter;
import com.cyrevik.app.domain.Job;
import com.cyrevik.app.domain.SectionItem;
import com.cyrevik.app.ui.general.SearchActivity;
import com.cyrevik.app.ui.user.UserInfoCache;
import com.cyrevik.app.utils.CommonUtils;
import com.cyrevik.app.widget.expandtabview.ExpandTabView;
import com.cyrevik.app.widget.expandtabview.ViewLeft;
import com.cyrevik.app.widget.expandtabview.ViewMiddle;
import com.cyrevik.app.widget.expandtabview.ViewRight;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class JobSearchActivity extends BaseActivity {
	
	private ExpandTabView expandTabView;
	private ViewLeft leftView;
	private ViewMiddle middleView;
	private ViewRight rightView;
	private ArrayList<View> tabViews = new ArrayList<View>();
	
	/**
	 * Page number of the next or most recent request. It starts at 1 and is reset to 1 by
	 * pull-down, filter changes and reload broadcasts; pull-up increments it.
	 */
	private int page = 1;
	/**
	 * Incremented for every request. A success response whose captured number no longer equals
	 * this field is stale and is ignored.
	 */
	private int requestSeq;
	private String typeId;
	private String districtId;
	
	/**
	 * Backing list shared with the adapter by reference, so it is changed in place and followed by
	 * notifyDataSetChanged rather than reassigned.
	 */
	private List<Job> jobs = new ArrayList<Job>();
	
	private String compensation;
	private String keyword;
	
	/**
	 * Placeholder inflated in initViews and attached to the list only when page 1 comes back
	 * empty.
	 */
	View emptyView;
	
	private PullToRefreshListView listView;
	private JobAdapter adapter;
	
	private String generalId;
	
	private JobBroadcastReceiver receiver;
	private LocalBroadcastManager broadcastManager;
	private IntentFilter intentFilter;
	
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_job_hot_list);
		// title comes from BaseActivity and is reused as the page name for the analytics calls in
		// onPause and onResume.
		title = getIntent().getStringExtra("tag");
		context = this;
		generalId = getIntent().getStringExtra("generalId");
		keyword = getIntent().getStringExtra("keyword");
		typeId = getIntent().getStringExtra("typeId");
		// initViews must run before setupTabs and setupListeners, because both read the tab views
		// it creates.
		initViews();
		setupTabs();
		setupListeners();
	}
	
	/**
	 * Linear search by identity that returns the tab position of the given panel or -1; for
	 * example, middleView yields 1.
	 */
	private int indexOfView(View view) {
		for (int i = 0; i < tabViews.size(); i++) {
			if (tabViews.get(i) == view) {
				return i;
			}
		}
		return -1;
	}
	
	/**
	 * Closes the open dropdown, then writes the chosen item name into the matching tab header only
	 * when it differs, so picking the current item again leaves the header unchanged.
	 */
	private void updateTabTitle(View view, SectionItem selected) {
		String item = selected.getItemName();
		expandTabView.onPressBack();
		int position = indexOfView(view);
		if (position >= 0 && !expandTabView.getTitle(position).equals(item)) {
			expandTabView.setTitle(item, position);
		}
	}
	
	/**
	 * Converts each element of the datas array into a Job and appends it to jobs. It never clears
	 * the list, so the caller clears first when replacing page 1.
	 */
	private void parseJobs(JSONArray datas) {
		for (int i = 0; i < datas.size(); i++) {
			JSONObject jsonObject = datas.getJSONObject(i);
			Job job = new Job();
			job.setId(jsonObject.getString("id"));
			job.setName(jsonObject.getString("name"));
			job.setCompanyId(jsonObject.getString("company_id"));
			job.setCompanyName(jsonObject.getString("company_name"));
			job.setMoney(jsonObject.getString("compensation"));
			job.setMoneyStemp(jsonObject.getString("compensation_name"));
			job.setNumber(jsonObject.getString("num_peop"));
			job.setTypeId(jsonObject.getString("job_cate"));
			job.setType(jsonObject.getString("job_cate_name"));
			job.setProvinceId(jsonObject.getString("areapid"));
			job.setProvince(jsonObject.getString("areap"));
			job.setCityId(jsonObject.getString("areacid"));
			job.setCity(jsonObject.getString("areac"));
			job.setDistrictId(jsonObject.getString("areaxid"));
			job.setDistrict(jsonObject.getString("areax"));
			job.setRegion(jsonObject.getString("address"));
			job.setPhone(jsonObject.getString("contact"));
			job.setExperience(jsonObject.getString("work_experience"));
			job.setExperienceTemp(jsonObject.getString("work_experience_name"));
			job.setEducation(jsonObject.getString("education"));
			job.setEducationTemp(jsonObject.getString("education_name"));
			job.setBoon(jsonObject.getString("welfare"));
			job.setBoonName(jsonObject.getString("welfare_name"));
			job.setDescribe(jsonObject.getString("description"));
			job.setUserID(jsonObject.getString("member_id"));
			job.setUserName(jsonObject.getString("member_name"));
			job.setUserAvatar(jsonObject.getString("member_img"));
			job.setUrl(jsonObject.getString("detail"));
			job.setStatus(jsonObject.getString("status"));
			job.setTime(jsonObject.getString("addtime"));
			job.setUpdateTime(jsonObject.getString("updatetime"));
			jobs.add(job);
		}
	}
	
	private void initViews() {
		expandTabView = (ExpandTabView) findViewById(R.id.expandtab_view);
		leftView = new ViewLeft(this);
		middleView = new ViewMiddle(this);
		rightView = new ViewRight(this);
		Button search = (Button) findViewById(R.id.search);
		search.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(context, SearchActivity.class).putExtra("generalId", generalId).putExtra("searchType", "job_all"));
				finish();
			}
		});
		// A keyword from the Intent becomes the search button label and is also sent with every
		// request by loadJobs.
		if (!TextUtils.isEmpty(keyword)) {
			search.setText(keyword);
		}
		receiver = new JobBroadcastReceiver();
		broadcastManager = LocalBroadcastManager.getInstance(context);
		intentFilter = new IntentFilter();
		intentFilter.addAction("com.cyrevik.action.Receiver.Job");
		// Registered here and unregistered in onDestroy; the receiver handles only the single
		// action added to the filter.
		broadcastManager.registerReceiver(receiver, intentFilter);
		listView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		// BOTH enables pull-down, which reloads page 1, and pull-up, which requests the next page.
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		adapter = new JobAdapter(context);
		adapter.setDataSource(jobs);
		listView.setAdapter(adapter);
		// Inflated with no parent and added over the whole content area. It stays GONE until
		// setEmptyView hands its visibility to the list.
		emptyView = LayoutInflater.from(context).inflate(R.layout.fragment_none, null);
		emptyView.setVisibility(View.GONE);
		CommonUtils.initEmptyView(emptyView, this, 4, null, null);
		addContentView(emptyView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Resets to page 1 so the success handler clears jobs before adding the new
				// results.
				page = 1;
				String label = DateUtils.formatDateTime(context, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				loadJobs();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Advances before the request. If the request fails, onFailure moves page back so
				// the next pull-up asks for the same page again.
				page++;
				String label = DateUtils.formatDateTime(context, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				loadJobs();
			}
			
		});
		// onCreate never calls loadJobs directly, so the first page is requested by this
		// programmatic refresh reaching the refresh listener.
		listView.setRefreshing(false);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The pull-to-refresh list puts a header row at position 0, so list position 1
				// maps to jobs index 0.
				startActivity(new Intent(context, JobInfoActivity.class).putExtra("jobId", jobs.get(position - 1).getId()));
			}
			
		});
	}
	
	/**
	 * Builds the query from the current filter state each time. Province and city always come from
	 * the user cache; district, keyword and type are added only when non-empty; compensation is
	 * passed as is.
	 */
	private void loadJobs() {
		RequestParams params = new RequestParams();
		params.put("page", page);
		params.put("areap_id", UserInfoCache.getInstance(context).getUserInfo("province"));
		params.put("areac_id", UserInfoCache.getInstance(context).getUserInfo("cityCode"));
		if (!TextUtils.isEmpty(districtId)) {
			params.put("areax_id", districtId);
		}
		if (!TextUtils.isEmpty(keyword)) {
			params.put("keyword", keyword);
		}
		if (!TextUtils.isEmpty(typeId)) {
			params.put("job_cate", typeId);
		}
		params.put("compensation", compensation);
		// Captures page and sequence for the callbacks, because both fields can change before the
		// response arrives. For example, a pull-up sets page to 3, then a filter change resets it
		// to 1 before page 3 returns.
		final int requestPage = page;
		final int seq = ++requestSeq;
		HttpHelper.get("https://api.example/xfapi/index.php?act=zhaopin&op=list", params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// The refresh state ends for every response, stale ones included, so the indicator
				// is not left spinning.
				listView.onRefreshComplete();
				// Rolls back only a failed request for a page after the first that is still the
				// latest. A failed request for page 3 sets page to 2, while an older failure
				// leaves newer state alone.
				if (seq == requestSeq && requestPage > 1) {
					page = requestPage - 1;
				}
				Toast.makeText(context, "访问服务器失败", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				listView.onRefreshComplete();
				if (seq != requestSeq) {
					return;
				}
				// Decoded with the platform default charset.
				String result = new String(responseBody);
				try {
					JSONObject parse = JSON.parseObject(result);
					// The whole response text is searched for "error". When found and datas is an
					// object, datas is read as an object holding the message, not as an array.
					if (!result.contains("error") || !(parse.get("datas") instanceof JSONObject)) {
						JSONArray datas = parse.getJSONArray("datas");
						// A non-empty page 1 replaces the list and a non-empty later page appends.
						// An empty page 1 clears the list and shows the placeholder; an empty
						// later page only shows a toast.
						if (datas.size() != 0) {
							if (requestPage == 1) {
								jobs.clear();
								parseJobs(datas);
							} else {
								parseJobs(datas);
							}
						} else {
							if (requestPage == 1) {
								listView.setEmptyView(emptyView);
								jobs.clear();
							} else {
								Toast.makeText(context, "暂无更多数据", Toast.LENGTH_SHORT).show();
							}
						}
						// Runs for every successful array response, the empty cases included, so
						// cleared rows disappear from the screen.
						adapter.notifyDataSetChanged();
					} else {
						Toast.makeText(context,parse.getJSONObject("datas").getString("error"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					// A parse failure is only logged; the list and the page counter keep their
					// values.
					e.printStackTrace();
				}
			}
			
		});
	}

	/**
	 * The order of tabViews matches the header labels below and fixes the positions indexOfView
	 * returns: 0 district, 1 category, 2 compensation.
	 */
	private void setupTabs() {
		tabViews.add(leftView);
		tabViews.add(middleView);
		tabViews.add(rightView);
		ArrayList<String> mTextArray = new ArrayList<String>();
		mTextArray.add("区域");
		mTextArray.add("全部");
		mTextArray.add("薪资");
		expandTabView.setValue(mTextArray, tabViews);
	}
	
	private void setupListeners() {
		// Each selection stores its own filter id, resets to page 1 and reloads. The other filters
		// keep their values, so all three combine in the query.
		leftView.setOnSelectListener(new ViewLeft.OnLeftSelectListener() {
			
			@Override
			public void getValue(String showText, SectionItem selected) {
				updateTabTitle(leftView, selected);
				districtId = selected.getId();
				page = 1;
				loadJobs();
			}
			
		});
		middleView.setOnSelectListener(new ViewMiddle.OnMiddleSelectListener() {
			
			@Override
			public void getValue(SectionItem selected) {
				updateTabTitle(middleView, selected);
				typeId = selected.getId();
				page = 1;
				loadJobs();
			}
			
		});
		rightView.setOnSelectListener(new ViewRight.OnRightSelectListener() {
			
			@Override
			public void getValue(String showText, SectionItem selected) {
				updateTabTitle(rightView, selected);
				compensation = selected.getId();
				page = 1;
				loadJobs();
			}
			
		});
	}

	@Override
	public void onBackPressed() {
		// A back press that ExpandTabView does not consume (onPressBack returns false) finishes
		// the activity.
		if (!expandTabView.onPressBack()) {
			finish();
		}
	}
	
	class JobBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// type selects the action and index selects the row. Both default to 0, and a type of
			// 0 falls to the default branch.
			int index = intent.getIntExtra("index", 0);
			switch (intent.getIntExtra("type", 0)) {
			// reload the list from the first page
			case 2:
				page = 1;
				loadJobs();
				break;
			// remove the job at the given index
			case 3:
				// index is a position in jobs, not in the list view, so it carries no header
				// offset.
				jobs.remove(index);
				adapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		broadcastManager.unregisterReceiver(receiver);
	}

	@Override
	protected void onPause() {
		super.onPause();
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
