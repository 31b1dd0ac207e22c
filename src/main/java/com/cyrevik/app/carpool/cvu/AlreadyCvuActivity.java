/*
 * Shows the driver who accepted the user's ride request and lets the user call that driver or
 * cancel the trip. Driver data arrives two ways: loadTripInfo parses the launching intent's extras
 * in onCreate, and AlreadyCvuMessageReceiver parses later broadcasts the same way. Both branch on
 * the channel ("Txi-Accept" reads a taxi object, "Cvu-Accept" a vehicle object) and store
 * driverMobile and driverId. The call button requests CALL_PHONE through AndPermission under
 * request code 100, and its annotated callbacks open the dialer with driverMobile. The cancel
 * button posts driverId to an endpoint chosen by acceptChannel, and the receiver registered in
 * findViews is unregistered in onDestroy.
 */
package com.cyrevik.app.carpool.cvu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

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
import com.cyrevik.app.activity.BaseActivity;
import com.cyrevik.app.AppConfig;
import com.cyrevik.app.HttpHelper;
import com.cyrevik.app.time.CountDownView;
import com.cyrevik.app.ui.MainActivity;
import com.cyrevik.app.utils.StringUtils;
import com.cyrevik.app.utils.DeviceTokenUtils;

import java.util.List;

import org.apache.http.Header;

public class AlreadyCvuActivity extends BaseActivity implements View.OnClickListener {

    private Context context;
    private ImageView backImage;

    /**
     * State shared across callbacks: acceptChannel and driverId are written by loadTripInfo or the
     * receiver and read when cancelling, and driverMobile is read by getTokenYes.
     */
    private String notificationId,extrasJson,acceptChannel,driverMobile,driverId;
    private TextView cancelText,callDriverText,waitText,platesText,vintageText,nickText;
    private SimpleDraweeView headerImage;
    private RatingBar ratingBar;
    //inner class of receiver
    private AlreadyCvuMessageReceiver messageReceiver;
    /**
     * Package-private. It is hidden in findViews and again by every parse branch.
     */
    CountDownView countDownView;
    private void findViews() {
        //动态注册监听jpush消息推送广播
        messageReceiver = new AlreadyCvuMessageReceiver();
        IntentFilter filter = new IntentFilter();
        // The priority only affects ordering when the action is sent as an ordered broadcast.
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        // onReceive checks this same action string, so both must change together.
        filter.addAction("com.cyrevik.app.AlreadyCvuMESSAGERECEIVED_ACTION");
        // The flag argument exists from API 33. RECEIVER_NOT_EXPORTED stops other apps from
        // sending this action to the receiver; below API 33 the signature permission does.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(messageReceiver,filter,Context.RECEIVER_NOT_EXPORTED);
        } else {
            // Senders must hold this permission. The null handler makes onReceive run on the main
            // thread, which lets it update views directly.
            registerReceiver(messageReceiver,filter,"com.cyrevik.app.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION",null);
        }

        countDownView = (CountDownView) findViewById(R.id.countDownView);
        waitText = (TextView) findViewById(R.id.tv_waite);
        backImage = (ImageView) findViewById(R.id.iv_back);
        callDriverText = (TextView) findViewById(R.id.tv_calldriver);
        cancelText = (TextView) findViewById(R.id.tv_comexinchen);
        platesText = (TextView) findViewById(R.id.tv_plates);
        nickText = (TextView) findViewById(R.id.tv_nick);
        vintageText = (TextView) findViewById(R.id.tv_vintage);
        headerImage = (SimpleDraweeView) findViewById(R.id.iv_header);
        ratingBar = (RatingBar) findViewById(R.id.ratingbar_Small);
        backImage.setOnClickListener(this);
        callDriverText.setOnClickListener(this);
        cancelText.setOnClickListener(this);

        // Initial status before any driver data is parsed; every parse branch repeats these two
        // calls.
        waitText.setText("等待司机");
        countDownView.setVisibility(View.INVISIBLE);
    }

    /**
     * 接收到司机端同意接单信息，显示司机信息
     */
    private void loadTripInfo() {
        // The channel extra selects the parse branch and, kept as acceptChannel, the cancel
        // endpoint in onClick.
        acceptChannel = getIntent().getStringExtra("channel");
        extrasJson = getIntent().getStringExtra("extras");
        notificationId = getIntent().getStringExtra("notifactionId");
        // A null or empty id skips the clearing; otherwise the id is read as a decimal int, e.g.
        // "12" clears notification 12.
        if (!StringUtils.isEmpty(notificationId)){
            //清除当前通知消息
            JPushInterface.clearNotificationById(this,Integer.valueOf(notificationId));
        }
        // Any failure in here, such as a null channel, a missing object or a non-numeric score, is
        // caught and printed, leaving the views as set up to that point. For example, a bad score
        // leaves the avatar, name and plates filled but the rating unchanged.
        try {
            JSONObject jSONObject = JSON.parseObject(extrasJson);
            // Taxi payload: driver fields come from "taxi", and the id sent on cancel comes from
            // "information".
            if (acceptChannel.equals("Txi-Accept")){
                //出租车
                JSONObject taxiObject = jSONObject.getJSONObject("taxi");
                JSONObject infoObject = jSONObject.getJSONObject("information");
                driverMobile = taxiObject.getString("mobile");
                driverId = infoObject.getString("id");
                String header = taxiObject.getString("member_avatar");
                String nick = taxiObject.getString("name");
                String plates = taxiObject.getString("plates");
                String star = taxiObject.getString("score");
                // Taxis have no vintage line, so it is hidden here and shown again in the
                // Cvu-Accept branch.
                vintageText.setVisibility(View.GONE);
                headerImage.setImageURI(header);
                nickText.setText(nick);
                platesText.setText("车牌号："+plates);
                // The score arrives as a string, e.g. "4.5" gives a rating of 4.5.
                ratingBar.setRating(Float.parseFloat(star));
                waitText.setText("等待司机");
                countDownView.setVisibility(View.INVISIBLE);
            }else if (acceptChannel.equals("Cvu-Accept")){
                //快车
                JSONObject cabObject = jSONObject.getJSONObject("vehicle");
                JSONObject infoObject = jSONObject.getJSONObject("information");
                driverMobile = cabObject.getString("mobile");
                driverId = infoObject.getString("id");
                String header = cabObject.getString("member_avatar");
                String nick = cabObject.getString("name");
                String plates = cabObject.getString("plates");
                String star = cabObject.getString("score");
                String vintage = cabObject.getString("vintage");
                vintageText.setVisibility(View.VISIBLE);
                headerImage.setImageURI(header);
                nickText.setText(nick);
                vintageText.setText(vintage);
                platesText.setText("车牌号："+plates);
                ratingBar.setRating(Float.parseFloat(star));
                waitText.setText("等待司机");
                countDownView.setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //取消订单
    private void cancelTrip(String url) {
        RequestParams params = new RequestParams();
        // driverId is the "information" id stored by the last parsed payload; the server's result
        // code decides what happens next.
        params.put("id",driverId);
        HttpHelper.post(url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // The name match is exact and case-sensitive. A non-empty ACCESS-TOKEN value
                // replaces the shared AppConfig.accessToken; an empty one keeps the old token.
                for (Header header : headers){
                    if (header.getName().equals("ACCESS-TOKEN")){
                        if (!StringUtils.isEmpty(header.getValue())){
                            AppConfig.accessToken = header.getValue();
                        }
                    }
                }
                // The body is decoded with the platform default charset before JSON parsing.
                String str = new String(responseBody);
                JSONObject obj = JSON.parseObject(str);
                int code = obj.getIntValue("code");
                // Code 0 returns to MainActivity and closes this screen, and 1050 only closes it.
                // Codes 1051 to 1053 keep it open with a message, 1001 calls
                // DeviceTokenUtils.gettoken without a toast, and any other code shows nothing.
                if (code == 0){
                    startActivity(new Intent(context,MainActivity.class));
                    finish();
                    showToast2("取消订单成功");
                }else if (code == 1050) {
                    finish();
                    showToast2("行程未创建");
                } else if (code == 1051) {
                    showToast2("行程未结束！");
                } else if (code == 1052) {
                    showToast2("行程已开始，不能取消！");
                } else if (code == 1053) {
                    showToast2("行程已结束！");
                } else if (code == 1001) {
                    DeviceTokenUtils.gettoken(context);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Failure shows a toast and keeps the screen open; the ACCESS-TOKEN header is not
                // read on this path.
                showToast2("取消订单失败");
            }
        });
    }

    /**
     * 接收到jpush下发的通知消息，动态显示司机信息
     */
    public class AlreadyCvuMessageReceiver extends BroadcastReceiver {
        /**
         * An inner (non-static) class, so it can write the activity's fields and views. It parses
         * the same way as loadTripInfo and also updates acceptChannel, so cancelling uses the
         * channel of the same payload as driverId.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            // Filters on the same action string registered in findViews; other intents are
            // ignored.
            if ("com.cyrevik.app.AlreadyCvuMESSAGERECEIVED_ACTION".equals(intent.getAction())) {
                String channel = intent.getStringExtra("channel");
                String extras = intent.getStringExtra("extras");
                // Overwrites the field set by loadTripInfo and is cleared the same way: a null or
                // empty id skips the clearing.
                notificationId = intent.getStringExtra("notifactionId");
                if (!StringUtils.isEmpty(notificationId)){
                    //清除当前通知消息
                    JPushInterface.clearNotificationById(AlreadyCvuActivity.this.context,Integer.valueOf(notificationId));
                }
                // Same parse and catch rules as loadTripInfo, except that acceptChannel changes
                // only after a branch matches.
                try {
                    JSONObject jSONObject = JSON.parseObject(extras);
                    if (channel.equals("Txi-Accept")){
                        //出租车
                        JSONObject taxiObject = jSONObject.getJSONObject("taxi");
                        JSONObject infoObject = jSONObject.getJSONObject("information");
                        driverMobile = taxiObject.getString("mobile");
                        driverId = infoObject.getString("id");
                        // Set right after driverId inside the branch, so a broadcast with an
                        // unknown channel leaves both the previous channel and driver id in place
                        // for cancelling.
                        acceptChannel = channel;
                        String header = taxiObject.getString("member_avatar");
                        String nick = taxiObject.getString("name");
                        String plates = taxiObject.getString("plates");
                        String star = taxiObject.getString("score");
                        headerImage.setImageURI(header);
                        nickText.setText(nick);
                        vintageText.setVisibility(View.GONE);
                        platesText.setText("车牌号 ："+plates);
                        ratingBar.setRating(Float.parseFloat(star));
                        waitText.setText("等待司机");
                        countDownView.setVisibility(View.INVISIBLE);
                    }else if (channel.equals("Cvu-Accept")){
                        //快车
                        JSONObject cabObject = jSONObject.getJSONObject("vehicle");
                        JSONObject infoObject = jSONObject.getJSONObject("information");
                        driverMobile = cabObject.getString("mobile");
                        driverId = infoObject.getString("id");
                        acceptChannel = channel;
                        String header = cabObject.getString("member_avatar");
                        String nick = cabObject.getString("name");
                        String plates = cabObject.getString("plates");
                        String star = cabObject.getString("score");
                        String vintage = cabObject.getString("vintage");
                        vintageText.setVisibility(View.VISIBLE);
                        headerImage.setImageURI(header);
                        nickText.setText(nick);
                        vintageText.setText(vintage);
                        platesText.setText("车牌号："+plates);
                        ratingBar.setRating(Float.parseFloat(star));
                        waitText.setText("等待司机");
                        countDownView.setVisibility(View.INVISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    //拨打电话权限被拒绝
    @PermissionNo(value = 100)
    private void getTokenNo(List<String> deniedPermissions) {
        // Only a permanent denial shows the dialog leading to app settings; an ordinary denial
        // ends with no message.
        if (AndPermission.hasAlwaysDeniedPermission(this, deniedPermissions)) {
            AndPermission.defaultSettingDialog(this, 100)
                    .setTitle("权限申请失败")
                    .setMessage("您拒绝了我们拨打电话的权限，请去设置中授权")
                    .setPositiveButton("好，去设置")
                    .setNegativeButton("我拒绝", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .show();
        }
    }
    //已获得拨打电话权限，拨打司机电话
    @PermissionYes(value = 100)
    private void getTokenYes(List<String> grantedPermissions) {
        // Runs after CALL_PHONE is granted for request 100, using driverMobile from the latest
        // parsed payload.
        dialPhone(driverMobile);
    }
    //打电话
    private void dialPhone(String phone){
        // ACTION_DIAL opens the dialer with the number filled in; the user still places the call.
        Intent phoneIntent = new Intent("android.intent.action.DIAL");
        Uri data = Uri.parse("tel:" + phone);
        // NEW_TASK lets the dialer start as its own task.
        phoneIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        phoneIntent.setData(data);
        startActivity(phoneIntent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_calldriver:
                // Request code 100 and callback(this) route the result to the @PermissionYes and
                // @PermissionNo methods with value 100. The rationale dialog resumes or cancels
                // the pending request.
                AndPermission.with(this)
                        .requestCode(100)
                        .permission("android.permission.CALL_PHONE")
                        .callback(this)
                        .rationale(new RationaleListener() {
                            @Override
                            public void showRequestPermissionRationale(int requestCode, final Rationale rationale) {
                                com.yanzhenjie.alertdialog.AlertDialog.newBuilder(AlreadyCvuActivity.this).setTitle("友好提醒").setMessage("允许”示例出行“在你使用该应用时拨打电话吗？")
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
            // The endpoint follows the channel of the latest payload; any channel other than the
            // two below sends nothing.
            case R.id.tv_comexinchen:
                //取消订单 Cvu-Accept  Txi-Accept
                if (acceptChannel.equals("Cvu-Accept")){
                    cancelTrip("https://cabs.carpool.example/mobile/info/cvu/cancel");
                }else if (acceptChannel.equals("Txi-Accept")){
                    cancelTrip("https://cabs.carpool.example/mobile/info/txi/cancel");
                }

                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alreadycvu);
        context = this;
        // findViews must come first, because it binds the views and registers the receiver that
        // loadTripInfo and later broadcasts write to.
        findViews();
        loadTripInfo();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in findViews; without it the receiver would stay
        // registered past this activity.
        unregisterReceiver(messageReceiver);
    }
}
