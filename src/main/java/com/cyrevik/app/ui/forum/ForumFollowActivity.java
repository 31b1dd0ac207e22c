/*
 * Shows a paged, pull-to-refresh list of the members a user follows, fetched from a remote API,
 * and opens a member's profile when one is tapped. onCreate reads the profile id from the intent
 * and the signed-in id from the user cache, then loadFollowList requests the current page. Its
 * callback parses the reply, and appendForums fills the shared forums list that the adapter
 * displays. Load-more and refresh change the shared page counter before reloading, and
 * rollBackPage undoes an increment when that page's request fails.
 */
package com.cyrevik.app.ui.forum;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.loopj.android.http.RequestParams;
import com.cyrevik.app.R;
import com.cyrevik.app.activity.BaseActivity;
import com.cyrevik.app.adapter.ForumFollowAdapter;
import com.cyrevik.app.domain.Forum;
import com.cyrevik.app.http.ApiClient;
import com.cyrevik.app.ui.user.UserInfoCache;

import java.util.ArrayList;
import java.util.List;

/**
 * 关注列表
 */

public class ForumFollowActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener {
    private Context context;
    private List<Forum> forums = new ArrayList<>();
    private BaseQuickAdapter adapter;
    public RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;

    /**
     * Stays 0 when the intent has no "userId" extra; then no member_id is sent and the title reads
     * as another author's list.
     */
    private int profileUserId;
    private int myUserId;
    private int forumCount = 0;
    /**
     * One-based page number shared by load-more, refresh and the request callback; each request
     * captures its own copy.
     */
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recyclerview);
        context = this;
        profileUserId = getIntent().getIntExtra("userId", 0);
        // Integer.parseInt throws NumberFormatException when the cached id is null or not numeric,
        // so opening this screen needs a numeric cached id.
        myUserId = Integer.parseInt(UserInfoCache.getInstance(context).getUserInfo("fxid"));
        TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
        // The non-zero check stops a missing extra from counting as the user's own list.
        if (profileUserId != 0 && profileUserId == myUserId) {
            tvTitle.setText("我的关注");
        } else {
            tvTitle.setText("作者关注");
        }
        initViews();
        loadFollowList();
    }

    /**
     * Keeps only entries with a non-empty member_hxopenid. A missing key makes toString throw, and
     * the per-entry catch skips that entry while the loop goes on. It also records the list size
     * and stops the refresh spinner.
     */
    private void appendForums(JSONArray array) {
        for (int i = 0; i < array.size(); i++) {
            try {
                JSONObject json = array.getJSONObject(i);
                Forum forum = new Forum();
                if (!TextUtils.isEmpty(json.get("member_hxopenid").toString())){
                    forum.setUserId(json.getIntValue("member_id"));
                    forum.setUserName(json.getString("member_nickname"));
                    forum.setUserAvatar(json.getString("member_avatar"));
                    forums.add(forum);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        forumCount = forums.size();
        refreshLayout.setRefreshing(false);
    }

    private void initViews() {
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        // 设置布局管理器
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        refreshLayout = (SwipeRefreshLayout) this.findViewById(R.id.srl);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeColors(Color.rgb(47, 223, 189));
        adapter = createAdapter();
        // The adapter shows this view while forums is empty.
        View emptyView = LayoutInflater.from(context).inflate(R.layout.empty_view, null);
        TextView tvError = (TextView) emptyView.findViewById(R.id.tvError);
        tvError.setText("您还没有关注哦");
        adapter.setEmptyView(emptyView);

        adapter.setOnLoadMoreListener(this, recyclerView);
        adapter.openLoadAnimation(BaseQuickAdapter.ALPHAIN);
        adapter.setEnableLoadMore(true);
        recyclerView.setAdapter(adapter);
        //条目事件
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // position indexes forums directly because the adapter was built on this same
                // list.
                Forum forum = forums.get(position);
                Intent intent = new Intent(context, ForumProfileActivity.class);
                intent.putExtra("userId", forum.getUserId());
                startActivity(intent);
            }
        });
    }

    private void loadFollowList() {
        RequestParams params = new RequestParams();
        params.put("key", UserInfoCache.getInstance(context).getUserInfo("key"));
        if (profileUserId != 0) {
            params.put("member_id", profileUserId);
        }
        params.put("page", page);
        // Snapshot of the page this request asks for, used to drop stale replies and to roll back
        // only the page that failed.
        final int requestPage = page;
        String urlParams = params.toString();
        ApiClient client = new ApiClient();
        String url= "https://api.example/xfapi/index.php?act=dynamic_home&op=followMemberList&" + urlParams ;
        client.get(url, new ApiClient.ApiCallback() {
            @Override
            public void onError(String s) {
                super.onError(s);
                rollBackPage(requestPage);
            }

            @Override
            public void onSuccess(java.lang.String s) {
                // Example: a refresh resets page to 1 while page 3 is still loading; the late
                // page-3 reply has requestPage 3, which differs from 1, so it is ignored.
                if (requestPage != page) {
                    return;
                }
                try {
                    JSONObject jsonObject = JSON.parseObject(s);
                    // The error branch is picked by an "error" key in the parsed datas object.
                    if (!jsonObject.getJSONObject("datas").containsKey("error")){
                        JSONObject data = jsonObject.getJSONObject("datas");
                        JSONArray finds =  data.getJSONArray("data");
                        // An empty first page clears the list so the empty view appears; an empty
                        // later page tells the adapter there is no more data.
                        if (finds==null||finds.size()==0){
                            if (page==1){
                                forums.clear();
                                adapter.setNewData(forums);
                            }else {
                                adapter.loadMoreEnd(false);
                            }
                        }else {
                            if (page==1){
                                // Clearing before appending makes a refresh replace the list
                                // instead of duplicating entries.
                                forums.clear();
                                appendForums(finds);
                                adapter.setNewData(forums);
                            }else {
                                appendForums(finds);
                                adapter.notifyDataSetChanged();
                            }
                        }

                    }else {
                        showToast2(jsonObject.getJSONObject("datas").getString("error"));
                        rollBackPage(requestPage);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    rollBackPage(requestPage);
                }
            }
        });
    }

    private BaseQuickAdapter createAdapter() {
        adapter = new ForumFollowAdapter(R.layout.item_forum_fans, forums);
        return adapter;
    }

    /**
     * Decrements only while the failed page is still current and above 1. Example: page 3 fails
     * while page is 3, so page becomes 2. Page 1 never drops to 0, and a stale failure leaves a
     * newer page alone.
     */
    private void rollBackPage(int requestPage) {
        if (requestPage > 1 && requestPage == page) {
            page--;
        }
    }

    @Override
    public void onLoadMoreRequested() {
        // Pull-to-refresh is off during the delay so a refresh and a load-more don't both reset or
        // advance page.
        refreshLayout.setEnabled(false);
        recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // A list under 20 items is taken as complete, so no next page is requested and the
                // adapter shows its end state.
                if (adapter.getData().size() < 20) {
                    adapter.loadMoreEnd(true);
                } else {
                    page++;
                    loadFollowList();
                    // The adapter is told loading finished as soon as the request starts, not when
                    // the reply arrives.
                    adapter.loadMoreComplete();
                }
                refreshLayout.setEnabled(true);
            }
        }, 2000);
    }

    @Override
    public void onRefresh() {
        adapter.setEnableLoadMore(false);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The callback's page-1 branch then clears and replaces the whole list.
                page = 1;
                loadFollowList();
                refreshLayout.setRefreshing(false);
                adapter.setEnableLoadMore(true);
            }
        }, 1000);
    }
}
