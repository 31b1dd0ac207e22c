/*
 * Shows a list of itineraries for the user whose id arrives in the userid intent extra. The server
 * sends the list in pages: pulling down reloads page 1, and scrolling to the end appends the next
 * page. onCreate builds the list, reads the id and asks for page 1. onRefresh and
 * onLoadMoreRequested set pageIndex after a delay and call requestHistory. Each response replaces
 * or extends itemList, the same list the adapter was built on.
 */
package com.cyrevik.app.carpool.driver;

import android.app.Activity;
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
import com.cyrevik.app.activity.BaseActivity;
import com.cyrevik.app.adapter.DriverXinchenAdapter;
import com.cyrevik.app.AppConfig;
import com.cyrevik.app.HttpHelper;
import com.cyrevik.app.utils.StringUtils;
import com.cyrevik.app.utils.ToastUtils;
import com.cyrevik.app.utils.DeviceTokenUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class UserDriverHistory extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener {
    protected Activity activity;
    public RecyclerView recyclerView;
    protected DriverXinchenAdapter driverXinchenAdapter;
    /**
     * Shared with the adapter and changed in place, so it must stay the instance passed to
     * createAdapter.
     */
    protected List<JSONObject> itemList = new ArrayList<>();
    private SwipeRefreshLayout refreshLayout;
    private String userId;
    private int pageSize = 10;
    /**
     * One-based page last asked for; the response handler reads it when the answer arrives, not
     * when the request was sent.
     */
    private int pageIndex = 1;

    /**
     * Appends one page in order and stops the refresh spinner; callers notify the adapter
     * afterwards.
     */
    private void addItems(JSONArray arraylist) {
        for (int i = 0; i < arraylist.size(); i++) {
            JSONObject temp = arraylist.getJSONObject(i);
            itemList.add(temp);
        }
        refreshLayout.setRefreshing(false);
    }


    private void initViews() {
        // Read here, before onCreate makes the first request, and sent with every page request.
        userId = getIntent().getStringExtra("userid");
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.srl);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeColors(Color.rgb(47, 223, 189));
        recyclerView.addItemDecoration(new com.luck.picture.lib.decoration.RecycleViewDivider(activity, 1, 15, R.color.divider_color));
        driverXinchenAdapter = createAdapter();
        driverXinchenAdapter.setOnLoadMoreListener(this, recyclerView);
        driverXinchenAdapter.openLoadAnimation(1);
        driverXinchenAdapter.setEnableLoadMore(true);
        recyclerView.setAdapter(driverXinchenAdapter);
    }


    private DriverXinchenAdapter createAdapter() {
        return driverXinchenAdapter = new DriverXinchenAdapter(itemList);
    }

    private void initItemClick() {
        driverXinchenAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                JSONObject object = (JSONObject) adapter.getData().get(position);
                int type = object.getIntValue("type");
                if (type == 1) {
                }
            }
        });
    }

    private void requestHistory() {
        RequestParams params = new RequestParams();
        params.put("userid", userId);
        // The fixed value 5 is sent for cates on every request, unchanged by refresh or paging.
        params.put("cates", 5);
        params.put("page", pageIndex);
        params.put("pagesize", pageSize);
        HttpHelper.get("https://cabs.carpool-app.example/mobile/info/itineraries", params, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                ToastUtils.showShort(activity, "获取历史行程失败");
                // Lowers pageIndex after a failed load-more so the same page is asked for next
                // time: 3 becomes 2 and the next load-more asks for 3 again; page 1 stays.
                if (pageIndex > 1) pageIndex--;
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // keep the refreshed access token sent back in the response headers
                for (Header header : headers) {
                    if (header.getName().equals("ACCESS-TOKEN") ) {
                        if (!StringUtils.isEmpty(header.getValue()))
                            AppConfig.accessToken = header.getValue();
                    }
                }
                // A body that cannot be parsed is treated like a failed request.
                String result = new String(responseBody);
                JSONObject item;
                try {
                    item = JSON.parseObject(result);
                } catch (Exception e) {
                    item = null;
                }
                // Because this returns early, neither the list nor the load-more state changes for
                // such a body.
                if (item == null) {
                    ToastUtils.showShort(activity, "获取历史行程失败");
                    if (pageIndex > 1) pageIndex--;
                    return;
                }
                int status = item.getIntValue("code");
                // A non-zero code gets the same page rollback as a failed request, before the code
                // itself is handled.
                if (status != 0 && pageIndex > 1) pageIndex--;
                // Code 1001 calls DeviceTokenUtils.gettoken and code 1005 shows the server's
                // message; other non-zero codes change nothing else.
                if (status == 1001) {
                    DeviceTokenUtils.gettoken(activity);
                } else if (status == 1005) {
                    showToast2( item.getString("message"));
                } else if (status == 0) {
                    JSONObject data = item.getJSONObject("data");
                    // A missing data object is treated like an empty list instead of throwing.
                    JSONArray arraylist = data == null ? null : data.getJSONArray("list");
                    if (arraylist == null || arraylist.size() == 0) {
                        // Whether rows replace or extend the list follows pageIndex when the
                        // answer arrives: if a refresh reset it to 1 while page 3 was loading,
                        // page 3's rows clear and replace the list.
                        if (pageIndex == 1) {
                            itemList.clear();
                            driverXinchenAdapter.setNewData(itemList);
                        } else {
                            // An empty later page tells the adapter nothing more can be loaded.
                            driverXinchenAdapter.loadMoreEnd(false);
                        }
                    }else {
                        if (pageIndex == 1) {
                            itemList.clear();
                            addItems(arraylist);
                            driverXinchenAdapter.setNewData(itemList);

                        } else {
                            addItems(arraylist);
                            driverXinchenAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        });
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.title = "UserDriverHistory";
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
        // Swipe-refresh stays off during the two-second delay, so a refresh cannot start in
        // between.
        refreshLayout.setEnabled(false);
        recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Fewer rows in total than pageSize ends load-more without a request; after a
                // first full page of 10 rows it raises pageIndex to 2 and asks for that page.
                if (driverXinchenAdapter.getData().size() < pageSize) {
                    driverXinchenAdapter.loadMoreEnd(true);
                } else {
                    pageIndex++;
                    requestHistory();
                    // Load-more is marked complete as soon as the request is sent.
                    driverXinchenAdapter.loadMoreComplete();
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
        // Load-more is off for the one-second delay, so no page is appended while page 1 is about
        // to replace the list.
        driverXinchenAdapter.setEnableLoadMore(false);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Reset first because requestHistory sends pageIndex as the page number.
                pageIndex = 1;
                requestHistory();
                // The spinner stops when the request goes out; addItems stops it again if rows
                // come back.
                refreshLayout.setRefreshing(false);
                driverXinchenAdapter.setEnableLoadMore(true);
            }
        }, 1000);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
