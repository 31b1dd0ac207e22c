/*
 * Shows a rules text and a button that cancels the user's entry after a confirmation dialog. On
 * creation the activity loads the rule with id "104" into the title and content views. Confirming
 * posts the user_id extra to the cancel endpoint. On success it saves enterNames, starts a reload
 * of the entry list and jumps to MainActivity, finishing itself. The reload's callback arrives
 * after finish(), so it writes only to the caches and never to views.
 */
package com.cyrevik.app.carpool.bus;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.cyrevik.app.AppConfig;
import com.cyrevik.app.HttpHelper;
import com.cyrevik.app.R;
import com.cyrevik.app.activity.BaseActivity;
import com.cyrevik.app.dialog.CancelDialog;
import com.cyrevik.app.ui.MainActivity;
import com.cyrevik.app.ui.user.TypeListCache;
import com.cyrevik.app.ui.user.UserInfoCache;
import com.cyrevik.app.utils.DeviceTokenUtils;
import com.cyrevik.app.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class BuscancleActivity extends BaseActivity implements View.OnClickListener {
    private Context context;
    /**
     * Taken from the "user_id" intent extra and posted as the user_id parameter by cancel.
     */
    private String userId;
    private TextView titleView,contentView;
    private Button publishButton;
    /**
     * Filled only by loadEnterInfo with the names of entries whose value is "1"; both cancel and
     * loadEnterInfo save it to TypeListCache.
     */
    private List<String> enterNames = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buscancle);
        context = this;
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
    @Override
    public void onClick(View v) {
        // Only the publish button is registered with this listener, and it opens the confirmation
        // dialog instead of cancelling directly.
        switch (v.getId()) {
            case R.id.btn_publish:
                showCancelDialog();
                break;
        }
    }
    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    private void initViews() {
        userId = getIntent().getStringExtra("user_id");
        publishButton = (Button) findViewById(R.id.btn_publish);
        titleView= (TextView) findViewById(R.id.tv_title);
        contentView= (TextView) findViewById(R.id.tv_content);
        publishButton.setOnClickListener(this);
        // Rules are requested once, on creation; onResume does not reload them.
        loadRules("104");

    }
    private void showCancelDialog() {
        final CancelDialog dialog = new CancelDialog(context, true, true);
        dialog.show();
        // The right button only closes the dialog, and nothing is sent.
        dialog.setOnRightBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setOnLeftBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The left button starts the request and closes the dialog at once, without
                // waiting for the response.
                cancel();
                dialog.dismiss();
            }
        });
    }

    private void loadRules(String id) {
        RequestParams params = new RequestParams();
        params.put("id", id);
        HttpHelper.get("https://carpool.example/mobile/platforms/rules", params, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                for (int i = 0; i < headers.length; i++) {
                    if (headers[i].getName().equals("ACCESS-TOKEN") && !StringUtils.isEmpty(headers[i].getValue())) {
                        AppConfig.accessToken = headers[i].getValue();
                    }
                }

                try {
                    String str = new String(responseBody);
                    com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(str);
                    // getInteger returns null when "code" is absent, so unboxing it throws; the
                    // catch below absorbs that and the views stay empty.
                    int code = jsonObject.getInteger("code");
                    if (code == 0) {
                        JSONObject object = jsonObject.getJSONObject("data");
                        object.getString("content");
                        String title = object.getString("title");
                        contentView.setText(object.getString("content"));
                        titleView.setText(title);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
    private void cancel() {
        RequestParams params = new RequestParams();
        params.put("user_id", userId);
        // A POST request; the failure handler is empty, so a network error gives no feedback and
        // the activity stays open.
        HttpHelper.post("https://carpool.example/mobile/coach/cancle", params, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                for (int i = 0; i < headers.length; i++) {
                    if (headers[i].getName().equals("ACCESS-TOKEN") && !StringUtils.isEmpty(headers[i].getValue())) {
                        AppConfig.accessToken = headers[i].getValue();
                    }
                }

                try {
                    String str = new String(responseBody);
                    com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(str);
                    int code = jsonObject.getInteger("code");
                    // Only code 0 continues; any other code leaves the user on this screen with no
                    // message.
                    if (code == 0) {
                        showToast2("注销成功");
                        // On the first success in this activity loadEnterInfo has not yet run, so
                        // the list saved here is empty.
                        TypeListCache.getInstance(context).saveenterList(enterNames);
                        // The reload runs asynchronously and is not awaited, so it completes after
                        // MainActivity has started.
                        loadEnterInfo();
                        startActivity(new Intent(context, MainActivity.class));
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }
    private void loadEnterInfo() {
        RequestParams params = new RequestParams();

        HttpHelper.get("https://carpool.example/mobile/info/enter", params, new AsyncHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                for (int i = 0; i < headers.length; i++) {
                    if (headers[i].getName().equals("ACCESS-TOKEN") && !StringUtils.isEmpty(headers[i].getValue())) {
                        AppConfig.accessToken = headers[i].getValue();
                    }
                }
                String str = new String(responseBody);
                try {
                    com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(str);
                    int code = jsonObject.getIntValue("code");
                    if (code == 0) {
                        // The whole raw response is cached under "drivercates" before filtering,
                        // even when data is empty.
                        UserInfoCache.getInstance(context).setUserInfo("drivercates", str);
                        JSONArray data = jsonObject.getJSONArray("data");
                        if (data != null && data.size() != 0) {
                            for (int i = 0; i < data.size(); i++) {
                                JSONObject object = data.getJSONObject(i);
                                // A missing "value" field throws, and the catch then skips the
                                // rest of the loop and the save below.
                                if (object.getString("value").equals("1")) {
                                    enterNames.add(object.getString("name"));
                                }
                            }
                            // Saved only when data is non-empty; with an empty or absent array the
                            // cached list keeps what cancel saved.
                            TypeListCache.getInstance(context).saveenterList(enterNames);
                        }
                    } else if (code == 1001) {
                        // Code 1001 only requests a new device token; the entry list is not
                        // reloaded.
                        DeviceTokenUtils.gettoken(context);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
