/*
 * Lists the signed-in user's published adverts in a paged, pull-to-refresh RecyclerView, and lets
 * the user open, delete, republish or pay to pin each one. onCreate builds the views, wires the
 * row listeners, then fetches page 1. Load-more advances page and refresh resets it to 1; both go
 * through loadAdverts, which merges results into the shared items list behind the adapter.
 * Deleting asks for confirmation and removes the row only when the server answers code 200.
 * Pinning fetches price options for an area level worked out from the advert's area ids, shows
 * them in a picker, then posts an order and opens the payment screen with the returned order data.
 */
package com.cyrevik.app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.cyrevik.app.R;
import com.cyrevik.app.activity.BaseActivity;
import com.cyrevik.app.adapter.MyHistoryAdapter;
import com.cyrevik.app.dialog.DeleteDialog;
import com.cyrevik.app.HttpHelper;
import com.cyrevik.app.domain.Lesson;
import com.cyrevik.app.http.client.HttpRequest;
import com.cyrevik.app.ui.user.UserInfoCache;
import com.cyrevik.app.ui.advertisting.AdverDetailActivity2;
import com.cyrevik.app.ui.advertisting.PushAdvNewActivity;
import com.cyrevik.app.ui.pay.AllPayActivity;
import com.cyrevik.app.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class MyAdvertHistoryActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener {
    public RecyclerView recyclerView;
    protected MyHistoryAdapter adapter;
    private SwipeRefreshLayout refreshLayout;
    private TextView titleView;
    protected Activity activity;
    /**
     * Backing list shared with the adapter. createAdapter hands it over and setNewData passes the
     * same instance, so appendItems changes show once the adapter is notified.
     */
    protected List<JSONObject> items = new ArrayList<>();
    /**
     * Filled by loadTopPricing in response order, so the picker's item index selects the matching
     * Lesson.
     */
    private List<Lesson> priceOptions;
    private Lesson selectedPrice;
    private int pageSize = 10;
    /**
     * Compared against itemCount in onLoadMoreRequested; fewer rows than this means no further
     * page is requested.
     */
    private int loadThreshold = 10;
    /**
     * Total number of rows held so far, not the size of the last page. For example, after pages 1
     * and 2 of 10 rows each, it is 20.
     */
    private int itemCount = 0;
    /**
     * 1-based page number sent to the server; onRefresh resets it to 1 and onLoadMoreRequested
     * raises it.
     */
    private int page = 1;

    private String deleteUrl;

    public MyAdvertHistoryActivity() {
        priceOptions = new ArrayList<>();
    }

    /**
     * Appends each object of a server page to the shared list, then records the new total in
     * itemCount and stops the refresh spinner. itemCount is set only here and in initViews.
     */
    private void appendItems(JSONArray items) {
        for (int i = 0; i < items.size(); i++) {
            JSONObject obj = items.getJSONObject(i);
            this.items.add(obj);
        }
        itemCount = this.items.size();
        refreshLayout.setRefreshing(false);
    }

    /**
     * The row position is captured when the delete button is clicked and used after the request
     * returns. Tapping the left button only closes the dialog.
     */
    private void showDeleteDialog(final String deleteUrl, final int position) {
        final DeleteDialog dialog = new DeleteDialog(MyAdvertHistoryActivity.this, "是否要删除此消息", "不删除", "删除", true, true);
        dialog.show();
        dialog.setOnLeftBtnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.setOnRightBtnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                HttpRequest request = new HttpRequest();
                request.get(deleteUrl, new HttpRequest.ResponseCallback() {
                    @Override
                    public void onSuccess(String result) {
                        try {
                            JSONObject object = JSON.parseObject(result);
                            // Any other code, an error callback or a parse failure leaves the row
                            // in place and the dialog open.
                            if (object.getIntValue("code") == 200) {
                                adapter.remove(position);

                                dialog.dismiss();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(String error) {
                        super.onError(error);
                    }
                });
            }
        });

    }


    /**
     * Clears priceOptions first, so indices from an earlier picker cannot mix with the new list.
     * The request sends a fixed goods_id of 1 plus the area level. The caller's goods_id and
     * goods_type are only passed on to submitTopOrder once a price is picked.
     */
    private void loadTopPricing(final String goods_id, final String goods_type, final String area_type) {
        priceOptions.clear();
        RequestParams requestParams = new RequestParams();
        requestParams.put("goods_id", 1);
        requestParams.put("area_type", area_type);
        HttpHelper.get("https://api.example/xfapi/index.php?act=test&op=get_top_pricing", requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                Toast.makeText(activity, "服务器访问失败...", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                String str = new String(bytes);
                JSONObject jsonObject;
                // An unparseable body yields null and the response is ignored with no message.
                try {
                    jsonObject = JSON.parseObject(str);
                } catch (JSONException e) {
                    jsonObject = null;
                }
                if (jsonObject == null) {
                    return;
                }
                if (jsonObject.getIntValue("code") == 200) {
                    // A body that contains the text "error" anywhere shows a toast instead of the
                    // picker.
                    if (!str.contains("error")) {
                        JSONArray datas = jsonObject.getJSONArray("datas");
                        String[] names = new String[datas.size()];
                        for (int j = 0; j < datas.size(); j++) {
                            JSONObject item = datas.getJSONObject(j);
                            Lesson lesson = new Lesson();
                            lesson.setId(item.getString("id"));
                            lesson.setDuration(item.getString("duration"));
                            lesson.setName(item.getString("name"));
                            lesson.setPrice(item.getString("price"));
                            lesson.setAddtime(item.getString("addtime"));
                            // Each label reads "price/name". Index j is the same in names and
                            // priceOptions, which is what lets the click handler below look the
                            // option up by which.
                            names[j] = lesson.getPrice() + "/" + lesson.getName();
                            priceOptions.add(lesson);
                        }
                        AlertDialog dialog = new AlertDialog.Builder(activity).setTitle("置顶信息时长")
                                .setItems(names, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int which) {
                                        selectedPrice = priceOptions.get(which);
                                        submitTopOrder(goods_id, goods_type, selectedPrice.getId());
                                    }
                                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.dismiss();
                                    }
                                }).create();
                        dialog.show();
                    } else {
                        Toast.makeText(activity, "获取信息时长错误", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * Uses the activity field for the divider, so onCreate must assign it before calling this.
     */
    private void initViews() {
        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText("全国推广");
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(llm);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.srl);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeColors(Color.rgb(47, 223, 189));
        recyclerView.addItemDecoration(new com.luck.picture.lib.decoration.RecycleViewDivider(activity, LinearLayoutManager.VERTICAL, 10, R.color.divider_color));
        adapter = createAdapter();
        adapter.setOnLoadMoreListener(this, recyclerView);
        adapter.openLoadAnimation(BaseQuickAdapter.ALPHAIN);
        // The adapter calls onLoadMoreRequested when the list is scrolled to its end.
        adapter.setEnableLoadMore(true);
        recyclerView.setAdapter(adapter);
        // The list is still empty here, so this starts at 0.
        itemCount = adapter.getData().size();

    }

    /**
     * Posts the user key, advert id, type and chosen price id. On code 200 with no "error" text,
     * it opens AllPayActivity with the amount, description, order number, a fixed label, the goods
     * id and type "333". On failure it shows a toast.
     */
    private void submitTopOrder(String goods_id, String goods_type, String top_price_id) {
        RequestParams params = new RequestParams();
        params.put("key", UserInfoCache.getInstance(activity).getUserInfo("key"));
        params.put("goods_id", goods_id);
        params.put("goods_type", goods_type);
        params.put("top_price_id", top_price_id);
        String url = "https://api.example/xfapi/index.php?act=agent&op=top_order";
        params.toString();
        HttpHelper.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                ToastUtils.showShort(activity, "置顶失败");
            }

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                String str = new String(bytes);
                JSONObject jsonObject = JSON.parseObject(str);
                if (jsonObject.getIntValue("code") == 200) {
                    JSONObject datas = jsonObject.getJSONObject("datas");
                    if (!str.contains("error")) {
                        String goods_id = datas.getString("goods_id");
                        String actualPrice = datas.getString("actualPrice");
                        String info = datas.getString("info");
                        String orderSn = datas.getString("order_sn");
                        Intent intent = new Intent();
                        intent.setClass(activity, AllPayActivity.class);
                        intent.putExtra("money", actualPrice);
                        intent.putExtra("info", info);
                        intent.putExtra("order", orderSn);
                        intent.putExtra("ordername", "置顶");
                        intent.putExtra("id", goods_id);
                        intent.putExtra("type", "333");
                        startActivity(intent);
                    } else {
                        // With code 200 but an error body, the server's message is read from
                        // datas.error.
                        Toast.makeText(activity, datas.getString("error"), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * Builds the adapter over the shared items list and also stores it in the adapter field.
     */
    private MyHistoryAdapter createAdapter() {
        adapter = new MyHistoryAdapter(items);
        return adapter;
    }

    /**
     * A row click opens AdverDetailActivity2 with the advert id and info_type "1". The child
     * buttons delete, pin or republish the advert at that position.
     */
    private void setListeners() {
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {
                JSONObject jsonObject = (JSONObject) baseQuickAdapter.getData().get(position);
                startActivity(new Intent(activity, AdverDetailActivity2.class).putExtra("id", jsonObject.getString("id"))
                        .putExtra("info_type", "1"));
            }
        });
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(final BaseQuickAdapter baseQuickAdapter, View view, final int position) {
                switch (view.getId()) {
                    case R.id.btnDelete: {
                        RequestParams params = new RequestParams();
                        params.put("key", UserInfoCache.getInstance(activity).getUserInfo("key"));
                        try {
                            JSONObject jsonObject = (JSONObject) baseQuickAdapter.getData().get(position);
                            String adverId = jsonObject.getString("id");
                            params.put("type", jsonObject.getString("type"));
                            deleteUrl = "https://api.example/xfapi/index.php?act=unitary_advert&op=adver_del&" + params.toString();
                            params.put("adver_id", adverId);
                            // RequestParams.toString() renders key, type and adver_id as a query
                            // string, so the delete request carries them all in its URL.
                            deleteUrl = "https://api.example/xfapi/index.php?act=unitary_advert&op=adver_del&" + params.toString();
                            showDeleteDialog(deleteUrl, position);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                    case R.id.btnTop: {
                        try {
                            JSONObject jsonObject = (JSONObject) baseQuickAdapter.getData().get(position);
                            String advertId = jsonObject.getString("id");
                            String advertType = jsonObject.getString("type");
                            String areaP = jsonObject.getString("areapid");
                            String areaC = jsonObject.getString("areacid");
                            String areaX = jsonObject.getString("areaxid");
                            // Maps the three area ids to a level. All "0" gives "1", province only
                            // gives "2", province and city give "3", and all three set gives "4".
                            // Any other mix, such as province "0" with a city set, requests
                            // nothing. A missing field gives null, and the resulting exception is
                            // caught below.
                            if (areaP.equals("0") && areaC.equals("0") && areaX.equals("0")) {
                                loadTopPricing(advertId, advertType, "1");
                            } else if (!areaP.equals("0") && !areaC.equals("0") && !areaX.equals("0")) {
                                loadTopPricing(advertId, advertType, "4");
                            } else if (!areaP.equals("0") && !areaC.equals("0") && areaX.equals("0")) {
                                loadTopPricing(advertId, advertType, "3");
                            } else if (!areaP.equals("0") && areaC.equals("0") && areaX.equals("0")) {
                                loadTopPricing(advertId, advertType, "2");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                    case R.id.btnRes: {
                        try {
                            JSONObject jsonObject = (JSONObject) baseQuickAdapter.getData().get(position);
                            String id = jsonObject.getString("id");
                            // Republishing opens PushAdvNewActivity with only the advert id.
                            startActivity(new Intent(activity, PushAdvNewActivity.class)
                                    .putExtra("id", id));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    break;
                }
            }
        });
    }

    /**
     * Requests the current page with the user key and cate_type 1. If datas is an object with an
     * error key, its message is shown. Otherwise datas is read as the page's array.
     */
    private void loadAdverts() {
        RequestParams requestParams = new RequestParams();
        requestParams.put("key", UserInfoCache.getInstance(activity).getUserInfo("key"));
        requestParams.put("page", page);
        requestParams.put("cate_type", 1);
        String url = "https://api.example/xfapi/index.php?act=my_publish&op=getHot&" + requestParams.toString();
        HttpHelper.get("https://api.example/xfapi/index.php?act=my_publish&op=getHot", requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                ToastUtils.showShort(activity, "服务器访问失败");
            }

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                String str = new String(bytes);
                try {
                    JSONObject jsonObject = JSON.parseObject(str);
                    if (!(jsonObject.get("datas") instanceof JSONObject && jsonObject.getJSONObject("datas").containsKey("error"))) {
                        JSONArray items = jsonObject.getJSONArray("datas");
                        if (items != null && items.size() != 0) {
                            // Page 1 replaces the whole list, so a refresh never duplicates rows.
                            // For example, if page 1 returns 7 rows, the list holds 7 and
                            // load-more is ended because 7 < 10.
                            if (page == 1) {
                                MyAdvertHistoryActivity.this.items.clear();
                                appendItems(items);
                                adapter.setNewData(MyAdvertHistoryActivity.this.items);
                                if (items.size() < 10) {
                                    adapter.loadMoreEnd(false);
                                }
                            } else {
                                // Later pages are appended and the adapter is told to redraw the
                                // whole list.
                                appendItems(items);
                                adapter.notifyDataSetChanged();
                            }
                        } else {
                            // An empty page 1 clears the list. An empty later page ends load-more
                            // without changing the rows.
                            if (page == 1) {
                                MyAdvertHistoryActivity.this.items.clear();
                                adapter.setNewData(MyAdvertHistoryActivity.this.items);
                            } else {
                                adapter.loadMoreEnd(false);
                            }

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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myhistory);
        activity = this;
        initViews();
        setListeners();
        loadAdverts();
    }

    @Override
    public void onLoadMoreRequested() {
        refreshLayout.setEnabled(false);
        recyclerView.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (itemCount < loadThreshold) {
                    adapter.loadMoreEnd(true);
                } else {
                    page = page + 1;
                    loadAdverts();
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
                page = 1;
                loadAdverts();
                refreshLayout.setRefreshing(false);
                adapter.setEnableLoadMore(true);
            }
        }, 1000);
    }

}
