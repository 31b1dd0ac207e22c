/*
 * Binds a phone number to the logged-in account, identified by the cached "key", through a
 * two-step exchange: request an SMS code, then submit the number, code and password. One shared
 * validation rule, run by a watcher on all three fields, enables the send-code button once the
 * phone field has 11 characters. It enables the confirm button only when the code also has 1 to 6
 * characters and the password 6 to 20. A successful code request starts the countdown on the send
 * button. A successful bind writes the number and a bind flag into UserInfoCache and closes the
 * screen. On create it asks for RECEIVE_SMS and then READ_SMS before registering an SMS receiver
 * whose handler fills the code field.
 */
package com.cyrevik.app.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cyrevik.app.R;
import com.cyrevik.app.activity.BaseActivity;
import com.cyrevik.app.http.ApiClient;
import com.cyrevik.app.receiver.SmsReceiveBroadcastReceiver;
import com.cyrevik.app.ui.user.CountDownButton;
import com.cyrevik.app.ui.user.UserInfoCache;
import com.cyrevik.app.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class LoginBindActivity extends BaseActivity {
    /**
     * Set to this in onCreate, then cast to Activity for the permission calls and passed to
     * UserInfoCache.
     */
    private Context context;

    private EditText phoneInput;
    private EditText authInput;
    private EditText passwordInput;
    private Button sendAuthButton;
    private Button confirmButton;
    private CountDownButton authCountDown;

    SmsReceiveBroadcastReceiver smsReceiver;
    /**
     * Read from UserInfoCache in onCreate before any view is wired, and sent with both network
     * requests.
     */
    String key;


    /**
     * Only messages with what == 1 are acted on; their obj text replaces whatever is in the code
     * field, so a received code overwrites one typed by hand.
     */
    private Handler smsHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                if (msg.obj.toString() != null)
                    authInput.setText(msg.obj.toString());
            }
        }
    };

    /**
     * One instance is attached to each of the three fields, and every change recomputes all checks
     * from the current text, so the order in which fields are edited does not matter.
     */
    private class FormTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            // Emptiness is judged on trimmed text but length on raw text, and only the length is
            // checked: a 10-character entry disables both buttons, while any 11 characters enable
            // sending.
            boolean phoneCheck = !StringUtils.isEmpty(phoneInput.getText().toString().trim())
                    && phoneInput.getText().toString().length() == 11;
            boolean authCheck = authInput.getText().length() > 0 && authInput.getText().length() <= 6;
            // Both bounds are inclusive, so a 5- or 21-character password keeps confirm disabled.
            boolean pwdCheck = passwordInput.getText().length() >= 6 && passwordInput.getText().length() <= 20;

            if (phoneCheck) {
                sendAuthButton.setEnabled(true);
            } else {
                sendAuthButton.setEnabled(false);
            }

            if (phoneCheck & authCheck & pwdCheck) {
                confirmButton.setEnabled(true);
            } else {
                confirmButton.setEnabled(false);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    private void initViews() {
        phoneInput = (EditText) findViewById(R.id.et_phone);
        phoneInput.addTextChangedListener(new FormTextWatcher());
        authInput = (EditText) findViewById(R.id.et_auth);
        authInput.addTextChangedListener(new FormTextWatcher());
        passwordInput = (EditText) findViewById(R.id.et_password);
        passwordInput.addTextChangedListener(new FormTextWatcher());
        sendAuthButton = (Button) findViewById(R.id.btn_auth);
        // Wraps the send button; it is started only after a successful code request and stopped
        // when it finishes and again in onDestroy.
        authCountDown = new CountDownButton(sendAuthButton, "重新发送", 60, 1);
        authCountDown.setOnFinishListener(new CountDownButton.OnFinishListener() {
            @Override
            public void finish() {
                authCountDown.stop();
            }
        });
        sendAuthButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Repeats the watcher's 11-character rule, so a request is never sent for a number
                // of another length.
                if (!StringUtils.isEmpty(phoneInput.getText().toString()) && phoneInput.getText().length() == 11) {
                    requestAuthCode();
                } else {
                    showToast2("手机号格式不正确");
                }
            }
        });
        confirmButton = (Button) findViewById(R.id.btn_ok);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only emptiness is checked here; the code and password length limits are enforced
                // by the watcher enabling this button.
                if (StringUtils.isEmpty(authInput.getText().toString())){
                    showToast2("验证码不正确");
                }else {
                    bindMobile();
                }
            }
        });
    }


    /**
     * 注册短信广播
     */
    private void registerSmsReceiver() {
        // Each call builds a new receiver into smsReceiver and hands it smsHandler, which is how
        // received codes reach authInput.
        smsReceiver = new SmsReceiveBroadcastReceiver(LoginBindActivity.this, smsHandler, 6);
        IntentFilter filter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
        registerReceiver(smsReceiver, filter);
    }

    /**
     * Sends the raw field text. A response with code 200 and datas "1" means bound; any other
     * datas string is shown as the message. Other codes show nothing from here.
     */
    private void bindMobile() {
        Map<String, Object> params = new HashMap<>();
        params.put("key", key);
        params.put("mobile", phoneInput.getText().toString());
        params.put("auth_code", authInput.getText().toString());
        params.put("password", passwordInput.getText().toString());
        ApiClient apiClient = new ApiClient();
        apiClient.post("https://api.example/xfapi/index.php?act=member_account&op=bind_mobile_step2", params, new ApiClient.ApiCallback() {
            @Override
            public void onError(String errorInfo) {
                super.onError(errorInfo);
            }

            @Override
            public void onSuccess(String response) {
                JSONObject obj = JSON.parseObject(response);
                if (obj.getInteger("code") == 200) {
                    String status = obj.getString("datas");
                    if (status.equals("1")) {
                        showToast2("绑定成功!");
                        // The cache gets the trimmed number, while the request carried the
                        // untrimmed text.
                        UserInfoCache.getInstance(context).setUserInfo("tel", phoneInput.getText().toString().trim());
                        UserInfoCache.getInstance(context).setUserInfo("mobile_bind", "1");
                        finish();
                    } else {
                        showToast2(status.toString());
                    }
                }
            }
        });
    }

    /**
     * 获取短信验证码
     */
    private void requestAuthCode() {
        // Requests the SMS code for the current phone text; the countdown runs only when the
        // server reports no error.
        Map<String, Object> params = new HashMap<>();
        params.put("mobile", phoneInput.getText().toString());
        params.put("key", key);
        ApiClient apiClient = new ApiClient();
        apiClient.post("https://api.example/xfapi/index.php?act=member_account&op=bind_mobile_step1", params, new ApiClient.ApiCallback() {
            @Override
            public void onError(String errorInfo) {
                super.onError(errorInfo);
            }

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject obj = JSON.parseObject(response);
                    // datas is read as an object; a missing or empty "error" means the code went
                    // out. A missing datas does nothing, and a parse or cast failure is only
                    // logged.
                    if (obj.getInteger("code") == 200) {
                        JSONObject object = obj.getJSONObject("datas");
                        if (object != null) {
                            String error = object.getString("error");
                            if (StringUtils.isEmpty(error)) {
                                authCountDown.start();
                            } else {
                                showToast2(error);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loginbind);
        context = this;
        key = UserInfoCache.getInstance(context).getUserInfo("key");
        initViews();
        // Runtime permissions apply from API 23. Request codes 66 (RECEIVE_SMS) and 55 (READ_SMS)
        // are matched in onRequestPermissionsResult, which continues the chain.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission((Activity) context, Manifest.permission.RECEIVE_SMS) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.RECEIVE_SMS}, 66);
            } else {
                if (ContextCompat.checkSelfPermission((Activity) context, Manifest.permission.READ_SMS) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.READ_SMS}, 55);
                } else {
                    registerSmsReceiver();
                }
            }
        } else {
            registerSmsReceiver();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        authCountDown.stop();
        authCountDown = null;
        // unregisterReceiver throws if the receiver was never registered, for example when the
        // permission request was still pending; the catch keeps onDestroy from failing.
        try {
            unregisterReceiver(smsReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // After the RECEIVE_SMS answer, READ_SMS is checked next; the answer to request 55 ends
        // the chain by registering the receiver.
        if (requestCode == 66) {
            if (ContextCompat.checkSelfPermission((Activity) context, Manifest.permission.READ_SMS) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.READ_SMS}, 55);
            } else {
                registerSmsReceiver();
            }
        } else if (requestCode == 55) {
            registerSmsReceiver();
        }
    }
}
