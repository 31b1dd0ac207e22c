/*
 * Shows a dialog-sized screen where the driver types a trip fare for one order and posts it to the
 * server. onCreate sizes the window first, then initViews reads the order id and the "cate"
 * category from the launching Intent, wires the confirm button and adds a watcher to the amount
 * field. On confirm, onClick picks one of two endpoints by category and submitPrice checks that
 * the whole-number part is at least 5 before posting. A response code of 0 returns result code 100
 * to the caller and closes the screen, while any non-empty ACCESS-TOKEN header is copied into
 * AppConfig.
 */
package com.cyrevik.app.carpool.dialogactivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.cyrevik.app.R;
import com.cyrevik.app.AppConfig;
import com.cyrevik.app.HttpHelper;
import com.cyrevik.app.utils.StringUtils;
import com.cyrevik.app.utils.DeviceTokenUtils;
import com.cyrevik.app.utils.DialogUtils;

import org.apache.http.Header;

public class TravelCvuActivity extends Activity implements View.OnClickListener {
    private TextView tvTips;

    private EditText moneyEdit;

    private Button confirmButton;

    /**
     * Order id from the "id" extra, sent as the "id" request parameter.
     */
    private String orderId;

    /**
     * "edc" and "cvu" each select an endpoint; any other value, including null, makes the confirm
     * button do nothing.
     */
    private String category;

    private Context context;


    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_sure:
                // Comparing from the literal side lets a missing "cate" extra fall through to no
                // request instead of throwing.
                if ("edc".equals(category)) {
                    submitPrice("https://cabs.app.example/mobile/carpool/setprice", orderId);
                } else if ("cvu".equals(category)) {
                    submitPrice("https://cabs.app.example/mobile/vehicle/setprice", orderId);
                }
                break;
            default:
                break;
        }

    }
        /**
         * requestWindowFeature must run before setContentView, which is why this method does both
         * and is called before initViews looks up any view.
         */
        private void setupWindow() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_cvutravelcharging);
        Display display = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // 80% of the display height at full width, for example 1536 by 1080 on a 1920 by 1080
        // display.
        lp.height = (int) (display.getHeight() * 0.8);
        lp.width = display.getWidth() * 1;
        lp.alpha = 1f;
        getWindow().setAttributes(lp);
        getWindow().setGravity(Gravity.CENTER);
    }

    /**
     * Validates the typed amount, then posts id and price; every rejection shows an error dialog
     * and sends nothing.
     */
    private void submitPrice(String url, String orderId) {
        RequestParams params = new RequestParams();
        params.put("id", orderId);
        String str = moneyEdit.getText().toString();
        if (StringUtils.isEmpty(str)) {
            DialogUtils.showErrorDialog(TravelCvuActivity.this, "请输入行程费用");
        } else {
            try {
            // Only the digits before the point are compared, so "4.9" is rejected (4 < 5) while
            // "5.5" passes and is sent as typed.
            if (str.contains(".")) {
                if (Integer.valueOf(str.substring(0, str.indexOf("."))) < 5) {
                    DialogUtils.showErrorDialog(TravelCvuActivity.this, "起步价5元");
                    return;
                }
            } else {
                if (Integer.valueOf(str) < 5) {
                    DialogUtils.showErrorDialog(TravelCvuActivity.this, "起步价5元");
                    return;
                }
            }
            } catch (NumberFormatException e) {
                DialogUtils.showErrorDialog(TravelCvuActivity.this, "请输入行程费用");
                return;
            }
            // The raw text is sent, not the parsed number, so "12.5" reaches the server unchanged.
            params.put("price", moneyEdit.getText().toString());
            params.toString();
            HttpHelper.post(url, params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers,
                                      byte[] binaryData) {
                    // Any non-empty ACCESS-TOKEN header replaces the shared token used by later
                    // requests.
                    for (Header h : headers) {
                        if (h.getName().equals("ACCESS-TOKEN")) {
                            if (!StringUtils.isEmpty(h.getValue())) {
                                AppConfig.accessToken = h.getValue();
                            }
                        }
                    }
                    // A body that is not JSON is only logged, and the screen stays open with no
                    // message.
                    try {
                        String str = new String(binaryData);
                        JSONObject jsonObject = JSON.parseObject(str);
                        int code = jsonObject.getIntValue("code");
                        // Code 0 is success: result code 100 tells the calling activity the fare
                        // was accepted.
                        if (code == 0) {
                            Toast.makeText(context, "接到乘客开始行程", Toast.LENGTH_LONG)
                                    .show();
                            Intent i = new Intent();
                            TravelCvuActivity.this.setResult(100, i);
                            TravelCvuActivity.this.finish();
                        } else if (code == 1001) {
                            DeviceTokenUtils.gettoken(context);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers,
                                      byte[] binaryData, Throwable error) {
                    // With no body, the Throwable's text is shown instead.
                    String str = binaryData != null ? new String(binaryData) : String.valueOf(error);
                    Toast.makeText(context, str, Toast.LENGTH_LONG).show();
                }

            });
        }
    }

    private void initViews() {
        orderId = getIntent().getStringExtra("id");
        category = getIntent().getStringExtra("cate");

        tvTips = (TextView) findViewById(R.id.tv_ts);
        confirmButton = (Button) findViewById(R.id.btn_sure);
        moneyEdit = (EditText) findViewById(R.id.etMoney);

        confirmButton.setOnClickListener(this);

        moneyEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            // A lone "." becomes "0."; setText fires this method again with "0.", which no longer
            // matches, so it stops after one extra pass.
            @Override
            public void afterTextChanged(Editable s) {

                String str = s.toString();
                if (str.equals(".")) {
                    str = "0.";
                    moneyEdit.setText("0.");
                    moneyEdit.setSelection("0.".length());
                }
                // More than one digit after the point only shows a toast and keeps the text;
                // "12.34" has pos 2, and 5 - 2 - 1 = 2 digits.
                int pos = str.indexOf(".");
                if (pos > 0) {
                    if ((str.length() - pos - 1) > 1) {
                        Toast.makeText(context, "只能输入一位小数", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before setupWindow and initViews because the watcher and response handlers show
        // toasts with it.
        context = this;
        setupWindow();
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


}
