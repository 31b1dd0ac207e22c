/*
 * Promoter dashboard: a header with profile and award totals, plus a paged RecyclerView that
 * switches between an award list and a cash list through a RadioGroup. Both lists share the items
 * collection, pageIndex and tabGeneration. AppConfig.promoterTab decides which loader
 * pull-to-refresh and load-more call. Each request captures the page and tab generation at send
 * time, so replies for a tab the user has left are dropped, and failed later pages roll pageIndex
 * back. Load-more waits 2 seconds and refresh waits 1 second before sending.
 */
package com.cyrevik.app.ui.promoter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.facebook.drawee.view.SimpleDraweeView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.cyrevik.app.R;
import com.cyrevik.app.AppConfig;
import com.cyrevik.app.HttpHelper;
import com.cyrevik.app.activity.BaseActivity;
import com.cyrevik.app.carpool.CarShareActivity;
import com.cyrevik.app.ui.user.UserInfoCache;
import com.cyrevik.app.ui.agent.adapter.PromoterAdapter;
import com.cyrevik.app.utils.StringUtils;
import com.cyrevik.app.utils.DeviceTokenUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class PromoterHomeActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,View.OnClickListener
        ,RadioGroup.OnCheckedChangeListener, BaseQuickAdapter.RequestLoadMoreListener {
    private Context context;
    private  SimpleDraweeView avatarView;
    private   TextView nameView;
    private   TextView promoterNumView;
    private   TextView totalAwardView;
    private  TextView withdrawnView;
    private   TextView residueView;
    private   TextView withdrawButton;
    private   RelativeLayout vipLayout;
    public   RecyclerView recyclerView;
    private  Button shareButton;
    /**
     * One list serves both tabs. A page-1 reply clears it and later pages append to it, so the
     * adapter always shows whichever tab loaded last.
     */
    protected  List<JSONObject> items = new ArrayList<>();
    protected PromoterAdapter adapter;
    /**
     * Sent as pagesize. onLoadMoreRequested also uses it as the threshold: fewer loaded rows than
     * this means there are no more pages.
     */
    private int pageSize=10;
    /**
     * 1-based page number for the next request. Tab changes and refresh reset it, load-more
     * increments it, and a failed later page rolls it back.
     */
    private int pageIndex=1;
    /**
     * Incremented on every tab switch. Each request keeps its own copy, and a success reply whose
     * copy no longer matches is ignored.
     */
    private int tabGeneration;
    private RadioGroup radioGroup;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Adds rows and stops the refresh spinner but does not notify the adapter. Callers do that
     * with setNewData or notifyDataSetChanged.
     */
    private void appendItems(JSONArray array) {
        for (int i = 0; i < array.size(); i++) {
            JSONObject item = array.getJSONObject(i);
            items.add(item);
        }
        refreshLayout.setRefreshing(false);
    }

    private PromoterAdapter createAdapter() {
        // Assigns the field as a side effect and returns the same instance.
        return  adapter = new PromoterAdapter(items);
    }

    private void initViews(){
        avatarView=(SimpleDraweeView)findViewById(R.id.iv_avatar);
        nameView=(TextView)findViewById(R.id.tv_name);
        promoterNumView=(TextView)findViewById(R.id.tv_pronum);
        totalAwardView=(TextView)findViewById(R.id.tv_yibinumber);
        withdrawnView=(TextView)findViewById(R.id.tv_yitixian);
        residueView=(TextView)findViewById(R.id.tv_ybsy);
        withdrawButton=(TextView)findViewById(R.id.tv_tixian);
        withdrawButton.setOnClickListener(this);
        vipLayout= (RelativeLayout) findViewById(R.id.rl_vip);
        vipLayout.setOnClickListener(this);
        shareButton=(Button) findViewById(R.id.btn_zhuanfa);
        shareButton.setOnClickListener(this);
        radioGroup=(RadioGroup)findViewById(R.id.radiogroup);
        radioGroup.setOnCheckedChangeListener(this);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        refreshLayout=(SwipeRefreshLayout)findViewById(R.id.srl);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeColors(Color.rgb(47, 223, 189));
        com.luck.picture.lib.decoration.RecycleViewDivider decoration = new com.luck.picture.lib.decoration.RecycleViewDivider(context, LinearLayoutManager.VERTICAL, 15, R.color.divider_color);
        recyclerView.addItemDecoration(decoration);
        adapter = createAdapter();
        // Load-more is attached to recyclerView, which calls onLoadMoreRequested when the user
        // reaches the end of the list.
        adapter.setOnLoadMoreListener(this, recyclerView);
        adapter.openLoadAnimation(BaseQuickAdapter.ALPHAIN);
        adapter.setEnableLoadMore(true);
        recyclerView.setAdapter(adapter);



        // The first list load is always the award list at page 1 and generation 0, whatever
        // AppConfig.promoterTab currently holds. Refresh and load-more go by that field instead.
        loadAwardList();
    }

    private void loadPromoterInfo() {
        RequestParams params = new RequestParams();
        params.put("member_id", UserInfoCache.getInstance(context).getUserInfo("fxid"));
        HttpHelper.get("https://api.example/mobile/mark/promoter", params, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                showToast2("获取推广员信息失败");
            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                //获取token
                for (Header header : headers) {
                    if (header.getName().equals("ACCESS-TOKEN")) {
                        if (!StringUtils.isEmpty(header.getValue()))
                            AppConfig.accessToken = header.getValue();
                    }
                }
                String s = new String(responseBody);
                try {
                    JSONObject result = JSON.parseObject(s);
                    if (result.getIntValue("code") == 0) {
                        JSONObject info = result.getJSONObject("data");
                        nameView.setText(info.getString("member_nickname"));
                        avatarView.setImageURI(info.getString("member_avatar"));
                        totalAwardView.setText(info.getString("award_total")+"个 = "+info.getString("award_total_money")+"元");
                        withdrawnView.setText(info.getString("award_withdraw")+"个 = "+info.getString("award_withdraw_money")+"元");
                        residueView.setText(info.getString("award_residue")+"个 = "+info.getString("award_residue_money")+"元");
                        promoterNumView.setText("推广人数："+info.getString("promotion_num"));
                        // The VIP entry is shown only when is_withdraw_1 is exactly "0", and
                        // hidden for any other value, including a missing one.
                        if("0".equals(info.getString("is_withdraw_1"))){
                            vipLayout.setVisibility(View.VISIBLE);
                        }else{
                            vipLayout.setVisibility(View.GONE);
                        }

                    }else  if (result.getIntValue("code") == 1001) {
                        DeviceTokenUtils.gettoken(context);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }


    private void loadAwardList() {
        RequestParams params = new RequestParams();
        params.put("member_id", UserInfoCache.getInstance(context).getUserInfo("fxid"));
        params.put("page", pageIndex);
        params.put("pagesize", pageSize);
        // Captured at send time, because pageIndex and tabGeneration may change before the reply
        // arrives.
        final int page = pageIndex;
        final int generation = tabGeneration;
        HttpHelper.get("https://api.example/mobile/mark/awardlist", params, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Example: page 2 fails with the tab unchanged and no newer page sent, so
                // pageIndex goes from 2 back to 1 and the next load-more asks for page 2 again.
                // Page 1 is never decremented below 1.
                if (generation == tabGeneration && page > 1 && pageIndex == page) {
                    pageIndex--;
                }
                showToast2("服务器访问失败");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Example: sent under generation 0, then the user switches tab, making it 1, and
                // this reply is discarded. The failure path above still shows its toast.
                if (generation != tabGeneration) {
                    return;
                }
                String s = new String(responseBody);
                try {
                    JSONObject result = JSON.parseObject(s);
                    if (result.getIntValue("code") == 0) {
                        JSONArray data = result.getJSONArray("data");
                        if (data == null || data.size() == 0) {
                            // An empty first page empties the list. An empty later page tells the
                            // adapter there is no more data.
                            if (page == 1) {
                                items.clear();
                                adapter.setNewData(items);
                            } else {
                                adapter.loadMoreEnd(false);
                            }
                        } else {
                            // A first page replaces the contents, and a later page is appended to
                            // them.
                            if (page == 1) {
                                items.clear();
                                appendItems(data);
                                adapter.setNewData(items);
                            } else {
                                appendItems(data);
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }else  if (result.getIntValue("code") == 1001) {
                        DeviceTokenUtils.gettoken(context);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * Same paging, generation and rollback rules as loadAwardList, applied to the cash list
     * endpoint.
     */
    private void loadCashList() {
        RequestParams params = new RequestParams();
        params.put("member_id", UserInfoCache.getInstance(context).getUserInfo("fxid"));
        params.put("page", pageIndex);
        params.put("pagesize", pageSize);
        final int page = pageIndex;
        final int generation = tabGeneration;
        HttpHelper.get("https://api.example/mobile/mark/cashlist", params, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                if (generation == tabGeneration && page > 1 && pageIndex == page) {
                    pageIndex--;
                }
                showToast2("服务器访问失败");
            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (generation != tabGeneration) {
                    return;
                }
                String s = new String(responseBody);
                try {
                    JSONObject result = JSON.parseObject(s);
                    if (result.getIntValue("code") == 0) {
                        JSONArray data = result.getJSONArray("data");
                        if (data == null || data.size() == 0) {
                            if(page==1){
                                items.clear();
                                adapter.setNewData(items);
                            }else{
                                adapter.loadMoreEnd(false);
                            }
                        } else {
                            if(page==1){
                                items.clear();
                                appendItems(data);
                                adapter.setNewData(items);
                            }else{
                                appendItems(data);
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }else  if (result.getIntValue("code") == 1001) {
                        DeviceTokenUtils.gettoken(context);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * Passes a fixed path and title to CarShareActivity.
     */
    private void openShare(){
        Intent intent=new Intent(context,CarShareActivity.class);
        intent.putExtra("path","/pages/index/index");
        intent.putExtra("title","私家车、出租车、客车、货车免费入住。人人出行，方便你我！");
        startActivity(intent);
    }
    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        // Resets to page 1 and bumps the generation before sending, so in-flight replies from
        // either list are dropped. The tab string is what refresh and load-more use to choose a
        // loader.
        switch (checkedId) {
            case R.id.rb1:
                AppConfig.promoterTab = "jiangli";
                pageIndex = 1;
                tabGeneration++;
                loadAwardList();
                break;
            case R.id.rb2:
                AppConfig.promoterTab = "tixian";
                pageIndex = 1;
                tabGeneration++;
                loadCashList();
                break;

            default:
                break;
        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_tixian:
                startActivity(new Intent(context, PromoteTixianActivity.class));
                break;
            case R.id.btn_zhuanfa:
                openShare();
                break;
            case R.id.rl_vip:
                startActivity(new Intent(context, ToVipActivity.class));
                break;
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promoter);
        this.context=PromoterHomeActivity.this;
        initViews();
        loadPromoterInfo();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onLoadMoreRequested() {
        // Refresh is disabled during the 2-second delay so both cannot run at once. Example: 7
        // rows with pageSize 10 ends loading, while 10 rows requests the next page.
        // loadMoreComplete is called right after sending, before any reply.
        refreshLayout.setEnabled(false);
        recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (adapter.getData().size() < pageSize) {
                    adapter.loadMoreEnd(true);
                } else {
                    pageIndex++;
                    // If promoterTab matches neither value, no request is sent but pageIndex has
                    // already been incremented.
                    if(AppConfig.promoterTab.equals("jiangli")){
                        loadAwardList();
                    }else if(AppConfig.promoterTab.equals("tixian")){
                        loadCashList();
                    }
                    adapter.loadMoreComplete();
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
        // Load-more is off during the 1-second delay. After it, page 1 of the current tab is
        // requested. tabGeneration is not bumped, so an in-flight later page can still be appended
        // after the new first page. The spinner stops as soon as the request is sent, not when it
        // returns.
        adapter.setEnableLoadMore(false);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                pageIndex = 1;
                if(AppConfig.promoterTab.equals("jiangli")){
                    loadAwardList();
                }else if(AppConfig.promoterTab.equals("tixian")){
                    loadCashList();
                }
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
