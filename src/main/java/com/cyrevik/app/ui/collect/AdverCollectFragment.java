/*
 * Shows the paged list of collected advertisements for one category, with pull-to-refresh,
 * load-more and an edit mode that un-collects the checked rows. newInstance stores the category id
 * and the isSend flag. onViewCreated reads them back, builds the views and adapter, and requests
 * page 1. The page field is shared by loadList, onLoadMoreRequested, onRefresh and cancelCollect:
 * load-more raises it, a failed request lowers it again, and refresh or a successful cancel resets
 * it to 1. The advertisings list is the same instance the adapter displays, so parsed items go
 * straight into the adapter's data. With isSend set, tapping a row returns that advertisement to
 * the calling activity as a result instead of opening its details.
 */
package com.cyrevik.app.ui.collect;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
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
import com.cyrevik.app.HttpHelper;
import com.cyrevik.app.R;
import com.cyrevik.app.domain.Advertising;
import com.cyrevik.app.ui.advertisting.AdverDetailActivity2;
import com.cyrevik.app.ui.user.UserInfoCache;
import com.cyrevik.app.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class AdverCollectFragment extends Fragment  implements SwipeRefreshLayout.OnRefreshListener,BaseQuickAdapter.RequestLoadMoreListener{

  public RecyclerView recyclerView;
  protected AdverCollectAdapter adapter;
  protected View rootView;
  /**
   * This list is passed to the adapter in createAdapter and filled in place by parseAdvertisings.
   */
  protected List<Advertising> advertisings = new ArrayList<>();
  private SwipeRefreshLayout refreshLayout;
  private  Button cancelButton;
  private  OnEditFinishListener onEditFinishListener;

  protected Activity activity;

  private int pageSize = 10;
  /**
   * Load-more sends a request only when the adapter already holds at least this many items.
   */
  private int loadMoreThreshold = 10;
  private  int itemCount = 0;
  /**
   * Page numbers start at 1. Page 1 replaces the list, and any higher page is appended to it.
   */
  private int page = 1;
  private String categoryId = "";
  private boolean isSend;


  /**
   * Uses the activity field, so it must run after onViewCreated has set it.
   */
  private void initViews(View view) {
      cancelButton = (Button)view.findViewById(R.id.btnCancel);
    recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
    recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    recyclerView.addItemDecoration(new RecycleViewDivider(activity, LinearLayoutManager.VERTICAL, 10, ContextCompat.getColor(activity, R.color.divider_color)));

    refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.srl);
    refreshLayout.setOnRefreshListener(this);
    refreshLayout.setColorSchemeColors(Color.rgb(47, 223, 189));
      //（创建适配器对象）
    adapter = createAdapter();
    View emptyView = LayoutInflater.from(activity).inflate(R.layout.empty_view, null);
    TextView errorText = (TextView)emptyView.findViewById(R.id.tvError);
    errorText.setText("暂时没有相关收藏哦，赶快去收藏吧");
    adapter.setEmptyView(emptyView);
    adapter.setHeaderFooterEmpty(true,true);
    adapter.setOnLoadMoreListener(this, recyclerView);//(设置加载更多)
    adapter.openLoadAnimation(BaseQuickAdapter.ALPHAIN);//设置动画,开启动画效果,渐显效果
    // The RecyclerView gets the adapter only after it is fully configured.
    adapter.setEnableLoadMore(true);
    recyclerView.setAdapter(adapter);
    itemCount = adapter.getData().size();

    cancelButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            //调用取消收藏的方法
            cancelCollect();
        }
    });


  }

  /**
   * Appends to advertisings without clearing it. loadList clears the list first when it handles
   * page 1.
   */
  private void parseAdvertisings(JSONArray array) {
    for (int i = 0; i < array.size(); i++) {
      JSONObject object = array.getJSONObject(i);
      Advertising advertising= new Advertising();
      advertising.setId(object.getString("id"));
      advertising.setContent(object.getString("adver_content"));
      advertising.setTime(object.getString("adver_time"));
      advertising.setUrl(object.getString("detail"));
      advertising.setName(object.getString("adver_membername"));
      advertising.setUserAvatar(object.getString("adver_memberimg"));
      advertising.setUserId(object.getString("adver_memberid"));
      // Each adver_img entry becomes one picture URL string. The adapter shows at most the first
      // three.
      JSONArray jsonArray = object.getJSONArray("adver_img");
      List<String> pics = new ArrayList<>();
      for (int j = 0; j < jsonArray.size();j++){
        pics.add(jsonArray.getString(j));
      }
      //图片
      advertising.setPics(pics);
      //收藏的id
      advertising.setIsCollect(object.getInteger("collect_id"));
      advertisings.add(advertising);
    }
  }

    /**
     * Sends the collect ids of all checked rows to the unfavorite endpoint. When the server
     * reports success, it leaves edit mode and tells the listener.
     */
    private void cancelCollect() {
        RequestParams params = new RequestParams();
        params.put("key", UserInfoCache.getInstance(activity).getUserInfo("key"));

        //得到全部正在删除的信息,拼接字符串（要删除的信息的id）
        List<String> checkList = adapter.getCheckList();
        // With no checked rows, the id parameter is left out and the request is still sent.
        if(checkList != null && checkList.size()>0){
            StringBuilder builder = new StringBuilder();
            for (int i=0;i<checkList.size();i++){
                builder.append(checkList.get(i));
                builder.append(",");
            }
            String id = builder.toString();
            //去除最后一个逗号
            id = id.substring(0,id.length()-1);
            params.put("id",id);
        }

        HttpHelper.get("https://shop.example/xfapi/index.php?act=collect&op=unfavorite", params, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                ToastUtils.showShort(activity,activity.getResources().getString(R.string.not_connect_to_server));
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String result = new String(responseBody);
                try{
                    JSONObject object = JSON.parseObject(result);
                    // Success is decided by whether the raw response text contains "error"
                    // anywhere. The error branch expects datas to be an object with an error
                    // field.
                    if(!result.contains("error")){
                        //如果成功
                        boolean datas = object.getBoolean("datas");
                        // A false datas value means the server handled the request but did not
                        // remove the entries.
                        if(datas){
                            //取消编辑模式
                            adapter.startEditMode(false);
                            cancelButton.setVisibility(View.GONE);
                            // The list is reloaded from page 1 only when an edit-finish listener
                            // is registered.
                            if(onEditFinishListener != null){
                                onEditFinishListener.onEditFinish();
                                //重新去接口请求数据
                                page = 1;
                                loadList();
                            }
                            ToastUtils.showShort(activity,"取消成功");
                        }else {
                            ToastUtils.showShort(activity,"取消失败,请稍后再试i...");
                        }
                    }else{
                        //接口错误
                        JSONObject object2 = object.getJSONObject("datas");
                        String errorMsg=object2.getString("error");
                        ToastUtils.showShort(activity,errorMsg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
   *  item的点击事件
   *  isSend 是否是别的页面要用到广告
   */
  private void setItemClickListener() {
    adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
      @Override
      public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        Advertising advertising = (Advertising)adapter.getData().get(position);
        if(!isSend){
            // The detail screen gets the advertisement id and info_type "1".
            startActivity(new Intent(activity, AdverDetailActivity2.class).putExtra("id",advertising.getId()).putExtra("info_type","1"));
        }else{
            //返回到别的界面
            Intent intent = new Intent();
            intent.putExtra("generalId",advertising.getId());
            intent.putExtra("sharetype","ad");
            // The first picture is returned as the share image, with a fixed logo URL when the
            // advertisement has no pictures.
            if(advertising.getPics().size()!=0){
                intent.putExtra("image",advertising.getPics().get(0));
            }else{
                intent.putExtra("image", "https://shop.example/data/upload/delivery/logo.png");
            }
            intent.putExtra("url",advertising.getUrl());
            //名字显示广告内容
            intent.putExtra("name", advertising.getContent());
            // The host activity receives this result and closes, so this branch expects the
            // fragment to run inside an activity that was started for a result.
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();

        }

      }
    });
  }

  /**
   * Requests the current page for categoryId and merges the response into advertisings.
   */
  private void loadList() {
    RequestParams params = new RequestParams();
    params.put("key", UserInfoCache.getInstance(activity).getUserInfo("key"));
    params.put("category_id", categoryId);
    params.put("page", page);
    // Copies the page number at request time, because page may change before the response arrives.
    final int requestPage = page;
    HttpHelper.get("https://shop.example/xfapi/index.php?act=collect&op=list", params, new AsyncHttpResponseHandler() {


      @Override
      public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        ToastUtils.showShort(activity, "服务器访问失败");
        // This undoes the increment made by load-more, so a retry asks for the same page. Page 1
        // is never lowered.
        if (page > 1) {
          page--;
        }
      }

      @Override
      public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        String result = new String(responseBody);
        // The response is dropped when page has since moved below the requested page. For example,
        // a page 3 request still pending after a refresh resets page to 1 gives 3 > 1, so it is
        // ignored.
        if (requestPage > page) {
          return;
        }
        try {
          JSONObject object = JSON.parseObject(result);
          // On success datas is an array. On failure datas is an object with an error key, which
          // the else branch shows.
          if (!(object.get("datas") instanceof JSONObject) || !object.getJSONObject("datas").containsKey("error")) {
            JSONArray jsonArray = object.getJSONArray("datas");
            if (jsonArray.size() != 0) {
              if (requestPage == 1) {
                advertisings.clear();
                parseAdvertisings(jsonArray);
                // Page 1 replaces the data and passes the same list instance back to the adapter.
                adapter.setNewData(advertisings);
              } else {
                parseAdvertisings(jsonArray);
                // Items were appended in place, so a full refresh is enough to show them.
                adapter.notifyDataSetChanged();
              }

            } else {
              // An empty page 1 clears the list, so the adapter's empty view appears. An empty
              // later page tells the adapter that no more pages exist.
              if (requestPage == 1) {
                advertisings.clear();
                adapter.setNewData(advertisings);
              } else {
                  adapter.loadMoreEnd(false);//加载更多结束
              }
            }
          } else {
              //接口错误
              JSONObject object2 = object.getJSONObject("datas");
              String errorMsg=object2.getString("error");
              ToastUtils.showShort(activity,errorMsg);
          }

        } catch (JSONException e) {
          e.printStackTrace();
        }
      }
    });
  }

  /**
   * The arguments use the keys "data" and "isSend", which onViewCreated reads back.
   */
  public static AdverCollectFragment newInstance(String categoryId,boolean isSend) {
    AdverCollectFragment f = new AdverCollectFragment();
      Bundle args = new Bundle();
      args.putBoolean("isSend",isSend);
      args.putString("data", categoryId);
      f.setArguments(args);
    return f;
  }


    /**
   * 设置adapter
   * @return
   */
  protected AdverCollectAdapter createAdapter() {
    // The adapter shares the advertisings list and the RecyclerView. The RecyclerView is used by
    // startEditMode to reach the attached rows.
    adapter = new AdverCollectAdapter(recyclerView,advertisings);
    return adapter;
  }

    /**
     * 当完成编辑的时候,运行
     */
  public void closeEdit(){
    adapter.startEditMode(false);
    cancelButton.setVisibility(View.GONE);
    adapter.notifyDataSetChanged();
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle
      savedInstanceState) {
    return inflater.inflate(R.layout.fragment_collect_recyclerview, container, false);
  }


    /**
     * Refresh is disabled while this runs, so a pull-to-refresh cannot reset page in the middle of
     * the delay. It is turned back on after the delayed step.
     */
    @Override
    public void onLoadMoreRequested() {//加载更多
        refreshLayout.setEnabled(false);
        recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The size check uses the whole list. For example, 10 items lead to a request for
                // page 2. Once the list reaches the threshold, the end is detected in loadList
                // when a page comes back empty.
                if (adapter.getData().size() < loadMoreThreshold) {
                    //数据全部加载完毕
                    adapter.loadMoreEnd(true);

                } else {
                    	//成功加载更多数据
                    page++;
                    loadList();
                    // Load-more is marked complete as soon as the request is sent, before its
                    // response arrives.
                    adapter.loadMoreComplete();


                }
                refreshLayout.setEnabled(true);
            }
        }, 2000);
    }

    /**
     * 刷新
     */
    @Override
    public void onRefresh() {
        //（下拉刷新的时候，禁用加载更多）
        adapter.setEnableLoadMore(false);
        // Load-more is disabled at once, and after one second page is reset and page 1 requested.
        // The spinner stops and load-more is turned back on without waiting for the response.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                page = 1;
                loadList();
                refreshLayout.setRefreshing(false);
                adapter.setEnableLoadMore(true);
            }
        }, 1000);
    }


    /**
     * The order matters: activity and the arguments must be set before initViews, and the adapter
     * must exist before the click listener and the first loadList.
     */
    @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    rootView = view;
    activity = getActivity();
    if (getArguments() != null) {
        //接收categoryid的参数
      categoryId = getArguments().getString("data");
      isSend = getArguments().getBoolean("isSend");
    }
    initViews(view);
    setItemClickListener();
    loadList();
  }

    /**
     * 开启编辑模式
     */
  public void openEdit(){
    adapter.startEditMode(true);
    cancelButton.setVisibility(View.VISIBLE);
    adapter.notifyDataSetChanged();
  }

  /**
   * Called after a successful un-collect. Whether a listener is set also decides whether the list
   * is reloaded afterwards.
   */
  public void setOnEditFinishListener(OnEditFinishListener onEditFinishListener){
    this.onEditFinishListener = onEditFinishListener;
  }


}
