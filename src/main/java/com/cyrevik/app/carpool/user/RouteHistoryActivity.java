/*
 * Lists the user's itineraries for one category at a time. A scrollable tab row is built from menu
 * JSON, read from UserInfoCache or, if nothing is cached, fetched from the iomenus endpoint and
 * then cached. Selecting a tab sets the category field, clears routeList and reloads from page 1.
 * Pull-to-refresh and load-more move the shared page counter, and loadData replaces routeList on
 * page 1 and appends to it on later pages. Data loads once in onCreate and not on resume. Item
 * taps open detail screens with plain startActivity, so returning from them does not reload the
 * list.
 */
package com.cyrevik.app.carpool.user;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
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
import com.cyrevik.app.R;
import com.cyrevik.app.activity.BaseActivity;
import com.cyrevik.app.adapter.MyXinchenAdapter;
import com.cyrevik.app.adapter.MenuTabAdapter;
import com.cyrevik.app.AppConfig;
import com.cyrevik.app.carpool.bus.BusDetailActivity;
import com.cyrevik.app.carpool.cdd.CddDetailActivity;
import com.cyrevik.app.carpool.cfg.CarForGoodsDetail;
import com.cyrevik.app.carpool.cfp.CarForPersonDetailActivity;
import com.cyrevik.app.carpool.cvu.CvuDetailActivty;
import com.cyrevik.app.carpool.edc.EveryDayDetailActivity;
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

public class RouteHistoryActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener {
    protected Activity activity;
    public RecyclerView recyclerView;
    protected MyXinchenAdapter adapter;
    protected List<JSONObject> routeList = new ArrayList<>();


    /**
     * Each entry supplies a tab label under "value" and a category under "name"; its index equals
     * the position of its tab, which onTabSelected relies on.
     */
    protected List<JSONObject> menuList = new ArrayList<JSONObject>();
    private SwipeRefreshLayout refreshLayout;
    private TabLayout tabLayout;
    private MenuTabAdapter menuAdapter;
    private int pageSize = 10;
    private int page = 1;
    /**
     * Sent as cates; stays "3" until the user selects a tab, because tabs are never added in a
     * selected state while the listener is attached.
     */
    private String category = "3";
    private String userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title = "UserVehiclelHistory";
        setContentView(R.layout.activity_routehistory);

        activity = this;
        // Order matters: initViews fills the menus and creates the adapter, bindItemClick needs
        // that adapter, and loadData then fetches the first page for the default category.
        initViews();
        bindItemClick();
        loadData();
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


    private void appendItems(JSONArray list) {

        for (int i = 0; i < list.size(); i++) {

            JSONObject ticket = list.getJSONObject(i);
            routeList.add(ticket);
        }
        // Stops the pull-to-refresh spinner once rows have been appended.
        refreshLayout.setRefreshing(false);
    }

    private void initViews() {
        // Runs first so that cached menus are already in menuList when the tab loop below runs.
        loadMenus();
        userId = getIntent().getStringExtra("userid");
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.srl);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeColors(Color.rgb(47, 223, 189)); //设置刷新图标的颜色
        //add divider
        recyclerView.addItemDecoration(new com.luck.picture.lib.decoration.RecycleViewDivider(activity, 1, 15, R.color.divider_color));

        adapter = createAdapter();
        adapter.setOnLoadMoreListener(this, recyclerView);
        adapter.openLoadAnimation(1);
        adapter.setEnableLoadMore(true);
        recyclerView.setAdapter(adapter);


        tabLayout = (TabLayout) activity.findViewById(R.id.tl_menu);
        menuAdapter = new MenuTabAdapter(activity, menuList);


        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        // With cached menus this builds one tab per entry; when the menus are still being fetched
        // the list is empty, and fetchMenus adds the tabs instead.
        for (int i = 0; i < menuList.size(); i++) {
            tabLayout.addTab(tabLayout.newTab().setText(menuList.get(i).getString("value")), i);
        }

        // Attached after the initial tabs are added, so adding them does not trigger a load.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                menuAdapter.notifyDataSetChanged();
                adapter.notifyDataSetChanged();
                // The order is: mark load-more ended, reset page to 1, take the category from the
                // tapped tab's menu entry, and clear routeList before fetching. For example,
                // selecting the tab at position 2 loads the "name" of menuList.get(2).
                adapter.loadMoreEnd(false);
                page = 1;
                category = menuList.get(tab.getPosition()).getString("name");
                routeList.clear();
                loadData();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }


        });
    }

    private MyXinchenAdapter createAdapter() {
        // Assigns the field as well as returning it, so the adapter wraps routeList directly.
        return adapter = new MyXinchenAdapter(routeList);
    }

    private void bindItemClick() {
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                JSONObject dataobj = (JSONObject) adapter.getData().get(position);
                // Codes 4 and 8 both open the same screen with cate "cvu". Codes matching no
                // branch, or a missing cates, open nothing.
                if ("4".equals(dataobj.getString("cates")) || "8".equals(dataobj.getString("cates"))) {
                    startActivity(new Intent(activity, CvuDetailActivty.class)
                            .putExtra("id", dataobj.getString("info_id"))
                            .putExtra("status", dataobj.getString("status"))
                            .putExtra("cate", "cvu"));
                } else if ("5".equals(dataobj.getString("cates"))) {
                    startActivity(new Intent(activity, CddDetailActivity.class)
                            .putExtra("id", dataobj.getString("info_id"))
                            .putExtra("status", dataobj.getString("status")));
                } else if ("1".equals(dataobj.getString("cates"))) {//人找车
                    startActivity(new Intent(activity, PersonForCarDetailActivity.class)
                            .putExtra("id", dataobj.getString("info_id"))
                            .putExtra("type", "1"));
                } else if ("2".equals(dataobj.getString("cates"))) {//车找人
                    startActivity(new Intent(activity, CarForPersonDetailActivity.class)
                            .putExtra("id", dataobj.getString("info_id"))
                            .putExtra("type", "1"));
                } else if ("3".equals(dataobj.getString("cates"))) {
                    startActivity(new Intent(activity, EveryDayDetailActivity.class)
                            .putExtra("id", dataobj.getString("info_id"))
                            .putExtra("type", "1"));
                } else if ("6".equals(dataobj.getString("cates"))) {//车找货
                    startActivity(new Intent(activity, CarForGoodsDetail.class)
                            .putExtra("id", dataobj.getString("info_id"))
                            .putExtra("type", "1"));
                } else if ("7".equals(dataobj.getString("cates"))) {//货找车
                    startActivity(new Intent(activity, GoodsForCarDetail.class)
                            .putExtra("id", dataobj.getString("info_id"))
                            .putExtra("type", "1"));
                } else if ("9".equals(dataobj.getString("cates"))) {
                    startActivity(new Intent(activity, BusDetailActivity.class)
                            .putExtra("id", dataobj.getString("info_id")));
                }

            }
        });
    }

    @Override
    public void onLoadMoreRequested() {
        // Disables pull-to-refresh while a load-more is pending and re-enables it after the
        // two-second check.
        refreshLayout.setEnabled(false);
        recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Compares total rows held with pageSize. Fewer than 10 rows ends load-more;
                // otherwise page is advanced and fetched, and loadMoreComplete runs before the
                // response arrives.
                if (adapter.getData().size() < pageSize) {
                    adapter.loadMoreEnd(true);
                } else {
                    page++;
                    loadData();
                    adapter.loadMoreComplete();
                }

                refreshLayout.setEnabled(true);
            }
        }, 2000);
    }

    @Override
    public void onRefresh() {
        adapter.setEnableLoadMore(false); //这里的作用是防止下拉刷新的时候还可以上拉加载
        // After one second, reloads page 1 for the current category. The spinner is cleared when
        // the request is sent, not when the response arrives.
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
        // Only the category and paging are sent; no member id is added to this request.
        params.put("cates", category);

        params.put("page", page);
        params.put("pagesize", pageSize);
        params.toString();
        HttpHelper.get("https://carpool.example/mobile/info/itineraries", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                for (Header header : headers) {
                    if (header.getName().equals("ACCESS-TOKEN")) {
                        if (!StringUtils.isEmpty(header.getValue())) {
                            AppConfig.accessToken = header.getValue();
                        }
                    }
                }
                // Parse errors or a missing data object are printed and leave routeList and page
                // unchanged. A nonzero code also leaves page where it is, unlike transport
                // failures.
                try {
                    JSONObject result = JSON.parseObject(new String(response));
                    int errorCode = result.getIntValue("code");

                    if (errorCode == 0) {//获取数据成功
                        JSONObject data = result.getJSONObject("data");
                        JSONArray list = data.getJSONArray("list");
                        if (list != null && list.size() != 0) {
                            if (page == 1) {
                                routeList.clear();
                                appendItems(list);
                                adapter.setNewData(routeList);
                            } else {//直接添加到末尾
                                appendItems(list);
                                adapter.notifyDataSetChanged();
                            }
                        } else {
                            if (page == 1) {//清除原数据
                                routeList.clear();
                                adapter.setNewData(routeList);
                            } else {
                                // An empty later page ends load-more instead of clearing the rows
                                // already shown.
                                adapter.loadMoreEnd(false);
                            }
                        }
                    } else if (errorCode == 1001) {
                        DeviceTokenUtils.gettoken(activity);
                    } else if (errorCode == 1005) {
                        showToast2(result.getString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int code, Header[] headers, byte[] response, Throwable throwable) {
                // Only a transport failure rolls back a page advanced by load-more.
                ToastUtils.showShort(activity, "获取历史行程失败");
                if (page > 1) {
                    page--;
                }
            }
        });
    }

    private void loadMenus() {
        String menuInfo = UserInfoCache.getInstance(activity).getUserInfo("iomenus");
        // A cached value with a nonzero code yields no tabs and no fetch, since the fetch runs
        // only when nothing is cached.
        if (!StringUtils.isEmpty(menuInfo)) {
            try {
                JSONObject menuJsonObject = JSON.parseObject(menuInfo);
                int errorCode = menuJsonObject.getIntValue("code");
                if (errorCode == 0) {
                    JSONArray menuArray = menuJsonObject.getJSONArray("data");
                    for (int i = 0; i < menuArray.size(); i++) {
                        JSONObject jsonObject = menuArray.getJSONObject(i);
                        menuList.add(jsonObject);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            fetchMenus();
        }
    }

    private void fetchMenus() {
        RequestParams params = new RequestParams();
        // Sends no parameters. The callback uses tabLayout, so it relies on initViews having
        // assigned it before the response is handled.
        HttpHelper.get("https://carpool.example/mobile/info/iomenus", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                for (Header header : headers) {
                    if (header.getName().equals("ACCESS-TOKEN")) {
                        if (!StringUtils.isEmpty(header.getValue())) {
                            AppConfig.accessToken = header.getValue();
                        }
                    }
                }
                try {
                    String data = new String(response);
                    JSONObject result = JSON.parseObject(data);
                    int errorCode = result.getIntValue("code");
                    if (errorCode == 0) {//获取菜单成功
                        // Stores the raw body only on code 0, so later openings read menus from
                        // the cache instead of fetching them.
                        UserInfoCache.getInstance(activity).setUserInfo("iomenus", data);
                        JSONArray menuArray = result.getJSONArray("data");
                        for (int i = 0; i < menuArray.size(); i++) {
                            JSONObject jsonObject = menuArray.getJSONObject(i);
                            menuList.add(jsonObject);
                            // Inserts each tab at its menu index without selecting it, so
                            // onTabSelected does not fire and category keeps its default until a
                            // tab is tapped.
                            tabLayout.addTab(tabLayout.newTab().setText(jsonObject.getString("value")), i, false);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {

            }
        });
    }

}
