/*
 * Shows a promoter's award balance, lets the user pick a withdrawal amount from a grid and submit
 * it, and lists past withdrawals. onCreate binds the views and then fires three independent
 * requests. Promoter info fills the balance texts and residueMoney, the award items fill the grid
 * and the default money and awardId, and the cash list fills the RecyclerView. Because the first
 * two responses can arrive in either order, each re-decides whether the withdraw button is enabled
 * once the other's field is non-null. A successful withdrawal requests promoter info and the cash
 * list again, so the balance and history refresh.
 */
package com.cyrevik.app.ui.spread;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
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
import com.cyrevik.app.adapter.WithdrawPriceAdapter;
import com.cyrevik.app.dialog.RechargeDialog;
import com.cyrevik.app.ui.AgreeOnActivity;
import com.cyrevik.app.ui.MyGridView;
import com.cyrevik.app.ui.agent.adapter.SpreadAdapter;
import com.cyrevik.app.ui.user.UserInfoCache;
import com.cyrevik.app.utils.BigDecimalUtils;
import com.cyrevik.app.utils.DeviceTokenUtils;
import com.cyrevik.app.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class SpreadTixianActivity extends BaseActivity implements View.OnClickListener{
    private Context context;
    private TextView yibiNumberText;
    private TextView withdrawnText;
    private TextView yibiBalanceText;
    private TextView withdrawButton;
    private TextView ruleText;
    private MyGridView gridView;
    private WithdrawPriceAdapter moneyAdapter;
    /**
     * Backs the amount grid: WithdrawPriceAdapter is built over this same list in initViews, and
     * grid positions index straight into it.
     */
    private List<JSONObject> awardItems = new ArrayList<JSONObject>();
    private String yibiNum;
    private String memberId;
    private String awardId;
    /**
     * Selected amount, as the server sent it in an award item's money field; it stays null until
     * award items load, and both withdraw and loadPromoterInfo check for that.
     */
    private String money;
    public    RecyclerView recyclerView;
    protected SpreadAdapter spreadAdapter;
    protected List<JSONObject> cashItems = new ArrayList<JSONObject>();
    /**
     * Promoter flag from the server; "0" makes a withdrawal use type "0", which shows the success
     * dialog instead of a toast.
     */
    private String promoter;
    /**
     * Remaining award money after loadPromoterInfo passes it through BigDecimalUtils.div with 100
     * and scale 2; it stays null until that response succeeds with code 0.
     */
    private String residueMoney;

    /**
     * Appends the server's award items and preselects the first. The caller must pass a non-empty
     * array because index 0 is read unconditionally; loadAwardItems returns early on null or empty
     * data.
     */
    private void showAwardList(JSONArray awardItems1) {
        for (int i = 0; i < awardItems1.size(); i++) {
            JSONObject item = awardItems1.getJSONObject(i);
            awardItems.add(item);
        }
        //默认选择第一个
        money = awardItems.get(0).getString("money");
        awardId = awardItems.get(0).getString("id");
        moneyAdapter.notifyDataSetChanged();
        // If promoter info has not arrived yet, residueMoney is null and the button is disabled
        // here; loadPromoterInfo re-decides it later with the same
        // BigDecimalUtils.com(residueMoney, money) test.
        if (residueMoney != null && BigDecimalUtils.com(residueMoney,money)) {
            moneyAdapter.setSeclection(0);
            withdrawButton.setClickable(true);
            withdrawButton.setBackground(getResources().getDrawable(R.drawable.agent_background));
        }else {
            withdrawButton.setClickable(false);
            withdrawButton.setBackground(getResources().getDrawable(R.drawable.agent_defutebackground));
        }
    }

    /**
     * Posts the selected amount and the chosen award id as spfi, and returns without a request
     * while money or spfi is null, as happens before award items load. The type argument picks the
     * success feedback: "0" opens the result dialog, and any other value shows a toast.
     */
    private void withdraw(final String type,final String spfi) {
        RequestParams params = new RequestParams();
        memberId = UserInfoCache.getInstance(context).getUserInfo("fxid");
        params.put("member_id",memberId);
        if (money == null || spfi == null) {
            return;
        }
        // Scaled by the same factor of 100 that loadPromoterInfo divides by; for money "10" the
        // request carries BigDecimalUtils.mul("10", "100").
        String money2 = BigDecimalUtils.mul(money,"100");
        params.put("money",money2);
        params.put("spfi",spfi);
        params.toString();
        HttpHelper.post("https://api.example/mobile/mark/awardcash", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // A non-empty ACCESS-TOKEN response header replaces the app-wide
                // AppConfig.accessToken, so later requests go out with the refreshed value.
                for (Header header : headers) {
                    if (header.getName().equals("ACCESS-TOKEN") && !StringUtils.isEmpty(header.getValue())) {
                        AppConfig.accessToken = header.getValue();
                    }
                }
                String result = new String(responseBody);
                try{
                    JSONObject serverData = JSON.parseObject(result);
                    // Codes other than 0 and 1001 show a failure toast. Malformed JSON is only
                    // logged.
                    int code = serverData.getIntValue("code");
                    switch (code) {
                        case 0:
                            JSONObject data = serverData.getJSONObject("data");
                            if ("0".equals(type)) {
                                showResultDialog(money, "提现成功", "成为推广经理、收入翻几番", "关闭", "加入", true);
                            } else {
                                showToast2("提现成功");
                            }
                            // Reloading both lists refreshes the balance texts, residueMoney and
                            // therefore the button state, and adds the new withdrawal to the
                            // history.
                            loadPromoterInfo();
                            loadCashList();
                            break;
                        // Code 1001 only triggers a token fetch through DeviceTokenUtils; the
                        // withdrawal is not resent here.
                        case 1001:
                            DeviceTokenUtils.gettoken(context);
                            break;
                        default:
                            showToast2("提现失败");
                            break;
                    }
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                showToast2("获取推广员信息失败");
            }
        });
    }

    /**
     * Shows a RechargeDialog with the given texts. The left button only dismisses it, and the
     * right button starts SpreadManager.
     */
    private void showResultDialog(String ye,String title,String content,String leftbtntext,String rightbtntext,Boolean leftbtnvisible) {
        final RechargeDialog rechargeDialog = new RechargeDialog(context, title, content, leftbtntext, rightbtntext, true, leftbtnvisible);
        rechargeDialog.show();

        rechargeDialog.setOnLeftBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rechargeDialog.dismiss();
            }
        });

        rechargeDialog.setOnRightBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, SpreadManager.class));
            }
        });
    }

    /**
     * Binds the views and builds both adapters over the activity's own list fields, which are
     * initialised at declaration, so later adds and clears reach the adapters.
     */
    private void initViews(){
        yibiNumberText = (TextView) findViewById(R.id.tv_yibinumber);
        withdrawnText = (TextView) findViewById(R.id.tv_yitixian);
        yibiBalanceText = (TextView) findViewById(R.id.tv_ybsy);
        withdrawButton = (TextView) findViewById(R.id.tv_tixian);
        ruleText = (TextView) findViewById(R.id.tv_guize);
        withdrawButton.setOnClickListener(this);
        ruleText.setOnClickListener(this);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.addItemDecoration(new com.luck.picture.lib.decoration.RecycleViewDivider(context, LinearLayoutManager.VERTICAL, 10, R.color.divider_color));
        spreadAdapter = createAdapter();
        spreadAdapter.openLoadAnimation(BaseQuickAdapter.ALPHAIN);
        recyclerView.setAdapter(spreadAdapter);

        gridView = (MyGridView) findViewById(R.id.gridView);
        moneyAdapter = new WithdrawPriceAdapter(context,awardItems);
        gridView.setAdapter(moneyAdapter);
        // Picking an amount highlights the tile and stores its yibi_num, money and id. The button
        // is enabled only when BigDecimalUtils.com(residueMoney, money) is true. Otherwise the
        // tile stays highlighted, the button is disabled and a low-balance toast appears, so
        // withdraw can't be triggered for that amount.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int selection, long id) {
                moneyAdapter.setSeclection(selection);
                moneyAdapter.notifyDataSetChanged();
                yibiNum = awardItems.get(selection).getString("yibi_num");
                money = awardItems.get(selection).getString("money");
                awardId = awardItems.get(selection).getString("id");
                if (BigDecimalUtils.com(residueMoney,money)) {
                    moneyAdapter.setSeclection(selection);
                    moneyAdapter.notifyDataSetChanged();
                    withdrawButton.setClickable(true);
                    withdrawButton.setBackground(getResources().getDrawable(R.drawable.agent_background));
                }else {
                    withdrawButton.setClickable(false);
                    withdrawButton.setBackground(getResources().getDrawable(R.drawable.agent_defutebackground));
                    showToast2("亿币余额不足");
                }
            }
        });
    }

    /**
     * Only appends; loadCashList clears cashItems first so that a reload replaces the rows.
     */
    private void addCashItems(JSONArray itmes) {
        for (int i = 0; i < itmes.size(); i++) {
            JSONObject item = itmes.getJSONObject(i);
            cashItems.add(item);
        }
    }

    /**
     * Sets the field as well as returning it, so the adapter built in initViews is the one the
     * load callbacks use.
     */
    private SpreadAdapter createAdapter() {
        spreadAdapter = new SpreadAdapter(cashItems);
        return spreadAdapter;
    }

    /**
     * Fetches the promoter summary for the cached fxid. On code 0 it sets residueMoney and
     * promoter, re-decides the button state and fills the three "count = amount" texts.
     */
    private void loadPromoterInfo() {
        RequestParams params = new RequestParams();
        String fxid = UserInfoCache.getInstance(context).getUserInfo("fxid");
        params.put("member_id",fxid);
        HttpHelper.get("https://api.example/mobile/mark/promoter", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                for (Header header : headers) {
                    if (header.getName().equals("ACCESS-TOKEN") && !StringUtils.isEmpty(header.getValue())) {
                        AppConfig.accessToken = header.getValue();
                    }
                }
                String result = new String(responseBody);
                try{
                    JSONObject serverData = JSON.parseObject(result);
                    int code = serverData.getIntValue("code");
                    switch (code) {
                        case 0:
                            JSONObject data = serverData.getJSONObject("data");
                            // Brought to the same scale as money, since withdraw multiplies by the
                            // same 100; BigDecimalUtils.com compares the two.
                            residueMoney = BigDecimalUtils.div(data.getString("award_residue_money"),"100",2);
                            promoter = data.getString("promoter");
                            // While award items are still loading, money is null and the button is
                            // left as it is; showAwardList decides it when they arrive.
                            if (money != null && BigDecimalUtils.com(residueMoney,money)) {
                                withdrawButton.setClickable(true);
                                withdrawButton.setBackground(getResources().getDrawable(R.drawable.agent_background));
                            } else if (money != null) {
                                withdrawButton.setClickable(false);
                                withdrawButton.setBackground(getResources().getDrawable(R.drawable.agent_defutebackground));
                            }
                            // Each text joins a count field with its money field, which goes
                            // through BigDecimalUtils.div with 100 and scale 2, in the form count
                            // + "个 = " + amount + "元".
                            yibiNumberText.setText(data.getString("award_total") + "个 = " + BigDecimalUtils.div(data.getString("award_total_money"), "100", 2) + "元");
                            withdrawnText.setText(data.getString("award_withdraw") + "个 = " + BigDecimalUtils.div(data.getString("award_withdraw_money"), "100", 2) + "元");
                            yibiBalanceText.setText(data.getString("award_residue") + "个 = " + BigDecimalUtils.div(data.getString("award_residue_money"),"100", 2) + "元");
                            break;
                        case 1001:
                            DeviceTokenUtils.gettoken(context);
                            break;
                    }
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                showToast2("获取推广员信息失败");
            }
        });
    }

    /**
     * Fetches the selectable withdrawal amounts. A null or empty array returns before
     * showAwardList, which leaves money and awardId null so that withdraw sends nothing. The
     * failure callback is empty, so errors leave the grid unchanged without a message.
     */
    private void loadAwardItems() {
        RequestParams params = new RequestParams();
        String fxid = UserInfoCache.getInstance(context).getUserInfo("fxid");
        params.put("member_id",fxid);
        HttpHelper.get("https://api.example/mobile/mark/spfi", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String result = new String(responseBody);
                try{
                    JSONObject serverData = JSON.parseObject(result);
                    int code = serverData.getIntValue("code");
                    switch (code) {
                        case 0:
                            JSONArray data = serverData.getJSONArray("data");
                            if (data == null || data.size() == 0) {
                                return;
                            }
                            showAwardList(data);
                            break;
                        case 1001:
                            DeviceTokenUtils.gettoken(context);
                            break;
                    }
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            }
        });
    }
    /**
     * Fetches the withdrawal history. An empty result calls loadMoreEnd(false) and keeps the rows
     * already shown; any other result replaces cashItems as a whole.
     */
    private void loadCashList() {
        RequestParams params = new RequestParams();
        String fxid = UserInfoCache.getInstance(context).getUserInfo("fxid");
        params.put("member_id",fxid);
        HttpHelper.get("https://api.example/mobile/mark/cashlist", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String result = new String(responseBody);
                try{
                    JSONObject serverData = JSON.parseObject(result);
                    int code = serverData.getIntValue("code");

                    switch (code) {
                        case 0:
                            JSONArray data = serverData.getJSONArray("data");
                            if (data == null || data.size() == 0) {
                                spreadAdapter.loadMoreEnd(false);
                                return;
                            }
                            // Clearing first stops the reload after a withdrawal from duplicating
                            // rows, because addCashItems only appends; setNewData then gets the
                            // same list the adapter was built over.
                            cashItems.clear();
                            addCashItems(data);
                            spreadAdapter.setNewData(cashItems);
                            break;
                        case 1001:
                            DeviceTokenUtils.gettoken(context);
                            break;
                    }
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        // promoter "0" sends type "0". Any other value, including null before promoter info
        // arrives, sends "1".
        switch (v.getId()) {
            case R.id.tv_tixian:
                if ("0".equals(promoter)) {
                    withdraw("0",awardId);
                }else {
                    withdraw("1",awardId);
                }
                break;
            case R.id.tv_guize:
                //查看规则
                startActivity(new Intent(context, AgreeOnActivity.class).putExtra("id","902"));
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spread_tixian);
        context = this;
        // initViews must run before the loads, because their callbacks use the adapters and text
        // views it assigns.
        initViews();
        loadPromoterInfo();
        loadAwardItems();
        loadCashList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
