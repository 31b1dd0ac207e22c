package com.cyrevik.app.carpool.cdd;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.cyrevik.app.AppConfig;
import com.cyrevik.app.HttpHelper;
import com.cyrevik.app.R;
import com.cyrevik.app.activity.BaseActivity;
import com.cyrevik.app.map.AddressBean;
import com.cyrevik.app.map.BMapActivity;
import com.cyrevik.app.ui.pay.PayCarMesgActivity;
import com.cyrevik.app.ui.user.UserInfoCache;
import com.cyrevik.app.utils.BigDecimalUtils;
import com.cyrevik.app.utils.DeviceTokenUtils;
import com.cyrevik.app.utils.DialogUtils;
import com.cyrevik.app.utils.StringUtils;
import com.cyrevik.app.utils.ToastUtils;
import com.cyrevik.app.wheelview.DateTimePopupWindow;

import org.apache.http.Header;

import java.util.Calendar;

/**
 * Calls the designated driver (代驾) whose page opened it: the driver's id comes in the "userid"
 * extra. The form takes start, end, departure time and contact, publishes the cdd order and ties
 * it to that driver, as the 出行 tab does when a listed driver is called: a paid order goes to the
 * cashier first (which confirms it with the driver after payment), a free one is confirmed at once
 * and the trip opens in UserCallCddActivity.
 */
public class PushCddActivity extends BaseActivity implements View.OnClickListener {
    private Context context;
    private String userId;
    /** "1" while the start is being picked on the map, "2" for the end. */
    private String selectedField = "";
    private String startName, endName;
    private double startLongitude, startLatitude, endLongitude, endLatitude;
    private TextView startView, endView, timeView;
    private EditText linkmanInput, phoneInput;
    private Calendar calendar = Calendar.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title = "PushCddActivity";
        setContentView(R.layout.activity_pushcdd);
        context = this;
        userId = getIntent().getStringExtra("userid");
        startView = (TextView) findViewById(R.id.et_start);
        endView = (TextView) findViewById(R.id.et_end);
        timeView = (TextView) findViewById(R.id.tv_time);
        linkmanInput = (EditText) findViewById(R.id.et_linkman);
        phoneInput = (EditText) findViewById(R.id.et_phone);
        startView.setOnClickListener(this);
        endView.setOnClickListener(this);
        findViewById(R.id.re_time).setOnClickListener(this);
        findViewById(R.id.btn_publish).setOnClickListener(this);
        linkmanInput.setText(UserInfoCache.getInstance(context).getUserInfo("username"));
        phoneInput.setText(UserInfoCache.getInstance(context).getUserInfo("tel"));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.et_start:
                selectedField = "1";
                startActivityForResult(new Intent(context, BMapActivity.class).putExtra("typename", "在哪儿"), 0);
                break;
            case R.id.et_end:
                selectedField = "2";
                startActivityForResult(new Intent(context, BMapActivity.class).putExtra("typename", "你要去哪儿"), 0);
                break;
            case R.id.re_time:
                DateTimePopupWindow picker = new DateTimePopupWindow(context, true);
                picker.showAtLocation(timeView, Gravity.BOTTOM, 0, 0);
                picker.setDateClickListener(new DateTimePopupWindow.DateTimeClickListener() {
                    @Override
                    public void onClick(String year, String week, String date, String hour, String minute) {
                        // "MM月dd日" as picked; a month before the current one falls in next year.
                        date = date.replace("月", "-").replace("日", "");
                        if (Integer.valueOf(date.substring(0, 2)) < calendar.get(Calendar.MONTH) + 1) {
                            year = String.valueOf(Integer.valueOf(year) + 1);
                        }
                        timeView.setText(year + "-" + date + " " + hour.replace("时", "") + ":" + minute.replace("分", ""));
                    }
                });
                break;
            case R.id.btn_publish:
                publish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 0 && data != null) {
            AddressBean address = (AddressBean) data.getSerializableExtra("data");
            if ("1".equals(selectedField)) {
                startView.setText(address.getTitle());
                startName = address.getAddress();
                startLongitude = address.getLongitude();
                startLatitude = address.getLatitude();
            } else if ("2".equals(selectedField)) {
                endView.setText(address.getTitle());
                endName = address.getAddress();
                endLongitude = address.getLongitude();
                endLatitude = address.getLatitude();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void publish() {
        if (StringUtils.isEmpty(startView.getText())) {
            DialogUtils.showErrorDialog(this, "出发地不能为空");
            return;
        }
        if (StringUtils.isEmpty(endView.getText())) {
            DialogUtils.showErrorDialog(this, "请选择行程目的地");
            return;
        }
        if (StringUtils.isEmpty(timeView.getText())) {
            DialogUtils.showErrorDialog(this, "请选择出发时间");
            return;
        }
        if (StringUtils.isEmpty(linkmanInput.getText())) {
            DialogUtils.showErrorDialog(this, "联系人不能为空");
            return;
        }
        if (phoneInput.getText().length() != 11) {
            DialogUtils.showErrorDialog(this, "请输入正确的联系方式");
            return;
        }
        RequestParams params = new RequestParams();
        params.put("origin", startView.getText());
        params.put("olng", startLongitude);
        params.put("olat", startLatitude);
        params.put("destination", endView.getText());
        params.put("dlng", endLongitude);
        params.put("dlat", endLatitude);
        params.put("departure", timeView.getText());
        params.put("contacts", linkmanInput.getText());
        params.put("telephone", phoneInput.getText());
        params.put("oname", startName);
        params.put("dname", endName);
        HttpHelper.post("https://cabs.example/mobile/info/cdd/publish", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                keepToken(headers);
                JSONObject root = JSON.parseObject(new String(responseBody));
                int code = root.getIntValue("code");
                if (code == 0) {
                    JSONObject data = root.getJSONObject("data");
                    String amount = data.getString("amount");
                    String ordersn = data.getString("ordersn");
                    String infoid = data.getString("infoid");
                    UserInfoCache.getInstance(context).setUserInfo("cddorder", ordersn);
                    UserInfoCache.getInstance(context).setUserInfo("cddinfoid", infoid);
                    if (BigDecimalUtils.com(amount, "0.01")) {
                        startActivity(new Intent(context, PayCarMesgActivity.class).putExtra("money", amount)
                                .putExtra("order", ordersn).putExtra("type", "cdd").putExtra("infoid", infoid)
                                .putExtra("userid", userId).putExtra("ordername", data.getString("name")));
                        finish();
                    } else {
                        destine(ordersn, infoid);
                    }
                } else if (code == 1001) {
                    DeviceTokenUtils.gettoken(context);
                } else {
                    showToast2(root.getString("message"));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                ToastUtils.showShort(context, "发布失败");
            }
        });
    }

    /** Ties the free order to this driver, then shows the trip. */
    private void destine(final String ordersn, final String infoid) {
        RequestParams params = new RequestParams();
        params.put("ordersn", ordersn);
        params.put("userid", userId);
        HttpHelper.post("https://cabs.example/mobile/info/cdd/destine", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                keepToken(headers);
                JSONObject root = JSON.parseObject(new String(responseBody));
                if (root.getIntValue("code") == 0) {
                    ToastUtils.showShort(context, "约单成功，请耐心等待");
                    startActivity(new Intent(context, UserCallCddActivity.class).putExtra("type", "1")
                            .putExtra("order", ordersn).putExtra("infoid", infoid)
                            .putExtra("LatA", String.valueOf(startLatitude)).putExtra("LngA", String.valueOf(startLongitude))
                            .putExtra("LatB", String.valueOf(endLatitude)).putExtra("LngB", String.valueOf(endLongitude)));
                    finish();
                } else {
                    showToast2(root.getString("message"));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                ToastUtils.showShort(context, "约单失败");
            }
        });
    }

    private static void keepToken(Header[] headers) {
        for (Header header : headers) {
            if (header.getName().equals("ACCESS-TOKEN") && !StringUtils.isEmpty(header.getValue())) {
                AppConfig.accessToken = header.getValue();
            }
        }
    }
}
