/*
 * Lists a member's share records from a paged endpoint in a RecyclerView with pull-to-refresh and
 * load-more. The user's unionid, read once in initViews, is passed with the page number to
 * EncryptUtils.encryptshare to build the request URL, and no request is made when it is empty. The
 * items list backs the adapter: a page 1 reply replaces its contents, and later pages append to
 * it. page is the shared cursor: onRefresh resets it to 1, onLoadMoreRequested raises it, and a
 * failed request for a later page lowers it again.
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
import com.cyrevik.app.adapter.MoreShareAdapter;
import com.cyrevik.app.ui.user.UserInfoCache;
import com.cyrevik.app.utils.EncryptUtils;
import com.cyrevik.app.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class MoreShareActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,
        BaseQuickAdapter.RequestLoadMoreListener {
    protected Activity activity;
    public RecyclerView recyclerView;
    protected MoreShareAdapter adapter;
    private SwipeRefreshLayout srl;
    private String  unionId;
    /**
     * Handed to the adapter and later passed back through setNewData, so it remains the adapter's
     * data across every reply.
     */
    protected List<JSONObject> items = new ArrayList<>();
    /**
     * Load-more only asks for another page when the adapter holds at least this many rows.
     */
    private int pageSize = 10;
    private int totalCount = 0;
    private int page=1;

    private void initViews() {
        unionId= UserInfoCache.getInstance(activity).getUserInfo("unionid");
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        srl = (SwipeRefreshLayout) findViewById(R.id.srl);
        srl.setOnRefreshListener(this);
        srl.setColorSchemeColors(Color.rgb(47, 223, 189));

        adapter = createAdapter();
        adapter.setOnLoadMoreListener(this, recyclerView);
        adapter.openLoadAnimation(BaseQuickAdapter.ALPHAIN);
        adapter.setEnableLoadMore(true);
        recyclerView.setAdapter(adapter);
        totalCount = adapter.getData().size();
    }

    private MoreShareAdapter createAdapter() {
        adapter = new MoreShareAdapter(items);
        return adapter;
    }

    private void loadShares() {
        RequestParams params = new RequestParams();
        if(!StringUtils.isEmpty(unionId)){
            // Captures the page at send time, because a refresh or another load-more can change
            // page before the reply arrives.
            final int requestedPage = page;
            HttpHelper.get(EncryptUtils.encryptshare("https://api.service.example/v1/share-member",unionId,page), params, new AsyncHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                    // Rolls page back only for a later page and only if page has not moved since;
                    // for example, if page 3 fails while page is still 3, page becomes 2 and the
                    // next load-more asks for page 3 again. A page 1 failure never lowers it.
                    if(requestedPage>1&&page==requestedPage){
                        page--;
                    }
                    showToast2("服务器访问失败");
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    String str = new String(responseBody);
                    try {
                        JSONArray array = JSON.parseArray(str);
                        // A null or empty reply clears the list on page 1, and on later pages
                        // tells the adapter there is no more data.
                        if(array==null||array.size()==0){
                            if(requestedPage==1){
                                items.clear();
                                adapter.setNewData(items);
                            }
                            else{
                                adapter.loadMoreEnd(false);
                            }
                       }
                       else{
                            if(requestedPage==1){
                                items.clear();
                                appendItems(array);
                                adapter.setNewData(items);
                            }
                            else{
                                appendItems(array);
                                adapter.notifyDataSetChanged();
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
     * Appends each object from the reply, recounts totalCount and stops the refresh spinner; the
     * caller decides whether to reset or notify the adapter.
     */
    private void appendItems(JSONArray array) {
        for (int i = 0; i < array.size(); i++) {
            JSONObject jsonObject = array.getJSONObject(i);
            items.add(jsonObject);
        }
        totalCount = items.size();
        srl.setRefreshing(false);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_morefind);
        activity = this;
        initViews();
        loadShares();
    }

    @Override
    public void onLoadMoreRequested() {
        // Swipe refresh is blocked during the two-second wait so a refresh cannot reset page while
        // a load-more is pending.
        srl.setEnabled(false);
        recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Compares the total rows across all pages with pageSize: for example, 7 rows end
                // loading, while 10 or 23 rows raise page and request the next one.
                if (adapter.getData().size() < pageSize) {
                    adapter.loadMoreEnd(true);
                } else {
                    page++;
                    loadShares();
                    adapter.loadMoreComplete();
                }
                srl.setEnabled(true);
            }

        }, 2000);
    }

    @Override
    public void onRefresh() {
        // Load-more is off during the one-second delay, then page is reset to 1, the first page is
        // requested, and load-more is turned back on.
        adapter.setEnableLoadMore(false);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                page=1;
                loadShares();
                srl.setRefreshing(false);
                adapter.setEnableLoadMore(true);
            }
        }, 1000);
    }
}
