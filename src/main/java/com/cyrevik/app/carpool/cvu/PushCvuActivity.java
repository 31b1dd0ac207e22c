/*
 * Shows a form for publishing a carpool trip: start and end places picked on a map screen, a
 * departure time picked from a wheel popup, contact phones and notes, plus a price fetched when
 * the screen opens. `onCreate` sets `context` before `initViews`, which fills the fields from
 * intent extras and the cached user info. `onClick` launches the map picker, swaps the two places
 * or opens the time popup. `onActivityResult` writes the chosen address into whichever side
 * `selectedField` marks. `publish` checks the form, posts it and, when the server returns code 0,
 * hands the returned order to the payment screen and closes this one.
 */
package com.cyrevik.app.carpool.cvu;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.cyrevik.app.R;
import com.cyrevik.app.AppConfig;
import com.cyrevik.app.activity.BaseActivity;
import com.cyrevik.app.HttpHelper;
import com.cyrevik.app.map.AddressBean;
import com.cyrevik.app.map.BMapActivity;
import com.cyrevik.app.ui.user.UserInfoCache;
import com.cyrevik.app.ui.pay.PayCarMesgActivity;
import com.cyrevik.app.utils.StringUtils;
import com.cyrevik.app.utils.DeviceTokenUtils;
import com.cyrevik.app.utils.DialogUtils;
import com.cyrevik.app.wheelview.DateTimePopupWindow;

import java.util.Calendar;

import org.apache.http.Header;

public class PushCvuActivity extends BaseActivity implements View.OnClickListener {
	private Context context;
	/**
	 * `selectedField` is "1" while the start place is being picked and "2" for the end place,
	 * because both map requests use request code 0.
	 */
	private String userId, price, startName, endName, startPlace, endPlace, selectedField;
	private double startLongitude, startLatitude, endLongitude, endLatitude;
	private EditText passengersInput, linkmanInput, contentInput, phoneInput,emergencyPhoneInput;
	private TextView startView, endView, timeView, amountView, topTimeView;
	private String dateTime;
	private Calendar calendar = Calendar.getInstance();

	/**
	 * Coordinates missing from the intent default to 0. The phone and contact fields are prefilled
	 * from `UserInfoCache`, so `context` must already be assigned when this runs.
	 */
	private void initViews() {
		userId = getIntent().getStringExtra("userid");
		startLongitude = getIntent().getDoubleExtra("startlongitude", 0);
		startLatitude = getIntent().getDoubleExtra("startlatitude", 0);
		endLongitude = getIntent().getDoubleExtra("endlongitude", 0);
		endLatitude = getIntent().getDoubleExtra("endlatitude", 0);
		startPlace = getIntent().getStringExtra("startplace");
		endPlace = getIntent().getStringExtra("endplace");
		dateTime = getIntent().getStringExtra("datatime");
		startName = getIntent().getStringExtra("startname");
		endName = getIntent().getStringExtra("endname");
		startView = (TextView) findViewById(R.id.et_start);
		endView = (TextView) findViewById(R.id.et_end);
		passengersInput =  (EditText) findViewById(R.id.et_place);
		linkmanInput =  (EditText) findViewById(R.id.et_linkman);
		contentInput =  (EditText) findViewById(R.id.et_content);
		timeView =  (TextView) findViewById(R.id.tv_time);
		phoneInput =  (EditText) findViewById(R.id.et_phone);
		emergencyPhoneInput =  (EditText) findViewById(R.id.et_phone2);
		topTimeView =  (TextView) findViewById(R.id.tv_toptime);
		amountView =  (TextView) findViewById(R.id.tv_amoney);
		startView.setOnClickListener(this);
		endView.setOnClickListener(this);
		findViewById(R.id.iv_replace).setOnClickListener(this);
		findViewById(R.id.re_time).setOnClickListener(this);
		findViewById(R.id.re_topTime).setOnClickListener(this);
		findViewById(R.id.btn_publish).setOnClickListener(this);
		if (!StringUtils.isEmpty(UserInfoCache.getInstance(context).getUserInfo("tel"))) {
			phoneInput.setText(UserInfoCache.getInstance(context).getUserInfo("tel"));
		}
		if (!StringUtils.isEmpty(UserInfoCache.getInstance(context).getUserInfo("username"))) {
			linkmanInput.setText(UserInfoCache.getInstance(context).getUserInfo("username"));
		}
		startView.setText(startPlace);
		endView.setText(endPlace);
		if (!StringUtils.isEmpty(endPlace)) {
			endView.setText(endPlace);
		}
		if (!StringUtils.isEmpty(dateTime)) {
			timeView.setText(dateTime);
		}
	}

	/**
	 * The swap button calls this with the current (start, end) values, so start takes the old end
	 * and end the old start. The arguments are evaluated before either field is written, so no
	 * temporary is needed.
	 */
	private void setPlaceNames(String name1, String name2) {
		startName = name2;
		endName = name1;
	}

	/**
	 * Same crossing as `setPlaceNames`: a start of 116.3 and an end of 121.4 become a start of
	 * 121.4 and an end of 116.3.
	 */
	private void setLongitudes(double longitude1, double longitude2) {
		startLongitude = longitude2;
		endLongitude = longitude1;
	}

	private void setLatitudes(double latitude1, double latitude2) {

		startLatitude = latitude2;
		endLatitude = latitude1;
	}

	/**
	 * Checks run in order and stop at the first failure with an error dialog. Both phone fields
	 * must be exactly 11 characters long.
	 */
	private void publish() {
		RequestParams params = new RequestParams();
		if (StringUtils.isEmpty(startView.getText())) {
			DialogUtils.showErrorDialog(this, "出发地不能为空");
			return;
		}
		if (StringUtils.isEmpty(endView.getText())) {
			DialogUtils.showErrorDialog(this, "目的地不能为空");
			return;
		}
		if (StringUtils.isEmpty(timeView.getText())) {
			DialogUtils.showErrorDialog(this, "请选择出发时间");
			return;
		}
		if (StringUtils.isEmpty(linkmanInput.getText())) {
			DialogUtils.showErrorDialog(this, "联系方式不能空");
			return;
		}
		if (phoneInput.getText().length() != 11) {
			DialogUtils.showErrorDialog(this, "请输入正确的联系方式");
			return;
		}
		if (emergencyPhoneInput.getText().length() != 11) {
			DialogUtils.showErrorDialog(this, "请输入紧急联系人电话");
			return;
		}
		if (StringUtils.isEmpty(phoneInput.getText())) {
			DialogUtils.showErrorDialog(this, "联系人不能为空");
			return;
		}

		params.put("origin", startView.getText());
		params.put("olng", startLongitude);
		params.put("olat", startLatitude);
		params.put("destination", endView.getText());
		params.put("dlng", endLongitude);
		params.put("dlat", endLatitude);
		params.put("oname", startName);
		params.put("dname", endName);
		// Passengers are sent only when entered; the description is sent even when blank.
		if (!StringUtils.isEmpty(passengersInput.getText())) {
			params.put("passengers", passengersInput.getText());
		}
		params.put("description", contentInput.getText());
		params.put("departure", timeView.getText());
		params.put("contacts", linkmanInput.getText());
		params.put("telephone", phoneInput.getText());
		params.put("emergency", emergencyPhoneInput.getText());
		params.toString();

		HttpHelper.post("https://app.carpool.example/mobile/info/cvu/publish", params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// Any non-empty ACCESS-TOKEN header replaces the global `AppConfig.accessToken`
				// used by later requests.
				for (Header header : headers) {
					if (header.getName().equals("ACCESS-TOKEN")) {
						if (!StringUtils.isEmpty(header.getValue())) {
							AppConfig.accessToken = header.getValue();
						}
					}
				}
				JSONObject objects = JSON.parseObject(new String(responseBody));
				int code = objects.getIntValue("code");
				// Code 0 carries the new order. Its info id is cached under "cvuinfoid", and the
				// amount, order number and name go to `PayCarMesgActivity` with type "cvu". This
				// screen then finishes, so Back does not return to the filled form. Code 1001
				// requests a new device token instead, and any other code is ignored without a
				// message.
				if (code == 0) {
					JSONObject data = objects.getJSONObject("data");
					String infoid = data.getString("infoid");
					UserInfoCache.getInstance(PushCvuActivity.this.context).setUserInfo("cvuinfoid", infoid);
					String money = data.getString("amount");
					String ordername = data.getString("name");
					String ordersn = data.getString("ordersn");
					Intent intent = new Intent();
					intent.setClass(context, PayCarMesgActivity.class);
					intent.putExtra("money", money);
					intent.putExtra("order", ordersn);
					intent.putExtra("userid", userId);
					intent.putExtra("type", "cvu");
					intent.putExtra("ordername", ordername);
					startActivity(intent);
					finish();
				} else if (code == 1001) {
					DeviceTokenUtils.gettoken(PushCvuActivity.this.context);
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				DialogUtils.showErrorDialog(PushCvuActivity.this, "发布失败，请重试");
			}
		});
	}

	/**
	 * Fetches the price for category "4" and shows it in the amount view with the yuan suffix.
	 * Parsing sits in a try block, so a malformed body leaves the amount view as it was.
	 */
	private void loadPrice() {
		RequestParams params = new RequestParams();
		params.put("cates", "4");
		HttpHelper.get("https://app.carpool.example/mobile/info/price", params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				for (Header header : headers) {
					if (header.getName().equals("ACCESS-TOKEN")) {
						if (!StringUtils.isEmpty(header.getValue())) {
							AppConfig.accessToken = header.getValue();
						}
					}
				}
				try {
					JSONObject result = JSON.parseObject(new String(responseBody));
					int code = result.getIntValue("code");

					if (code == 0) {
						price = result.getString("data");
						amountView.setText(price + "元");

					} else if (code == 1001) {
						DeviceTokenUtils.gettoken(PushCvuActivity.this.context);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// no body when the connection itself failed
				if (responseBody != null) {
					String error_response = new String(responseBody);

					showToast2(error_response);
				}
			}
		});

	}

	/**
	 * 隐藏虚拟键盘
	 */
	private void hideInputMethod() {
		try {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// `peekDecorView` returns null before the window's decor view exists, and then there
			// is no window token to hide the keyboard from.
			View v = getWindow().peekDecorView();
			if (null != v) {
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}
		} catch (Exception e) {
			Log.e("SocialMainAdapter", "hideInputManager Catch error,skip it!", e);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (data != null) {
			// The returned address title is shown in the field, while the address text becomes the
			// place name sent as "oname" or "dname".
			if (requestCode == 0) {
				AddressBean staticAddr = (AddressBean) data.getSerializableExtra("data");
				if (selectedField.equals("1")) {
					startView.setText(staticAddr.getTitle());
					startName = staticAddr.getAddress();
					startLongitude = staticAddr.getLongitude();
					startLatitude = staticAddr.getLatitude();
				} else if (selectedField.equals("2")) {
					endView.setText(staticAddr.getTitle());
					endName = staticAddr.getAddress();
					endLongitude = staticAddr.getLongitude();
					endLatitude = staticAddr.getLatitude();
				}
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		final Intent intent;
		switch (v.getId()) {
		// Swaps the visible texts, then the coordinates and names through the crossing setters, so
		// all three stay paired with the side they are shown on.
		case R.id.iv_replace:
			startPlace = startView.getText().toString();
			endPlace = endView.getText().toString();
			startView.setText(endPlace);
			endView.setText(startPlace);
			setLongitudes(startLongitude, endLongitude);
			setLatitudes(startLatitude, endLatitude);
			setPlaceNames(startName, endName);
			break;
		case R.id.btn_publish:
			publish();
			break;
		case R.id.et_start:
			selectedField = "1";
			intent = new Intent();
			intent.setClass(PushCvuActivity.this, BMapActivity.class);
			intent.putExtra("typename", "在哪儿");
			startActivityForResult(intent, 0);
			break;
		case R.id.et_end:
			selectedField = "2";
			intent = new Intent();
			intent.setClass(PushCvuActivity.this, BMapActivity.class);
			intent.putExtra("typename", "你要去哪儿");
			startActivityForResult(intent, 0);
			break;
		// Hides the keyboard before the picker popup is anchored to the bottom of the window.
		case R.id.re_time:
			hideInputMethod();
			DateTimePopupWindow dateTimePickDialog = new DateTimePopupWindow(context, true);
			dateTimePickDialog.showAtLocation(this.timeView, Gravity.BOTTOM, 0, 0);
			dateTimePickDialog.setDateClickListener(new DateTimePopupWindow.DateTimeClickListener() {
				@Override
				public void onClick(String date1, String date2, String date3, String date4, String date5) {
					// The month-day string's "月" becomes "-", and the first two characters are
					// read as the month, so they must be digits. `Calendar.MONTH` is zero-based,
					// hence the +1. If the chosen month is earlier than the current one, the trip
					// is taken to fall in next year: picking month 01 while the current month is
					// 12 gives 1 < 12, so the year string is incremented by one. The text becomes
					// year-month-day hour:minute, with the unit characters removed.
					date3 = date3.replace("月", "-");
					int month = calendar.get(Calendar.MONTH) + 1;
					if (Integer.valueOf(date3.substring(0, 2)) < month) {
						date1 = (Integer.valueOf(date1) + 1) + "";
					}
					timeView.setText(date1 + "-" + date3.replaceAll("日", "") + " " + date4.replace("时", "") + ":" + date5.replace("分", ""));
				}
			});
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		title = "CallSpecialActivity";
		setContentView(R.layout.activity_callspecial);
		context = this;
		initViews();
		// The restored `selectedField` lets a map result that arrives after the activity was
		// recreated still go to the right side.
		if (savedInstanceState != null) {
			selectedField = savedInstanceState.getString("selectedField");
		}
		loadPrice();
	}

	/**
	 * Saves which side the pending map pick belongs to, for `onCreate` to restore.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("selectedField", selectedField);
	}

	/**
	 * `title` names the page in the analytics page-start and page-end events.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(title);
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(title);
		MobclickAgent.onResume(this);
	}

}
