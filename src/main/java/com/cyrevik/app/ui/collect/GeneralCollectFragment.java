/*
 * Shows the signed-in user's collected general posts in a pull-to-refresh list that pages in
 * ten-item steps, and lets the user tick rows and remove them from the collection. onViewCreated
 * reads the category and send flag from the arguments, builds the views and adapter, then requests
 * page 1. Refresh, load-more and a successful removal all go back through loadCollectList, which
 * shares the page counter and the generals list with the adapter. When the send flag is set,
 * tapping a row returns its share data to the calling activity instead of opening the detail
 * screen, and openEdit and closeEdit switch the adapter's check-box mode from outside.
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
import com.cyrevik.app.domain.General;
import com.cyrevik.app.ui.user.UserInfoCache;
import com.cyrevik.app.ui.general.GeneralDetailActivity2;
import com.cyrevik.app.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class GeneralCollectFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener {
    protected Activity activity;

    /**
     * Backing list handed to the adapter; parseGenerals appends to it and page-1 replies clear it
     * first, so it holds the loaded pages in request order.
     */
    protected List<General> generals = new ArrayList<>();

    protected GeneralCollectAdapter adapter;
    /**
     * When true, a row tap sends the item back as an activity result and finishes; set only from
     * the "isSend" argument.
     */
    private boolean isSend;

    protected View rootView;
    private Button cancelButton;

    private int pageSize = 10;

    /**
     * Load-more stops once the adapter holds fewer rows than this; it is never reassigned, so it
     * stays at pageSize, 10.
     */
    private int pageLimit = pageSize;
    private OnEditFinishListener editFinishListener;

    private int dataCount = 0;
    /**
     * 1-based page number sent with each list request; load-more raises it and a failed load-more
     * page steps it back.
     */
    private int page = 1;
    /**
     * Sent as category_id; taken from the "data" argument and left empty when there are no
     * arguments.
     */
    private String categoryId = "";

    public RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Must run after activity is set, since the divider, colour and empty view all use it;
     * recyclerView is found before createAdapter because it is passed to the adapter.
     */
    private void initViews(View view) {
        cancelButton = (Button) view.findViewById(R.id.btnCancel);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new RecycleViewDivider(activity, LinearLayoutManager.VERTICAL, 10, ContextCompat.getColor(activity, R.color.divider_color)));

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.srl);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeColors(Color.rgb(47, 223, 189));

        adapter = createAdapter();
        View emptyView = LayoutInflater.from(activity).inflate(R.layout.empty_view, null);
        TextView tvError = (TextView) emptyView.findViewById(R.id.tvError);
        tvError.setText("暂时没有相关收藏哦，赶快去收藏吧");
        // The empty view replaces the rows when the list is empty, and header and footer stay
        // visible alongside it.
        adapter.setEmptyView(emptyView);
        adapter.setHeaderFooterEmpty(true, true);
        // Load-more triggers at the list's end call onLoadMoreRequested on this fragment.
        adapter.setOnLoadMoreListener(this, recyclerView);
        adapter.openLoadAnimation(BaseQuickAdapter.ALPHAIN);
        adapter.setEnableLoadMore(true);
        recyclerView.setAdapter(adapter);
        dataCount = adapter.getData().size();
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelCollect();
            }
        });
    }


    /**
     * Converts each server object into a General and appends it to generals without clearing, so
     * the caller decides whether a page replaces or extends the list. Every URL in "img" is copied
     * in order, and collect_id is stored through setIsCollect.
     */
    private void parseGenerals(JSONArray array) {
        for (int i = 0; i < array.size(); i++) {
            JSONObject object1 = array.getJSONObject(i);
            General general = new General();
            general.setId(object1.getString("id"));
            general.setContent(object1.getString("content"));
            general.setUsrName(object1.getString("member_name"));
            general.setUserAvatar(object1.getString("member_img"));
            general.setTime(object1.getString("addtime"));
            general.setCity(object1.getString("areac"));
            general.setProvince(object1.getString("areax"));
            general.setUrl(object1.getString("detail"));
            List<String> imgs = new ArrayList<>();
            for (int j = 0; j < object1.getJSONArray("img").size(); j++) {
                imgs.add(object1.getJSONArray("img").getString(j));
            }
            general.setImgs(imgs);
            general.setIsCollect(object1.getInteger("collect_id"));
            generals.add(general);
        }
    }

    /**
     * Sends the ticked rows' ids to the unfavorite endpoint as one comma-separated value. For ids
     * 3 and 7 the builder makes "3,7," and the substring drops the last comma to give "3,7". With
     * nothing ticked no id parameter is added and the request goes out with only the key.
     */
    private void cancelCollect() {
        RequestParams params = new RequestParams();
        params.put("key", UserInfoCache.getInstance(activity).getUserInfo("key"));
        List<String> list = adapter.getCheckList();
        if (list != null && list.size() > 0) {
            StringBuilder stringBuilder = new StringBuilder();
            for (int i = 0; i < list.size(); i++) {
                stringBuilder.append(list.get(i));
                stringBuilder.append(",");
            }
            String id = stringBuilder.toString();
            params.put("id", id.substring(0, id.length() - 1));
        }
        params.toString();
        HttpHelper.get("https://shop.example/xfapi/index.php?act=collect&op=unfavorite", params,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                        ToastUtils.showShort(activity, activity.getResources().getString(R.string.not_connect_to_server));
                    }

                    @Override
                    public void onSuccess(int i, Header[] headers, byte[] bytes) {
                        String str = new String(bytes);
                        try {
                            JSONObject object = JSON.parseObject(str);
                            // Success needs both a body with no "error" text and a true datas
                            // flag; an error body carries its message at datas.error.
                            if (!str.contains("error")) {
                                if (object.getBoolean("datas")) {
                                    adapter.startEditMode(false);
                                    cancelButton.setVisibility(View.GONE);
                                    // The reload from page 1 happens only when a listener is
                                    // registered; edit mode is closed either way.
                                    if (editFinishListener != null) {
                                        editFinishListener.onEditFinish();
                                        page = 1;
                                        loadCollectList();
                                    }
                                    ToastUtils.showShort(activity, "取消成功");
                                } else {
                                    ToastUtils.showShort(activity, "取消失败,请稍后再试i...");
                                }
                            } else {
                                ToastUtils.showShort(activity, object.getJSONObject("datas").getString("error"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * In send mode the result carries the post id, share type "local", its first image or a fixed
     * default logo URL when it has none, its detail URL and its content as the name; otherwise the
     * detail screen opens with info_type 4.
     */
    private void setItemClickListener() {
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                General general = (General) adapter.getData().get(position);
                if(!isSend){
                    startActivity(new Intent(activity, GeneralDetailActivity2.class).putExtra("id", general.getId()).putExtra("info_type", "4"));
                }else{
                    Intent intent=new Intent();
                    intent.putExtra("generalId",general.getId());
                    intent.putExtra("sharetype","local");
                    if (general.getImgs().size()!=0){
                        intent.putExtra("image",general.getImgs().get(0));
                    }else{
                        intent.putExtra("image","https://shop.example/data/upload/delivery/logo.png");
                    }
                    intent.putExtra("url",general.getUrl());
                    intent.putExtra("name",general.getContent());
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    getActivity().finish();
                }
            }
        });

    }

    /**
     * Requests one page for the current category. requestPage is captured at send time so the
     * reply is judged by the page it was asked for: a page-1 reply replaces the list or empties it
     * to show the empty view, a later page is appended, and an empty later page ends load-more
     * with its end view shown.
     */
    private void loadCollectList() {
        RequestParams params = new RequestParams();
        params.put("key", UserInfoCache.getInstance(activity).getUserInfo("key"));
        params.put("category_id", categoryId);
        params.put("page", page);
        final int requestPage = page;
        HttpHelper.get("https://shop.example/xfapi/index.php?act=collect&op=list", params, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                ToastUtils.showShort(activity, "服务器访问失败");
                // Only a failed load-more rolls page back, so the next load-more retries the same
                // page; a failed page-1 request leaves the current rows untouched.
                if (page > 1) {
                    page--;
                    adapter.loadMoreFail();
                }
            }

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                String str = new String(bytes);
                try {
                    JSONObject object = JSON.parseObject(str);
                    // The server marks errors by making datas an object with an error key; any
                    // other shape is read as the page's array.
                    if (!(object.get("datas") instanceof JSONObject && ((JSONObject) object.get("datas")).containsKey("error"))) {
                        JSONArray array = object.getJSONArray("datas");
                        if (array.size() != 0) {
                            if (requestPage == 1) {
                                generals.clear();
                                parseGenerals(array);
                                adapter.setNewData(generals);
                            } else {
                                parseGenerals(array);
                                adapter.notifyDataSetChanged();
                            }
                        } else {
                            if (requestPage == 1) {
                                generals.clear();
                                adapter.setNewData(generals);
                            } else {
                                adapter.loadMoreEnd(false);
                            }
                        }
                    } else {
                        ToastUtils.showShort(activity, object.getJSONObject("datas").getString("error"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // An unparseable reply is handled like a network failure for load-more pages.
                    if (page > 1) {
                        page--;
                        adapter.loadMoreFail();
                    }
                }
            }
        });
    }

    /**
     * The arguments are read back in onViewCreated: "data" becomes the category id and "isSend"
     * picks the tap behaviour.
     */
    public static GeneralCollectFragment newInstance(String data, boolean isSend) {
        GeneralCollectFragment fragment = new GeneralCollectFragment();
        Bundle bundle = new Bundle();
        bundle.putString("data", data);
        bundle.putBoolean("isSend",isSend);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Stores the new adapter in the field as well as returning it; initViews assigns the returned
     * adapter again.
     */
    protected GeneralCollectAdapter createAdapter() {
        adapter = new GeneralCollectAdapter(recyclerView, generals);
        return adapter;
    }

    /**
     * Hides the check boxes and the cancel button; notifyDataSetChanged rebinds every row under
     * the new mode.
     */
    public void closeEdit() {
        adapter.startEditMode(false);
        cancelButton.setVisibility(View.GONE);
        adapter.notifyDataSetChanged();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_collect_recyclerview, container, false);
    }

    /**
     * After a 2-second delay, with pull-to-refresh disabled meanwhile so both cannot run at once,
     * either ends paging or asks for the next page. With 7 rows, 7 < 10 so load-more ends with its
     * end view hidden; with 10 or more rows page goes up and a request is sent. loadMoreComplete
     * runs as soon as the request is sent, before its reply.
     */
    @Override
    public void onLoadMoreRequested() {
        swipeRefreshLayout.setEnabled(false);
        recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (adapter.getData().size() < pageLimit) {
                    adapter.loadMoreEnd(true);
                } else {
                    page++;
                    loadCollectList();
                    adapter.loadMoreComplete();
                }
                swipeRefreshLayout.setEnabled(true);
            }
        }, 2000);
    }

    /**
     * Load-more is off during the one-second delay; the page-1 request then goes out and the
     * spinner stops at once, while the rows change only when the reply arrives.
     */
    @Override
    public void onRefresh() {
        adapter.setEnableLoadMore(false);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                page = 1;
                loadCollectList();
                swipeRefreshLayout.setRefreshing(false);
                adapter.setEnableLoadMore(true);
            }
        }, 1000);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rootView = view;
        // activity and the arguments are set before initViews and the first load, which both read
        // them.
        activity = getActivity();
        if (getArguments() != null) {
            categoryId = getArguments().getString("data");
            isSend=getArguments().getBoolean("isSend");
        }
        initViews(view);
        setItemClickListener();
        loadCollectList();
    }

    /**
     * Shows the check boxes and the cancel button that triggers cancelCollect.
     */
    public void openEdit() {
        adapter.startEditMode(true);
        cancelButton.setVisibility(View.VISIBLE);
        adapter.notifyDataSetChanged();
    }

    /**
     * The listener is called after a successful removal, and its presence is also what triggers
     * the reload.
     */
    public void setOnEditFinishListener(OnEditFinishListener editFinishListener) {
        this.editFinishListener = editFinishListener;
    }
}
