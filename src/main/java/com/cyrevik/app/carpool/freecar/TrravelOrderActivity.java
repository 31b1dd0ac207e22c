/*
 * Shows the user's carpool orders as a paged list together with per-month totals, with
 * pull-to-refresh and load-more. loadOrders requests the current page with a page size of 10. On
 * page 1 the orders list is replaced and, when month_total is non-empty, monthTotals is replaced
 * too, while later pages only append orders. Both lists are shared by reference with
 * FreeOrderAdapter. onLoadMoreRequested raises page before requesting, rollBackPage lowers it
 * again after a failure or non-zero code, and onRefresh resets it to 1.
 */
package com.cyrevik.app.carpool.freecar;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.cyrevik.app.AppConfig;
import com.cyrevik.app.HttpHelper;
import com.cyrevik.app.R;
import com.cyrevik.app.activity.BaseActivity;
import com.cyrevik.app.adapter.FreeOrderAdapter;
import com.cyrevik.app.utils.DeviceTokenUtils;
import com.cyrevik.app.utils.StringUtils;
import com.cyrevik.app.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class TrravelOrderActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,
        BaseQuickAdapter.RequestLoadMoreListener{
    protected Activity activity;
    public RecyclerView recyclerView;
    protected FreeOrderAdapter adapter;
    private SwipeRefreshLayout refreshLayout;

    /**
     * Handed to FreeOrderAdapter by reference; appendOrders adds to it in place.
     */
    protected List<JSONObject> orders = new ArrayList<>();

    /**
     * Also shared with the adapter; filled only from the month_total array of page 1 responses.
     */
    protected List<JSONObject> monthTotals = new ArrayList<>();
    private int pageSize = 10; // 每页数量
    /**
     * Raised in onLoadMoreRequested, reset by onRefresh and stepped back by rollBackPage.
     */
    private int page = 1; // 告诉后台取第几页，默认为第一页

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_travel_order);
        activity = this;
        initViews();
        loadOrders();
    }

    private void initViews() {
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.srl);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeColors(Color.rgb(47, 223, 189));
        recyclerView.addItemDecoration(new com.luck.picture.lib.decoration.RecycleViewDivider(activity,
                1, 15, R.color.divider_color));
        adapter = createAdapter();
        // Registers onLoadMoreRequested to fire when the list is scrolled to its end.
        adapter.setOnLoadMoreListener(this, recyclerView);
        adapter.openLoadAnimation(1);
        adapter.setEnableLoadMore(true);
        recyclerView.setAdapter(adapter);
    }

    private FreeOrderAdapter createAdapter() {
        // Both lists go to the adapter by reference, so later in-place changes appear after a
        // notify call.
        return adapter = new FreeOrderAdapter(orders,monthTotals);
    }

    private void loadOrders() {
        RequestParams params = new RequestParams();
        // Remembers which page this request is for, so rollBackPage and the page 1 checks use it
        // even if page changes before the response arrives.
        final int requestPage = page;
        params.put("page", page);
        params.put("pagesize", pageSize);
        HttpHelper.get("https://cabs.carpool.example/mobile/carpool/orders", params,
                new AsyncHttpResponseHandler() {

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          byte[] responseBody, Throwable error) {
                        // A failed request undoes the page increment that load-more made for it.
                        rollBackPage(requestPage);
                        ToastUtils.showShort(activity, "获取行程订单失败");
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          byte[] responseBody) {
                        // Any non-empty ACCESS-TOKEN header replaces the shared
                        // AppConfig.accessToken.
                        for (Header h : headers) { // 根据请求token改变状态
                            if (h.getName().equals("ACCESS-TOKEN")
                                    && !StringUtils.isEmpty(h.getValue())) {
                                AppConfig.accessToken = h.getValue();
                            }
                        }
                        // The body is decoded with the default charset. The local array named
                        // orders hides the field, which is why the field is written as
                        // TrravelOrderActivity.this.orders.
                        JSONObject jsonObject = JSON.parseObject(new String(
                                responseBody));

                        int code = jsonObject.getIntValue("code");
                        // Any non-zero code rolls the page back first, and then 1001 and 1005 get
                        // their own handling.
                        if (code != 0) {
                            rollBackPage(requestPage);
                        }
                        if (code == 0) {


                            JSONArray orders = jsonObject.getJSONObject("data")
                                    .getJSONArray("list");
                            // month_total is read from the same data object, but it is used only
                            // when page 1 returns a non-empty list.
                            JSONArray monthsTotal =jsonObject.getJSONObject("data")
                                    .getJSONArray("month_total");
                            if (orders != null && orders.size() != 0) {
                                // On page 1 both lists are replaced, but an empty or missing
                                // month_total leaves the previous totals in place.
                                if (requestPage == 1) {
                                    TrravelOrderActivity.this.orders.clear();
                                    appendOrders(orders);
                                    adapter.setNewData(TrravelOrderActivity.this.orders);
                                    if(monthsTotal!=null&&monthsTotal.size()!=0){
                                        TrravelOrderActivity.this.monthTotals.clear();
                                        appendMonthTotals(monthsTotal);
                                    }

                                } else {
                                    // Later pages append orders only; the month totals stay as
                                    // page 1 set them.
                                    appendOrders(orders);
                                    adapter.notifyDataSetChanged();
                                }
                            } else {
                                // An empty page 1 clears the orders, and an empty later page ends
                                // load-more.
                                if (requestPage == 1) {
                                    TrravelOrderActivity.this.orders.clear();
                                    adapter.setNewData(TrravelOrderActivity.this.orders);
                                } else {
                                    adapter.loadMoreEnd(false);
                                }
                            }
                        } else if (code == 1001) {
                            // Code 1001 calls DeviceTokenUtils.gettoken, and 1005 shows the
                            // server's message text.
                            DeviceTokenUtils.gettoken(activity);
                        } else if (code == 1005) {
                            showToast2(jsonObject.getString("message"));
                        }
                    }

                });
    }

    private void appendOrders(JSONArray newOrders) {
        for (int i = 0; i < newOrders.size(); i++) {
            JSONObject order = newOrders.getJSONObject(i);
            orders.add(order);
        }
        // Stops the refresh spinner once the rows have been added.
        refreshLayout.setRefreshing(false);
    }

    /**
     * Adds each month entry, then notifies the adapter because the totals change after setNewData
     * has already run.
     */
    private void appendMonthTotals(JSONArray newMonthTotals) {
        for (int i = 0; i < newMonthTotals.size(); i++) {
            JSONObject order = newMonthTotals.getJSONObject(i);
            monthTotals.add(order);
        }
        adapter.notifyDataSetChanged();
    }

    private void rollBackPage(int requestPage) {
        // Rolls back only while page still equals the failed page. A failed page 3 request returns
        // page to 2, but a refresh that has meanwhile set page to 1 is kept. Page 1 is never
        // rolled back.
        if (requestPage > 1 && page == requestPage) {
            page = requestPage - 1;
        }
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

    /**
     * 下拉刷新
     */
    @Override
    public void onRefresh() {
        // Load-more is disabled until the delayed refresh runs, so the two cannot change page at
        // the same time.
        adapter.setEnableLoadMore(false);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Resetting to 1 makes the response replace both lists instead of appending.
                page = 1;
                loadOrders();
                refreshLayout.setRefreshing(false);
                adapter.setEnableLoadMore(true);
            }
        }, 1000);
    }

    @Override
    public void onLoadMoreRequested() {
        // Refresh is disabled for the 2-second wait, so a pull cannot reset page during a
        // load-more.
        refreshLayout.setEnabled(false);
        recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Fewer than pageSize rows in total is taken as the end of the list. For example,
                // 7 rows end load-more, while 10 rows raise page to 2 and request it.
                if (adapter.getData().size() < pageSize) {
                    adapter.loadMoreEnd(true);
                } else {
                    page++;
                    loadOrders();
                    adapter.loadMoreComplete();
                }
                refreshLayout.setEnabled(true);
            }
        }, 2000);
    }

}
