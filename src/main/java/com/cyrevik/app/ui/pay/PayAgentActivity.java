/*
 * Lets the user pay an existing order through WeChat or Alipay. onCreate reads the order details
 * from the Intent and initViews shows them. The pay button maps the checked radio button to
 * payChannel and calls startPay, which continues only for type 5; dispatchPay then picks the
 * channel. Both channels post the user's key and the order info to a server endpoint. The WeChat
 * path turns the returned fields into a PayReq and closes the activity, while the Alipay path runs
 * the SDK's blocking payV2 on a worker thread and posts the result to handler, which reports it on
 * the main thread.
 */
package com.cyrevik.app.ui.pay;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.cyrevik.app.HttpHelper;
import com.cyrevik.app.R;
import com.cyrevik.app.alipay.AuthResult;
import com.cyrevik.app.alipay.PayResult;
import com.cyrevik.app.activity.BaseActivity;
import com.cyrevik.app.ui.user.UserInfoCache;

import java.util.Map;

import org.apache.http.Header;

public class PayAgentActivity extends BaseActivity {

    private String info;
    private String money;
    private String payMoney;
    private String phone;
    private int type;
    private TextView moneyView;
    private TextView orderNumberView;
    private TextView orderNameView;
    private IWXAPI wxApi;
    private RadioGroup payTypeGroup;

    private int payChannel = 0; // 2 支付宝 3 微信
    private Context context;
    private Button payButton;

    private String order;
    private String orderName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agentpay);
        context = this;
        // These extras are read once. money, order and ordername are displayed, and info is the
        // value the payment requests send.
        money = getIntent().getStringExtra("money");
        payMoney = getIntent().getStringExtra("payMoney");
        phone = getIntent().getStringExtra("phone");
        type = getIntent().getIntExtra("type", 0);
        info = getIntent().getStringExtra("info");
        order = getIntent().getStringExtra("order");
        orderName = getIntent().getStringExtra("ordername");
        initViews();
    }

    private void initViews() {
        moneyView = (TextView) findViewById(R.id.tv_money);
        orderNumberView = (TextView) findViewById(R.id.tv_number);
        orderNameView = (TextView) findViewById(R.id.tv_name);
        moneyView.setText("¥ " + money);
        orderNumberView.setText(order);
        orderNameView.setText(orderName);
        payTypeGroup = (RadioGroup) findViewById(R.id.radiogroup);
        // rb1 is checked in advance, so the WeChat path (payChannel 3) is the default. If neither
        // rb1 nor rb2 is checked, the click does nothing.
        payTypeGroup.check(R.id.rb1);
        payButton = (Button) findViewById(R.id.btnPay);
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (payTypeGroup.getCheckedRadioButtonId()) {
                    case R.id.rb1:
                        payChannel = 3;
                        startPay();
                        break;
                    case R.id.rb2:
                        payChannel = 2;
                        startPay();
                        break;

                }
            }
        });
    }

    private void payWechat( String info, String purpose) {

        RequestParams params = new RequestParams();
        // dispatchPay always passes an empty purpose, so the type parameter is left out of these
        // requests.
        if(!TextUtils.isEmpty(purpose)){
            params.put("type", purpose);
        }
        // The user key is read from UserInfoCache on each call.
        params.put("key",
                UserInfoCache.getInstance(context).getUserInfo("key"));
        params.put("info", info);
        params.toString();
        HttpHelper.post("https://api.shop.example/xfapi/index.php?act=voucher_payment&op=weixin_pay", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // The body is decoded with the platform's default charset.
                String response = new String(responseBody);
                // An empty body is ignored: no toast is shown and the activity stays open.
                if (!TextUtils.isEmpty(response)) {
                    try {
                        // The fields from "datas" go into PayReq unchanged. A parse error or
                        // missing field is caught, printed and reported, and the activity stays open.
                        JSONObject jsonObject = JSON.parseObject(response).getJSONObject("datas");
                        // finish is reached only after sendReq returns, so the order screen closes
                        // once the request has been handed to WeChat.
                        wxApi = WXAPIFactory.createWXAPI(context, "your_wechat_app_id");
                        PayReq payReq = new PayReq();
                        payReq.appId = "your_wechat_app_id";
                        payReq.partnerId = jsonObject.getString("partnerid");
                        payReq.prepayId = jsonObject.getString("prepayid");
                        payReq.nonceStr = jsonObject.getString("noncestr");
                        payReq.timeStamp = jsonObject.getString("timestamp");
                        payReq.packageValue = jsonObject.getString("package");
                        payReq.sign = jsonObject.getString("sign");
                        wxApi.sendReq(payReq);
                        finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(context, "支付失败", Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                // no body when the request fails without a response
                if (bytes != null) {
                    Toast.makeText(context, new String(bytes), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void payAlipay( String info, String purpose) {
        RequestParams params = new RequestParams();
        if(!TextUtils.isEmpty(purpose)){
            params.put("type", purpose);
        }
        params.put("key", UserInfoCache.getInstance(context).getUserInfo("key"));
        params.put("info", info);
        HttpHelper.post("https://api.shop.example/xfapi/index.php?act=voucher_payment&op=order_pay", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                // The whole datas value is read as a string and passed unchanged to payV2 as the
                // order info.
                String content = new String(bytes);
                if (!TextUtils.isEmpty(content)) {
                    try {
                        JSONObject jsonObject = JSON.parseObject(content);
                        final String datas = jsonObject.getString("datas");
                        // payV2 blocks until the Alipay flow ends, so it runs on its own thread.
                        // Views cannot be touched from that thread, so the result map goes to
                        // handler as an SDK_PAY_FLAG message.
                        Runnable payRunnable = new Runnable() {
                            @Override
                            public void run() {
                                PayTask alipay = new PayTask(PayAgentActivity.this);
                                Map<String, String> result = alipay.payV2(datas, true);
                                Log.i("msp", result.toString());
                                Message msg = new Message();
                                msg.what = SDK_PAY_FLAG;
                                msg.obj = result;
                                handler.sendMessage(msg);
                            }
                        };
                        Thread payThread = new Thread(payRunnable);
                        payThread.start();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(context, "支付失败", Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                // no body when the request fails without a response
                if (bytes != null) {
                    Toast.makeText(context, new String(bytes), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_AUTH_FLAG = 2;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(getApplicationContext(), "支付成功",
                                Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        // Status "8000" shows a pending-confirmation toast. Like any other status
                        // except success, it keeps the activity open.
                        if (TextUtils.equals(resultStatus, "8000")) {
                            Toast.makeText(context, "支付结果确认中",
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getApplicationContext(), "支付失败",
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                }
                case SDK_AUTH_FLAG: {
                    @SuppressWarnings("unchecked")
                    AuthResult authResult = new AuthResult((Map<String, String>) msg.obj, true);
                    String resultStatus = authResult.getResultStatus();

                    // 判断resultStatus 为“9000”且result_code
                    // 为“200”则代表授权成功
                    if (TextUtils.equals(resultStatus, "9000") && TextUtils.equals(authResult.getResultCode(), "200")) {
                        Toast.makeText(getApplicationContext(),
                                "授权成功\n" + String.format("authCode:%s", authResult.getAuthCode()), Toast.LENGTH_SHORT)
                                .show();
                    } else {
                        // 其他状态值则为授权失败
                        Toast.makeText(
                                getApplicationContext(),
                                "授权失败" + String.format("authCode:%s", authResult.getAuthCode()), Toast.LENGTH_SHORT).show();

                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Only type 5 leads to a payment. For any other type read from the Intent, the button click
     * does nothing.
     */
    private void startPay() {
        switch (type) {
            case 5:
                dispatchPay();
                break;
        }
    }

    /**
     * payChannel 2 goes to Alipay and 3 goes to WeChat; the initial value 0 matches neither.
     */
    private void dispatchPay() {
        switch (payChannel) {
            case 2:
                payAlipay(info, "");
                break;
            case 3:
                payWechat(info, "");
                break;
        }
    }

}
