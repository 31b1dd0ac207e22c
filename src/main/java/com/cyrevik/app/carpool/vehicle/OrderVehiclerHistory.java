/*
 * Lists past itineraries, either for vehicles or for taxis depending on the "cate" extra, in a
 * RecyclerView with swipe refresh and load-more paging. loadItineraries fetches the current page
 * and either replaces the list (page 1) or appends to it. onRefresh resets page to 1 and
 * onLoadMoreRequested advances it, each after a short delay. The items list is shared with the
 * adapter and changed in place. Tapping a row serializes it to JSON and opens
 * OrderVehicleDetailActivity with it.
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
import com.cyrevik.app.AppConfig;
import com.cyrevik.app.R;
import com.cyrevik.app.activity.BaseActivity;
import com.cyrevik.app.adapter.OrderVehicleHistoryAdapter;
import com.cyrevik.app.HttpHelper;
import com.cyrevik.app.utils.StringUtils;
import com.cyrevik.app.utils.ToastUtils;
import com.cyrevik.app.utils.DeviceTokenUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class OrderVehiclerHistory extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener {

    private String listUrl;
    private String category;
    protected OrderVehicleHistoryAdapter adapter;//用来展示
    /**
     * The same instance is given to the adapter and to setNewData, so clearing or appending here
     * changes what the adapter shows.
     */
    protected List<JSONObject> items = new ArrayList<JSONObject>();//用来装数据
    public RecyclerView recyclerView;
    protected Activity activity;
    private SwipeRefreshLayout refreshLayout;

    private int pageSize = 10;
    /**
     * 1-based page number. It is read when a request is built and captured as requestPage, so the
     * callback knows which page it is answering.
     */
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title="OrderVehiclerHistory";
        setContentView(R.layout.activity_orderdriver_history);
        activity=this;

        initViews();
        // Must come after initViews, because it uses the adapter created there.
        setItemClickListener() ;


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



    private void initViews() {

        category = getIntent().getStringExtra("cate");
        // "cvu" selects the vehicle itineraries endpoint and "txi" selects the taxi endpoint.
        if ("cvu".equals(category)) {
            listUrl = "https://api.carpool.example/mobile/vehicle/itineraries";
        } else if ("txi".equals(category)) {
            listUrl = "https://api.carpool.example/mobile/taxi/itineraries";
        }

        // The first fetch is sent before the adapter and refresh layout are assigned. The response
        // arrives asynchronously after initViews has returned, when both are set.
        loadItineraries();

        recyclerView = (RecyclerView) this.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.srl);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeColors(Color.rgb(47, 223, 189));
        recyclerView.addItemDecoration(new com.luck.picture.lib.decoration.RecycleViewDivider(activity, LinearLayoutManager.VERTICAL, 15,R.color.divider_color));

        // createAdapter also assigns the field itself, so the returned object is that same
        // adapter.
        adapter = createAdapter();
        adapter.setOnLoadMoreListener(this, recyclerView);
        adapter.openLoadAnimation(BaseQuickAdapter.ALPHAIN);
        adapter.setEnableLoadMore(true);  //true为可上拉加载 ，反之为不可加载
        recyclerView.setAdapter(adapter);
    }

    private OrderVehicleHistoryAdapter createAdapter() {

        adapter = new OrderVehicleHistoryAdapter(items);
        return adapter;
    }


    private void setItemClickListener() {

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

                // The adapter's data is the items list, so position indexes directly into the
                // fetched JSON objects.
                List<JSONObject> data = adapter.getData() ;

                JSONObject orderItem = data.get(position);

                String itemJson = orderItem.toString() ;

                if (!"".equals(itemJson) && null != itemJson) {
                    OrderVehiclerHistory.this.startActivity(new Intent(OrderVehiclerHistory.this.activity, OrderVehicleDetailActivity.class).putExtra("stritem", itemJson));
                }


            }
        });
    }


    private void loadItineraries() {
        // Captures the page number at send time. onFailure compares it with the current page, so a
        // failed load-more of page 3 steps page back to 2 only if nothing has changed page since.
        final int requestPage = page;
        RequestParams params = new RequestParams();
        params.put("page", page);
        params.put("pagesize", pageSize);

        HttpHelper.get(listUrl, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {


                for (Header header : headers) {
                    if (header.getName().equals("ACCESS-TOKEN")) {
                        String header_value = header.getValue();
                        if(!StringUtils.isEmpty(header_value)){
                            AppConfig.accessToken = header_value ;
                        }
                    }
                }

                String strjson = new String(responseBody);

                JSONObject orderJson = JSON.parseObject(strjson);
                int code = orderJson.getIntValue("code");

                if (code == 0) {

                    JSONObject data = orderJson.getJSONObject("data");
                    JSONArray itins = data.getJSONArray("list");

                    // An empty first page clears the list and returns early. An empty later page
                    // tells the adapter there is no more data by calling loadMoreEnd(false).
                    if (itins == null || itins.size() == 0) {
                        if (requestPage == 1) {
                            items.clear();
                            adapter.setNewData(items);
                            return;
                        }
                        adapter.loadMoreEnd(false);
                    } else {
                        // Page 1 replaces everything, as after a pull-to-refresh. Later pages are
                        // appended and only notify the adapter.
                        if (requestPage == 1) {
                            items.clear();
                            appendItems(itins);
                            adapter.setNewData(items);
                        } else {
                            appendItems(itins);
                            adapter.notifyDataSetChanged();
                        }
                    }

                } else if (code == 1001) {
                    DeviceTokenUtils.gettoken(OrderVehiclerHistory.this.activity);
                }else if (code == 1005) {
                    showToast2(orderJson.getString("message"));
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                ToastUtils.showShort(activity, "获取历史行程失败");
                // The rollback happens only while page still equals requestPage, so a failed page
                // 3 cannot undo a refresh that has since reset page to 1.
                if (requestPage > 1 && page == requestPage) {
                    page = requestPage - 1;
                }
            }

            @Override
            public void onFinish() {
                // onFinish runs after both success and failure, so the refresh spinner stops
                // either way.
                refreshLayout.setRefreshing(false);
            }
        });

    }

    private void appendItems(JSONArray itins) {
        for (int i = 0; i < itins.size(); i++) {
            JSONObject orderItem = itins.getJSONObject(i);
            items.add(orderItem);
        }

        refreshLayout.setRefreshing(false);

    }

    @Override
    public void onLoadMoreRequested() {
        // Pull-to-refresh is disabled during the 2 s wait so it cannot reset page while a
        // load-more is pending. It is enabled again once the delayed step has run.
        refreshLayout.setEnabled(false);//禁止下拉刷新
        recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Fewer loaded rows than one page means the first page was already the last, so
                // paging ends without a request. For example, 7 rows with pageSize 10 ends paging,
                // while 10 rows requests page 2.
                if (adapter.getData().size() < pageSize) {
                    adapter.loadMoreEnd(true);
                } else {
                    page++;
                    loadItineraries();
                    // loadMoreComplete is called right after the request is sent, not when it
                    // returns, so the footer resets before the new rows arrive.
                    adapter.loadMoreComplete();
                }
                refreshLayout.setEnabled(true);//可以下拉刷新
            }
        }, 2000);
    }

    @Override
    public void onRefresh() {
        // Load-more is switched off for the 1 s delay and switched back on once page is reset and
        // the page-1 request has been sent.
        adapter.setEnableLoadMore(false);// true为可上拉加载 ，反之为不可加载
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                page = 1;
                loadItineraries();
                adapter.setEnableLoadMore(true);// true为可上拉加载 ，反之为不可加载
            }
        }, 1000);
    }
}
