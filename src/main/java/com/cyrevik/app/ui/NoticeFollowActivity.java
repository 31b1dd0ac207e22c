/*
 * Shows a pull-to-refresh, paged list of the members the current user follows, fetched from the
 * server, and opens a member's profile when a row is tapped. onCreate builds the views and then
 * requests page 1. A swipe refresh resets page to 1 and reloads, while reaching the list end
 * increments page and fetches the next batch. Every fetch goes through loadFollowList, whose
 * handler clears the shared forums list for page 1 or appends to it for later pages, and the
 * adapter renders that same list object. Because page is shared by the refresh, load-more and
 * failure paths, each request captures the page number it asked for.
 */
package com.cyrevik.app.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.cyrevik.app.R;
import com.cyrevik.app.HttpHelper;
import com.cyrevik.app.activity.BaseActivity;
import com.cyrevik.app.adapter.NoticeFollowAdapter;
import com.cyrevik.app.domain.Forum;
import com.cyrevik.app.ui.forum.ForumProfileActivity;
import com.cyrevik.app.ui.user.UserInfoCache;
import com.cyrevik.app.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * Registers itself as both the refresh and the load-more listener, so both gestures arrive at the
 * two callbacks below and end in loadFollowList.
 */
public class NoticeFollowActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,
        BaseQuickAdapter.RequestLoadMoreListener{

    private Context context;
    public RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private BaseQuickAdapter adapter;
    /**
     * The list handed to the adapter; loads clear and append to this same instance, so adapter
     * rows and click positions stay aligned with it.
     */
    private List<Forum> forums = new ArrayList<>();
    private int totalCount = 0;
    /**
     * Next page to request, starting at 1: refresh resets it, load-more increments it, and a
     * failed later page steps it back.
     */
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recyclerview);
        TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText("关注");
        context = this;
        initViews();
        // Runs after initViews because the response handler uses adapter and refreshLayout.
        loadFollowList();
    }

    private void initViews() {
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.srl);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeColors(Color.rgb(47, 223, 189));

        adapter = createAdapter();
        View emptyView = LayoutInflater.from(context).inflate(R.layout.empty_view, null);
        TextView tvError = (TextView) emptyView.findViewById(R.id.tvError);
        tvError.setText("暂时没有相关文章哦，切换别的频道看看");
        adapter.setEmptyView(emptyView);

        // Passing the RecyclerView lets the adapter call onLoadMoreRequested when the last row
        // comes into view.
        adapter.setOnLoadMoreListener(this, recyclerView);
        adapter.openLoadAnimation(BaseQuickAdapter.ALPHAIN);
        adapter.setEnableLoadMore(true);

        recyclerView.setAdapter(adapter);

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // position indexes forums directly, which holds since the adapter was built on
                // this list and no header is added.
                Forum forum = forums.get(position);
                startActivity(new Intent(context, ForumProfileActivity.class).putExtra("userId",forum.getUserId()));
            }
        });
    }

    private BaseQuickAdapter createAdapter() {
        adapter = new NoticeFollowAdapter(R.layout.item_notice_follow,forums);
        return adapter;
    }

    @Override
    public void onRefresh() {
        // Load-more is paused during a refresh so the two paths do not change page together; it is
        // turned back on once the reload is sent.
        adapter.setEnableLoadMore(false);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                page=1;
                loadFollowList();
                refreshLayout.setRefreshing(false);
                adapter.setEnableLoadMore(true);
            }
        }, 1000);
    }

    @Override
    public void onLoadMoreRequested() {
        // Refresh is off while a load-more is pending so it cannot reset page in between.
        refreshLayout.setEnabled(false);
        recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // A list under 20 rows has no further page: 13 rows end loading with the footer
                // hidden, while 20 or 41 rows request the next page.
                if (adapter.getData().size() < 20) {
                    adapter.loadMoreEnd(true);
                } else {
                    page++;
                    loadFollowList();
                    // Ends this round at once; the new rows arrive later through the response
                    // handler.
                    adapter.loadMoreComplete();
                }
                refreshLayout.setEnabled(true);
            }
        }, 2000);
    }

    /**
     * 关注列表
     */
    private void loadFollowList(){
        RequestParams params = new RequestParams();
        params.put("key", UserInfoCache.getInstance(context).getUserInfo("key"));
        params.put("member_id", UserInfoCache.getInstance(context).getUserInfo("fxid"));
        params.put("page",page);
        // Captured so the handler branches on the page it requested, even if page has moved by the
        // time the answer comes.
        final int requestPage = page;
        HttpHelper.get("https://ncweb.shop.example/xfapi/index.php?act=dynamic_home&op=followMemberList",params,new AsyncHttpResponseHandler(){

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String res = new String(responseBody);
                try {
                    JSONObject jsonObject = JSON.parseObject(res);
                    // Only an "error" key inside "datas" takes the error branch.
                    if (!jsonObject.getJSONObject("datas").containsKey("error")) {
                        JSONObject jsonObjectData = jsonObject.getJSONObject("datas");
                        JSONArray jsonArray = jsonObjectData.getJSONArray("data");
                        // No rows on page 1 clears the list so the empty view shows; on a later
                        // page it ends load-more with the end footer left visible.
                        if (jsonArray == null || jsonArray.size() == 0) {
                            if (requestPage == 1) {
                                forums.clear();
                                adapter.setNewData(forums);
                            } else {
                                adapter.loadMoreEnd(false);
                            }
                        }else {
                            if (requestPage == 1) {
                                forums.clear();
                                appendForums(jsonArray);
                                adapter.setNewData(forums);
                            }else {
                                appendForums(jsonArray);
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }else{
                        JSONObject jsonObject1 = jsonObject.getJSONObject("datas");
                        ToastUtils.showShort(context,jsonObject1.getString("error"));
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                ToastUtils.showShort(context,"服务器访问失败...");
                // Only a failed later page that is still current steps back: page 3 failing sets
                // page to 2 and shows the retry footer, so the next scroll asks for 3 again; a
                // failed page 1 leaves page alone.
                if (requestPage > 1 && page == requestPage) {
                    page--;
                    adapter.loadMoreFail();
                }
            }
        });
    }

    /**
     * Maps each entry's member fields onto a new Forum; getIntValue yields 0 when member_id is
     * absent.
     */
    private void appendForums(JSONArray array) {
        for (int i = 0; i < array.size(); i++) {
            JSONObject jsonObject = array.getJSONObject(i);
            Forum forum = null;
            try {
                forum = new Forum();
                forum.setUserId(jsonObject.getIntValue("member_id"));
                forum.setUserName(jsonObject.getString("member_nickname"));
                forum.setUserAvatar(jsonObject.getString("member_avatar"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            forums.add(forum);
        }
        totalCount = forums.size();
        refreshLayout.setRefreshing(false);
    }
}
