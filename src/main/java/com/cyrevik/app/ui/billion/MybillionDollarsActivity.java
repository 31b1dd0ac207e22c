/*
 * Shows an account summary in header text views and a paged, pull-to-refresh list of log entries.
 * loadAccountInfo runs on every onResume and fills the header; loadUsageLog runs from initViews,
 * onRefresh and onLoadMoreRequested, and the shared page counter chooses which page it asks for.
 * Entries collect in dataList, the same list instance the YiBiAdapter was built with, so page 1
 * clears it and later pages append to it. The usable amount from the summary is handed on when the
 * user taps tv_tixian with a bound mobile.
 */
package com.cyrevik.app.ui.billion;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.cyrevik.app.AppConfig;
import com.cyrevik.app.HttpHelper;
import com.cyrevik.app.R;
import com.cyrevik.app.activity.BaseActivity;
import com.cyrevik.app.adapter.YiBiAdapter;
import com.cyrevik.app.ui.LoginBindActivity;
import com.cyrevik.app.ui.user.UserInfoCache;
import com.cyrevik.app.utils.BigDecimalUtils;
import com.cyrevik.app.utils.DialogUtils;
import com.cyrevik.app.utils.EncryptUtils;
import com.cyrevik.app.utils.StringUtils;
import com.cyrevik.app.utils.ToastUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class MybillionDollarsActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener,
        BaseQuickAdapter.RequestLoadMoreListener {

    private TextView rankText;
    private TextView totalText;
    private TextView remainingText;
    private TextView moneyText;
    private TextView todayIncomeText;
    private TextView todayExpenseText;
    private TextView nameText;
    private CircleImageView avatarView;
    /**
     * Filled by loadAccountInfo and forwarded to BillionMoneyActivity; null until the first
     * successful summary response.
     */
    private String usableYibi;
    private String earnings;
    public RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    protected YiBiAdapter adapter;
    protected List<JSONObject> dataList = new ArrayList<>();
    private String unionId;
    /**
     * Used only to decide whether another page can exist; it is not sent with the request.
     */
    private int pageSize = 10;
    private int totalCount = 0;
    /**
     * One-based page index passed into the request URL; reset to 1 on refresh and increased on
     * load-more.
     */
    private int page = 1;
    private Context context;

    private void initViews() {
        unionId = UserInfoCache.getInstance(context).getUserInfo("unionid");
        findViewById(R.id.tv_tixian).setOnClickListener(this);
        rankText = (TextView) findViewById(R.id.tv_number);
        totalText = (TextView) findViewById(R.id.tv_yibiall);
        remainingText = (TextView) findViewById(R.id.tv_shenyuyibi);
        moneyText = (TextView) findViewById(R.id.tv_money);
        todayIncomeText = (TextView) findViewById(R.id.tv_todaysr);
        todayExpenseText = (TextView) findViewById(R.id.tv_todayzc);
        nameText = (TextView) findViewById(R.id.tv_name);
        avatarView = (CircleImageView) findViewById(R.id.iv_avatar);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.srl);
        refreshLayout.setOnRefreshListener(this);
        //刷新样式的颜色
        refreshLayout.setColorSchemeColors(Color.rgb(47, 223, 189));
        recyclerView.addItemDecoration(new com.luck.picture.lib.decoration.RecycleViewDivider(context, LinearLayoutManager.VERTICAL, 15, R.color.divider_color));
        adapter = createAdapter();
        // Registering with the RecyclerView lets the adapter call onLoadMoreRequested when the
        // list is scrolled to its end.
        adapter.setOnLoadMoreListener(this, recyclerView);
        adapter.openLoadAnimation(BaseQuickAdapter.ALPHAIN);
        adapter.setEnableLoadMore(true);
        recyclerView.setAdapter(adapter);
        totalCount = adapter.getData().size();
        // The first log page loads once here; the summary instead loads from onResume, which runs
        // after onCreate.
        loadUsageLog();
    }

    /**
     * Appends every element in order and stops the refresh spinner; clearing the list and
     * notifying the adapter are left to the caller.
     */
    private void appendData(JSONArray jsonArray) {
        for (int i = 0; i < jsonArray.size(); i++) {
            JSONObject itemJson = jsonArray.getJSONObject(i);
            dataList.add(itemJson);
        }
        totalCount = dataList.size();
        refreshLayout.setRefreshing(false);
    }

    private YiBiAdapter createAdapter() {
        // Also assigns the field, and because the adapter holds dataList itself, later clear and
        // add calls on that list change what it shows.
        return adapter = new YiBiAdapter(dataList);
    }

    /**
     * 加载亿币使用日志
     */
    private void loadUsageLog() {
        RequestParams params = new RequestParams();
        // Without a cached unionid no request is sent and the list stays empty.
        if (!StringUtils.isEmpty(unionId)) {
            // The request URL is built by EncryptUtils.encryptfx from the endpoint, unionId and
            // the current page; params stays empty.
            String sign = EncryptUtils.encryptfx("https://wxapi.app.example/v1/yibiuselog", unionId, page);
            HttpHelper.get(sign, params, new AsyncHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                      Throwable error) {
                    ToastUtils.showShort(context, "服务器访问失败");
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    String content = new String(responseBody);
                    try {
                        // Any body containing the text "error" anywhere is dropped without a
                        // message, and so is one that fails to parse, since the catch only prints
                        // the trace.
                        if (!content.contains("error")) {
                            JSONArray jsonArray = JSON.parseArray(content);
                            // An empty page 1 clears the list on screen; an empty later page ends
                            // load-more instead.
                            if (jsonArray == null || jsonArray.size() == 0) {
                                if (page == 1) {
                                    dataList.clear();
                                    adapter.setNewData(dataList);
                                } else {
                                    adapter.loadMoreEnd(false);
                                }
                                return;
                            }
                            // Page 1 replaces the contents and passes the list to setNewData;
                            // later pages append and only call notifyDataSetChanged.
                            if (page == 1) {
                                dataList.clear();
                                appendData(jsonArray);
                                adapter.setNewData(dataList);
                            } else {
                                appendData(jsonArray);
                                adapter.notifyDataSetChanged();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * 加载亿币账户信息
     */
    private void loadAccountInfo() {
        // Both callbacks dismiss the dialog first, so a parse error in onSuccess still closes it.
        DialogUtils.showProgressDialog(this, "请求中...", false);
        RequestParams params = new RequestParams();
        String fxid = UserInfoCache.getInstance(context).getUserInfo("fxid");
        params.put("member_id", fxid);
        String requestParams = params.toString();
        HttpHelper.get("https://wxapi.app.example/v1/memberunauth", params, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                  Throwable error) {
                DialogUtils.hintProgressDialog();
                ToastUtils.showShort(context, "服务器访问失败");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                DialogUtils.hintProgressDialog();
                String content = new String(responseBody);
                try {
                    JSONObject jsonObject = JSON.parseObject(content);
                    // The response counts as valid unless "datas" is a JSON object holding an
                    // "error" key, whose message is then toasted. A missing or non-object "datas"
                    // is valid, and the amounts are read from the top level of the response.
                    if (!(jsonObject.get("datas") instanceof JSONObject) || !jsonObject.getJSONObject("datas").containsKey("error")) {
                        usableYibi = jsonObject.getString("yibi_usable");
                        earnings = jsonObject.getString("yibi_earnings");
                        String withdraw = jsonObject.getString("yibi_withdraw");
                        String ranking = jsonObject.getString("nationwide_sort");
                        String daetoday = jsonObject.getString("yibi_today");
                        String yibimines = jsonObject.getString("yibi_today_reduce");
                        String nickname = jsonObject.getString("member_nickname");
                        String avnname = jsonObject.getString("member_avatar");
                        if (!StringUtils.isEmpty(earnings)) {
                            // Counts convert to money at 1000 per unit: the text is the count,
                            // "个=", then BigDecimalUtils.div(count, "1000", 2), then "元".
                            String total = earnings + "个=" + BigDecimalUtils.div(earnings, "1000", 2) + "元";
                            totalText.setText(total);
                        }
                        if (!StringUtils.isEmpty(usableYibi)) {
                            String remaining = usableYibi + "个=" + BigDecimalUtils.div(usableYibi, "1000", 2) + "元";
                            remainingText.setText(remaining);
                        }
                        if (!StringUtils.isEmpty(withdraw)) {
                            // The withdrawn figure arrives as money, so the conversion runs the
                            // other way: mul(withdraw, "1000") comes first and the money value
                            // second.
                            String money = BigDecimalUtils.mul(withdraw, "1000") + "个=" + withdraw + "元";
                            moneyText.setText(money);
                        }
                        // Unlike the three fields above, these are written without empty checks; a
                        // missing ranking is concatenated as the text "null".
                        String rank = "全国排名：" + ranking;
                        rankText.setText(rank);
                        String todayIncome = daetoday + "亿币=" + BigDecimalUtils.div(daetoday, "1000", 2) + "元";
                        todayIncomeText.setText(todayIncome);
                        String todayExpense = yibimines + "亿币=" + BigDecimalUtils.div(yibimines, "1000", 2) + "元";
                        todayExpenseText.setText(todayExpense);
                        nameText.setText(nickname);
                        AppConfig.imageLoader.displayImage(avnname, avatarView);
                    } else {
                        JSONObject datasJson = jsonObject.getJSONObject("datas");
                        String errorMsg = datasJson.getString("error");
                        ToastUtils.showShort(context, errorMsg);
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_tixian:
                // Only "0" and "1" lead anywhere: "0" opens LoginBindActivity, "1" opens
                // BillionMoneyActivity with the usable amount, and any other value does nothing.
                String mobileBind = UserInfoCache.getInstance(context).getUserInfo("mobile_bind");
                if (mobileBind.equals("0")) {
                    startActivity(new Intent(context, LoginBindActivity.class));
                } else if (mobileBind.equals("1")) {
                    startActivity(new Intent(context, BillionMoneyActivity.class).putExtra("yibi_usable", usableYibi));
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mybilidallars);
        context = this;
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume refreshes the header after returning from the withdrawal
        // screens, each time behind a non-cancelable progress dialog.
        loadAccountInfo();
    }

    @Override
    public void onRefresh() {
        // Load-more is off during the one-second delay so the two paths don't both change page; it
        // is turned back on once loadUsageLog has started, before its response arrives.
        adapter.setEnableLoadMore(false);
        android.os.Handler mHandler = new android.os.Handler();
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // Back to the first page, so the response clears and refills dataList.
                page = 1;
                loadUsageLog();
                refreshLayout.setRefreshing(false);
                adapter.setEnableLoadMore(true);
            }
        }, 1000);
    }

    @Override
    public void onLoadMoreRequested() {
        // Pull-to-refresh is disabled during the two-second delay for the same reason.
        refreshLayout.setEnabled(false);
        recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Fewer loaded entries than pageSize means there is only a partial first page, so
                // load-more ends without a request; otherwise the next page is requested and
                // load-more is marked complete before the response returns. E.g. 7 entries stop
                // here, 10 entries ask for page 2.
                if (adapter.getData().size() < pageSize) {
                    adapter.loadMoreEnd(true);
                } else {
                    page = page + 1;
                    loadUsageLog();
                    adapter.loadMoreComplete();
                }
                refreshLayout.setEnabled(true);
            }
        }, 2000);
    }
}
