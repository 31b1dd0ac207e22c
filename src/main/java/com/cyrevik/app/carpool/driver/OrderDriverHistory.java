/*
 * Shows the driver's past itineraries as a list that the server sends in pages. Pulling down
 * reloads the first page, and scrolling to the end appends the next one. onCreate builds the list
 * and its click handler, then asks for page 1. onRefresh and onLoadMoreRequested set pageIndex
 * after a short delay and then call requestHistory. Each response replaces or extends orderList,
 * the same list the adapter was built on, and tapping a row opens the detail screen with that
 * row's JSON text.
 */
package com.cyrevik.app.carpool.driver;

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
import com.cyrevik.app.adapter.OrderVehicleHistoryAdapter;
import com.cyrevik.app.AppConfig;
import com.cyrevik.app.HttpHelper;
import com.cyrevik.app.utils.StringUtils;
import com.cyrevik.app.utils.ToastUtils;
import com.cyrevik.app.utils.DeviceTokenUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class OrderDriverHistory extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener {
    protected Activity activity;
    public RecyclerView recyclerView;
    protected OrderVehicleHistoryAdapter vehicleHistoryAdapter;
    /**
     * Backing list shared with the adapter; responses clear or append to it in place, so it must
     * stay the instance the adapter was built with.
     */
    protected List<JSONObject> orderList = new ArrayList<>();
    private SwipeRefreshLayout refreshLayout;
    private int pageSize = 10;
    /**
     * One-based number of the last page asked for; load-more raises it before a request, and a
     * failed or non-zero response for that page lowers it again.
     */
    private int pageIndex = 1;

    /**
     * Appends one page's objects in order and stops the refresh spinner; it does not notify the
     * adapter, so callers do that afterwards.
     */
    private void addItems(JSONArray arraylist) {
        for (int i = 0; i < arraylist.size(); i++) {
            JSONObject temp = arraylist.getJSONObject(i);
            orderList.add(temp);
        }
        refreshLayout.setRefreshing(false);
    }


    private void initViews() {
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.srl);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeColors(Color.rgb(47, 223, 189));
        recyclerView.addItemDecoration(new DividerItemDecoration(activity, DividerItemDecoration.VERTICAL));
        vehicleHistoryAdapter = createAdapter();
        vehicleHistoryAdapter.setOnLoadMoreListener(this, recyclerView);
        vehicleHistoryAdapter.openLoadAnimation(1);
        vehicleHistoryAdapter.setEnableLoadMore(true);
        recyclerView.setAdapter(vehicleHistoryAdapter);
    }


    private OrderVehicleHistoryAdapter createAdapter() {
        return vehicleHistoryAdapter = new OrderVehicleHistoryAdapter(orderList);
    }

    private void initItemClick() {
        vehicleHistoryAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The row's JSON text is what the detail screen receives under the key stritem;
                // empty text opens nothing.
                String itemstr = (adapter.getData().get(position)).toString();
                if (!"".equals(itemstr) && itemstr != null) {
                    startActivity(new Intent(activity, OrderDriverDetailActivity.class).putExtra("stritem", itemstr));
                }
            }
        });
    }

    /**
     * The response handler checks whether the requested page is 1 to choose between replacing and
     * appending, so pageIndex must be set before this call.
     */
    private void requestHistory() {
        // Captures the page this call asks for, so the handler can tell whether pageIndex moved on
        // before the answer arrived.
        final int page = pageIndex;
        RequestParams params = new RequestParams();
        params.put("page", pageIndex);
        params.put("pagesize", pageSize);
        HttpHelper.get("https://cabs.carpool-app.example/mobile/driver/itineraries", params, new AsyncHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Undoes the load-more step only if nothing changed pageIndex meanwhile: a failed
                // request for page 3 turns 3 back into 2, so the next load-more asks for 3 again;
                // page 1 is never rolled back.
                if (page > 1 && page == pageIndex) pageIndex--;
                ToastUtils.showShort(activity, "获取历史行程失败");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // keep the refreshed access token sent back in the response headers
                for (Header header : headers) {
                    // Header names match case-sensitively, and an empty value keeps the current
                    // token.
                    if (header.getName().equals("ACCESS-TOKEN") ) {
                        if (!StringUtils.isEmpty(header.getValue()))
                            AppConfig.accessToken = header.getValue();
                    }
                }
                try {
                    String result = new String(responseBody);
                    JSONObject item = JSON.parseObject(result);
                    int status = item.getIntValue("code");
                    // Any non-zero code counts as a failed page and gets the same rollback as
                    // onFailure.
                    if (status != 0 && page > 1 && page == pageIndex) pageIndex--;
                    if (status == 1001) {
                        DeviceTokenUtils.gettoken(activity);
                    } else if (status == 1005) {
                        showToast2( item.getString("message"));
                    } else if (status == 0 && page <= pageIndex) {
                        JSONArray arraylist = item.getJSONObject("data").getJSONArray("list");
                        // An empty first page clears the list; an empty later page tells the
                        // adapter nothing more can be loaded.
                        if (arraylist == null || arraylist.size() == 0) {
                            if (page == 1) {
                                orderList.clear();
                                vehicleHistoryAdapter.setNewData(orderList);
                            } else{
                                vehicleHistoryAdapter.loadMoreEnd(false);
                            }
                        }else {
                            if (page == 1) {
                                orderList.clear();
                                addItems(arraylist);
                                vehicleHistoryAdapter.setNewData(orderList);
                            } else {
                                addItems(arraylist);
                                vehicleHistoryAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.title = "OrderDriverHistory";
        setContentView(R.layout.activity_orderdriver_history);
        activity = this;
        initViews();
        initItemClick();
        requestHistory();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onLoadMoreRequested() {
        // Swipe-refresh stays off while the delayed step is pending, so a refresh cannot start in
        // between.
        refreshLayout.setEnabled(false);
        recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Fewer rows in total than pageSize ends load-more without a request; after a
                // first full page of 10 rows it raises pageIndex to 2 and asks for that page.
                if (vehicleHistoryAdapter.getData().size() < pageSize) {
                    vehicleHistoryAdapter.loadMoreEnd(true);
                } else {
                    pageIndex++;
                    requestHistory();
                    // Load-more is marked complete as soon as the request is sent, not when its
                    // answer arrives.
                    vehicleHistoryAdapter.loadMoreComplete();
                }

                refreshLayout.setEnabled(true);

            }
        }, 2000);

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRefresh() {
        vehicleHistoryAdapter.setEnableLoadMore(false);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Reset before the call because requestHistory reads pageIndex both to ask for
                // page 1 and to decide that the answer replaces the list.
                pageIndex = 1;
                requestHistory();
                refreshLayout.setRefreshing(false);
                vehicleHistoryAdapter.setEnableLoadMore(true);
            }
        }, 1000);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
