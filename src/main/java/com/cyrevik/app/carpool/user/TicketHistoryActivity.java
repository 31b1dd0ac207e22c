/*
 * Shows the user's bus tickets in two lists: current tickets of type "1" in the first
 * RecyclerView, and paged history of type "2" in the second. Each onResume calls loadTickets,
 * which resets the shared page counter to 1 and then, on failure or on code 0, starts
 * loadMoreTickets for history page 1. Later history pages come from onLoadMoreRequested, which
 * increments page. Buttons on current-ticket rows either open a boarding confirmation dialog,
 * whose confirm posts to the server and reloads, or start TicketBackMoneyActivity with a
 * RefundTicket. Every successful response copies a non-empty ACCESS-TOKEN header into
 * AppConfig.accessToken, and tab titles come from menu entries read from UserInfoCache or fetched
 * from the server.
 */
package com.cyrevik.app.carpool.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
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
import com.cyrevik.app.adapter.TicketUserAdapter;
import com.cyrevik.app.adapter.TicketUserAdapter2;
import com.cyrevik.app.adapter.MenuTabAdapter;
import com.cyrevik.app.dialog.SureDialog;
import com.cyrevik.app.AppConfig;
import com.cyrevik.app.bean.RefundTicket;
import com.cyrevik.app.carpool.bus.TicketBackMoneyActivity;
import com.cyrevik.app.HttpHelper;
import com.cyrevik.app.ui.user.UserInfoCache;
import com.cyrevik.app.utils.StringUtils;
import com.cyrevik.app.utils.ToastUtils;
import com.cyrevik.app.utils.DeviceTokenUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class TicketHistoryActivity extends BaseActivity implements View.OnClickListener,BaseQuickAdapter.RequestLoadMoreListener {

    /**
     * Shows current tickets (type "1") through ticketAdapter; this list has no load-more hook.
     */
    private RecyclerView recyclerView;
    /**
     * Shows history tickets (type "2") through ticketAdapter2, the only list wired for load-more.
     */
    private RecyclerView recyclerView2;

    /**
     * Backing list of ticketAdapter; loadTickets clears and refills it on each successful reply
     * and never appends to it.
     */
    protected List<JSONObject> tickets = new ArrayList<>();
    /**
     * Backing list of ticketAdapter2; cleared for history page 1 and extended by appendTickets on
     * later pages.
     */
    protected List<JSONObject> historyTickets = new ArrayList<>();
    /**
     * Menu entries whose "value" string becomes a tab title; filled by loadMenus from the cache or
     * by requestMenus from the server.
     */
    protected List<JSONObject> menus = new ArrayList<>();

    protected TicketUserAdapter ticketAdapter;
    protected TicketUserAdapter2 ticketAdapter2;

    private TabLayout tabLayout;
    private MenuTabAdapter menuAdapter;

    protected Context context;
    /**
     * Threshold used by onLoadMoreRequested: a history list holding fewer items than this counts
     * as complete. It matches the pagesize of 10 sent by loadMoreTickets.
     */
    private int pageSize = 10;
    /**
     * 1-based history page number shared by three methods: loadTickets resets it to 1,
     * onLoadMoreRequested increments it, and loadMoreTickets sends it and uses it to choose
     * between replacing and appending.
     */
    private int page = 1;

    /**
     * Adds each element of array to the end of historyTickets, in order, and refreshes
     * ticketAdapter2. Callers decide beforehand whether the list should be cleared first.
     */
    private void appendTickets(JSONArray array, String type) {
        for (int i = 0; i < array.size(); i++) {
            JSONObject jsonObject = array.getJSONObject(i);
            historyTickets.add(jsonObject);
        }
        ticketAdapter2.notifyDataSetChanged();
    }

    /**
     * The left button only dismisses. On the right button, type "1" only dismisses, while any
     * other type dismisses and then calls confirmBoarding with id and train_number, so a ticket is
     * confirmed only after the user accepts.
     */
    private void showConfirmDialog(String msg, Boolean leftButton, Boolean rightButton, String type, String id, String train_number) {
        SureDialog dialog = new SureDialog(context,msg,leftButton,rightButton);
        dialog.show();
        dialog.setOnLeftBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setOnRightBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (type.equals("1")){
                    dialog.dismiss();
                } else {
                    dialog.dismiss();
                    confirmBoarding(id, train_number);
                }
            }
        });
    }

    /**
     * 确认上车
     */
    private void confirmBoarding(String ticketid, String train_number) {
        // Posts ticketid and train_number to the aboard endpoint. The current list is reloaded on
        // failure and on code 0. Code 1001 calls DeviceTokenUtils.gettoken and code 1005 shows the
        // server's message; other codes and parse errors change nothing on screen.
        RequestParams params = new RequestParams();
        params.put("ticketid",ticketid);
        params.put("train_number",train_number);
        HttpHelper.post("https://carpool.example/mobile/order/payment/aboard",params,new AsyncHttpResponseHandler(){
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                ToastUtils.showShort(context, "当前购票记录失败");
                loadTickets("1");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                for (Header header : headers){
                    if (header.getName().equals("ACCESS-TOKEN") && !StringUtils.isEmpty(header.getValue())){
                        AppConfig.accessToken = header.getValue();
                    }
                }
                try {
                    // A body that fails to parse, or lacks the expected fields, ends in the catch
                    // and is only logged.
                    JSONObject jsonObject = JSON.parseObject(new String(responseBody));
                    int code = jsonObject.getIntValue("code");
                    if (code==0){
                        loadTickets("1");
                        showToast2("您已确认上车");
                    }else if (code==1001){
                        DeviceTokenUtils.gettoken(context);
                    }else if (code==1005){
                        showToast2(jsonObject.getString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        // Must run before the tab loop below. The loop reads menus only once, so requestMenus
        // adds tabs itself for entries it appends later.
        loadMenus();

        recyclerView = (RecyclerView)findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new com.luck.picture.lib.decoration.RecycleViewDivider(
                context,1,15,R.color.divider_color));
        ticketAdapter = createAdapter();
        ticketAdapter.openLoadAnimation(BaseQuickAdapter.ALPHAIN);
        recyclerView.setAdapter(ticketAdapter);

        // The second list repeats the first list's setup, then adds load-more on top.
        recyclerView2 = (RecyclerView)findViewById(R.id.recyclerView2);
        LinearLayoutManager layoutManager2 = new LinearLayoutManager(this);
        recyclerView2.setLayoutManager(layoutManager2);
        recyclerView2.addItemDecoration(new com.luck.picture.lib.decoration.RecycleViewDivider(
                context,1,15,R.color.divider_color));
        ticketAdapter2 = createAdapter2();
        // Registers this activity as the load-more listener, so reaching the bottom of
        // recyclerView2 calls onLoadMoreRequested. The first list is filled by a single request of
        // up to 100 tickets instead.
        ticketAdapter2.setOnLoadMoreListener(this, recyclerView2);
        ticketAdapter2.openLoadAnimation(BaseQuickAdapter.ALPHAIN);
        ticketAdapter2.setEnableLoadMore(true);
        recyclerView2.setAdapter(ticketAdapter2);

        // tab菜单设置
        tabLayout=(TabLayout)findViewById(R.id.tl_menu);
        // menuAdapter wraps the same menus list; selecting a tab only asks it to redraw.
        menuAdapter = new MenuTabAdapter(context,menus);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        // Adds one tab per cached menu entry, titled with its "value". When the cache was empty,
        // this loop adds nothing and the tabs arrive later from requestMenus.
        for (int i = 0; i < menus.size(); i++) {
            tabLayout.addTab(tabLayout.newTab().setText(menus.get(i).getString("value")), i);
        }
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tabP) {
                menuAdapter.notifyDataSetChanged();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tabP) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tabP) {

            }
        });
    }

    /**
     * Builds the first-list adapter over tickets, stores it in the field and returns it, so the
     * adapter and this activity work on the same list instance.
     */
    private TicketUserAdapter createAdapter(){
        ticketAdapter = new TicketUserAdapter(tickets);
        return ticketAdapter;
    }

    /**
     * 获取用户订单列表
     */
    private void loadTickets(String type) {
        // Resetting page here makes the chained loadMoreTickets("2") fetch history page 1, so each
        // resume replaces the history list rather than appending after the last page seen.
        page = 1;
        RequestParams params = new RequestParams();
        params.put("types",type);
        params.put("page",1);
        // Current tickets are fetched in one request of up to 100, with no paging.
        params.put("pagesize",100);
        HttpHelper.get("https://carpool.example/mobile/info/rbs/ticketlist",params,new AsyncHttpResponseHandler(){
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // History is still loaded when the request for current tickets fails.
                loadMoreTickets("2");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                for (Header header : headers){
                    if (header.getName().equals("ACCESS-TOKEN") && !StringUtils.isEmpty(header.getValue())){
                        AppConfig.accessToken = header.getValue();
                    }
                }
                try {
                    JSONObject jsonObject = JSON.parseObject(new String(responseBody));
                    int code = jsonObject.getIntValue("code");
                    if (code==0){
                        // The history request starts before this reply is parsed, so the two lists
                        // load independently.
                        loadMoreTickets("2");
                        JSONObject dataInfo = jsonObject.getJSONObject("data");
                        JSONArray tickets1 = dataInfo.getJSONArray("list");
                        // On a non-empty reply, both backing lists are cleared and tickets is
                        // refilled in server order. historyTickets is refilled by the history
                        // request started above.
                        if (tickets1 != null && tickets1.size() != 0) {
                            tickets.clear();
                            historyTickets.clear();
                            for (int i = 0; i < tickets1.size(); i++) {
                                JSONObject objectItem = tickets1.getJSONObject(i);
                                tickets.add(objectItem);
                            }
                            ticketAdapter.setNewData(tickets);
                            ticketAdapter.notifyDataSetChanged();
                        }else {
                            // An empty or missing list clears only tickets; historyTickets is left
                            // for the history reply to replace.
                            tickets.clear();
                            ticketAdapter.notifyDataSetChanged();
                        }
                    }else if (code==1001){
                        // Code 1001 calls DeviceTokenUtils.gettoken, code 1005 shows the server's
                        // message, and any other non-zero code leaves both lists unchanged.
                        DeviceTokenUtils.gettoken(context);
                    }else if (code==1005){
                        showToast2(jsonObject.getString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Builds the history adapter over historyTickets and keeps it in ticketAdapter2, mirroring
     * createAdapter.
     */
    private TicketUserAdapter2 createAdapter2(){
        ticketAdapter2 = new TicketUserAdapter2(historyTickets);
        return ticketAdapter2;
    }

    /**
     * 获取用户订单列表
     */
    private void loadMoreTickets(String type) {
        // Fetches one history page of 10 for the given type at the current page. On page 1 the
        // reply replaces historyTickets; later pages are appended. An empty page 1 empties the
        // list, and an empty later page ends load-more. On failure a toast is shown and page is
        // left unchanged.
        RequestParams params = new RequestParams();
        params.put("types",type);
        params.put("page",page);
        params.put("pagesize",10);
        HttpHelper.get("https://carpool.example/mobile/info/rbs/ticketlist",params,new AsyncHttpResponseHandler(){
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                ToastUtils.showShort(context, "当前购票记录失败");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                for (Header header : headers){
                    if (header.getName().equals("ACCESS-TOKEN") && !StringUtils.isEmpty(header.getValue())){
                        AppConfig.accessToken = header.getValue();
                    }
                }
                try {
                    JSONObject jsonObject = JSON.parseObject(new String(responseBody));
                    int code = jsonObject.getIntValue("code");
                    if (code==0){
                        JSONObject dataInfo = jsonObject.getJSONObject("data");
                        JSONArray tickets1 = dataInfo.getJSONArray("list");
                        if (tickets1 != null && tickets1.size() != 0) {
                            if(page == 1){
                                historyTickets.clear();
                                appendTickets(tickets1,type);
                                ticketAdapter2.setNewData(historyTickets);
                            }else{
                                appendTickets(tickets1,type);
                                ticketAdapter2.notifyDataSetChanged();
                            }
                        } else {
                            if(page == 1){
                                historyTickets.clear();
                                ticketAdapter2.setNewData(historyTickets);
                            }else{
                                // Passing false keeps the end-of-list footer visible, unlike the
                                // true passed from onLoadMoreRequested.
                                ticketAdapter2.loadMoreEnd(false);
                            }
                        }
                    }else if (code==1001){
                        DeviceTokenUtils.gettoken(context);
                    }else if (code==1005){
                        showToast2(jsonObject.getString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void setItemChildClickListener() {
        // Only the current-ticket list gets child-click handling.
        ticketAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                switch (view.getId()){
                    case R.id.tv_sure:
                        JSONObject ticketsinfo = (JSONObject) adapter.getData().get(position);
                        String id = ticketsinfo.getString("id");
                        String train_number = ticketsinfo.getString("train_number");
                        // Type "2" makes the dialog's right button go on to confirmBoarding.
                        showConfirmDialog("请确认您已上车", true, true,"2", id, train_number);
                        break;
                    case R.id.tv_tuikuan:
                        // Copies the five fields the refund screen reads into a RefundTicket and
                        // passes it as the "refundTicket" extra. A field missing from the item is
                        // set as null.
                        JSONObject ticketsinfo1 = (JSONObject) adapter.getData().get(position);
                        RefundTicket refundTicket = new RefundTicket();
                        refundTicket.setDeparture(ticketsinfo1.getString("departure"));
                        refundTicket.setOrdersn(ticketsinfo1.getString("ordersn"));
                        refundTicket.setPaytype(ticketsinfo1.getString("paytype"));
                        refundTicket.setPrice(ticketsinfo1.getString("price"));
                        refundTicket.setRefund_fee(ticketsinfo1.getString("refund_fee"));
                        startActivity(new Intent(context, TicketBackMoneyActivity.class)
                                .putExtra("refundTicket", refundTicket));
                        break;
                }
            }
        });
    }


    /**
     * 读取本地数据
     */
    private void loadMenus() {
        // The cached value is the raw body saved by requestMenus, so it has the same code/data
        // shape as the server reply. Only a non-empty cache is parsed; a cached body whose code is
        // not 0 adds no menus and does not trigger a new request.
        String iomenus = UserInfoCache.getInstance(context).getUserInfo("trmenus");
        if (!StringUtils.isEmpty(iomenus)){
            try {
                JSONObject jsonObject = JSON.parseObject(iomenus);
                int code = jsonObject.getIntValue("code");
                if (code==0){
                    JSONArray datas = jsonObject.getJSONArray("data");
                    for (int i=0; i<datas.size(); i++){
                        JSONObject menu = datas.getJSONObject(i);
                        this.menus.add(menu);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else {
            // With no cache, the menus come from the network, and the callback adds tabs to
            // tabLayout, which initViews assigns later in the same call.
            requestMenus();
        }
    }

    /**
     * 请求菜单数据
     */
    private void requestMenus(){
        // Failure is ignored: menus stay empty and no tabs appear, while a later visit still finds
        // no cache and asks again.
        HttpHelper.get("https://carpool.example/mobile/info/trmenus",new RequestParams(),new AsyncHttpResponseHandler(){
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                for (Header header : headers){
                    if (header.getName().equals("ACCESS-TOKEN") && !StringUtils.isEmpty(header.getValue())){
                        AppConfig.accessToken = header.getValue();
                    }
                }
                try {
                    String rt = new String(responseBody);
                    JSONObject jsonObject = JSON.parseObject(rt);
                    int code = jsonObject.getIntValue("code");
                    if (code==0){
                        // 缓存菜单数据
                        UserInfoCache.getInstance(context).setUserInfo("trmenus",rt);
                        JSONArray datas = jsonObject.getJSONArray("data");
                        for (int i=0; i<datas.size(); i++){
                            JSONObject menu = datas.getJSONObject(i);
                            menus.add(menu);
                            // Tabs are appended after any existing ones, with no index.
                            tabLayout.addTab(tabLayout.newTab().setText(menu.getString("value")));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }



    /**
     * 点击监听
     */
    @Override
    public void onClick(View v) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tickethistory);
        // context has to be set before initViews, which passes it to the dividers, MenuTabAdapter
        // and UserInfoCache.
        context = this;
        initViews();
        // Runs after initViews because it attaches to ticketAdapter, which is created there.
        setItemChildClickListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads both lists on every resume, including the first one after onCreate and each
        // return from the refund screen.
        loadTickets("1");
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onLoadMoreRequested() {
        // The check runs 2000 ms later on the UI thread, and the total history size decides, not
        // the size of the last page. With 7 items, load-more ends; with 10 items, page becomes 2
        // and another page is requested. loadMoreComplete is called as soon as the request is
        // sent, not when its reply arrives.
        recyclerView2.postDelayed(new Runnable() {
            @Override
            public void run() {

                if(ticketAdapter2.getData().size()<pageSize){
                    ticketAdapter2.loadMoreEnd(true);//参数为ture则没有数据后不显示"正在加载中"，false相反
                }else{
                    page++;
                    loadMoreTickets("2");
                    ticketAdapter2.loadMoreComplete();
                }
            }
        },2000);
    }
}
