/*
 * Shows a dialog-styled screen that offers a carpool order to the driver, filled from a push
 * payload, and lets them accept or refuse it over HTTP. onCreate sizes the window, binds the views
 * and registers a receiver. parseIntent then copies the payload's route, contact and price data
 * into fields and views. The receiver repeats that copy when a newer order is broadcast while the
 * screen is open, so the buttons act on the order last stored in information. Accepting posts the
 * order and then opens either the charging screen or the driver screen; refusing posts only for
 * directly assigned orders.
 */
package com.cyrevik.app.carpool.freecar;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import com.cyrevik.app.R;
import com.cyrevik.app.HttpHelper;
import com.cyrevik.app.carpool.DriverActiivity;
import com.cyrevik.app.carpool.dialogactivity.TravelchargingActivity;
import com.cyrevik.app.utils.BigDecimalUtils;
import com.cyrevik.app.utils.DateUtils2;
import com.cyrevik.app.utils.DeviceTokenUtils;
import com.cyrevik.app.utils.StringUtils;

import org.apache.http.Header;

public class FreeOrderActivity extends Activity implements View.OnClickListener {
	private Context mContext;
	private Button startButton, rightButton;// 接单按钮,右侧按钮
	private SimpleDraweeView avatarView;// 头像
	private TextView usernameView, titleView;// 用户姓名,标题,
	private TextView startView, endView;// 起点,终点
	private TextView startTimeView;// 出发时间
	/**
	 * channel holds the order kind ("Carpool-Destine" or "Carpool-Group-Destine") and decides
	 * whether the right button sends a refusal. notificationId is the push notification to clear,
	 * read from the "notifactionId" extra.
	 */
	private String channel, extras, cate, notificationId;
	/**
	 * Parsed "information" object of the current order; its "id" is what both accept and refuse
	 * send, so it must be set before either button is used.
	 */
	private JSONObject information;
	private String startLng, startLat, endLng, endLat;
	/**
	 * Starts as "0", which acceptOrder treats as having no quoted price. Parsing replaces it with
	 * the payload's top-level "price" value, or with null if that key is absent.
	 */
	private String price = "0";
	private String avatar, origin, destination, departure, contacts;
	private String source;

	/**
	 * Must run before any view lookup: requestWindowFeature is only accepted before
	 * setContentView, which is called here.
	 */
	private void initWindow() {
		// Keeps the dialog open on a tap outside it, so the driver has to press one of the two
		// buttons.
		setFinishOnTouchOutside(false);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.setContentView(R.layout.free_dialog_sure);
		Display display = this.getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams layoutParams = this.getWindow()
				.getAttributes();
		// Width is 88% of the screen, truncated to an int: on a 1080-pixel-wide display, 1080 *
		// 0.88 = 950.4, which gives 950.
		layoutParams.width = (int) (display.getWidth() * 0.88);
		layoutParams.alpha = 1.0f;// 设置本身透明度
		this.getWindow().setAttributes(layoutParams);
		this.getWindow().setGravity(Gravity.CENTER);
	}

	/**
	 * 初始化布局
	 */
	private void initViews() {
		// Registered here and unregistered in onDestroy, so the receiver only lives while this
		// screen exists.
		CAllFREEMessageReceiver = new CAllFREEMessageReceiver();
		IntentFilter CallArrivedIntentFilter = new IntentFilter();
		CallArrivedIntentFilter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
		CallArrivedIntentFilter
				.addAction("com.cyrevik.app.CALLFREEECEIVED_ACTION_ACTION");
		// From API 33 a runtime receiver must declare its export state; RECEIVER_NOT_EXPORTED
		// limits it to broadcasts from this app. On older versions, senders must instead hold the
		// named permission.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(CAllFREEMessageReceiver, CallArrivedIntentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(CAllFREEMessageReceiver, CallArrivedIntentFilter, "com.cyrevik.app.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
		}
		cate = getIntent().getStringExtra("cate");
		startButton = (Button) this.findViewById(R.id.btn_start);
		rightButton = (Button) this.findViewById(R.id.btn_right);
		avatarView = (SimpleDraweeView) findViewById(R.id.iv_avatar);
		usernameView = (TextView) findViewById(R.id.tv_username);
		titleView = (TextView) findViewById(R.id.tv_title);
		startView = (TextView) findViewById(R.id.tv_start);
		endView = (TextView) findViewById(R.id.tv_end);
		startTimeView = (TextView) findViewById(R.id.tv_start_time);
		startButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);

	}

	/**
	 * 司机拒绝接单
	 */
	private void refuseOrder(String orderId, String url) {
		RequestParams params = new RequestParams();
		params.put("id", orderId);
		params.put("source", source);
		params.toString();
		HttpHelper.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				// A failed request with no body has no server text to show, so the error's string
				// form is shown instead.
				String result = responseBody != null ? new String(responseBody) : String.valueOf(error);
				Toast.makeText(mContext, result, Toast.LENGTH_LONG).show();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String result = new String(responseBody);
				JSONObject resultObject = JSON.parseObject(result);
				int resultCode = resultObject.getIntValue("code");
				if (resultCode == 0) {
					Toast.makeText(mContext, "已拒绝", Toast.LENGTH_LONG)
							.show();
					finish();
				} else if (resultCode == 1062) {
					Toast.makeText(mContext, "乘客已取消该订单!", Toast.LENGTH_LONG)
							.show();
					finish();
				} else if (resultCode == 1001) {
					DeviceTokenUtils.gettoken(mContext);
				}
			}
		});
	}

	/**
	 * 司机接单
	 */
	private void acceptOrder(final String orderId, String url) {
		RequestParams params = new RequestParams();
		params.put("id", orderId);
		params.put("price", BigDecimalUtils.div(price ,"100", 2));
		params.put("source", source);
		params.toString();
		HttpHelper.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				String result = responseBody != null ? new String(responseBody) : String.valueOf(error);
				Toast.makeText(mContext, result, Toast.LENGTH_LONG).show();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String result = new String(responseBody);
				JSONObject resultObject = JSON.parseObject(result);
				int resultCode = resultObject.getIntValue("code");
				if (resultCode == 0) {
					Toast.makeText(mContext, "接单成功", Toast.LENGTH_LONG)
							.show();
					// finish() only marks this activity to close, so the routing below still runs
					// from the same callback.
					finish();
					// Reads the class name of the top activity in the most recent task, to decide
					// whether a driver screen is already showing.
					ActivityManager activityManager = (ActivityManager) mContext
							.getSystemService(Context.ACTIVITY_SERVICE);
					String runningActivity = activityManager
							.getRunningTasks(1).get(0).topActivity
							.getClassName();
					// With no quoted price (empty or "0") the driver must set the fare, so the
					// charging screen receives the full route and contact data. Otherwise the
					// order goes straight to the driving screen.
					if (StringUtils.isEmpty(price) || "0".equals(price)) {// 没有价格则弹出计费页面
						Intent intent = new Intent();
						intent.setClass(mContext,
								TravelchargingActivity.class);
						intent.putExtra("id", orderId);
						intent.putExtra("cate", "edc");// 订单类型
						intent.putExtra("LngA", startLng);
						intent.putExtra("LatA", startLat);
						intent.putExtra("LngB", endLng);
						intent.putExtra("LatB", endLat);
						intent.putExtra("departure", departure);
						intent.putExtra("destination", destination);
						intent.putExtra("origin", origin);
						intent.putExtra("avatar", avatar);
						intent.putExtra("contacts", contacts);
						intent.putExtra("type", "1");
						startActivity(intent);
					} else {// 否则跳转到驾车界面
						// When DriverActiivity is on top, a broadcast lets that existing screen
						// pick up the "edc" order instead of stacking a second copy.
						if ("com.cyrevik.app.carpool.DriverActiivity"
								.equals(runningActivity)) {
							Intent intent = new Intent(
									"com.cyrevik.app.DRIVERMESSAGERECEIVED_ACTION");
							intent.putExtra("cate", "edc");
							mContext.sendBroadcast(intent);
						} else {
							Intent i = new Intent(mContext,
									DriverActiivity.class);
							i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							i.putExtra("cate", "edc");
							mContext.startActivity(i);
						}
					}
				} else if (resultCode == 1060) {
					Toast.makeText(mContext, "已有司机接单!", Toast.LENGTH_LONG)
							.show();
					finish();
				} else if (resultCode == 1062) {
					Toast.makeText(mContext, "乘客已取消该订单!", Toast.LENGTH_LONG)
							.show();
					finish();
				} else if (resultCode == 1001) {
					DeviceTokenUtils.gettoken(mContext);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_start:// 接单
			// Accept uses the id of the latest parsed order. The notification is cleared right
			// after the request is posted, whether or not it later succeeds.
			acceptOrder(information.getString("id"),
					"https://api.carpool.example/mobile/carpool/accept");
			if (!StringUtils.isEmpty(notificationId))
				JPushInterface.clearNotificationById(FreeOrderActivity.this,
						Integer.valueOf(notificationId));
			break;
		case R.id.btn_right:// 拒绝
			if (!StringUtils.isEmpty(notificationId))
				JPushInterface.clearNotificationById(FreeOrderActivity.this,
						Integer.valueOf(notificationId));
			// Only a directly assigned order ("Carpool-Destine") is refused on the server. For a
			// group order the same button is labelled "关闭" and just closes the screen.
			if (channel.equals("Carpool-Destine"))
				refuseOrder(information.getString("id"),
						"https://api.carpool.example/mobile/carpool/refuse");
			else
				finish();
			break;
		}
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
			if (channel.equals("Carpool-Destine")) {// 指定订单,顺风车
				titleView.setText("乘客行程-顺风车");
				information = extrasObject.getJSONObject("information");
				// Price comes from the payload's top level, while the route and contact fields
				// come from its nested "information" object.
				price = extrasObject.getString("price");
				startLng = information.getString("olng");
				startLat = information.getString("olat");
				endLng = information.getString("dlng");
				endLat = information.getString("dlat");
				avatar = information.getString("avatar");
				origin = information.getString("origin");
				destination = information.getString("destination");
				departure = information.getString("departure");
				contacts = information.getString("contacts");
				source = information.getString("source");
				avatarView.setImageURI(information.getString("avatar"));
				startView.setText(information.getString("origin"));
				endView.setText(information.getString("destination"));
				// The departure value is passed through DateUtils2.getTime for display, while the
				// raw value stays in departure for the charging screen.
				startTimeView.setText(DateUtils2.getTime(information
						.getString("departure")));
				usernameView.setText(information.getString("contacts"));
				rightButton.setText("拒绝");
			} else if (channel
					.equals("Carpool-Group-Destine")) {// 组订单，顺风车
				titleView.setText("乘客行程-顺风车");
				information = extrasObject.getJSONObject("information");
				price = extrasObject.getString("price");
				startLng = information.getString("olng");
				startLat = information.getString("olat");
				endLng = information.getString("dlng");
				endLat = information.getString("dlat");
				avatar = information.getString("avatar");
				origin = information.getString("origin");
				destination = information.getString("destination");
				departure = information.getString("departure");
				contacts = information.getString("contacts");
				source = information.getString("source");
				avatarView.setImageURI(information.getString("avatar"));
				startView.setText(information.getString("origin"));
				endView.setText(information.getString("destination"));
				startTimeView.setText(DateUtils2.getTime(information
						.getString("departure")));
				usernameView.setText(information.getString("contacts"));
				rightButton.setText("关闭");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Receives in-app broadcasts of a newer order while this screen is open and overwrites the
	 * same fields and views that parseIntent sets, so later button presses act on the new order.
	 * It leaves the title and the right button's label unchanged.
	 */
	public class CAllFREEMessageReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intents) {
			if ("com.cyrevik.app.CALLFREEECEIVED_ACTION_ACTION".equals(intents
					.getAction())) {
				String receivedChannel = intents.getStringExtra("channel");
				String receivedExtras = intents.getStringExtra("extras");
				// notificationId is replaced before the channel is checked, so even an
				// unrecognised channel changes which notification the buttons clear.
				notificationId = intents.getStringExtra("notifactionId");
				JSONObject extrasObject;
				try {
					extrasObject = JSON.parseObject(receivedExtras);
					if (receivedChannel
							.equals("Carpool-Destine")) {// 指定订单,顺风车
						// channel changes only for a recognised kind, which keeps the
						// refuse-or-close choice in onClick matched to the stored order.
						channel = receivedChannel;
						information = extrasObject
								.getJSONObject("information");
						price = extrasObject.getString("price");
						startLng = information.getString("olng");
						startLat = information.getString("olat");
						endLng = information.getString("dlng");
						endLat = information.getString("dlat");
						avatar = information.getString("avatar");
						origin = information.getString("origin");
						destination = information.getString("destination");
						departure = information.getString("departure");
						contacts = information.getString("contacts");
						source = information.getString("source");

						startView.setText(information.getString("origin"));
						endView.setText(information.getString("destination"));
						startTimeView.setText(DateUtils2.getTime(information
								.getString("departure")));
						usernameView.setText(information.getString("contacts"));
						avatarView.setImageURI(information.getString("avatar"));
					} else if (receivedChannel
							.equals("Carpool-Group-Destine")) {// 组订单，顺风车
						channel = receivedChannel;
						information = extrasObject
								.getJSONObject("information");
						price = extrasObject.getString("price");
						startLng = information.getString("olng");
						startLat = information.getString("olat");
						endLng = information.getString("dlng");
						endLat = information.getString("dlat");
						avatar = information.getString("avatar");
						origin = information.getString("origin");
						destination = information.getString("destination");
						departure = information.getString("departure");
						contacts = information.getString("contacts");
						source = information.getString("source");
						startView.setText(information.getString("origin"));
						endView.setText(information.getString("destination"));
						startTimeView.setText(DateUtils2.getTime(information
								.getString("departure")));
						usernameView.setText(information.getString("contacts"));
						avatarView.setImageURI(information.getString("avatar"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	private CAllFREEMessageReceiver CAllFREEMessageReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = FreeOrderActivity.this;
		initWindow();
		initViews();
		parseIntent();
	}

	@Override
	protected void onDestroy() {
		// Unregistering a receiver that is not registered throws IllegalArgumentException, so this
		// must stay paired one-to-one with the registration in initViews.
		unregisterReceiver(CAllFREEMessageReceiver);
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

}
