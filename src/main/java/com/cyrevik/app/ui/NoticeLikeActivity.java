/*
 * Lists the likes and comments on the current user's posts in a pull-to-refresh, paged view and
 * opens the post detail when a row is tapped. Each server entry carries a type: 1 fills a Forum
 * from the liker's fields, 2 from the commenter's fields plus the comment text, and any other
 * value leaves a Forum holding only that type. onCreate builds the views and requests page 1.
 * Refresh resets page to 1, and reaching the end requests the next page only when the list holds
 * at least pageSize rows. The handler in loadLikeList clears the shared forums list for page 1 or
 * appends to it, and the adapter renders that same list.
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
import com.cyrevik.app.adapter.NoticeLikeAdapter;
import com.cyrevik.app.domain.Forum;
import com.cyrevik.app.ui.forum.ForumDetailActivity;
import com.cyrevik.app.ui.user.UserInfoCache;
import com.cyrevik.app.utils.StringUtils;
import com.cyrevik.app.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * Acts as its own refresh and load-more listener; both callbacks end in loadLikeList.
 */
public class NoticeLikeActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,
        BaseQuickAdapter.RequestLoadMoreListener{

    private Context context;
    public RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private NoticeLikeAdapter adapter;
    /**
     * Shared with the adapter from createAdapter, so clearing or appending here changes what the
     * adapter shows.
     */
    private List<Forum> forums = new ArrayList<>();
    /**
     * Starts at 20 and takes total_data from each response that carries it.
     */
    private int totalCount = 20;
    /**
     * Rows per full page; the load-more check treats a shorter list as complete.
     */
    private int pageSize = 20;
    private int loadedCount = 0;
    /**
     * Next page to request; refresh resets it to 1 and load-more increments it.
     */
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recyclerview);
        TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText("赞和评论");
        context = this;
        initViews();
        loadLikeList();
    }

    private void appendForums(JSONArray array) {
        for (int i = 0; i < array.size(); i++) {
            JSONObject jsonObject = array.getJSONObject(i);
            Forum forum = new Forum();
            // The type is stored first because it picks which field prefix is read below;
            // getIntValue gives 0 when type is absent, matching neither branch.
            forum.setItemType(jsonObject.getIntValue("type"));
            if (forum.getItemType() == 1) {
                forum.setId(jsonObject.getIntValue("dynamic_id"));
                forum.setUserId(jsonObject.getIntValue("like_member_id"));
                forum.setUserName(jsonObject.getString("like_member_name"));
                forum.setUserAvatar(jsonObject.getString("like_member_avatar"));
                forum.setTime(jsonObject.getLongValue("create_time"));
                forum.setImageUrl(jsonObject.getString("dynamic_cover"));
            } else if (forum.getItemType() == 2) {
                forum.setId(jsonObject.getIntValue("dynamic_id"));
                forum.setUserId(jsonObject.getIntValue("comment_member_id"));
                forum.setUserName(jsonObject.getString("comment_member_name"));
                forum.setUserAvatar(jsonObject.getString("comment_member_avatar"));
                forum.setTime(jsonObject.getLongValue("create_time"));
                forum.setImageUrl(jsonObject.getString("dynamic_cover"));
                forum.setContent(jsonObject.getString("comment_content"));
            }
            forums.add(forum);
        }
        // Row count after the latest append.
        loadedCount = forums.size();
        refreshLayout.setRefreshing(false);
    }

    /**
     * The handler reads the live page field rather than a captured copy, so it branches on
     * whatever page holds when the answer arrives; a failure only shows a toast and leaves page
     * and the footer as they are.
     */
    private void loadLikeList(){
        RequestParams params = new RequestParams();
        // Page 1 replaces the list with the response and a later page appends to it.
        params.put("key", UserInfoCache.getInstance(context).getUserInfo("key"));
        params.put("page", page);
        HttpHelper.get("https://ncweb.shop.example/xfapi/index.php?act=dynamic_attribute&op=likeCommentList",params,new AsyncHttpResponseHandler(){

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String res = new String(responseBody);
                try {
                    JSONObject jsonObject = JSON.parseObject(res);
                    // An "error" key inside datas takes the error branch.
                    if (!jsonObject.getJSONObject("datas").containsKey("error")) {
                        JSONObject jsonObjectData = jsonObject.getJSONObject("datas");
                        JSONArray jsonArray = jsonObjectData.getJSONArray("data");
                        // totalCount changes only when total_data passes the StringUtils.isEmpty
                        // check; otherwise the earlier value stays.
                        if (!StringUtils.isEmpty(jsonObjectData.getString("total_data"))) {
                            totalCount = jsonObjectData.getIntValue("total_data");
                        }
                        // No rows on page 1 clears the list so the empty view shows; on a later
                        // page it ends load-more with the end footer visible.
                        if (jsonArray == null || jsonArray.size() == 0) {
                            if (page == 1) {
                                forums.clear();
                                adapter.setNewData(forums);
                            }else {
                                adapter.loadMoreEnd(false);
                            }
                        }else {
                            if (page == 1) {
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
            }
        });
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
        tvError.setText("您还没有赞或评论哦");
        adapter.setEmptyView(emptyView);

        // Passing the RecyclerView lets the adapter call onLoadMoreRequested near the list end.
        adapter.setOnLoadMoreListener(this, recyclerView);
        adapter.openLoadAnimation(BaseQuickAdapter.ALPHAIN);
        adapter.setEnableLoadMore(true);

        recyclerView.setAdapter(adapter);

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Opens the post by the entry's dynamic_id, sent as the articleId extra.
                Forum forum = forums.get(position);
                startActivity(new Intent(context, ForumDetailActivity.class).putExtra("articleId", forum.getId()));
            }
        });
    }

    /**
     * Assigns the field as well as returning it, so both hold the same adapter over forums.
     */
    private NoticeLikeAdapter createAdapter() {
        adapter = new NoticeLikeAdapter(forums);
        return adapter;
    }

    @Override
    public void onRefresh() {
        // Load-more is paused while the delayed reload of page 1 is issued, then turned back on.
        adapter.setEnableLoadMore(false);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                page = 1;
                loadLikeList();
                refreshLayout.setRefreshing(false);
                adapter.setEnableLoadMore(true);
            }
        }, 1000);
    }

    @Override
    public void onLoadMoreRequested() {
        // Refresh is disabled until this delayed round ends so it cannot reset page meanwhile.
        refreshLayout.setEnabled(false);
        recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // With pageSize 20, 7 rows end loading with the footer hidden, while 20 rows move
                // page to 2 and fetch it.
                if (adapter.getData().size() < pageSize) {
                    adapter.loadMoreEnd(true);
                } else {
                    page ++;
                    loadLikeList();
                    // Completes the round at once; rows from the request appear later via the
                    // handler.
                    adapter.loadMoreComplete();
                }
                refreshLayout.setEnabled(true);
            }
        }, 2000);
    }

}
