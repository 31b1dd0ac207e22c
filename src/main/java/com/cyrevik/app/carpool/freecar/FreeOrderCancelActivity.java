/*
 * Shows a dialog-styled notice that a passenger cancelled a trip, filled from a push payload for
 * one of four channels: carpool, express car, taxi or designated driver. onCreate sizes the
 * window, binds the views and fills them through parseIntent. The single close button clears the
 * push notification and finishes. It then passes the launch intent's cate to the driver screen,
 * either by broadcast to one already on top or by starting a new one.
 */
package com.cyrevik.app.carpool.freecar;

import android.app.Activity;
import android.app.ActivityManager;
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
import com.cyrevik.app.R;
import com.cyrevik.app.carpool.DriverActiivity;
import com.cyrevik.app.utils.StringUtils;

public class FreeOrderCancelActivity extends Activity implements View.OnClickListener {
	private Context mContext;
	private Button rightButton;// 关闭按钮
	private SimpleDraweeView avatarView;// 头像
	private TextView usernameView, titleView;// 用户姓名,标题,
	private TextView startView, endView;// 起点,终点
	private TextView startTimeView;// 出发时间
	/**
	 * cate is taken unchanged from the launch intent and forwarded to the driver screen when the
	 * notice is closed.
	 */
	private String channel, extras, cate, notificationId;
	private JSONObject information;

	/**
	 * requestWindowFeature must come before setContentView, so this runs before initViews looks up
	 * any view. The window is then set to 88% of the screen width and centred.
	 */
	private void initWindow() {
		setFinishOnTouchOutside(false);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.setContentView(R.layout.freeorder_cancel_dialog);
		Display display = this.getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams layoutParams = this.getWindow()
				.getAttributes();
		layoutParams.width = (int) (display.getWidth() * 0.88);
		layoutParams.alpha = 1.0f;// 设置本身透明度
		this.getWindow().setAttributes(layoutParams);
		this.getWindow().setGravity(Gravity.CENTER);
	}

	/**
	 * 初始化布局
	 */
	private void initViews() {

		rightButton = (Button) this.findViewById(R.id.btn_right);
		avatarView = (SimpleDraweeView) findViewById(R.id.iv_avatar);
		usernameView = (TextView) findViewById(R.id.tv_username);
		titleView = (TextView) findViewById(R.id.tv_title);
		startView = (TextView) findViewById(R.id.tv_start);
		endView = (TextView) findViewById(R.id.tv_end);
		startTimeView = (TextView) findViewById(R.id.tv_start_time);

		rightButton.setOnClickListener(this);

	}

	/**
	 * jpush通知解析
	 */
	private void parseIntent() {
		channel = getIntent().getStringExtra("channel");
		extras = getIntent().getStringExtra("extras");
		cate = getIntent().getStringExtra("cate");
		notificationId = getIntent().getStringExtra("notifactionId");
		JSONObject extrasObject;
		try {
			extrasObject = JSON.parseObject(extras);
			if (channel.equals("Carpool-Cancel")) {// 顺风车取消
				titleView.setText("乘客取消行程-顺风车");
				information = extrasObject.getJSONObject("information");
				startView.setText(information.getString("origin"));
				endView.setText(information.getString("destination"));
				startTimeView.setText((information.getString("dptime")));
				usernameView.setText(information.getString("contacts"));
				avatarView.setImageURI(information.getString("avatar"));

			} else if (channel.equals("Vehicle-Cancel")) {// 快车取消订单
				information = extrasObject.getJSONObject("information");
				startView.setText(information.getString("origin"));
				endView.setText(information.getString("destination"));
				startTimeView.setText((information.getString("dptime")));
				usernameView.setText(information.getString("contacts"));
				avatarView.setImageURI(information.getString("avatar"));
				titleView.setText("乘客取消行程-快车");

			} else if (channel.equals("Taxi-Cancel")) {// 出租车取消订单
				information = extrasObject.getJSONObject("information");
				startView.setText(information.getString("origin"));
				endView.setText(information.getString("destination"));
				startTimeView.setText((information.getString("dptime")));
				usernameView.setText(information.getString("contacts"));
				avatarView.setImageURI(information.getString("avatar"));
				titleView.setText("乘客取消行程-出租车");
			} else if (channel.equals("Driver-Cancel")) {// 代驾取消订单
				information = extrasObject.getJSONObject("information");
				startView.setText(information.getString("origin"));
				endView.setText(information.getString("destination"));
				startTimeView.setText((information.getString("dptime")));
				usernameView.setText(information.getString("contacts"));
				avatarView.setImageURI(information.getString("avatar"));
				titleView.setText("乘客取消行程-代驾");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.btn_right:// 关闭

			// Integer.valueOf needs the notification id to be a decimal integer string; any other
			// text throws NumberFormatException.
			if (!StringUtils.isEmpty(notificationId))
				JPushInterface.clearNotificationById(FreeOrderCancelActivity.this,
						Integer.valueOf(notificationId));
			// finish() does not stop this method, so the routing below still runs while the dialog
			// closes.
			finish();
			ActivityManager activityManager = (ActivityManager) this.mContext
					.getSystemService(Context.ACTIVITY_SERVICE);
			// The top activity of the most recent task decides the route. An open DriverActiivity
			// gets a broadcast carrying cate; otherwise a new one is started with it.
			String runningActivity = activityManager.getRunningTasks(1).get(0).topActivity
					.getClassName();
			if ("com.cyrevik.app.carpool.DriverActiivity"
					.equals(runningActivity)) {
				Intent intent = new Intent(
						"com.cyrevik.app.DRIVERMESSAGERECEIVED_ACTION");
				intent.putExtra("cate", cate);
				mContext.sendBroadcast(intent);
			} else {
				Intent i = new Intent(mContext, DriverActiivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				i.putExtra("cate", cate);
				mContext.startActivity(i);
			}
			break;

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// mContext must be set before onClick can use it. parseIntent runs last because it writes
		// into the views that initViews binds.
		super.onCreate(savedInstanceState);
		mContext = FreeOrderCancelActivity.this;
		initWindow();
		initViews();
		parseIntent();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

}
