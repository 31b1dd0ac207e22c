/*
 * Shows a pull-to-refresh, paged list of job postings loaded from the server, narrowed by the
 * "type" extra read at launch, with a publish button that checks login and mobile binding first.
 * The field page and the list jobs are shared by the refresh listener, the HTTP callbacks and the
 * broadcast receiver; jobs is the list object the adapter reads. onCreate reads type, then
 * initViews registers the local receiver, wires the list and the button, and starts the first
 * refresh, which calls loadJobs. loadJobs sends page and the type filters, then either replaces or
 * extends jobs through addJobs. Other screens can send a local broadcast to reload the list or
 * drop one row.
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
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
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
import com.cyrevik.app.ui.LoginActivity;
import com.cyrevik.app.ui.LoginBindActivity;
import com.cyrevik.app.ui.user.UserInfoCache;
import com.cyrevik.app.utils.CommonUtils;
import com.cyrevik.app.utils.ThrottledClickListener;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 附近招聘
 */
public class JobNearByActivity extends BaseActivity {

    /**
     * Holds this activity so the anonymous listeners and callbacks below can build intents,
     * inflaters and toasts, where this would mean the callback object.
     */
    private Context context;
    private PullToRefreshListView listView;
    private JobAdapter adapter;
    /**
     * One-based number of the page last requested: pull-down sets it to 1, pull-up raises it
     * before the request, and a failed request lowers it again, so from page 3 a failed pull-up
     * goes 3 to 4 and back to 3.
     */
    private int page = 1;
    /**
     * The adapter is given this same list object, so it is only cleared, appended to or shrunk in
     * place and never reassigned, and each change is followed by notifyDataSetChanged.
     */
    private List<Job> jobs = new ArrayList<>();
    private TextView publishButton;
    /**
     * Filter chosen at launch: 1 adds the cached area codes, 2 adds a welfare flag, 3 adds a sort
     * flag, and any other value adds no filter and no analytics page name.
     */
    private int type = 0;
    View emptyView;
    private JobReceiver receiver;
    private LocalBroadcastManager localBroadcastManager;
    private IntentFilter intentFilter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_job);
        context = this;
        // Must be set before initViews, because initViews starts the first refresh, and that
        // refresh runs loadJobs, which reads type.
        type = getIntent().getIntExtra("type", 0);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the receiver registered in initViews so later broadcasts do not touch the list of
        // a destroyed activity.
        localBroadcastManager.unregisterReceiver(receiver);
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        receiver = new JobReceiver();
        //创建LocalBroadcastManager对象
        localBroadcastManager = LocalBroadcastManager.getInstance(context);
        //新建并初始化IntentFilter对象
        intentFilter = new IntentFilter();
        //只需要添加不需要添加具体内容（因为消息的发送和接收，只需要intent-filter就行了
        intentFilter.addAction("com.cyrevik.action.Receiver.Job"); //添加接收广播的类型
        // Only broadcasts sent through LocalBroadcastManager within the app with the action above
        // reach JobReceiver.
        localBroadcastManager.registerReceiver(receiver, intentFilter);
        listView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        //上拉下拉刷新
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with no parent and laid over the whole window; it stays hidden until loadJobs
        // gets an empty first page and hands it to setEmptyView.
        emptyView = inflater.inflate(R.layout.fragment_none, null);
        emptyView.setVisibility(View.GONE);
        CommonUtils.initEmptyView(emptyView, this, 4, null, null);
        addContentView(emptyView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT));
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // With page at 1, the success handler clears jobs before adding, so a pull-down
                // replaces the list instead of appending to it.
                page = 1;
                String label = DateUtils.formatDateTime(
                        context,
                        System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy()
                        .setLastUpdatedLabel(label);
                loadJobs();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Raised before the request is sent; onFailure in loadJobs lowers it again if the
                // request fails.
                page++;
                String label = DateUtils.formatDateTime(
                        context,
                        System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy()
                        .setLastUpdatedLabel(label);
                loadJobs();
            }
        });
        adapter = new JobAdapter(context);
        adapter.setDataSource(jobs);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list counts one row before the first job, so its positions are one higher
                // than indexes in jobs: tapping the first job gives position 1 and jobs.get(0).
                startActivity(new Intent(context, JobInfoActivity.class).putExtra("jobId", jobs.get(position - 1).getId()));
            }
        });
        //进入界面时自动刷新
        listView.setRefreshing(false);

        publishButton = (TextView) findViewById(R.id.tv_publish);
        publishButton.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onMultiClick(View view) {
                // Not logged in opens LoginActivity; logged in with a cached mobile_bind other
                // than "1" opens LoginBindActivity; only a bound account goes on to goToPublish.
                if (CommonUtils.checkLogin(context)){
                    if(UserInfoCache.getInstance(context).getUserInfo("mobile_bind").equals("1")) {
                        goToPublish();
                    }
                    else{
                        startActivity(new Intent(context, LoginBindActivity.class));
                    }
                }else {
                    startActivity(new Intent(context, LoginActivity.class));
                }

            }
        });
    }

    /**
     * 发布信息检查
     */
    private void goToPublish(){
        RequestParams params = new RequestParams();
        // Sends the cached user key so the server can look up the company linked to this account.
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
                    com.alibaba.fastjson.JSONObject json = JSON.parseObject(result);
                    // The choice rests on a text search of the raw reply: any "error" shows
                    // datas.error, otherwise an "id" means a company exists and opens
                    // JobPublishActivity with its id and company_name, and no "id" opens
                    // JobCompanyActivity with isPublish set so a company can be created first.
                    if (!result.contains("error")) {
                        if (result.contains("id")) {
                            com.alibaba.fastjson.JSONObject jsonObject = json.getJSONObject("datas");
                            startActivity(new Intent(context, JobPublishActivity.class).putExtra("companyId", jsonObject.getString("id")).putExtra("companyName", jsonObject.getString("company_name")));
                        } else {
                            startActivity(new Intent(context, JobCompanyActivity.class).putExtra("isPublish", true));
                        }
                    } else {
                        Toast.makeText(context, json.getJSONObject("datas").getString("error"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // A reply that fails to parse is only logged; no toast is shown and no screen
                    // opens.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 加载数据
     */
    private void loadJobs() {
        RequestParams params = new RequestParams();
        params.put("page", page);
        // The area codes are read from the cached user info under the keys province, cityCode and
        // districtCode.
        if (type == 1) {
            params.put("areap_id", UserInfoCache.getInstance(context).getUserInfo("province"));
            params.put("areac_id", UserInfoCache.getInstance(context).getUserInfo("cityCode"));
            params.put("areax_id", UserInfoCache.getInstance(context).getUserInfo("districtCode"));
        } else if (type == 2) {
            params.put("welfare", 1);
        } else if (type == 3) {
            params.put("sort", 1);
        }
        HttpHelper.get("https://api.example/xfapi/index.php?act=zhaopin&op=list", params, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Called first in both callbacks so the refresh indicator stops whether or not the
                // reply can be used.
                listView.onRefreshComplete();
                // Rolls back the pull-up increment; page 1 is left as is, so page never drops
                // below 1.
                if (page > 1) {
                    page--;
                }
                Toast.makeText(context, "访问服务器失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                listView.onRefreshComplete();
                String result = new String(responseBody);
                try {
                    com.alibaba.fastjson.JSONObject json = JSON.parseObject(result);
                    // A response whose datas is an object holding an "error" key is treated as a
                    // failure, and its message is read from datas.error.
                    if (!(json.get("datas") instanceof JSONObject && json.getJSONObject("datas").containsKey("error"))) {
                        JSONArray datas = json.getJSONArray("datas");
                        // Four cases: a non-empty first page replaces jobs, a non-empty later page
                        // is appended, an empty first page clears jobs and shows the empty view,
                        // and an empty later page only shows a toast; that last case keeps page
                        // raised, so after page 3 comes back empty the next pull-up asks for page
                        // 4.
                        if (datas.size() != 0) {
                            if (page == 1) {
                                jobs.clear();
                                addJobs(datas);
                            } else {
                                addJobs(datas);
                            }
                        } else {
                            if (page == 1) {
                                // The empty view is attached only here; once set, the list shows
                                // it whenever the adapter has no rows.
                                listView.setEmptyView(emptyView);
                                jobs.clear();
                            } else {
                                Toast.makeText(context, "暂无更多数据", Toast.LENGTH_SHORT).show();
                            }
                        }
                        // One notify covers every branch above, including the clear on an empty
                        // first page.
                        adapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(context, json.getJSONObject("datas").getString("error"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 解析数据加载到adapter中
     *
     * @param array jobs
     */
    private void addJobs(JSONArray array) {
        // Copies the string fields of each array element into a new Job and appends it to jobs in
        // server order; it never clears, so callers clear first when replacing, and a key absent
        // from an element leaves that Job field null.
        for (int i = 0; i < array.size(); i++) {
            com.alibaba.fastjson.JSONObject object = array.getJSONObject(i);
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

    @Override
    protected void onPause() {
        super.onPause();
        // Ends the same page name that onResume started for this type, so each type pairs its
        // analytics start and end calls.
        if (type == 1) {
            MobclickAgent.onPageEnd("HomeJobNear");
        } else if (type == 2) {
            MobclickAgent.onPageEnd("HomeJobInsurance");
        } else if (type == 3) {
            MobclickAgent.onPageEnd("HomeJobHigh");
        }
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (type == 1) {
            MobclickAgent.onPageStart("HomeJobNear");
        } else if (type == 2) {
            MobclickAgent.onPageStart("HomeJobInsurance");
        } else if (type == 3) {
            MobclickAgent.onPageStart("HomeJobHigh");
        }
        MobclickAgent.onResume(this);
    }

    /**
     * Reacts to local broadcasts with the action registered in initViews: type 2 reloads from page
     * 1, replacing the list; type 3 removes the job at index, an index into jobs rather than a
     * list-view position, and redraws; any other type is ignored.
     */
    class JobReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // An intent with no index extra gives 0, the first job in jobs.
            int index = intent.getIntExtra("index", 0);
            switch (intent.getIntExtra("type", 0)) {
                case 2:
                    page = 1;
                    loadJobs();
                    break;
                case 3:
                    jobs.remove(index);
                    adapter.notifyDataSetChanged();
                    break;
            }
        }
    }
}
