/*
 * Shows the user's favorited classified listings for one category as a paged list, with
 * pull-to-refresh, load-more, an edit mode for removing checked entries, and a tap that either
 * opens the listing or hands it back to the calling activity. onViewCreated reads the arguments,
 * builds the views and the adapter, then fetches page 1. loadCollectList is the one fetch path
 * shared by refresh, load-more and the reload after a removal. Callers set pageIndex before
 * calling it, and failure handlers step it back. The sells list is the adapter's data, so rows
 * parsed into it show once the adapter is notified.
 */
package com.cyrevik.app.ui.collect;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.luck.picture.lib.decoration.RecycleViewDivider;
import com.cyrevik.app.R;
import com.cyrevik.app.HttpHelper;
import com.cyrevik.app.domain.SecondSell;
import com.cyrevik.app.ui.user.UserInfoCache;
import com.cyrevik.app.ui.secondsell.SecondInfoActivity2;
import com.cyrevik.app.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 分类信息的收藏
 */
public class SecondCollectFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener {
    public RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;//刷新容器
    protected SecondCollectAdapter adapter;
    protected Activity activity;
    protected View rootView;
    /**
     * Same list instance handed to the adapter in createAdapter and to setNewData, so parseSells
     * appends land directly in the adapter's data.
     */
    protected List<SecondSell> sells = new ArrayList<>();
    private int pageSize = 10;
    /**
     * Compared against the total number of loaded rows, not one page: with 10, if only 7 rows are
     * loaded, load-more ends without requesting page 2.
     */
    private int loadMoreThreshold = 10; //数据少于此条数时不再加载更多
    private int dataCount = 0; //初始化时的数据条数
    /**
     * 1-based page sent as "page"; refresh and post-removal reload reset it to 1, load-more
     * increments it, and failures decrement it but never below 1.
     */
    private int pageIndex = 1;//加载页数
    private String categoryId = "";//分类类型
    /**
     * When true, tapping a row returns that listing to the calling activity as a result instead of
     * opening its detail screen.
     */
    private boolean isSend;//是否来发布的
    private Button cancelButton;//取消按钮
    /**
     * Besides being notified, this also gates the page-1 reload after a successful removal.
     */
    private OnEditFinishListener editFinishListener;

    /**
     * Needs activity already assigned, because the divider and empty view are built from it;
     * onViewCreated sets it first.
     */
    private void initView(View view) {
        cancelButton = (Button) view.findViewById(R.id.btnCancel);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        //添加分割线
        recyclerView.addItemDecoration(new RecycleViewDivider(activity, LinearLayoutManager.VERTICAL, 10, ContextCompat.getColor(activity, R.color.divider_color)));
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.srl);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeColors(Color.rgb(47, 223, 189));
        // createAdapter passes recyclerView into the adapter, so it must run after recyclerView is
        // found above.
        adapter = createAdapter();
        View emptyView = LayoutInflater.from(activity).inflate(R.layout.empty_view, null);
        ((TextView) emptyView.findViewById(R.id.tvError)).setText("暂时没有相关收藏哦，赶快去收藏吧");
        adapter.setEmptyView(emptyView);
        // Keeps header and footer visible even while the empty view is shown.
        adapter.setHeaderFooterEmpty(true, true);
        adapter.setOnLoadMoreListener(this, recyclerView);
        adapter.openLoadAnimation(BaseQuickAdapter.ALPHAIN);
        adapter.setEnableLoadMore(true);
        recyclerView.setAdapter(adapter);
        dataCount = adapter.getData().size();
        //设置取消按钮的事件
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelCollect();
            }
        });
    }

    /**
     * Appends one SecondSell per JSON object without clearing sells; the page-1 caller clears the
     * list before calling.
     */
    private void parseSells(JSONArray sellsArray) {
        for (int i = 0; i < sellsArray.size(); i++) {
            JSONObject sellObject = sellsArray.getJSONObject(i);
            SecondSell sell = new SecondSell();
            sell.setId(sellObject.getString("id"));//分类信息ID
            sell.setMoney(sellObject.getFloat("price"));//分类信息金额
            sell.setContent(sellObject.getString("content"));//分类信息内容
            sell.setUserID(sellObject.getString("member_id"));//发布人ID
            sell.setUserName(sellObject.getString("member_name"));//发布人名称
            sell.setUserAvatar(sellObject.getString("member_img"));//发布人头像
            sell.setUrl(sellObject.getString("detail"));//分享地址
            sell.setTime(sellObject.getString("updatetime"));//发布时间
            sell.setProvinceId(sellObject.getString("areapid"));//省份编号
            sell.setCityId(sellObject.getString("areacid"));//城市编号
            sell.setDistrictId(sellObject.getString("areaxid"));//地区编号
            sell.setProvince(sellObject.getString("areap"));//省份
            sell.setCity(sellObject.getString("areac"));//城市
            sell.setDistrict(sellObject.getString("areax"));//地区
            List<String> imgList = new ArrayList<>();
            // Image URLs are copied in order, so index 0 is the cover the share path sends back.
            for (int j = 0; j < sellObject.getJSONArray("img").size(); j++) {
                imgList.add(sellObject.getJSONArray("img").getString(j));
            }
            sell.setImgs(imgList);//图片
            sell.setIsCollect(sellObject.getInteger("collect_id"));//收藏ID
            sells.add(sell);
        }
    }

    /**
     * Joins the adapter's checked values with commas and requests their removal, then leaves edit
     * mode on success.
     */
    private void cancelCollect() {
        RequestParams params = new RequestParams();
        params.put("key", UserInfoCache.getInstance(activity).getUserInfo("key"));
        List<String> strings = adapter.getCheckList();
        // With a null or empty check list, no "id" parameter is added but the request is still
        // sent.
        if (strings != null && strings.size() > 0) {
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < strings.size(); i++) {
                builder.append(strings.get(i));
                builder.append(",");
            }
            String t = builder.toString();
            // Drops the trailing separator: checked ["12","15"] builds "12,15," and sends "12,15".
            params.put("id", t.substring(0, t.length() - 1));//去掉末尾的逗号
        }

        HttpHelper.get("https://shop.example/xfapi/index.php?act=collect&op=unfavorite", params, new AsyncHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                  Throwable error) {
                ToastUtils.showShort(activity, activity.getResources().getString(R.string.not_connect_to_server));
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String str = new String(responseBody);
                try {
                    JSONObject jsonObject = JSON.parseObject(str);
                    // Branches on whether the raw body text contains "error" anywhere; otherwise
                    // "datas" is read as a boolean success flag.
                    if (!str.contains("error")) {
                        boolean flag = jsonObject.getBoolean("datas");
                        if (flag) {
                            // Edit mode is closed and the button hidden before the host is told
                            // editing finished.
                            adapter.startEditMode(false);
                            cancelButton.setVisibility(View.GONE);
                            if (editFinishListener != null) {
                                editFinishListener.onEditFinish();
                                // The page-1 reload sits inside the listener check, so it happens
                                // only when a listener has been registered.
                                pageIndex = 1;
                                loadCollectList();
                            }
                            ToastUtils.showShort(activity, "取消成功");
                        } else {
                            ToastUtils.showShort(activity, "取消失败,请稍后再试...");
                        }
                    } else {
                        ToastUtils.showShort(activity, jsonObject.getJSONObject("datas").getString("error"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 设置item点击事件
     */
    private void setItemClickListener() {
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // position indexes the adapter's data, which is the sells list.
                SecondSell sell = (SecondSell) adapter.getData().get(position);
                if (!isSend) {
                    // Passes the listing id with info_type "3" to the detail screen.
                    startActivity(new Intent(activity, SecondInfoActivity2.class).putExtra("id", sell.getId()).putExtra("info_type", "3"));
                } else {
                    Intent intent = new Intent();
                    //分类地址的id
                    intent.putExtra("generalId", sell.getId());
                    intent.putExtra("sharetype", "secondsell");//分享分类信息的主题
                    // Falls back to a fixed logo image when the listing has no images.
                    if (sell.getImgs().size() != 0) {
                        intent.putExtra("image", sell.getImgs().get(0));
                    } else {
                        intent.putExtra("image", "https://shop.example/data/upload/delivery/logo.png");
                    }
                    intent.putExtra("url", sell.getUrl());
                    intent.putExtra("name", sell.getContent());
                    // Returns RESULT_OK with generalId, sharetype, image, url and name extras,
                    // then finishes the host activity.
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    getActivity().finish();
                }
            }
        });
    }

    /**
     * 加载数据
     */
    private void loadCollectList() {
        // Sends key, category_id and the current page to the list endpoint and merges the reply
        // into sells.
        RequestParams params = new RequestParams();
        params.put("key", UserInfoCache.getInstance(activity).getUserInfo("key"));
        params.put("category_id", categoryId);
        params.put("page", pageIndex);
        // Captured at send time so the reply decides between replace and append by the page
        // actually requested, even if pageIndex changes before it arrives.
        final int requestPage = pageIndex;
        HttpHelper.get("https://shop.example/xfapi/index.php?act=collect&op=list", params, new AsyncHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                  Throwable error) {
                ToastUtils.showShort(activity, "服务器访问失败");
                // Steps back so the same page is retried: a failed page-3 fetch leaves pageIndex
                // at 2, and the next load-more asks for 3 again.
                if (pageIndex > 1) {
                    pageIndex--;
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String str = new String(responseBody);
                try {
                    JSONObject jsonObject = JSON.parseObject(str);
                    // An error reply is a "datas" object holding an "error" key; any other reply
                    // reads "datas" as the array of listings.
                    if (!(jsonObject.get("datas") instanceof JSONObject && jsonObject.getJSONObject("datas").containsKey("error"))) {
                        JSONArray datas = jsonObject.getJSONArray("datas");
                        if (datas.size() != 0) {
                            // Page 1 clears and replaces the data (refresh); later pages append in
                            // place and notify.
                            if (requestPage == 1) {
                                sells.clear();
                                parseSells(datas);
                                adapter.setNewData(sells);
                            } else {
                                parseSells(datas);
                                adapter.notifyDataSetChanged();
                            }
                        } else {
                            // An empty page 1 clears the list so the empty view shows; an empty
                            // later page ends load-more with the end footer visible (false means
                            // not gone).
                            if (requestPage == 1) {
                                sells.clear();
                                adapter.setNewData(sells);
                            } else {
                                adapter.loadMoreEnd(false);
                            }
                        }
                    } else {
                        // Rolls back pageIndex, not requestPage, the same way as the
                        // network-failure path.
                        if (pageIndex > 1) {
                            pageIndex--;
                        }
                        ToastUtils.showShort(activity, jsonObject.getJSONObject("datas").getString("error"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The category id is stored under "data" and read back in onViewCreated.
     */
    public static SecondCollectFragment newInstance(String categoryId, boolean isSend) {
        SecondCollectFragment fragment = new SecondCollectFragment();
        Bundle bundle = new Bundle();
        bundle.putString("data", categoryId);
        bundle.putBoolean("isSend", isSend);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Builds the adapter over the shared sells list and also assigns the field; recyclerView must
     * already be set.
     */
    protected SecondCollectAdapter createAdapter() {
        adapter = new SecondCollectAdapter(recyclerView, sells);
        return adapter;
    }

    /**
     * 关闭界面编辑
     */
    public void closeEdit() {
        adapter.startEditMode(false);
        cancelButton.setVisibility(View.GONE);
        adapter.notifyDataSetChanged();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returned to the framework; the rootView field is assigned in onViewCreated instead.
        View rootView = inflater.inflate(R.layout.fragment_collect_recyclerview, container, false);
        return rootView;
    }

    //加载更多回调
    @Override
    public void onLoadMoreRequested() {
        // Swipe refresh is disabled for the 2-second delay so a refresh cannot start while more
        // rows are being requested.
        refreshLayout.setEnabled(false);
        recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Example: with 7 rows loaded, load-more ends with the footer hidden; with 10 or
                // more, page pageIndex+1 is requested.
                if (adapter.getData().size() < loadMoreThreshold) {
                    adapter.loadMoreEnd(true);
                } else {
                    pageIndex++;
                    loadCollectList();
                    // Marked complete right after the async request is sent; its rows are appended
                    // later when the reply arrives.
                    adapter.loadMoreComplete();
                }
                refreshLayout.setEnabled(true);
            }
        }, 2000);
    }

    //刷新回调
    @Override
    public void onRefresh() {
        // Load-more is off during the 1-second delay, then page 1 is re-requested and the spinner
        // stopped without waiting for the reply.
        adapter.setEnableLoadMore(false);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                pageIndex = 1;
                loadCollectList();
                refreshLayout.setRefreshing(false);
                adapter.setEnableLoadMore(true);
            }
        }, 1000);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rootView = view;
        activity = getActivity();
        if (getArguments() != null) {
            categoryId = getArguments().getString("data");
            isSend = getArguments().getBoolean("isSend");
        }
        initView(view);
        setItemClickListener();
        loadCollectList();
    }

    /**
     * Enters edit mode and shows the removal button; like closeEdit it requires the view to be
     * created.
     */
    public void openEdit() {
        adapter.startEditMode(true);
        cancelButton.setVisibility(View.VISIBLE);
        adapter.notifyDataSetChanged();
    }

    /**
     * 设置编辑完成监听
     */
    public void setOnEditFinishListener(OnEditFinishListener listener) {
        this.editFinishListener = listener;
    }
}
