/*
 * Collects a passenger's ride request (start and end places with coordinates, departure time,
 * passenger count, contact details, optional pin-to-top duration) and posts it to the server. The
 * intent extras and the cached user info pre-fill the form in initData. Map picks, the swap button
 * and the date picker then update the fields, which publish() validates and sends. Every server
 * response hands back any non-empty ACCESS-TOKEN header to the shared AppConfig.accessToken, and
 * code 1001 triggers DeviceTokenUtils.gettoken. After a successful publish the screen either opens
 * payment or the posted detail and then finishes.
 */
package com.cyrevik.app.carpool.pfc;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.cyrevik.app.R;
import com.cyrevik.app.activity.BaseActivity;
import com.cyrevik.app.AppConfig;
import com.cyrevik.app.carpool.bus.util.CounterView;
import com.cyrevik.app.carpool.bus.util.OnCountChangeListener;
import com.cyrevik.app.HttpHelper;
import com.cyrevik.app.domain.Lesson;
import com.cyrevik.app.map.AddressBean;
import com.cyrevik.app.map.BMapActivity;
import com.cyrevik.app.ui.AgreeOnActivity;
import com.cyrevik.app.ui.user.UserInfoCache;
import com.cyrevik.app.ui.pay.PayCarMesgActivity;
import com.cyrevik.app.utils.StringUtils;
import com.cyrevik.app.utils.DeviceTokenUtils;
import com.cyrevik.app.utils.DateUtils2;
import com.cyrevik.app.utils.DialogUtils;
import com.cyrevik.app.utils.PhoneUtils;
import com.cyrevik.app.wheelview.LimitedDateTimePopupWindow;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.Header;

/**
 * 人找车信息发布
 */
public class PerSonForCarActivity extends BaseActivity implements
		View.OnClickListener {

	private TextView startView;
	private TextView endView;
	private EditText phoneEdit;
	private EditText contactEdit;
	private EditText contentEdit;

	private CounterView counterView;
	/**
	 * Starts at 1 and changes only through counterCallback, so a user who never touches the
	 * counter publishes 1 passenger.
	 */
	private int passengerCount = 1;
	private TextView timeView;
	private Context context;
	private TextView topTimeView;
	private TextView agreementView;
	private TextView amountView;
	private Calendar calendar = Calendar.getInstance();
	/**
	 * Set to "1" or "2" just before a map pick is launched, so onActivityResult knows which end of
	 * the trip the returned address belongs to.
	 */
	private String pickTarget;
	/**
	 * Stays null until an item in the pin-to-top dialog is tapped, and publish() sends "longtime"
	 * only when it is set.
	 */
	private Lesson selectedTopTime;
	private String price;
	/**
	 * Index i in this list lines up with index i of the dialog's item labels, which is how the
	 * dialog's "which" finds the chosen entry.
	 */
	private List<Lesson> topTimeItems = new ArrayList<Lesson>();

	private double startLongitude, startLatitude;
	private double endLongitude, endLatitude;
	private String startName, endName;
	private String startPlace, endPlace, dateTime;
	private OnCountChangeListener counterCallback = new OnCountChangeListener() {

		@Override
		public void change(int count) {
			passengerCount = count;
		}
	};

	/**
	 * 设置经度：第一个参数成为目的地经度，第二个参数成为出发地经度
	 */
	private void setLongitudes(double longitude, double latitude) {
		// The assignments cross over, so calling this with (start, end) swaps the two values; both
		// arguments are read before any field changes.
		startLongitude = latitude;
		endLongitude = longitude;
	}

	/**
	 * With (startName, endName) as arguments this swaps the two names, which matches the
	 * coordinate swaps in the replace handler.
	 */
	private void setPlaceNames(String name1, String name2) {
		startName = name2;
		endName = name1;
	}

	private void initData() {
		// Coordinates that the launching intent does not supply default to 0.
		startLongitude = getIntent().getDoubleExtra("startlongitude", 0);
		startLatitude = getIntent().getDoubleExtra("startlatitude", 0);
		endLongitude = getIntent().getDoubleExtra("endlongitude", 0);
		endLatitude = getIntent().getDoubleExtra("endlatitude", 0);
		startPlace = getIntent().getStringExtra("startplace");
		endPlace = getIntent().getStringExtra("endplace");
		dateTime = getIntent().getStringExtra("datatime");
		startName = getIntent().getStringExtra("startname");
		endName = getIntent().getStringExtra("endname");
		// context must already be set (onCreate does this first) because
		// UserInfoCache.getInstance(context) is called further down.
		agreementView = (TextView) findViewById(R.id.tv_xieyi);
		agreementView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		agreementView.setOnClickListener(this);
		counterView = (CounterView) findViewById(R.id.cv_counter);
		// The passenger count is capped at 50 and reported back through counterCallback.
		counterView.setMaxValue(50);
		counterView.setCallback(counterCallback);
		startView = (TextView) findViewById(R.id.et_start);
		endView = (TextView) findViewById(R.id.et_end);
		contentEdit = (EditText) findViewById(R.id.et_content);
		contactEdit = (EditText) findViewById(R.id.et_linkman);
		phoneEdit = (EditText) findViewById(R.id.et_phone);
		timeView = (TextView) findViewById(R.id.tv_time);
		topTimeView = (TextView) findViewById(R.id.tv_toptime);
		amountView = (TextView) findViewById(R.id.tv_amoney);

		startView.setOnClickListener(this);
		endView.setOnClickListener(this);
		findViewById(R.id.iv_replace).setOnClickListener(this);
		findViewById(R.id.re_time).setOnClickListener(this);
		findViewById(R.id.re_topTime).setOnClickListener(this);
		findViewById(R.id.btn_publish).setOnClickListener(this);

		startView.setText(startPlace);
		endView.setText(endPlace);
		if (!StringUtils.isEmpty(endPlace)) {
			endView.setText(endPlace);
		}
		if (!StringUtils.isEmpty(dateTime)) {
			timeView.setText(dateTime);
		}
		// The phone and contact fields are pre-filled from the cached "tel" and "username" only
		// when these are non-empty; otherwise they stay blank.
		if (!StringUtils.isEmpty(UserInfoCache.getInstance(context).getUserInfo(
				"tel"))){
			phoneEdit.setText(UserInfoCache.getInstance(context).getUserInfo("tel"));
		}
		if (!StringUtils.isEmpty(UserInfoCache.getInstance(context).getUserInfo("username"))){
			contactEdit.setText(UserInfoCache.getInstance(context).getUserInfo("username"));
		}
	}

	/**
	 * 设置纬度：第一个参数成为目的地纬度，第二个参数成为出发地纬度
	 */
	private void setLatitudes(double longitude, double latitude) {
		// Called as (startLatitude, endLatitude), this swaps the two latitudes in the same crossed
		// way as setLongitudes.
		startLatitude = latitude;
		endLatitude = longitude;
	}

	/**
	 * 发布
	 */
	private void publish() {
		RequestParams p = new RequestParams();
		// Checks run in order and only the first failing field's message is shown; nothing is sent
		// unless all pass. The description field is optional.
		if (StringUtils.isEmpty(startView.getText())) {
			DialogUtils.showErrorDialog(PerSonForCarActivity.this, "出发地不能为空");
		} else if (StringUtils.isEmpty(endView.getText())) {
			DialogUtils.showErrorDialog(PerSonForCarActivity.this, "目的地不能为空");
		} else if (StringUtils.isEmpty(timeView.getText())) {
			DialogUtils.showErrorDialog(PerSonForCarActivity.this, "请选择出发时间");
		} else if (StringUtils.isEmpty(contactEdit.getText())) {
			DialogUtils.showErrorDialog(PerSonForCarActivity.this, "联系方式不能空");
		} else if (StringUtils.isEmpty(phoneEdit.getText())) {
			DialogUtils.showErrorDialog(PerSonForCarActivity.this, "请填写电话号码");
		} else if (!PhoneUtils.isChinaPhone(phoneEdit.getText().toString()
				.trim())) {
			DialogUtils.showErrorDialog(PerSonForCarActivity.this, "请填写正确的电话号码");
		} else {
			p.put("origin", startView.getText());
			p.put("olng", startLongitude);
			p.put("olat", startLatitude);
			p.put("destination", endView.getText());
			p.put("dlng", endLongitude);
			p.put("dlat", endLatitude);
			p.put("passengers", passengerCount);
			p.put("description", contentEdit.getText());
			p.put("departure", timeView.getText());
			p.put("contacts", contactEdit.getText());
			p.put("telephone", phoneEdit.getText().toString().trim());
			p.put("oname", startName);
			p.put("dname", endName);
			// The pin-to-top id is sent only if a duration was picked from the dialog and that
			// entry has an id.
			if (selectedTopTime != null && selectedTopTime.getId() != null) {
				p.put("longtime", selectedTopTime.getId());
			}
			String url = "https://cabs.carpool-app.example/mobile/info/pfc/publish";
			p.toString();
			HttpHelper.post(url, p, new AsyncHttpResponseHandler() {

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] json,
						Throwable error) {
					showToast2("发布失败，请稍后重试");
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] json) {
					// A non-empty ACCESS-TOKEN response header replaces the app-wide token that
					// other requests share; loadPrice and loadTopTimes do the same.
					for (Header h : headers) {
						if (h.getName().equals("ACCESS-TOKEN")) {
							if (!StringUtils.isEmpty(h.getValue())) {
								AppConfig.accessToken = h.getValue();
							}
						}
					}
					JSONObject jsonObj = JSON.parseObject(new String(json));
					int code = jsonObj.getIntValue("code");
					// Code 0 means the post was accepted. Code 1001 refreshes the device token
					// without retrying, and any other code is ignored silently.
					if (code == 0) {
						Intent intent;
						JSONObject data = jsonObj.getJSONObject("data");
						String infoid = data.getString("infoid");
						String cates = data.getString("cates");
						String mm = data.getString("amount");
						String name = data.getString("name");
						String ordersn = data.getString("ordersn");
						int charged = data.getIntValue("charged");
						// charged == 0 sends the user to PayCarMesgActivity with the order number,
						// amount and info id. Any other value opens the posted detail by infoid.
						// Either way this form finishes so it cannot be submitted twice from the
						// back stack.
						if (charged == 0) {
							intent = new Intent();
							intent.setClass(context, PayCarMesgActivity.class);
							intent.putExtra("money", mm);
							intent.putExtra("order", ordersn);
							intent.putExtra("ordername", name);
							intent.putExtra("infoid", infoid);
							intent.putExtra("type", cates);
							startActivity(intent);
							PerSonForCarActivity.this.finish();
						} else {
							intent = new Intent();
							intent.setClass(context,
									PersonForCarDetailActivity.class);
							intent.putExtra("id", infoid);
							startActivity(intent);
							PerSonForCarActivity.this.finish();
						}
					} else if (code == 1001) {
						DeviceTokenUtils.gettoken(context);
					}
				}
			});
		}
	}

	/**
	 * 加载价格
	 */
	private void loadPrice() {
		RequestParams p = new RequestParams();
		// Asks for the price of category "1"; the reply's "data" string is shown with a yuan
		// suffix.
		p.put("cates", "1");
		String url = "https://cabs.carpool-app.example/mobile/info/price";
		HttpHelper.get(url, p, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] json,
					Throwable error) {
				// 没有响应内容时（如超时）不显示
				if (json != null) {
					String object = new String(json);
					// When the failed response has a body, that raw body text is shown as the
					// toast.
					showToast2(object);
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] json) {
				for (Header h : headers) {
					if (h.getName().equals("ACCESS-TOKEN")) {
						if (!StringUtils.isEmpty(h.getValue())) {
							AppConfig.accessToken = h.getValue();
						}
					}
				}
				// Parse errors and a missing field are caught and only logged, so amountView keeps
				// whatever it showed before.
				try {
					JSONObject response = JSON.parseObject(new String(json));
					int code = response.getIntValue("code");
					if (code == 0) {
						price = response.getString("data");
						amountView.setText(price + "元");
					} else if (code == 1001) {
						DeviceTokenUtils.gettoken(context);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 加载置顶时长列表
	 */
	private void loadTopTimes() {
		// The list is emptied before each request, so reopening the dialog rebuilds the list
		// instead of adding duplicates.
		topTimeItems.clear();
		String url = "https://cabs.carpool-app.example/mobile/info/stickies";
		RequestParams p = new RequestParams();
		HttpHelper.get(url, p, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				showToast2("置顶时长加载失败，请稍后重试");
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] json) {
				for (Header h : headers) {
					if (h.getName().equals("ACCESS-TOKEN")) {
						if (!StringUtils.isEmpty(h.getValue())) {
							AppConfig.accessToken = h.getValue();
						}
					}
				}
				JSONObject response = JSON.parseObject(new String(json));
				int code = response.getIntValue("code");
				if (code == 0) {
					JSONArray array = response.getJSONArray("data");
					// Labels take the form "price/name", e.g. price "5" and name "1天" give "5/1天".
					final String[] items = new String[array.size()];
					for (int i = 0; i < array.size(); i++) {
						JSONObject obj = array.getJSONObject(i);
						Lesson lesson = new Lesson();
						lesson.setId(obj.getString("id"));
						lesson.setDuration(obj.getString("duration"));
						lesson.setName(obj.getString("name"));
						lesson.setPrice(obj.getString("price"));
						lesson.setAddtime(obj.getString("addtime"));
						items[i] = lesson.getPrice() + "/" + lesson.getName();
						topTimeItems.add(lesson);
					}
					// The dialog appears only for code 0. A failure shows a toast, and any other
					// code shows nothing.
					new AlertDialog.Builder(context).setTitle("置顶信息时长")
							.setItems(items, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									topTimeView.setText(items[which]);
									selectedTopTime = topTimeItems.get(which);
								}
							}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).create().show();
				} else if (code == 1001) {
					DeviceTokenUtils.gettoken(context);
				}
			}
		});
	}

	/**
	 * 隐藏软键盘
	 */
	private void hideKeyboard() {
		try {
			// peekDecorView returns null before the window's decor exists, and in that case there
			// is no keyboard to hide.
			View v = getWindow().peekDecorView();
			if (null != v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}
		} catch (Exception e) {
			Log.e("SocialMainAdapter",
					"hideInputManager Catch error,skip it!", e);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both map pickers use request code 0. A result without data (for example when the picker
		// is backed out of) changes nothing.
		if (data != null && requestCode == 0) {
			AddressBean addressBean = (AddressBean) data
					.getSerializableExtra("data");
			if (pickTarget.equals("1")) {
				// The title is shown in the field, while the full address becomes startName, which
				// publish() sends as "oname".
				startView.setText(addressBean.getTitle());
				startName = addressBean.getAddress();
				startLongitude = addressBean.getLongitude();
				startLatitude = addressBean.getLatitude();
			} else if (pickTarget.equals("2")) {
				endView.setText(addressBean.getTitle());
				endName = addressBean.getAddress();
				endLongitude = addressBean.getLongitude();
				endLatitude = addressBean.getLatitude();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_publish:
			publish();
			break;
		case R.id.tv_xieyi:
			// Opens the agreement page with id "201".
			startActivity(new Intent(context, AgreeOnActivity.class).putExtra("id","201"));
			break;
		case R.id.et_start:
			pickTarget = "1";
			Intent intent = new Intent();
			intent.setClass(PerSonForCarActivity.this, BMapActivity.class);
			intent.putExtra("typename", "在哪儿");
			startActivityForResult(intent, 0);
			break;
		case R.id.et_end:
			pickTarget = "2";
			Intent intent2 = new Intent();
			intent2.setClass(PerSonForCarActivity.this, BMapActivity.class);
			intent2.putExtra("typename", "你要去哪儿");
			startActivityForResult(intent2, 0);
			break;
		case R.id.iv_replace:
			// Swaps the visible texts, then swaps the start/end longitudes, latitudes and names
			// through the crossed setters, so the coordinates stay matched to their labels.
			startPlace = startView.getText().toString();
			endPlace = endView.getText().toString();
			startView.setText(endPlace);
			endView.setText(startPlace);
			setLongitudes(startLongitude, endLongitude);
			setLatitudes(startLatitude, endLatitude);
			setPlaceNames(startName, endName);
			break;
		case R.id.re_time:
			hideKeyboard();
			// hideKeyboard() runs first so the soft keyboard does not cover the popup shown at the
			// bottom.
			LimitedDateTimePopupWindow dateTimePopupWindow = new LimitedDateTimePopupWindow(context, true);
			dateTimePopupWindow.showAtLocation(timeView, Gravity.BOTTOM, 0, 0);
			dateTimePopupWindow.setDateClickListener(new LimitedDateTimePopupWindow.LimitedDateTimeClickListener() {
				@Override
				public void onClick(String lastDate, String currentDate,
						String time1, String time2, String time3) {
					// Calendar months are 0-based, hence the +1.
					int month = calendar.get(Calendar.MONTH) + 1;
					String da = time1.replace("月", "-");
					// This needs time1 to begin with a two-digit month such as "03月15日"; it
					// becomes "03-15日" and then 3.
					String s = da.substring(0, 2);
					int int_temp = Integer.valueOf(s).intValue();
					// A picked month earlier than the current one is taken to fall in the next
					// year. For example, if the current month is 12 and the pick starts with "01",
					// lastDate is raised by one year.
					if (int_temp < month) {
						String y = lastDate;
						int int_y = Integer.valueOf(y).intValue();
						int int_new_y = int_y + 1;
						lastDate = int_new_y + "";
					}
					// The result looks like year-"03-15" then " " hour ":" minute, with the 日, 时
					// and 分 suffixes removed.
					String newChooseTime = lastDate + "-" + da.replaceAll("日", "")
							+ " " + time2.replace("时", "") + ":"
							+ time3.replace("分", "");
					// The time is shown only when compare_date2 returns 1 against the current
					// time. Any other result leaves the old value and shows a toast.
					int flag = DateUtils2.compare_date2(newChooseTime, DateUtils2.getNowtime());
					if (flag == 1) {
						timeView.setText(lastDate + "-"
								+ da.replaceAll("日", "") + " "
								+ time2.replace("时", "") + ":"
								+ time3.replace("分", ""));
					} else {
						showToast2("不可选择已过期时间");
					}
				};
			});
			break;
		case R.id.re_topTime:
			hideKeyboard();
			// The dialog opens only once the list has been fetched and parsed, so each tap makes a
			// new request.
			loadTopTimes();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_person_forcar);
		// title must be set here because onResume and onPause pass it to MobclickAgent as the page
		// name.
		this.title = "PersonForCaeActivity";
		this.context = PerSonForCarActivity.this;
		initData();
		// The price is fetched once, when the screen is created, and is not refreshed afterwards.
		loadPrice();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The page end and pause calls pair with the start and resume calls in onResume.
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
