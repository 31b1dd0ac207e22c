/*
 * Shows a rules text and sends a cancellation for the goods van of the user id passed in the
 * launching intent. onCreate binds the views and at once loads the rule numbered "809" into the
 * title and content views. The publish button opens a confirm dialog, and its left button posts
 * the cancellation. On a code-0 reply the activity removes "gds" from TypeListCache, starts a
 * refetch of the entry list that repopulates the caches, opens MainActivity and finishes. Each
 * success handler first copies any non-empty ACCESS-TOKEN header into AppConfig.accessToken.
 */
package com.cyrevik.app.carpool.cfg;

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
import com.cyrevik.app.R;
import com.cyrevik.app.activity.BaseActivity;
import com.cyrevik.app.AppConfig;
import com.cyrevik.app.HttpHelper;
import com.cyrevik.app.dialog.CancelDialog;
import com.cyrevik.app.ui.MainActivity;
import com.cyrevik.app.ui.user.TypeListCache;
import com.cyrevik.app.ui.user.UserInfoCache;
import com.cyrevik.app.utils.StringUtils;
import com.cyrevik.app.utils.DeviceTokenUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class GoodsCarCancelActivity extends BaseActivity implements View.OnClickListener {
    private Button publishButton;
    private Context context;
    /**
     * Filled only by loadEnterInfo, which appends the names of entries whose value is "1" before
     * saving the list to TypeListCache.
     */
    private List<String> enterList = new ArrayList<>();
    private TextView titleView,contentView;
    private String userId;

    private void initViews(){
        // Read from the "user_id" extra and null if that extra is absent; cancel sends it as
        // user_id.
        userId = getIntent().getStringExtra("user_id");
        publishButton = (Button) findViewById(R.id.btn_publish);
        titleView = (TextView) findViewById(R.id.tv_title);
        contentView = (TextView) findViewById(R.id.tv_content);
        publishButton.setOnClickListener(this);
        // Loaded as soon as the views exist, because the callback writes into titleView and
        // contentView.
        loadRules("809");
    }

    /**
     * Fetches the entry list, stores the raw reply in UserInfoCache under "drivercates", then
     * keeps the names whose value is "1". For data [{name:"a",value:"1"},{name:"b",value:"0"}] the
     * saved list is ["a"]. An empty or missing array still caches the raw reply but saves no list.
     */
    private void loadEnterInfo(){
        RequestParams params = new RequestParams();
        HttpHelper.get("https://cabs.carpool.example/mobile/info/enter", params, new AsyncHttpResponseHandler() {

            @Override
            public void onFailure(int code, Header[] headers, byte[] body, Throwable error) {
            }

            @Override
            public void onSuccess(int code, Header[] headers, byte[] body) {
                for (Header header : headers) {
                    if (header.getName().equals("ACCESS-TOKEN")) {
                        if (!StringUtils.isEmpty(header.getValue())) {
                            AppConfig.accessToken = header.getValue();
                        }
                    }
                }

                String json = new String(body);
                try {

                    JSONObject object = JSON.parseObject(json);
                    int Code = object.getIntValue("code");
                    if (Code == 0) {
                        UserInfoCache.getInstance(context).setUserInfo("drivercates", json);
                        JSONArray array = object.getJSONArray("data");
                        if (array != null && array.size() != 0) {
                            for (int i = 0; i < array.size(); i++) {
                                JSONObject obj = array.getJSONObject(i);
                                // An entry without a value field throws here; the catch below ends
                                // the loop and nothing is saved to TypeListCache.
                                if (obj.getString("value").equals("1")){
                                    enterList.add(obj.getString("name"));
                                }
                            }
                            TypeListCache.getInstance(context).saveenterList(enterList);
                        }
                    }else if (Code == 1001){
                        DeviceTokenUtils.gettoken(context);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * Requests one rules entry by id and shows its title and content; on any non-zero code the
     * views keep their layout text.
     */
    private void loadRules(String ruleId){
        RequestParams params = new RequestParams();
        params.put("id",ruleId);
        HttpHelper.get("https://cabs.carpool.example/mobile/platforms/rules", params, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {

            }

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                for (Header header : headers) {
                    if (header.getName().equals("ACCESS-TOKEN")) {
                        if (!StringUtils.isEmpty(header.getValue())) {
                            AppConfig.accessToken = header.getValue();
                        }
                    }
                }

                try{
                    JSONObject object = JSON.parseObject(new String(bytes));
                    // A reply without a code field throws on unboxing and is caught below.
                    if(object.getInteger("code") == 0){
                        JSONObject data = object.getJSONObject("data");
                        data.getString("content");
                        String title = data.getString("title");
                        contentView.setText(data.getString("content"));
                        titleView.setText(title);
                    }
                }catch (Exception ex){
                    ex.printStackTrace();
                }
            }
        });
    }

    private void cancel(String userid){
        RequestParams params = new RequestParams();
        params.put("user_id", userid);
        // Failures and non-zero codes are ignored, so the user stays on this screen with no
        // message.
        HttpHelper.post("https://cabs.carpool.example/mobile/goodsvan/cancle", params, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int code, Header[] headers, byte[] body, Throwable error) {

            }

            @Override
            public void onSuccess(int code, Header[] headers, byte[] body) {
                for (Header header : headers) {
                    if (header.getName().equals("ACCESS-TOKEN")) {
                        if (!StringUtils.isEmpty(header.getValue())) {
                            AppConfig.accessToken = header.getValue();
                        }
                    }
                }

                try{
                    JSONObject object = JSON.parseObject(new String(body));
                    if (object.getInteger("code") == 0){
                        showToast2("注销成功");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The cache entry is removed first, and loadEnterInfo then starts
                                // the refetch that writes the lists again.
                                TypeListCache.getInstance(context).getremoveenterList("gds");
                                // The reply will likely arrive after finish(); its callback only
                                // writes to caches through context and touches no views.
                                loadEnterInfo();
                                startActivity(new Intent(context,MainActivity.class));
                                finish();
                            }
                        });
                    }
                }catch (Exception ex){
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * The right button only closes the dialog, while the left button sends the cancellation and
     * then closes it without waiting for the reply.
     */
    private void showCancelConfirm(){
        final CancelDialog dialog = new CancelDialog(context, true, true);
        dialog.show();
        dialog.setOnRightBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setOnLeftBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel(userId);
                dialog.dismiss();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only btn_publish is registered with this listener, so other ids fall through.
        switch (v.getId()){
            case R.id.btn_publish:
                showCancelConfirm();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_freecarcancel);
        // context must be set before initViews, because the callbacks started from here pass it to
        // the caches and to DeviceTokenUtils.
        context = this;
        initViews();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
