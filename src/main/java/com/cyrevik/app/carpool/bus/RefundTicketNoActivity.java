/*
 * Shows a near-full-screen popup telling the user a ticket can no longer be refunded, and fills
 * its body with a rules entry fetched from the server. onCreate first sizes the window and
 * inflates the layout, then binds the views and starts the rules request. The response handler
 * writes the returned content into the text view, and the close icon finishes the activity.
 */
package com.cyrevik.app.carpool.bus;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.cyrevik.app.R;
import com.cyrevik.app.AppConfig;
import com.cyrevik.app.HttpHelper;
import com.cyrevik.app.utils.StringUtils;

import org.apache.http.Header;

public class RefundTicketNoActivity extends Activity {
	private Context activityContext;
	private ImageView closeButton;
	private TextView contentText;

	/**
	 * requestWindowFeature has to run before setContentView, because Android rejects feature
	 * requests once content is set. The window is then stretched to the full screen width and 80
	 * percent of its height, so a 1920-pixel-tall display gives 1536.
	 */
	private void setupWindow() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.activity_refundticketno);
		
		Display display = getWindowManager().getDefaultDisplay();
		android.view.WindowManager.LayoutParams params = getWindow()
				.getAttributes();
		params.height = (int) (0.8D * display.getHeight());
		params.width = (1 * display.getWidth());
		params.alpha = 1.0F;
		getWindow().setAttributes(params);
		getWindow().setGravity(Gravity.CENTER|Gravity.CENTER);
	}

	private void initViews() {
		contentText = (TextView) findViewById(R.id.tv_content);

		closeButton = (ImageView) findViewById(R.id.iv_delete);
		
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		loadRules();
	}
	/**
	 * 加载规则
	 */
	private void loadRules(){
		// Fetches rule entry "102" and shows its content. If the request fails or the reply's code
		// is not 0, the screen keeps the text from the layout.
		RequestParams param =new RequestParams();
		param.put("id", "102");
		HttpHelper.get("https://api.example/mobile/platforms/rules", param, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// Any non-empty ACCESS-TOKEN header replaces the app-wide token in AppConfig. This
				// happens before the body is checked, so even a reply with a non-zero code
				// refreshes it.
				for (Header header : headers) {
					if (header.getName().equals("ACCESS-TOKEN")) {
						if (!StringUtils.isEmpty(header.getValue())) {
							AppConfig.accessToken = header.getValue();
						}
					}
				}
				// Malformed JSON, or a missing code or data field, throws and is only printed. A
				// missing code yields a null Integer that fails on unboxing.
				try {
					String string = new String(responseBody);
					JSONObject response = JSON.parseObject(string);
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
		activityContext = RefundTicketNoActivity.this;
		// setupWindow must run before initViews, because findViewById needs the layout that
		// setupWindow inflates.
		this.setupWindow();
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
