/*
 * Lets the user add a recurring carpool line, or edit one when the intent extra classtype is "1".
 * initViews fills the form, and onClick drives the map pickers, date pickers, trip-type toggle and
 * origin/destination swap. Each of these writes shared fields such as departure, arrival, the
 * coordinates, the place names and duration. publish checks those fields and posts them with
 * android-async-http, parsing the reply with fastjson; success returns to FreeCarAddLineActivity,
 * and a duplicate-line code makes loadLineById show the existing line in a FreeDialog. Map results
 * come back through onActivityResult, routed by pickType, so a pick click must come before each
 * result.
 */
package com.cyrevik.app.carpool.comeon;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.cyrevik.app.AppConfig;
import com.cyrevik.app.HttpHelper;
import com.cyrevik.app.R;
import com.cyrevik.app.activity.BaseActivity;
import com.cyrevik.app.dialog.FreeDialog;
import com.cyrevik.app.domain.FreeLineBean;
import com.cyrevik.app.map.AddressBean;
import com.cyrevik.app.map.BMapActivity;
import com.cyrevik.app.ui.AgreeOnActivity;
import com.cyrevik.app.ui.LoginBindActivity;
import com.cyrevik.app.ui.user.UserInfoCache;
import com.cyrevik.app.utils.BigDecimalUtils;
import com.cyrevik.app.utils.DateUtils2;
import com.cyrevik.app.utils.DeviceTokenUtils;
import com.cyrevik.app.utils.DialogUtils;
import com.cyrevik.app.utils.StringUtils;
import com.cyrevik.app.wheelview.SelectDatePopWindow;

import java.util.Calendar;

import org.apache.http.Header;

/**
 * All form state lives in fields that the click handlers and picker callbacks overwrite, and
 * publish reads them at send time, so the last pick or toggle wins.
 */
public class FreeLineActivity extends BaseActivity implements View.OnClickListener {

	private Context														context;
	private Button														publishButton;
	/**
	 * "1" selects edit mode; any other value, null included, selects adding a new line.
	 */
	private String														classType;
	private TextView													backTimeView;
	private RelativeLayout												backTimeLayout;
	/**
	 * Captured once when the activity is created; the picker callbacks read only its month, to
	 * decide whether a chosen month falls in the next year.
	 */
	private Calendar													calendar		= Calendar.getInstance();
	private EditText													moneyInput;
	private ImageView													imageOne, imageTwo;
	/**
	 * 1 for a one-way trip and 0 for a round trip; it picks the date-picker style and is sent as
	 * the duration parameter.
	 */
	private int															duration		= 1;
	/**
	 * Departure in the form sent to the server: year, the picker's month-day, then hour:minute. It
	 * is cleared whenever the trip type changes.
	 */
	private String														departure;
	/**
	 * Optional return time in the same form; publish sends it, and compares it with departure,
	 * only when it is non-empty.
	 */
	private String														arrival;
	
	/**
	 * Address details from the map picker, kept apart from the titles shown in startView and
	 * endView.
	 */
	private String														originName;
	private String														destName;

	private TextView													startView;
	private TextView													endView;
	private TextView													timeView;
	/**
	 * Price as stored on the server, before the division by 100 used for display.
	 */
	private String														price;
	/**
	 * Coordinates from the map picker or the edited bean, sent unchanged as olng/olat/dlng/dlat.
	 */
	private double														originLng;
	private double														originLat;
	private double														destLng;
	private double														destLat;
	private TextView													titleView;
	/**
	 * Hold the shown titles while iv_replace exchanges them.
	 */
	private String														tempOrigin;
	private String														tempDestination;
	/**
	 * "1" when the map picker was opened for the origin and "2" for the destination;
	 * onActivityResult routes the returned place by it.
	 */
	private String														pickType;
	private TextView													deleteView;
	/**
	 * Set only in edit mode, from the bean; used both as the update id and by the delete action.
	 */
	private String														lineId;
	private FreeLineBean												freeLineBean;
	
	private String														userId;																			// 发布者ID
	private String														userName;																		// 发布者姓名
	private String														telephone;
	
	/**
	 * Called as swapLongitudes(originLng, destLng). Both values are copied into the parameters
	 * before either field is written, so assigning b to the origin and a to the destination
	 * exchanges them without a temporary.
	 */
	private void swapLongitudes(double a, double b) {
		originLng = b;
		destLng = a;
	}

	/**
	 * Same exchange as swapLongitudes, applied to the latitudes.
	 */
	private void swapLatitudes(double a, double b) {
		originLat = b;
		destLat = a;
	}

	/**
	 * Used when publish reports that the line already exists. The left button only closes the
	 * dialog; the right one closes it and finishes this activity.
	 */
	private void showConfirmDialog(String start,String end,String time){
		final FreeDialog dialog = new FreeDialog(context, start, end, time, true, true);
		dialog.show();
		dialog.setOnLeftBtnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setOnRightBtnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				
				finish();
			}
		});
	}
	
	/**
	 * Reads the intent extras, binds the views and click handlers, and in edit mode prefills the
	 * form from the passed FreeLineBean.
	 */
	private void initViews() {
	
		classType = getIntent().getStringExtra("classtype");
		
		userId = getIntent().getStringExtra("user_id");
		userName = getIntent().getStringExtra("username");
		telephone = getIntent().getStringExtra("tel");
		
		moneyInput = (EditText) findViewById(R.id.et_money);
		publishButton = (Button) findViewById(R.id.btn_publish);
		publishButton.setOnClickListener(this);
		backTimeLayout = (RelativeLayout) findViewById(R.id.re_backtime);
		imageOne = (ImageView) findViewById(R.id.iv_one);
		imageTwo = (ImageView) findViewById(R.id.iv_two);
		deleteView = (TextView) findViewById(R.id.tv_delete);
		deleteView.setOnClickListener(this);
		// 设置点击事件
		findViewById(R.id.re_time).setOnClickListener(this);
		findViewById(R.id.re_backtime).setOnClickListener(this);
		findViewById(R.id.re_start).setOnClickListener(this);//起点
		findViewById(R.id.re_end).setOnClickListener(this);//终点
		findViewById(R.id.rl_v1).setOnClickListener(this);
		findViewById(R.id.rl_v2).setOnClickListener(this);
		findViewById(R.id.iv_replace).setOnClickListener(this);

		startView = (TextView) findViewById(R.id.et_start);
		endView = (TextView) findViewById(R.id.et_end);
		timeView = (TextView) findViewById(R.id.tv_time);
		titleView = (TextView) findViewById(R.id.tv_contact);
		backTimeView = (TextView) findViewById(R.id.tv_backtime);
		
		// In edit mode the return-time row is hidden and the delete action is shown.
		if ("1".equals(classType)) {
			
			backTimeLayout.setVisibility(View.GONE);
			titleView.setText("修改线路");
			deleteView.setVisibility(View.VISIBLE);
			
			// The bean must be present when classtype is "1", because its getters are called right
			// away.
			freeLineBean = (FreeLineBean) getIntent().getSerializableExtra("freeLineBean");
			
			startView.setText(freeLineBean.getOrigin());
			endView.setText(freeLineBean.getDestination());
			timeView.setText(DateUtils2.getTime3(freeLineBean.getDeparture()));
			backTimeView.setText(DateUtils2.getTime3(freeLineBean.getArrival()));
			
			lineId = freeLineBean.getId();
			
			// A price of "0" leaves the input empty, which matches publish sending "0" when the
			// input is empty.
			if (!StringUtils.isEmpty(freeLineBean.getPrice())) {// 设置票价
				if (!"0".equals(freeLineBean.getPrice())) {
					price = freeLineBean.getPrice();
					// 金额除以 100
					moneyInput.setText(BigDecimalUtils.div(price, "100", 2));
				}
			}
			
			originLng = freeLineBean.getOlng();
			originLat = freeLineBean.getOlat();
			destLng = freeLineBean.getDlng();
			destLat = freeLineBean.getDlat();
			originName = freeLineBean.getOname();
			destName = freeLineBean.getDname();
			// 发布者信息
			userId = freeLineBean.getUser_id();
			// Only departure is restored. arrival stays null, so a resubmitted edit sends no
			// arrival.
			departure = DateUtils2.getTime(freeLineBean.getDeparture());
			userName = freeLineBean.getContacts();
			telephone = freeLineBean.getTelephone();
			
		} else {
			
			deleteView.setVisibility(View.GONE);
			titleView.setText("添加常跑线路");
		}
		
		// Guards decimal entry in the price field, either by rewriting the text or by showing a
		// toast.
		moneyInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

				String temp = s.toString();

				// 如果第一个字符为"."，在之前自动补零
				if (temp.equals(".")) {
					temp = "0.";
					moneyInput.setText("0.");
					moneyInput.setSelection("0.".length());
				}

				// posDot > 0 skips input that has no dot. For "12.55", posDot is 2 and 5-2-1 = 2 >
				// 1, so the toast appears; the text itself is not trimmed.
				int posDot = temp.indexOf(".");
				if (posDot > 0) {
					if (temp.length() - posDot - 1 > 1) {
						Toast.makeText(context, "只能输入一位小数", Toast.LENGTH_SHORT).show();
						
					}
				}
			}
		});
	}

	/**
	 * Checks the form in a fixed order, builds the request parameters and posts them; every failed
	 * check shows a dialog and sends nothing.
	 */
	private void publish() {

		RequestParams params = new RequestParams();

		// When all four fields are empty there is nothing to publish, so the user is sent back to
		// FreeCarAddLineActivity.
		if (StringUtils.isEmpty(startView.getText()) && StringUtils.isEmpty(endView.getText())
				&& StringUtils.isEmpty(timeView.getText()) && StringUtils.isEmpty(backTimeView.getText())) {
			Intent intent = new Intent(context, FreeCarAddLineActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("user_id", userId);
			intent.putExtra("username", userName);
			intent.putExtra("tel", telephone);
			startActivity(intent);
			finish();
		} else {

			if (StringUtils.isEmpty(startView.getText())) {
				DialogUtils.showErrorDialog(this, "出发地不能为空");
			} else if (StringUtils.isEmpty(endView.getText())) {
				DialogUtils.showErrorDialog(this, "目的地不能为空");
			} else if (StringUtils.isEmpty(timeView.getText()) || timeView.getText().equals("请选择出发时间")) {
				DialogUtils.showErrorDialog(this, "请选择出发时间");
			} else {

				// The line id is added only in edit mode.
				if ("1".equals(classType)) {
					params.put("id", lineId);
				}

				if (!StringUtils.isEmpty(moneyInput.getText())) {

					// With a dot, only the integer part is checked, against 5 to 998: "12.5"
					// checks 12 and passes. Without a dot the range is 5 to 999, so "999" passes
					// and "1000" fails.
					if (moneyInput.getText().toString().contains(".")) {
						String price = moneyInput.getText().toString().substring(0,
								moneyInput.getText().toString().indexOf("."));
						if (Integer.valueOf(price) < 5) {
							DialogUtils.showErrorDialog(this, "起步价5元");
							return;
						} else if (Integer.valueOf(price) > 998) {
							DialogUtils.showErrorDialog(this, "价格不可以超过999元");
							return;
						}
					} else {
						if (Integer.valueOf(moneyInput.getText().toString()) < 5) {
							DialogUtils.showErrorDialog(this, "起步价5元");
							return;
						} else if (Integer.valueOf(moneyInput.getText().toString()) > 999) {
							DialogUtils.showErrorDialog(this, "价格不可以超过999元");
							return;
						}
					}
				}
				
				// The entered amount is sent multiplied by 100, so 12.5 goes out as 1250; an empty
				// field sends "0".
				if (!StringUtils.isEmpty(moneyInput.getText())) {
					// 提交给后台的金额要乘以 100
					params.put("price", BigDecimalUtils.mul(moneyInput.getText().toString(), "100", 2));
				} else {
					params.put("price", "0");
				}

				// 非空
				params.put("origin", startView.getText());
				params.put("oname", originName);
				params.put("olng", originLng);
				params.put("olat", originLat);

				params.put("destination", endView.getText());
				params.put("dname", destName);
				params.put("dlng", destLng);
				params.put("dlat", destLat);

				params.put("types", 5);
				params.put("user_id", userId);
				params.put("departure", departure);
				// 区分单程&往返
				if(!StringUtils.isEmpty(arrival)) {
					params.put("arrival", arrival);
				}

				// A filled arrival is accepted only when comparecar(departure, arrival) returns
				// -1. Any other result asks for a new return time and nothing is sent.
				if (!StringUtils.isEmpty(arrival) && DateUtils2.comparecar(departure, arrival) != -1) {
					DialogUtils.showErrorDialog(this, "请重新选择返程时间");
				} else {
					params.put("duration", duration);
					params.put("contacts", userName);
					params.put("telephone", telephone);

					params.toString();

					// The progress dialog opens here and is hidden in both onSuccess and
					// onFailure.
					DialogUtils.showProgressDialog(this, "请求中...", true);

					HttpHelper.post("https://api.carpool.example/mobile/info/edc/publish", params, new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {

							// A non-empty ACCESS-TOKEN response header replaces the global
							// AppConfig.accessToken before the body is parsed.
							for (Header header : headers) {
								if (header.getName().equals("ACCESS-TOKEN")
										&& !StringUtils.isEmpty(header.getValue())) {
									AppConfig.accessToken = header.getValue();
								}
							}

							DialogUtils.hintProgressDialog();

							try {
								// Parse errors are caught and printed, and the screen stays as it
								// is.
								JSONObject jsonObject = JSON.parseObject(new String(bytes));// 首先转成json
								int code = jsonObject.getIntValue("code");
								
								// Code 0 returns to the line list with CLEAR_TOP, 1400 means the
								// line limit is reached, 1401 means a duplicate line, and 1001
								// refreshes the device token.
								if (code == 0) {
									Intent intent = new Intent(context, FreeCarAddLineActivity.class);
									intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									intent.putExtra("user_id", userId);
									intent.putExtra("username", userName);
									intent.putExtra("tel", telephone);
									startActivity(intent);
									finish();

								} else if (code == 1400) {
									showToast2("超过最大线路限制条数");
								} else if(code == 1401){
									// For 1401 the message field carries the id of the existing
									// line, which loadLineById looks up.
									String id = jsonObject.getString("message");
								
									loadLineById(id);
								}else if(code == 1001){
									// Nothing is retried after the token refresh; the user must
									// press publish again.
									DeviceTokenUtils.gettoken(context);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}

						}

						@Override
						public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
							DialogUtils.hintProgressDialog();
						}
					});
				}
			}
		}
	}

	/**
	 * Posts the line id to the cancel endpoint; code 0 finishes the activity and 1004 shows the
	 * server's message. No progress dialog is shown, and a failed request is ignored.
	 */
	private void cancelLine(String id) {

		RequestParams params = new RequestParams();
		params.put("id", id);

		HttpHelper.post("https://api.carpool.example/mobile/carpool/cancleline", params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {

				for (Header header : headers) {
					if (header.getName().equals("ACCESS-TOKEN") && !StringUtils.isEmpty(header.getValue())) {
						AppConfig.accessToken = header.getValue();
					}
				}

				String json = new String(bytes);
				try {
					JSONObject jsonObject = JSON.parseObject(json);// 首先转成json
					int code = jsonObject.getIntValue("code");
					if (code == 0) {
						finish();
					} else if (code == 1004) {
						String message = jsonObject.getString("message");
						showToast2(message);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {

			}
		});
	}
	/**
	 * 隐藏输入法键盘
	 */
	private void hideInputMethod() {
		try {
			// peekDecorView returns null before the window's decor exists, and then there is no
			// keyboard to hide. Exceptions are logged and skipped.
			View v = getWindow().peekDecorView();
			if (v != null) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}

		} catch (Exception e) {
			Log.e("SocialMainAdapter", "hideInputManager Catch error,skip it!", e);
		}
	}
	//    根据id判断当前添加常跑线路是否存在
    private void loadLineById(final  String id){
    	
    	// Fetches the user's line list with empty parameters and scans it for the given id, so
    	// that the existing line can be shown to the user.
    	HttpHelper.get("https://api.carpool.example/mobile/carpool/line", new RequestParams(), new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
				for (Header header : headers) {
					if (header.getName().equals("ACCESS-TOKEN") && !StringUtils.isEmpty(header.getValue())) {
						AppConfig.accessToken = header.getValue();
					}
				}
				String json = new String(bytes);
				try {
					JSONObject jsonObject = JSON.parseObject(json);// 首先转成json
					int code = jsonObject.getIntValue("code");
					if (code == 0) {
						JSONObject data = jsonObject.getJSONObject("data");
						JSONArray listObj = data.getJSONArray("list");

						// A null or empty list, or no matching id, shows no dialog.
						if (null != listObj && listObj.size() != 0) {
							for (int i = 0; i < listObj.size(); i++) {
								JSONObject lineItem = listObj.getJSONObject(i);
								String lineId = lineItem.getString("id");
								if(id.equals(lineId)){
									
									String duration = lineItem.getString("duration");
									String origin = lineItem.getString("origin");
									String dest = lineItem.getString("destination");
									String departure = lineItem.getString("departure");
									// For duration "0" (round trip) the raw departure is formatted
									// with getTime; otherwise the item's own dptime field is
									// shown.
									String dptime = "0".equals(duration) ? DateUtils2.getTime(departure) : lineItem.getString("dptime");
									
									showConfirmDialog(origin, dest, dptime);
									
									// Stops at the first item whose id matches.
									return;
								}

							}
						}

					} else if (code == 1004) {
						String message = jsonObject.getString("message");
						showToast2(message);
					}
				} catch (Exception e) {
					e.printStackTrace();

				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
				
			}
		});
    	
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// A null result, for example when the map picker closes without a choice, changes nothing.
		if (data != null) {
			if (requestCode == 0) {
				// 获取poi数据
				AddressBean AddressBean = (AddressBean) data.getSerializableExtra("data");
				// pickType is set by the re_start or re_end click just before
				// startActivityForResult, so it is not null when a result arrives.
				if (pickType.equals("1")) {
					startView.setText(AddressBean.getTitle());
					originName = AddressBean.getAddress();
					originLng = AddressBean.getLongitude();
					originLat = AddressBean.getLatitude();

				} else if (pickType.equals("2")) {
					endView.setText(AddressBean.getTitle());
					destName = AddressBean.getAddress();
					destLng = AddressBean.getLongitude();
					destLat = AddressBean.getLatitude();
				}

			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
			case R.id.btn_publish:

				// 检测用户是否绑定手机号
				if (UserInfoCache.getInstance(context).getUserInfo("mobile_bind").equals("0")) {
					startActivity(new Intent(context, LoginBindActivity.class));
				} else if (UserInfoCache.getInstance(context).getUserInfo("mobile_bind").equals("1")) {
					if (!StringUtils.isFastClick()) {
						publish();
					}
				}
				break;
			case R.id.tv_xieyi:
				startActivity(new Intent(context, AgreeOnActivity.class).putExtra("id", "201"));
				break;
			case R.id.re_start:// 获取起点
				pickType = "1";
				Intent intent = new Intent();
				intent.setClass(this, BMapActivity.class);
				intent.putExtra("typename", "在哪儿");
				startActivityForResult(intent, 0);
				break;
			case R.id.re_end:// 获取终点
				pickType = "2";
				Intent intent1 = new Intent();
				intent1.setClass(this, BMapActivity.class);
				intent1.putExtra("typename", "你要去哪儿");
				startActivityForResult(intent1, 0);
				break;

			// 设置出发时间
			case R.id.re_time:
				
				 hideInputMethod();
				// One-way mode uses the picker built with false. The view shows only hour:minute,
				// and no past-time check is made.
				if (duration == 1) {
					final SelectDatePopWindow menuWindow1 = new SelectDatePopWindow(this, false);
					menuWindow1.showAtLocation(startView, Gravity.BOTTOM, 0, 0);
					menuWindow1.setOutsideTouchable(true);
					menuWindow1.setDateClickListener(new SelectDatePopWindow.DateConfirmListener() {

						@Override
						public void onClick(String year, String week, String day, String hour, String min) {

							// Example: if the current month is 12 and the picked day starts with
							// "01", mouth2 is 1 < 12, so the picked year is raised by one.
							int mouth = calendar.get(Calendar.MONTH) + 1;

							String temp = "";
							if (day.equals("明天")) {
								temp = DateUtils2.getfreeDate(1).replace("月", "-");

							} else {
								temp = day.replace("月", "-");
							}

							// This assumes the day text starts with a two-digit month followed by
							// 月, which becomes "-" above.
							int mouth2 = Integer.valueOf(temp.substring(0, 2));
							
							String res = "";

							// 所选月份早于当前月份时属于下一年
							if (mouth2 < mouth) {
								res = (Integer.valueOf(year) + 1) + "";
							} else {
								res = year;
							}
							
							// 提交给后台的时间格式
							departure = res + "-" + temp.replaceAll("日", "") + " " + hour.replace("时", "") + ":" + min.replace("分", "");
							// 页面显示时间格式
							timeView.setText(hour.replace("时", "") + ":" + min.replace("分", ""));

						}
					});
				} else {

					// Round-trip mode uses the picker built with true, shows the full departure,
					// and rejects past times.
					final SelectDatePopWindow menuWindow1 = new SelectDatePopWindow(this, true);
					menuWindow1.showAtLocation(startView, Gravity.BOTTOM, 0, 0);
					menuWindow1.setOutsideTouchable(true);
					menuWindow1.setDateClickListener(new SelectDatePopWindow.DateConfirmListener() {

						@Override
						public void onClick(String year, String week, String day, String hour, String min) {

							int mouth = calendar.get(Calendar.MONTH) + 1;

							String temp = "";
							if (day.equals("明天")) {
								temp = DateUtils2.getfreeDate(1).replace("月", "-");

							} else {
								temp = day.replace("月", "-");
							}

							int mouth2 = Integer.valueOf(temp.substring(0, 2));

							String res = "";

							if (mouth2 < mouth) {
								res = (Integer.valueOf(year) + 1) + "";
							} else {
								res = year;
							}
							// 提交给后台的时间格式
							departure = res + "-" + temp.replaceAll("日", "") + " " + hour.replace("时", "") + ":" + min.replace("分", "");
							// 页面显示时间格式
							if (DateUtils2.compare_date2(departure, DateUtils2.getNowtime()) != 1) {
								showToast2("不可选择已过期时间");
								departure = "";
								timeView.setText("请选择出发时间");
							} else {
								timeView.setText(departure);
							}

						}
					});
				}
				break;
			// 设置返程时间
			case R.id.re_backtime:
				
				// The return-time picker mirrors the departure one, but writes arrival and
				// backTimeView.
				hideInputMethod();
				if(duration == 1){
					
					final SelectDatePopWindow menuWindow1 = new SelectDatePopWindow(this, false);
					menuWindow1.showAtLocation(startView, Gravity.BOTTOM, 0, 0);
					menuWindow1.setOutsideTouchable(true);
					menuWindow1.setDateClickListener(new SelectDatePopWindow.DateConfirmListener() {
						@Override
						public void onClick(String year, String week, String day, String hour, String min) {
							
							
							int mouth = calendar.get(Calendar.MONTH) + 1;
							String temp = "";
							if (day.equals("明天")) {
								temp = DateUtils2.getfreeDate(1).replace("月", "-");
							} else {
								temp = day.replace("月", "-");
							}
						
							int mouth2 = Integer.valueOf(temp.substring(0, 2));
							String res = "";
							if (mouth2 < mouth) {
								res = (Integer.valueOf(year) + 1) + "";
							} else {
								res = year;
							}
							// 提交给后台的时间格式
							arrival = res + "-" + temp.replaceAll("日", "") + " " + hour.replace("时", "") + ":" + min.replace("分", "");
							// 页面显示时间格式
							backTimeView.setText(hour.replace("时", "") + ":" + min.replace("分", ""));
						}
					});
				}else{
					
					final SelectDatePopWindow menuWindow1 = new SelectDatePopWindow(this, true);
					menuWindow1.showAtLocation(startView, Gravity.BOTTOM, 0, 0);
					menuWindow1.setOutsideTouchable(true);
					menuWindow1.setDateClickListener(new SelectDatePopWindow.DateConfirmListener() {
						@Override
						public void onClick(String year, String week, String day, String hour, String min) {
							
							
							int mouth = calendar.get(Calendar.MONTH) + 1;
							String temp = "";
							if (day.equals("明天")) {
								temp = DateUtils2.getfreeDate(1).replace("月", "-");
							} else {
								temp = day.replace("月", "-");
							}
						
							int mouth2 = Integer.valueOf(temp.substring(0, 2));
							String res = "";
							if (mouth2 < mouth) {
								res = (Integer.valueOf(year) + 1) + "";
							} else {
								res = year;
							}
							// 提交给后台的时间格式
							arrival = res + "-" + temp.replaceAll("日", "") + " " + hour.replace("时", "") + ":" + min.replace("分", "");
							// 页面显示时间格式
							if (DateUtils2.compare_date2(arrival, DateUtils2.getNowtime()) != 1) {
								showToast2("不可选择已过期时间");
								arrival = "";
							} else {
								backTimeView.setText(arrival);
							}
							
						}
					});
				
				}
				break;
			case R.id.tv_delete:
				// lineId is set only in edit mode, the only mode in which tv_delete is visible.
				cancelLine(lineId);
				break;

			case R.id.iv_replace:

				// The swap runs only when a destination is shown. Titles, place names and
				// coordinates are exchanged together, so each place stays paired with its own
				// data.
				if (!StringUtils.isEmpty(endView.getText().toString())) {

					tempOrigin = startView.getText().toString();
					tempDestination = endView.getText().toString();

					startView.setText(tempDestination);
					endView.setText(tempOrigin);

					swapLongitudes(originLng, destLng);
					swapLatitudes(originLat, destLat);

					String tempName = originName;
					originName = destName;
					destName = tempName;
				}
				break;
			case R.id.rl_v1:// 单程
				// Changing the trip type clears both times, because the two picker styles write
				// different display formats.
				duration = 1;
				imageOne.setImageResource(R.drawable.icon_selected);
				imageTwo.setImageResource(R.drawable.icon_notselected);
				departure = "";
				arrival = "";
				timeView.setText("请选择出发时间");
				backTimeView.setText("请选择返程时间(选填)");
				break;
			case R.id.rl_v2:// 往返
				duration = 0;
				imageTwo.setImageResource(R.drawable.icon_selected);
				imageOne.setImageResource(R.drawable.icon_notselected);
				departure = "";
				arrival = "";
				timeView.setText("请选择出发时间");
				backTimeView.setText("请选择返程时间(选填)");
				break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_freecarline);
		// context must be set before initViews, because the TextWatcher's toast and later dialogs
		// use it.
		context = this;
		initViews();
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
	protected void onResume() {
		super.onResume();
	}
}
