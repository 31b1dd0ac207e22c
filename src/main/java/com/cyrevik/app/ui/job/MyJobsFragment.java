/*
 * Shows a paged, pull-to-refresh list of the signed-in user's job postings for one status, chosen
 * from the "name" argument given to newInstance. onCreateView calls initView, which registers a
 * local broadcast receiver, builds the list and its empty view, and starts the first refresh. Each
 * pull sets page and calls loadJobs, whose response handler either replaces or extends the shared
 * jobs list and then notifies the adapter. The jobs, page and status fields are shared by the
 * refresh listener, the HTTP callbacks and JobStatusReceiver, so a broadcast can reload page 1 or
 * drop one row by index.
 */
package com.cyrevik.app.ui.job;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.cyrevik.app.HttpHelper;
import com.cyrevik.app.R;
import com.cyrevik.app.adapter.JobListAdapter2;
import com.cyrevik.app.domain.Job;
import com.cyrevik.app.ui.user.UserInfoCache;
import com.cyrevik.app.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 我的一个招聘状态
 *
 */
public class MyJobsFragment extends Fragment {
    /**
     * Backing list handed to the adapter; it is cleared and refilled in place and never
     * reassigned, so the adapter keeps seeing the same list object.
     */
    private List<Job> jobs=new ArrayList<>();
    private PullToRefreshListView listView;
    private JobListAdapter2 adapter;
    /**
     * Status filter sent with every request, 1 or 2, set in initView from the argument label; the
     * receiver also branches on it.
     */
    private int status = 1;
    private Context context;
    /**
     * One-based page for the next request: a pull-down resets it to 1, a pull-up adds 1, and a
     * failed request steps it back.
     */
    private int page=1;

    private IntentFilter filter;
    private JobStatusReceiver receiver;
    private LocalBroadcastManager broadcastManager;
    /**
     * Empty-state view added to the activity's content rather than to the fragment's layout, and
     * attached to the list only when page 1 comes back empty.
     */
    View emptyView;

    /**
     * Requests one page for the current key, status and page, then merges the reply into jobs in
     * the callback. Page 1 replaces the list and later pages append, so the caller must set page
     * before calling.
     */
    private void loadJobs() {
        RequestParams requestParams = new RequestParams();
        // The user key comes from the cached user info and selects whose postings the server
        // returns.
        requestParams.put("key", UserInfoCache.getInstance(context).getUserInfo("key"));
        requestParams.put("status", status);
        requestParams.put("page", page);

        HttpHelper.get("https://shop.example/xfapi/index.php?act=zhaopin&op=gethistory", requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Stops the refresh indicator whatever the outcome, so the list can be pulled
                // again.
                listView.onRefreshComplete();
                // Undoes the increment from a pull-up so the same page is asked for next time,
                // while page 1 stays at 1. Example: page 3 fails, page drops back to 2, and the
                // next pull-up asks for 3 again.
                if (page > 1) {
                    page -= 1;
                }
                Toast.makeText(context, error.getMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                listView.onRefreshComplete();
                // Decoded with the platform default charset.
                String response = new String(responseBody);
                try {
                    JSONObject object = JSON.parseObject(response);
                    // An "error" key in a "datas" object is treated as a failure. In that case
                    // "datas" is read as an object holding the message, not as the job array.
                    if (!(object.get("datas") instanceof JSONObject && object.getJSONObject("datas").containsKey("error"))) {
                        // A non-empty page 1 clears first so a refresh drops stale rows, and later
                        // pages append. Example: 10 rows shown, page 2 returns 10 more, and the
                        // list grows to 20.
                        JSONArray jsonArray = object.getJSONArray("datas");
                        if (jsonArray.size() != 0) {
                            if (page == 1) {
                               jobs.clear();
                                parseJobs(jsonArray);
                            } else {
                                parseJobs(jsonArray);
                            }
                        } else {
                            // An empty page 1 means no postings at all, so the empty view is
                            // attached and the list is emptied; an empty later page only reports
                            // that nothing more exists.
                            if (page == 1) {
                                listView.setEmptyView(emptyView);
                               jobs.clear();
                            } else {
                                Toast.makeText(context, "暂无更多数据", Toast.LENGTH_SHORT).show();
                            }
                        }
                        // 填充数据
                        adapter.notifyDataSetChanged();
                    } else {
                        // Shows the server's error message and leaves jobs and page as they were.
                        Toast.makeText(context, object.getJSONObject("datas").getString("error"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // Parse errors, including a "datas" value that is not an array, end up here
                    // and are shown as a toast.
                    e.printStackTrace();
                    Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Wires the receiver, status, list, empty view and refresh listener; it is called from
     * onCreateView, so it runs again whenever the view is rebuilt.
     */
    private void initView(View view) {
        Bundle bundle = getArguments();
        String name = null;
        if (bundle != null) {
            name = bundle.get("name").toString();
        }
        // 绑定广播接收器
        if (receiver != null) {
            // Drops the registration from an earlier view, so one fragment holds one receiver
            // registration at a time.
            broadcastManager.unregisterReceiver(receiver);
        }
        receiver = new JobStatusReceiver();
        broadcastManager = LocalBroadcastManager.getInstance(getActivity());
        // 注册接收器
        filter = new IntentFilter();
        // Only this local action is received; senders put "type" and "index" extras that
        // JobStatusReceiver reads.
        filter.addAction("com.cyrevik.action.Receiver.Job");
        broadcastManager.registerReceiver(receiver, filter);
        //提取状态
        switch (name) {
            // Any other label leaves status at its default of 1.
            case "招聘中":
                status = 1;
                break;
            case "已下架":
                status = 2;
                break;
        }
        listView= (PullToRefreshListView) view.findViewById(R.id.pull_refresh_list);
        // BOTH enables pull-down refresh and pull-up paging through the listener below.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        // 空页面
        if (emptyView != null && emptyView.getParent() instanceof ViewGroup) {
            ((ViewGroup) emptyView.getParent()).removeView(emptyView);
        }
        // Any earlier empty view was detached just above, so rebuilding the view does not stack
        // copies in the activity content.
        emptyView = LayoutInflater.from(context).inflate(R.layout.fragment_none, null);
        // Starts hidden; setEmptyView in the success handler decides when the list shows it.
        emptyView.setVisibility(View.GONE);
        CommonUtils.initEmptyView(emptyView, getActivity(), 4, null, null);
        getActivity().addContentView(emptyView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // The adapter gets the shared jobs list and the child fragment manager.
        adapter=new JobListAdapter2(getActivity(),jobs,getChildFragmentManager());
        listView.setAdapter(adapter);

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull-down always asks for page 1, which replaces the list on success.
                page = 1;
                String label = DateUtils.formatDateTime(context, System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                // 更新下拉刷新显示的时间
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                loadJobs();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Moves to the next page before loading; onFailure undoes this if the request
                // fails.
                page += 1;
                String label = DateUtils.formatDateTime(context, System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                // 更新上拉加载显示的时间
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                loadJobs();
            }
        });

        // Starts the first refresh without scrolling the header into view; initView itself never
        // calls loadJobs, so the initial rows arrive through the refresh listener.
        listView.setRefreshing(false);
    }

    /**
     * Copies each array element into a new Job by key and appends it to jobs; the caller decides
     * whether to clear first. The two counts use getIntValue, which gives 0 when the key is
     * missing.
     */
    private void parseJobs(JSONArray jsonArray) {
        for(int i=0;i<jsonArray.size();i++) {
            JSONObject object = jsonArray.getJSONObject(i);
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
            job.setUpdateTime(object.getString("updatetime"));
            job.setVisitors(object.getIntValue("page_view"));
            job.setCollectors(object.getIntValue("collect_num"));
            job.setTime(object.getString("soldout_day"));
            jobs.add(job);
        }
    }

    /**
     * Stores the status label under "name"; initView reads it back to choose the status.
     */
    public static MyJobsFragment newInstance(String name) {
        MyJobsFragment fragment = new MyJobsFragment();
        Bundle bundle = new Bundle();
        bundle.putString("name", name);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent view.
        View view = inflater.inflate(R.layout.fragment_job_history, null);
        // Must be set before initView, which uses it for the empty view, the date labels and later
        // toasts.
        context = this.getActivity();
        initView(view);
        return view;
    }

    @Override
    public void onDestroy() {
        // Releases the receiver registered by the latest initView call when the fragment is
        // destroyed.
        super.onDestroy();
        // 注销广播接收器
        broadcastManager.unregisterReceiver(receiver);
    }

    /**
     * Reacts to job changes broadcast from other screens: type 2 reloads page 1, types 3 and 4
     * either drop the row at "index" or reload page 1 depending on status, and any other type does
     * nothing.
     */
    class JobStatusReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Index defaults to 0 when the extra is absent, so a removal would then take the first
            // row.
            int index = intent.getIntExtra("index", 0);
            int action = intent.getIntExtra("type", 0);
            switch (action) {
                case 2:
                    page = 1;
                    loadJobs();
                    break;
                case 3:
                    // On the status-1 list the changed row is removed by position; on the status-2
                    // list the first page is fetched again instead.
                    if (status == 1) {
                        jobs.remove(index);
                        adapter.notifyDataSetChanged();
                    } else if (status == 2) {
                        page=1;
                        loadJobs();
                    }
                    break;
                case 4:
                    // Type 4 changes only the status-2 list; the status-1 list ignores it.
                    if (status == 2) {
                        jobs.remove(index);
                        adapter.notifyDataSetChanged();
                    }
                    break;
            }
        }
    }
}
