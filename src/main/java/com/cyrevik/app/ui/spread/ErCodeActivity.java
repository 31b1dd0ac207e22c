/*
 * Shows a swipe-refreshable list of background images fetched from the server; tapping a row's
 * save button asks the server for a share image built from that background and saves it to the
 * gallery. onCreate sets the context, builds the views and adapter, wires the row click, then
 * loads the list. The list is kept in items, which the adapter shows and which each successful
 * load clears and refills. Each HTTP response may replace the shared access token held in
 * AppImageHolder. Load-more is never served with further pages: it is ended after a short delay.
 */
package com.cyrevik.app.ui.spread;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.cyrevik.app.AppImageHolder;
import com.cyrevik.app.HttpHelper;
import com.cyrevik.app.R;
import com.cyrevik.app.activity.BaseActivity;
import com.cyrevik.app.adapter.ErCodeAdapter;
import com.cyrevik.app.utils.ImageSaver;
import com.cyrevik.app.utils.StringUtils;
import com.cyrevik.app.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class ErCodeActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,
        BaseQuickAdapter.RequestLoadMoreListener {

    /**
     * Assigned in onCreate before initView, because the divider and the failure toasts use it.
     */
    private Context context;
    /**
     * The same list object is given to the adapter at creation and again through setNewData, so
     * the adapter and this activity always share one list.
     */
    private List<JSONObject> items = new ArrayList<>();

    protected  ErCodeAdapter adapter;
    public RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Read from the "url_data" intent extra and sent back unchanged with every save request.
     */
    private String url;

    /**
     * Appends rows in response order without clearing first, so the caller must clear items before
     * calling it; it also stops the refresh spinner.
     */
    private void loadItems(JSONArray jArray) {
        for (int i = 0; i < jArray.size(); i++) {
            JSONObject jsonObject = jArray.getJSONObject(i);
            items.add(jsonObject);
        }
        refreshLayout.setRefreshing(false);
    }

    /**
     * position is the tapped row, passed as the saved file's name argument, so saving the same
     * row twice passes the same name. Glide delivers the bitmap on the main thread, so the toasts
     * can be shown directly.
     */
    private void saveImage(String photoPath,final  int position){
        Glide.with(this)//上下文
                .load(photoPath)//图片资源
                .asBitmap()//转成Bitmap
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        if (ImageSaver.savesImageToGallery(ErCodeActivity.this, resource,position+""))
                            Toast.makeText(ErCodeActivity.this, "已成功自动保存到相册", Toast.LENGTH_SHORT).show();
                        else
                            Toast.makeText(ErCodeActivity.this, "保存图片失败，请稍后重试", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Must run after context is set, since the divider is built with it.
     */
    private void initView() {
            //上个界面传过来的二维码URL
        url = getIntent().getStringExtra("url_data");
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        //设置风格
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.srl);
        refreshLayout.setOnRefreshListener(this);
        //设置刷新控件颜色
        refreshLayout.setColorSchemeColors(Color.rgb(0x2F, 0xDF, 0xBD));
        //添加分割线
        recyclerView.addItemDecoration(new com.luck.picture.lib.decoration.RecycleViewDivider(
                context, LinearLayoutManager.VERTICAL, 10, R.color.divider_color));
        // createAdapter also stores the adapter in the field, so the load-more listener and the
        // later click setup both see the same instance.
        adapter = createAdapter();//适配器
        adapter.setOnLoadMoreListener(this, recyclerView);
        //加载
        adapter.openLoadAnimation(BaseQuickAdapter.ALPHAIN);
        adapter.setEnableLoadMore(true);
        recyclerView.setAdapter(adapter);
    }


    private void setupItemClick() {
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, final int position) {
                // Only the tv_bc child is handled; taps on any other child view do nothing.
                switch (view.getId()) {
                    case R.id.tv_bc:
                        RequestParams requestParams = new RequestParams();
                        requestParams.put("url_data", url);
                        try {
                            // The tapped row's "name" is sent as bgimg, so the server combines
                            // this background with url; a cast or index error here lands in the
                            // outer catch and no request is sent.
                            requestParams.put("bgimg", ((JSONObject) adapter.getData().get(position)).getString("name"));
                            HttpHelper.get("https://api.example/mobile/stor/qrcode", requestParams, new AsyncHttpResponseHandler() {
                                @Override
                                public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
                                    // Any response header named exactly "ACCESS-TOKEN" with a
                                    // non-empty value overwrites the shared token; if several are
                                    // present, the last one wins.
                                    for (Header header : headers) {
                                        if (header.getName().equals("ACCESS-TOKEN") && !StringUtils.isEmpty(header.getValue()))
                                            AppImageHolder.accessToken = header.getValue();
                                    }
                                    // Decoded with the platform default charset.
                                    String content = new String(binaryData);
                                    try {
                                        JSONObject jsonObject = JSON.parseObject(content);
                                        // getIntValue yields 0 when "code" is absent, so only a
                                        // response whose code is 0 or missing leads to a save; any
                                        // other code is dropped without a message.
                                        int code = jsonObject.getIntValue("code");
                                        JSONObject data = jsonObject.getJSONObject("data");

                                        if(code == 0){
                                            String photoPath = data.getString("share_img");
                                            saveImage(photoPath,position);
                                        }

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onFailure(int statusCode, Header[] headers, byte[] binaryData, Throwable error) {
                                    ToastUtils.showShort(context, "服务器访问失败");
                                }
                            });
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                        break;
                }
            }
        });
    }

    private ErCodeAdapter createAdapter() {
        adapter = new ErCodeAdapter(items);
        return adapter;
    }


    /**
     * Requests the list with type "promoter_bgimg"; only a code of 0 replaces the list, so a
     * failed or rejected load keeps the rows already shown.
     */
    private void loadData() {
        RequestParams params = new RequestParams();
        params.put("type", "promoter_bgimg");
        HttpHelper.get("https://api.example/mobile/stor/clickimg", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
                for (Header header : headers) {
                    if (header.getName().equals("ACCESS-TOKEN") && !StringUtils.isEmpty(header.getValue()))
                        AppImageHolder.accessToken = header.getValue();
                }
                String content = new String(binaryData);
                try {
                    JSONObject jsonObject = JSON.parseObject(content);
                    int code = jsonObject.getIntValue("code");
                    JSONArray data = jsonObject.getJSONArray("data");
                    if (code == 0) {
                        items.clear();
                        loadItems(data);
                        adapter.setNewData(items);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] binaryData, Throwable error) {
                ToastUtils.showShort(context, "服务器访问失败");
            }
        });

    }

    /**
     * The order matters: the adapter must exist before setupItemClick attaches its listener, and
     * loadData runs last so the response fills an adapter that is already attached.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ercode);
        context = this;
        initView();
        setupItemClick();
        loadData();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Refresh is disabled while a load-more is pending; after 2000 ms the adapter is told loading
     * has ended with no more data and refresh is enabled again, so no further page is ever
     * requested.
     */
    @Override
    public void onLoadMoreRequested() {

        refreshLayout.setEnabled(false);

        recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                adapter.loadMoreEnd(true);
                refreshLayout.setEnabled(true);
            }
        }, 2000);
    }

    /**
     * Load-more is turned off first so it cannot run during a refresh; after 1000 ms the data is
     * requested again.
     */
    @Override
    public void onRefresh() {
        adapter.setEnableLoadMore(false);
        //延迟1秒后重新加载数据
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadData();
                // These run right after the request is sent, not when it answers; loadItems stops
                // the spinner again if the load succeeds.
                refreshLayout.setRefreshing(false);
                adapter.setEnableLoadMore(true);
            }
        }, 1000);
    }
}
