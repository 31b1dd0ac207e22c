/*
 * Shows a profile (name and avatar) together with order counts and income summed from the server,
 * and routes taps to related screens. Those screens receive the user_id, name and mobile that
 * loadUserInfo stores. Tapping re_info loads the user's lines. If some have lines equal to "1", a
 * dialog offers to set them all to status 0, sending one request per line. When the last request
 * of that batch finishes and at least one answered code 0, the lines are reloaded, and once none
 * remain marked FreeManagementActivity is opened. The fields pendingCloses, anyLineClosed and
 * clickIndex coordinate these asynchronous callbacks.
 */
package com.cyrevik.app.carpool.freecar;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.cyrevik.app.R;
import com.cyrevik.app.activity.BaseActivity;
import com.cyrevik.app.AppConfig;
import com.cyrevik.app.HttpHelper;
import com.cyrevik.app.carpool.comeon.FreeCarAddLineActivity;
import com.cyrevik.app.dialog.ChangeFreeDialog;
import com.cyrevik.app.ui.AgreeOnActivity;
import com.cyrevik.app.ui.user.TypeListCache;
import com.cyrevik.app.utils.BigDecimalUtils;
import com.cyrevik.app.utils.DeviceTokenUtils;
import com.cyrevik.app.utils.StringUtils;
import com.cyrevik.app.utils.ToastUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class FreeCarHomeActivity extends BaseActivity implements View.OnClickListener {
	private Context context;
	private CircleImageView avatarView;

	private TextView nameView;

	private TextView orderCountView;
	private TextView comeFreeView;
	private TextView incomeView;

	/**
	 * userId, userName and mobile stay null until loadUserInfo succeeds. onClick forwards them as
	 * extras, so a tap before that passes nulls.
	 */
	private String userId;
	private String mobile;
	private String userName;
	/**
	 * Running totals kept as decimal strings and summed through BigDecimalUtils. They start at "0"
	 * and are never reset, but loadOrders runs only from onCreate, so they are summed once per
	 * activity instance.
	 */
	private String totalIncome = "0";
	private String totalOrders = "0";

	protected List<JSONObject> lineList = new ArrayList<JSONObject>();
	/**
	 * Ids of lines whose lines field is "1". The list is rebuilt on each non-empty loadLines
	 * response and closed in bulk by the confirm dialog.
	 */
	private List<String> lineids = new ArrayList<String>();
	/**
	 * Reset to 0 by the re_info tap and incremented by loadLIne each time it finds no marked
	 * lines. FreeManagementActivity is started only on the first such pass after a tap.
	 */
	private int clickIndex = 0;
	/**
	 * pendingCloses counts the setLineStatus requests still outstanding, and anyLineClosed records
	 * whether any of them answered code 0. Both are set by the confirm dialog and read in
	 * onFinish.
	 */
	private int pendingCloses = 0;
	private boolean anyLineClosed = false;
	/**
	 * Passes each month's price to BigDecimalUtils.div with "100" and scale 2, adds it and the
	 * counts into the totals, and writes both labels once after the loop.
	 */
	private void initData(JSONArray data) {
		JSONObject jsonObject;
		for (int i = 0; i < data.size(); i++) {
			jsonObject = data.getJSONObject(i);
			String price = BigDecimalUtils.div(jsonObject.getString("price"), "100",2);
			String count = jsonObject.getString("counts");
			caculate(price, count);
		}
		orderCountView.setText("累计接单:"+totalOrders+"次");
		incomeView.setText("累计收益:"+totalIncome+"元");
	}
	private void caculate(String income, String orders) {
		totalIncome = BigDecimalUtils.add(totalIncome, income);
		totalOrders = BigDecimalUtils.add(totalOrders, orders);
	}
	private void initViews() {
		findViewById(R.id.re_info).setOnClickListener(this);
		findViewById(R.id.re_line).setOnClickListener(this);
		findViewById(R.id.re_history).setOnClickListener(this);
		findViewById(R.id.re_xcorder).setOnClickListener(this);
		findViewById(R.id.re_logout).setOnClickListener(this);
		avatarView = (CircleImageView) findViewById(R.id.iv_avatar);
		orderCountView = (TextView) findViewById(R.id.tv_count);
		nameView = (TextView) findViewById(R.id.tv_name);
		comeFreeView = (TextView) findViewById(R.id.tv_comefree);
		comeFreeView.setOnClickListener(this);
		incomeView = (TextView) findViewById(R.id.tv_shouyi);
		// The list's toString is searched for the substring "cvu", so any entry name containing it
		// hides tv_comefree.
		List<String> enterList = TypeListCache.getInstance(context).getenterList();
		String enterstring = enterList.toString();

		if(enterstring.contains("cvu")){
			comeFreeView.setVisibility(View.GONE);
		}else{
			comeFreeView.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * 处理行程数据
	 * 
	 * 
	 * 
	 * @param data
	 *            行程数据
	 */

	private void loadLIne(JSONArray data) {
		JSONObject jsonObject;
		for (int i = 0; i < data.size(); i++) {
			jsonObject = data.getJSONObject(i);
			String id = jsonObject.getString("id");
			String id2 = jsonObject.getString("lines");

			// Only an exact "1" counts. A missing lines field gives null and is skipped because
			// the constant is on the left of equals.
			if ("1".equals(id2)) {
				lineids.add(id);

			}
		}
		if (lineids.size() != 0) {

			showConfirmDialog();
		} else {
				ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
				// Reads the top activity of the most recent task through
				// ActivityManager.getRunningTasks(1), so no second FreeManagementActivity is
				// opened on top of one already showing.
				ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
				String name = cn.getClassName();
				if (!name.equals("com.cyrevik.app.carpool.freecar.FreeManagementActivity")) {
					// Example: a tap resets clickIndex to 0. The first pass with no marked lines
					// makes it 1 and opens the screen, and a later reload in the same cycle makes
					// it 2 and opens nothing.
					clickIndex++;
					if (clickIndex == 1) {
						startActivity(new Intent(context, FreeManagementActivity.class));
					}

				}

		}
	}
	/**
	 * 设置行程状态
	 * 
	 * @param id
	 * @param status
	 */
	private void setLineStatus(String id, String status) {
		RequestParams params = new RequestParams();
		params.put("id", id);
		params.put("status", status);
		HttpHelper.post("https://api.carpool.example/mobile/carpool/setline", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
										  Throwable error) {
						// A failed close shows a toast and still reaches onFinish, so it still
						// counts down pendingCloses.
						ToastUtils.showShort(context, "关闭行程失败");
					}

					@Override
					public void onFinish() {
						// loopj calls onFinish after onSuccess or onFailure, so each request
						// decrements once. Example: three marked lines set pendingCloses to 3,
						// which reads 2, 1 and then 0. At 0 the lines reload only if at least one
						// close returned code 0, and anyLineClosed is cleared first.
						if (--pendingCloses <= 0 && anyLineClosed) {
							anyLineClosed = false;
							loadLines();
						}
					}

					@Override
					public void onSuccess(int statusCode, Header[] headerArray,
										  byte[] responseBody) {
						for (Header h : headerArray) {
							if (h.getName().equals("ACCESS-TOKEN")
									&& !StringUtils.isEmpty(h.getValue())) {
								AppConfig.accessToken = h.getValue();
							}
						}
						String response = new String(responseBody);
						try {
							final JSONObject ob = JSON.parseObject(response);
							int code = ob.getIntValue("code");

							if (code == 0) {

								// The reload runs once every close has answered, and clickIndex
								// lets only the first reload that finds none open the management
								// screen.
								anyLineClosed = true;
							} else if(code==1004){
                                showToast2(ob.getString("message"));
                            }

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}
	private void loadUserInfo() {

		HttpHelper.get("https://api.carpool.example/mobile/carpool/index", new RequestParams(),
				new AsyncHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
										  Throwable error) {

					}

					@Override
					public void onSuccess(int statusCode, Header[] headerArray,
										  byte[] responseBody) {

						for (Header h : headerArray) {

							if (h.getName().equals("ACCESS-TOKEN")
									&& !StringUtils.isEmpty(h.getValue())) {
								AppConfig.accessToken = h.getValue();
							}
						}

						String response = new String(responseBody);

						final JSONObject ob = JSON.parseObject(response);

						int code = ob.getIntValue("code");
						
						// Only code 0 updates the fields, name and avatar; code 1004 shows the
						// server's message.
						if (code == 0) {
							
							userId = ob.getJSONObject("data").getString("user_id");
							userName =ob.getJSONObject("data").getString("name");
							mobile =ob.getJSONObject("data").getString("mobile");
							nameView.setText(ob.getJSONObject("data").getString("name"));
							AppConfig.imageLoader.displayImage(ob.getJSONObject("data")
											.getString("member_avatar"),
									avatarView);
						}else if(code==1004){
							showToast2(ob.getString("message"));
						}
					}
				});

	}
	private void loadOrders() {
		HttpHelper.get("https://api.carpool.example/mobile/carpool/orders", new RequestParams(),
				new AsyncHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
										  Throwable error) {
						// This request reports a network failure to the user.
						ToastUtils.showShort(context, "获取行程订单失败");

					}

					@Override
					public void onSuccess(int statusCode, Header[] headerArray,
										  byte[] responseBody) {

						for (Header h : headerArray) {

							if (h.getName().equals("ACCESS-TOKEN")
									&& !StringUtils.isEmpty(h.getValue())) {
								AppConfig.accessToken = h.getValue();
							}
						}

						String response = new String(responseBody);

						final JSONObject ob = JSON.parseObject(response);

						int code = ob.getIntValue("code");

						if (code == 0) {

							// 月总单列表
							JSONArray monthlist = ob.getJSONObject("data").getJSONArray("month_total");
							
							// An absent or empty month_total still writes both labels, showing the
							// initial "0" totals.
							if (null==monthlist||monthlist.size()==0) {
								orderCountView.setText("累计接单:"+totalOrders +"次");
								incomeView.setText("累计收益:"+totalIncome +"元");

							} else {
								initData(monthlist);
								
							}

						}else if(code==1001){
							// This endpoint uses 1001 to call DeviceTokenUtils.gettoken, and 1005
							// rather than 1004 for the server message.
							DeviceTokenUtils.gettoken(context);
						}else if(code==1005){
							showToast2(ob.getString("message"));
						}
					}
				});
	}
	private void loadLines() {
		HttpHelper.get("https://api.carpool.example/mobile/carpool/line", new RequestParams(),
				new AsyncHttpResponseHandler() {

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
										  Throwable error) {
						ToastUtils.showShort(context, "获取行程失败");
					}

					@Override
					public void onSuccess(int statusCode, Header[] headerArray,
										  byte[] responseBody) {
						for (Header h : headerArray) {

							if (h.getName().equals("ACCESS-TOKEN")
									&& !StringUtils.isEmpty(h.getValue())) {
								AppConfig.accessToken = h.getValue();
							}
						}

						String response = new String(responseBody);

						try {
							final JSONObject ob = JSON.parseObject(response);

							int code = ob.getIntValue("code");

							if (code == 0) {
								final JSONArray d = ob.getJSONObject("data").getJSONArray("list");

								if (null != d && d.size() != 0) {
									// Both lists are cleared before loadLIne, so ids from an
									// earlier load are not closed again.
									lineids.clear();
									lineList.clear();
									loadLIne(d);
								} else {
									// An absent or empty list opens the management screen
									// directly, without the clickIndex or top-activity checks that
									// loadLIne applies.
									startActivity(new Intent(FreeCarHomeActivity.this, FreeManagementActivity.class));

								}
							} else if (code == 1004) {
								showToast2(ob.getString("message"));
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}
	private void showConfirmDialog() {
		final ChangeFreeDialog dialog = new ChangeFreeDialog(context,"暂不修改","确认修改",true,true);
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

				if (lineids == null || lineids.size() == 0) {

				} else {

//					已开启的行程可一次性关闭所有
					pendingCloses = lineids.size();
					// pendingCloses must be set before any request starts, so onFinish can tell
					// when the last one has answered. anyLineClosed starts false for each batch.
					anyLineClosed = false;
					for (int i = 0; i < lineids.size(); i++) {
						String id = lineids.get(i);
						setLineStatus(id, "0");

					}

				}
				dialog.dismiss();
			}
		});
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.re_info:
			// Resetting clickIndex lets the reload that follows this tap open
			// FreeManagementActivity again.
			clickIndex = 0;
			loadLines();
			
			break;
		case R.id.re_line:
			startActivity(new Intent(context, FreeCarAddLineActivity.class)
					.putExtra("user_id", userId)
					.putExtra("username", userName)
					.putExtra("tel", mobile));
			
			break;
		case R.id.re_logout:
			startActivity(new Intent(context, FreeCarCancelActivity.class)
			.putExtra("user_id", userId));
			break;
		case R.id.re_history:
			startActivity(new Intent(context, OrderCarPoorHistory.class));
			break;
		case R.id.re_xcorder:
			startActivity(new Intent(context, TrravelOrderActivity.class));
			break;
		case R.id.tv_comefree:
			// The cate passed here is the substring that initViews checks for when deciding
			// whether to hide this view.
			startActivity(new Intent(context, AgreeOnActivity.class)
					.putExtra("id", "803")
					.putExtra("cate", "cvu"));
			break;

		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_freecar_home);
		context = this;
		initViews();
		// Both requests start here and complete independently. loadLines runs only after a re_info
		// tap or after a batch of closes.
		loadUserInfo();
		loadOrders();
	
	}

	@Override
	protected void onPause() {
		
		super.onPause();
	}
	@Override
	protected void onResume() {
		
		super.onResume();
	}
	@Override
	protected void onDestroy() {
		
		super.onDestroy();
	}
}
