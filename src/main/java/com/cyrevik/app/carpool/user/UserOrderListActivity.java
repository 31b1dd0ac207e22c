/*
 * Lists the user's past itineraries from the itineraries endpoint, 10 per page, with
 * pull-to-refresh and load-more, and opens a detail screen chosen by the item's "cates" code when
 * tapped. loadOrders sends the shared page counter and remembers it as requestPage. Replies for a
 * page that is no longer current are dropped, and failures on later pages step page back so that
 * the same page is requested again. onRefresh resets page to 1 and onLoadMoreRequested increments
 * it, each disabling the other gesture while it waits.
 */
package com.cyrevik.app.carpool.user;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.cyrevik.app.R;
import com.cyrevik.app.activity.BaseActivity;
import com.cyrevik.app.adapter.MyXinchenAdapter;
import com.cyrevik.app.AppConfig;
import com.cyrevik.app.carpool.cdd.CddDetailActivity;
import com.cyrevik.app.carpool.cfp.CarForPersonDetailActivity;
import com.cyrevik.app.carpool.cvu.CvuDetailActivty;
import com.cyrevik.app.carpool.edc.EveryDayDetailActivity;
import com.cyrevik.app.carpool.pfc.PersonForCarDetailActivity;
import com.cyrevik.app.HttpHelper;
import com.cyrevik.app.utils.StringUtils;
import com.cyrevik.app.utils.ToastUtils;
import com.cyrevik.app.utils.DeviceTokenUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class UserOrderListActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,  BaseQuickAdapter.RequestLoadMoreListener {


    public RecyclerView recyclerView;
    private String userId;

    protected MyXinchenAdapter orderAdapter;
    private SwipeRefreshLayout refreshLayout;

    /**
     * Backing list shared with orderAdapter; cleared for page 1 and extended on later pages.
     */
    protected List<JSONObject> orders = new ArrayList<>();
    protected Activity activity;
    /**
     * Sent as pagesize, and also used by onLoadMoreRequested as the count below which the list is
     * treated as complete.
     */
    private int pageSize = 10;
    /**
     * 1-based page of the next or in-flight request; changed by onRefresh, by onLoadMoreRequested
     * and by the rollbacks in loadOrders.
     */
    private int page = 1;


    /**
     * Adds each element to the end of orders and stops the refresh spinner. For page 1, callers
     * clear the list first; afterwards they notify the adapter themselves.
     */
    private void appendOrders(JSONArray array) {
        for (int i = 0; i < array.size(); i++) {
            JSONObject jsonObject = array.getJSONObject(i);
            orders.add(jsonObject);
        }
        refreshLayout.setRefreshing(false);
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        Intent mIntent = getIntent();
        userId = mIntent.getStringExtra("userid");
        recyclerView = (RecyclerView)findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        refreshLayout = (SwipeRefreshLayout)findViewById(R.id.srl);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeColors(Color.rgb(47, 223, 189));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));

        orderAdapter = createAdapter();
        // Reaching the end of the list calls onLoadMoreRequested.
        orderAdapter.setOnLoadMoreListener(this, recyclerView);
        orderAdapter.openLoadAnimation(BaseQuickAdapter.ALPHAIN);
        orderAdapter.setEnableLoadMore(true);
        recyclerView.setAdapter(orderAdapter);
    }

    private MyXinchenAdapter createAdapter(){
        orderAdapter = new MyXinchenAdapter(orders);
        return orderAdapter;
    }

    /**
     * 监听
     */
    private void setItemClickListener() {
        // Routes by "cates": 4 and 5 open their detail screens with info_id and status, 1 to 3
        // with info_id only, and any other value, including null, does nothing. Calling equals on
        // the constant keeps a null cates from throwing.
        orderAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                JSONObject jsonObject = (JSONObject) adapter.getData().get(position);
                if ("4".equals(jsonObject.getString("cates"))) {
                    startActivity(new Intent(activity, CvuDetailActivty.class)
                            .putExtra("id", jsonObject.getString("info_id"))
                            .putExtra("status", jsonObject.getString("status"))
                    );
                } else if ("5".equals(jsonObject.getString("cates"))) {
                    startActivity(new Intent(activity, CddDetailActivity.class)
                            .putExtra("id", jsonObject.getString("info_id"))
                            .putExtra("status", jsonObject.getString("status"))
                    );
                }else if ("1".equals(jsonObject.getString("cates"))) {  //人找车
                    startActivity(new Intent(activity, PersonForCarDetailActivity.class)
                            .putExtra("id", jsonObject.getString("info_id"))
                    );
                }else if ("2".equals(jsonObject.getString("cates"))) {   //车找人
                    startActivity(new Intent(activity, CarForPersonDetailActivity.class)
                            .putExtra("id", jsonObject.getString("info_id"))
                    );
                }else if ("3".equals(jsonObject.getString("cates"))) {  //每天循环
                    startActivity(new Intent(activity, EveryDayDetailActivity.class)
                            .putExtra("id", jsonObject.getString("info_id"))
                    );
                }
            }
        });
    }

    /**
     * 获取历史行程
     */
    private void loadOrders() {
        RequestParams params = new RequestParams();
        params.put("page",page);
        params.put("pagesize",pageSize);
        // Captured so the callbacks can tell whether page changed while the request was out, for
        // example when a refresh resets it to 1 while page 3 is loading.
        final int requestPage = page;

        HttpHelper.get("https://carpool.example/mobile/info/itineraries",params,new AsyncHttpResponseHandler(){
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // Steps back only if this request is still the current page, and never below 1.
                // Example: page 3 fails, page becomes 2, and the next load-more requests 3 again.
                if (requestPage == page && page > 1) {
                    page--;
                }
                ToastUtils.showShort(activity, "获取历史行程失败");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                for (Header header : headers){
                    if (header.getName().equals("ACCESS-TOKEN") && !StringUtils.isEmpty(header.getValue())){
                        AppConfig.accessToken = header.getValue();
                    }
                }
                // A reply for a page that is no longer current is discarded, although its token
                // header has already been applied. Example: page 3 is in flight, a refresh sets
                // page to 1, and the page 3 reply is dropped.
                if (requestPage != page) {
                    return;
                }
                // Parsing is inside try/catch here. A body that is not a JSON object, or a
                // reply with no data, is treated as a failed load.
                try {
                JSONObject jsonObject = JSON.parseObject(new String(responseBody));
                int code = jsonObject.getIntValue("code");
                // Any non-zero code on a later page also rolls page back, whichever branch below
                // handles it.
                if (code != 0 && page > 1) {
                    page--;
                }
                if (code==0){
                    JSONObject dataInfo = jsonObject.getJSONObject("data");
                    JSONArray orders1 = dataInfo.getJSONArray("list");
                    if (orders1 != null && orders1.size() != 0) {
                        if(page == 1){
                            orders.clear();
                            appendOrders(orders1);
                            orderAdapter.setNewData(orders);
                        }else{
                            appendOrders(orders1);
                            orderAdapter.notifyDataSetChanged();
                        }
                    } else {
                        if(page == 1){
                            orders.clear();
                            orderAdapter.setNewData(orders);
                        }else{
                            // An empty later page ends load-more and keeps page where it is.
                            orderAdapter.loadMoreEnd(false);
                        }
                    }
                }else if (code==1001){
                    DeviceTokenUtils.gettoken(activity);
                }else if (code==1005){
                    showToast2(jsonObject.getString("message"));
                }
                } catch (Exception e) {
                    // A parse failure rolls page back the same way as a failed request.
                    if (page > 1) {
                        page--;
                    }
                    ToastUtils.showShort(activity, "获取历史行程失败");
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title = "UserVehiclelHistory";
        setContentView(R.layout.activity_orderdriver_history);
        activity = this;
        initViews();
        setItemClickListener();
        // Initial load of page 1.
        loadOrders();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onRefresh() {
        orderAdapter.setEnableLoadMore(false);//这里的作用是防止下拉刷新的时候还可以上拉加载
        new Handler().postDelayed(new Runnable() {
            @Override public void run() {
                // Runs 1000 ms after the pull. The page reset makes loadOrders replace the list.
                // The spinner is stopped and load-more re-enabled as soon as the request is sent,
                // not when its reply arrives.
                page = 1;
                loadOrders();
                refreshLayout.setRefreshing(false);
                orderAdapter.setEnableLoadMore(true);
            }
        }, 1000);
    }

    @Override
    public void onLoadMoreRequested() {
        // Pull-to-refresh stays off during the 2000 ms wait and is turned back on at the end of
        // the runnable.
        refreshLayout.setEnabled(false);
        recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The total number of orders decides: with 7, load-more ends; with 10, page 2 is
                // requested. loadMoreComplete is called as soon as the request is sent.
                if(orderAdapter.getData().size()<pageSize){
                    orderAdapter.loadMoreEnd(true);//参数为ture则没有数据后不显示"正在加载中"，false相反
                }else{
                    page++;
                    loadOrders();
                    orderAdapter.loadMoreComplete();
                }
                refreshLayout.setEnabled(true);//不管获取数据后是否还能滑动到底部都要重新使下拉刷新可用
            }
        },2000);
    }
}
