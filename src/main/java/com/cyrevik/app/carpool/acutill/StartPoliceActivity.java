/*
 * Bottom-anchored, full-width alarm panel opened with a trip id and coordinates as string extras.
 * On creation it posts them with the cached member id to the server and shows the returned text,
 * or a toast advising a direct call if the request fails. The call button requests CALL_PHONE
 * through AndPermission under request code 100; the annotated callbacks either open the dialer or,
 * after a permanent refusal, offer the settings screen. The close row finishes the activity.
 */
package com.cyrevik.app.carpool.acutill;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.yanzhenjie.alertdialog.AlertDialog;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionNo;
import com.yanzhenjie.permission.PermissionYes;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;
import com.cyrevik.app.AppConfig;
import com.cyrevik.app.HttpHelper;
import com.cyrevik.app.R;
import com.cyrevik.app.ui.user.UserInfoCache;
import com.cyrevik.app.utils.StringUtils;

import java.util.List;

import org.apache.http.Header;

public class StartPoliceActivity extends Activity implements View.OnClickListener{
    private RelativeLayout closeLayout;
    private TextView callButton, contentText;
    private Context context;
    private String infoId,lat,lng;
    private void initWindow() {
        // Android requires window features to be requested before setContentView, so this call
        // must stay first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_startpolice);
        Display display = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Multiplying by 1 keeps the full display width; together with bottom gravity the panel
        // spans the screen's lower edge.
        params.width = display.getWidth()*1;
        params.alpha = 1f;
        getWindow().setAttributes(params);
        getWindow().setGravity(Gravity.BOTTOM);
    }

    private void initViews(){
        infoId = getIntent().getStringExtra("id");
        lng = getIntent().getStringExtra("lng");
        lat  = getIntent().getStringExtra("lat");

        contentText = (TextView) findViewById(R.id.tv_content);
        closeLayout = (RelativeLayout) findViewById(R.id.rl_close);
        callButton = (TextView) findViewById(R.id.tv_call);
        closeLayout.setOnClickListener(this);
        callButton.setOnClickListener(this);
        // Runs after the extras are read, since the request sends infoId, lng and lat, any of
        // which may be null.
        requestPolice();
    }

    private void requestPolice(){
        String requestUrl = "https://api.carpool.example/mobile/emergentcy/police";
        RequestParams params = new RequestParams();
        params.put("member_id", UserInfoCache.getInstance(context).getUserInfo("fxid"));
        // Parameter keys are used exactly as the server expects them, including "tinerariesid".
        params.put("tinerariesid",infoId);
        params.put("lng",lng);
        params.put("lat",lat);
        HttpHelper.post(requestUrl,params,new AsyncHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                for (Header header : headers){
                    if (header.getName().equals("ACCESS-TOKEN") && !StringUtils.isEmpty(header.getValue())){
                        AppConfig.accessToken = header.getValue();
                    }
                }
                String response = new String(responseBody);
                try {
                    JSONObject dec = JSON.parseObject(response);
                    int code = dec.getIntValue("code");
                    if (code == 0){
                        String data = dec.getString("data");
                        // Each literal "%0a" in the returned text becomes a line break, e.g.
                        // "a%0ab" shows as two lines "a" and "b".
                        String con =data.trim().replace("%0a","\n");
                        contentText.setText(con);
                    }

                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Toast.makeText(context, "报警信息发送失败，请直接拨打电话报警", Toast.LENGTH_LONG).show();
            }
        });
    }

    private void dialPolice(){
        // ACTION_DIAL opens the dialer with the fixed number filled in; the user still presses
        // call. FLAG_ACTIVITY_NEW_TASK starts it in its own task.
        Intent intent2 = new Intent(Intent.ACTION_DIAL);
        Uri data = Uri.parse("tel:" + "110");
        intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent2.setData(data);
        startActivity(intent2);
    }

    //权限申请
    @PermissionNo(100)
    private void getTokenNo(List<String> list) {
        // Runs when the permission request with code 100 is refused; the settings dialog appears
        // only for a permanent refusal, a plain refusal does nothing further.
        if(AndPermission.hasAlwaysDeniedPermission(StartPoliceActivity.this,list)){
            AndPermission.defaultSettingDialog(StartPoliceActivity.this,100)
                    .setTitle("权限申请失败")
                    .setMessage("您拒绝了我们拨打电话的权限，请去设置中授权")
                    .setPositiveButton("好，去设置")
                    .setNegativeButton("我拒绝", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
        }
    }

    /**
     * Called by AndPermission when the code-100 request is granted, which is the only path to
     * dialPolice.
     */
    @PermissionYes(100)
    private void getTokenYes(List<String> list) {
        dialPolice();
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_call:
                // Passing this as callback lets AndPermission find the methods annotated with
                // request code 100; the rationale dialog's buttons resume or cancel the pending
                // request.
                AndPermission.with(this).requestCode(100).permission("android.permission.CALL_PHONE").callback(this).rationale(new RationaleListener() {
                    @Override
                    public void showRequestPermissionRationale(int requestCode, final Rationale rationale) {
                        AlertDialog.newBuilder(StartPoliceActivity.this).setTitle("友好提醒").setMessage("允许”安行通“在你使用该应用时拨打电话吗？")
                                .setPositiveButton("好", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        rationale.resume();
                                    }
                                }).setNegativeButton("不允许", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                rationale.cancel();
                            }
                        }).show();
                    }
                }).start();

                break;

            case R.id.rl_close:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before initViews because requestPolice reads UserInfoCache and the failure toast
        // through context.
        context = this;
        initWindow();
        initViews();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
