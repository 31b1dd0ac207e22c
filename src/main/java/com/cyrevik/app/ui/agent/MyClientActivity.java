/*
 * Shows a paged, pull-to-refresh list of clients in two modes chosen by the radio group: all
 * clients, or clients from the "my-client-month" endpoint. The current mode is kept in
 * AppConfig.clientListType so that refresh and load-more call the matching loader. Both loaders
 * share clientList, currentPage and listGeneration. A page-1 response replaces the list and a
 * later page appends to it. Each page-1 request raises the generation, so responses from an older
 * sequence are dropped. Load-more raises currentPage before requesting, and a failure steps it
 * back.
 */
package com.cyrevik.app.ui.agent;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.cyrevik.app.R;
import com.cyrevik.app.activity.BaseActivity;
import com.cyrevik.app.AppConfig;
import com.cyrevik.app.HttpHelper;
import com.cyrevik.app.ui.user.UserInfoCache;
import com.cyrevik.app.ui.agent.adapter.MyClientAdapter;
import com.cyrevik.app.utils.StringUtils;
import com.cyrevik.app.utils.EncryptUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class MyClientActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, RadioGroup.OnCheckedChangeListener, BaseQuickAdapter.RequestLoadMoreListener {
    protected Activity activity;
    /**
     * This same list object is handed to the adapter. Page-1 results clear and refill it in place.
     */
    protected List<JSONObject> clientList = new ArrayList<JSONObject>();
    protected MyClientAdapter adapter;
    public RecyclerView recyclerView;
    private TextView countText;
    private RadioGroup radioGroup;
    private SwipeRefreshLayout refreshLayout;
    private String unionId;
    /**
     * Taken from the "clientnumber" extra and shown as is. It is not updated from loaded data.
     */
    private String clientNumber;
    private String requestUrl;

    //下面是RecyclerView的分页需要
    private int currentPage = 1;
    /**
     * Raised whenever a page-1 request starts; responses carrying an older value are ignored.
     */
    private int listGeneration;
    /**
     * Used only to decide whether another page may exist. If fewer than 10 items are loaded in
     * total, load-more ends.
     */
    private int pageSize = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myclient);
        activity = this;

        initViews();

        loadMyClients();
    }

    /**
     * Appends each object in response order. No duplicate check is made.
     */
    private void appendClients(JSONArray clients) {
        for (int i = 0; i < clients.size(); i++) {
            JSONObject client = clients.getJSONObject(i);
            clientList.add(client);
        }
    }

    private MyClientAdapter createAdapter() {
        adapter = new MyClientAdapter(clientList);
        return adapter;
    }

    private void initViews() {
        // The initial mode is set before the first load. Because it lives in AppConfig rather than
        // this instance, the loaders and callbacks read it from there.
        AppConfig.clientListType = "myclient";
        clientNumber = getIntent().getStringExtra("clientnumber");
        unionId = UserInfoCache.getInstance(activity).getUserInfo("unionid");
        radioGroup = (RadioGroup) findViewById(R.id.radiogroup);
        radioGroup.setOnCheckedChangeListener(this);
        countText = (TextView) findViewById(R.id.tv_myclient);
        countText.setText("我的客户总数：" + clientNumber);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.srl);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeColors(Color.rgb(47, 223, 189));

        recyclerView.addItemDecoration(new com.luck.picture.lib.decoration.RecycleViewDivider(activity, LinearLayoutManager.VERTICAL, 15, R.color.divider_color));

        adapter = createAdapter();
        // Binds onLoadMoreRequested to scrolling near the end of recyclerView.
        adapter.setOnLoadMoreListener(this, recyclerView);
        adapter.openLoadAnimation(BaseQuickAdapter.ALPHAIN);
        adapter.setEnableLoadMore(true);
        recyclerView.setAdapter(adapter);
    }


    /**
     * Does nothing when unionId is empty. For example, a page-1 request A captures generation 1
     * and a load-more for page 2 also captures 1. A tab switch then starts page 1 with generation
     * 2, so responses to A and to page 2 are dropped when they arrive.
     */
    private void loadMyClients() {
        RequestParams params = new RequestParams();
        if (!StringUtils.isEmpty(unionId)) {
            String url = "https://api.app.example/v1/my-client";

            if (currentPage == 1) {
                listGeneration++;
            }
            final int generation = listGeneration;
            final int page = currentPage;
            // The page number travels only inside the URL built by encryptfx; the params are
            // empty.
            requestUrl = EncryptUtils.encryptfx(url, unionId, currentPage);

            HttpHelper.get(requestUrl, params, new AsyncHttpResponseHandler() {
                @Override
                public void onFailure(int responseId, Header[] header, byte[] body, Throwable throwable) {
                    showToast2("服务器访问失败");
                    // Steps back only if the failed request still belongs to the current sequence
                    // and is still the latest page. For example, page 3 failing while currentPage
                    // is 3 sets it to 2. If a refresh has since reset the page, the generation
                    // differs and nothing changes.
                    if (generation == listGeneration && page > 1 && page == currentPage) {
                        currentPage--;
                    }
                }

                @Override
                public void onSuccess(int responseId, Header[] header, byte[] body) {
                    // Responses from a superseded sequence are ignored before parsing, so they
                    // cannot clear or extend the current list.
                    if (generation != listGeneration) {
                        return;
                    }
                    String bodyStr = new String(body);
                    try {
                        JSONObject jsonBody = JSON.parseObject(bodyStr);
                        int error_code = jsonBody.getIntValue("code");
                        if (error_code == 200) {
                            JSONArray array = jsonBody.getJSONArray("datas");
                            if (array != null && array.size() != 0) {
                                if (page == 1) {
                                    clientList.clear();
                                    appendClients(array);
                                    adapter.setNewData(clientList);
                                } else {
                                    appendClients(array);
                                    adapter.notifyDataSetChanged();
                                }
                            } else {
                                // An empty first page clears the list. An empty later page ends
                                // load-more with the footer still shown, since loadMoreEnd gets
                                // false.
                                if (page == 1) {
                                    clientList.clear();
                                    adapter.setNewData(clientList);
                                } else {
                                    adapter.loadMoreEnd(false);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Same flow as loadMyClients but against the "month" endpoint. Since both share the generation
     * counter and the list, switching modes discards the other mode's pending responses.
     */
    private void loadAddedClients() {
        RequestParams params = new RequestParams();
        if (!StringUtils.isEmpty(unionId)) {
            String url = "https://api.app.example/v1/my-client-month";

            if (currentPage == 1) {
                listGeneration++;
            }
            final int generation = listGeneration;
            final int page = currentPage;
            requestUrl = EncryptUtils.encryptfx(url, unionId, currentPage);

            HttpHelper.get(requestUrl, params, new AsyncHttpResponseHandler() {
                @Override
                public void onFailure(int responseId, Header[] header, byte[] body, Throwable throwable) {
                    showToast2("服务器访问失败");
                    if (generation == listGeneration && page > 1 && page == currentPage) {
                        currentPage--;
                    }
                }

                @Override
                public void onSuccess(int responseId, Header[] header, byte[] body) {
                    if (generation != listGeneration) {
                        return;
                    }
                    String bodyStr = new String(body);
                    try {
                        JSONObject jsonBody = JSON.parseObject(bodyStr);
                        int error_code = jsonBody.getIntValue("code");
                        if (error_code == 200) {
                            JSONArray array = jsonBody.getJSONArray("datas");
                            if (array != null && array.size() != 0) {
                                if (page == 1) {
                                    clientList.clear();
                                    appendClients(array);
                                    adapter.setNewData(clientList);
                                } else {
                                    appendClients(array);
                                    adapter.notifyDataSetChanged();
                                }
                            } else {
                                if (page == 1) {
                                    clientList.clear();
                                    adapter.setNewData(clientList);
                                } else {
                                    adapter.loadMoreEnd(false);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onRefresh() {//下拉刷新
        // After a 1 s delay the page is reset and the request is sent. The spinner stops and
        // load-more is re-enabled as soon as the request is sent, not when its response arrives.
        adapter.setEnableLoadMore(false);//这里的作用是防止下拉刷新的时候还可以上拉加载  
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                currentPage = 1;

                if (AppConfig.clientListType.equals("myclient")) {
                    loadMyClients();
                } else if (AppConfig.clientListType.equals("addclient")) {
                    loadAddedClients();
                }
                refreshLayout.setRefreshing(false);
                adapter.setEnableLoadMore(true);
            }
        }, 1000);
    }


    @Override
    public void onLoadMoreRequested() {
        refreshLayout.setEnabled(false);//防止上拉加载更多的时候，还可以下拉刷新
        recyclerView.postDelayed(new Runnable() {

            @Override
            public void run() {
                // Counts all loaded items, not just the last page. With 7 items it ends with the
                // footer hidden. With 20 items it asks for page 3.
                if (adapter.getData().size() < pageSize) {
                    adapter.loadMoreEnd(true);//true is gone,false is visible
                } else {
                    // The page is raised before the request. A failed request steps it back, so
                    // the next load-more asks for that page again.
                    currentPage++;
                    if (AppConfig.clientListType.equals("myclient")) {
                        loadMyClients();
                    } else if (AppConfig.clientListType.equals("addclient")) {
                        loadAddedClients();
                    }
                    // Called right after the request is sent. Appended rows show up later, when
                    // the response arrives.
                    adapter.loadMoreComplete();
                }
                refreshLayout.setEnabled(true);
            }

        }, 2000);
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Each switch resets to page 1 and loads the new mode. The generation bump inside the loader
     * makes late responses from the previous mode ignored.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.rb1:
                AppConfig.clientListType = "myclient";
                currentPage = 1;
                loadMyClients();
                break;
            case R.id.rb2:
                AppConfig.clientListType = "addclient";
                currentPage = 1;
                loadAddedClients();
                break;
            default:
                break;
        }
    }


}
