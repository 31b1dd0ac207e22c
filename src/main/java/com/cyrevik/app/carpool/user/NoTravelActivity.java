/*
 * Shows the signed-in member's trips that have not started yet, fetched page by page from the
 * unstart endpoint, with pull-to-refresh and scroll-to-load-more. Every request goes through
 * loadData, which sends the shared page counter and pageSize. On page 1 it replaces the contents
 * of dataList, and on later pages it appends to it. Refresh and resume reset page to 1, load-more
 * increments it, and failed requests step it back. Tapping an item opens a detail screen chosen by
 * its cates code, started for result with request code 100. A response carrying a non-empty
 * ACCESS-TOKEN header updates the app-wide token.
 */
package com.cyrevik.app.carpool.user;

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
import com.cyrevik.app.activity.BaseActivity;
import com.cyrevik.app.adapter.NoTravewAdapter;
import com.cyrevik.app.AppConfig;
import com.cyrevik.app.carpool.bus.BusDetailActivity;
import com.cyrevik.app.carpool.cdd.CddDetailActivity;
import com.cyrevik.app.carpool.cfg.CarForGoodsDetail;
import com.cyrevik.app.carpool.cvu.CvuDetailActivty;
import com.cyrevik.app.carpool.edc.EveryDayDetailActivity;
import com.cyrevik.app.carpool.freecar.TravelDetailActivity;
import com.cyrevik.app.carpool.gfc.GoodsForCarDetail;
import com.cyrevik.app.carpool.pfc.PersonForCarDetailActivity;
import com.cyrevik.app.HttpHelper;
import com.cyrevik.app.ui.user.UserInfoCache;
import com.cyrevik.app.utils.StringUtils;
import com.cyrevik.app.utils.ToastUtils;
import com.cyrevik.app.utils.DeviceTokenUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * Acts as its own pull-to-refresh and load-more listener, and both callbacks end in loadData.
 */
public class NoTravelActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener {
    protected Activity activity;
    public RecyclerView recyclerView;
    protected NoTravewAdapter adapter;
    /**
     * Backing list handed to the adapter at construction; loadData clears it for page 1 and
     * appends to it for later pages, so the adapter always shows this same list object.
     */
    protected List<JSONObject> dataList = new ArrayList<>();
    private SwipeRefreshLayout refreshLayout;
    /**
     * Sent as the pagesize query value and also used in onLoadMoreRequested as the threshold for
     * deciding whether more pages may exist.
     */
    private int pageSize = 10;
    /**
     * One-based page to request next; load-more raises it before fetching, and error and failure
     * paths lower it again so a retry asks for the same page.
     */
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title = "UserVehiclelHistory";
        setContentView(R.layout.activity_notravel);

        // Must be set before initViews, which passes activity to the divider constructor.
        activity = this;
        initViews();
        // Runs after initViews because the listener is attached to the adapter created there.
        bindItemClick();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {

            // Every item tap launches with request code 100, so any detail screen that returns an
            // Intent triggers a page-1 reload; onResume, which follows the result, issues another.
            if (requestCode == 100) {
                page = 1;
                loadData();
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads from the first page on every return to the screen.
        page = 1;
        loadData();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    private void appendItems(JSONArray list) {

        // Keeps the server's order and appends after any rows already loaded.
        for (int i = 0; i < list.size(); i++) {

            JSONObject ticket = list.getJSONObject(i);
            dataList.add(ticket);
        }
        // Stops the pull-to-refresh spinner once rows have arrived.
        refreshLayout.setRefreshing(false);
    }

    private void initViews() {
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.srl);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeColors(Color.rgb(47, 223, 189)); //设置刷新图标的颜色
        //add divider
        recyclerView.addItemDecoration(new com.luck.picture.lib.decoration.RecycleViewDivider(activity, 1, 15, R.color.divider_color));

        adapter = createAdapter();
        // Binds load-more to this recycler so scrolling to the end calls onLoadMoreRequested.
        adapter.setOnLoadMoreListener(this, recyclerView);
        adapter.openLoadAnimation(1);
        adapter.setEnableLoadMore(true);
        recyclerView.setAdapter(adapter);

    }

    private NoTravewAdapter createAdapter() {
        // Assigns the field as well as returning it, so the adapter wraps dataList itself.
        return adapter = new NoTravewAdapter(dataList);
    }

    private void bindItemClick() {
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                JSONObject dataobj = (JSONObject) adapter.getData().get(position);
                Intent intent = new Intent();
                // Codes are compared as strings; a missing cates matches no branch and the tap
                // does nothing. Codes 8 and 4 open the same screen and differ only in the cate
                // extra ("txi" versus "cvu").
                if ("8".equals(dataobj.getString("cates"))) {
                    intent.setClass(activity, CvuDetailActivty.class);
                    intent.putExtra("id", dataobj.getString("info_id"));
                    intent.putExtra("status", dataobj.getString("status"));
                    intent.putExtra("cate", "txi");
                    startActivityForResult(intent, 100);
                } else if ("4".equals(dataobj.getString("cates"))) {
                    intent.setClass(activity, CvuDetailActivty.class);
                    intent.putExtra("id", dataobj.getString("info_id"));
                    intent.putExtra("status", dataobj.getString("status"));
                    intent.putExtra("cate", "cvu");
                    startActivityForResult(intent, 100);
                } else if ("5".equals(dataobj.getString("cates"))) {
                    intent.setClass(activity, CddDetailActivity.class);
                    intent.putExtra("id", dataobj.getString("info_id"));
                    intent.putExtra("status", dataobj.getString("status"));
                    startActivityForResult(intent, 100);

                } else if ("1".equals(dataobj.getString("cates"))) {//人找车
                    intent.setClass(activity, PersonForCarDetailActivity.class);
                    intent.putExtra("id", dataobj.getString("info_id"));
                    intent.putExtra("type", "1");
                    startActivityForResult(intent, 100);
                } else if ("2".equals(dataobj.getString("cates"))) {//车找人
                    intent.setClass(activity, TravelDetailActivity.class);
                    intent.putExtra("id", dataobj.getString("info_id"));
                    startActivityForResult(intent, 100);
                } else if ("3".equals(dataobj.getString("cates"))) {
                    intent.setClass(activity, EveryDayDetailActivity.class);
                    intent.putExtra("id", dataobj.getString("info_id"));
                    intent.putExtra("type", "1");
                    startActivityForResult(intent, 100);
                } else if ("6".equals(dataobj.getString("cates"))) {//车找货
                    intent.setClass(activity, CarForGoodsDetail.class);
                    intent.putExtra("id", dataobj.getString("info_id"));
                    intent.putExtra("type", "1");
                    startActivityForResult(intent, 100);
                } else if ("7".equals(dataobj.getString("cates"))) {//货找车
                    intent.setClass(activity, GoodsForCarDetail.class);
                    intent.putExtra("id", dataobj.getString("info_id"));
                    intent.putExtra("type", "1");
                    startActivityForResult(intent, 100);
                } else if ("9".equals(dataobj.getString("cates"))) {
                    intent.setClass(activity, BusDetailActivity.class);
                    intent.putExtra("id", dataobj.getString("info_id"));
                    startActivityForResult(intent, 100);
                }

            }
        });
    }

    @Override
    public void onLoadMoreRequested() {
        // Pull-to-refresh is disabled while a load-more is pending and re-enabled after the
        // delayed check.
        refreshLayout.setEnabled(false);
        recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Compares the total rows held, not the last page's size. With 7 rows the list is
                // marked finished; with 10 or more, page goes from 1 to 2 and the next page is
                // fetched.
                if (adapter.getData().size() < pageSize) {
                    adapter.loadMoreEnd(true);
                } else {
                    page++;
                    loadData();
                    // Called right after the asynchronous request is issued, before its response
                    // arrives.
                    adapter.loadMoreComplete();
                }

                refreshLayout.setEnabled(true);
            }
        }, 2000);
    }

    @Override
    public void onRefresh() {
        adapter.setEnableLoadMore(false); //这里的作用是防止下拉刷新的时候还可以上拉加载
        // After a one-second delay, reloads page 1. The spinner is cleared as soon as the request
        // is sent, and load-more is enabled again.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                page = 1;
                loadData();
                refreshLayout.setRefreshing(false);
                adapter.setEnableLoadMore(true);
            }
        }, 1000);
    }

    private void loadData() {
        RequestParams params = new RequestParams();
        // The category is always 0 here; the member is identified by the cached fxid value.
        params.put("cates", 0);
        params.put("member_id", UserInfoCache.getInstance(activity).getUserInfo("fxid"));
        params.put("page", page);
        params.put("pagesize", pageSize);
        params.toString();
        HttpHelper.get("https://carpool.example/mobile/info/unstart", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // Header names are matched case-sensitively, and an empty token value leaves the
                // stored token unchanged.
                for (Header header : headers) {
                    if (header.getName().equals("ACCESS-TOKEN")) {
                        if (!StringUtils.isEmpty(header.getValue())) {
                            AppConfig.accessToken = header.getValue();
                        }
                    }
                }

                JSONObject result = JSON.parseObject(new String(response));
                int errorCode = result.getIntValue("code");

                // Rolls back a page advanced by load-more when the server reports an error; e.g. a
                // page 3 request answered with code 1001 sets page to 2, so the next load-more
                // asks for page 3 again.
                if (errorCode != 0 && page > 1) {
                    page--;
                }
                if (errorCode == 0) {//获取数据成功
                    JSONObject data = result.getJSONObject("data");
                    JSONArray list = data.getJSONArray("list");
                    // A missing or empty list on page 1 clears the screen; on later pages it ends
                    // load-more instead.
                    if (list != null && list.size() != 0) {
                        if (page == 1) {
                            dataList.clear();
                            appendItems(list);
                            adapter.setNewData(dataList);
                        } else {//直接添加到末尾
                            appendItems(list);
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        if (page == 1) {//清除原数据
                            dataList.clear();
                            adapter.setNewData(dataList);
                        } else {
                            adapter.loadMoreEnd(false);
                        }
                    }
                } else if (errorCode == 1001){
                    DeviceTokenUtils.gettoken(activity);
                }else if (errorCode == 1005){
                    showToast2(result.getString("message"));
                }

            }

            @Override
            public void onFailure(int code, Header[] headers, byte[] response, Throwable throwable) {
                // A transport failure rolls page back as in the error-code case and shows a
                // failure toast.
                if (page > 1) {
                    page--;
                }
                ToastUtils.showShort(activity, "获取历史行程失败");
            }
        });
    }

}
