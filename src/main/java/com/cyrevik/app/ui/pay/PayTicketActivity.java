/*
 * Shows a ticket order taken from the launching Intent and lets the user pay it by WeChat, Alipay,
 * balance or yibi. onCreate copies the order fields, stores the info id and pay type in the
 * MYApplication singleton, builds the views, then starts two queries that hide the balance or yibi
 * option when its amount is below the order total. The pay button turns the checked radio into
 * payMode and dispatches on it. WeChat and Alipay first fetch signed parameters for the order
 * number and hand them to their SDKs, while balance and yibi post the order number directly.
 * Alipay runs on a worker thread and reports through payHandler on the main thread; successful
 * Alipay, balance and yibi payments end in jumpAfterPay, which picks the next screen from the
 * stored pay type.
 */
package com.cyrevik.app.ui.pay;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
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
import com.cyrevik.app.MYApplication;
import com.cyrevik.app.R;
import com.cyrevik.app.alipay.AuthResult;
import com.cyrevik.app.alipay.PayResult;
import com.cyrevik.app.activity.BaseActivity;
import com.cyrevik.app.carpool.edc.EveryDayDetailActivity;
import com.cyrevik.app.ui.user.UserInfoCache;

import java.util.Map;

import org.apache.http.Header;

public class PayTicketActivity extends BaseActivity {

    private TextView moneyText;
    private TextView numberText;
    private TextView nameText;
    private TextView peopleNumberText;
    private TextView dataText;

    /**
     * Assigned to this in onCreate before any request starts, so the asynchronous callbacks can
     * use it for Toasts and Intents.
     */
    private Context context;
    private RadioGroup payRadioGroup;
    private Button payButton;

    private String userId;
    /**
     * Copied from Intent extras in onCreate; totalMoney is both shown as text and parsed as a
     * float by the two loaders.
     */
    private String ticketCount;
    private String dateString;
    private String totalMoney;
    /**
     * The order number is the only parameter sent to each of the four payment endpoints.
     */
    private String orderSn;
    private String orderName;
    /**
     * Also copied into MYApplication in onCreate; jumpAfterPay reads the singleton's values, not
     * these fields.
     */
    private String payType;
    private String infoId;
    private String info;

    /**
     * Created again each time the WeChat endpoint returns successfully.
     */
    private IWXAPI wxApi;

    /**
     * Hidden by default judging by the loaders, which make these rows visible only when the
     * matching amount falls short of the total.
     */
    private RelativeLayout balanceLayout;
    private RelativeLayout yibiLayout;
    private TextView balanceText;
    private TextView yibiText;
    private RadioButton wechatRadio;
    private RadioButton alipayRadio;
    private RadioButton balanceRadio;
    private RadioButton yibiRadio;

    // 点击提交后这个字段才会有值,用于 switch 语句: 3 微信, 2 支付宝, 1 余额, 4 亿币
    private int payMode = 0;

    /**
     * Asks the server for the user's red packet balance with the cached user key. Only a code of
     * 200 is acted on; any parse error, a missing code or a missing datas object throws and is
     * swallowed by the catch, which leaves the balance option visible.
     */
    private void loadRedpacketBalance() {
        RequestParams params = new RequestParams();
        params.put("key", UserInfoCache.getInstance(context).getUserInfo("key"));
        HttpHelper.get("https://shop.example/xfapi/index.php?act=member_redpacket&op=getRedpacketBlance", params, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Toast.makeText(context, "服务器无法访问", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    JSONObject object = JSON.parseObject(new String(responseBody));
                    if (object.getInteger("code") == 200) {
                        JSONObject jsonObject = object.getJSONObject("datas");
                        // getFloatValue yields 0 when money is absent, so a reply without it hides
                        // the option for any positive total.
                        float money = jsonObject.getFloatValue("money");
                        // Example: money 12.5 and totalMoney "20" gives 12.5 < 20, so the radio is
                        // hidden and the text reads 余额不足，剩余12.5元. A money of 20 or more changes
                        // nothing. A null or non-numeric totalMoney throws here and is caught
                        // below.
                        if (money < Float.valueOf(totalMoney)) {
                            balanceRadio.setVisibility(View.GONE);
                            balanceLayout.setVisibility(View.VISIBLE);
                            balanceText.setText(String.format("余额不足，剩余%s元", money));

                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Same pattern as loadRedpacketBalance, but for yibi. Here the datas price field is compared
     * with the total, while the message shows the yibi_usable string.
     */
    private void loadYibiUsable() {
        RequestParams params = new RequestParams();
        params.put("key", UserInfoCache.getInstance(context).getUserInfo("key"));
        HttpHelper.get("https://shop.example/xfapi/index.php?act=setting&op=get_usable_yibi", params, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Toast.makeText(context, "服务器无法访问", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String str = new String(responseBody);
                    JSONObject object = JSON.parseObject(str);
                    // Besides code 200, the raw body must not contain the substring error
                    // anywhere. Any such occurrence, in any field, leaves the option visible.
                    if (object.getInteger("code") == 200 && !str.contains("error")) {
                        JSONObject jsonObject = object.getJSONObject("datas");
                        // 实际在用的有用的亿币
                        String yibi = jsonObject.getString("yibi_usable");
                        float price = jsonObject.getFloatValue("price");
                        if (price < Float.valueOf(totalMoney)) {
                            yibiRadio.setVisibility(View.GONE);
                            yibiLayout.setVisibility(View.VISIBLE);
                            yibiText.setText(String.format("亿币不足，剩余%s个亿币", yibi));

                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

    }

    /**
     * Must run after the extras are read, because the labels are filled from them. It also looks
     * up balanceRadio, yibiRadio and the two rows that the loaders' callbacks change, which is why
     * onCreate calls it before starting them.
     */
    private void initViews() {
        moneyText = findViewById(R.id.tv_money);
        numberText = findViewById(R.id.tv_number);
        nameText = findViewById(R.id.tv_name);
        peopleNumberText = findViewById(R.id.tv_peoplenumber);
        dataText = findViewById(R.id.tv_data);

        // Example: totalMoney "20" displays as ¥ 20元; a missing extra shows the text null in its
        // place.
        moneyText.setText("¥ " + totalMoney + "元");
        peopleNumberText.setText(ticketCount + "张");
        numberText.setText(orderSn);
        nameText.setText(orderName);
        dataText.setText(dateString);

        payRadioGroup = findViewById(R.id.radiogroup);

        // Preselecting the first option means the group starts with a checked id rather than none,
        // so the first click always reaches a case below.
        payRadioGroup.check(R.id.rb1);

        wechatRadio = findViewById(R.id.rb1);
        alipayRadio = findViewById(R.id.rb2);
        balanceRadio = findViewById(R.id.rb3);
        yibiRadio = findViewById(R.id.rb4);

        payButton = findViewById(R.id.btnPay);
        // 余额和亿币的 RelativeLayout
        balanceLayout = findViewById(R.id.balance_layout);
        yibiLayout = findViewById(R.id.yibi_layout);
        // textview
        balanceText = findViewById(R.id.tv_balance);
        yibiText = findViewById(R.id.tv_yibi);
        payButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // If no listed id is checked, nothing happens and payMode keeps its previous
                // value. The last case needs no break because it ends the switch.
                switch (payRadioGroup.getCheckedRadioButtonId()) {
                    case R.id.rb1:
                        payMode = 3;
                        submitOnlinePay();
                        break;
                    case R.id.rb2:
                        payMode = 2;
                        submitOnlinePay();
                        break;
                    case R.id.rb3:
                        payMode = 1;
                        payWithBalance();
                        break;
                    case R.id.rb4:
                        payMode = 4;
                        payWithScore();
                }
            }
        });
    }

    // 在线支付
    private void submitOnlinePay() {
        // Only 2 and 3 reach an SDK; any other payMode is ignored here.
        switch (payMode) {
            case 2:
                payWithAlipay();
                break;
            case 3:
                payWithWechat();
                break;
            default:
                break;
        }
    }

    // 微信支付
    private void payWithWechat() {
        RequestParams params = new RequestParams();
        params.put("ordersn", orderSn);
        params.toString();
        // Asks the server to prepare a WeChat order for this order number and return the fields
        // needed to sign the request.
        HttpHelper.get("https://cabs.example/mobile/order/payment/wechat", params, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // A failure with no body shows nothing.
                if (responseBody != null) {
                    showToast2(new String(responseBody));
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String response = new String(responseBody);
                if (!TextUtils.isEmpty(response)) {
                    try {
                        JSONObject object = JSON.parseObject(response);
                        // Each PayReq field is copied from the data object. A missing data object
                        // throws a NullPointerException, which the catch below turns into the
                        // failure toast.
                        JSONObject jsonObject = object.getJSONObject("data");
                        // 调起微信支付
                        wxApi = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID");
                        PayReq request = new PayReq();
                        request.appId = "YOUR_WECHAT_APP_ID";// 应用id
                        request.partnerId = jsonObject.getString("partnerid");
                        request.prepayId = jsonObject.getString("prepayid");// 预支付订单
                        request.nonceStr = jsonObject.getString("noncestr");
                        request.timeStamp = jsonObject.getString("timestamp");
                        request.packageValue = jsonObject.getString("package");
                        request.sign = jsonObject.getString("sign");// 签名
                        wxApi.sendReq(request);
                        // The activity closes as soon as the request is handed to WeChat, so this
                        // path never reaches jumpAfterPay.
                        finish();
                    } catch (Exception e) {
                        // If parsing fails or a field is missing, the exception is logged and a
                        // failure message is shown.
                        e.printStackTrace();
                        showToast2("支付失败");
                    }
                }
            }
        });
    }

    // 支付宝支付
    private void payWithAlipay() {

        RequestParams params = new RequestParams();
        params.put("ordersn", orderSn);
        // The server returns the complete Alipay order string in its data field, which payV2 needs
        // unchanged.
        HttpHelper.get("https://cabs.example/mobile/order/payment/alipay", params, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                if (responseBody != null) {
                    Toast.makeText(context, new String(responseBody), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                String info = new String(responseBody);
                if (!TextUtils.isEmpty(info)) {
                    try {
                        JSONObject jsonObject = JSON.parseObject(info);
                        // data 字段为调起支付宝所需的订单信息
                        String payInfo = jsonObject.getString("data");
                        Runnable payRunnable = new Runnable() {

                            @Override
                            public void run() {
                                PayTask alipay = new PayTask(PayTicketActivity.this);
                                Map<String, String> result = alipay.payV2(payInfo, true);
                                // The result map travels in a Message with what set to 1, so
                                // payHandler parses it on the main thread, where Toasts and
                                // startActivity can run.
                                Message msg = new Message();
                                msg.what = 1;
                                msg.obj = result;
                                payHandler.sendMessage(msg);
                            }
                        };
                        // 必须异步调用
                        Thread payThread = new Thread(payRunnable);
                        payThread.start();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    // 余额支付
    private void payWithBalance() {
        RequestParams params = new RequestParams();
        params.put("ordersn", orderSn);
        // Balance payment is settled entirely by the server. Success needs code 0 and no error
        // substring in the body. With code 0 and an error substring, the datas.error message is
        // shown. Any other code shows nothing.
        HttpHelper.post("https://cabs.example/mobile/order/payment/balance", params, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Toast.makeText(context, "服务器访问失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String response = new String(responseBody);
                try {
                    JSONObject object = JSON.parseObject(response);
                    // getIntValue yields 0 when code is absent, so a body without code and without
                    // the word error is treated as a success.
                    if (object.getIntValue("code") == 0) {
                        if (!response.contains("error")) {
                            showToast2("支付成功");
                            jumpAfterPay();
                        } else {
                            // Assumes the error text lives at datas.error; if datas is missing,
                            // the NullPointerException is swallowed by the catch and nothing is
                            // shown.
                            JSONObject jsonObject = object.getJSONObject("datas");
                            String error = jsonObject.getString("error");
                            showToast2(error);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    // 亿币支付
    private void payWithScore() {
        RequestParams params = new RequestParams();
        params.put("ordersn", orderSn);
        params.toString();
        // Yibi payment follows exactly the same reply rules as payWithBalance, only against the
        // score endpoint.
        HttpHelper.post("https://cabs.example/mobile/order/payment/score", params, new AsyncHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Toast.makeText(context, "服务器连接失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String response = new String(responseBody);
                try {
                    JSONObject object = JSON.parseObject(response);
                    if (object.getIntValue("code") == 0) {
                        if (!response.contains("error")) {
                            showToast2("支付成功");
                            // 页面跳转
                            jumpAfterPay();
                        } else {
                            JSONObject jsonObject = object.getJSONObject("datas");
                            String error = jsonObject.getString("error");
                            showToast2(error);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @SuppressLint("HandlerLeak")
    private Handler payHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    // The cast relies on the Alipay worker posting the Map returned by payV2 as
                    // msg.obj.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        showToast2("支付成功");
                        jumpAfterPay();
                    } else if (TextUtils.equals(resultStatus, "8000")) {
                        // “8000”代表支付结果还在等待确认
                        showToast2("支付结果确认中");
                    } else {
                        // 其他值判断为支付失败
                        showToast2("支付失败");
                    }
                    break;
                }
                case 2: {
                    // Authorization counts as successful only when both the status and the result
                    // code match; either mismatch takes the failure branch. Both branches show the
                    // auth code.
                    AuthResult authResult = new AuthResult((Map<String, String>) msg.obj, true);
                    String resultStatus = authResult.getResultStatus();

                    // 判断resultStatus 为“9000”且result_code
                    // 为“200”则代表授权成功
                    if (TextUtils.equals(resultStatus, "9000") && TextUtils.equals(authResult.getResultCode(), "200")) {
                        Toast.makeText(getApplicationContext(), "授权成功\n" + String.format("authCode:%s", authResult.getAuthCode()), Toast.LENGTH_SHORT).show();
                    } else {
                        // 其他状态值则为授权失败
                        Toast.makeText(getApplicationContext(), "授权失败" + String.format("authCode:%s", authResult.getAuthCode()), Toast.LENGTH_SHORT).show();

                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    // 支付完成后,页面跳转
    private void jumpAfterPay() {
        Intent intent = new Intent();
        if (MYApplication.getInstance().getPayType().equals("edc")) {
            intent.setClass(context, EveryDayDetailActivity.class);
            intent.putExtra("id", MYApplication.getInstance().getInfoId());
            startActivity(intent);
            finish();
        } else if (MYApplication.getInstance().getPayType().equals("rbs")) {
            startActivity(new Intent(context, PaySucessActivity.class));
            finish();
        } else {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ticketpay);
        context = this;

        Intent intent = getIntent();
        userId = intent.getStringExtra("userid");
        ticketCount = intent.getStringExtra("ticket_count");
        dateString = intent.getStringExtra("strdata");
        totalMoney = intent.getStringExtra("money");
        orderSn = intent.getStringExtra("order");
        orderName = intent.getStringExtra("ordername");
        infoId = intent.getStringExtra("infoid");
        payType = intent.getStringExtra("type");
        info = intent.getStringExtra("info");

        // Written on every launch, so the singleton always describes the order most recently
        // opened here.
        MYApplication.getInstance().setInfoId(infoId);
        MYApplication.getInstance().setPayType(payType);

        initViews();
        // The two queries run concurrently and each changes only its own option, so their replies
        // can arrive in either order.
        loadRedpacketBalance();
        loadYibiUsable();
    }
}
