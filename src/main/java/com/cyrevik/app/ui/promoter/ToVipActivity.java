/*
 * Shows a screen whose pay button asks the server for a pay-award order and, when the reply holds
 * one, opens the payment screen with the order's amount, number and name. onCreate inflates the
 * layout and calls initViews, which reads the cached fxid and wires the button. onClick then calls
 * requestPayAward, so the id is always read before any request. The response handler also updates
 * the app-wide access token from a response header.
 */
package com.cyrevik.app.ui.promoter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.cyrevik.app.AppConfig;
import com.cyrevik.app.HttpHelper;
import com.cyrevik.app.R;
import com.cyrevik.app.activity.BaseActivity;
import com.cyrevik.app.ui.pay.PayCarMesgActivity;
import com.cyrevik.app.ui.user.UserInfoCache;
import com.cyrevik.app.utils.DeviceTokenUtils;
import com.cyrevik.app.utils.StringUtils;

import org.apache.http.Header;

public class ToVipActivity extends BaseActivity implements View.OnClickListener{
	
	private Context context;
	private Button payButton;
	
	
	
	private String fxId;
	
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tovip);
		context=this;

		initViews();
	}
	
	private void initViews() {
		// Read once at creation into a field, so every request from this screen sends the value
		// cached at that moment.
		fxId = UserInfoCache.getInstance(context).getUserInfo("fxid");
		payButton = (Button) findViewById(R.id.btn_pay);
		payButton.setOnClickListener(this);
	}
	private void requestPayAward() {
		String url = "https://cabs.service.example/mobile/mark/payaward";
		RequestParams params = new RequestParams();
		params.put("member_id", fxId);
		params.put("award_id", fxId);

		params.toString();
		
		HttpHelper.get(url, params, new AsyncHttpResponseHandler() {


			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseString, Throwable error) {
				showToast2("服务器连接失败...");
				
			}

			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseString) {
				// Any non-empty ACCESS-TOKEN header replaces the shared token in AppConfig before
				// the body is parsed, so later requests use it even when this body fails to parse.
				for (Header header : headers) {
					if (header.getName().equals("ACCESS-TOKEN")) {
						if (!StringUtils.isEmpty(header.getValue())) {
							AppConfig.accessToken= header.getValue();
						}
					}
				}
				
				String response=new String(responseString);
				try {
					JSONObject json=JSON.parseObject(response);
					int code=json.getIntValue("code");
					// Code 0 carries an order: the data object's amount, ordersn and name are
					// passed to PayCarMesgActivity as money, order and ordername. Code 1001 calls
					// DeviceTokenUtils.gettoken instead, and every other code is ignored without a
					// message.
					switch (code) {
					case 0:
						JSONObject jsonData=json.getJSONObject("data");
						Intent intent=new Intent();
						intent.setClass(context, PayCarMesgActivity.class);
						intent.putExtra("money", jsonData.getString("amount"));
						intent.putExtra("order", jsonData.getString("ordersn"));
						intent.putExtra("ordername", jsonData.getString("name"));
						
						startActivity(intent);
						break;
					case 1001:
						DeviceTokenUtils.gettoken(context);
						break;
					default:
						break;
					}
					
				} catch (Exception e) {
					// Malformed JSON, or a code 0 reply without a data object, ends up here and is
					// only logged, so the user sees nothing.
					e.printStackTrace();
				}
				
						
			}
		});
	
	
		
	}

	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Only the pay button is handled, and each tap sends a new request.
		case R.id.btn_pay:
			requestPayAward();
			
			break;
		default:
			break;
		}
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
