/*
 * Shows a paged list of fans, either of the user given by the userId extra or, without one, the
 * list the server returns for the key alone, with swipe-to-refresh and load-more. loadFans
 * requests one page from the fansMemberList endpoint and either replaces or appends to the fans
 * list the adapter displays, rolling the page counter back when a later page fails. Refresh resets
 * to page 1 after a one-second delay, and load-more advances the page after two seconds only when
 * at least 20 items are shown. Tapping a fan opens ForumProfileActivity for that member.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.cyrevik.app.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 论坛粉丝列表
 */
public class ForumFansActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener{

    private View emptyView;
    private Context context;
    private BaseQuickAdapter adapter;
    public RecyclerView fansList;
    private SwipeRefreshLayout refreshLayout;
    /** 点击人的id */
    private int userId;
    /** 我的id */
    private int myUserId;
    private List<Forum> fans = new ArrayList<>();
    private int fanCount = 0;
    /**
     * Page to request next; refresh resets it, load-more increments it and loadFans rolls it back
     * on failure.
     */
    private int page = 1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recyclerview);
        context = this;
        userId =getIntent().getIntExtra("userId",0);
        // Integer.parseInt throws NumberFormatException if the cached fxid is missing or not
        // numeric.
        myUserId = Integer.parseInt(UserInfoCache.getInstance(context).getUserInfo("fxid"));
        TextView title = (TextView) findViewById(R.id.tvTitle);
        // The title reads "我的粉丝" only when userId is set and equals the user's own id, e.g. userId
        // 15 with fxid "15"; every other case, including no extra, reads "作者粉丝".
        if(userId!=0){
            if(userId==myUserId){
                title.setText("我的粉丝");
            }else{
                title.setText("作者粉丝");
            }
        }else{
            title.setText("作者粉丝");
        }
        initView();
        loadFans();
    }
    private void initView(){
        fansList = (RecyclerView) findViewById(R.id.recyclerView);
        fansList.setLayoutManager(new LinearLayoutManager(this));
        emptyView = getLayoutInflater().inflate(R.layout.empty_view,(ViewGroup)fansList.getParent(),false);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.srl);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeColors(Color.rgb(47, 223, 189));
        adapter = createAdapter();
        // The adapter's empty view carries its own "您还没有粉丝哦" text and is shown whenever the fans
        // list is empty.
        View noFansView = LayoutInflater.from(context).inflate(R.layout.empty_view, null);
        TextView txt = (TextView)noFansView.findViewById(R.id.tvError);
        txt.setText("您还没有粉丝哦");
        adapter.setEmptyView(noFansView);
        adapter.setOnLoadMoreListener(this,fansList);
        adapter.openLoadAnimation(BaseQuickAdapter.ALPHAIN);
        adapter.setEnableLoadMore(true);
        fansList.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // position indexes fans directly, since that is the same list the adapter holds.
                Forum forum =  fans.get(position);
                startActivity(new Intent(context,ForumProfileActivity.class).putExtra("userId",forum.getUserId()));
            }
        });
    }
    private BaseQuickAdapter createAdapter() {
        // Assigns the field as well as returning it, over the shared fans list.
        adapter = new ForumFollowAdapter(R.layout.item_forum_fans,fans);
        return adapter;
    }
    @Override
    public void onLoadMoreRequested() {
        // Pull-to-refresh is disabled while a load-more is pending and re-enabled when the delayed
        // task runs.
        refreshLayout.setEnabled(false);
        fansList.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Fewer than 20 items ends load-more; otherwise the page advances, e.g. 20 items
                // after page 1 lead to a request for page 2. loadMoreComplete is called right
                // after the request starts, not when its response arrives.
                if (adapter.getData().size()<20) {
                    adapter.loadMoreEnd(true);
                } else {
                    page ++;
                    loadFans();
                    adapter.loadMoreComplete();
                }
                refreshLayout.setEnabled(true);
            }
        },2000);
    }

    @Override
    public void onRefresh() {
        // Load-more stays off during the one-second delay; the spinner stops and load-more is
        // re-enabled as soon as the request is sent, before its response.
        adapter.setEnableLoadMore(false);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                page = 1;
                loadFans();
                refreshLayout.setRefreshing(false);
                adapter.setEnableLoadMore(true);
            }
        },1000);
    }
    private void loadFans(){
        RequestParams params = new RequestParams();
        // The cached "key" value is sent as key, and member_id only for a non-zero userId.
        String union = UserInfoCache.getInstance(context).getUserInfo("key");
        params.put("key", union);
        if(userId != 0){
            params.put("member_id",userId);
        }
        params.put("page",page);
        // requestPage pins the page this request asked for, so its response is judged against it
        // even if page changes meanwhile.
        final int requestPage = page;
        String s = params.toString();
        // params.toString() yields the query string that is appended to the endpoint URL.
        new ApiClient().get("https://web.forum.example/xfapi/index.php?act=dynamic_home&op=fansMemberList&" + s, new ApiClient.ApiCallback() {
            @Override
            public void onError(String jsonString) {
                super.onError(jsonString);
                // Rollback undoes the increment for a failed page above 1 only while no later
                // request has moved page, so a failed page 3 leaves page 2 and the next load-more
                // asks for 3 again; page 1 never drops to 0.
                if (requestPage > 1 && page == requestPage) { page--; }
            }

            @Override
            public void onSuccess(String jsonString) {
                try {
                    JSONObject object = JSON.parseObject(jsonString);
                    if (!object.getJSONObject("datas").containsKey("error")) {
                        JSONArray jsonarray = object.getJSONObject("datas").getJSONArray("data");
                        // An empty page 1 clears the list and lets the empty view show; an empty
                        // later page ends load-more.
                        if(jsonarray == null || jsonarray.size() == 0 ){
                            if (requestPage == 1) {
                                fans.clear();
                                adapter.setNewData(fans);
                            } else {
                                adapter.loadMoreEnd(false);
                            }
                        }else{
                            // Page 1 replaces the whole list; later pages append to it.
                            if(requestPage==1){
                                fans.clear();
                                addFans(jsonarray);
                                adapter.setNewData(fans);
                            }else{
                                addFans(jsonarray);
                                adapter.notifyDataSetChanged();
                            }
                        }
                    } else {
                        // A server error message rolls the page back the same way and is shown as
                        // a toast.
                        if (requestPage > 1 && page == requestPage) { page--; }
                        ToastUtils.showShort(context, object.getJSONObject("datas").getString("error"));
                    }
                } catch (JSONException e) {
                    if (requestPage > 1 && page == requestPage) { page--; }
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Maps each entry's member_id, member_nickname and member_avatar into a Forum; an entry that
     * fails is printed and skipped, so the others are still added. It then records the total size
     * and stops the refresh spinner.
     */
    private void addFans(JSONArray array) {

        for (int i = 0; i < array.size(); i++) {
            try {
                JSONObject member = array.getJSONObject(i);
            Forum forum = new Forum();
                forum.setUserId(member.getIntValue("member_id"));
                forum.setUserName(member.getString("member_nickname"));
                forum.setUserAvatar(member.getString("member_avatar"));
                fans.add(forum);
            } catch (Exception e) {

            e.printStackTrace();
            }
        }
        fanCount = fans.size();
        refreshLayout.setRefreshing(false);
    }
}
