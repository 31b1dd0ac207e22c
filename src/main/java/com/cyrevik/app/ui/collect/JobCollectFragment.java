/*
 * Shows the current user's collected jobs in a paged, pull-to-refresh list and lets the user
 * delete a selection of them. onViewCreated reads the category id and send flag, builds the list,
 * then calls loadData. loadData requests one page from the server and either replaces or extends
 * the jobs list that the adapter shares. Paging lives in page: refresh resets it to 1, load-more
 * raises it, and a failed request steps it back. In edit mode, cancelCollect sends the checked ids
 * and, when a listener is set, reloads from page 1.
 */
package com.cyrevik.app.ui.collect;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.luck.picture.lib.decoration.RecycleViewDivider;
import com.cyrevik.app.R;
import com.cyrevik.app.HttpHelper;
import com.cyrevik.app.domain.Job;
import com.cyrevik.app.ui.user.UserInfoCache;
import com.cyrevik.app.ui.job.JobInfoActivity;
import com.cyrevik.app.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class JobCollectFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener {
    public RecyclerView recyclerView;
    protected JobCollectAdapter adapter;
    protected View rootView;
    /**
     * The same list instance is handed to the adapter in createAdapter and refilled in place by
     * parseJobs, so the fragment and the adapter always see the same rows.
     */
    protected List<Job> jobs = new ArrayList<>();
    protected Activity activity;
    private SwipeRefreshLayout swipeRefreshLayout;
    private int pageSize = 10;
    /**
     * When fewer rows than this are shown, load-more ends instead of requesting another page; with
     * 10, a first page of 7 rows means no second request.
     */
    private int loadMoreThreshold = 10;
    private int totalCount = 0;
    /**
     * One-based page number sent with each list request; loadData captures it so the reply knows
     * whether it answered the first page.
     */
    private int page = 1;
    /**
     * Sent as category_id; taken from the "data" argument and stays empty when no arguments were
     * given.
     */
    private String categoryId = "";
    /**
     * When true, tapping a row returns that job to the host activity as a result instead of
     * opening its detail screen.
     */
    private boolean isSend;
    private Button cancelButton;
    /**
     * Only when this is set does a successful cancel reload the list.
     */
    private OnEditFinishListener editFinishListener;

    /**
     * Must run after activity is assigned in onViewCreated, because the divider, the empty view
     * and the adapter setup all use it.
     */
    private void initViews(View view) {

        cancelButton = (Button) view.findViewById(R.id.btnCancel);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        recyclerView.addItemDecoration(new RecycleViewDivider(activity,
                1, 10, ContextCompat.getColor(activity, R.color.divider_color)));


        swipeRefreshLayout =(SwipeRefreshLayout) view.findViewById(R.id.srl);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeColors(Color.rgb(47, 223, 189));

        // createAdapter binds the adapter to recyclerView, so the RecyclerView must already be
        // looked up above.
        adapter = createAdapter();
        View emptyView = LayoutInflater.from(activity).inflate(R.layout.empty_view, null);
        TextView textView = (TextView) emptyView.findViewById(R.id.tvError);
        textView.setText("暂时没有相关收藏哦，赶快去收藏吧");
        adapter.setEmptyView(emptyView);
        adapter.setHeaderFooterEmpty(true, true);
        // Passing the RecyclerView lets the adapter call onLoadMoreRequested when the list is
        // scrolled to its end.
        adapter.setOnLoadMoreListener(this, recyclerView);
        adapter.openLoadAnimation(BaseQuickAdapter.ALPHAIN);
        adapter.setEnableLoadMore(true);
        recyclerView.setAdapter(adapter);
        totalCount = adapter.getData().size();
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelCollect();
            }
        });

    }


    /**
     * Appends one Job per array element without clearing jobs, so a caller that replaces page 1
     * must clear the list first. Every field is read as a string by key, except collect_id, which
     * is read as an integer and stored through setIsCollect.
     */
    private void parseJobs(JSONArray jsonArray) {
        for (int i = 0; i < jsonArray.size(); i++) {
            JSONObject obj = jsonArray.getJSONObject(i);
            Job job = new Job();
            job.setId(obj.getString("id"));
            job.setUserID(obj.getString("member_id"));
            job.setName(obj.getString("name"));
            job.setUserName(obj.getString("member_name"));
            job.setUserAvatar(obj.getString("member_img"));
            job.setCompanyId(obj.getString("company_id"));
            job.setCompanyName(obj.getString("company_name"));
            job.setMoney(obj.getString("compensation"));
            job.setMoneyStemp(obj.getString("compensation_name"));
            job.setProvinceId(obj.getString("areapid"));
            job.setProvince(obj.getString("areap"));
            job.setCityId(obj.getString("areacid"));
            job.setCity(obj.getString("areac"));
            job.setDistrictId(obj.getString("areaxid"));
            job.setDistrict(obj.getString("areax"));
            job.setBoon(obj.getString("welfare"));
            job.setBoonName(obj.getString("welfare_name"));
            job.setUrl(obj.getString("detail"));
            job.setStatus(obj.getString("status"));
            job.setUpdateTime(obj.getString("updatetime"));
            job.setIsCollect(obj.getInteger("collect_id"));
            jobs.add(job);
        }
    }


    /**
     * Joins the checked ids into one string, for example "3" and "8" give "3,8," and the last
     * character is cut off to leave "3,8". If nothing is checked, the id parameter is left out and
     * the request is still sent.
     */
    private  void  cancelCollect(){
        RequestParams params = new RequestParams();
        params.put("key",UserInfoCache.getInstance(activity).getUserInfo("key"));
        List<String> checkList = adapter.getCheckList();
        if(checkList !=null && checkList.size()>0){
            //将集合数据拼接成字符串
            StringBuilder stringBuilder = new StringBuilder();
            for(int i=0;i<checkList.size();i++){
                stringBuilder.append(checkList.get(i)).append(",");
            }
            String ids = stringBuilder.toString();
             ids  = ids.substring(0, ids.length()-1);
            params.put("id",ids);
        }
        HttpHelper.get("https://api.example/xfapi/index.php?act=collect&op=unfavorite", params, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                ToastUtils.showShort(activity,
                        activity.getResources().getString(R.string.not_connect_to_server));
            }

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                String s = new String(bytes);
                try {
                    com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(s);
                    // Any occurrence of the text "error" anywhere in the body selects the error
                    // branch, which expects datas to be an object holding an error message.
                    if (!s.contains("error"))
                    {
                        // A true datas value means the server removed the items, so edit mode is
                        // closed and the cancel button hidden before the list is reloaded.
                        if(jsonObject.getBoolean("datas")){
                            adapter.startEditMode(false);
                            cancelButton.setVisibility(View.GONE);
                            if(editFinishListener !=null){
                                editFinishListener.onEditFinish();
                                // Resetting to page 1 makes loadData replace the rows instead of
                                // appending to them, so the removed items disappear from the list.
                                page =1;
                                loadData();
                            }
                            ToastUtils.showShort(activity, "取消成功");
                        }else{
                            ToastUtils.showShort(activity, "取消失败,请稍后再试i...");
                        }
                    }else
                    {
                        ToastUtils.showShort(activity,jsonObject.getJSONObject("datas").getString("error"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    private void setItemClickListener() {
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The position indexes the adapter's own data, which is the jobs list passed in
                // createAdapter or set through setNewData.
                Job job = (Job) adapter.getData().get(position);
                if (!isSend) {
                    startActivity(new Intent(activity, JobInfoActivity.class).putExtra("jobId", job.getId()));
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("generalId", job.getId());
                    intent.putExtra("sharetype", "job");
                    intent.putExtra("url", job.getUrl());
                    intent.putExtra("name", job.getName());
                    intent.putExtra("image", "https://api.example/data/upload/delivery/logo.png");
                    // The caller reads the generalId, sharetype, url, name and image extras;
                    // finishing closes the host activity right after the result is set.
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    getActivity().finish();
                }
            }
        });
    }


    private void loadData() {
        RequestParams params = new RequestParams();
        params.put("key", UserInfoCache.getInstance(activity).getUserInfo("key"));
        params.put("category_id", categoryId);
        params.put("page", page);
        // Captured so the reply is judged by the page it asked for, even if page changes before
        // the response arrives.
        final int requestPage = page;
        HttpHelper.get("https://api.example/xfapi/index.php?act=collect&op=list", params, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                ToastUtils.showShort(activity, "服务器访问失败");
                // Undoes the increment made by onLoadMoreRequested so the next attempt asks for
                // the same page again; page never drops below 1 here.
                if (page > 1) {
                    page--;
                }
            }

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                String s = new String(bytes);
                try {
                    com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(s);
                    // The body is treated as data when it has no "error" text, or when datas is
                    // still an array even though it does contain that text.
                    if (!s.contains("error") || jsonObject.get("datas") instanceof JSONArray) {
                        JSONArray jsonArray = jsonObject.getJSONArray("datas");
                        if (jsonArray.size() != 0) {
                            // Page 1 replaces the contents on first load or refresh; later pages
                            // append to the shared list and only notify the adapter.
                            if (requestPage == 1) {
                                jobs.clear();
                                parseJobs(jsonArray);
                                adapter.setNewData(jobs);
                            } else {
                                parseJobs(jsonArray);
                                adapter.notifyDataSetChanged();
                            }
                        } else {
                            // An empty first page clears the list so the empty view shows, while
                            // an empty later page tells the adapter there is nothing more to load.
                            if (requestPage == 1) {
                                jobs.clear();
                                adapter.setNewData(jobs);
                            } else {
                                adapter.loadMoreEnd(false);
                            }
                        }
                    } else {
                        ToastUtils.showShort(activity,
                                jsonObject.getJSONObject("datas").getString("error"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * data becomes categoryId and isSend selects what a tap does; onViewCreated reads both back
     * from the arguments.
     */
    public static JobCollectFragment newInstance(String data, boolean isSend) {
        JobCollectFragment fragment = new JobCollectFragment();
        Bundle args = new Bundle();
        args.putString("data", data);
        args.putBoolean("isSend", isSend);
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Stores the adapter in the field as well as returning it, and hands it the shared jobs list.
     */
    protected JobCollectAdapter createAdapter() {
        adapter = new JobCollectAdapter(recyclerView, jobs);
        return adapter;
    }


    /**
     * Leaves edit mode and hides the cancel button; notifyDataSetChanged rebinds rows that are not
     * attached right now.
     */
    public void closeEdit() {
        adapter.startEditMode(false);
        cancelButton.setVisibility(View.GONE);
        adapter.notifyDataSetChanged();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_collect_recyclerview, container, false);
    }


    @Override
    public void onLoadMoreRequested() {
        // Pull-to-refresh stays disabled until the delayed step finishes, so a refresh cannot
        // reset page while load-more is advancing it.
        swipeRefreshLayout.setEnabled(false);
        recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // For example, 10 rows with a threshold of 10 asks for page 2, while 7 rows ends
                // paging with loadMoreEnd(true).
                if (adapter.getData().size() < loadMoreThreshold) {
                    adapter.loadMoreEnd(true);
                } else {
                    page++;
                    loadData();
                    // Called as soon as the request is sent, not when it finishes; the reply then
                    // appends rows or calls loadMoreEnd.
                    adapter.loadMoreComplete();
                }
                swipeRefreshLayout.setEnabled(true);
            }
        }, 2000);
    }

    @Override
    public void onRefresh() {
        // Load-more stays off for the 1000 ms delay; after it, the list is reloaded from page 1
        // and the spinner stops as the request is sent.
        adapter.setEnableLoadMore(false);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                page = 1;
                loadData();
                swipeRefreshLayout.setRefreshing(false);
                adapter.setEnableLoadMore(true);
            }
        }, 1000);
    }

    /**
     * Order matters: activity must be set before initViews, and the adapter must exist before
     * setItemClickListener and loadData use it.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rootView = view;
        activity = getActivity();
        // Without arguments, categoryId stays empty and isSend stays false.
        if (getArguments() != null) {
            categoryId = getArguments().getString("data");
            isSend = getArguments().getBoolean("isSend");
        }
        initViews(view);
        setItemClickListener();
        loadData();
    }


    /**
     * Shows the checkboxes and the cancel button; notifyDataSetChanged rebinds rows that are not
     * attached right now.
     */
    public void openEdit() {
        adapter.startEditMode(true);
        cancelButton.setVisibility(View.VISIBLE);
        adapter.notifyDataSetChanged();
    }

    /**
     * Only one listener is kept, so a later call replaces the earlier one.
     */
    public void setOnEditFinishListener(OnEditFinishListener editFinishListener) {
        this.editFinishListener = editFinishListener;
    }
}
