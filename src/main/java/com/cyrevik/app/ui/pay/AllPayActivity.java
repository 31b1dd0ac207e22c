package com.cyrevik.app.ui.pay;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.cyrevik.app.HttpHelper;
import com.cyrevik.app.R;
import com.cyrevik.app.ui.user.UserInfoCache;

import org.apache.http.Header;

/**
 * The cashier for local-info, ad, carpool-board and top-up orders: PingCarPayActivity (layout
 * activity_allpay, the xf voucher_payment endpoints) under the name its callers use. Callers hand
 * the paid item's id as "id" and may put "money" and "type" as non-String values, so these are
 * brought to the String extras that PingCarPayActivity reads before it starts. The top-up callers
 * (RechargeAdapter, RechargeAdapter2) hand the phone and amounts but no order: the top-up order is
 * placed first (recharge_add, as BalanceRechargeActivity places its own); its order number is shown and
 * paid like any other.
 */
public class AllPayActivity extends PingCarPayActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        Object money = extras == null ? null : extras.get("money");
        Object type = extras == null ? null : extras.get("type");
        if (money != null) {
            intent.putExtra("money", String.valueOf(money));
        }
        intent.putExtra("type", type == null ? "" : String.valueOf(type));
        if (intent.getStringExtra("infoid") == null) {
            intent.putExtra("infoid", intent.getStringExtra("id"));
        }
        super.onCreate(savedInstanceState);
        if (payInfo == null && intent.getStringExtra("phone") != null) {
            placeTopUpOrder(intent, extras.get("recharge"));
        }
    }

    private void placeTopUpOrder(Intent intent, Object recharge) {
        RequestParams params = new RequestParams();
        params.put("key", UserInfoCache.getInstance(this).getUserInfo("key"));
        params.put("pdr_amount", this.money);
        params.put("phone", intent.getStringExtra("phone"));
        params.put("pID", intent.getStringExtra("pID"));
        params.put("payMoney", intent.getStringExtra("payMoney"));
        params.put("type", payType);
        params.put("recharge", recharge == null ? null : String.valueOf(recharge));
        HttpHelper.post("https://api.shop.example/xfapi/index.php?act=member_vr_pdrecharge&op=recharge_add", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String response = new String(responseBody);
                try {
                    JSONObject datas = JSON.parseObject(response).getJSONObject("datas");
                    if (response.contains("error")) {
                        Toast.makeText(AllPayActivity.this, datas.getString("error"), Toast.LENGTH_SHORT).show();
                    } else {
                        payInfo = datas.getString("info");
                        orderSn = datas.getString("ordersn");
                        ((TextView) findViewById(R.id.tv_number)).setText(orderSn);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Toast.makeText(AllPayActivity.this, "服务器访问失败...", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
