/*
 * Signs a user in with a phone number and password, or with a third-party platform account, and
 * stores the returned profile in UserInfoCache. Either path ends in saveLoginResult, which caches
 * the fields, registers a push alias and calls bindDevice. bindDevice calls fetchDriverInfo, which
 * chooses the next screen. The steps run strictly in that order, because each one is started only
 * from the success callback of the one before it. Platform results arrive through
 * PlatformActionListener and are posted to uiHandler, so they are handled on the main thread.
 */
package com.cyrevik.app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.cyrevik.app.R;
import com.cyrevik.app.activity.BaseActivity;
import com.cyrevik.app.AppConfig;
import com.cyrevik.app.carpool.DriverActiivity;
import com.cyrevik.app.HttpHelper;
import com.cyrevik.app.jpush.JPushHelper;
import com.cyrevik.app.ui.user.TypeListCache;
import com.cyrevik.app.ui.user.UserInfoCache;
import com.cyrevik.app.utils.StringUtils;
import com.cyrevik.app.utils.DeviceTokenUtils;
import com.cyrevik.app.utils.ListUtils;
import com.cyrevik.app.widget.CleanEditText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.apache.http.Header;

/**
 * Acts as the Handler.Callback for uiHandler, as the click listener for the register, login and
 * forget views, and as the listener for platform sign-in results.
 */
public class LoginActivityB extends BaseActivity implements Handler.Callback, View.OnClickListener, PlatformActionListener {
    /**
     * Bound to the main looper with this activity as its callback, so messages posted from
     * platform listener threads reach handleMessage on the UI thread.
     */
    private Handler uiHandler;
    /**
     * Holds the trimmed text of the username field, captured each time doLogin runs.
     */
    private String username;
    private String pendingMessage = "";
    private EditText usernameEdit;
    private CleanEditText passwordEdit;
    private Button loginButton;
    private Context context;
    private TextView forgetText;
    private TextView registText;
    /**
     * Reset to false in handleMessage after every platform outcome: cancel, error or completion.
     */
    private boolean loginInProgress = false;
    /**
     * The value "1" selects registration wording in the result toasts. Any other value, including
     * the initial empty string, selects login wording.
     */
    private String loginType = "";
    /**
     * Filled by fetchDriverInfo with the names of entries whose value is "1". When it is
     * non-empty, the driver screen opens instead of the main screen.
     */
    protected List<String> driverCategories = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loginc);
        setTitleBgColor(R.color.white);
        title = "Login";
        context = this;
        // The SDK must be initialised before loginWithPlatform calls ShareSDK.getPlatform.
        ShareSDK.initSDK(this);
        // Push must be initialised here so that resumePush and setAliasAndTags work later in
        // saveLoginResult.
        JPushInterface.init(getApplicationContext());
        // The same call is made again when bindDevice or fetchDriverInfo gets code 1001 from the
        // server.
        DeviceTokenUtils.gettoken(context);
        usernameEdit = (EditText) findViewById(R.id.et_usertel);
        passwordEdit = (CleanEditText) findViewById(R.id.et_password);

        // Each field gets its own watcher, but every watcher checks both fields, so the order in
        // which the user types does not matter.
        usernameEdit.addTextChangedListener(new LoginTextWatcher());
        passwordEdit.addTextChangedListener(new LoginTextWatcher());
        loginButton = (Button) findViewById(R.id.btn_login);

        forgetText = (TextView) findViewById(R.id.tv_forget);
        registText = (TextView) findViewById(R.id.tv_regist);
        registText.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        forgetText.setOnClickListener(this);


        // Prefills the username field with the cached "tel" value. setSelection puts the cursor
        // after the last character, so an 11-digit number leaves it at position 11.
        if (!TextUtils.isEmpty(UserInfoCache.getInstance(context).getUserInfo("tel"))) {
            usernameEdit.setText(UserInfoCache.getInstance(context).getUserInfo("tel"));
            usernameEdit.setSelection(UserInfoCache.getInstance(context).getUserInfo("tel").length());
        }
        uiHandler = new Handler(Looper.getMainLooper(), this);

    }

    @Override
    public void onClick(View v) {

        // One intent serves both links. The "type" extra tells ReSetPwdActivity which mode to open
        // in: "1" from the register link and "3" from the forget link.
        Intent intt = new Intent(this, ReSetPwdActivity.class);
        switch (v.getId()) {
            case R.id.tv_regist:
                // Only the register link is guarded by isFastClick. The login and forget paths run
                // on every click.
                if (!StringUtils.isFastClick()) {
                    intt.putExtra("type", "1");
                    startActivity(intt);
                }
                break;
            case R.id.btn_login:
                doLogin();
                break;
            case R.id.tv_forget:
                intt.putExtra("type", "3");
                startActivity(intt);
                break;
        }
    }

    // Enables the login button only while both fields contain text
    class LoginTextWatcher implements TextWatcher {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Enables the button only when both fields hold at least one character. For example,
            // "138" with an empty password leaves it disabled. Because both operands are plain
            // booleans, the single & gives the same result as &&.
            boolean Sign2 = false;
            if (usernameEdit.getText().length() > 0) {
                Sign2 = true;
            }
            boolean Sign3 = false;
            if (passwordEdit.getText().length() > 0) {
                Sign3 = true;
            }
            if (Sign2 & Sign3) {
                loginButton.setEnabled(true);
            } else {
                loginButton.setEnabled(false);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Page tracking uses the title set in onCreate, so onPageStart and onPageEnd report the
        // same name.
        MobclickAgent.onPageEnd(title);
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(title);
        MobclickAgent.onResume(this);
    }

    /**
     * Created as a field with no-argument Handler, so it binds to the looper of the thread that
     * builds the activity, which is the main thread. A message with what 1001 carries the alias
     * string in obj.
     */
    private final Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1001:
                    // Passing null tags means only the alias is set. The result arrives in
                    // aliasCallback.
                    JPushInterface.setAliasAndTags(getApplicationContext(), (String) msg.obj, null, aliasCallback);
                    break;

                default:
            }
        }
    };

    /**
     * Code 0 is success and is ignored. Code 6002 schedules a retry. Any other code only builds a
     * log string.
     */
    private final TagAliasCallback aliasCallback = new TagAliasCallback() {

        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            String logs;
            switch (code) {
                case 0:
                    break;

                case 6002:
                    // Retry setting the alias later while a connection is available
                    if (JPushHelper.isConnected(getApplicationContext())) {
                        // Resends the same alias after 1000 * 5 = 5000 ms, but only while a
                        // network connection is reported. Each further 6002 result schedules
                        // another retry.
                        messageHandler.sendMessageDelayed(messageHandler.obtainMessage(1001, alias), 1000 * 5);
                    }
                    break;

                default:
                    logs = "Failed with errorCode = " + code;
            }
        }
    };

    /**
     * Copies the server's "datas" object into UserInfoCache. A missing key gives null from
     * fastjson's getString and does not throw. A null object does throw, and the catch then hides
     * the loading dialog and stops the chain before bindDevice.
     */
    private void saveLoginResult(JSONObject object) {
        try {

            String hxopenid = object.getString("member_hxopenid");
            UserInfoCache.getInstance(LoginActivityB.this).setUserInfo("hxid", hxopenid);
            String fxid = object.getString("m_id");
            String username = object.getString("member_nickname");
            String avatar = object.getString("avatar");
            String password = object.getString("member_passwd");
            String sex = object.getString("m_sex");
            String signstr = object.getString("sign");
            String tel = object.getString("phone");
            String money = object.getString("money");
            String key = object.getString("key");
            String store_num = object.getString("store_num");
            String bgimg = object.getString("member_bgimg");
            String member_wxopenid = object.getString("member_wxopenid");
            String member_mobile_bind = object.getString("member_mobile_bind");
            String weixin_yjsb_unionid = object.getString("weixin_yjsb_unionid");
            String sharesdk_unionid = object.getString("sharesdk_unionid");
            String agent_id = object.getString("agent_id");
            UserInfoCache.getInstance(LoginActivityB.this).setUserInfo("openid", member_wxopenid);
            // Prefers weixin_yjsb_unionid and falls back to sharesdk_unionid when it is empty.
            // bindDevice later uses whether "unionid" is empty to choose which credentials to
            // send.
            if (!StringUtils.isEmpty(weixin_yjsb_unionid)) {
                UserInfoCache.getInstance(LoginActivityB.this).setUserInfo("unionid", weixin_yjsb_unionid);
            } else {
                UserInfoCache.getInstance(LoginActivityB.this).setUserInfo("unionid", object.getString("sharesdk_unionid"));
            }
            UserInfoCache.getInstance(LoginActivityB.this).setUserInfo("password", password);
            UserInfoCache.getInstance(LoginActivityB.this).setUserInfo("fxid", fxid);
            UserInfoCache.getInstance(LoginActivityB.this).setUserInfo("username", username);
            UserInfoCache.getInstance(LoginActivityB.this).setUserInfo("key", key);
            UserInfoCache.getInstance(LoginActivityB.this).setUserInfo("avatar", avatar);
            UserInfoCache.getInstance(LoginActivityB.this).setUserInfo("sex", sex);
            UserInfoCache.getInstance(LoginActivityB.this).setUserInfo("store_num", store_num);
            UserInfoCache.getInstance(LoginActivityB.this).setUserInfo("big_img", bgimg);
            UserInfoCache.getInstance(LoginActivityB.this).setUserInfo("sign", signstr);
            UserInfoCache.getInstance(LoginActivityB.this).setUserInfo("tel", tel);
            UserInfoCache.getInstance(LoginActivityB.this).setUserInfo("money", money);
            UserInfoCache.getInstance(LoginActivityB.this).setUserInfo("mobile_bind", member_mobile_bind);
            // The login flag is set only after every profile field above has been written.
            UserInfoCache.getInstance(this).setBooleanValue("login", true);
            // Push is resumed before the alias message is queued, and the alias is the m_id value
            // just stored under "fxid".
            JPushInterface.resumePush(getApplicationContext());
            messageHandler.sendMessage(messageHandler.obtainMessage(1001, UserInfoCache.getInstance(this).getUserInfo("fxid")));
            if ("1".equals(loginType)) {
                showToast2("注册成功！");
            } else {
                showToast2("登录成功！");
            }
            // Continues the chain. The loading dialog was already hidden by the caller's success
            // callback.
            bindDevice();
        } catch (Exception e) {
            e.printStackTrace();
            hideLoading();
        }
    }

    private void doLogin() {
        // The dialog is hidden again in both the success and the failure callbacks below.
        showLoading("正在登录...");
        String password = passwordEdit.getText().toString().trim();
        username = usernameEdit.getText().toString().trim();
        RequestParams params = new RequestParams();
        params.put("username", username);
        params.put("password", password);
        params.put("client", "android");
        // A response counts as an error if the substring "error" appears anywhere in the raw body,
        // not only as a key. In that case the message is taken from datas.error. Otherwise the
        // "datas" object goes to saveLoginResult.
        HttpHelper.post("https://web.example/xfapi/index.php?act=login", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                hideLoading();
                // new String(byte[]) decodes the body with the platform default charset.
                String result = new String(responseBody);
                try {
                    JSONObject object = JSON.parseObject(result);
                    if (result.contains("error")) {
                        JSONObject data = object.getJSONObject("datas");
                        showToast2(data.getString("error"));
                    } else {
                        int code = object.getIntValue("code");
                        JSONObject data = object.getJSONObject("datas");
                        saveLoginResult(data);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                showToast2("登录失败");
                hideLoading();
            }
        });
    }


    /**
     * Binds this device to the cabs service. If no unionid is cached, it sends the cached fxid as
     * member_id together with the cached password. Otherwise it sends only the unionid.
     */
    private void bindDevice() {
        RequestParams params = new RequestParams();
        if (StringUtils.isEmpty(UserInfoCache.getInstance(this).getUserInfo("unionid"))) {
            params.put("member_id", UserInfoCache.getInstance(this).getUserInfo("fxid"));
            params.put("password", UserInfoCache.getInstance(this).getUserInfo("password"));
        } else {
            params.put("unionid", UserInfoCache.getInstance(this).getUserInfo("unionid"));
        }
        params.toString();
        HttpHelper.post("https://cabs.example/mobile/device/bind", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // The header name must equal "ACCESS-TOKEN" exactly, including case. An empty
                // value is skipped, so any earlier token stays in AppConfig.accessToken.
                for (Header header : headers) {
                    if (header.getName().equals("ACCESS-TOKEN") && !StringUtils.isEmpty(header.getValue())) {
                        AppConfig.accessToken = header.getValue();
                    }
                }
                String result = new String(responseBody);
                try {
                    JSONObject object = JSON.parseObject(result);
                    int code = object.getIntValue("code");
                    // Code 0 records the bind and moves on to fetchDriverInfo. Code 1001 requests
                    // a device token again and stops the chain. Any other code does nothing.
                    if (code == 0) {
                        UserInfoCache.getInstance(LoginActivityB.this).setBooleanValue("bind", true);
                        fetchDriverInfo();
                    } else if (code == 1001) {
                        DeviceTokenUtils.gettoken(context);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // On failure, the raw response body is shown as a toast. When there is no body,
                // nothing is shown.
                if (responseBody != null) {
                    String result = new String(responseBody);
                    showToast2(result);
                }
            }
        });
    }

    /**
     * The what values come from the platform listener: 1 from onCancel, 2 from onError and 3 from
     * onComplete. Returning false lets Handler run its own handleMessage, which does nothing for a
     * plain Handler.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                if ("1".equals(loginType)) {
                    showToast2("注册失败！");
                } else {
                    showToast2("登录失败！");
                }
                hideLoading();
                loginInProgress = false;
                break;
            case 2:
                if ("1".equals(loginType)) {
                    showToast2("注册失败！");
                } else {
                    showToast2("登录失败！");
                }
                hideLoading();
                loginInProgress = false;
                break;
            case 3:
                Object[] objs = (Object[]) msg.obj;
                final String name = (String) objs[0];
                final HashMap<String, Object> res = (HashMap<String, Object>) objs[1];
                // This handler already runs on the main looper, so runOnUiThread executes the
                // runnable at once rather than queueing it.
                this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loginWithPlatform(name);
                        loginInProgress = false;
                    }
                });
                break;
        }
        return false;
    }

    /**
     * Reads the sign-in data that the platform stored locally and posts it to the union-login
     * endpoint. For "Wechat" the union id comes from the stored "unionid" value. For any other
     * platform, the user id is used.
     */
    private void loginWithPlatform(String plat) {
        Platform platform = ShareSDK.getPlatform(plat);
        PlatformDb db = platform.getDb();
        String userId = db.getUserId();

        String sharesdk_unionid = userId;
        if (plat.equals("Wechat")) {
            sharesdk_unionid = db.get("unionid");
        }
        String openid = db.get("openid");
        String member_nickname = db.getUserName();
        String avatar = db.getUserIcon();

        RequestParams params = new RequestParams();
        params.put("member_name", member_nickname);
        params.put("openid", openid);
        params.put("sharesdk_unionid", sharesdk_unionid);
        params.put("member_nickname", member_nickname);
        params.put("member_avatar", avatar);
        params.put("client", "android");
        params.toString();
        HttpHelper.post("https://web.example/xfapi/index.php?act=login&op=union_login", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                hideLoading();
                String result = new String(responseBody);
                try {
                    JSONObject object = JSON.parseObject(result);
                    int code = object.getIntValue("code");
                    JSONObject data = object.getJSONObject("datas");
                    // Unlike doLogin, this endpoint's success is decided by code == 200, not by
                    // searching the body for "error".
                    if (code == 200) {
                        saveLoginResult(data);
                    } else {
                        if ("1".equals(loginType)) {
                            showToast2("注册失败！");
                        } else {
                            showToast2("登录失败！");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                if ("1".equals(loginType)) {
                    showToast2("注册失败！");
                } else {
                    showToast2("登录失败！");
                }
                hideLoading();
            }
        });
    }

    /**
     * Fetches the category list. The raw body is cached under "drivercates", and each entry whose
     * "value" is "1" contributes its "name". For example,
     * [{name:"A",value:"1"},{name:"B",value:"0"}] gives ["A"]: driverCateCount becomes 1 and the
     * driver screen opens with an empty "cate". An empty result opens MainActivity with isLogin
     * set to true. Both paths finish this activity.
     */
    private void fetchDriverInfo() {
        RequestParams params = new RequestParams();
        HttpHelper.get("https://cabs.example/mobile/info/enter", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Captures the access token the same way bindDevice does.
                for (Header header : headers) {
                    if (header.getName().equals("ACCESS-TOKEN") && !StringUtils.isEmpty(header.getValue())) {
                        AppConfig.accessToken = header.getValue();
                    }
                }
                String result = new String(responseBody);
                try {
                    JSONObject object = JSON.parseObject(result);
                    int code = object.getIntValue("code");
                    if (code == 0) {
                        UserInfoCache.getInstance(context).setUserInfo("drivercates", result);
                        JSONArray datas = object.getJSONArray("data");
                        if (datas != null && datas.size() != 0) {
                            for (int i = 0; i < datas.size(); i++) {
                                JSONObject json = datas.getJSONObject(i);
                                // An entry without "value" makes getString return null, so equals
                                // throws. The catch below then ends the flow without navigating.
                                if (json.getString("value").equals("1")) {
                                    driverCategories.add(json.getString("name"));
                                }
                            }
                        }
                        // The list is saved even when it is empty, so the cache reflects an empty
                        // result too.
                        TypeListCache.getInstance(context).saveenterList(driverCategories);
                        if (ListUtils.notEmpty(driverCategories)) {
                            TypeListCache.getInstance(context).saveenterList(driverCategories);
                            AppConfig.driverCateCount = driverCategories.size();
                            startActivity(new Intent(context, DriverActiivity.class).putExtra("cate", ""));
                            finish();
                        } else {
                            startActivity(new Intent(LoginActivityB.this, MainActivity.class).putExtra("isLogin", true));
                            finish();
                        }
                    } else if (code == 1001) {
                        // Code 1001 requests a device token again and stays on this screen, as
                        // bindDevice does.
                        DeviceTokenUtils.gettoken(context);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // On failure, only a toast is shown and the activity stays open.
                showToast2("登录失败");
            }


        });
    }

    /**
     * Any result of RESULT_OK shows the password-changed toast, whatever the requestCode.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            Toast.makeText(context, "修改密码成功，请重新登录", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Only the user-info action is forwarded. The platform name and the result map are packed into
     * an Object[] that handleMessage unpacks in case 3. arg2 carries the action, but handleMessage
     * does not read it.
     */
    @Override
    public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
        if (action == Platform.ACTION_USER_INFOR) {
            Message msg = new Message();
            msg.what = 3;
            msg.arg2 = action;
            msg.obj = new Object[]{platform.getName(), res};
            uiHandler.sendMessage(msg);
        }
    }

    /**
     * Forwards user-info errors as what 2 with the throwable in obj. The stack trace is printed
     * for every action.
     */
    @Override
    public void onError(Platform platform, int action, Throwable t) {
        if (action == Platform.ACTION_USER_INFOR) {
            Message msg = new Message();
            msg.what = 2;
            msg.arg2 = action;
            msg.obj = t;
            uiHandler.sendMessage(msg);
        }
        t.printStackTrace();
    }

    /**
     * Forwards user-info cancellations as what 1, which shows the failure toast and hides the
     * loading dialog.
     */
    @Override
    public void onCancel(Platform platform, int action) {
        if (action == Platform.ACTION_USER_INFOR) {
            Message msg = new Message();
            msg.what = 1;
            msg.arg2 = action;
            msg.obj = platform;
            uiHandler.sendMessage(msg);
        }
    }
}
