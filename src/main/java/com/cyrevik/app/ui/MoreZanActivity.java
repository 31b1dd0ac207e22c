/*
 * Shows who liked one article. initViews reads the user's unionid and the articleId extra, and
 * loadLikes builds the request URL from both with EncryptUtils.encrypt and fetches one list
 * without any page number. Each non-null reply replaces the contents of items, the list backing
 * MoreZanAdapter, and the adapter is notified. Pull-to-refresh reruns the same request after one
 * second. Load-more starts disabled, and once a refresh enables it, it only reports the end after
 * two seconds.
 */
package com.cyrevik.app.ui;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.cyrevik.app.HttpHelper;
import com.cyrevik.app.R;
import com.cyrevik.app.activity.BaseActivity;
import com.cyrevik.app.adapter.MoreZanAdapter;
import com.cyrevik.app.ui.user.UserInfoCache;
import com.cyrevik.app.utils.EncryptUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class MoreZanActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,
        BaseQuickAdapter.RequestLoadMoreListener {
    protected Activity activity;
    public RecyclerView recyclerView;
    protected MoreZanAdapter adapter;
    private SwipeRefreshLayout srl;
    private String  unionId;
    protected List<JSONObject> items = new ArrayList<>();
    /**
     * Taken from the launching Intent's "articleId" extra and appended to the request path.
     */
    private String articleId;

    private void initViews() {
        unionId= UserInfoCache.getInstance(activity).getUserInfo("unionid");
        articleId=getIntent().getStringExtra("articleId");
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        srl = (SwipeRefreshLayout) findViewById(R.id.srl);
        srl.setOnRefreshListener(this);
        srl.setColorSchemeColors(Color.rgb(47, 223, 189));
        adapter = createAdapter();
        adapter.setOnLoadMoreListener(this, recyclerView);
        adapter.openLoadAnimation(BaseQuickAdapter.ALPHAIN);
        // Disabled at start because the request carries no page, so there is never a further page
        // to load.
        adapter.setEnableLoadMore(false);
        recyclerView.setAdapter(adapter);
    }

    private MoreZanAdapter createAdapter() {
        adapter = new MoreZanAdapter(items);
        return adapter;
    }

    private void loadLikes() {
        RequestParams params = new RequestParams();
        HttpHelper.get(EncryptUtils.encrypt("https://api.service.example/v1/dynamic-like-icon/"+articleId,unionId), params, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String str = new String(responseBody);
                try {
                    JSONArray array = JSON.parseArray(str);
                    // A null reply leaves the earlier rows in place instead of clearing
                    // them.
                    if(array!=null){
                        items.clear();
                        appendItems(array);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Unlike a paged list, this both notifies the adapter and stops the spinner, so a successful
     * reply fully updates the screen.
     */
    private void appendItems(JSONArray array) {
        for (int i = 0; i < array.size(); i++) {
            JSONObject jsonObject = array.getJSONObject(i);
            items.add(jsonObject);
        }
        adapter.notifyDataSetChanged();
        srl.setRefreshing(false);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_morezan);
        activity = this;
        initViews();
        loadLikes();
    }

    @Override
    public void onLoadMoreRequested() {
        // Swipe refresh is off for the two-second wait, and then the adapter is told there is no
        // more data.
        srl.setEnabled(false);
        recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                adapter.loadMoreEnd(true);
                srl.setEnabled(true);
            }
        }, 2000);
    }

    @Override
    public void onRefresh() {
        // Load-more is turned back on only after the reload is sent, so it never becomes available
        // before the first pull-to-refresh.
        adapter.setEnableLoadMore(false);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadLikes();
                srl.setRefreshing(false);
                adapter.setEnableLoadMore(true);
            }
        }, 1000);
    }

}
