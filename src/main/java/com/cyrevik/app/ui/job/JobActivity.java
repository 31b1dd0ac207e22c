/*
 * Shows a pull-to-refresh, paged list of jobs below a header that holds a hot-job grid, shortcut
 * buttons and a search entry. onCreate reads generalId, builds the views, registers a local
 * broadcast receiver in initViews, and fetches the hot grid. loadJobList reads the shared page
 * counter, which the pull handlers and JobReceiver set: page 1 replaces jobs, and later pages
 * append to it. The publish tap checks login and mobile binding before asking the server for the
 * user's company. The receiver is unregistered in onDestroy.
 */
package com.cyrevik.app.ui.job;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.cyrevik.app.R;
import com.cyrevik.app.HttpHelper;
import com.cyrevik.app.activity.BaseActivity;
import com.cyrevik.app.adapter.JobAdapter;
import com.cyrevik.app.adapter.JobGridAdapter;
import com.cyrevik.app.domain.Job;
import com.cyrevik.app.domain.SectionItem;
import com.cyrevik.app.ui.LoginActivity;
import com.cyrevik.app.ui.LoginBindActivity;
import com.cyrevik.app.ui.MyGridView;
import com.cyrevik.app.ui.user.UserInfoCache;
import com.cyrevik.app.ui.general.SearchActivity;
import com.cyrevik.app.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class JobActivity extends BaseActivity implements OnClickListener {
	private PullToRefreshListView refreshList;
	private ListView listView;
	private JobAdapter jobAdapter;
	/**
	 * Backing list shared with jobAdapter. Page 1 results replace it, later pages extend it, and
	 * JobReceiver can remove single entries.
	 */
	private List<Job> jobs = new ArrayList<Job>();
	/**
	 * Page number of the current list request, starting at 1. Pull-down and JobReceiver reset it
	 * to 1, pull-up raises it, and loadJobList lowers it again when a later page fails or comes
	 * back empty.
	 */
	private int page = 1;
	private Context context;
	private IntentFilter filter;
	private JobReceiver receiver;
	private LocalBroadcastManager localBroadcastManager;
	private TextView moreText, publishText, searchInput;
	private Button top1Button, top2Button, top3Button, top4Button;
	private String generalId;
	private MyGridView hotGrid;
	private JobGridAdapter hotAdapter;
	/**
	 * Backing list shared with hotAdapter, filled once by loadHotJobs.
	 */
	private List<SectionItem> hotItems = new ArrayList<SectionItem>();

	/**
	 * Appends one Job per array element, copying each field by its server key. It never removes
	 * entries, so callers clear jobs first when page 1 should replace the list.
	 */
	private void parseJobs(JSONArray array) {
		for (int i = 0; i < array.size(); i++) {
			JSONObject object = array.getJSONObject(i);
			Job job = new Job();
			job.setId(object.getString("id"));
			job.setName(object.getString("name"));
			job.setCompanyId(object.getString("company_id"));
			job.setCompanyName(object.getString("company_name"));
			job.setMoney(object.getString("compensation"));
			job.setMoneyStemp(object.getString("compensation_name"));
			job.setNumber(object.getString("num_peop"));
			job.setTypeId(object.getString("job_cate"));
			job.setType(object.getString("job_cate_name"));
			job.setProvinceId(object.getString("areapid"));
			job.setProvince(object.getString("areap"));
			job.setCityId(object.getString("areacid"));
			job.setCity(object.getString("areac"));
			job.setDistrictId(object.getString("areaxid"));
			job.setDistrict(object.getString("areax"));
			job.setRegion(object.getString("address"));
			job.setPhone(object.getString("contact"));
			job.setExperience(object.getString("work_experience"));
			job.setExperienceTemp(object.getString("work_experience_name"));
			job.setEducation(object.getString("education"));
			job.setEducationTemp(object.getString("education_name"));
			job.setBoon(object.getString("welfare"));
			job.setBoonName(object.getString("welfare_name"));
			job.setDescribe(object.getString("description"));
			job.setUserID(object.getString("member_id"));
			job.setUserName(object.getString("member_name"));
			job.setUserAvatar(object.getString("member_img"));
			job.setUrl(object.getString("detail"));
			job.setStatus(object.getString("status"));
			job.setTime(object.getString("addtime"));
			job.setUpdateTime(object.getString("updatetime"));
			jobs.add(job);
		}
	}

	/**
	 * Fills hotItems from the hot-job endpoint, called once from onCreate. Only a response with
	 * code 200 is processed; other codes and unparsable bodies leave the grid empty with no
	 * message. An empty datas array adds nothing and skips the notify.
	 */
	private void loadHotJobs() {
		HttpHelper.get("https://api.jobs.example/xfapi/index.php?act=zhaopin&op=get_hotjobList",
				new AsyncHttpResponseHandler() {

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
							Throwable error) {
						Toast.makeText(context, "访问服务器失败", Toast.LENGTH_SHORT)
								.show();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						String result = new String(responseBody);
						try {
							JSONObject jsonObject = JSON.parseObject(result);
							if (jsonObject.getIntValue("code") == 200) {
								if (!result.contains("error")) {
									JSONArray jsonArray = jsonObject
											.getJSONArray("datas");
									if (jsonArray.size() != 0) {
										for (int i = 0; i < jsonArray.size(); i++) {
											JSONObject o = jsonArray.getJSONObject(i);
											SectionItem item = new SectionItem();
											item.setId(o.getString("id"));
											item.setItemName(o.getString("name"));
											item.setLabel(o.getString("ids"));
											hotItems.add(item);
										}
										hotAdapter.notifyDataSetChanged();
									}

								} else {
									Toast.makeText(
											context,
											jsonObject.getJSONObject("datas")
													.getString("error"),
											Toast.LENGTH_SHORT).show();
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				});

	}

	/**
	 * Registers the receiver, sets up the pull handlers, and builds the list header that holds the
	 * hot grid, the search entry and four buttons. The header is added before listView.setAdapter,
	 * the order ListView requires on older platform releases.
	 */
	private void initViews() {
		receiver = new JobReceiver();
		localBroadcastManager = LocalBroadcastManager.getInstance(context);
		filter = new IntentFilter();
		filter.addAction("com.cyrevik.action.Receiver.Job");
		localBroadcastManager.registerReceiver(receiver, filter);
		refreshList = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		// BOTH lets pull-down reload page 1 and pull-up fetch the next page.
		refreshList.setMode(Mode.BOTH);
		refreshList
				.setOnRefreshListener(new OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// A pull-down restarts at page 1, so loadJobList replaces the list instead
						// of appending to it.
						page = 1;
						String label = DateUtils.formatDateTime(context,
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);

						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);
						loadJobList();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// The page is advanced before the request; a failure or an empty result
						// rolls it back, so the next pull-up asks for the same page again.
						page++;
						String label = DateUtils.formatDateTime(context,
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);

						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);
						loadJobList();
					}
				});
		listView = refreshList.getRefreshableView();
		LayoutInflater inflater = LayoutInflater.from(this);
		View header = inflater.inflate(R.layout.job_header, null);
		listView.addHeaderView(header);
		hotGrid = (MyGridView) header.findViewById(R.id.gridView);
		hotAdapter = new JobGridAdapter(context);
		hotAdapter.setDataSource(hotItems);
		hotGrid.setAdapter(hotAdapter);
		refreshList
				.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Skip the refresh header and the job header
						int index = position - 2;
						if (index < 0 || index >= jobs.size()) {
							return;
						}
						startActivity(new Intent(context,
								JobInfoActivity.class).putExtra("jobId",
								jobs.get(index).getId()));
					}
				});
		hotGrid.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The hot grid is its own view, so its positions index hotItems directly, with no
				// header offset.
				startActivity(new Intent(context, JobHotActivity.class)
				.putExtra("generalId", generalId)
				.putExtra("hotId", hotItems.get(position).getLabel()));
			}
		});
		refreshList.setRefreshing(false);
		publishText = (TextView) findViewById(R.id.tv_publish);
		searchInput = (TextView) header.findViewById(R.id.tv_input_search);
		top1Button = (Button) header.findViewById(R.id.btn_top1);
		top2Button = (Button) header.findViewById(R.id.btn_top2);
		top3Button = (Button) header.findViewById(R.id.btn_top3);
		top4Button = (Button) header.findViewById(R.id.btn_top4);
		moreText = (TextView) header.findViewById(R.id.tv_more);
		jobAdapter = new JobAdapter(context);
		jobAdapter.setDataSource(jobs);
		listView.setAdapter(jobAdapter);
		publishText.setOnClickListener(this);
		searchInput.setOnClickListener(this);
		top1Button.setOnClickListener(this);
		top2Button.setOnClickListener(this);
		top3Button.setOnClickListener(this);
		top4Button.setOnClickListener(this);
		moreText.setOnClickListener(this);
	}

	/**
	 * Requests the current page and merges the result into jobs. requestPage captures page at send
	 * time, and the callbacks roll back only if page still equals it. For example, a pull-up moves
	 * page from 2 to 3; if that request fails while page is still 3, page returns to 2 and the
	 * next pull-up asks for 3 again. If a pull-down has reset page to 1 in the meantime, page no
	 * longer equals 3 and is left alone.
	 */
	private void loadJobList() {
		final RequestParams params = new RequestParams();
		final int requestPage = page;
		params.put("page", requestPage);
		HttpHelper.get("https://api.jobs.example/xfapi/index.php?act=zhaopin&op=list", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
							Throwable error) {
						refreshList.onRefreshComplete();
						// The requestPage > 1 test keeps a failed first page from lowering page to
						// 0.
						if (requestPage > 1 && page == requestPage) {
							page--;
						}
						Toast.makeText(context, "访问服务器失败", Toast.LENGTH_SHORT)
								.show();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						refreshList.onRefreshComplete();
						String result = new String(responseBody);
						try {
							JSONObject jsonObject = JSON.parseObject(result);
							// When datas is an object, the response is an error carrying
							// datas.error; when it is an array, it is the page of jobs.
							if (!(jsonObject.get("datas") instanceof JSONObject)) {
								JSONArray jsonArray = jsonObject
										.getJSONArray("datas");
								if (jsonArray.size() == 0) {
									// An empty first page clears the list, so a reload with no
									// results shows nothing instead of the older jobs.
									if (requestPage == 1) {
										jobs.clear();
									} else {
										if (page == requestPage) {
											page--;
										}
										Toast.makeText(context, "暂无更多数据",
												Toast.LENGTH_SHORT).show();
									}
								} else {
									if (requestPage == 1) {
										jobs.clear();
										parseJobs(jsonArray);
									} else {
										parseJobs(jsonArray);
									}
								}
								// The notify runs on every array response, empty ones included, so
								// a cleared list is redrawn.
								jobAdapter.notifyDataSetChanged();

							} else {
								Toast.makeText(
										context,
										jsonObject.getJSONObject("datas")
												.getString("error"),
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_job);
		title = "HomeJob";
		context = this;
		generalId = getIntent().getStringExtra("generalId");
		initViews();
		loadHotJobs();
	}

	/**
	 * Does the same company lookup as the publish button in HotMoreActivity. A response with an id
	 * opens the publish form with that company, one without opens the company form with isPublish
	 * set, and errors are shown as toasts.
	 */
	private void goPublish() {
		final RequestParams params = new RequestParams();
		params.put("key", UserInfoCache.getInstance(context).getUserInfo("key"));
		HttpHelper.get("https://api.jobs.example/xfapi/index.php?act=zhaopin&op=get_company", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
							Throwable error) {
						Toast.makeText(context, error.getMessage(),
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						String result = new String(responseBody);
						try {
							JSONObject jsonObject = JSON.parseObject(result);
							if (!result.contains("error")) {
								// A company id in the response means the user already has a company
								if (result.contains("id")) {
									JSONObject o = jsonObject
											.getJSONObject("datas");
									startActivity(new Intent(context,
											JobPublishActivity.class).putExtra(
											"companyId", o.getString("id"))
											.putExtra("companyName",
													o.getString("company_name")));
								} else {
									startActivity(new Intent(context,
											JobCompanyActivity.class)
											.putExtra("isPublish", true));
								}

							} else {
								Toast.makeText(
										context,
										jsonObject.getJSONObject("datas")
												.getString("error"),
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(context, "服务器访问失败...",
									Toast.LENGTH_SHORT).show();
						}

					}
				});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_publish:
			// Publishing needs a logged-in user whose cached mobile_bind value is "1"; otherwise
			// the login or the binding screen opens instead.
			if (CommonUtils.checkLogin(context)) {
				if (UserInfoCache.getInstance(context).getUserInfo(
						"mobile_bind").equals("1")) {
					goPublish();
				} else {
					startActivity(new Intent(context, LoginBindActivity.class));
				}
			} else {
				startActivity(new Intent(context, LoginActivity.class));
			}
			break;
		case R.id.tv_more:
			startActivity(new Intent(context, HotMoreActivity.class)
					.putExtra("generalId", generalId));
			break;
		// The three nearby buttons open the same screen and differ only in the type extra, which
		// is 1, 2 or 3.
		case R.id.btn_top1:
			startActivity(new Intent(context, JobNearByActivity.class)
					.putExtra("type", 1));
			break;
		case R.id.btn_top2:
			startActivity(new Intent(context, JobNearByActivity.class)
					.putExtra("type", 2));
			break;
		case R.id.btn_top3:
			startActivity(new Intent(context, JobNearByActivity.class)
					.putExtra("type", 3));
			break;
		case R.id.tv_input_search:
			// searchTag carries this screen's analytics title to the search screen.
			startActivity(new Intent(context, SearchActivity.class)
					.putExtra("generalId", generalId)
					.putExtra("searchType", "job_all")
					.putExtra("searchTag", title));
			break;
		case R.id.btn_top4:
			// My jobs needs a login like publishing does, but no mobile binding.
			if (CommonUtils.checkLogin(context)) {
				startActivity(new Intent(context, MyJobsActivity.class));
			} else {
				startActivity(new Intent(context, LoginActivity.class));
			}
			break;

		default:
			break;
		}

	}

	/**
	 * Handles local broadcasts with the Job action. Types 1 and 2 reload page 1. Types 3 and 4
	 * reload page 1 when isHistory is set, and otherwise remove the job at index from the shown
	 * list. index defaults to 0 when the extra is absent, and a missing type defaults to 0, which
	 * does nothing.
	 */
	class JobReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			int type = intent.getIntExtra("type", 0);
			int index = intent.getIntExtra("index", 0);
			boolean isHistory = intent.getBooleanExtra("isHistory", false);
			switch (type) {
			case 3:
				if (isHistory) {
					page = 1;
					loadJobList();
				} else {
					jobs.remove(index);
					jobAdapter.notifyDataSetChanged();
				}
				break;
			case 4:
				if (isHistory) {
					page = 1;
					loadJobList();
				} else {
					jobs.remove(index);
					jobAdapter.notifyDataSetChanged();
				}
				break;
			case 1:
				page = 1;
				loadJobList();
				break;
			case 2:
				page = 1;
				loadJobList();
				break;
			default:
				break;
			}

		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in initViews: the receiver is registered from onCreate until
		// onDestroy, so broadcasts sent while another screen is on top still update this list.
		localBroadcastManager.unregisterReceiver(receiver);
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
