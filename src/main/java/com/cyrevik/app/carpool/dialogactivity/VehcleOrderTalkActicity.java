/*
 * Shows one passenger trip from push-notification extras in a centred dialog window that touches
 * outside do not close, and lets the driver dismiss it or grab the order. onCreate runs
 * initWindow, initViews and parseOrderInfo in that order. The window feature must be requested
 * before the layout is set, and the views must be found before parsing writes trip details into
 * them. parseOrderInfo stores orderId and the driver coordinates, which onClick hands to
 * grabOrder. On success, grabOrder either notifies a foreground DriverActiivity by broadcast or
 * starts it.
 */
package com.cyrevik.app.carpool.dialogactivity;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.facebook.drawee.view.SimpleDraweeView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.cyrevik.app.R;
import com.cyrevik.app.carpool.DriverActiivity;
import com.cyrevik.app.HttpHelper;
import com.cyrevik.app.utils.StringUtils;
import com.cyrevik.app.utils.ToastUtils;

import org.apache.http.Header;

public class VehcleOrderTalkActicity extends Activity implements View.OnClickListener {
    /**
     * Read from the "cate" extra: "cvu" or "txi" picks the grab endpoint in onClick, and the value
     * is forwarded to DriverActiivity after a successful grab.
     */
    private String orderCategory;
    private String requestType;

    private Context context;
    private TextView titleView;
    private SimpleDraweeView avatarView;
    private TextView usernameView;
    private TextView startView;
    private TextView endView;
    private TextView startTimeView;
    private Button rightButton;
    private Button startButton;

    private String channel;
    private String extras;
    /**
     * Text form of the notification id from the "notifactionId" extra; onClick parses it with
     * Integer.valueOf, so a non-numeric value throws NumberFormatException.
     */
    private String notificationId;
    private String orderId;
    private String source;
    /**
     * Boxed Float so that null means parsing never reached the coordinates; onClick refuses to
     * grab while either one is null.
     */
    private Float driverLatitude;
    private Float driverLongitude;


    private void initWindow() {
        // Keeps the dialog open when the user touches outside it, so it closes only through the
        // buttons or a server reply.
        setFinishOnTouchOutside(false);
        // requestWindowFeature has to come before setContentView, otherwise Android throws, so
        // this order must be kept.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.setContentView(R.layout.vehvleordertalk_dialog);

        //获取屏幕尺寸
        Display d = this.getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高
        WindowManager.LayoutParams p = this.getWindow().getAttributes();  //获取对话框当前的参数值

        // Width is 88% of the display, truncated to int: a 1080 px wide screen gives 950 px.
        p.width = (int) (d.getWidth() * 0.88); // 宽度为屏幕宽度的0.88
        p.alpha = 1.0f;      // 设置本身透明度
        this.getWindow().setAttributes(p);
        this.getWindow().setGravity(Gravity.CENTER);
    }

    /**
     * Posts info_id, lng and lat, then branches on the JSON "code". Code 0 closes and routes to
     * the driver screen; 1062 and 1060 show their toasts and close. Any other code leaves the
     * dialog open without a message, and a network failure only toasts, so the driver can press
     * again.
     */
    private void grabOrder(String url, String infoId, float lng, float lat ) {
        RequestParams params = new RequestParams();
        params.put("info_id", infoId);
        params.put("lng", lng);
        params.put("lat", lat );

        params.toString();

        HttpHelper.post(url, params,  new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                String str = new String(response);
                JSONObject j = JSON.parseObject(str);

                int code = j.getIntValue("code");
                if( code == 0 ) {
                    ToastUtils.showShort(VehcleOrderTalkActicity.this, "抢单成功");
                    // finish() only requests the close, so the context is still used below to
                    // broadcast or start the driver screen.
                    finish();

                    //当前顶层界面是司机界面时发送接单成功广播，否则跳转到司机界面
                    ActivityManager am = (ActivityManager)context.getSystemService(context.ACTIVITY_SERVICE);
                    // getRunningTasks(1) returns just the frontmost task; its top activity's full
                    // class name is what gets compared below.
                    ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
                    String shortClassName = cn.getClassName();
                    // When the driver screen is already in front, it is told through the
                    // DRIVERMESSAGERECEIVED broadcast carrying "cate"; otherwise it is launched as
                    // a new task with the same extra.
                    if("com.cyrevik.app.carpool.DriverActiivity".equals(shortClassName)){
                        Intent msgIntent = new Intent("com.cyrevik.app.DRIVERMESSAGERECEIVED_ACTION");
                        msgIntent.putExtra("cate", orderCategory);
                        context.sendBroadcast(msgIntent);
                    }else{
                        Intent msgIntent = new Intent(context, DriverActiivity.class);
                        msgIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        msgIntent.putExtra("cate", orderCategory);
                        context.startActivity(msgIntent);
                    }

                }else if( code == 1062) {
                    ToastUtils.showShort(VehcleOrderTalkActicity.this, "用户已取消该订单");
                    finish();
                }
                else if( code == 1060) {
                    ToastUtils.showShort(VehcleOrderTalkActicity.this, "该行程已被抢单 ");
                    finish();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                ToastUtils.showShort(VehcleOrderTalkActicity.this, "抢单失败");
            }
        });

    }

    private void initViews() {
        orderCategory = getIntent().getStringExtra("cate");
        requestType = getIntent().getStringExtra("type");

        avatarView = (SimpleDraweeView) findViewById(R.id.iv_avatar);
        usernameView = (TextView) findViewById(R.id.tv_username);
        startView = (TextView) findViewById(R.id.tv_start);
        endView = (TextView)findViewById(R.id.tv_end);
        titleView = (TextView)findViewById(R.id.tv_title);
        startTimeView = (TextView)findViewById(R.id.tv_start_time);

        rightButton = (Button)findViewById(R.id.btn_right);
        startButton = (Button)findViewById(R.id.btn_start);

        rightButton.setOnClickListener( this );
        startButton.setOnClickListener( this );
    }


    /**********解析消息体*************/
    private void parseOrderInfo(){
        // Fills the header and trip fields from the "information" object of the extras JSON. Push
        // channels take the start time from "dptime" and match channels from "departure". Any
        // exception stops filling at that line and is only printed. For example, a missing "dlat"
        // makes Float.valueOf throw, which leaves both coordinates null, so pressing start shows
        // the failure toast.
        orderCategory = getIntent().getStringExtra("cate");
        channel = getIntent().getStringExtra("channel");
        extras = getIntent().getStringExtra("extras");
        notificationId = getIntent().getStringExtra("notifactionId");
        try {

            JSONObject j = JSON.parseObject(extras);
            // A null channel throws NullPointerException here, which the catch below absorbs; an
            // unknown channel sets nothing, so orderId and the coordinates stay null.
            if (channel.equals("Vehicle-Push")) {
                titleView.setText("乘客行程-快车");
                orderId = j.getJSONObject("information").getString("id");
                source =  j.getJSONObject("information").getString("source");
                driverLatitude =  Float.valueOf( j.getJSONObject("information").getString("dlat") );
                driverLongitude = Float.valueOf( j.getJSONObject("information").getString("dlng") );
                avatarView.setImageURI(j.getJSONObject("information").getString("avatar"));
                usernameView.setText(j.getJSONObject("information").getString("contacts"));
                startView.setText(j.getJSONObject("information").getString("origin"));
                endView.setText(j.getJSONObject("information").getString("destination"));
                startTimeView.setText(j.getJSONObject("information").getString("dptime"));

            } else if (channel.equals("Taxi-Push")) {
                titleView.setText("乘客行程-出租车");
                orderId = j.getJSONObject("information").getString("id");
                source = j.getJSONObject("information").getString("source");
                driverLatitude =  Float.valueOf( j.getJSONObject("information").getString("dlat") );
                driverLongitude = Float.valueOf( j.getJSONObject("information").getString("dlng") );
                avatarView.setImageURI(j.getJSONObject("information").getString("avatar"));
                usernameView.setText(j.getJSONObject("information").getString("contacts"));
                startView.setText(j.getJSONObject("information").getString("origin"));
                endView.setText(j.getJSONObject("information").getString("destination"));
                startTimeView.setText(j.getJSONObject("information").getString("dptime"));
            }
            else if(channel.equals("Vehicle-Match-Success")){
                titleView.setText("乘客行程-快车");
                orderId = j.getJSONObject("information").getString("id");
                source =  j.getJSONObject("information").getString("source");
                driverLatitude =  Float.valueOf( j.getJSONObject("information").getString("dlat") );
                driverLongitude = Float.valueOf( j.getJSONObject("information").getString("dlng") );
                avatarView.setImageURI(j.getJSONObject("information").getString("avatar"));
                usernameView.setText(j.getJSONObject("information").getString("contacts"));
                startView.setText(j.getJSONObject("information").getString("origin"));
                endView.setText(j.getJSONObject("information").getString("destination"));
                startTimeView.setText(j.getJSONObject("information").getString("departure"));
            }else if(channel.equals("Taxi-Match-Success")){
                titleView.setText("乘客行程-出租车");
                orderId = j.getJSONObject("information").getString("id");
                source = j.getJSONObject("information").getString("source");
                driverLatitude =  Float.valueOf( j.getJSONObject("information").getString("dlat") );
                driverLongitude = Float.valueOf( j.getJSONObject("information").getString("dlng") );
                avatarView.setImageURI(j.getJSONObject("information").getString("avatar"));
                usernameView.setText(j.getJSONObject("information").getString("contacts"));
                startView.setText(j.getJSONObject("information").getString("origin"));
                endView.setText(j.getJSONObject("information").getString("destination"));
                startTimeView.setText(j.getJSONObject("information").getString("departure"));
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }


    @Override
    public void onClick(View view) {
        switch ( view.getId() ) {
            case R.id.btn_right:
                // Dismiss button: clears the matching notification when an id was supplied, then
                // closes.
                if( !StringUtils.isEmpty(notificationId) )
                    JPushInterface.clearNotificationById(this, Integer.valueOf(notificationId));
                finish();
                break;

            case R.id.btn_start:
                // The notification is cleared before the coordinate check, so it goes away even
                // when the grab is refused.
                if( !StringUtils.isEmpty(notificationId) )
                    JPushInterface.clearNotificationById(this, Integer.valueOf(notificationId));
                if( driverLongitude == null || driverLatitude == null ) {
                    ToastUtils.showShort(this, "抢单失败");
                    break;
                }
                // Only "cvu" and "txi" post a request; any other category does nothing more and
                // leaves the dialog open. Longitude goes in the lng slot and latitude in the lat
                // slot.
                if( "cvu".equals(orderCategory) )
                    grabOrder("https://api.rideshare.example/mobile/vehicle/response", orderId, driverLongitude, driverLatitude);
                else if ( "txi".equals(orderCategory) )
                    grabOrder("https://api.rideshare.example/mobile/taxi/response", orderId, driverLongitude, driverLatitude);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set first because the grab response handler uses context for the system service, the
        // broadcast and startActivity.
        context = this;
        initWindow();
        initViews();
        parseOrderInfo();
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
