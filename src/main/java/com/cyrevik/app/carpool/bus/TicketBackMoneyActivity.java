/*
 * Asks the user to confirm refunding the bus ticket passed in under "refundTicket", showing its
 * departure time and a time that DateUtils2.getTwoago derives from it. On confirm, the departure
 * is compared with the current time: if the check returns -1, the activity opens
 * RefundTicketNoActivity; otherwise it posts the order number to the refund endpoint for the
 * ticket's payment type. A reply with code 0 is copied into a new RefundTicket, handed to
 * RefundTicketScuessActivity, and this screen closes. The body text comes from the same rules
 * entry that RefundTicketNoActivity loads.
 */
package com.cyrevik.app.carpool.bus;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.cyrevik.app.R;
import com.cyrevik.app.AppConfig;
import com.cyrevik.app.HttpHelper;
import com.cyrevik.app.bean.RefundTicket;
import com.cyrevik.app.utils.DateUtils2;
import com.cyrevik.app.utils.StringUtils;

import org.apache.http.Header;

//退票
public class TicketBackMoneyActivity extends Activity {
	/**
	 * Holds the activity for building Intents inside anonymous handlers, where this refers to the
	 * handler rather than the activity.
	 */
	private Context activityContext;

	private Button confirmButton;
	private ImageView closeButton;
	private TextView contentText, timeAgoText, departureText;
	
	/**
	 * Supplies paytype, ordersn and departure. It is read once in initViews and again each time
	 * confirm is clicked.
	 */
	private RefundTicket refundTicket;

	private void setupWindow() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.activity_ticketbackmoney);
		
		Display display = getWindowManager().getDefaultDisplay();
		android.view.WindowManager.LayoutParams params = getWindow()
				.getAttributes();
		params.height = (int) (0.8D * display.getHeight());
		params.width = (1 * display.getWidth());
		params.alpha = 1.0F;
		getWindow().setAttributes(params);
		getWindow().setGravity(Gravity.CENTER|Gravity.CENTER);
	}
	
	
	/**
	 * Posts the order number to the given refund URL. Only a reply with code 0 moves on. Other
	 * codes, parse errors and network failures leave this screen open with no message.
	 */
	private void requestRefund(String url, String ordersn) {

		RequestParams params = new RequestParams();
		params.put("ordersn", ordersn);

		HttpHelper.post(url, params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int i, Header[] headers, byte[] bytes) {
						// Any non-empty ACCESS-TOKEN header refreshes the shared AppConfig token
						// before the body is parsed.
						for (Header header : headers) {
							if (header.getName().equals("ACCESS-TOKEN")) {
								if (!StringUtils.isEmpty(header.getValue())) {
									AppConfig.accessToken = header.getValue();
								}
							}
						}
						try {

							String json = new String(bytes);
							JSONObject response = JSON.parseObject(json);

							if (response.getInteger("code") == 0) {// 退款成功

								JSONObject data = response.getJSONObject("data");
								// A fresh RefundTicket carrying only the two fee strings is
								// enough, since the success screen reads nothing else from it.
								RefundTicket refundTicket = new RefundTicket();
								refundTicket.setPrice(data
										.getString("ticket_fee"));
								refundTicket.setRefund_fee(data
										.getString("refund_fee"));
								startActivity(new Intent(activityContext,
										RefundTicketScuessActivity.class)
										.putExtra("refundTicket",
												refundTicket));
								//退票成功，关闭现页面，返回上一级
								finish();
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int i, Header[] headers, byte[] bytes,
							Throwable throwable) {

					}
				});
	}

	private void initViews() {
		refundTicket = (RefundTicket) getIntent().getSerializableExtra("refundTicket");
		
		closeButton = (ImageView) findViewById(R.id.iv_delete);
		contentText = (TextView) findViewById(R.id.tv_content);
		timeAgoText = (TextView) findViewById(R.id.tv_time2);
		departureText = (TextView) findViewById(R.id.tv_time1);
		
		confirmButton = (Button) findViewById(R.id.btn_sure);
		
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				String paytype= refundTicket.getPaytype();
				
				String ordersn = refundTicket.getOrdersn();
				
				String departure = refundTicket.getDeparture();
				
				// A result of -1 sends the user to the no-refund screen and closes this one. Any
				// other value falls through to the payment-type branches.
				long compareResult = DateUtils2.compare_date(DateUtils2.getTime(departure));
				
				if(compareResult == -1)//已过退票时间
				{
					startActivity(new Intent(activityContext,
							RefundTicketNoActivity.class));
					
					finish();
				}	
					
				else if ("0".equals(paytype)) {// 微信退款

					requestRefund("https://api.example/mobile/order/payment/wxrefund", ordersn);

				} else if ("1".equals(paytype)) {// 支付宝退款

					requestRefund("https://api.example/mobile/order/payment/alirefund", ordersn);
					
				} else if ("2".equals(paytype)) {// 余额退款

					requestRefund("https://api.example/mobile/order/payment/blrefund", ordersn);
					
				}else if ("3".equals(paytype)) {

					requestRefund("https://api.example/mobile/order/payment/ybrefund", ordersn);
				}

			}

		});
		
		// Departure is formatted with getTime2 for display, while the time comparison and the line
		// below parse it with getTime.
		departureText.setText(DateUtils2.getTime2(refundTicket.getDeparture()));
		String twoago = DateUtils2.getTwoago(DateUtils2.getTime(refundTicket.getDeparture()));
		// Only the last five characters of the getTwoago result are shown.
		timeAgoText.setText(twoago.substring(twoago.length()-5, twoago.length()));

		// loadRules runs after contentText is bound, because its reply writes into that view.
		loadRules();
	}

	/**
	 * 加载规则
	 */
	private void loadRules(){
		RequestParams param =new RequestParams();
		param.put("id", "102");
		// Uses the same rules request as RefundTicketNoActivity. A reply with code 0 fills
		// contentText, and failures leave the text from the layout.
		HttpHelper.get("https://api.example/mobile/platforms/rules", param, new AsyncHttpResponseHandler() {
			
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
					String string = new String(responseBody);
					JSONObject response = JSON.parseObject(string);
					// A missing code unboxes from null and throws. The exception is caught below
					// along with malformed JSON.
					if (response.getInteger("code") == 0) {
						JSONObject data =response.getJSONObject("data");
						data.getString("content");
						contentText.setText(data.getString("content"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			}
		});
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activityContext = TicketBackMoneyActivity.this;
		this.setupWindow();
		// setupWindow must come first, because initViews looks up views in the layout it inflates.
		this.initViews();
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
