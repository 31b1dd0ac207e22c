/*
 * Shows a searchable, filterable, paged list of jobs for the user's cached city. Area options come
 * from a local database query, while job-category and salary options come from two separate HTTP
 * calls. All three feed a three-column drop-down menu, and any menu choice, pull gesture or
 * broadcast calls loadJobList. loadJobList sends the current filter fields and page number and, by
 * the page it asked for, replaces or appends to the shared jobs list that the adapter renders. The
 * page counter is raised before a pull-up request and lowered again when that request fails or
 * returns nothing, so the next pull-up asks for the same page.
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
import com.cyrevik.app.R;
import com.cyrevik.app.activity.BaseActivity;
import com.cyrevik.app.adapter.JobAdapter;
import com.cyrevik.app.HttpHelper;
import com.cyrevik.app.db.AreaInfoDao;
import com.cyrevik.app.db.DbManager;
import com.cyrevik.app.domain.Job;
import com.cyrevik.app.domain.RegionEntry;
import com.cyrevik.app.domain.SectionItem;
import com.cyrevik.app.ui.user.UserInfoCache;
import com.cyrevik.app.ui.general.DropDownMenu;
import com.cyrevik.app.ui.general.MenuSelectedListener;
import com.cyrevik.app.ui.general.SearchActivity;
import com.cyrevik.app.utils.CommonUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.Header;

public class JobHotActivity extends BaseActivity {
    private DropDownMenu dropDownMenu;
    private PullToRefreshListView listView;

    View emptyView;
    private Context mContext;


    /**
     * Only forwarded to the search screen; no request here sends it.
     */
    private String generalId;
    /**
     * Filter values sent by loadJobList; an empty or null value leaves that filter out of the
     * request, except compensationId, which is always put.
     */
    private String districtId;
    /**
     * Starts from the "hotId" extra and is later replaced by a menu item's label, not its id.
     */
    private String jobCategoryId;
    private String compensationId;
    private String keyword;


    /**
     * Registered in initViews and unregistered in onDestroy, so initViews must run before the
     * activity can be destroyed.
     */
    private JobHotReceiver receiver;
    private IntentFilter intentFilter;
    private LocalBroadcastManager broadcastManager;

    /**
     * Column order here must match the order in which loadFilterResources adds the lists to
     * menuItems, because onSelected maps parentIndex 0, 1 and 2 to area, category and salary.
     */
    private String[] menuTitles = {"区域", "全部", "薪资"};

    /**
     * Each list starts with an entry whose id (and label, for categories) is empty, so choosing
     * index 0 clears that filter in loadJobList.
     */
    private List<SectionItem> areaList = new ArrayList<>();
    private List<SectionItem> jobCategoryList = new ArrayList<>();
    private List<SectionItem> compensationList = new ArrayList<>();
    private List<List<SectionItem>> menuItems = new ArrayList<>();

    /**
     * One-based number of the page most recently requested. Pull-down and menu choices reset it to
     * 1, and pull-up raises it.
     */
    private int page = 1;
    /**
     * The adapter gets this same list instance, so the list is cleared and appended to in place
     * and followed by notifyDataSetChanged.
     */
    private List<Job> jobs = new ArrayList<>();
    private JobAdapter jobAdapter;

    /**
     * Appends to jobs without clearing, so the caller decides between replacing (page 1) and
     * appending (later pages). Every field is read as a string, so a missing key leaves that
     * property null.
     */
    private void parseJobs(JSONArray items) {
        JSONObject job;
        for (int i = 0; i < items.size(); i++) {
            job = items.getJSONObject(i);
            Job j = new Job();
            String id = job.getString("id");
            j.setId(id);
            j.setName(job.getString("name"));
            j.setCompanyId(job.getString("company_id"));
            j.setCompanyName(job.getString("company_name"));
            j.setMoney(job.getString("compensation"));
            j.setMoneyStemp(job.getString("compensation_name"));
            j.setNumber(job.getString("num_peop"));
            j.setTypeId(job.getString("job_cate"));
            j.setType(job.getString("job_cate_name"));
            j.setProvinceId(job.getString("areapid"));
            j.setProvince(job.getString("areap"));
            j.setCityId(job.getString("areacid"));
            j.setCity(job.getString("areac"));
            j.setDistrictId(job.getString("areaxid"));
            j.setDistrict(job.getString("areax"));
            j.setRegion(job.getString("address"));
            j.setPhone(job.getString("contact"));
            j.setExperience(job.getString("work_experience"));
            j.setExperienceTemp(job.getString("work_experience_name"));
            j.setEducation(job.getString("education"));
            j.setEducationTemp(job.getString("education_name"));
            j.setBoon(job.getString("welfare"));
            j.setBoonName(job.getString("welfare_name"));
            j.setDescribe(job.getString("description"));
            j.setUserID(job.getString("member_id"));
            j.setUserName(job.getString("member_name"));
            j.setUserAvatar(job.getString("member_img"));
            j.setUrl(job.getString("detail"));
            j.setStatus(job.getString("status"));
            j.setTime(job.getString("addtime"));
            j.setUpdateTime(job.getString("updatetime"));
            jobs.add(j);

        }
    }

    /**
     * loadAreas runs synchronously against the database before the two requests start, so areaList
     * is already filled when either response arrives.
     */
    private void loadData() {
        loadAreas();
        loadHotJobs();
        loadFilterResources();
    }

    /**
     * On success, builds the salary column with a leading "no limit" entry and then hands all
     * three column lists to the drop-down menu.
     */
    private void loadFilterResources() {
        HttpHelper.get("https://api.example/xfapi/index.php?act=zhaopin&op=getresource", new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                Toast.makeText(mContext, "访问服务器失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                String result = new String(bytes);
                SectionItem sectionItem;
                try {
                    JSONObject object = JSON.parseObject(result);
                    // Looks for the substring anywhere in the raw body. When it is present,
                    // "datas" is read as an object carrying the message.
                    if (!result.contains("error")) {
                        JSONObject datas = object.getJSONObject("datas");
                        JSONArray compensationArray = datas.getJSONArray("compensation");
                        sectionItem = new SectionItem();
                        sectionItem.setItemName("不限");
                        sectionItem.setId("");
                        compensationList.add(sectionItem);
                        for (int j = 0; j < compensationArray.size(); j++) {
                            JSONObject compensation = compensationArray.getJSONObject(j);
                            sectionItem = new SectionItem();
                            sectionItem.setId(compensation.getString("id"));
                            sectionItem.setItemName(compensation.getString("title"));
                            compensationList.add(sectionItem);
                        }
                        // The lists are added by reference, so entries added to them later are
                        // part of the same objects the menu holds.
                        menuItems.add(areaList);
                        menuItems.add(jobCategoryList);
                        menuItems.add(compensationList);
                        dropDownMenu.setmMenuItems(menuItems);
                    } else {
                        Toast.makeText(mContext, object.getJSONObject("datas").getString("error"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Fills the category column. A failed request shows no message and leaves jobCategoryList
     * empty.
     */
    private void loadHotJobs() {
        HttpHelper.get("https://api.example/xfapi/index.php?act=zhaopin&op=get_hotjobList", new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
            }

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                String result = new String(bytes);
                SectionItem sectionItem;
                try {
                    JSONObject object = JSON.parseObject(result);
                    if (!result.contains("error")) {
                        JSONArray hotJobs = object.getJSONArray("datas");
                        sectionItem = new SectionItem();
                        sectionItem.setId("");
                        sectionItem.setItemName("全部");
                        jobCategoryList.add(sectionItem);
                        for (int j = 0; j < hotJobs.size(); j++) {
                            JSONObject hotJob = hotJobs.getJSONObject(j);
                            sectionItem = new SectionItem();
                            sectionItem.setId(hotJob.getString("id"));
                            sectionItem.setItemName(hotJob.getString("name"));
                            // The label carries the "ids" value, which the menu listener later
                            // sends as job_cate_ids.
                            sectionItem.setLabel(hotJob.getString("ids"));
                            jobCategoryList.add(sectionItem);
                        }
                    } else {
                        Toast.makeText(mContext, object.getJSONObject("datas").getString("error"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Queries the regions whose superior code equals the cached "cityCode". Each region's code
     * becomes an item id, used as areax_id when chosen.
     */
    private void loadAreas() {
        AreaInfoDao areaInfoDao = DbManager.getInstance().getDaoSession().getAreaInfoDao();
        List<RegionEntry> regionEntries = areaInfoDao.queryBuilder().where(AreaInfoDao.Properties
                .superior.eq(UserInfoCache.getInstance(mContext).getUserInfo("cityCode"))).build().list();
        // If the query returns an empty list, areaList holds only the leading whole-city entry.
        if (regionEntries != null) {
            Iterator<RegionEntry> iterator = regionEntries.iterator();
            SectionItem sectionItem;
            sectionItem = new SectionItem();
            sectionItem.setId("");
            sectionItem.setItemName("全市");
            areaList.add(sectionItem);
            while (iterator.hasNext()) {
                RegionEntry region = iterator.next();
                sectionItem = new SectionItem();
                sectionItem.setId(region.getCode());
                sectionItem.setItemName(region.getName());
                areaList.add(sectionItem);
            }
        }
    }

    private void initViews() {
        Button search = (Button) findViewById(R.id.search);
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(mContext, SearchActivity.class)
                        .putExtra("generalId", generalId)
                        .putExtra("searchType", "job_hot"));
                // The search screen replaces this one instead of stacking on top of it.
                finish();
            }
        });
        if (!TextUtils.isEmpty(keyword)) {
            search.setText(keyword);
        }
        receiver = new JobHotReceiver();
        broadcastManager = LocalBroadcastManager.getInstance(mContext);
        intentFilter = new IntentFilter();
        intentFilter.addAction("com.cyrevik.action.Receiver.Job");
        broadcastManager.registerReceiver(receiver, intentFilter);

        dropDownMenu = (DropDownMenu) findViewById(R.id.menu);
        // Three columns, matching menuTitles and the three lists in menuItems.
        dropDownMenu.setmMenuCount(3);
        dropDownMenu.setmShowCount(6);
        dropDownMenu.setmCheckIcon(R.drawable.drop_down_checked);
        dropDownMenu.setDefaultMenuTitle(menuTitles);
        dropDownMenu.setIsDebug(false);
        dropDownMenu.setMenuSelectedListener(new MenuSelectedListener() {
            @Override
            public void onSelected(View view, int index, int parentIndex) {
                // Any choice restarts paging at 1. Only the chosen column's filter changes, and
                // the other two keep their current values.
                page = 1;
                if (parentIndex == 0) {
                    districtId = areaList.get(index).getId();
                } else if (parentIndex == 1) {
                    // Uses the label (the "ids" string), not the id, to match the job_cate_ids
                    // parameter.
                    jobCategoryId = jobCategoryList.get(index).getLabel();

                } else if (parentIndex == 2) {
                    compensationId = compensationList.get(index).getId();
                }
                loadJobList();
            }

        });


        listView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        // BOTH enables both gestures: pulling down reloads page 1 and pulling up loads the next
        // page.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        jobAdapter = new JobAdapter(mContext);
        jobAdapter.setDataSource(jobs);
        listView.setAdapter(jobAdapter);
        // Added over the content but hidden. loadJobList attaches it as the list's empty view only
        // when page 1 comes back empty.
        emptyView = LayoutInflater.from(mContext).inflate(R.layout.fragment_none, null);
        emptyView.setVisibility(View.GONE);
        CommonUtils.initEmptyView(emptyView, this, 4, null, null);
        addContentView(emptyView, new ViewGroup.LayoutParams
                (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                page = 1;
                String label = DateUtils.formatDateTime(mContext, System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils
                                .FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                loadJobList();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Raised before the request. loadJobList lowers it again if this page fails or is
                // empty.
                page++;
                String label = DateUtils.formatDateTime(mContext, System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils
                                .FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                loadJobList();
            }
        });
        listView.setRefreshing(false);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long
                    id) {
                // the pull-to-refresh header takes position 0
                startActivity(new Intent(mContext, JobInfoActivity.class)
                        .putExtra("jobId", jobs.get(position - 1).getId()));
            }
        });

    }


    /**
     * Province and city come from the user cache on every call, and the other filters come from
     * the fields, so a call always reflects the latest menu state.
     */
    private void loadJobList() {
        RequestParams params = new RequestParams();
        // Kept as a copy because page can change, through another pull or menu choice, before this
        // response arrives.
        final int requestPage = page;
        params.put("page", page);
        params.put("areap_id", UserInfoCache.getInstance(mContext).getUserInfo("province"));
        params.put("areac_id", UserInfoCache.getInstance(mContext).getUserInfo("cityCode"));
        if (!TextUtils.isEmpty(districtId)) {
            params.put("areax_id", districtId);
        }
        if (!TextUtils.isEmpty(keyword)) {
            params.put("keyword", keyword);
        }
        if (!TextUtils.isEmpty(jobCategoryId)) {
            params.put("job_cate_ids", jobCategoryId);
        }
        params.put("compensation", compensationId);
        HttpHelper.get("https://api.example/xfapi/index.php?act=zhaopin&op=list", params, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                listView.onRefreshComplete();
                // Example: page goes from 3 to 4 on pull-up, and the request fails. page is still
                // 4, so it drops back to 3, and the next pull-up asks for 4 again. If a pull-down
                // had already reset page to 1, the check leaves it alone.
                if (requestPage > 1 && page == requestPage) {
                    page--;
                }
                Toast.makeText(mContext, "访问服务器失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int state, Header[] headers, byte[] bytes) {
                listView.onRefreshComplete();
                String result = new String(bytes);
                try {
                    JSONObject object = JSON.parseObject(result);
                    // Only a response whose datas is an object holding an error takes the error
                    // branch.
                    if (!(object.get("datas") instanceof JSONObject
                            && object.getJSONObject("datas").containsKey("error"))) {
                        // This local shadows the field, which is why the field is reached through
                        // JobHotActivity.this.jobs.
                        JSONArray jobs = object.getJSONArray("datas");
                        if (jobs.size() != 0) {
                            // Page 1 replaces the list, and later pages append to it.
                            if (requestPage == 1) {
                                JobHotActivity.this.jobs.clear();
                                parseJobs(jobs);
                            } else {
                                parseJobs(jobs);
                            }
                        } else {
                            // An empty first page clears the list and shows the empty view. An
                            // empty later page keeps the list and rolls page back, as in
                            // onFailure.
                            if (requestPage == 1) {
                                listView.setEmptyView(emptyView);
                                JobHotActivity.this.jobs.clear();
                            } else {
                                if (page == requestPage) {
                                    page--;
                                }
                                Toast.makeText(mContext, "暂无更多数据", Toast.LENGTH_SHORT).show();
                            }
                        }
                        // Runs after every non-error response, including empty ones, so a cleared
                        // list disappears from the screen.
                        jobAdapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(mContext, object.getJSONObject("datas").getString("error"), Toast.LENGTH_SHORT).show();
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
        setContentView(R.layout.activity_job_search);
        mContext = this;
        // A null keyword leaves the search button text unchanged and sends no keyword parameter.
        generalId = getIntent().getStringExtra("generalId");
        keyword = getIntent().getStringExtra("keyword");
        // A "hotId" extra applies a category filter to the first list request before the menu is
        // shown.
        jobCategoryId = getIntent().getStringExtra("hotId");
        // mContext is set first because both initViews and loadData use it. initViews must come
        // before loadData because the filter response writes into dropDownMenu.
        initViews();
        loadData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        broadcastManager.unregisterReceiver(receiver);
    }

    /**
     * Type 2 reloads from page 1, and type 3 removes the job at "index" and refreshes the list.
     * Any other type, including the default 0 when the extra is absent, does nothing.
     */
    class JobHotReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Defaults to 0 when absent, so a type-3 broadcast without an index removes the first
            // job.
            int index = intent.getIntExtra("index", 0);
            int type = intent.getIntExtra("type", 0);
            switch (type) {
                case 2:
                    page = 1;
                    loadJobList();
                    break;
                case 3:
                    jobs.remove(index);
                    jobAdapter.notifyDataSetChanged();
                    break;
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Ends the analytics page started in onResume under the same page name, so the two calls
        // must keep matching names.
        MobclickAgent.onPageEnd("HomeChatJobAll");
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("HomeChatJobAll");
    }
}
