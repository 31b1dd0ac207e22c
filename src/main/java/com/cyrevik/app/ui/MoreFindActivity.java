/*
 * Lists, in a RecyclerView, the members returned for a shared item whose id and info_type come
 * from the launching Intent. loadShareMembers fetches one page at pageIndex, starting at 0, and
 * either replaces items or appends to it. Swipe-to-refresh resets pageIndex to 0 and load-more
 * advances it, each after a short delay. The two gestures switch each other off while they wait:
 * refresh disables load-more and load-more disables the swipe layout. items is the list handed to
 * MoreFindAdapter and passed back to it through setNewData.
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
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.cyrevik.app.R;
import com.cyrevik.app.activity.BaseActivity;
import com.cyrevik.app.adapter.MoreFindAdapter;
import com.cyrevik.app.HttpHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

//转发的人
public class MoreFindActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,
	BaseQuickAdapter.RequestLoadMoreListener{

    public RecyclerView recyclerView;
    private SwipeRefreshLayout srl;
    protected Activity activity;
    protected MoreFindAdapter adapter;

    protected List<JSONObject> items = new ArrayList<JSONObject>();
    /**
     * Threshold for load-more: with fewer items loaded in total than this, onLoadMoreRequested
     * ends paging instead of requesting another page.
     */
    private int pageSize = 10;
    private int totalCount = 0;
    private int pageIndex = 0;

    private String shareInfoId;//分享信息id
    private String infoType;//分享信息类型

    /**
     * Adds every element to items, records the new size in totalCount and stops the swipe spinner.
     */
    private void appendItems(JSONArray array) {
        for (int i = 0; i < array.size(); i++) {
            JSONObject object = array.getJSONObject(i);
            items.add(object);
        }
        totalCount = items.size();
        srl.setRefreshing(false);
    }

    private void initViews() {
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        srl = (SwipeRefreshLayout) findViewById(R.id.srl);
        srl.setOnRefreshListener(this);
        srl.setColorSchemeColors(Color.rgb(47, 223, 189));

        adapter = createAdapter();

        adapter.setOnLoadMoreListener(this,recyclerView);
        adapter.openLoadAnimation(BaseQuickAdapter.ALPHAIN);
        adapter.setEnableLoadMore(true);
        recyclerView.setAdapter(adapter);
        totalCount = adapter.getData().size();
    }
    private MoreFindAdapter createAdapter() {
        adapter = new MoreFindAdapter(items);
        return adapter;
    }


    private void loadShareMembers(){
        RequestParams requestParams = new RequestParams();
        requestParams.put("info_id",shareInfoId);
        requestParams.put("info_type",infoType);
        requestParams.put("page",pageIndex);
        String url = "https://shop.example/xfapi/index.php?act=shareinfo_browse&op=sharemember&"+requestParams.toString();
        // Sends info_id, info_type and page as request params; a datas object holding an error key
        // is shown as a toast, and any other datas is read as the array of members.
        HttpHelper.get("https://shop.example/xfapi/index.php?act=shareinfo_browse&op=sharemember", requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                showToast2("服务器访问失败");
                // A failed load-more rolls pageIndex back so the next attempt asks for the same
                // page; page 0 is never decremented.
                if (pageIndex > 0) {
                    pageIndex--;
                }
            }

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                String response = new String(bytes);
                try {
                    JSONObject jsonObject = JSON.parseObject(response);
                    if (!(jsonObject.get("datas") instanceof JSONObject && jsonObject.getJSONObject("datas").containsKey("error"))) {
                        JSONArray array = jsonObject.getJSONArray("datas");
                        // A null or empty array on page 0 clears the list; on a later page it
                        // calls loadMoreEnd(false), which leaves the end-of-list footer visible.
                        if (array == null || array.size() == 0) {
                            if (pageIndex == 0) {
                                items.clear();
                                adapter.setNewData(items);
                            } else {
                                adapter.loadMoreEnd(false);
                            }
                        } else {
                            if (pageIndex == 0) {
                                items.clear();
                                appendItems(array);
                                adapter.setNewData(items);
                            } else {
                                appendItems(array);
                                adapter.notifyDataSetChanged();
                            }
                        }
                    } else {
                        JSONObject jsonObject1 = jsonObject.getJSONObject("datas");
                        String error = jsonObject1.getString("error");
                        showToast2(error);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_morefind);
		activity = this;

        shareInfoId = getIntent().getStringExtra("id");
        infoType = getIntent().getStringExtra("info_type");

        initViews();
        loadShareMembers();
	}

    @Override
    public void onLoadMoreRequested() {
        srl.setEnabled(false);
        recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Compares the total loaded count, not the size of the last page: with 7 items
                // paging ends with the footer hidden, while 10 or 20 items ask for pageIndex + 1.
                if (adapter.getData().size() < pageSize) {
                    adapter.loadMoreEnd(true);
                } else {
                    pageIndex++;
                    loadShareMembers();
                    adapter.loadMoreComplete();
                }
                srl.setEnabled(true);
            }
        }, 2000);
    }
    /**
     * Load-more stays disabled for the whole delay, so it cannot start while pageIndex is being
     * reset to 0.
     */
    @Override
    public void onRefresh() {
        adapter.setEnableLoadMore(false);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                pageIndex = 0;
                loadShareMembers();
                srl.setRefreshing(false);
                adapter.setEnableLoadMore(true);
            }
        }, 1000);
    }

}
