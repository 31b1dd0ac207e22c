/*
 * Loads the pending agent fee order and lets the user pay it or go back and edit the application.
 * onCreate binds the views, then loadOrderInfo fetches the order using the cached unionid. A
 * successful load stores the order number, price, info and application details in fields and fills
 * the text views. The pay button passes those fields to PayAgentActivity and refuses while the
 * order number or price is still empty. The change link reopens AgentApplicationActivity with the
 * stored application extras, so its form is prefilled, and closes this screen.
 */
package com.cyrevik.app.ui.agent;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.cyrevik.app.R;
import com.cyrevik.app.activity.BaseActivity;
import com.cyrevik.app.HttpHelper;
import com.cyrevik.app.ui.user.UserInfoCache;
import com.cyrevik.app.ui.pay.PayAgentActivity;
import com.cyrevik.app.utils.StringUtils;
import com.cyrevik.app.utils.EncryptUtils;

import org.apache.http.Header;

//代理商订单
public class AgentOrderActivity extends BaseActivity implements View.OnClickListener {
    private Context context;
    private String unionId; //unionId
    private String orderUrl; //获取订单详情
    private Button payButton;
    /**
     * Set only by a successful loadOrderInfo. They stay null until then, which the pay button
     * checks.
     */
    private String money, info, orderSn;
    /**
     * Kept so the change link can send them back as the extras AgentApplicationActivity reads.
     */
    private String applyId, area, grade, applyName, applyPhone; //申请id, 申请区域， 申请等级， 申请人姓名，申请联系ID
    private TextView nameText, phoneText, locationText, gradeText, remainText, orderNameText, orderText, originalPriceText, salePriceText;
    private TextView changeText;
    private void initViews() {

        unionId = UserInfoCache.getInstance(context).getUserInfo("unionid");
        changeText = (TextView) findViewById(R.id.tv_change);
        nameText = (TextView) findViewById(R.id.tv_name);
        phoneText = (TextView) findViewById(R.id.tv_phone);
        locationText = (TextView) findViewById(R.id.tv_location);
        gradeText = (TextView) findViewById(R.id.tv_dengji);
        remainText = (TextView) findViewById(R.id.tv_sy);
        orderNameText = (TextView) findViewById(R.id.tv_order_name);
        orderText = (TextView) findViewById(R.id.tv_order);
        originalPriceText = (TextView) findViewById(R.id.tv_yuanjia);
        salePriceText = (TextView) findViewById(R.id.tv_xianjia);
        payButton = (Button) findViewById(R.id.btn_publish);
        payButton.setOnClickListener(this);
        changeText.setOnClickListener(this);
    }

    /*
     *  加载代理商订单信息
     */

    private void loadOrderInfo() {
        RequestParams params = new RequestParams();
        // With an empty unionId no request is made and every order field stays null.
        if(!StringUtils.isEmpty(unionId)){
            orderUrl = EncryptUtils.encrypts("https://wxapi.service.example/v1/agent-apply-order",unionId);
            HttpHelper.get(orderUrl, params, new AsyncHttpResponseHandler() {

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    showToast2("服务器访问失败");
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] datas) {
                    String result = new String(datas);
                    try {
                        JSONObject oj = JSON.parseObject(result);
                        // The reply is read at top level as agent_info, order_info and info, after
                        // a raw search for the substring "error" that skips all of it.
                        if (!result.contains("error")) {
                            JSONObject agentInfo = oj.getJSONObject("agent_info");
                            JSONObject orderInfo = oj.getJSONObject("order_info");
                            info = oj.getString("info");
                            orderSn = orderInfo.getString("order_sn");
                            money = orderInfo.getString("goods_price");
                            // A missing agent_info or order_info throws a NullPointerException.
                            // Fields assigned before that point keep their values, and the catch
                            // shows the load-failure toast.
                            applyId = agentInfo.getString("id");
                            area = agentInfo.getString("area");
                            grade = agentInfo.getString("grade");
                            applyName = agentInfo.getString("apply_name");
                            applyPhone = agentInfo.getString("apply_phone");

                            nameText.setText(agentInfo.getString("apply_name"));
                            phoneText.setText(agentInfo.getString("apply_phone"));
                            locationText.setText(agentInfo.getString("area"));
                            gradeText.setText(agentInfo.getString("grade") + "级");
                            remainText.setText(agentInfo.getString("gain_sharing") + "%");
                            orderNameText.setText("代理商费用");
                            orderText.setText(orderSn);
                            // The original and sale price views both show goods_price, so the two
                            // amounts are always equal.
                            originalPriceText.setText(money + "元");
                            salePriceText.setText(money + "元");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        showToast2("订单信息加载失败");
                    }
                }
            });
        }

    }

    /*
     *  支付代理商费用或修改申请信息
     */

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_publish:
                // If the order has not loaded yet, payment is not started.
                if (StringUtils.isEmpty(orderSn) || StringUtils.isEmpty(money)) {
                    showToast2("订单信息加载失败");
                    break;
                }
                Intent intent = new Intent();
                intent.setClass(context, PayAgentActivity.class);
                intent.putExtra("money", money);//传递金额给支付
                intent.putExtra("info", info);
                intent.putExtra("type",5); //支付类型
                intent.putExtra("order", orderSn); //订单
                intent.putExtra("ordername", "代理商费用");
                startActivity(intent);
                break;

            case R.id.tv_change :
                // Uses the extra keys that AgentApplicationActivity reads in initViews. A
                // non-empty id makes that screen prefill its form, and if the order never loaded,
                // the id is null and the form opens empty.
                startActivity(new Intent(context, AgentApplicationActivity.class)
                .putExtra("id", applyId).putExtra("area", area)
                        .putExtra("grade", grade).putExtra("apply_name", applyName)
                        .putExtra("apply_phone", applyPhone));
                // Closes this screen so that submitting again from the form opens a new order
                // screen.
                finish();
                break;
        }
    }

    //生命周期函数
    protected void onDestroy() {
        super.onDestroy();
    }

    protected void onPause() {
        super.onPause();
    }

    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agent_order);
        // context is set before initViews and loadOrderInfo, which pass it to UserInfoCache and
        // intents.
        context = this;
        initViews();
        loadOrderInfo();
    }
}
