/*
 * Shows the driver assigned to a carpool request and lets the rider call that driver or cancel the
 * trip. Driver details arrive as a JSON string in the "extras" extra, either in the starting
 * intent (initData) or in a later broadcast handled by the inner receiver. Both paths fill the
 * same views and set driverMobile and cddId. The call and cancel actions read those two fields, so
 * either action used before a "Cdd-Accept" payload is parsed reads them while they are still null.
 * Calls go through an AndPermission request whose result reaches the methods annotated with
 * request code 100.
 */
package com.cyrevik.app.carpool.cdd;

import android.Manifest;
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
import com.yanzhenjie.alertdialog.AlertDialog;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionNo;
import com.yanzhenjie.permission.PermissionYes;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;
import com.cyrevik.app.AppConfig;
import com.cyrevik.app.HttpHelper;
import com.cyrevik.app.R;
import com.cyrevik.app.activity.BaseActivity;
import com.cyrevik.app.time.CountDownView;
import com.cyrevik.app.ui.MainActivity;
import com.cyrevik.app.utils.DeviceTokenUtils;
import com.cyrevik.app.utils.StringUtils;

import java.util.List;

import org.apache.http.Header;

public class AlreadyCddActivity extends BaseActivity implements View.OnClickListener
{

	private             Context                   context;
	private             ImageView                 backView;
	private             TextView                  cancelView, driverNameView;
	private             TextView                  callDriverView, ageView, waitView;
	CountDownView                                 countDownView;
	private             SimpleDraweeView          headerImage;
	private             RatingBar                 ratingBar;
	/**
	 * Trip id taken from information.id of an accepted payload; cancelOrder sends it as the "id"
	 * parameter.
	 */
	private String cddId;
	private String extras, channel;
	/**
	 * Driver phone number from driver.mobile; it is dialled only after the CALL_PHONE request is
	 * granted.
	 */
	private String driverMobile;
	/**
	 * Held as a string and converted with Integer.valueOf to clear the matching JPush
	 * notification; each broadcast overwrites it.
	 */
	private String notificationId;
	/**
	 * Created and registered in initViews, unregistered in onDestroy.
	 */
	private AlreadyCddMessageReceiver messageReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alreadycdd);
		context = this;
		// initViews must run first: initData writes into the views it looks up there, and the
		// receiver registered there catches broadcasts sent after creation.
		initViews();
		initData();
	}


	private void initViews()
	{
		messageReceiver = new AlreadyCddMessageReceiver();
		IntentFilter filter = new IntentFilter();
		filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
		filter.addAction("com.cyrevik.app.AlreadyCddMESSAGERECEIVED_ACTION");
		// On API 33 and up the receiver is registered as not exported; older versions instead
		// require senders to hold the named permission, and the null handler makes onReceive run
		// on the main thread.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
		{
			registerReceiver(messageReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else
		{
			registerReceiver(messageReceiver, filter, "com.cyrevik.app.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
		}
		countDownView = (CountDownView) findViewById(R.id.countDownView);
		waitView = (TextView) findViewById(R.id.tv_waite);
		backView = (ImageView) findViewById(R.id.iv_back);
		callDriverView = (TextView) findViewById(R.id.tv_calldriver);
		cancelView = (TextView) findViewById(R.id.tv_comexinchen);
		ageView = (TextView) findViewById(R.id.tv_cddage);
		driverNameView = (TextView) findViewById(R.id.tv_nick);
		headerImage = (SimpleDraweeView) findViewById(R.id.iv_header);
		ratingBar = (RatingBar) findViewById(R.id.ratingbar_Small);

		backView.setOnClickListener(this);
		callDriverView.setOnClickListener(this);
		cancelView.setOnClickListener(this);

		// Start in the waiting state with the countdown hidden; initData and the receiver set this
		// same state again after filling in driver data.
		waitView.setText("等待司机");
		countDownView.setVisibility(View.INVISIBLE);
	}

	private void initData()
	{

		channel = getIntent().getStringExtra("channel");
		extras = getIntent().getStringExtra("extras");
		// Read under the key "notifactionId", the same key the receiver reads.
		notificationId = getIntent().getStringExtra("notifactionId");
		if (!StringUtils.isEmpty(notificationId))
		{
			JPushInterface.clearNotificationById(this, Integer.valueOf(notificationId));
		}
		// Any failure below, such as a null channel, a missing driver or information object, or a
		// non-numeric score, is caught and logged. Fields assigned before the failing step keep
		// their new values; for example, driverMobile is already set if information is missing.
		try
		{

			JSONObject extra = JSON.parseObject(extras);
			// Only the "Cdd-Accept" channel changes anything; other channels leave the screen as
			// initViews set it.
			if (channel.equals("Cdd-Accept"))
			{
				JSONObject driver = extra.getJSONObject("driver");
				JSONObject information = extra.getJSONObject("information");
				driverMobile = driver.getString("mobile");
				cddId = information.getString("id");
				String header = driver.getString("member_avatar");
				String name = driver.getString("name");
				String age = driver.getString("experience");
				String score = driver.getString("score");
				headerImage.setImageURI(header);
				driverNameView.setText(name);
				ageView.setText("驾龄 ：" + age);
				// The score is parsed as a float, so "4.5" becomes a rating of 4.5f.
				ratingBar.setRating(Float.parseFloat(score));
				waitView.setText("等待司机");
				countDownView.setVisibility(View.INVISIBLE);
			}

		} catch (Exception e)
		{
			e.printStackTrace();
		}

	}


	private void callPhone(String mobile)
	{

		// ACTION_DIAL opens the dialer with the number filled in, e.g. "tel:" followed by
		// driverMobile.
		Intent phoneIntent = new Intent("android.intent.action.DIAL");
		Uri data = Uri.parse("tel:" + mobile);
		phoneIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		phoneIntent.setData(data);
		startActivity(phoneIntent);
	}


	private void cancelOrder()
	{
		RequestParams requestParams = new RequestParams();
		requestParams.put("id", cddId);
		HttpHelper.post("https://cabs.carpool.example/mobile/info/cdd/cancel", requestParams, new AsyncHttpResponseHandler()
		{
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
			{
				// Any ACCESS-TOKEN response header with a non-empty value replaces the shared
				// AppConfig.accessToken before the body is read; the name match is case-sensitive.
				for (Header h : headers)
				{
					if (h.getName().equals("ACCESS-TOKEN"))
					{
						if (!StringUtils.isEmpty(h.getValue()))
						{
							AppConfig.accessToken = h.getValue();
						}
					}
				}
				// fastjson's getIntValue gives 0 when "code" is absent, so such a body takes the
				// success branch. 1050 closes the screen, 1051 to 1053 only show a toast, 1001
				// calls DeviceTokenUtils.gettoken, and any other code does nothing.
				JSONObject json_mix = JSON.parseObject(new String(responseBody));
				int     code = json_mix.getIntValue("code");

				if (code == 0)
				{
					// MainActivity is started before this screen finishes; the toast is still
					// shown after finish.
					startActivity(new Intent(context, MainActivity.class));
					finish();
					showToast2("取消订单成功");
				} else if (code == 1050)
				{
					finish();
					showToast2("行程未创建");

				} else if (code == 1051)
				{
					showToast2("行程未结束！");

				} else if (code == 1052)
				{
					showToast2("行程已开始，不能取消！");

				} else if (code == 1053)
				{
					showToast2("行程已结束！");

				} else if (code == 1001)
				{
					DeviceTokenUtils.gettoken(context);

				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
			                      Throwable error)
			{

			}
		});
	}

	/**
	 * AndPermission calls this for request code 100 when CALL_PHONE is refused. The settings
	 * dialog appears only when the refusal is permanent; otherwise nothing happens.
	 */
	@PermissionNo(100)
	private void getTokenNo(List<String> grantPermissions)
	{
		if (AndPermission.hasAlwaysDeniedPermission(this, grantPermissions))
		{
			AndPermission.defaultSettingDialog(this, 100).setTitle("权限申请失败").setMessage("您拒绝了我们拨打电话的权限，请去设置中授权").setPositiveButton("好，去设置").setNegativeButton("我拒绝", new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.dismiss();
				}
			}).show();
		}
	}

	/**
	 * AndPermission calls this for request code 100 once CALL_PHONE is granted; it dials whatever
	 * driverMobile holds at that moment.
	 */
	@PermissionYes(100)
	private void getTokenYes(List<String> grantPermissions)
	{
		callPhone(driverMobile);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	protected void onResume()
	{

		super.onResume();
	}


	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Matches the registration in initViews, so the receiver does not outlive the activity.
		if (messageReceiver != null)
		{
			unregisterReceiver(messageReceiver);
		}

	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.iv_back:
				finish();
				break;
			case R.id.tv_calldriver:

				// Request code 100 and callback(this) tie this request to getTokenYes and
				// getTokenNo. The rationale dialog lets the user resume or cancel the pending
				// request.
				AndPermission.with(this).requestCode(100).permission(Manifest.permission.CALL_PHONE).callback(this).rationale(new RationaleListener()
				{
					@Override
					public void showRequestPermissionRationale(int requestCode, final Rationale rationale)
					{
						// 这里使用自定义对话框
						AlertDialog.newBuilder(AlreadyCddActivity.this).setTitle("友好提醒").setMessage("允许”快捷拼车“在你使用该应用时拨打电话吗？").setPositiveButton("好", new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								rationale.resume();
							}
						}).setNegativeButton("不允许", new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								rationale.cancel();
							}
						}).show();
					}
				}).start();
				break;
			case R.id.tv_comexinchen:
				cancelOrder();

				break;

			default:
				break;
		}
	}

	/**
	 * Inner, non-static receiver, so it can write the activity's fields and views. It repeats
	 * initData's parsing for pushes that arrive while this screen is open.
	 */
	public class AlreadyCddMessageReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// The action check repeats the filter's, so any other intent delivered here is
			// ignored.
			if ("com.cyrevik.app.AlreadyCddMESSAGERECEIVED_ACTION".equals(intent.getAction()))
			{
				String channel = intent.getStringExtra("channel");
				String extras = intent.getStringExtra("extras");
				// Writes the outer notificationId field, replacing the value from the starting
				// intent.
				notificationId = intent.getStringExtra("notifactionId");
				if (!StringUtils.isEmpty(notificationId))
				{
					JPushInterface.clearNotificationById(AlreadyCddActivity.this.context, Integer.valueOf(notificationId));
				}
				try
				{

					JSONObject extra = JSON.parseObject(extras);
					if (channel.equals("Cdd-Accept"))
					{
						JSONObject driver = extra.getJSONObject("driver");
						JSONObject information = extra.getJSONObject("information");
						driverMobile = driver.getString("mobile");
						cddId = information.getString("id");
						String header = driver.getString("member_avatar");
						String name = driver.getString("name");
						String age = driver.getString("experience");
						String score = driver.getString("score");
						headerImage.setImageURI(header);
						driverNameView.setText(name);
						ageView.setText("驾龄 ：" + age);
						ratingBar.setRating(Float.parseFloat(score));
						waitView.setText("等待司机");
						countDownView.setVisibility(View.INVISIBLE);
					}

				} catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
	}
}
