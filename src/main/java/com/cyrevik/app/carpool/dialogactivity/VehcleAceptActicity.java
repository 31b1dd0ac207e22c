/*
 * Dialog-sized screen telling a rider that a driver has accepted, filled from a push payload.
 * onCreate sizes the window, then initViews finds the views and bindData reads the "channel",
 * "extras" JSON, "cate" and "notifactionId" extras, showing the vehicle or taxi section that
 * channel selects. The call button clears the notification and asks for CALL_PHONE with request
 * code 100. The library then calls the annotated method for that code: on grant it opens the
 * dialer with the driver's "mobile", and on a permanent denial it offers a settings dialog. The
 * start button clears the notification and closes.
 */
package com.cyrevik.app.carpool.dialogactivity;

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
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.facebook.drawee.view.SimpleDraweeView;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionNo;
import com.yanzhenjie.permission.PermissionYes;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;
import com.cyrevik.app.R;
import com.cyrevik.app.utils.StringUtils;

import java.util.List;

public class VehcleAceptActicity extends Activity implements View.OnClickListener {
    private Button startButton;

    private Context context;

    private String category;

    private RatingBar ratingBar;

    private Button callButton;

    private TextView titleView;

    private SimpleDraweeView headerView;

    private TextView nickView, vintageView, platesView;

    /**
     * Raw JSON text from the "extras" extra, parsed in bindData.
     */
    private String extras;

    /**
     * "Cvu-Accept" or "Txi-Accept" picks which section of extras is shown; any other value leaves
     * the title and fields as laid out.
     */
    private String channel;

    /**
     * The "vehicle" or "taxi" object from extras; it stays null if the channel matches neither or
     * parsing fails, and then granting the permission dials nothing.
     */
    JSONObject vehicleInfo;

    /**
     * Read from the "notifactionId" extra and parsed as an int before the notification is cleared.
     */
    private String notificationId;

    private void setupWindow() {
        // Taps outside the dialog do not close it, so the rider has to press one of the two
        // buttons.
        this.setFinishOnTouchOutside(false);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.vehicleacept_dialog);
        Display display = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Width 88% of the display, for example 950 on a 1080-wide display; the height stays as
        // the layout sets it.
        lp.width = (int) (display.getWidth() * 0.88);
        lp.alpha = 1.0f;
        getWindow().setAttributes(lp);
        getWindow().setGravity(Gravity.CENTER);
    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in; the call itself is placed by the
     * user.
     */
    private void dialPhone(String phoneNum) {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        Uri data = Uri.parse("tel:" + phoneNum);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(data);
        startActivity(intent);
    }

    private void initViews() {
        category = getIntent().getStringExtra("cate");
        startButton = (Button) findViewById(R.id.btn_start);
        callButton = (Button) findViewById(R.id.btn_call);
        ratingBar = (RatingBar) findViewById(R.id.ratingbar_Small);
        headerView = (SimpleDraweeView) findViewById(R.id.iv_header);
        titleView = (TextView) findViewById(R.id.tv_title);
        nickView = (TextView) findViewById(R.id.tv_nick);
        vintageView = (TextView) findViewById(R.id.tv_vintage);
        platesView = (TextView) findViewById(R.id.tv_plates);

        startButton.setOnClickListener(this);
        callButton.setOnClickListener(this);

    }

    /**
     * bindData must run after initViews, since it writes into the views found there.
     */
    private void bindData() {
        channel = getIntent().getStringExtra("channel");
        extras = getIntent().getStringExtra("extras");
        category = getIntent().getStringExtra("cate");
        notificationId = getIntent().getStringExtra("notifactionId");

        try {
            JSONObject jsonBean = JSON.parseObject(extras);
            // A missing channel or extras ends in the catch below, leaving the views as laid out.
            if (channel.equals("Cvu-Accept")) {
                titleView.setText("司机已接单-快车");
                vehicleInfo = jsonBean.getJSONObject("vehicle");
                nickView.setText(vehicleInfo.getString("member_nickname"));
                vintageView.setText(vehicleInfo.getString("vintage"));
                platesView.setText("车牌号 ： " + vehicleInfo.getString("plates"));
                headerView.setImageURI(vehicleInfo.getString("member_avatar"));
                ratingBar
                        .setRating(Float.parseFloat(vehicleInfo.getString("score")));

            } else if (channel.equals("Txi-Accept")) {
                titleView.setText("司机已接单-出租车");
                // Taxi payloads use "name" rather than "member_nickname" and have no vintage, so
                // that view is hidden.
                vehicleInfo = jsonBean.getJSONObject("taxi");
                nickView.setText(vehicleInfo.getString("name"));
                vintageView.setVisibility(View.GONE);
                platesView.setText("车牌号 ： " + vehicleInfo.getString("plates"));
                headerView.setImageURI(vehicleInfo.getString("member_avatar"));
                ratingBar
                        .setRating(Float.parseFloat(vehicleInfo.getString("score")));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setupWindow();
        initViews();
        bindData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_call:
                // The push notification is cleared before asking for the permission.
                if (!StringUtils.isEmpty(notificationId)) {
                    JPushInterface.clearNotificationById(this,
                            Integer.valueOf(notificationId));
                }
                // Request code 100 and callback(this) link the result to the @PermissionYes(100)
                // and @PermissionNo(100) methods below.
                AndPermission.with(this).requestCode(100)
                        .permission("android.permission.CALL_PHONE")
                        .callback(this)
                        .rationale(new RationaleListener() {
                            @Override
                            public void showRequestPermissionRationale(int requestCode, final Rationale rationale) {
                                com.yanzhenjie.alertdialog.AlertDialog
                                        .newBuilder(VehcleAceptActicity.this)
                                        .setTitle("友好提醒")
                                        .setMessage("允许”示例应用“在你使用该应用时拨打电话吗？")
                                        .setPositiveButton("好",
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(
                                                            DialogInterface dialog,
                                                            int which) {
                                                        // resume continues the system request, and cancel
                                                        // ends it with a denial.
                                                        rationale.resume();
                                                    }
                                                }
                                        )
                                        .setNegativeButton("不允许",
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(
                                                            DialogInterface dialog,
                                                            int which) {
                                                        rationale.cancel();
                                                    }
                                                }
                                        )
                                        .show();
                            }
                        })
                        .start();

                break;
            case R.id.btn_start:
                if (!StringUtils.isEmpty(notificationId)) {
                    JPushInterface.clearNotificationById(this,
                            Integer.valueOf(notificationId));
                }
                // Closes without setting a result.
                finish();
                break;
            default:
                break;
        }

    }

    /**
     * A plain denial does nothing; only a denial the user asked never to be asked again opens the
     * settings prompt.
     */
    @PermissionNo(100)
    private void getTokenNo(List<String> permission) {
        if (AndPermission.hasAlwaysDeniedPermission(this, permission)) {
            // Uses the library's settings dialog with the same request code; the negative button
            // only dismisses it.
            AndPermission.defaultSettingDialog(this, 100)
                    .setTitle("权限申请失败")
                    .setMessage("您拒绝了我们拨打电话的权限，请去设置中授权")
                    .setPositiveButton("好，去设置")
                    .setNegativeButton("我拒绝",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    dialog.dismiss();
                                }
                            }
                    )
                    .show();
        }
    }

    /**
     * Runs once CALL_PHONE is granted for request code 100 and dials the "mobile" field of the
     * bound section.
     */
    @PermissionYes(100)
    private void getTokenYes(List<String> permission) {
        if (vehicleInfo != null)
            dialPhone(vehicleInfo.getString("mobile"));
    }
}
