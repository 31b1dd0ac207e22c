/*
 * Shows the user's past carpool itineraries as a paged list with pull-to-refresh and load-more.
 * loadOrders requests the current page with a page size of 10: page 1 replaces the shared orders
 * list, later pages append to it, and an empty later page ends load-more. onLoadMoreRequested
 * raises page before requesting, and rollbackPage steps it back when that request fails or returns
 * a non-zero code. onRefresh resets page to 1. Tapping a row whose status is "2" opens
 * OrderCarPoorDetailActivity with that row's info_id and its full JSON text.
 */
package com.cyrevik.app.carpool.freecar;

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
import com.cyrevik.app.AppConfig;
import com.cyrevik.app.HttpHelper;
import com.cyrevik.app.R;
import com.cyrevik.app.activity.BaseActivity;
import com.cyrevik.app.adapter.OrderCarpoolHistoryAdapter;
import com.cyrevik.app.utils.DeviceTokenUtils;
import com.cyrevik.app.utils.StringUtils;
import com.cyrevik.app.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class OrderCarPoorHistory extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,
        BaseQuickAdapter.RequestLoadMoreListener {

    protected Activity activity;
    public RecyclerView recyclerView;
    protected OrderCarpoolHistoryAdapter adapter;
    private SwipeRefreshLayout refreshLayout;

    /**
     * This same list instance is handed to the adapter, so appending here and calling
     * notifyDataSetChanged is enough to show new rows.
     */
    protected List<JSONObject> orders = new ArrayList<>();
    private int pageSize = 10; // 每页数量
    /**
     * Raised by onLoadMoreRequested before each further request, and lowered again only by
     * rollbackPage or a refresh.
     */
    private int page = 1; // 告诉后台取第几页，默认为第一页

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title = "OrderVehiclerHistory";
        setContentView(R.layout.activity_orderdriver_history);
        activity = this;
        initViews();
        initItemClickListener();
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

    private OrderCarpoolHistoryAdapter createAdapter() {
        // Also assigns the field; the adapter receives the orders list itself rather than a new
        // list.
        return adapter = new OrderCarpoolHistoryAdapter(orders);
    }

    private void initItemClickListener() {
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // getData() returns the same orders list, so position indexes the fetched JSON
                // objects directly.
                JSONObject order = (JSONObject) adapter.getData().get(position);
                String stritem=order.toString();
                // Only rows with status "2" open the detail screen, and other taps are ignored.
                // The JSON text goes under "stritem" because the detail screen reads its rating
                // fields from it.
                if ("2".equals(order.getString("status")) && !"".equals(stritem) && stritem != null) {
                    activity.startActivity(new Intent(activity, OrderCarPoorDetailActivity.class).putExtra("id", order.getString("info_id")).putExtra("stritem",stritem));
                }
            }
        });
    }

    private void loadOrders() {
        // Captures the page this request is for, so the callbacks compare against it even if page
        // changes in the meantime.
        final int requestedPage = page;
        RequestParams params = new RequestParams();
        params.put("page", requestedPage);
        params.put("pagesize", pageSize);
        HttpHelper.get("https://cabs.carpool.example/mobile/carpool/itineraries", params,
                new AsyncHttpResponseHandler() {

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          byte[] responseBody, Throwable error) {
                        // A failed request undoes the page increment that load-more made for it.
                        rollbackPage(requestedPage);
                        ToastUtils.showShort(activity, "获取历史行程失败");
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
                        // orders below hides the field, which is why the field is written as
                        // OrderCarPoorHistory.this.orders.
                        JSONObject jsonObject = JSON.parseObject(new String(
                                responseBody));

                        int code = jsonObject.getIntValue("code");
                        // Any non-zero code also rolls the page back, and then 1001 and 1005 get
                        // their own handling.
                        if (code != 0) {
                            rollbackPage(requestedPage);
                        }
                        if (code == 0) {


                            JSONArray orders = jsonObject.getJSONObject("data")
                                    .getJSONArray("list");
                            if (orders != null && orders.size() != 0) {
                                // Page 1 replaces the list, while later pages append; for example,
                                // page 2 adds up to 10 rows after the first 10.
                                if (requestedPage == 1) {
                                    OrderCarPoorHistory.this.orders.clear();
                                    appendOrders(orders);
                                    adapter.setNewData(OrderCarPoorHistory.this.orders);
                                } else {
                                    appendOrders(orders);
                                    adapter.notifyDataSetChanged();
                                }
                            } else {
                                // An empty page 1 clears the list, and an empty later page ends
                                // load-more.
                                if (requestedPage == 1) {
                                    OrderCarPoorHistory.this.orders.clear();
                                    adapter.setNewData(OrderCarPoorHistory.this.orders);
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

    private void rollbackPage(int requestedPage) {
        // Rolls back only while page still equals the failed page. If load-more raised page from 2
        // to 3 and that request fails, page returns to 2; if a refresh has since set page to 1, it
        // is left alone. Page 1 is never rolled back.
        if (requestedPage > 1 && page == requestedPage) {
            page = requestedPage - 1;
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
        // Load-more is disabled while the refresh is pending, so the two cannot change page at the
        // same time.
        adapter.setEnableLoadMore(false);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // After the 1-second delay, page returns to 1 so the response replaces the list
                // instead of appending to it.
                page = 1;
                loadOrders();
                refreshLayout.setRefreshing(false);
                adapter.setEnableLoadMore(true);
            }
        }, 1000);
    }

    @Override
    public void onLoadMoreRequested() {
        // Refresh is disabled during the 2-second wait, so a pull cannot reset page in the middle
        // of a load-more.
        refreshLayout.setEnabled(false);
        recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Fewer than pageSize rows in total is taken to mean the list is complete. With 7
                // rows, load-more ends; with 10 rows, page becomes 2 and the next page is
                // requested.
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
