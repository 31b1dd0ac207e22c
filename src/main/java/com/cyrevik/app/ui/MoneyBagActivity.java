/*
 * Shows the user's wallet: the balance at the top and a paged, pull-to-refresh list of fund log
 * entries below. loadBalance runs on every onResume, so the figure is fetched again whenever the
 * screen returns to the foreground, and it is kept in money for the withdraw flow. loadFundLog
 * pages through the log using the page field, which pull-down resets to 1 and pull-up advances;
 * results go into fundLogItems, the list HistoryAdapter2 was built on. The withdraw button routes
 * by the cached mobile_bind flag either to LoginBindActivity or to a dialog that leads to
 * AuthorizeActivity or WithWxPayActivity.
 */
package com.cyrevik.app.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.cyrevik.app.R;
import com.cyrevik.app.activity.BaseActivity;
import com.cyrevik.app.adapter.HistoryAdapter2;
import com.cyrevik.app.HttpHelper;
import com.cyrevik.app.http.ApiClient;
import com.cyrevik.app.ui.user.UserInfoCache;
import com.cyrevik.app.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 我的钱包
 */
public class MoneyBagActivity extends BaseActivity implements View.OnClickListener{

    private Context context;

    private Button withdrawButton; //提现
    private TextView balanceView; //余额

    /**
     * Last balance string from loadBalance; stays null until that request succeeds and is
     * forwarded as the "money" extra from the withdraw dialog.
     */
    private String money;

    private PullToRefreshListView refreshListView;
    private HistoryAdapter2 fundLogAdapter;
    private List<JSONObject> fundLogItems = new ArrayList<>();

    /**
     * 1-based page of the fund log; onFailure in loadFundLog steps it back so that a failed
     * pull-up asks for the same page again.
     */
    private int page = 1;

    /**
     * Appends every element of array in order; callers decide whether fundLogItems is cleared
     * first.
     */
    private void appendItems(JSONArray array) {
        for (int i = 0; i < array.size(); i++) {
            JSONObject object = array.getJSONObject(i);

            fundLogItems.add(object);
        }
    }

    private String noMoney;

    private void loadBalance() {
        RequestParams requestParams = new RequestParams();
        String key = UserInfoCache.getInstance(context).getUserInfo("key");
        requestParams.put("key",key);
        ApiClient apiClient = new ApiClient();
        // The key travels as the query string built by RequestParams.toString(), appended to the
        // URL rather than passed as separate params.
        apiClient.get("https://shop.example/xfapi/index.php?act=member_redpacket&op=getRedpacketBlance&"+requestParams.toString(), new ApiClient.ApiCallback() {
            @Override
            public void onError(String msg) {
                super.onError(msg);
            }

            @Override
            public void onSuccess(String data) {
                try {
                    JSONObject jsonObject = JSON.parseObject(data);
                    int code = jsonObject.getInteger("code");
                    // Only on code 200 are money and noMoney updated and the balance shown with
                    // the ￥ prefix; otherwise the previous text stays.
                    if(code == 200){
                        JSONObject jsonObject1 = jsonObject.getJSONObject("datas");
                        money = jsonObject1.getString("money");
                        noMoney = jsonObject1.getString("noMey");
                        balanceView.setText("￥"+money);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.tv_explain:
                startActivity(new Intent(context,WebViewActivity.class)
                        .putExtra("url","https://shop.example/wap/about/me_reduse_c.html")
                        .putExtra("tagName","MyWalletExplain"));
                break;
            case R.id.btn_tixian:
                // Any mobile_bind value other than "0" or "1" makes the button do nothing.
                if(UserInfoCache.getInstance(context).getUserInfo("mobile_bind").equals("0")){
                    startActivity(new Intent(context,LoginBindActivity.class));
                }else if(UserInfoCache.getInstance(context).getUserInfo("mobile_bind").equals("1")){
                    showWithdrawDialog();
                }
                break;
        }
    }


    private void initViews() {
        findViewById(R.id.tv_explain).setOnClickListener(this);

        balanceView = (TextView) findViewById(R.id.tv_money);

        withdrawButton = (Button) findViewById(R.id.btn_tixian);
        withdrawButton.setOnClickListener(this);

        refreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        // BOTH enables pull-down and pull-up; the two listeners differ only in how they change
        // page before calling loadFundLog.
        refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down restarts from page 1, so the success branch replaces fundLogItems
                // instead of appending.
                page = 1;
                String label = DateUtils.formatDateTime(context,
                        System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                loadFundLog();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Example: with two pages loaded page is 2; pull-up makes it 3 and the rows of
                // page 3 are appended.
                page = page + 1;

                String label = DateUtils.formatDateTime(context,
                        System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                loadFundLog();

            }
        });
        // The empty-state view is added to the window hidden and handed to the list as its empty
        // view, carrying the 暂无余额明细 text.
        View none = LayoutInflater.from(context).inflate(R.layout.fragment_none, null);
        TextView noneText = (TextView) none.findViewById(R.id.tv_none);
        noneText.setText("暂无余额明细");
        none.setVisibility(View.GONE);
        addContentView(none, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT));
        refreshListView.setEmptyView(none);

        fundLogAdapter = new HistoryAdapter2(context,fundLogItems);
        refreshListView.setAdapter(fundLogAdapter);

        // Puts the list into its refreshing state for the first load, which onCreate starts; both
        // loadFundLog callbacks call onRefreshComplete to end it.
        refreshListView.setRefreshing(false);
    }

    private void showWithdrawDialog() {
        final AlertDialog dialog = new AlertDialog.Builder(this)
                .create();
        // The custom layout is set after show(), because AlertDialog installs its default content
        // when first shown and would replace an earlier one.
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.alertdialog);
        LinearLayout linearLayoutTitle = (LinearLayout) window.findViewById(R.id.ll_title);
        linearLayoutTitle.setVisibility(View.VISIBLE);

        TextView titleText = (TextView) window.findViewById(R.id.tv_title);
        titleText.setText("请选择提现方式");

        TextView content1 = (TextView) window.findViewById(R.id.tv_content1);
        content1.setText("微信");
        //微信提现
        content1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a cached openid the user goes first to AuthorizeActivity with type "1";
                // with one, straight to WithWxPayActivity. Both carry money and cancel the dialog.
                if(StringUtils.isEmpty(UserInfoCache.getInstance(context).getUserInfo("openid"))){
                    startActivity(new Intent(MoneyBagActivity.this,AuthorizeActivity.class).putExtra("money",money).putExtra("type","1"));
                    dialog.cancel();
                }else{
                    startActivity(new Intent(MoneyBagActivity.this,WithWxPayActivity.class).putExtra("money",money));
                    dialog.cancel();
                }
            }
        });
    }

    /**
     * Requests the current page; the response decides whether fundLogItems is replaced (page 1) or
     * extended (later pages).
     */
    private void loadFundLog() {
        RequestParams requestParams = new RequestParams();
        String key = UserInfoCache.getInstance(context).getUserInfo("key");
        requestParams.put("key", key);
        requestParams.put("page", page);
        requestParams.toString();
        HttpHelper.get("https://shop.example/xfapi/index.php?act=member_fund&op=predepositlog", requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                refreshListView.onRefreshComplete();
                // Page 1 is the floor and is never decremented; example: a failed request for page
                // 3 sets page back to 2.
                if (page > 1) {
                    page = page - 1;
                }
                Toast.makeText(context, "服务器访问失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                refreshListView.onRefreshComplete();
                String response = new String(bytes);
                try {
                    JSONObject jsonObject = JSON.parseObject(response);
                    // An error response is recognized by an "error" key in datas.
                    // Its message is then read from datas.error.
                    if (!jsonObject.getJSONObject("datas").containsKey("error")) {
                        JSONObject jsonObject1 = jsonObject.getJSONObject("datas");
                        JSONArray array = jsonObject1.getJSONArray("list");
                        // Non-empty data replaces the list on page 1 and is appended on later
                        // pages; an empty page 1 clears it so no stale rows remain, while an empty
                        // later page only shows a toast.
                        if (array.size() != 0) {
                            if (page == 1) {
                                fundLogItems.clear();
                                appendItems(array);
                            } else {
                                appendItems(array);
                            }
                        } else {
                            if (page == 1) {
                                fundLogItems.clear();
                            } else {
                                Toast.makeText(context, "暂无更多数据", Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else {
                        JSONObject jsonObject1 = jsonObject.getJSONObject("datas");
                        String error = jsonObject1.getString("error");
                        Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
                    }
                    // Runs after both the list branch and the error branch, so the list is redrawn
                    // whatever datas held.
                    fundLogAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * title, inherited from BaseActivity, is set here because onPause and onResume report it to
     * MobclickAgent as the page name.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_moneybag);
        title = "MyWallet";
        context = MoneyBagActivity.this;
        initViews();
        loadFundLog();
    }

    /**
     * Pairs with onResume: onPageEnd and onPause here match onPageStart and onResume there.
     */
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(title);
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(title);
        MobclickAgent.onResume(this);
        // Reloading here refreshes the balance after returning from the withdraw screens.
        loadBalance();
    }
}
