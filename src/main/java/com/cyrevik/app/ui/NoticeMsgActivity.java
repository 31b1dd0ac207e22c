/*
 * Shows a local system-message list with no server calls: five placeholder Forum items sharing one
 * avatar, each with a delete icon that removes its row. totalCount gates load-more: while it is
 * under 10, load-more appends a copy of the current rows, and once it reaches 10 or more,
 * load-more reports the end. Refresh re-sets the same list after one second and sets totalCount to
 * 10, so a later load-more ends at once.
 */
package com.cyrevik.app.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cyrevik.app.R;
import com.cyrevik.app.activity.BaseActivity;
import com.cyrevik.app.domain.Forum;

import java.util.ArrayList;
import java.util.List;

public class NoticeMsgActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,
        BaseQuickAdapter.RequestLoadMoreListener{

    private Context context;
    public RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private BaseQuickAdapter adapter;
    private List<Forum> forums = new ArrayList<>();
    /**
     * Row count used to decide whether load-more may add rows.
     */
    private int totalCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recyclerview);
        TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText("系统消息");
        context = this;
        initViews();
        // Needs the adapter built by initViews, so it must follow it.
        bindListeners();
        loadSampleData();
    }


    private void bindListeners() {
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Removes the tapped row through the activity's adapter, the same object as the
                // callback's argument.
                NoticeMsgActivity.this.adapter.remove(position);
            }
        });
    }

    private void loadSampleData() {
        for (int i = 0; i < 5; i++) {
            Forum forum = new Forum();
            forum.setUserAvatar("http://img5.duitang.com/uploads/item/201511/07/20151107004731_WJZj2.thumb.224_0.jpeg");
            forums.add(forum);
        }
        totalCount = forums.size();
        refreshLayout.setRefreshing(false);
        // The items were added straight into the adapter's list, so the adapter is told to redraw.
        adapter.notifyDataSetChanged();
    }

    private void initViews() {
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.srl);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeColors(Color.rgb(47, 223, 189));

        adapter = createAdapter();
        adapter.setOnLoadMoreListener(this);
        adapter.openLoadAnimation(BaseQuickAdapter.ALPHAIN);
        adapter.setEnableLoadMore(true);

        recyclerView.setAdapter(adapter);
    }

    private BaseQuickAdapter createAdapter() {
        adapter = new BaseQuickAdapter<Forum, BaseViewHolder>(R.layout.item_notice_msg, forums) {
            @Override
            protected void convert(BaseViewHolder helper, Forum item) {
                // Only the delete icon is bound; registering it routes its taps to the child-click
                // listener set in bindListeners.
                helper.addOnClickListener(R.id.ivDelete);
            }
        };
        return adapter;
    }

    @Override
    public void onRefresh() {
        adapter.setEnableLoadMore(false);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                adapter.setNewData(forums);
                totalCount = 10;
                refreshLayout.setRefreshing(false);
                adapter.setEnableLoadMore(true);
            }
        }, 1000);
    }

    @Override
    public void onLoadMoreRequested() {
        refreshLayout.setEnabled(false);
        // Runs on the next main-loop pass with no delay, unlike the other lists.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                // From 5 rows, totalCount is 5, so the first load-more appends a copy of those
                // rows, reaching 10, and sets totalCount to 10; the next one ends loading.
                if (totalCount >= 10) {
                    adapter.loadMoreEnd(false);
                } else {
                    List<Forum> more = new ArrayList<>(forums);
                    adapter.addData(more);
                    totalCount = adapter.getData().size();
                    adapter.loadMoreComplete();
                }
                refreshLayout.setEnabled(true);
            }
        });
    }
}
