package com.cyrevik.app.carpool.vehicle;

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
 * Dialog-styled screen for one pushed ride request, where the driver can accept, refuse or call
 * the passenger. An order broadcast that arrives while the screen is open replaces the displayed
 * order.
 */
public class VehicleOrderActivity extends Activity implements
		View.OnClickListener {
	private Button startButton;// 接单
	private Button rightButton;// 拒绝
	private Button callButton;// 拨打电话
	private SimpleDraweeView avatarView;// 头像
	private TextView usernameView;// 昵称
	private TextView titleView; // 订单类型
	private TextView startView;// 起点
	private TextView endView; // 终点
	private TextView startTimeView;// 开始时间
	private String channel;// 类型
	private String extrasJson;// 内容
	private String source;// 订单来源
	private JSONObject information;// 订单
	private String category;
	private String notificationId;
	private String type;
	private Context context;
	private CAllVEHYUEMessageReceiver receiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setupWindow();
		initViews();
		loadOrderInfo();
	}

	private void setupWindow() {
		// Touches outside the window do not close it, so the driver has to answer with a button.
		setFinishOnTouchOutside(false);
		// requestWindowFeature must run before setContentView. Android throws if a feature is
		// requested after content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.vehicle_dialog_sure);
		Display display = getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams windowManager = getWindow().getAttributes();
		// The window is 88% of the display width, truncated to int. For example, a 1080 px display
		// gives 950.
		windowManager.width = (int) (display.getWidth() * 0.88); // 设置宽度
		windowManager.alpha = 1.0f;// 透明度
		getWindow().setAttributes(windowManager);
		getWindow().setGravity(Gravity.CENTER);
	}

	private void initViews() {
		// Registered here and unregistered in onDestroy. Both calls must stay paired.
		receiver = new CAllVEHYUEMessageReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
		intentFilter
				.addAction("com.cyrevik.app.CALLVEHYUEMESSAGERECEIVED_ACTION");
		// On API 33 and above, RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent by this
		// app.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, intentFilter, "com.cyrevik.app.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
		}
		category = getIntent().getStringExtra("cate");
		type = getIntent().getStringExtra("type");
		startButton = (Button) findViewById(R.id.btn_start);
		rightButton = (Button) findViewById(R.id.btn_right);
		callButton = (Button) findViewById(R.id.btn_call);
		avatarView = (SimpleDraweeView) findViewById(R.id.iv_avatar);
		usernameView = (TextView) findViewById(R.id.tv_username);
		titleView = (TextView) findViewById(R.id.tv_title);
		startView = (TextView) findViewById(R.id.tv_start);
		endView = (TextView) findViewById(R.id.tv_end);
		startTimeView = (TextView) findViewById(R.id.tv_start_time);
		startButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
		callButton.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}


	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onClick(View v) {
		if (information == null) {
			finish();
			return;
		}
		switch (v.getId()) {
		case R.id.btn_start:// 接单
			// Relies on information having been set from the push extras. For a category other
			// than cvu or txi, no request is sent but the notification is still cleared.
			if ("cvu".equals(category)) {
				acceptOrder(information.getString("id"),
						"https://cabs.carpool.example/mobile/vehicle/accept");
			} else if ("txi".equals(category)) {
				acceptOrder(information.getString("id"), "https://cabs.carpool.example/mobile/taxi/accept");
			}
			if (!StringUtils.isEmpty(notificationId)) {
				// notificationId arrives as a string and must be numeric, because Integer.valueOf
				// throws on anything else.
				JPushInterface.clearNotificationById(context,
						Integer.valueOf(notificationId));
			}
			break;
		case R.id.btn_right:// 拒绝
			if ("cvu".equals(category)) {
				refuseOrder(information.getString("id"),
						"https://cabs.carpool.example/mobile/vehicle/refuse");
			} else if ("txi".equals(category)) {
				refuseOrder(information.getString("id"),
						"https://cabs.carpool.example/mobile/taxi/refuse");
			}
			if (!StringUtils.isEmpty(notificationId)) {
				JPushInterface.clearNotificationById(context,
						Integer.valueOf(notificationId));
			}
			break;
		case R.id.btn_call:
			
			// Request code 100 ties this request to the @PermissionYes(100) and @PermissionNo(100)
			// methods, which callback(this) dispatches to.
			AndPermission.with(this)
	                  .requestCode(100)
	                   .permission(Manifest.permission.CALL_PHONE)
	                      .callback(this)
	                      .rationale(new RationaleListener() {
					   @Override
					public void showRequestPermissionRationale(int requestCode, final Rationale executor) {
						com.yanzhenjie.alertdialog.AlertDialog.newBuilder(VehicleOrderActivity.this)
	                           .setTitle("友好提醒")
	                      .setMessage("允许”畅行“在你使用该应用时拨打电话吗？")
	                      .setPositiveButton("好", new DialogInterface.OnClickListener() {
	                            @Override
	                            public void onClick(DialogInterface dialog, int which) {
	                            	 // resume continues the system permission request, and cancel
	                            	 // ends it as a denial.
	                            	 executor.resume();
	                            }
	                        })
	                        .setNegativeButton("不允许", new DialogInterface.OnClickListener() {
	                            @Override
	                            public void onClick(DialogInterface dialog, int which) {
	                            	 executor.cancel();
	                          }
	                        })
	                       .show();
					}
				}).start();
			break;

		}
	}
	
	/**
	 * A settings dialog is shown only when the denial is permanent. An ordinary denial does
	 * nothing.
	 */
	@PermissionNo(100)
	private void getTokenNo(List<String> grantedPermissions) {
	     // 用户否勾选了不再提示并且拒绝通过权限，如果是，则需要去设置中授权。
	    if (AndPermission.hasAlwaysDeniedPermission(this, grantedPermissions)) {
	          // 对没有权限的权限去设置中开启权限。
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
	 * Once the permission is granted, dials the telephone field of the current order.
	 */
	@PermissionYes(100)
	private void getTokenYes(List<String> grantedPermissions) {
		if (information == null) {
			return;
		}
		dial(information.getString("telephone"));
	}

	/**
	 * 加载订单数据
	 */
	private void loadOrderInfo() {
		channel = getIntent().getStringExtra("channel");
		extrasJson = getIntent().getStringExtra("extras");
		category = getIntent().getStringExtra("cate");
		notificationId = getIntent().getStringExtra("notifactionId");
		try {
			JSONObject assist = JSON.parseObject(extrasJson);
			// A null channel or bad JSON lands in the catch. An unknown channel leaves the views
			// empty and information null.
			if (channel.equals("Vehicle-Destine")) {
				titleView.setText("乘客行程-快车");
				information = assist.getJSONObject("information");
				source = information.getString("source");
				startView.setText(information.getString("origin"));
				endView.setText(information.getString("destination"));
				startTimeView.setText(information.getString("dptime"));
				usernameView.setText(information.getString("contacts"));
				avatarView.setImageURI(information.getString("avatar"));
			} else if (channel.equals("Taxi-Destine")) {
				titleView.setText("乘客行程-出租车");
				information = assist.getJSONObject("information");
				source = information.getString("source");
				startView.setText(information.getString("origin"));
				endView.setText(information.getString("destination"));
				startTimeView.setText(information.getString("dptime"));
				usernameView.setText(information.getString("contacts"));
				avatarView.setImageURI(information.getString("avatar"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 接单
	 */
	private void acceptOrder(String id, String url) {
		RequestParams params = new RequestParams();
		params.put("id", id);
		// The order's source is sent back together with its id.
		params.put("source", source);
		String s = params.toString();
		HttpHelper.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				Toast.makeText(context, "网络异常，请重试", Toast.LENGTH_LONG).show();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				JSONObject info = JSON.parseObject(new String(responseBody));
				int code = info.getIntValue("code");
				// Code 0 closes the dialog and hands off to the driver screen. Code 1062 means the
				// passenger cancelled, so the dialog closes. Code 1001 refreshes the device token
				// and keeps the dialog open.
				if (code == 0) {
					Toast.makeText(context, "接单成功", Toast.LENGTH_LONG).show();
					finish();
					ActivityManager am = (ActivityManager)context. getSystemService(Context.ACTIVITY_SERVICE);
					// Checks the top activity of the most recent task.
					List<ActivityManager.RunningTaskInfo> runningTasks = am.getRunningTasks(1);
					ComponentName cn = runningTasks.get(0).topActivity;
					// 司机页面已在前台时用广播通知，否则启动它
					if(DriverActiivity.class.getName().equals(cn.getClassName())){
						Intent broadcast = new Intent(
								"com.cyrevik.app.DRIVERMESSAGERECEIVED_ACTION");
						broadcast.putExtra("cate", category);
						broadcast.putExtra("startservername",category);
						context. sendBroadcast(broadcast);
					}else{
						Intent intent = new Intent(context,
								DriverActiivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.putExtra("cate", category);
						intent.putExtra("startservername",category);
						context.startActivity(intent);
					}
				} else if (code == 1001) {
					DeviceTokenUtils.gettoken(context);
				} else if (code == 1062) {
					Toast.makeText(context, "用户已取消呼叫", Toast.LENGTH_LONG).show();
					finish();
				}
			}
		});
	}

	/**
	 * 拒绝
	 */
	private void refuseOrder(String id, String url) {
		RequestParams params = new RequestParams();
		params.put("id", id);
		params.put("source", source);
		String s = params.toString();
		HttpHelper.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				Toast.makeText(context, "网络异常，请重试", Toast.LENGTH_LONG).show();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				JSONObject info = JSON.parseObject(new String(responseBody));
				int code = info.getIntValue("code");
				// Same result codes as accept, except that success only closes the dialog.
				if (code == 0) {
					Toast.makeText(context, "已拒绝", Toast.LENGTH_LONG).show();
					finish();
				} else if (code == 1001) {
					DeviceTokenUtils.gettoken(context);
				} else if (code == 1062) {
					Toast.makeText(context, "用户已取消呼叫", Toast.LENGTH_LONG).show();
					finish();
				}
			}
		});
	}

	private void dial(String Mobile) {

		Intent i = new Intent(Intent.ACTION_DIAL);
		Uri uri = Uri.parse("tel:" + Mobile);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.setData(uri);
		startActivity(i);

	}

	/**
	 * Updates the shown order in place for a newer request. category and the title keep their
	 * values from the launching intent.
	 */
	public class CAllVEHYUEMessageReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent data) {
			if ("com.cyrevik.app.CALLVEHYUEMESSAGERECEIVED_ACTION".equals(data
					.getAction())) {
				String channel = data.getStringExtra("channel");
				String extrasJson = data.getStringExtra("extras");
				// Replaced so that accepting or refusing clears the newest notification.
				notificationId = data.getStringExtra("notifactionId");
				try {
					JSONObject assist = JSON.parseObject(extrasJson);
					if (channel.equals("Vehicle-Destine")) {
						information = assist.getJSONObject("information");
						source = information.getString("source");
						startView.setText(information.getString("origin"));
						endView.setText(information.getString("destination"));
						startTimeView.setText(information.getString("dptime"));
						usernameView.setText(information.getString("contacts"));
						avatarView.setImageURI(information.getString("avatar"));
					} else if (channel.equals("Taxi-Destine")) {
						information = assist.getJSONObject("information");
						source = information.getString("source");
						startView.setText(information.getString("origin"));
						endView.setText(information.getString("destination"));
						startTimeView.setText(information.getString("dptime"));
						usernameView.setText(information.getString("contacts"));
						avatarView.setImageURI(information.getString("avatar"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
