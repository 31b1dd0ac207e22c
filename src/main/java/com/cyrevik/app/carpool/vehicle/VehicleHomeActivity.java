package com.cyrevik.app.carpool.vehicle;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.cyrevik.app.R;
import com.cyrevik.app.activity.BaseActivity;
import com.cyrevik.app.AppConfig;
import com.cyrevik.app.carpool.cvu.CvuCarCancelActivity;
import com.cyrevik.app.carpool.cvu.TrravelCvuOrderActivity;
import com.cyrevik.app.HttpHelper;
import com.cyrevik.app.ui.AgreeOnActivity;
import com.cyrevik.app.ui.user.TypeListCache;
import com.cyrevik.app.utils.BigDecimalUtils;
import com.cyrevik.app.utils.StringUtils;
import com.cyrevik.app.utils.ToastUtils;
import com.cyrevik.app.utils.DeviceTokenUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import org.apache.http.Header;

/**
 * Driver home screen. On creation it shows the profile and the order totals, and it routes the
 * menu rows to their screens.
 */
public class VehicleHomeActivity extends BaseActivity implements
		View.OnClickListener {
	private RelativeLayout infoLayout;
	private RelativeLayout historyLayout;
	private RelativeLayout orderLayout;
	private RelativeLayout logoutLayout;
	private TextView nameView;// 昵称
	private TextView orderCountView;// 接单总数
	private TextView incomeView;// 收益
	private CircleImageView avatarView;// 头像
	private TextView comeFreeView;
	private Context context;
	/**
	 * Running totals kept as decimal strings. They start at "0" and are only ever added to, never
	 * reset.
	 */
	private String totalIncome = "0";
	private String totalOrders = "0";
	private String userId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		title = "VehicleHomeActivity";
		setContentView(R.layout.activity_vehicler);
		context = this;
		initViews();
		// The two requests run independently. userId stays null until the profile request
		// succeeds, so a tap on re_info or re_logout before that passes a null extra.
		loadProfile();
		loadOrders();
	}

	private void initViews() {
		infoLayout = (RelativeLayout) findViewById(R.id.re_info);
		historyLayout = (RelativeLayout) findViewById(R.id.re_history);
		logoutLayout = (RelativeLayout) findViewById(R.id.re_logout);
		orderLayout = (RelativeLayout) findViewById(R.id.re_xcorder);
		nameView = (TextView) findViewById(R.id.tv_name);
		comeFreeView = (TextView) findViewById(R.id.tv_comefree);
		orderCountView = (TextView) findViewById(R.id.tv_count);
		incomeView = (TextView) findViewById(R.id.tv_shouyi);
		avatarView = (CircleImageView) findViewById(R.id.iv_avatar);
		orderLayout.setOnClickListener(this);
		infoLayout.setOnClickListener(this);
		historyLayout.setOnClickListener(this);
		logoutLayout.setOnClickListener(this);
		comeFreeView.setOnClickListener(this);
		// This is a substring test on the list's string form, so any entry containing "edc" hides
		// the link.
		String cventers = TypeListCache.getInstance(context).getenterList()
				.toString();
		if (cventers.contains("edc")) {
			comeFreeView.setVisibility(View.GONE);
		} else {
			comeFreeView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.re_info:
			startActivity(new Intent(context, VehicleManagement.class)
					.putExtra("userid", userId));
			break;
		case R.id.re_history:
			startActivity(new Intent(context, OrderVehiclerHistory.class)
					.putExtra("cate", "cvu"));
			break;
		case R.id.re_xcorder:
			startActivity(new Intent(context, TrravelCvuOrderActivity.class));
			break;
		case R.id.re_logout:
			startActivity(new Intent(context, CvuCarCancelActivity.class)
					.putExtra("user_id", userId));
			break;
		case R.id.tv_comefree:
			// The cate value "edc" here matches the marker that hides this link once it is present
			// in the enter list.
			startActivity(new Intent(context, AgreeOnActivity.class).putExtra(
					"id", "201").putExtra("cate", "edc"));
			break;
		}
	}

	/**
	 * 获取司机信息
	 */
	private void loadProfile() {
		HttpHelper.get("https://cabs.carpool.example/mobile/vehicle/index", new RequestParams(),
				new AsyncHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						ToastUtils.showShort(context,"获取司机信息失败");
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						// Refresh the shared access token from the response header. An empty
						// header value keeps the current token.
						for (Header header : headers) {
							if (header.getName().equals("ACCESS-TOKEN")) {
								if (!StringUtils.isEmpty(header.getValue())) {
									AppConfig.accessToken = header.getValue();
								}
							}
						}
						JSONObject info = JSON.parseObject(new String(
								responseBody));
						int code = info.getIntValue("code");
						// Only code 0 fills the profile and 1004 shows the server message. Any
						// other code and any network failure leave the views unchanged.
						if (code == 0) {
							userId = info.getJSONObject("data").getString(
									"user_id");
							nameView.setText(info.getJSONObject("data")
									.getString("member_nickname"));
							AppConfig.imageLoader.displayImage(
									info.getJSONObject("data").getString(
											"member_avatar"), avatarView);
						} else if (code == 1004) {
							showToast2(info.getString("message"));
						}
					}

				});
	}

	/**
	 * 获取行程订单
	 */
	private void loadOrders() {
		HttpHelper.get("https://cabs.carpool.example/mobile/vehicle/orders", new RequestParams(),
				new AsyncHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						ToastUtils.showShort(context,"获取行程订单失败");
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						for (Header header : headers) {
							if (header.getName().equals("ACCESS-TOKEN")) {
								if (!StringUtils.isEmpty(header.getValue())) {
									AppConfig.accessToken = header.getValue();
								}
							}
						}
						JSONObject info = JSON.parseObject(new String(
								responseBody));
						int code = info.getIntValue("code");
						if (code == 0) {
							JSONArray list = info.getJSONObject("data")
									.getJSONArray("list");
							JSONArray totals = info.getJSONObject("data")
									.getJSONArray("month_total");
							// With no monthly rows, the initial "0" totals are shown.
							if (totals == null || totals.size() == 0) {
								orderCountView.setText("累计接单:" + totalOrders
										+ "次");
								incomeView.setText("累计收益:" + totalIncome + "元");
							} else {
								showMonthTotals(totals);
							}
						} else if (code == 1001) {
							// Code 1001 triggers a device token fetch, and the totals keep their
							// layout defaults.
							DeviceTokenUtils.gettoken(context);
						}else if (code == 1005) {
							    showToast2(	info.getString("message"));
						}
					}

				});
	}

	/**
	 * Sums every monthly row into the running totals and then shows them. Because the totals are
	 * never reset, a second call would add on top of the first.
	 */
	private void showMonthTotals(JSONArray totals) {
		for (int i = 0; i < totals.size(); i++) {
			JSONObject order = totals.getJSONObject(i);
			// price is divided by 100 to 2 decimals, for example "1250" gives "12.50".
			String income = BigDecimalUtils.div(order.getString("price"),
					"100", 2);
			String count = order.getString("counts");
			addTotals(income, count);
		}
		orderCountView.setText("累计接单:" + totalOrders + "次");
		incomeView.setText("累计收益:" + totalIncome + "元");
	}

	private void addTotals(String income, String count) {
		totalIncome = BigDecimalUtils.add(totalIncome, income);
		totalOrders = BigDecimalUtils.add(totalOrders, count);
	}
}
