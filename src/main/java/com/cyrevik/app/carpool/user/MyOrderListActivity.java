/*
 * Lists the user's itineraries in a paged list that can be refreshed by swiping, with one tab per
 * menu category. Menus come from the cached "menus" entry in UserInfoCache, or from the itmenus
 * endpoint when that entry is empty, and the endpoint response then fills the cache. The selected
 * tab's name becomes cateType, with "2" and "3" swapped. loadOrders sends cateType, page and
 * pageSize to the itineraries endpoint, replaces the list on page 1 and appends to it otherwise.
 * Tab changes, pull-to-refresh, load-more and returning from a detail screen each reset or advance
 * page and then call loadOrders. Tapping a row opens a detail screen chosen by the row's cates
 * value.
 */
package com.cyrevik.app.carpool.user;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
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
import com.cyrevik.app.adapter.MenuTabAdapter;
import com.cyrevik.app.adapter.MyXinchenAdapter;
import com.cyrevik.app.carpool.bus.BusDetailActivity;
import com.cyrevik.app.carpool.cdd.CddDetailActivity;
import com.cyrevik.app.carpool.cfg.CarForGoodsDetail;
import com.cyrevik.app.carpool.cvu.CvuDetailActivty;
import com.cyrevik.app.carpool.edc.EveryDayDetailActivity;
import com.cyrevik.app.carpool.freecar.TravelDetailActivity;
import com.cyrevik.app.carpool.gfc.GoodsForCarDetail;
import com.cyrevik.app.carpool.pfc.PersonForCarDetailActivity;
import com.cyrevik.app.ui.user.UserInfoCache;
import com.cyrevik.app.utils.DeviceTokenUtils;
import com.cyrevik.app.utils.StringUtils;
import com.cyrevik.app.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class MyOrderListActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener {

    protected Activity activity;
    public RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private String userId;//用户ID
    protected MyXinchenAdapter adapter;
    /**
     * The adapter is built on this same list, so adding rows here and notifying the adapter shows
     * them.
     */
    protected List<JSONObject> orders = new ArrayList<>();
    protected List<JSONObject> menus = new ArrayList<>();
    /**
     * Rows per request; onLoadMoreRequested also compares the list size with this value to decide
     * whether more pages may exist.
     */
    private int pageSize = 10;  //每次请求10条数据
    /**
     * Starts at 1; whenever it is 1, loadOrders replaces the list instead of appending to it.
     */
    private int page = 1;
    private TabLayout tabLayout;
    /**
     * Index of the menu that matches the requested category; handler message 1 selects that tab.
     */
    private int tabPosition = 0;
    private MenuTabAdapter menuTabAdapter;
    /**
     * Category sent as cates. It comes from the catetype extra, from a menu name with "2" and "3"
     * swapped, or from the first menu.
     */
    private String cateType;

    private void appendOrders(JSONArray jsonArray) {
        for (int i = 0; i < jsonArray.size(); i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            orders.add(jsonObject);
        }
        // Also stops the pull-to-refresh spinner, since every successful non-empty load passes
        // through here.
        refreshLayout.setRefreshing(false);
    }

    private void initViews() {
        if(!StringUtils.isEmpty(getIntent().getStringExtra("catetype"))){
            cateType = getIntent().getStringExtra("catetype");
        }
        // loadMenus runs before the views are bound, but it only posts handler messages. Those are
        // handled after onCreate returns, when tabLayout and adapter are set.
        loadMenus();
        userId = getIntent().getStringExtra("userid");
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.srl);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeColors(Color.rgb(47, 223, 189));
        recyclerView.addItemDecoration(new com.luck.picture.lib.decoration.RecycleViewDivider(activity, LinearLayoutManager.VERTICAL, 15, R.color.divider_color));//显示分割线
        adapter = createAdapter();
        adapter.setOnLoadMoreListener(this, recyclerView);
        adapter.openLoadAnimation(1);
        adapter.setEnableLoadMore(true);
        recyclerView.setAdapter(adapter);

        // Cached menus become tabs before the listener below is registered, so adding them does
        // not reach it. The first load then comes from handler message 2, while tabs added later
        // by fetchMenus do reach the listener.
        tabLayout = (TabLayout)activity.findViewById(R.id.tl_menu);
        menuTabAdapter = new MenuTabAdapter(activity,menus);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        for(int i = 0;i<menus.size();i++){
            tabLayout.addTab(tabLayout.newTab().setText(menus.get(i).getString("value")),i);
        }
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                menuTabAdapter.notifyDataSetChanged();
                adapter.notifyDataSetChanged();
                adapter.loadMoreEnd(false);
                // A new category restarts at the first page, and the old rows are dropped before
                // the request.
                page = 1;
                cateType = menus.get(tab.getPosition()).getString("name");//此处为了和拼车端的进行统一
                // Menu names "2" and "3" are sent as each other's code: a tab named "2" requests
                // cates "3", a tab named "3" requests "2", and other names pass through unchanged.
                if("2".equals(cateType)){
                    cateType = "3";
                }else if("3".equals(cateType)){
                    cateType = "2";
                }
                orders.clear();
                loadOrders();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * The adapter is built on the orders field itself rather than on a copy.
     */
    private MyXinchenAdapter createAdapter() {
        adapter = new MyXinchenAdapter(orders);
        return adapter;
    }

    private void setItemClickListener() {
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapte, View view, int i) {
                // Row data is read back from the adapter, which holds the same list as orders.
                JSONObject orderInfo = (JSONObject) adapte.getData().get(i);
                Intent intent = new Intent();
                // cates picks the detail screen. Values 8 and 4 both open CvuDetailActivty and
                // differ only in the cate extra ("txi" or "cvu"). A value not listed here does
                // nothing. Every branch uses request code 100, which onActivityResult matches.
                if("8".equals(orderInfo.getString("cates"))) {//的士乘客订单明细
                    intent.setClass(activity,CvuDetailActivty.class);
                    intent.putExtra("id",orderInfo.getString("info_id"));
                    intent.putExtra("status",orderInfo.getString("status"));
                    intent.putExtra("cate","txi");
                    startActivityForResult(intent,100);
                }else if("4".equals(orderInfo.getString("cates"))){
                    intent.setClass(activity,CvuDetailActivty.class);
                    intent.putExtra("id",orderInfo.getString("info_id"));
                    intent.putExtra("status",orderInfo.getString("status"));
                    intent.putExtra("cate","cvu");
                    startActivityForResult(intent,100);
                }else if("5".equals(orderInfo.getString("cates"))){
                    intent.setClass(activity,CddDetailActivity.class);
                    intent.putExtra("id",orderInfo.getString("info_id"));
                    intent.putExtra("status",orderInfo.getString("status"));
                    startActivityForResult(intent,100);
                }else if("1".equals(orderInfo.getString("cates"))){//人找车
                    intent.setClass(activity,PersonForCarDetailActivity.class);
                    intent.putExtra("id",orderInfo.getString("info_id"));
                    intent.putExtra("type","1");
                    startActivityForResult(intent,100);
                }else if("2".equals(orderInfo.getString("cates"))){
                    intent.setClass(activity,TravelDetailActivity.class);
                    intent.putExtra("id",orderInfo.getString("info_id"));
                    startActivityForResult(intent,100);
                }else if("3".equals(orderInfo.getString("cates"))){//天天拼
                    intent.setClass(activity,EveryDayDetailActivity.class);
                    intent.putExtra("id",orderInfo.getString("info_id"));
                    intent.putExtra("type","1");
                    startActivityForResult(intent,100);
                }else if("6".equals(orderInfo.getString("cates"))){//车找货
                    intent.setClass(activity,CarForGoodsDetail.class);
                    intent.putExtra("id",orderInfo.getString("info_id"));
                    intent.putExtra("type","1");
                    startActivityForResult(intent,100);
                }else if("7".equals(orderInfo.getString("cates"))){//货找车
                    intent.setClass(activity,GoodsForCarDetail.class);
                    intent.putExtra("id",orderInfo.getString("info_id"));
                    intent.putExtra("type","1");
                    startActivityForResult(intent,100);
                }else if("9".equals(orderInfo.getString("cates"))){//公交车
                    intent.setClass(activity,BusDetailActivity.class);
                    intent.putExtra("id",orderInfo.getString("info_id"));
                    startActivityForResult(intent,100);
                }
            }
        });
    }

    private void loadOrders() {
        RequestParams params = new RequestParams();
        // cateType holds the swapped code, not the tab name.
        params.put("cates",cateType);
        params.put("page", page);
        params.put("pagesize", pageSize);
        params.toString();
        HttpHelper.get("https://api.carpool.example/mobile/info/itineraries", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                for (Header h:headers) {
                    if(h.getName().equals("ACCESS-TOKEN")) {
                        if (!StringUtils.isEmpty(h.getValue())) {
                            AppConfig.accessToken = h.getValue();
                        }
                    }
                }
                // The local orders array below shadows the field, hence the qualified
                // MyOrderListActivity.this.orders.
                JSONObject jsonObject2 = JSON.parseObject(new String(bytes));
                int code2 = jsonObject2.getIntValue("code");
                if (code2 == 0) {
                    JSONArray orders = jsonObject2.getJSONObject("data").getJSONArray("list");
                    if(orders!=null&&orders.size()!=0) {
                        // Page 1 clears the list before filling it, so a refresh or tab switch
                        // keeps no old rows; later pages only append.
                        if (page == 1) {
                            MyOrderListActivity.this.orders.clear();//刷新要清空
                            appendOrders(orders);
                            adapter.setNewData(MyOrderListActivity.this.orders);
                        }else{
                            appendOrders(orders);
                            adapter.notifyDataSetChanged();
                        }
                    }else{
                        // An empty first page leaves an empty list; an empty later page tells the
                        // adapter there is nothing more to load.
                        if (page == 1) {
                            MyOrderListActivity.this.orders.clear();
                            adapter.setNewData(MyOrderListActivity.this.orders);
                        }else {
                            adapter.loadMoreEnd(false);
                        }
                    }
                }else if (code2 == 1001) {
                    // Code 1001 calls DeviceTokenUtils.gettoken and code 1005 shows the server
                    // message; other codes change nothing.
                    DeviceTokenUtils.gettoken(activity);
                }else if (code2 == 1005) {
                    showToast2(jsonObject2.getString("message"));
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                // A network failure only shows a toast, and page keeps its value.
                ToastUtils.showShort(activity, "获取历史行程失败");
            }
        });
    }


    private void loadMenus() {
        String str = UserInfoCache.getInstance(activity).getUserInfo("menus");
        if (!StringUtils.isEmpty(str)) {
            try {
                JSONObject obj = JSON.parseObject(str);
                int code = obj.getIntValue("code");
                if (code == 0) {
                    JSONArray data = obj.getJSONArray("data");
                    // The requested value is kept aside because cateType may be rewritten inside
                    // the loop. For example, a request of "2" becomes "3", and comparing later
                    // menus against cateType would then match a menu named "3".
                    String requested = cateType;
                    for(int i = 0;i<data.size();i++) {
                        JSONObject o = data.getJSONObject(i);
                        menus.add(o);
                        if(o.getString("name").equals(requested)){
                            cateType = o.getString("name");
                            tabPosition = i;
                            if("2".equals(cateType)){
                                cateType = "3";
                            }else if("3".equals(cateType)){
                                cateType = "2";
                            }
                            // Posted rather than run at once, so the selection happens after
                            // initViews has created tabLayout and added the tabs.
                            handler.sendEmptyMessage(1);
                        }
                    }
                    // With no requested category, the first menu's name is used as it is, without
                    // the 2/3 swap. An empty menu array makes get(0) throw, and the catch below
                    // only prints the error, so no orders load.
                    if(StringUtils.isEmpty(cateType)){
                        cateType = menus.get(0).getString("name");
                    }
                    // Queued after message 1 when both are sent, so the tab is selected before
                    // this first loadOrders runs.
                    handler.sendEmptyMessage(2);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        } else {
            // With no cache, fetchMenus fills menus and tabs asynchronously instead.
            fetchMenus();
        }
    }

    private void fetchMenus() {
        RequestParams params = new RequestParams();
        HttpHelper.get("https://api.carpool.example/mobile/info/itmenus", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                for (Header h:headers) {
                    if(h.getName().equals("ACCESS-TOKEN")) {
                        if (!StringUtils.isEmpty(h.getValue())) {
                            AppConfig.accessToken = h.getValue();
                        }
                    }
                }
                try {
                    String result = new String(bytes);
                    JSONObject obj = JSON.parseObject(result);
                    int code = obj.getIntValue("code");
                    if (code == 0) {
                        //缓存菜单数据
                        UserInfoCache.getInstance(activity).setUserInfo("menus", result);
                        JSONArray data = obj.getJSONArray("data");
                        for (int a = 0; a < data.size(); a++) {
                            JSONObject o = data.getJSONObject(a);
                            menus.add(o);
                            // Adding at index a keeps tab order equal to menus order, which
                            // onTabSelected relies on when it maps a tab position to a menu.
                            tabLayout.addTab(tabLayout.newTab().setText(o.getString("value")),a);
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results that carry an Intent from a screen started with code 100 trigger a reload
        // from page 1.
        if (null != data && requestCode == 100) { //跳转回来刷新
            page = 1;
            loadOrders();
        }
    }

    /**
     * Created as a field on the main thread, so messages sent during onCreate run only after it
     * returns.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    tabLayout.getTabAt(tabPosition).select();
                   break;
                case 2:
                    loadOrders();
                break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title = "UserVehiclelHistory";
        setContentView(R.layout.activity_myorderlist);
        activity = this;
        initViews();
        setItemClickListener();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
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
    public void onLoadMoreRequested() {
        // Swipe refresh is turned off while paging, so refresh and paging cannot both change page
        // at the same time.
        refreshLayout.setEnabled(false);

        recyclerView.postDelayed(new Runnable() {
            @Override public void run() {
                // Compares the total row count, not the size of the last page. With pageSize 10, 7
                // rows mean the first page was short, so loading ends; 20 rows ask for page 3.
                if (adapter.getData().size() < pageSize) {
                    adapter.loadMoreEnd(true);
                } else {
                    page+=1;
                    loadOrders();
                    // Marks loading complete as soon as the request is sent; the rows arrive later
                    // through loadOrders.
                    adapter.loadMoreComplete();
                }
                refreshLayout.setEnabled(true);

            }
        }, 2000);
    }

    @Override
    public void onRefresh() {
        // Load-more is off during the delayed refresh, so scrolling cannot advance page while it
        // is being reset to 1.
        adapter.setEnableLoadMore(false);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                page = 1;
                loadOrders();
                // The spinner stops here right after the request is sent; appendOrders also stops
                // it when rows arrive.
                refreshLayout.setRefreshing(false);
                adapter.setEnableLoadMore(true);
            }
        }, 1000);
    }
}
