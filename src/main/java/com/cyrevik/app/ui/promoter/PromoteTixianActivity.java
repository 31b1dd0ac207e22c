/*
 * Shows the promoter's award balance and a grid of withdrawal amounts, and sends a withdrawal for
 * the chosen amount. onCreate binds the views and then fires two independent async requests. One
 * fills residueMoney, isWithdraw and the three count labels. The other fills the grid and presets
 * money to the first option. Tapping a cell updates money and yibiNum and enables or disables the
 * button. The button's handler then either shows a VIP dialog without any request or calls
 * withdraw. Every handler treats code 0 as success and code 1001 as a cue to call
 * DeviceTokenUtils.gettoken.
 */
package com.cyrevik.app.ui.promoter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.cyrevik.app.R;
import com.cyrevik.app.AppConfig;
import com.cyrevik.app.HttpHelper;
import com.cyrevik.app.activity.BaseActivity;
import com.cyrevik.app.adapter.WithdrawAmountAdapter;
import com.cyrevik.app.dialog.RechargeDialog;
import com.cyrevik.app.ui.MyGridView;
import com.cyrevik.app.ui.user.UserInfoCache;
import com.cyrevik.app.utils.BigDecimalUtils;
import com.cyrevik.app.utils.DeviceTokenUtils;
import com.cyrevik.app.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class PromoteTixianActivity extends BaseActivity implements View.OnClickListener{

    private Context context;
    private String memberId;
    private TextView totalAwardView;
    private TextView withdrawnView;
    private TextView residueView;
    private TextView withdrawButton;
    private TextView msgView;
    /**
     * Raw award_residue_money string from the promoter-info reply. It stays null until that
     * request succeeds, and it is the left operand of the comparison that enables the button.
     */
    private String residueMoney;
    /**
     * Raw is_withdraw_1 string. In onClick, "0" allows only the amount "1" to be sent, and any
     * other value, including null, sends every amount.
     */
    private String isWithdraw;
    private MyGridView gridView;
    private WithdrawAmountAdapter adapter;
    /**
     * The same list instance is handed to WithdrawAmountAdapter, so in-place additions appear once
     * notifyDataSetChanged is called.
     */
    private List<JSONObject> items = new ArrayList<>();
    /**
     * Amount string posted by withdraw. It is set to the first option when the list arrives and
     * replaced on each grid tap. It is compared by exact text, so "1" matches but "1.00" does not.
     */
    private String money;
    private String yibiNum;
    private void appendItems(JSONArray array) {
        for (int i = 0; i < array.size(); i++) {
            JSONObject item = array.getJSONObject(i);
            items.add(item);
        }
        // items.get(0) is the first entry of the whole list, not of this batch. It cannot fail
        // here because loadAwardList returns early on an empty array.
        money=items.get(0).getString("money");
        adapter.notifyDataSetChanged();
    }
    /**
     * The amount argument is not read. The left button only dismisses the dialog, while the right
     * button opens ToVipActivity and leaves the dialog showing.
     */
    private void showDialog(String amount,String title, String label, String leftText, String rightText, Boolean leftVisible) {
        final RechargeDialog dialog=new RechargeDialog(context,title,label,leftText,rightText,true,leftVisible);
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
                startActivity(new Intent(context, ToVipActivity.class));
            }
        });

    }

    private void initViews(){
        // Read once and kept. withdraw and loadAwardList use this copy, whereas loadPromoterInfo
        // reads the cache again.
        memberId = UserInfoCache.getInstance(context).getUserInfo("fxid");
        totalAwardView=(TextView)findViewById(R.id.tv_yibinumber);
        withdrawnView=(TextView)findViewById(R.id.tv_yitixian);
        residueView=(TextView)findViewById(R.id.tv_ybsy);
        withdrawButton=(TextView)findViewById(R.id.tv_tixian);
        msgView=(TextView)findViewById(R.id.tv_msg);
        // Setting a click listener also makes the view clickable. Until the first grid tap, the
        // button therefore works with the preset money and no balance check.
        withdrawButton.setOnClickListener(this);
        gridView=(MyGridView)findViewById(R.id.gridView);
        adapter = new WithdrawAmountAdapter(context, items);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                adapter.setSeclection(position);
                adapter.notifyDataSetChanged();
                // Both fields come from the tapped item. The message reads as money yuan needing
                // yibiNum units.
                yibiNum=items.get(position).getString("yibi_num");
                money=items.get(position).getString("money");
                msgView.setText(money+"元需要"+yibiNum+"个亿币");
                // The button is enabled or disabled by the outcome of
                // BigDecimalUtils.com(residueMoney, money). residueMoney may still be null if the
                // info request has not returned yet.
                if(BigDecimalUtils.com(residueMoney,money)){
                    withdrawButton.setClickable(true);
                    withdrawButton.setBackground(getResources().getDrawable(R.drawable.agent_background));
                }else{
                    withdrawButton.setClickable(false);
                    withdrawButton.setBackground(getResources().getDrawable(R.drawable.agent_defutebackground));
                }

            }
        });
    }
    private void loadPromoterInfo() {
        RequestParams params = new RequestParams();
        params.put("member_id", UserInfoCache.getInstance(context).getUserInfo("fxid"));
        HttpHelper.get("https://api.example/mobile/mark/promoter", params, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                showToast2("获取推广员信息失败");
            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                //获取token
                for (Header header : headers) {
                    if (header.getName().equals("ACCESS-TOKEN")) {
                        if (!StringUtils.isEmpty(header.getValue()))
                            AppConfig.accessToken = header.getValue();
                    }
                }
                String s = new String(responseBody);
                try {
                    JSONObject result = JSON.parseObject(s);
                    // Only code 0 updates state. Code 1001 requests a new token, and any other
                    // code or a parse failure leaves the labels unchanged.
                    if (result.getIntValue("code") == 0) {
                        JSONObject info = result.getJSONObject("data");
                        residueMoney= info.getString("award_residue_money");
                        isWithdraw= info.getString("is_withdraw_1");
                        totalAwardView.setText(info.getString("award_total")+"个");
                        withdrawnView.setText(info.getString("award_withdraw")+"个");
                        residueView.setText(info.getString("award_residue")+"个");

                    }else  if (result.getIntValue("code") == 1001) {
                        DeviceTokenUtils.gettoken(context);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * isVip affects only the feedback after a code-0 reply. With money "1" the success dialog
     * wins; otherwise "0" shows the VIP dialog and any other value shows a success toast.
     */
    private void withdraw(final String isVip) {
        RequestParams params = new RequestParams();
        params.put("member_id", memberId);
        params.put("money", money);
        HttpHelper.post("https://api.example/mobile/mark/awardcash", params, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                showToast2("获取推广员信息失败");
            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                //获取token
                for (Header header : headers) {
                    if (header.getName().equals("ACCESS-TOKEN")) {
                        if (!StringUtils.isEmpty(header.getValue()))
                            AppConfig.accessToken = header.getValue();
                    }
                }
                String s = new String(responseBody);
                try {
                    JSONObject result = JSON.parseObject(s);
                    if (result.getIntValue("code") == 0) {
                        result.getJSONObject("data");
                        if("1".equals(money)){
                            showDialog(money, "提现成功", "加入推广VIP，每日赚取更多零花钱", "", "确定", false);

                        }else {
                            if("0".equals(isVip)){
                                showDialog(money, "100元及以上金额限VIP提现", "加入推广VIP，每日赚取更多零花钱", "关闭", "加入VIP", true);

                            }else{
                                showToast2("提现成功");
                            }
                        }
                    }else  if (result.getIntValue("code") == 1001) {
                        DeviceTokenUtils.gettoken(context);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * On an empty or missing data array the grid stays empty and money stays null.
     */
    private void loadAwardList() {
        RequestParams params = new RequestParams();
        params.put("member_id", memberId);
        HttpHelper.get("https://api.example/mobile/mark/spfi", params, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                showToast2("服务器访问失败");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String s = new String(responseBody);
                try {
                    JSONObject result = JSON.parseObject(s);
                    if (result.getIntValue("code") == 0) {
                        JSONArray data = result.getJSONArray("data");
                        if (data == null || data.size() == 0) {
                                return;
                        } else {
                            appendItems(data);
                        }
                    }else  if (result.getIntValue("code") == 1001) {
                        DeviceTokenUtils.gettoken(context);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_tixian:
                // Example: isWithdraw "0" with money "100" shows the VIP dialog and sends nothing.
                // With money "1" it calls withdraw("0"). Any other isWithdraw value calls
                // withdraw("1") for every amount.
                if("0".equals(isWithdraw)){
                    if("1".equals(money)){
                        withdraw("0");
                    }else{
                        showDialog(money, "100元及以上金额限VIP提现", "加入推广VIP，每日赚取更多零花钱", "关闭", "加入VIP", true);
                    }
                }else{
                    withdraw("1");
                }
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promotertixian);
        // Must be set before initViews, which passes context to the user cache and the adapter.
        this.context= PromoteTixianActivity.this;
        initViews();
        loadPromoterInfo();
        // The two replies may arrive in either order, so the grid can be tapped before
        // residueMoney is known.
        loadAwardList();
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
    }


}
