package com.cyrevik.app.carpool.comeon;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.cyrevik.app.AppConfig;
import com.cyrevik.app.HttpHelper;
import com.cyrevik.app.R;
import com.cyrevik.app.activity.BaseActivity;
import com.cyrevik.app.utils.DeviceTokenUtils;
import com.cyrevik.app.utils.StringUtils;

import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.http.Header;

/**
 * 顺风车车主入驻: the application to drive for the daily carpool (edc), sent for review to
 * /mobile/carpool/audit as the coach application goes to /mobile/coach/audit, with the driver's
 * name, mobile, plate and car model. The other services' applications are this form with their
 * own layout and service path (快车 vehicle, 出租车 taxi, 代驾 driver, 货车 goodsvan); their
 * management screens open it filled from the driver's current data (GET /mobile/&lt;service&gt;),
 * so changed data goes for review again.
 */
public class FreeCarComeActivity extends BaseActivity {
    /** The inputs a layout may hold, and the field each is sent and read under. */
    private static final int[] FIELD_IDS = {R.id.et_name, R.id.et_phone, R.id.et_plates, R.id.et_vintage,
            R.id.et_experience, R.id.et_types, R.id.et_coachtype};
    private static final String[] FIELD_KEYS = {"name", "mobile", "plates", "vintage", "experience", "types", "coachtype"};

    /** Set by the other forms before onCreate. */
    protected int layoutId = R.layout.activity_freecarcome;
    protected String service = "carpool";

    private final Map<String, EditText> inputs = new LinkedHashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layoutId);
        for (int i = 0; i < FIELD_IDS.length; i++) {
            View input = findViewById(FIELD_IDS[i]);
            if (input instanceof EditText) {
                inputs.put(FIELD_KEYS[i], (EditText) input);
            }
        }
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.btn_publish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, String> values = new LinkedHashMap<>();
                for (Map.Entry<String, EditText> entry : inputs.entrySet()) {
                    String value = entry.getValue().getText().toString().trim();
                    if (StringUtils.isEmpty(value)) {
                        showToast2("请填写完整的入驻信息");
                        return;
                    }
                    values.put(entry.getKey(), value);
                }
                if (values.containsKey("mobile") && !values.get("mobile").matches("1\\d{10}")) {
                    showToast2("请输入正确的手机号");
                    return;
                }
                submit(values);
            }
        });
    }

    protected void submit(Map<String, String> values) {
        RequestParams params = new RequestParams();
        for (Map.Entry<String, String> entry : values.entrySet()) {
            params.put(entry.getKey(), entry.getValue());
        }
        HttpHelper.post("https://api.carpool.example/mobile/" + service + "/audit", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                JSONObject json = readAnswer(headers, responseBody);
                if (json == null) {
                    return;
                }
                int code = json.getIntValue("code");
                if (code == 0) {
                    showToast2("提交成功，请等待审核");
                    finish();
                } else if (code == 1001) {
                    DeviceTokenUtils.gettoken(FreeCarComeActivity.this);
                } else {
                    showToast2(json.getString("message"));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                showToast2("服务器访问失败");
            }
        });
    }

    /** Fills the form with the driver's current data, for the management screens. */
    protected void loadProfile(String userId) {
        RequestParams params = new RequestParams();
        if (!StringUtils.isEmpty(userId)) {
            params.put("userid", userId);
        }
        HttpHelper.get("https://api.carpool.example/mobile/" + service, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                JSONObject json = readAnswer(headers, responseBody);
                if (json == null) {
                    return;
                }
                int code = json.getIntValue("code");
                JSONObject data = json.getJSONObject("data");
                if (code == 0 && data != null) {
                    for (Map.Entry<String, EditText> entry : inputs.entrySet()) {
                        String value = data.getString(entry.getKey());
                        if (value != null) {
                            entry.getValue().setText(value);
                        }
                    }
                } else if (code == 1001) {
                    DeviceTokenUtils.gettoken(FreeCarComeActivity.this);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                showToast2("获取信息失败");
            }
        });
    }

    /** Keeps a fresh ACCESS-TOKEN, then parses the body; null if it is not JSON. */
    private JSONObject readAnswer(Header[] headers, byte[] responseBody) {
        for (Header header : headers) {
            if (header.getName().equals("ACCESS-TOKEN") && !StringUtils.isEmpty(header.getValue())) {
                AppConfig.accessToken = header.getValue();
            }
        }
        try {
            return JSON.parseObject(new String(responseBody));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
