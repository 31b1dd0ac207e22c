/*
 * Shows a paged list of recommended items in a RecyclerView with pull-to-refresh and load-more.
 * Loading starts with regional ads (dataType "1") for the user's cached province, city and
 * district. When an ads page comes back with fewer than 10 items or none, it resets to page 1 and
 * sets currentType to "4" if the intent's type is "1", otherwise to the intent's type, and loads
 * that list. Items from both lists accumulate in dataList behind the adapter. Refresh returns to
 * page 1 of the ads; load-more fetches the next page of currentType. Tapping an item opens the
 * detail screen chosen by its numeric type.
 */
package com.cyrevik.app.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.cyrevik.app.R;
import com.cyrevik.app.activity.BaseActivity;
import com.cyrevik.app.adapter.ReconDetAdapter;
import com.cyrevik.app.HttpHelper;
import com.cyrevik.app.domain.Lesson;
import com.cyrevik.app.ui.user.UserInfoCache;
import com.cyrevik.app.ui.advertisting.AdverDetailActivity2;
import com.cyrevik.app.ui.general.GeneralDetailActivity2;
import com.cyrevik.app.ui.secondsell.SecondInfoActivity2;
import com.cyrevik.app.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class LoveInfoActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener {

    /**
     * Passed to the adapter in createAdapter and again through setNewData; appendData grows it and
     * the adapter is then told to redraw.
     */
    protected List<JSONObject> dataList = new ArrayList<>();
    protected ReconDetAdapter adapter;
    public RecyclerView recyclerView;
    protected Activity activity;
    private SwipeRefreshLayout refreshLayout;
    private int pageSize = 10;
    /**
     * Sent as pagesize on every request and used as the end threshold in onLoadMoreRequested; the
     * end-of-list checks in loadData compare with a literal 10, the same value.
     */
    private int pageSizeLimit = 10;//自动刷新加载个数
    private int totalCount = 0;
    /**
     * 1-based; reset to 1 on refresh and whenever loading switches from ads to the follow-up list.
     */
    private int pageNumber = 1;//数据表滚动 加载次数
    private TextView titleView;
    private String type;
    private List<Lesson> items = new ArrayList<>();
    private String infoId;

    /**
     * The list that load-more continues; per loadData, "1" is ads, "4" is the general list and "3"
     * is second-hand items.
     */
    private String currentType = "1";//当前数据 默认区域广告
    private String defaultType = "1";
    private int defaultInfoType = 3;


    /**
     * Appends in server order, keeps totalCount equal to the list size and stops the refresh
     * spinner.
     */
    private void appendData(JSONArray data) {
        for (int i = 0; i < data.size(); i++){
            JSONObject job = data.getJSONObject(i);
            dataList.add(job);
        }
        totalCount = dataList.size();
        refreshLayout.setRefreshing(false);
    }

    private void initViews() {

        // type picks the list that follows the ads: "1" means the general list filtered by area;
        // any other value is used directly as the next dataType, together with infoId.
        type = getIntent().getStringExtra("type");
        infoId = getIntent().getStringExtra("id");

        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText("猜你喜欢");

        recyclerView = (RecyclerView)findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        refreshLayout = (SwipeRefreshLayout)findViewById(R.id.srl);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeColors(Color.rgb(47, 223, 189));
        recyclerView.addItemDecoration(new com.luck.picture.lib.decoration.RecycleViewDivider(activity, LinearLayoutManager.VERTICAL, 0, R.color.divider_list));
        adapter = createAdapter();
        adapter.setOnLoadMoreListener(this,recyclerView);
        adapter.openLoadAnimation(BaseQuickAdapter.ALPHAIN);
        adapter.setEnableLoadMore(true);
        recyclerView.setAdapter(adapter);
        // Always 0 here, because dataList is still empty before the first load.
        totalCount = adapter.getData().size();

    }

    private ReconDetAdapter createAdapter() {
        adapter = new ReconDetAdapter(dataList);
        return adapter;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myhistory);
        activity = this;
        initViews();
        // Must follow initViews, which creates the adapter the listener is attached to.
        setItemClickListener();
        loadData(currentType);
    }

    private void loadData(String dataType) {

        RequestParams params = new RequestParams();
        if ("1".equals(dataType)){
            //请求当前地区范围内的区域广告
            params.put("op","unitary_advert");//获取区域广告
            params.put("adver_areapid",UserInfoCache.getInstance(activity).getUserInfo("province"));
            params.put("adver_areacid",UserInfoCache.getInstance(activity).getUserInfo("cityCode"));
            params.put("adver_areaxid",UserInfoCache.getInstance(activity).getUserInfo("districtCode"));
        }else if ("4".equals(dataType)){
            //请求当前地区范围内的综合分类
            params.put("op","local_general");//获取综合分类
            if (type.equals("1")){
                params.put("areapid",UserInfoCache.getInstance(activity).getUserInfo("province"));
                params.put("areacid",UserInfoCache.getInstance(activity).getUserInfo("cityCode"));
                params.put("areaxid",UserInfoCache.getInstance(activity).getUserInfo("districtCode"));
            }else {
                params.put("id",infoId);
            }

        }else if ("3".equals(dataType)){
            //请求二手用品
            params.put("op","second_hand");
            params.put("id",infoId);
        }
        // Paging parameters are added for every dataType, including values that match none of the
        // branches above.
        params.put("pagesize", pageSizeLimit);
        params.put("page", pageNumber);
        params.toString();
        String url = "https://api.example/xfapi/index.php?act=recommend";
        HttpHelper.get(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                ToastUtils.showShort(activity,"服务器访问失败");
            }
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                String json = new String(bytes);
                try {
                    JSONObject obj = JSON.parseObject(json);
                    // A datas object holding "error" is treated as a server error and shown;
                    // anything else is read as an array of items.
                    if (!(obj.get("datas") instanceof JSONObject && obj.getJSONObject("datas").containsKey("error"))) {
                        JSONArray data = obj.getJSONArray("datas");
                        if (data != null && data.size() != 0) {
                            // On page 1 only an ads response clears the list, so a refresh
                            // replaces old items. The follow-up list's page 1 appends after the
                            // ads: ads page 1 with 4 items clears, adds 4, then, because 4 < 10,
                            // requests page 1 of type "4" and appends its items.
                            if (pageNumber == 1) {
                                if (dataType.equals("1")){
                                    dataList.clear();
                                }
                                appendData(data);
                                adapter.setNewData(dataList);
                                // A short page means the source is exhausted: a follow-up list
                                // ends load-more, while ads hand over to the follow-up list.
                                if (data.size() < 10){
                                    if (!dataType.equals("1")){
                                        adapter.loadMoreEnd(false);
                                    }else {
                                        pageNumber = 1;
                                        if (type.equals("1")){
                                            currentType = "4";
                                        }else {
                                            currentType = type;
                                        }
                                        loadData(currentType);
                                    }
                                }
                            }else {
                                appendData(data);
                                adapter.notifyDataSetChanged();
                                if (data.size() < 10){
                                    if (!dataType.equals("1")){
                                        adapter.loadMoreEnd(false);
                                    }else {
                                        pageNumber = 1;
                                        if (type.equals("1")){
                                            currentType = "4";
                                        }else {
                                            currentType = type;
                                        }
                                        loadData(currentType);
                                    }
                                }
                            }
                        }else {
                            // An empty page on page 1 of the ads empties the list before
                            // switching. An empty follow-up page ends load-more.
                            if (!dataType.equals("1")){
                                adapter.loadMoreEnd(false);
                            }else {
                                if (pageNumber == 1) {
                                    dataList.clear();
                                    adapter.notifyDataSetChanged();
                                }
                                pageNumber = 1;
                                if (type.equals("1")){
                                    currentType = "4";
                                }else {
                                    currentType = type;
                                }
                                loadData(currentType);
                            }
                        }
                    } else {
                        ToastUtils.showShort(activity,obj.getJSONObject("datas").getString("error"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void setItemClickListener() {
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The item's type field picks the screen and is repeated as the info_type extra.
                // Items of any other type do nothing.
                JSONObject productJson = (JSONObject)adapter.getData().get(position);
                if (productJson.getIntValue("type")==1){//区域广告
                    startActivity(new Intent(activity,AdverDetailActivity2.class)
                            .putExtra("id",productJson.getString("id"))
                            .putExtra("info_type","1"));
                }else if (productJson.getIntValue("type")==3){//二手
                    startActivity(new Intent(activity,SecondInfoActivity2.class)
                            .putExtra("id",productJson.getString("id"))
                            .putExtra("info_type","3"));
                }else if (productJson.getIntValue("type")==4){//综合信息
                    startActivity(new Intent(activity,GeneralDetailActivity2.class)
                            .putExtra("id",productJson.getString("id"))
                            .putExtra("info_type","4"));
                }
            }
        });
    }
    @Override
    public void onLoadMoreRequested() {
        // Pull-to-refresh is disabled for the 2-second delay so the two loads do not overlap.
        refreshLayout.setEnabled(false);
        recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Ends loading when fewer than pageSizeLimit items are shown in total. Otherwise
                // it requests the next page of currentType; loadMoreComplete is called as soon as
                // that request is sent, not when it returns.
                if (adapter.getData().size() < pageSizeLimit){
                    adapter.loadMoreEnd(true);
                }else {
                    pageNumber++;
                    loadData(currentType);
                    adapter.loadMoreComplete();
                }
                refreshLayout.setEnabled(true);
            }
        },2000);
    }

    @Override
    public void onRefresh() {
        // Load-more is disabled during the 1-second delay. After it, paging and currentType reset
        // and ads page 1 is loaded; a non-empty response then clears dataList.
        adapter.setEnableLoadMore(false);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                pageNumber = 1;
                currentType = defaultType;
                loadData("1");
                refreshLayout.setRefreshing(false);
                adapter.setEnableLoadMore(true);
            }
        },1000);
    }

}
