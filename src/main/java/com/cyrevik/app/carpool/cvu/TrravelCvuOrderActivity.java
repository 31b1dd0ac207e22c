/*
 * Lists the user's vehicle orders page by page, together with per-month totals, in a
 * swipe-refreshable `RecyclerView`. `orders` and `monthTotals` are the same lists handed to
 * `CvuOrderAdapter`, so filling them and notifying the adapter redraws the list. `loadOrders`
 * requests the current `page` of 10 items. A first page replaces both lists, and later pages are
 * appended. Pull-to-refresh resets `page` to 1, while the adapter's load-more callback advances
 * it, each after a short delay.
 */
package com.cyrevik.app.carpool.cvu;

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
import com.cyrevik.app.R;
import com.cyrevik.app.AppConfig;
import com.cyrevik.app.activity.BaseActivity;
import com.cyrevik.app.HttpHelper;
import com.cyrevik.app.adapter.CvuOrderAdapter;
import com.cyrevik.app.utils.StringUtils;
import com.cyrevik.app.utils.ToastUtils;
import com.cyrevik.app.utils.DeviceTokenUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class TrravelCvuOrderActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,
        BaseQuickAdapter.RequestLoadMoreListener {

    protected Activity activity;
    protected CvuOrderAdapter adapter;
    protected List<JSONObject> orders = new ArrayList<JSONObject>();
    protected List<JSONObject> monthTotals = new ArrayList<JSONObject>();
    private int pageSize = 10;
    private int page = 1;
    private SwipeRefreshLayout refreshLayout;

    public RecyclerView recyclerView;

    /**
     * Besides adding the rows, this stops the refresh spinner, since it runs only once data has
     * arrived.
     */
    private void appendOrders(JSONArray objects) {
        for (int i = 0; i < objects.size(); i++) {
            JSONObject orderInfo = objects.getJSONObject(i);
            orders.add(orderInfo);
        }
        refreshLayout.setRefreshing(false);
    }

    private void initViews() {
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.srl);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeColors(Color.rgb(47, 223, 189));

        recyclerView.addItemDecoration(new com.luck.picture.lib.decoration.RecycleViewDivider(activity, 1, 15, R.color.divider_color));
        adapter = createAdapter();
        adapter.setOnLoadMoreListener(this, recyclerView);
        adapter.openLoadAnimation(1);
        adapter.setEnableLoadMore(true);
        recyclerView.setAdapter(adapter);
    }

    private void addMonthTotals(JSONArray objects) {
        for (int i = 0; i < objects.size(); i++) {
            JSONObject monthTotal = objects.getJSONObject(i);
            monthTotals.add(monthTotal);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Assigns the field as well as returning it; the adapter keeps the shared `orders` and
     * `monthTotals` lists.
     */
    private CvuOrderAdapter createAdapter() {
        adapter = new CvuOrderAdapter(orders, monthTotals);
        return adapter;
    }

    private void loadOrders() {

        // The page number is captured at send time, so the callbacks can tell which request they
        // belong to even if `page` changes meanwhile.
        final int requestPage = page;
        RequestParams params = new RequestParams();
        params.put("page", page);
        params.put("pagesize", pageSize);
        HttpHelper.get("https://app.carpool.example/mobile/vehicle/orders", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                for (Header header : headers) {
                    if (header.getName().equals("ACCESS-TOKEN")) {
                        if (!StringUtils.isEmpty(header.getValue())) {
                            AppConfig.accessToken = header.getValue();
                        }
                    }
                }
                JSONObject result = JSON.parseObject(new String(responseBody));
                int code = result.getIntValue("code");
                if (code == 0) {
                    JSONArray data = result.getJSONObject("data").getJSONArray("list");
                    JSONArray monthtotal = result.getJSONObject("data").getJSONArray("month_total");
                    // An empty first page clears the list. An empty later page tells the adapter
                    // there is no more to load. Month totals are replaced only on page 1 and only
                    // when the response contains some, so an empty array keeps the old totals.
                    if (data == null || data.size() == 0) {
                        if (requestPage == 1) {
                            orders.clear();
                            adapter.setNewData(orders);
                        } else {
                            adapter.loadMoreEnd(false);
                        }
                    } else {
                        if (requestPage == 1) {
                            orders.clear();
                            appendOrders(data);
                            adapter.setNewData(orders);
                            if (!(monthtotal == null || monthtotal.size() == 0)) {
                                monthTotals.clear();
                                addMonthTotals(monthtotal);
                            }
                        } else {
                            appendOrders(data);
                            adapter.notifyDataSetChanged();
                        }
                    }
                } else if (code == 1001) {
                    DeviceTokenUtils.gettoken(activity);
                } else if (code == 1005) {
                    showToast2(result.getString("message"));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                ToastUtils.showShort(activity, "获取行程订单失败");
                // Rolls back a failed later-page request so the next load-more retries the same
                // page. If page 2 fails while `page` is still 2, `page` returns to 1 and load-more
                // is marked as failed.
                if (requestPage > 1 && page == requestPage) {
                    page--;
                    adapter.loadMoreFail();
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_travel_order);
        activity = this;
        initViews();
        loadOrders();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Swipe refresh is disabled during the 2-second delay so both loads don't run at once. Fewer
     * items than one page, for example 7 of 10, means everything is loaded. Otherwise the next
     * page is requested, and `loadMoreComplete` is called as soon as the request is sent, before
     * its response.
     */
    @Override
    public void onLoadMoreRequested() {
        refreshLayout.setEnabled(false);
        recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (adapter.getData().size() < pageSize) {
                    adapter.loadMoreEnd(true);
                } else {
                    page++;
                    loadOrders();
                    adapter.loadMoreComplete();
                }
                refreshLayout.setEnabled(true);
            }
        }, 2000L);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Load-more is disabled while the first page is reloaded, then reset after 1 second. The
     * spinner is also stopped here, even if the response has not arrived yet.
     */
    @Override
    public void onRefresh() {
        adapter.setEnableLoadMore(false);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                page = 1;
                loadOrders();
                refreshLayout.setRefreshing(false);
                adapter.setEnableLoadMore(true);
            }
        }, 1000);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
