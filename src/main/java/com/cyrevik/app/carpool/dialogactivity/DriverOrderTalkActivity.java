/*
 * Shows a centered dialog-style screen that offers a driver a passenger's trip from a Driver-Push
 * or Driver-Match-Success push and lets the driver grab it. readExtras copies the information
 * object from the extras JSON into the views, into orderId, and into driverLat and driverLng. The
 * start button passes these to grabOrder, which posts them through HttpHelper and acts on the code
 * field of the JSON reply. On code 0 the dialog closes and DriverActiivity gets cate "cdd": by
 * broadcast when it is the top activity, otherwise by being launched. onCreate must run
 * setupWindow, bindViews and readExtras in that order so the views exist before they are filled.
 */
package com.cyrevik.app.carpool.dialogactivity;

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
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.cyrevik.app.R;
import com.cyrevik.app.carpool.DriverActiivity;
import com.cyrevik.app.HttpHelper;
import com.cyrevik.app.utils.StringUtils;
import com.cyrevik.app.utils.ToastUtils;

import org.apache.http.Header;

public class DriverOrderTalkActivity extends Activity implements View.OnClickListener{
	private Button rightButton;
	private Button startButton;

	private Context context;

	private SimpleDraweeView avatarView;
	private TextView usernameView;
	private TextView startView;
	private TextView titleView;
	private TextView endView;
	private TextView startTimeView;

	private String channel;
	private String extras;

	private String orderId;
	private String source;
	/**
	 * These are boxed Floats, so null marks a value that readExtras never set. That happens when
	 * the channel matched neither case or when dlat or dlng is absent, because Float.valueOf(null)
	 * throws.
	 */
	private Float driverLat;
	private Float driverLng;

	private String type;
	private String notificationId;

	/**
	 * With finish-on-touch-outside off, a stray tap beside the window does not dismiss the offer.
	 * The width is 88% of the display, e.g. 720 px gives 633 px.
	 */
	private void setupWindow(){
		setFinishOnTouchOutside(false);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.driverordertalk_dialog);
		Display d = getWindowManager().getDefaultDisplay(); 	//为获取屏幕宽、高
		WindowManager.LayoutParams p = getWindow().getAttributes(); 		//获取对话框当前的参数值
		p.width = (int) (d.getWidth() * 0.88); 		//宽度为屏幕的88%
		p.alpha = (float) 1; 					//设置本身透明度
		getWindow().setAttributes(p); 				//设置生效
		getWindow().setGravity(Gravity.CENTER); 			//设置居中
	}

	/**
	 * The callbacks run later, so the dialog stays open until the server replies. A failed request
	 * only shows a toast and keeps the dialog open for another try. A reply whose code is not 0,
	 * 1062 or 1060 also leaves it open with no message.
	 */
	private void grabOrder(String url, String passagerId, float startlng, float startlat){
		RequestParams params = new RequestParams();
		params.put("info_id", passagerId);
		params.put("lng", startlng);
		params.put("lat", startlat);

		params.toString();
		HttpHelper.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				ToastUtils.showShort(DriverOrderTalkActivity.this, "抢单失败");
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				// new String(byte[]) decodes with the platform default charset before fastjson
				// parses the reply.
				String jsonCallDriver = new String(response);

				JSONObject obj = JSON.parseObject(jsonCallDriver);
				int codeVal = obj.getIntValue("code");

				if(codeVal == 0){
					ToastUtils.showShort(DriverOrderTalkActivity.this, "抢单成功");
					// finish only schedules the close, so context is still usable for the
					// broadcast or launch below.
					DriverOrderTalkActivity.this.finish();

					String cateVal = "cdd";
					Context c = context;
					ActivityManager am = (ActivityManager) c .getSystemService(Context.ACTIVITY_SERVICE);
					// This reads the top activity of the most recent task by class name. The
					// string must match DriverActiivity's full name exactly, so renaming or moving
					// that class sends every grab to the startActivity branch.
					String cmpName = am.getRunningTasks(1).get(0).topActivity.getClassName();
					if ("com.cyrevik.app.carpool.DriverActiivity".equals(cmpName)) {
						// 说明DriverActiivity没有被遮挡，通过sendbroadcast 发送给DriverActiivity就可以了；
						Intent intent = new Intent("com.cyrevik.app.DRIVERMESSAGERECEIVED_ACTION");
						intent.putExtra("cate", cateVal);
						intent.putExtra("startservername", cateVal);
						context.sendBroadcast(intent);
					}else{
						// Both branches put the same cate and startservername extras, both "cdd",
						// so DriverActiivity gets the same data by either route.
						Intent intent = new Intent(context, DriverActiivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.putExtra("cate", cateVal);
						intent.putExtra("startservername", cateVal);
						context.startActivity(intent);
					}
				}else if(codeVal == 1062){
					ToastUtils.showShort(DriverOrderTalkActivity.this, "用户已取消该订单");
					DriverOrderTalkActivity.this.finish();
				}else if(codeVal == 1060){
					ToastUtils.showShort(DriverOrderTalkActivity.this, "该行程已被抢单 ");
					DriverOrderTalkActivity.this.finish();
				}
			}
		});
	}

	/**
	 * This also reads the type extra before the views are looked up.
	 */
	private void bindViews(){
		type = getIntent().getStringExtra("type");
		avatarView = (SimpleDraweeView) findViewById(R.id.iv_avatar);
		usernameView = (TextView) findViewById(R.id.tv_username);
		startView = (TextView) findViewById(R.id.tv_start);
		titleView = (TextView) findViewById(R.id.tv_title);
		endView = (TextView) findViewById(R.id.tv_end);
		startTimeView = (TextView) findViewById(R.id.tv_start_time);
		rightButton = (Button) findViewById(R.id.btn_right);
		startButton = (Button) findViewById(R.id.btn_start);

		rightButton.setOnClickListener(this);
		startButton.setOnClickListener(this);
	}

	/**
	 * Both channels fill the same fields in the same way from the information object. Any other
	 * channel leaves the title, texts and fields as they were. A throw partway stops at that
	 * point. For example, a non-numeric dlng leaves orderId, source and driverLat set, driverLng
	 * null and the views unfilled.
	 */
	private void readExtras(){
		channel = getIntent().getStringExtra("channel");
		extras = getIntent().getStringExtra("extras");
		notificationId = getIntent().getStringExtra("notifactionId");
		try {
			JSONObject obj = JSON.parseObject(extras);
			if(channel.equals("Driver-Push")){
				titleView.setText("用户行程-代驾");
				orderId = obj.getJSONObject("information").getString("id");
				source = obj.getJSONObject("information").getString("source");
				driverLat = Float.valueOf(obj.getJSONObject("information").getString("dlat"));
				driverLng = Float.valueOf(obj.getJSONObject("information").getString("dlng"));

				avatarView.setImageURI(obj.getJSONObject("information").getString("avatar"));
				usernameView.setText(obj.getJSONObject("information").getString("contacts"));
				startView.setText(obj.getJSONObject("information").getString("origin"));
				endView.setText(obj.getJSONObject("information").getString("destination"));
				startTimeView.setText(obj.getJSONObject("information").getString("dptime"));
			}else if(channel.equals("Driver-Match-Success")){
				titleView.setText("用户行程-代驾");
				orderId = obj.getJSONObject("information").getString("id");
				source = obj.getJSONObject("information").getString("source");
				driverLat = Float.valueOf(obj.getJSONObject("information").getString("dlat"));
				driverLng = Float.valueOf(obj.getJSONObject("information").getString("dlng"));

				avatarView.setImageURI(obj.getJSONObject("information").getString("avatar"));
				usernameView.setText(obj.getJSONObject("information").getString("contacts"));
				startView.setText(obj.getJSONObject("information").getString("origin"));
				endView.setText(obj.getJSONObject("information").getString("destination"));
				startTimeView.setText(obj.getJSONObject("information").getString("dptime"));
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v){
		switch(v.getId()){
			// Dismisses the offer without contacting the server.
			case R.id.btn_right:
				if(!StringUtils.isEmpty(notificationId))
					JPushInterface.clearNotificationById(this, Integer.valueOf(notificationId));
				finish();
				break;
			case R.id.btn_start:
				// The notification is cleared before the network call, so even a failed grab
				// removes the tray entry.
				if(!StringUtils.isEmpty(notificationId))
					JPushInterface.clearNotificationById(this, Integer.valueOf(notificationId));
				String grabOrderDriverUrl = "https://cabs.example/mobile/driver/response";
				// driverLng and driverLat stay null if readExtras failed, and then nothing is sent.
				// The argument order is longitude then latitude, to match grabOrder.
				if(driverLng == null || driverLat == null){
					ToastUtils.showShort(this, "抢单失败");
					break;
				}
				grabOrder(grabOrderDriverUrl, orderId, driverLng, driverLat);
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
