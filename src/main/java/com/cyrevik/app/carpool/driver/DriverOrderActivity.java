package com.cyrevik.app.carpool.driver;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.facebook.drawee.view.SimpleDraweeView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionNo;
import com.yanzhenjie.permission.PermissionYes;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;
import com.cyrevik.app.R;
import com.cyrevik.app.carpool.DriverActiivity;
import com.cyrevik.app.HttpHelper;
import com.cyrevik.app.utils.StringUtils;
import com.cyrevik.app.utils.DeviceTokenUtils;

import java.util.List;

import org.apache.http.Header;

/**
 * 司机app接收订单
 */

public class DriverOrderActivity extends Activity implements View.OnClickListener {
    /**
     * Dialog-style screen that shows one incoming order from a push and lets the driver accept it,
     * refuse it or call the passenger. The order shown can be replaced while it is open.
     */
    private Context activityContext;
    private CAllDRIVERYUEMessageReceiver receiver;
    private String extras, channel;
    private String type;//订单种类
    private String notificationId;//推送id
    //用户头像，
    private SimpleDraweeView iv_avatar;
    private TextView tv_username;
    private Button btn_start;//接单
    private Button btn_right;//拒绝
    //打电话
    private Button btn_call;
    private TextView tv_start;//上车地点
    private TextView tv_title;//乘客标题
    private TextView tv_end;//下车地点
    private TextView tv_start_time;//乘车时间

    private JSONObject jsonObject;

    private String source;//订单来源

    /**
     * Must run before any view lookup, because it calls setContentView.
     */
    private void initWindow() {
        setFinishOnTouchOutside(false);//点击外部无效
        // requestWindowFeature has to come before setContentView, or Android throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.driver_dialog_sure);
        //设置窗口宽度与透明度
        Display windowManager = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp2 = getWindow().getAttributes();
        // Width is 88% of the screen. For example, a 1080 px wide display gives (int) 950.4 = 950
        // px.
        lp2.width = (int) (windowManager.getWidth() * 0.88);
        lp2.alpha = 1.0f;
        getWindow().setAttributes(lp2);
        getWindow().setGravity(Gravity.CENTER);
    }

    //拒绝接单点击事件
    private void refuseOrder(String id) {
        // Server codes: 0 closes the dialog, 1001 refreshes the token and keeps it open, 1062
        // means the passenger cancelled and closes it. Any other code leaves the dialog open with
        // no message.
        RequestParams params = new RequestParams();
        params.put("id", id);//cdd的id
        params.put("source", source);
        params.toString();
        HttpHelper.post("https://api.rideshare.example/mobile/driver/refuse", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                //拒绝接单code =0
                JSONObject response = JSON.parseObject(new String(responseBody));
                int code = response.getIntValue("code");
                if (code == 0) {
                    Toast.makeText(activityContext, "拒绝", Toast.LENGTH_LONG).show();
                    finish();
                } else if (code == 1001) {
                    DeviceTokenUtils.gettoken(activityContext);
                } else if (code == 1062) {
                    Toast.makeText(activityContext, "用户已取消呼叫", Toast.LENGTH_LONG).show();
                    finish();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                //请求失败的提示，
                String response = responseBody != null ? new String(responseBody) : "";
                // Shows the raw response body, which is an empty toast when there is no body.
                Toast.makeText(activityContext, response, Toast.LENGTH_LONG).show();
            }
        });

    }

    //接单的方法，根据订单类型，传入不同地址
    private void acceptOrder(String id, String url) {
        // url picks the accept endpoint, so different order types can post to different addresses
        // with the same id and source.
        RequestParams params = new RequestParams();
        params.put("id", id);//cdd的id
        params.put("source", source);
        params.toString();
        HttpHelper.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                //接单成功的code =0
                JSONObject response = JSON.parseObject(new String(responseBody));
                int code = response.getIntValue("code");
                if (code == 0) {
                    //接单成功
                    Toast.makeText(activityContext, "接单成功", Toast.LENGTH_LONG).show();
                    // finish() only schedules closing, so the code below still runs with
                    // activityContext.
                    finish();
                    // If the main driver screen is on top, it is told by broadcast. Otherwise it
                    // is started with the same extras.
                    ActivityManager am = (ActivityManager) activityContext.getSystemService(Context.ACTIVITY_SERVICE);
                    ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
                    if ("com.cyrevik.app.carpool.DriverActiivity".equals(cn.getClassName())) {
                        // The action name and the "cate"/"startservername" extras must match what
                        // the main driver screen listens for.
                        Intent intent = new Intent("com.cyrevik.app.DRIVERMESSAGERECEIVED_ACTION");
                        intent.putExtra("cate", "cdd");//司机接收到通知，在司机主页面显示相关内容的cdd
                        intent.putExtra("startservername", "cdd");
                        activityContext.sendBroadcast(intent);
                    } else {
                        //司机主界面不在前台，重新进入DriverActiivity
                        Intent intent = new Intent(activityContext, DriverActiivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("cate", "cdd");//司机接收到通知，在司机主页面显示相关内容的cdd
                        intent.putExtra("startservername", "cdd");
                        activityContext.startActivity(intent);
                    }
                } else if (code == 1001) {
                    DeviceTokenUtils.gettoken(activityContext);
                } else if (code == 1062) {
                    Toast.makeText(activityContext, "用户已取消呼叫", Toast.LENGTH_LONG).show();
                    finish();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                //接单失败的提示，
                String response = responseBody != null ? new String(responseBody) : "";
                Toast.makeText(activityContext, response, Toast.LENGTH_LONG).show();
            }
        });

    }

    //初始化控件
    private void initViews() {
        // Registered here and unregistered in onDestroy, so the two must stay paired.
        receiver = new CAllDRIVERYUEMessageReceiver();
        IntentFilter intentFilter = new IntentFilter();
        //priority越高广播优先级越高
        intentFilter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        intentFilter.addAction("com.cyrevik.app.CALLDRIVERYUEEMESSAGERECEIVED_ACTION");
        // From API 33 the export flag can be passed. RECEIVER_NOT_EXPORTED limits delivery to
        // broadcasts sent by this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, intentFilter, "com.cyrevik.app.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }

        Intent intent = getIntent();
        type = intent.getStringExtra("type");

        iv_avatar = (SimpleDraweeView) findViewById(R.id.iv_avatar);//用户头像，
        tv_username = (TextView) findViewById(R.id.tv_username);//用户名
        btn_start = (Button) findViewById(R.id.btn_start);//接单
        btn_right = (Button) findViewById(R.id.btn_right);//拒绝

        btn_call = (Button) findViewById(R.id.btn_call);//打电话
        tv_start = (TextView) findViewById(R.id.tv_start);//上车地点
        tv_title = (TextView) findViewById(R.id.tv_title);// 标题
        tv_end = (TextView) findViewById(R.id.tv_end);//下车地点
        tv_start_time = (TextView) findViewById(R.id.tv_start_time);//乘车时间

        btn_start.setOnClickListener(this);
        btn_right.setOnClickListener(this);
        btn_call.setOnClickListener(this);
    }

    //拨号
    private void dialPhone(String number) {

        // ACTION_DIAL opens the dialer with the number filled in, and the user still presses call.
        // A null number becomes "tel:null".
        Intent intentPhone = new Intent(Intent.ACTION_DIAL);
        Uri data = Uri.parse("tel:" + number);
        intentPhone.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intentPhone.setData(data);
        startActivity(intentPhone);
    }

    //获取过来的订单信息
    private void loadOrderData() {
        //抽取推送的参数
        channel = getIntent().getStringExtra("channel");
        extras = getIntent().getStringExtra("extras");
        notificationId = getIntent().getStringExtra("notifactionId");
        // Only the "Driver-Destine" channel fills jsonObject, source and the views. A null channel
        // or bad JSON is caught and leaves them unset.
        try {
            JSONObject j = JSON.parseObject(extras);
            if (channel.equals("Driver-Destine")) {
                tv_title.setText("用户行程-代驾");
                jsonObject = j.getJSONObject("information");
                iv_avatar.setImageURI(jsonObject.getString("avatar"));//头像
                tv_username.setText(jsonObject.getString("contacts"));
                source = jsonObject.getString("source");
                tv_start.setText(jsonObject.getString("origin"));
                tv_end.setText(jsonObject.getString("destination"));
                tv_start_time.setText(jsonObject.getString("dptime"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    //打电话权限
    @PermissionNo(100)
    private void getTokenNo(List<String> grantedPermissions) {
        // Only when the user chose never to be asked again is the settings dialog offered. A plain
        // denial does nothing.
        if (AndPermission.hasAlwaysDeniedPermission(DriverOrderActivity.this, grantedPermissions)) {
            AndPermission.defaultSettingDialog(DriverOrderActivity.this, 100)
                    .setTitle("权限申请失败")
                    .setMessage("您拒绝了我们拨打电话的权限，请去设置中授权")
                    .setPositiveButton("好，去设置")
                    .setNegativeButton("我拒绝", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    })
                    .show();
        }
    }

    //打电话权限
    @PermissionYes(100)
    private void getTokenYes(List<String> grantedPermissions) {
        // Reached only after CALL_PHONE is granted for request code 100.
        if (jsonObject == null) {
            return;
        }
        dialPhone(jsonObject.getString("telephone"));
    }

    @Override
    public void onClick(View view) {
        if (jsonObject == null) {
            finish();
            return;
        }
        switch (view.getId()) {
            case R.id.btn_start://接单
                // The notification is cleared right after the request is sent, without waiting for
                // the server reply.
                acceptOrder(jsonObject.getString("id"), "https://api.rideshare.example/mobile/driver/accept");
                //取消极光推送
                if (!StringUtils.isEmpty(notificationId)) {
                    // notificationId must be an integer string, because Integer.valueOf throws on
                    // anything else.
                    JPushInterface.clearNotificationById(DriverOrderActivity.this, Integer.valueOf(notificationId));
                }
                break;
            case R.id.btn_right://拒绝
                refuseOrder(jsonObject.getString("id"));
                //取消极光推送
                if (!StringUtils.isEmpty(notificationId)) {
                    JPushInterface.clearNotificationById(DriverOrderActivity.this, Integer.valueOf(notificationId));
                }
                break;
            case R.id.btn_call:
                // Request code 100 and callback(this) route the result to the @PermissionYes(100)
                // and @PermissionNo(100) methods.
                AndPermission.with(DriverOrderActivity.this)
                        .requestCode(100)
                        .permission(Manifest.permission.CALL_PHONE)
                        .callback(DriverOrderActivity.this)
                        // 申请前先向用户说明
                        .rationale(new RationaleListener() {
                            @Override
                            public void showRequestPermissionRationale(int requestCode, final Rationale rationale) {
                                com.yanzhenjie.alertdialog.AlertDialog.newBuilder(DriverOrderActivity.this)
                                        .setTitle("友好提醒")
                                        .setMessage("允许”出行助手“在你使用该应用时拨打电话吗？")
                                        .setPositiveButton("好", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // resume() continues to the system permission
                                                // prompt, and cancel() ends the request as denied.
                                                rationale.resume();
                                            }
                                        })
                                        .setNegativeButton("不允许", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                rationale.cancel();
                                            }
                                        }).show();
                            }
                        })
                        .start();

                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set first because the network callbacks use it. The window and layout must exist before
        // the views, and the views before the order data is written into them.
        activityContext = this;
        initWindow();//窗口初始化
        initViews();//控件
        loadOrderData();//订单信息
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }


    @Override
    protected void onPause() {
        super.onPause();
    }


    // 自定义广播
    public class CAllDRIVERYUEMessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A new push while the dialog is open replaces the shown order in place.
            // notificationId is overwritten even when the channel does not match.
            if ("com.cyrevik.app.CALLDRIVERYUEEMESSAGERECEIVED_ACTION".equals(intent.getAction())) {
                String pushChannel = intent.getStringExtra("channel");
                String pushExtras = intent.getStringExtra("extras");
                notificationId = intent.getStringExtra("notifactionId");
                try {
                    JSONObject j = JSON.parseObject(pushExtras);
                    if (pushChannel.equals("Driver-Destine")) {
                        jsonObject = j.getJSONObject("information");
                        iv_avatar.setImageURI(jsonObject.getString("avatar"));//头像
                        tv_username.setText(jsonObject.getString("contacts"));
                        source = jsonObject.getString("source");
                        tv_start.setText(jsonObject.getString("origin"));
                        tv_end.setText(jsonObject.getString("destination"));
                        tv_start_time.setText(jsonObject.getString("dptime"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
