/*
 * Lists the signed-in user's published posts of one category, taken from the launching Intent's
 * "type" extra, in a paged list with pull-to-refresh and load-more. Each row can be opened,
 * deleted, pinned to the top or refreshed. loadData fetches page `page` and either replaces or
 * extends the shared `items` list given to the adapter, so `page` and `items` are the state every
 * path edits. onCreate must run initViews before setListeners and loadData, since both use the
 * adapter and swipe layout it builds. Pinning and refreshing each post an order and pass the
 * returned price, description and order number to the payment screen.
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
import com.cyrevik.app.HttpHelper;
import com.cyrevik.app.R;
import com.cyrevik.app.activity.BaseActivity;
import com.cyrevik.app.adapter.MySecondHistoryAdapter;
import com.cyrevik.app.dialog.DeleteDialog;
import com.cyrevik.app.domain.Lesson;
import com.cyrevik.app.http.client.HttpRequest;
import com.cyrevik.app.ui.advertisting.AdverDetailActivity2;
import com.cyrevik.app.ui.general.GeneralDetailActivity2;
import com.cyrevik.app.ui.pay.AllPayActivity;
import com.cyrevik.app.ui.secondsell.SecondInfoActivity2;
import com.cyrevik.app.ui.user.UserInfoCache;
import com.cyrevik.app.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 我的发布历史
 */
public class MyHistoryActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener {
    /**
     * Set to this activity in onCreate, before any use, so the anonymous callbacks can use it as
     * the Context for toasts, dialogs and Intents.
     */
    protected Activity activity;
    protected MySecondHistoryAdapter adapter;
    /**
     * Rows kept as raw JSON objects. This list is passed to the adapter at creation and again on
     * each page-1 load, so clearing or appending here is what the list shows after the next
     * notify.
     */
    protected List<JSONObject> items = new ArrayList<>();
    public RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Only used after a page-1 load: a first page shorter than this ends load-more at once.
     */
    private int pageSize = 10;//一页数量，少于这个数说明这一页没填满
    /**
     * Compared with the adapter's total row count in onLoadMoreRequested, e.g. 7 rows after the
     * first page gives 7 < 10, so no second page is requested.
     */
    private int minPageItems = 10;//最少页面返回items,少于这个数，就不再执行下一页。
    /**
     * Mirrors items.size() after each append.
     */
    private int itemCount = 0;
    /**
     * Page number sent to the server, starting at 1. Page 1 replaces the list, higher pages
     * append. Load-more raises it, refresh resets it to 1, and a failed request steps it back.
     */
    private int page = 1;
    private TextView titleView;
    /**
     * Category from the launching Intent; it sets the title, is sent as cate_type, and picks the
     * type code passed to the payment screen.
     */
    private String type;
    private String deleteUrl;
    /**
     * Filled in the same order as the dialog's label array, so a clicked index maps straight to
     * its Lesson.
     */
    private List<Lesson> pricingList = new ArrayList<>();
    private Lesson selectedPricing;

    /**
     * Adds each element of array to items in order and stops the refresh spinner; callers still
     * have to call setNewData or notify the adapter.
     */
    private void appendItems(JSONArray array) {
        for (int index = 0; index < array.size(); index++) {
            JSONObject json = array.getJSONObject(index);
            items.add(json);
        }
        itemCount = items.size();
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Asks for confirmation, and on the right button sends a GET to url. Only a reply whose code
     * is 200 removes the row and closes the dialog; any other code, a parse exception or a request
     * error leaves the dialog open.
     */
    private void confirmDelete(final String url, final int position) {
        final DeleteDialog dia = new DeleteDialog(this, "是否要删除此消息", "不删除", "删除", true, true);
        dia.show();
        dia.setOnLeftBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dia.dismiss();
            }
        });

        dia.setOnRightBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HttpRequest request = new HttpRequest();
                request.get(url, new HttpRequest.ResponseCallback() {
                    @Override
                    public void onError(String err) {
                        super.onError(err);
                    }

                    @Override
                    public void onSuccess(String response) {
                        try {
                            JSONObject result = JSON.parseObject(response);
                            int code = result.getIntValue("code");//获取code  判断请求是否成功
                            if (code == 200) {

                                // position is the row index captured when the delete button was
                                // tapped and is not looked up again after the reply.
                                adapter.remove(position);
                                dia.dismiss();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    /**
     * Fetches the pin-to-top duration options and shows them as a pick list; choosing one calls
     * submitTopOrder with that option's id and the row's goods_id and goods_type.
     */
    private void showTopPricingDialog(final String goods_id, final String goods_type) {
        // Cleared first so options from an earlier opening do not shift the index-to-option
        // mapping.
        pricingList.clear();

        RequestParams params = new RequestParams();
        params.put("goods_id", type);
        HttpHelper.get("https://mall.example/xfapi/index.php?act=test&op=get_top_pricing", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String str = new String(responseBody);
                JSONObject result;
                // A body that is not valid JSON ends handling silently, with no toast.
                try {
                    result = JSON.parseObject(str);
                } catch (JSONException e) {
                    result = null;
                }
                if (result == null) {
                    return;
                }
                //获取code  判断请求是否成功
                int code = result.getIntValue("code");
                if (code == 200) {
                    // Besides code 200, the raw body must not contain the text "error" anywhere;
                    // otherwise the error toast is shown.
                    if (!str.contains("error")) {
                        JSONArray array = result.getJSONArray("datas");
                        String[] pricing = new String[array.size()];
                        for (int i = 0; i < array.size(); i++) {
                            JSONObject obj = array.getJSONObject(i);
                            Lesson info = new Lesson();
                            info.setId(obj.getString("id"));
                            info.setDuration(obj.getString("duration"));
                            info.setName(obj.getString("name"));
                            info.setPrice(obj.getString("price"));
                            info.setAddtime(obj.getString("addtime"));
                            // Label is price, a slash, then name, e.g. price "5" and name "A"
                            // gives "5/A".
                            pricing[i] = info.getPrice() + "/" + info.getName();
                            pricingList.add(info);
                        }
                        new AlertDialog.Builder(activity)
                                .setTitle("置顶信息时长")
                                .setItems(pricing, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        selectedPricing = pricingList.get(which);
                                        submitTopOrder(goods_id, goods_type, selectedPricing.getId());
                                    }
                                })
                                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .create()
                                .show();
                    } else {
                        Toast.makeText(activity, "获取信息时长错误", Toast.LENGTH_SHORT).show();
                    }

                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Toast.makeText(activity, "服务器访问失败...", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Posts a pin-to-top order with the user's key, the row's id and type and the chosen price id.
     * On success it opens the payment screen with the returned amount, description and order
     * number, and the order name "置顶".
     */
    private void submitTopOrder(final String goods_id, String goods_type, String top_price_id) {
        RequestParams params = new RequestParams();
        params.put("key", UserInfoCache.getInstance(activity).getUserInfo("key"));
        params.put("goods_id", goods_id);
        params.put("goods_type", goods_type);
        params.put("top_price_id", top_price_id);

        params.toString();
        HttpHelper.post("https://mall.example/xfapi/index.php?act=agent&op=top_order", params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String str = new String(responseBody);
                JSONObject result = JSON.parseObject(str);
                //获取code  判断请求是否成功
                int code = result.getIntValue("code");
                if (code == 200) {
                    JSONObject obj = result.getJSONObject("datas");
                    // datas is read before the error check because the error message shown in the
                    // else branch is itself taken from datas.
                    if (!str.contains("error")) {
                        String actualPrice = obj.getString("actualPrice");
                        String info = obj.getString("info");
                        String order = obj.getString("order_sn");
                        Intent intent = new Intent();
                        intent.setClass(activity, AllPayActivity.class);
                        intent.putExtra("money", actualPrice);
                        intent.putExtra("info", info);
                        intent.putExtra("order", order);
                        intent.putExtra("ordername", "置顶");
                        intent.putExtra("id", goods_id);
                        // The payment type code follows this screen's category, not the row's. For
                        // a type other than "3" or "4", no type extra is sent.
                        if ("3".equals(type)) {//二手
                            intent.putExtra("type", "222");
                        } else if ("4".equals(type)) {//本地
                            intent.putExtra("type", "111");
                        }
                        startActivity(intent);
                    } else {
                        Toast.makeText(activity, obj.getString("error"), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                ToastUtils.showShort(activity, "置顶失败");
            }
        });
    }


    /**
     * Reads the category, sets the title for "3" or "4", binds views, and builds the adapter with
     * load-more tied to recyclerView.
     */
    private void initViews() {
        type = getIntent().getStringExtra("type");
        titleView = (TextView) findViewById(R.id.tv_title);
        if ("3".equals(type)) {
            titleView.setText("二手交易");
        } else if ("4".equals(type)) {
            titleView.setText("本地信息");
        }

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.srl);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeColors(Color.rgb(47, 223, 189));

        recyclerView.addItemDecoration(new com.luck.picture.lib.decoration.RecycleViewDivider(activity, LinearLayoutManager.VERTICAL, 10, R.color.divider_color));

        adapter = createAdapter();
        // The activity itself becomes the load-more source, so onLoadMoreRequested runs when the
        // list nears its end.
        adapter.setOnLoadMoreListener(this, recyclerView);
        adapter.openLoadAnimation(BaseQuickAdapter.ALPHAIN);

        adapter.setEnableLoadMore(true);

        recyclerView.setAdapter(adapter);

        itemCount = adapter.getData().size();
    }

    /**
     * Same flow as submitTopOrder, sent to the refresh-order endpoint without a price option; the
     * payment screen gets the order name "刷新".
     */
    private void refreshOrder(final String goods_id, String goods_type) {
        RequestParams params = new RequestParams();
        params.put("key", UserInfoCache.getInstance(activity).getUserInfo("key"));
        params.put("goods_id", goods_id);
        params.put("goods_type", goods_type);
        params.toString();
        HttpHelper.post("https://mall.example/xfapi/index.php?act=agent&op=refresh_order", params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String str = new String(responseBody);
                JSONObject result = JSON.parseObject(str);
                //获取code  判断请求是否成功
                int code = result.getIntValue("code");
                if (code == 200) {
                    JSONObject obj = result.getJSONObject("datas");
                    if (!str.contains("error")) {
                        String actualPrice = obj.getString("actualPrice");
                        String info = obj.getString("info");
                        String order = obj.getString("order_sn");
                        Intent intent = new Intent();
                        intent.setClass(activity, AllPayActivity.class);
                        intent.putExtra("money", actualPrice);
                        intent.putExtra("info", info);
                        intent.putExtra("order", order);
                        intent.putExtra("ordername", "刷新");
                        intent.putExtra("id", goods_id);
                        if ("3".equals(type)) {//二手
                            intent.putExtra("type", "222");
                        } else if ("4".equals(type)) {//本地
                            intent.putExtra("type", "111");
                        }
                        startActivity(intent);
                    } else {
                        Toast.makeText(activity, obj.getString("error"), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                ToastUtils.showShort(activity, "刷新失败");
            }
        });
    }

    /**
     * Also assigns the field, so adapter is set even before initViews stores the returned value.
     */
    private MySecondHistoryAdapter createAdapter() {
        adapter = new MySecondHistoryAdapter(items);
        return adapter;
    }

    /**
     * A row tap opens a detail screen chosen by the row's numeric type: 1, 3 or 4, while other
     * types do nothing. The child buttons start pinning, refreshing or deleting the row at the
     * tapped position.
     */
    private void setListeners() {
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Read from the adapter's own data, so position indexes what is currently shown.
                JSONObject json = (JSONObject) adapter.getData().get(position);
                if (json.getIntValue("type") == 1) {//广告
                    startActivity(new Intent(activity, AdverDetailActivity2.class)
                            .putExtra("id", json.getString("id"))
                            .putExtra("info_type", "1"));
                } else if (json.getIntValue("type") == 3) {//二手
                    startActivity(new Intent(activity, SecondInfoActivity2.class)
                            .putExtra("id", json.getString("id"))
                            .putExtra("info_type", "3"));
                } else if (json.getIntValue("type") == 4) {//本地
                    startActivity(new Intent(activity, GeneralDetailActivity2.class)
                            .putExtra("id", json.getString("id"))
                            .putExtra("info_type", "4"));
                }
            }
        });
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                switch (view.getId()) {
                    case R.id.btnTop:
                        try {
                            JSONObject obj = (JSONObject) adapter.getData().get(position);
                            String goods_id = obj.getString("id");
                            String goods_type = obj.getString("type");
                            // Any exception while reading the row is printed and the tap is
                            // ignored.
                            showTopPricingDialog(goods_id, goods_type);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case R.id.btnRes:
                        try {
                            JSONObject obj = (JSONObject) adapter.getData().get(position);
                            String goods_id = obj.getString("id");
                            String goods_type = obj.getString("type");
                            refreshOrder(goods_id, goods_type);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case R.id.btnDelete:
                        // The user's key goes in first so it becomes part of the query string
                        // built below.
                        RequestParams params = new RequestParams();
                        params.put("key", UserInfoCache.getInstance(activity).getUserInfo("key"));
                        try {
                            JSONObject obj = (JSONObject) adapter.getData().get(position);
                            String id = obj.getString("id");
                            String number = obj.getString("type");
                            params.put("type", number);
                            // Each category has its own delete endpoint and id parameter: adver_id
                            // for "1", id for "3" and "4". The parameters are written into the URL
                            // because confirmDelete sends a GET with no separate params.
                            if ("1".equals(number)) {//广告
                                params.put("adver_id", id);
                                deleteUrl = "https://mall.example/xfapi/index.php?act=unitary_advert&op=adver_del&" + params.toString();
                            } else if ("3".equals(number)) {//二手
                                params.put("id", id);
                                deleteUrl = "https://mall.example/xfapi/index.php?act=second_hand&op=del&" + params.toString();
                            } else if ("4".equals(number)) {//本地信息
                                params.put("id", id);
                                deleteUrl = "https://mall.example/xfapi/index.php?act=local_general&op=general_del&" + params.toString();
                            }
                            confirmDelete(deleteUrl, position);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }
        });
    }


    /**
     * Requests page `page` of the user's posts in this category. If datas is an object with an
     * error key, that error is shown. Otherwise datas is read as an array: empty on page 1 clears
     * the list, empty on a later page ends load-more, non-empty on page 1 replaces the list, and
     * later pages are appended.
     */
    private void loadData() {
        RequestParams params = new RequestParams();
        params.put("key", UserInfoCache.getInstance(activity).getUserInfo("key"));
        params.put("page", page);
        params.put("cate_type", type);
        String url = "https://mall.example/xfapi/index.php?act=my_publish&op=getHot&" + params.toString();
        HttpHelper.get("https://mall.example/xfapi/index.php?act=my_publish&op=getHot", params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String str = new String(responseBody);
                try {
                    JSONObject result = JSON.parseObject(str);
                    // The error shape is an object under datas, while normal data is an array, so
                    // the type is checked before getJSONArray is called.
                    if (!(result.get("datas") instanceof JSONObject && result.getJSONObject("datas").containsKey("error"))) {
                        JSONArray array = result.getJSONArray("datas");
                        if (array == null || array.size() == 0) {
                            if (page == 1) {
                                //数据从有到0，刷新显示
                                items.clear();
                                // Resetting with the cleared list makes a list that once had rows
                                // show empty after a refresh.
                                adapter.setNewData(items);
                            } else {
                                //只是请求下一页没有数据
                                adapter.loadMoreEnd(false);
                            }
                        } else {//请求有到数据
                            if (page == 1) {
                                //数据从有到更新了
                                items.clear();
                                appendItems(array);
                                adapter.setNewData(items);
                                // E.g. 6 rows on page 1 gives 6 < 10, so load-more ends at once
                                // and no second request is made.
                                if (array.size() < pageSize) {//新的一页没填满
                                    adapter.loadMoreEnd(false);
                                }
                            } else {//请求下一页有数据
                                appendItems(array);
                                adapter.notifyDataSetChanged();
                            }
                        }

                    } else {
                        ToastUtils.showShort(activity, result.getJSONObject("datas").getString("error"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                ToastUtils.showShort(activity, "服务器访问失败");
                // Undoes the increment from onLoadMoreRequested so the next attempt asks for the
                // same page again; page 1 is left as it is.
                if (page > 1) {
                    page--;
                }
            }
        });
    }

    /**
     * initViews must come first: setListeners and loadData both use the adapter and views it
     * creates.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myhistory);
        activity = this;
        initViews();
        setListeners();

        loadData();
    }

    /**
     * Turns off pull-to-refresh while a page is pending, then after 2 seconds either ends loading
     * or moves to the next page and requests it.
     */
    @Override
    public void onLoadMoreRequested() {

        swipeRefreshLayout.setEnabled(false);

        recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // E.g. 10 rows after page 1 is not below 10, so page becomes 2 and loadData runs;
                // 8 rows would end loading instead.
                if (adapter.getData().size() < minPageItems) {
                    //小于最小分页item数量时候，表明最后一页了，不再执行下一页了。
                    adapter.loadMoreEnd(true);
                } else {
                    page++;
                    loadData();
                    adapter.loadMoreComplete();
                }
                // Turned back on once the request has started, before its reply arrives.
                swipeRefreshLayout.setEnabled(true);
            }
        }, 2000);
    }

    /**
     * Turns off load-more, then after 1 second resets to page 1 and reloads. The spinner stops
     * when the request starts, and appendItems stops it again on a non-empty reply.
     */
    @Override
    public void onRefresh() {
        adapter.setEnableLoadMore(false);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                page = 1;
                loadData();
                swipeRefreshLayout.setRefreshing(false);
                adapter.setEnableLoadMore(true);
            }
        }, 1000);
    }
}
