/*
 * Collects a goods-transport post (route, departure time, vehicle type, contact and an optional
 * pinned duration) and sends it to the server. The form is prefilled from the launching Intent and
 * the cached user profile, and the listing price is fetched on creation. The start and end fields
 * open a map picker. Its result comes back through onActivityResult and goes to the field named by
 * pickTarget, which is also kept in the saved state. Publishing checks the fields in order and
 * sends them with the stored coordinates. It then opens either the payment screen or the detail
 * screen, depending on the server's charged flag, and closes this one.
 */
package com.cyrevik.app.carpool.cfg;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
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
import com.cyrevik.app.HttpHelper;
import com.cyrevik.app.domain.Lesson;
import com.cyrevik.app.http.ApiClient;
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
import com.cyrevik.app.wheelview.DateTimePopupWindow;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.Header;

public class CarForGoodsActivity extends BaseActivity implements View.OnClickListener {

	private Context context;
	private TextView startView, endView, topTimeView;
	private String startPlace, endPlace;
	private TextView timeView, moneyView, xieyiView;
	private EditText phoneView, linkmanView, carTypeView, contentView;
	private String dateTime, price;
	/**
	 * Coordinates sent with the post. They start from the Intent extras (0 when an extra is
	 * absent), are replaced by map picks, and are swapped together with the place texts.
	 */
	private double startLongitude, startLatitude, endLongitude, endLatitude;
	/**
	 * pickTarget is "1" while a map pick for the start field is pending and "2" for the end field.
	 * startName and endName hold the picked full addresses; publish never sends them.
	 */
	private String startName, endName, pickTarget;
	/**
	 * Rebuilt by loadTopPricing in the same order as the dialog items, so a dialog index selects
	 * the matching entry.
	 */
	private List<Lesson> topTimeList = new ArrayList<>();//置顶时间集合
	/**
	 * Stays null until a pinned duration is picked. publish adds the longtime parameter only when
	 * this and its id are set.
	 */
	private Lesson selectedTopTime;//选择的置顶时间

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores which map pick was pending, so a result that arrives after the activity was
		// recreated still lands on the right field.
		if (savedInstanceState != null) {
			pickTarget = savedInstanceState.getString("pickTarget");
		}
		setContentView(R.layout.activity_car_forgood);
		context = this;
		initViews();
		// Runs once per creation. The response fills moneyView asynchronously.
		loadPrice();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("pickTarget", pickTarget);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with onPageEnd in onPause under the same title, so each visible period is tracked
		// as one page view.
		MobclickAgent.onPageStart(title);
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(title);
		MobclickAgent.onPause(this);
	}

	private void initViews() {
		// Missing coordinate extras default to 0. The departure time is read from the key
		// "datatime" as spelled.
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
		carTypeView = (EditText) findViewById(R.id.et_carttype);
		contentView = (EditText) findViewById(R.id.et_content);
		timeView = (TextView) findViewById(R.id.tv_time);
		topTimeView = (TextView) findViewById(R.id.tv_toptime);
		moneyView = (TextView) findViewById(R.id.tv_amoney);
		startView.setOnClickListener(this);
		endView.setOnClickListener(this);
		xieyiView = (TextView) findViewById(R.id.tv_xieyi);
		xieyiView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		xieyiView.setOnClickListener(this);
		findViewById(R.id.iv_replace).setOnClickListener(this);
		findViewById(R.id.re_time).setOnClickListener(this);
		findViewById(R.id.re_topTime).setOnClickListener(this);
		findViewById(R.id.rl_money).setOnClickListener(this);
		findViewById(R.id.btn_publish).setOnClickListener(this);
		phoneView = (EditText) findViewById(R.id.et_phone);
		linkmanView = (EditText) findViewById(R.id.et_linkman);
		// Phone and contact name are prefilled from the cached user info only when the cached
		// value is non-empty, and both stay editable.
		if (!StringUtils
				.isEmpty(UserInfoCache.getInstance(context).getUserInfo(
						"tel"))) {
			phoneView.setText(UserInfoCache.getInstance(context).getUserInfo(
					"tel"));
		}
		if (!StringUtils.isEmpty(UserInfoCache.getInstance(context)
				.getUserInfo("username"))) {
			linkmanView.setText(UserInfoCache.getInstance(context).getUserInfo(
					"username"));
		}

		startView.setText(startPlace);
		endView.setText(endPlace);
		if (!StringUtils.isEmpty(endPlace)) {
			endView.setText(endPlace);
		}
		// A departure time passed in the Intent is shown as given. Otherwise the user must pick
		// one before publishing passes validation.
		if (!StringUtils.isEmpty(dateTime)) {
			timeView.setText(dateTime);
		}
	}

	/**
	 * 发布信息
	 */
	private void publish() {
		RequestParams params = new RequestParams();
		// The checks run in this order and only the first failure shows a dialog. No request is
		// sent until all of them pass, including the China phone format check on the trimmed
		// number.
		if (StringUtils.isEmpty(startView.getText())) {
			DialogUtils.showErrorDialog(CarForGoodsActivity.this, "出发地不能为空");
		} else if (StringUtils.isEmpty(endView.getText())) {
			DialogUtils.showErrorDialog(CarForGoodsActivity.this, "目的地不能为空");
		} else if (StringUtils.isEmpty(timeView.getText())) {
			DialogUtils.showErrorDialog(CarForGoodsActivity.this, "请选择出发时间");
		} else if (StringUtils.isEmpty(linkmanView.getText())) {
			DialogUtils.showErrorDialog(CarForGoodsActivity.this, "联系方式不能空");
		} else if (StringUtils.isEmpty(phoneView.getText())) {
			DialogUtils.showErrorDialog(CarForGoodsActivity.this, "请填写电话号码");
		} else if (!PhoneUtils.isChinaPhone(phoneView.getText().toString()
				.trim())) {
			DialogUtils
					.showErrorDialog(CarForGoodsActivity.this, "请填写正确的电话号码");
		} else {

			// Place texts come from the views but coordinates come from the fields. The two stay
			// matched only through map picks and the swap button.
			params.put("origin", startView.getText());// 始发地
			params.put("olng", Double.valueOf(startLongitude));
			params.put("olat", Double.valueOf(startLatitude));
			params.put("destination", endView.getText());// 目的地
			params.put("dlng", Double.valueOf(endLongitude));
			params.put("dlat", Double.valueOf(endLatitude));
			params.put("tips", carTypeView.getText());// 车型
			// The description is omitted when blank, while the vehicle type is always sent, even
			// when empty.
			if (!StringUtils.isEmpty(contentView.getText())) {
				params.put("description", contentView.getText());
			}
			params.put("departure", timeView.getText());// 时间
			params.put("contacts", linkmanView.getText());// 联系人
			params.put("telephone", phoneView.getText());// 联系电话
			if (selectedTopTime != null && selectedTopTime.getId() != null) {
				params.put("longtime", selectedTopTime.getId());//置顶ID值
			}
			params.toString();
			HttpHelper.post("https://cabs.service.example/mobile/info/cfg/publish", params,
					new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							// Any non-empty ACCESS-TOKEN header replaces the global token used by
							// later requests.
							for (Header header : headers) {
								if (header.getName().equals("ACCESS-TOKEN")) {
									if (!StringUtils.isEmpty(header.getValue())) {
										AppConfig.accessToken = header.getValue();
									}
								}
							}
							JSONObject object = JSON.parseObject(new String(
									responseBody));
							int code = object
									.getIntValue("code");
							// Code 0 carries the created post. Code 1001 calls
							// DeviceTokenUtils.gettoken and leaves the form open. Other codes do
							// nothing.
							if (code == 0) {
								JSONObject data = object.getJSONObject("data");
								String infoid = data.getString("infoid");
								String cates = data.getString("cates");
								String amount = data.getString("amount");
								String name = data.getString("name");
								String ordersn = data.getString("ordersn");
								int ste = data.getIntValue("charged");
								// A charged value of 0 sends the user to payment with the amount,
								// order number, name, post id and category. Any other value opens
								// the post's detail. Both paths finish this screen, so pressing
								// back does not return to the filled form.
								if (ste == 0) {
									Intent intent = new Intent();
									intent.setClass(context,
											PayCarMesgActivity.class);
									intent.putExtra("money", amount);
									intent.putExtra("order", ordersn);
									intent.putExtra("ordername", name);
									intent.putExtra("infoid", infoid);
									intent.putExtra("type", cates);
									startActivity(intent);
									finish();
								} else {
									Intent intent = new Intent();
									intent.setClass(context,
											CarForGoodsDetail.class);
									intent.putExtra("id", infoid);
									startActivity(intent);
									finish();
								}
							} else if (code == 1001) {
								DeviceTokenUtils.gettoken(context);
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							DialogUtils.showErrorDialog(CarForGoodsActivity.this, "发布失败，请稍后重试");
						}
					});
		}
	}

	/**
	 * 获取价格
	 */
	private void loadPrice() {
		RequestParams params = new RequestParams();
		params.put("cates", "6");
		HttpHelper.get("https://cabs.service.example/mobile/info/price", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						for (Header header : headers) {
							if (header.getName().equals("ACCESS-TOKEN")) {
								if (!StringUtils.isEmpty(header.getValue())) {
									AppConfig.accessToken = header.getValue();
								}
							}
						}
						// Only code 0 updates price and moneyView. A parse error is printed and
						// leaves the label as it was.
						try {
							JSONObject object = JSON.parseObject(new String(
									responseBody));
							int code = object
									.getIntValue("code");
							if (code == 0) {
								price = object.getString("data");
								moneyView.setText(price + "元");
							} else if (code == 1001) {
								DeviceTokenUtils.gettoken(context);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
					}
				});
	}

	/**
	 * Captured when the activity is constructed. The date picker compares against this month, not
	 * the month at the moment of the pick, when deciding whether a choice rolls into the next
	 * year.
	 */
	private Calendar calendar = Calendar.getInstance();

	/**
	 * 获取置顶时间及价格
	 */
	private void loadTopPricing() {
		// Clearing on every tap keeps repeated opens from appending duplicate entries and keeps
		// list indexes equal to dialog indexes.
		topTimeList.clear();//每次点击清空原数据
		RequestParams params = new RequestParams();
		ApiClient client = new ApiClient();
		String url = "https://ncweb.service.example/xfapi/index.php?act=test&op=get_top_pricing";
		client.get(url, new ApiClient.ApiCallback() {
			@Override
			public void onError(String error) {
				super.onError(error);
			}

			@Override
			public void onSuccess(String response) {
				JSONObject object = JSON.parseObject(response);
				int code = object.getIntValue("code");
				// The dialog appears only when code is 200 and the raw response text does not
				// contain "error". Other codes are ignored with no message.
				if (code == 200) {
					if (!response.contains("error")) {
						JSONArray jsonArray = object.getJSONArray("datas");
						final     String[] items = new String[jsonArray.size()];
						for (int i = 0; i < jsonArray.size(); i++) {
							JSONObject jsonObject = jsonArray.getJSONObject(i);
							Lesson topTimePricing = new Lesson();
							topTimePricing.setId(jsonObject.getString("id"));//ID
							topTimePricing.setDuration(jsonObject.getString("duration"));//时长
							topTimePricing.setName(jsonObject.getString("name"));//名称
							topTimePricing.setPrice(jsonObject.getString("price"));//价格
							topTimePricing.setAddtime(jsonObject.getString("addtime"));//添加时间
							// Each item reads as price/name, and its index equals the Lesson's
							// position in topTimeList.
							items[i] = topTimePricing.getPrice() + "/" + topTimePricing.getName();
							topTimeList.add(topTimePricing);
						}
						AlertDialog.Builder builder = new AlertDialog.Builder(context);
						builder.setTitle("置顶信息时长")
								.setItems(items, new DialogInterface.OnClickListener() {
									// 点击后选中相应项
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// Picking an item both labels the row and sets
										// selectedTopTime, which publish later sends as longtime.
										topTimeView.setText(items[which]);
										selectedTopTime = topTimeList.get(which);
									}
								});
						builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).create().show();
					} else {
						showToast2("获取信息时长错误");
					}
				}
			}
		});
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.btn_publish:
				publish();
				break;
			case R.id.tv_xieyi:
				Intent intent = new Intent(context, AgreeOnActivity.class);
				intent.putExtra("id", "201");// 协议ID
				startActivity(intent);
				break;
			case R.id.et_start:
				// pickTarget is set before the map opens so onActivityResult knows which field
				// gets the address. Both pickers use request code 0.
				pickTarget = "1";
				intent = new Intent();
				intent.setClass(CarForGoodsActivity.this, BMapActivity.class);
				intent.putExtra("typename", "在哪儿");
				startActivityForResult(intent, 0);
				break;
			case R.id.et_end:
				pickTarget = "2";
				intent = new Intent();
				intent.setClass(CarForGoodsActivity.this, BMapActivity.class);
				intent.putExtra("typename", "你要去哪儿");
				startActivityForResult(intent, 0);
				break;
			case R.id.re_time:
				DateTimePopupWindow dateTimePop = new DateTimePopupWindow(
						context, true);
				dateTimePop.showAtLocation(timeView, Gravity.BOTTOM, 0, 0);
				dateTimePop
						.setDateClickListener(new DateTimePopupWindow.DateTimeClickListener() {

							@Override
							public void onClick(String year, String week,
												String calendar, String hour, String minute) {
								// Example: a picker value "03月15日" becomes "03-15日", and its first
								// two characters give month 3. This relies on a two-digit month.
								calendar = calendar.replace("月", "-");
								int month = CarForGoodsActivity.this.calendar
										.get(Calendar.MONTH) + 1;
								int selmonth = Integer.valueOf(calendar
										.substring(0, 2));
								// 所选月份早于当前月份时视为下一年
								if (selmonth < month) {
									// For example, if the stored month is 11 and month 02 is
									// picked, the year advances by one.
									year = (Integer.valueOf(year) + 1) + "";
								}
								// Builds a yyyy-MM-dd HH:mm string by stripping the day, hour and
								// minute suffixes. For example, "08时" and "30分" give "08:30".
								String chooseTime = year + "-"
										+ calendar.replaceAll("日", "") + " "
										+ hour.replace("时", "") + ":"
										+ minute.replace("分", "");
								// Only a compare_date2 result of 1 is accepted. Any other result
								// shows a toast and keeps the previous time.
								if (DateUtils2.compare_date2(chooseTime,
										DateUtils2.getNowtime()) != 1) {
									showToast2("不可选择已过期时间");
									return;
								}
								timeView.setText(year + "-"
										+ calendar.replaceAll("日", "") + " "
										+ hour.replace("时", "") + ":"
										+ minute.replace("分", ""));
							}
						});
				break;
			case R.id.iv_replace:
				// The place texts are swapped through startPlace and endPlace. The three setter
				// calls swap the coordinates and names by passing the current values in start, end
				// order.
				startPlace = startView.getText().toString();
				endPlace = endView.getText().toString();
				startView.setText(endPlace);
				endView.setText(startPlace);
				setLongitudes(startLongitude, endLongitude);
				setLatitudes(startLatitude, endLatitude);
				setNames(startName, endName);
				break;
			case R.id.re_topTime://置顶时间
				// Pricing is fetched again on every tap rather than cached.
				loadTopPricing();
				break;
			default:
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A null result Intent changes nothing. Otherwise the address goes to the field named by
		// pickTarget, and any other pickTarget value drops it.
		if (data != null) {
			if (requestCode == 0) {
				AddressBean address = (AddressBean) data
						.getSerializableExtra("data");
				if ("1".equals(pickTarget)) {
					startView.setText(address.getTitle());
					// getTitle fills the visible field, while getAddress is kept in startName.
					startName = address.getAddress();
					startLongitude = address.getLongitude();
					startLatitude = address.getLatitude();
				} else if ("2".equals(pickTarget)) {
					endView.setText(address.getTitle());
					endName = address.getAddress();
					endLongitude = address.getLongitude();
					endLatitude = address.getLatitude();
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * This stores newStart as start and newEnd as end. Calling it with (start, end) swaps the two values.
	 */
	private void setLongitudes(double newEnd, double newStart) {
		this.startLongitude = newStart;
		this.endLongitude = newEnd;
	}

	/**
	 * Same parameter order as setLongitudes: the first argument becomes the end latitude and the
	 * second the start latitude.
	 */
	private void setLatitudes(double newEnd, double newStart) {
		this.startLatitude = newStart;
		this.endLatitude = newEnd;
	}

	/**
	 * Same order: the first argument becomes endName and the second becomes startName.
	 */
	private void setNames(String newEnd, String newStart) {
		this.startName = newStart;
		this.endName = newEnd;
	}
}
