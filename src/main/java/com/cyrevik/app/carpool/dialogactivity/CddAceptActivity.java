/*
 * Shows a centered, untitled dialog-style screen for a Cdd-Accept push, filled with the driver's
 * nickname, driving experience, avatar and rating from the JSON in the extras string. onCreate
 * must call setupWindow, bindViews and readExtras in that order, because readExtras writes into
 * the views that bindViews looks up. readExtras also keeps the driver object in driverInfo for the
 * call button. Tapping that button clears the push notification and asks AndPermission for
 * CALL_PHONE under request code 100. The annotated callbacks then either open the dialer with the
 * driver's mobile number or, after a lasting refusal, offer the settings screen.
 */
package com.cyrevik.app.carpool.dialogactivity;

import android.Manifest;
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

public class CddAceptActivity extends Activity implements View.OnClickListener{
	private Context context;

	private Button callButton;
	private Button startButton;

	private SimpleDraweeView avatarView;
	private TextView nameView;
	private RatingBar ratingBar;
	private TextView ageView;

	private String channel;
	private String extras;
	private String notificationId;


	/**
	 * The feature
	 * request must come before setContentView or the platform throws. The width is 88% of the
	 * display, e.g. 1080 px gives 950 px.
	 */
	private void setupWindow(){
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.cddacept_dialog);
		Display d = getWindowManager().getDefaultDisplay(); 	//为获取屏幕宽、高
		WindowManager.LayoutParams p = getWindow().getAttributes(); 		//获取对话框当前的参数值
		p.width = (int) (d.getWidth() * 0.88); 		//宽度为屏幕的88%
		p.alpha = (float) 1; 					//设置本身透明度
		getWindow().setAttributes(p); 				//设置生效
		getWindow().setGravity(Gravity.CENTER); 			//设置居中
	}

	/**
	 * Driver object from the push extras. It stays null unless readExtras saw the Cdd-Accept
	 * channel and found a driver key, so every reader must null-check it.
	 */
	JSONObject driverInfo;

	/**
	 * ACTION_DIAL only opens the dialer with the number filled in and does not place the call.
	 * Here it is reached only through the CALL_PHONE grant callback.
	 */
	private void dial(String mobile){
		Intent intent = new Intent(Intent.ACTION_DIAL);
		Uri data = Uri.parse("tel:" +mobile);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setData(data);
		startActivity(intent);
	}

	private void bindViews(){
		startButton = (Button) findViewById(R.id.btn_start);
		callButton = (Button) findViewById(R.id.btn_call);
		avatarView = (SimpleDraweeView) findViewById(R.id.iv_header);
		nameView = (TextView) findViewById(R.id.tv_nick);
		ratingBar = (RatingBar) findViewById(R.id.ratingbar_Small);
		ageView = (TextView) findViewById(R.id.tv_cddage);

		startButton.setOnClickListener(this);
		callButton.setOnClickListener(this);
	}

	/**
	 * Reads the three extras by key; the notification id key is spelled notifactionId and must
	 * match the sender exactly. A null channel or extras string, or a missing driver key, throws
	 * inside the try and is only printed. The views then keep their layout defaults.
	 */
	private void readExtras(){
		channel = getIntent().getStringExtra("channel");
		extras = getIntent().getStringExtra("extras");
		notificationId = getIntent().getStringExtra("notifactionId");

		try {
			JSONObject obj = JSON.parseObject(extras);
			// Any other channel leaves driverInfo null and the dialog unfilled, so the call button
			// does nothing after a grant.
			if(channel.equals("Cdd-Accept")){
				driverInfo = obj.getJSONObject("driver");
				nameView.setText(driverInfo.getString("member_nickname"));
				ageView.setText("驾龄 ： "+ driverInfo.getString("experience"));
				avatarView.setImageURI(driverInfo.getString("member_avatar"));
				// score must be a decimal string such as "4.5". Otherwise the parse throws and the
				// rating stays at its layout default.
				ratingBar.setRating(Float.parseFloat(driverInfo.getString("score")));

			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * AndPermission calls this for request 100 on refusal. The settings dialog appears only when
	 * AndPermission reports the permission as always denied. After a plain refusal nothing is
	 * shown, and tapping call again asks anew.
	 */
	@PermissionNo(100)
	private void getTokenNo(List<String> permissions) {
		// 申请权限被拒绝。
		if (AndPermission.hasAlwaysDeniedPermission(this, permissions)) {
			// 自定义要提示的内容。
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

	/**
	 * Found by AndPermission through the callback(this) registration and matched to the request by
	 * code 100.
	 */
	@PermissionYes(100)
	private void getTokenYes(List<String> grantPermissions) {
		// Needs driverInfo from readExtras, which is only set when the screen was opened from a
		// Cdd-Accept push.
		if (driverInfo != null)
			dial(driverInfo.getString("mobile"));
	}

	@Override
	public void onClick(View v){
		// Both buttons clear the tray notification first when an id came with the intent. The id
		// must be a decimal integer string for Integer.valueOf.
		switch(v.getId()){
			case R.id.btn_start:
				if(!StringUtils.isEmpty(notificationId))
					JPushInterface.clearNotificationById(this, Integer.valueOf(notificationId));
				// The start button only closes the dialog; it makes no request.
				this.finish();
				break;

			case R.id.btn_call:
				if(!StringUtils.isEmpty(notificationId))
					JPushInterface.clearNotificationById(this, Integer.valueOf(notificationId));
				// Request code 100 links this request to the @PermissionNo(100) and
				// @PermissionYes(100) methods above. The dialog stays open while the permission
				// flow runs.
				AndPermission.with(this)
						.requestCode(100)
						.permission(Manifest.permission.CALL_PHONE)
						.callback(this)
						.rationale(new RationaleListener() {
							@Override
							public void showRequestPermissionRationale(int requestCode, final Rationale rationale) {
								com.yanzhenjie.alertdialog.AlertDialog.newBuilder(CddAceptActivity.this)
										.setTitle("友好提醒")
										.setMessage("允许”示例出行“在你使用该应用时拨打电话吗？")
										.setPositiveButton("好", new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												// 如果用户继续：
												rationale.resume();
											}
										})
										.setNegativeButton("不允许", new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												// 如果用户中断：
												rationale.cancel();
											}
										}).show();
							}
						})
						.start();

				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		context = this;
		setupWindow();
		bindViews();
		readExtras();
	}

	@Override
	protected void onDestroy(){
		super.onDestroy();
	}

	@Override
	protected void onPause(){
		super.onPause();
	}

}
