/*
 * Shows a paged, pull-to-refresh list of one user's itineraries loaded from the server, for the
 * user id passed in the launching intent. onCreate sets up the views, attaches the row click
 * listener and requests page 1. onRefresh resets page to 1 and onLoadMoreRequested increments it,
 * and both then call loadHistory. Its response handler replaces the shared orders list on page 1
 * and appends to it on later pages. The adapter is built over that same list, so changes to it
 * reach the screen once the adapter is notified.
 */
package com.cyrevik.app.carpool.vehicle;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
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
import com.cyrevik.app.AppConfig;
import com.cyrevik.app.activity.BaseActivity;
import com.cyrevik.app.adapter.MyXinchenAdapter;
import com.cyrevik.app.HttpHelper;
import com.cyrevik.app.carpool.cdd.CddDetailActivity;
import com.cyrevik.app.carpool.cvu.CvuDetailActivty;
import com.cyrevik.app.utils.StringUtils;
import com.cyrevik.app.utils.ToastUtils;
import com.cyrevik.app.utils.DeviceTokenUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class UserVehiclelHistory extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,
        BaseQuickAdapter.RequestLoadMoreListener {


    public RecyclerView recyclerView;
    protected MyXinchenAdapter adapter;
    protected Activity activity;
    protected List<JSONObject> orders = new ArrayList<>();
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Page size sent to the server; onLoadMoreRequested also compares the loaded row count with it
     * to decide whether another page can exist.
     */
    private int pageSize = 10;
    /**
     * 1-based number of the next page to request. Page 1 means replace the list and higher pages
     * mean append; onFailure rolls it back so a failed load-more asks for the same page again.
     */
    private int page = 1;
    private String userId;

    /**
     * Copies each entry of the response array into the field list (the parameter shadows the
     * field, hence this.orders) and stops the refresh spinner. It does not notify the adapter; the
     * callers do that.
     */
    private void appendOrders(JSONArray orders) {
        for (int i = 0; i < orders.size(); i++) {
            JSONObject order = orders.getJSONObject(i);
            this.orders.add(order);
        }
        swipeRefreshLayout.setRefreshing(false);
    }

    private void initViews() {
        // Taken as-is from the intent and sent as the userid request parameter on every page.
        userId = getIntent().getStringExtra("userid");
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.srl);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeColors(Color.rgb(47, 223, 189));

        // activity is assigned in onCreate before initViews runs, so the divider gets a non-null
        // context.
        recyclerView.addItemDecoration(new com.luck.picture.lib.decoration.RecycleViewDivider(activity,
                1,
                15,
                R.color.divider_color));

        // createAdapter sets the field and returns it; the adapter wraps the same orders list that
        // loadHistory changes.
        adapter = createAdapter();
        adapter.setOnLoadMoreListener(this, recyclerView);
        adapter.openLoadAnimation(BaseQuickAdapter.ALPHAIN);
        adapter.setEnableLoadMore(true);
        recyclerView.setAdapter(adapter);
    }

    private MyXinchenAdapter createAdapter() {
        adapter = new MyXinchenAdapter(orders);
        return adapter;
    }

    private void setItemClickListener() {
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                JSONObject jsonObject = (JSONObject) adapter.getData().get(position);
                {
                    String user_id = jsonObject.getString("user_id");
                    // A user_id of exactly "0" opens CddDetailActivity; any other value, including
                    // a missing one, opens CvuDetailActivty. Both receive info_id as the "id"
                    // extra.
                    if (!"0".equals(user_id)) {
                        startActivity(new Intent(activity, CvuDetailActivty.class).putExtra("id", jsonObject.getString("info_id")));
                    } else {
                        startActivity(new Intent(activity, CddDetailActivity.class).putExtra("id", jsonObject.getString("info_id")));
                    }
                }
            }
        });
    }


    /**
     * Requests one page using the current page and pageSize fields; the callback picks replace or
     * append from page, so page must be set before the call.
     */
    private void loadHistory() {
        RequestParams params = new RequestParams();
        params.put("page", page);
        params.put("pagesize", pageSize);
        params.put("userid", userId);

        HttpHelper.get("https://api.example/mobile/info/itineraries", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Any non-empty ACCESS-TOKEN response header replaces the global
                // AppConfig.accessToken, which later requests then use.
                for (Header header : headers) {
                    if (header.getName().equals("ACCESS-TOKEN")) {
                        if (!StringUtils.isEmpty(header.getValue())) {
                            AppConfig.accessToken = header.getValue();
                        }

                    }
                }
                JSONObject response = JSON.parseObject(new String(responseBody));
                int code = response.getIntValue("code");

                if (code == 0) {
                    JSONArray orders = response.getJSONObject("data").getJSONArray("list");
                    // Empty result: on page 1 the list is cleared and shown empty; on later pages
                    // the adapter is told no more data exists.
                    if (orders == null || orders.size() == 0) {
                        if (page == 1) {
                            UserVehiclelHistory.this.orders.clear();
                            UserVehiclelHistory.this.adapter.setNewData(UserVehiclelHistory.this.orders);
                        } else {
                            adapter.loadMoreEnd(false);
                        }
                    } else {
                        // Example: page 2 returning 10 items on top of 10 shown rows appends them
                        // and notifies, giving 20 rows; page 1 clears first and hands the list
                        // back through setNewData.
                        if (page == 1) {
                            UserVehiclelHistory.this.orders.clear();
                            appendOrders(orders);
                            UserVehiclelHistory.this.adapter.setNewData(UserVehiclelHistory.this.orders);
                        } else {
                            appendOrders(orders);
                            adapter.notifyDataSetChanged();
                        }
                    }
                } else if (code == 1001) {
                    DeviceTokenUtils.gettoken(activity);
                } else if (code == 1005) {
                    showToast2(response.getString("message"));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                ToastUtils.showShort(activity, "获取历史行程失败");
                // Undoes the increment made by onLoadMoreRequested; page 1 is never decremented.
                if (page > 1) {
                    page--;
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
        loadHistory();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRefresh() {
        // Load-more is switched off for the 1 s delay so paging cannot start during a refresh,
        // then switched back on after the new request is sent.
        adapter.setEnableLoadMore(false);
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                page = 1;
                loadHistory();
                // The spinner stops as soon as the request is sent; appendOrders stops it again
                // when data arrives.
                swipeRefreshLayout.setRefreshing(false);
                adapter.setEnableLoadMore(true);
            }
        }, 1000);
    }

    @Override
    public void onLoadMoreRequested() {
        // Pull-to-refresh is disabled for the 2 s delay so a refresh cannot reset page mid-load.
        swipeRefreshLayout.setEnabled(false);
        recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Compares total rows with pageSize: 7 rows means even the first page was short,
                // so loading ends; 10 rows requests page 2, 20 rows requests page 3.
                if (adapter.getData().size() < pageSize) {
                    adapter.loadMoreEnd(true);
                } else {
                    page++;
                    loadHistory();
                    // Marks the load-more step finished right after sending; the rows arrive later
                    // through the callback.
                    adapter.loadMoreComplete();
                }
                swipeRefreshLayout.setEnabled(true);
            }
        }, 2000);
    }


    @Override
    protected void onResume() {
        super.onResume();
    }
}
