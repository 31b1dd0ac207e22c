/*
 * Runs the payment screen for one order passed in by Intent. It shows the amount, order number and
 * name, and lets the user pay by WeChat, Alipay, account balance or yibi. onCreate reads the
 * extras, builds the views, then starts two background lookups that hide the balance or yibi
 * option when the user holds less than the order amount. The pay button turns the checked radio
 * into selectedPayMode: WeChat and Alipay go through startSelectedPay, while balance and yibi call
 * their own POST methods. Alipay runs its SDK call on a worker thread and sends the result back
 * through handler, which decides the outcome from the result status.
 */
package com.cyrevik.app.ui.pay;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.cyrevik.app.HttpHelper;
import com.cyrevik.app.MYApplication;
import com.cyrevik.app.R;
import com.cyrevik.app.alipay.PayResult;
import com.cyrevik.app.activity.BaseActivity;
import com.cyrevik.app.ui.user.UserInfoCache;
import com.cyrevik.app.utils.Md5Utils;

import java.util.Map;

import org.apache.http.Header;

public class PingCarPayActivity extends BaseActivity
{

	private Context context;
	private TextView moneyText,numberText,nameText;
	private Button payButton;
	/**
	 * All of these come from Intent extras in onCreate. money is parsed with Float.valueOf when
	 * compared with balance and yibi, and payInfo is the payload sent to the Alipay, balance and
	 * yibi endpoints.
	 */
	protected String money,orderSn,orderName,payType,infoId,userId,payInfo;
	private RadioGroup payTypeGroup;
	private RadioButton wechatRadio,alipayRadio,balanceRadio,yibiRadio;
	private TextView balanceTipText,yibiTipText;
	private RelativeLayout balanceLayout,yibiLayout;
	/**
	 * Created only when a WeChat prepay response arrives, and again on every such response.
	 */
	private IWXAPI wxApi;
	
	// 1 余额，2 支付宝，3 微信，4 亿币
	private int selectedPayMode = 0;

	/**
	 * Asks the server for WeChat prepay parameters for orderSn and hands them to the WeChat SDK.
	 * The info and pType arguments are not sent; only orderSn is. The activity finishes right
	 * after sendReq, so this screen never sees the WeChat result. Any parse error or missing field
	 * shows a failure toast instead.
	 */
	private void payWithWechat(final String info, String pType){
		RequestParams params = new RequestParams();
		
		params.put("ordersn", orderSn);
		params.toString();
		HttpHelper.get("https://ride.example/mobile/order/payment/wechat", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// An empty body is ignored with no toast, and the activity stays open.
				String r = new String(responseBody);
				if (!TextUtils.isEmpty(r)) {
					try {
						// The prepay fields are read from the nested "data" object; if it is
						// absent, getString on null throws and lands in the catch below.
						JSONObject jsonObject = JSON.parseObject(r).getJSONObject("data");
						wxApi = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID");
						PayReq wxRequest = new PayReq();
						
						wxRequest.appId = "YOUR_WECHAT_APP_ID";
						wxRequest.partnerId = jsonObject.getString("partnerid");
						wxRequest.prepayId = jsonObject.getString("prepayid");
						wxRequest.nonceStr = jsonObject.getString("noncestr");
						wxRequest.timeStamp = jsonObject.getString("timestamp");
						wxRequest.packageValue = jsonObject.getString("package");
						wxRequest.sign = jsonObject.getString("sign");
						wxApi.sendReq(wxRequest);
						finish();
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(context, "支付失败", Toast.LENGTH_SHORT).show();
					}
					
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// Shows the server's own error body when there is one, otherwise a generic
				// connection message.
				Toast.makeText(context, responseBody != null ? new String(responseBody) : "服务器访问失败", Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	
	/**
	 * Fetches the user's red-packet balance with the cached login key and compares it with the
	 * order amount. Only when the balance is lower does it hide the balance radio and show the tip
	 * layout with the remaining amount; for example, a balance of 12.5 against money "30" hides
	 * the option and shows 12.5. A non-200 code or a parse error leaves the option visible.
	 */
	private void loadBalance(){
		RequestParams params = new RequestParams();
		params.put("key", UserInfoCache.getInstance(context).getUserInfo("key"));
		HttpHelper.get("https://mall.example/xfapi/index.php?act=member_redpacket&op=getRedpacketBlance", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try{
					String r = new String(responseBody);
					try {
						JSONObject json = JSON.parseObject(r);
						if (json.getInteger("code").intValue() == 200) {
							JSONObject datas = json.getJSONObject("datas");
							float money = datas.getFloatValue("money");
							if (money<Float.valueOf(PingCarPayActivity.this.money)) {
								balanceRadio.setVisibility(View.GONE);
								balanceLayout.setVisibility(View.VISIBLE);
								balanceTipText.setText(String.format("余额不足，剩余%s元", money));
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				}catch(JSONException e)
				{
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				Toast.makeText(context, "服务器无法访问", Toast.LENGTH_SHORT).show();
			}
		});
	}
	/**
	 * Posts payInfo, plus type when it is non-empty, and receives a signed Alipay order string in
	 * "datas". PayTask.payV2 blocks while the Alipay flow runs, so it is called on a new thread,
	 * and its result map returns to handler as SDK_PAY_FLAG.
	 */
	private void payWithAlipay(final String info, String pType){
		RequestParams params = new RequestParams();
		// The only caller passes an empty string, so no type parameter is sent from this screen.
		if (!TextUtils.isEmpty(pType)) {
			params.put("type", pType);
		}
		params.put("key", UserInfoCache.getInstance(context).getUserInfo("key"));
		params.put("info", info);
		
		HttpHelper.post("https://mall.example/xfapi/index.php?act=voucher_payment&op=order_pay", params , new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				final String r = new String(responseBody);
				if (!TextUtils.isEmpty(r)) {
					try {
						JSONObject jsonObject = JSON.parseObject(r);
						final String payData = jsonObject.getString("datas");
						Runnable payRunnable = new Runnable() {
							@Override
							public void run() {
								PayTask alipay = new PayTask(PingCarPayActivity.this);
								Map<String, String> result = alipay.payV2(payData, true);
								Message msg = new Message();
								msg.what = SDK_PAY_FLAG;
								msg.obj = result;
								// Posting to the Handler moves the result back to the main thread,
								// where toasts and finish() are made.
								handler.sendMessage(msg);
							}
						};
						// 在子线程中调用支付
						Thread payThread = new Thread(payRunnable);
						payThread.start();
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(context, "支付失败", Toast.LENGTH_SHORT).show();
					}
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				Toast.makeText(context, responseBody != null ? new String(responseBody) : "服务器访问失败", Toast.LENGTH_SHORT).show();
			}
		});
		
	}
	
	/**
	 * Works like loadBalance but for yibi, and also requires that the raw body contains no "error"
	 * text. It compares the "price" field, not the yibi count, with the order amount, while the
	 * tip shows the yibi_usable count.
	 */
	private void loadYibi() {
		RequestParams params = new RequestParams();
		params.put("key", UserInfoCache.getInstance(context).getUserInfo("key"));
		HttpHelper.get("https://mall.example/xfapi/index.php?act=setting&op=get_usable_yibi", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					final String r = new String(responseBody);
					try {
						JSONObject json = JSON.parseObject(r);
						if (json.getInteger("code").intValue() == 200 && !r.contains("error")) {
							JSONObject datas = json.getJSONObject("datas");
							String yibi = datas.getString("yibi_usable");
							float price = datas.getFloatValue("price");
							if (price<Float.valueOf(PingCarPayActivity.this.money)) {
								yibiRadio.setVisibility(View.GONE);
								yibiLayout.setVisibility(View.VISIBLE);
								yibiTipText.setText(String.format("亿币不足，剩余%s个亿币", yibi));
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				}catch(JSONException e)
				{
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				Toast.makeText(context, "服务器无法访问", Toast.LENGTH_SHORT).show();
			}
		});

	}


	/*支付宝*/
	private static final int SDK_PAY_FLAG = 1;

	private static final int SDK_AUTH_FLAG = 2;
	/**
	 * Created during activity construction, so it is bound to the main thread's looper. It turns
	 * Alipay result maps into toasts, and finishes the activity only on status 9000.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case SDK_PAY_FLAG: {
					@SuppressWarnings("unchecked")
					PayResult payResult = new PayResult((Map<String, String>) msg.obj);
					payResult.getResult();
					String resultStatus = payResult.getResultStatus();
					// 判断resultStatus 为9000则代表支付成功
					if (TextUtils.equals(resultStatus, "9000")) {
						Toast.makeText(getApplicationContext(), "支付成功", Toast.LENGTH_SHORT).show();
						finish();
					} else {
						// Status 8000 means the result is still being confirmed; the activity
						// stays open and the user is not told it failed.
						if (TextUtils.equals(resultStatus, "8000")) {
							Toast.makeText(context, "支付结果确认中", Toast.LENGTH_SHORT).show();
						} else {
							// 其他值判断为支付失败
							Toast.makeText(getApplicationContext(), "支付失败", Toast.LENGTH_SHORT).show();
						}
					}
					break;
				}
				// Authorization counts as successful only when both the status is 9000 and the
				// result code is 200; in either case the auth code is shown.
				case SDK_AUTH_FLAG: {
					@SuppressWarnings("unchecked")
					com.cyrevik.app.alipay.AuthResult authResult = new com.cyrevik.app.alipay.AuthResult((Map<String, String>) msg.obj, true);
					String resultStatus = authResult.getResultStatus();

					// 判断resultStatus 为“9000”且result_code
					// 为“200”则代表授权成功
					if (TextUtils.equals(resultStatus, "9000") && TextUtils.equals(authResult.getResultCode(), "200")) {
						Toast.makeText(getApplicationContext(),
								"授权成功\n" + String.format("authCode:%s", authResult.getAuthCode()), Toast.LENGTH_SHORT).show();
					} else {
						// 其他状态值则为授权失败
						Toast.makeText(getApplicationContext(),
								"授权失败" + String.format("authCode:%s", authResult.getAuthCode()), Toast.LENGTH_SHORT).show();

					}
					break;
				}
				default:
					break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_allpay);
		// context must be set before initViews and the two loads, because every network callback
		// uses it for toasts.
		context = PingCarPayActivity.this;
		Intent intent = getIntent();
		userId  = intent.getStringExtra("userid");
		this.money = intent.getStringExtra("money");
		this.orderSn = intent.getStringExtra("order");
		this.orderName = intent.getStringExtra("ordername");
		this.infoId = intent.getStringExtra("infoid");
		this.payType = intent.getStringExtra("type");
		this.payInfo = intent.getStringExtra("info");
		// infoId and payType are kept on the application object, so they remain readable after
		// this activity finishes, which the WeChat path does at once.
		MYApplication.getInstance().setInfoId(infoId);
		MYApplication.getInstance().setPayType(payType);
		initViews();
		// Both lookups start only after initViews, because their callbacks change balanceRadio,
		// yibiRadio and the tip views.
		loadBalance();
		loadYibi();
	}
	private void initViews() {
		moneyText = (TextView) findViewById(R.id.tv_money);
		numberText = (TextView) findViewById(R.id.tv_number);
	    nameText = (TextView) findViewById(R.id.tv_name);
	    moneyText.setText("¥ " + this.money);
	    numberText.setText(this.orderSn);
	    nameText.setText(this.orderName);
		payTypeGroup = (RadioGroup) findViewById(R.id.radiogroup);
		// WeChat (rb1) is preselected, so pressing pay without choosing starts WeChat.
		payTypeGroup.check(R.id.rb1);
	    wechatRadio = (RadioButton) findViewById(R.id.rb1);
		alipayRadio = (RadioButton) findViewById(R.id.rb2);
		balanceRadio = (RadioButton) findViewById(R.id.rb3);
		yibiRadio = (RadioButton) findViewById(R.id.rb4);
		payButton = (Button) findViewById(R.id.btnPay);
		balanceLayout = (RelativeLayout) findViewById(R.id.balance_layout);
		yibiLayout = (RelativeLayout) findViewById(R.id.yibi_layout);
		balanceTipText = (TextView) findViewById(R.id.tv_balance);
		yibiTipText = (TextView) findViewById(R.id.tv_yibi);
		payButton.setOnClickListener(new View.OnClickListener()
			
			{
				
				@Override
				public void onClick(View v)
				{
					 // Maps radio ids to modes: rb1 is WeChat (3), rb2 Alipay (2), rb3 balance (1)
					 // and rb4 yibi (4). If no radio is checked, nothing runs.
					 switch (payTypeGroup.getCheckedRadioButtonId()) {
			            case R.id.rb1:
			                selectedPayMode = 3;
			                startSelectedPay();
			                break;
			            case R.id.rb2:
			                selectedPayMode = 2;
			                startSelectedPay();
			                break;
			            case R.id.rb3:
			                selectedPayMode = 1;
			                payWithBalance();
			                break;
					    case R.id.rb4:
						    selectedPayMode = 4;
						    payWithYibi();
						    break;
			        }
					 
				}

			});
	}
	/**
	 * Dispatches only modes 2 and 3. Balance and yibi are started directly from the click handler,
	 * so any other mode does nothing here.
	 */
	private void startSelectedPay() {
        switch (selectedPayMode) {
            case 2:
                payWithAlipay(payInfo, "");
                break;
            case 3:
                payWithWechat(payInfo, "");
                break;
            default:
                break;
        }
    }
	/**
	 * Posts payInfo with the cached key and a signature string. Success needs code 200 and no
	 * "error" text in the body; then "datas" is shown through showToast2 and the activity closes.
	 * Otherwise the message is read from datas.error, or a generic failure toast appears.
	 */
	private void payWithBalance() {
		RequestParams params = new RequestParams();
		
		params.put("key", UserInfoCache.getInstance(context).getUserInfo("key"));
		params.put("info", payInfo);
		// 签名为 info 加盐后的 MD5
		params.put("signstr", Md5Utils.getMD5Str(payInfo + "YOUR_SIGN_SALT"));
		HttpHelper.post("https://mall.example/xfapi/index.php?act=voucher_payment&op=balance_pay", params , new AsyncHttpResponseHandler() {
			
			

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String r = new String(responseBody);
					try {
						JSONObject jsonObject = JSON.parseObject(r);
						if (jsonObject.getIntValue("code") == 200) {
							// The whole raw body is searched, so "error" appearing in any field
							// sends the response down the error branch.
							if (!r.contains("error")) {
								String datas = jsonObject.getString("datas");
								showToast2(datas);
								finish();
							} else {
								String errorMsg = jsonObject.getJSONObject("datas").getString("error");
								Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
							}
						} else {
							Toast.makeText(context, "支付失败", Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(context, "支付失败", Toast.LENGTH_SHORT).show();
					}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				Toast.makeText(context, "服务器访问失败", Toast.LENGTH_SHORT).show();
			}
		});
	}
	/**
	 * Uses the same protocol as payWithBalance against the yibi_pay endpoint, with the same
	 * signature rule and response handling; only the connection-failure message differs.
	 */
	private void payWithYibi() {
		RequestParams params = new RequestParams();
		params.put("key", UserInfoCache.getInstance(context).getUserInfo("key"));
		params.put("info", payInfo);
		params.put("signstr", Md5Utils.getMD5Str(payInfo + "YOUR_SIGN_SALT"));
		params.toString();
		HttpHelper.post("https://mall.example/xfapi/index.php?act=voucher_payment&op=yibi_pay", params , new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String r = new String(responseBody);
				try {
					JSONObject jsonObject = JSON.parseObject(r);
					if (jsonObject.getIntValue("code") == 200) {
						if (!r.contains("error")) {
							String datas = jsonObject.getString("datas");
							showToast2(datas);
							finish();
						} else {
							String errorMsg = jsonObject.getJSONObject("datas").getString("error");
							Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(context, "支付失败", Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(context, "支付失败", Toast.LENGTH_SHORT).show();
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				Toast.makeText(context, "服务器连接失败", Toast.LENGTH_SHORT).show();
			}
		});
	}

}
