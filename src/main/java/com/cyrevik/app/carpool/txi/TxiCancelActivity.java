/*
 * Shows the taxi service cancellation rules and, after the user confirms in a CancelDialog, asks
 * the server to cancel the service for the user id passed in the intent. initView fetches the
 * rules text into the title and content views, and the dialog's left button calls cancel. A
 * successful cancel drops "txi" from the cached enter list, starts loadEnterInfo, opens
 * MainActivity and finishes. loadEnterInfo's reply therefore arrives after this screen has
 * finished.
 */
package com.cyrevik.app.carpool.txi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.cyrevik.app.AppConfig;
import com.cyrevik.app.HttpHelper;
import com.cyrevik.app.R;
import com.cyrevik.app.activity.BaseActivity;
import com.cyrevik.app.dialog.CancelDialog;
import com.cyrevik.app.ui.MainActivity;
import com.cyrevik.app.ui.user.TypeListCache;
import com.cyrevik.app.ui.user.UserInfoCache;
import com.cyrevik.app.utils.DateUtils2;
import com.cyrevik.app.utils.DeviceTokenUtils;
import com.cyrevik.app.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class TxiCancelActivity extends BaseActivity implements View.OnClickListener {

	private Context context;
	private TextView titleView;
	private TextView contentView;
	private Button publishButton;
	private String userId;
	/**
	 * Names of entries whose "value" is "1", filled by loadEnterInfo and saved to TypeListCache;
	 * nothing here clears it between calls.
	 */
	private List<String> enterNames = new ArrayList<String>();

	private void initView() {
		// Sent unchanged by cancel; null when the intent has no "user_id" extra.
		userId = getIntent().getStringExtra("user_id");
		publishButton = (Button) findViewById(R.id.btn_publish);
		titleView = (TextView) findViewById(R.id.tv_title);
		contentView = (TextView) findViewById(R.id.tv_content);
        publishButton.setOnClickListener(this);
		//拼车注销规则
		loadRules("807");
	}

	private void showCancelDialog() {
		final CancelDialog dialog = new CancelDialog(context, true, true);
		dialog.show();
		dialog.setOnRightBtnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();

			}
		});
		// The left button sends the cancel request and dismisses at once, without waiting for the
		// reply; the right button only dismisses.
		dialog.setOnLeftBtnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				cancel(userId);
				dialog.dismiss();
			}
		});

	}

	/**
	 * 注销规则
	 */
	private void loadRules(String platId) {
		// Fetches the rules for the given id and shows title and content when code is 0.
		// getInteger returns a boxed value, so a reply without "code" throws on the comparison and
		// is only printed by the catch.
		RequestParams requestParams = new RequestParams();
		requestParams.put("id", platId);
		HttpHelper.get("https://api.taxi-service.example/mobile/platforms/rules", requestParams, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// As in each request here, a non-empty ACCESS-TOKEN response header replaces
				// AppConfig.accessToken before the body is read.
				for (Header header : headers) {
					if (header.getName().equals("ACCESS-TOKEN") && !StringUtils.isEmpty(header.getValue())) {
						AppConfig.accessToken = header.getValue();
					}
				}
				try {
					JSONObject jsonObject = JSON.parseObject(new String(responseBody));
					if (jsonObject.getInteger("code") == 0) {

						JSONObject data = jsonObject.getJSONObject("data");
						data.getString("content");
						String title = data.getString("title");
						contentView.setText(data.getString("content"));
						titleView.setText(title);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

	}

	/**
	 * Posts user_id. A non-zero code, a missing code, an unparsable body or a network failure all
	 * end in the same "注销失败" toast.
	 */
	private void cancel(String userId) {
		RequestParams requestParams = new RequestParams();
		requestParams.put("user_id", userId);
		HttpHelper.post("https://api.taxi-service.example/mobile/taxi/cancle", requestParams, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				showToast2("注销失败");
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				for (Header header : headers) {
					if (header.getName().equals("ACCESS-TOKEN") && !StringUtils.isEmpty(header.getValue())) {
						AppConfig.accessToken = header.getValue();
					}
				}
				try {
					JSONObject jsonObject = JSON.parseObject(new String(responseBody));
					if (jsonObject.getInteger("code") == 0) {
						showToast2("注销成功");
						TypeListCache.getInstance(context).getremoveenterList("txi");
						loadEnterInfo();
						startActivity(new Intent(context, MainActivity.class));
						UserInfoCache.getInstance(context).setUserInfo("backdate", DateUtils2.getfreeDate(0));
						finish();
					} else {
						showToast2("注销失败");
					}
				} catch (Exception e) {
					e.printStackTrace();
					showToast2("注销失败");
				}
			}
		});
	}

	/**
	 * Fetches enter info with no parameters. On code 0 it caches the raw reply under
	 * "drivercates", keeps the names whose "value" equals "1" and saves that list, skipping the
	 * save when data is missing or empty. Code 1001 calls DeviceTokenUtils.gettoken.
	 */
	private void loadEnterInfo() {
		RequestParams requestParams = new RequestParams();
		HttpHelper.get("https://api.taxi-service.example/mobile/info/enter", requestParams, new AsyncHttpResponseHandler(
				) {
					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error
		) {

			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				for (Header header : headers) {
					if (header.getName().equals("ACCESS-TOKEN") && !StringUtils.isEmpty(header.getValue())) {
						AppConfig.accessToken = header.getValue();
					}
				}

				String str = new String(responseBody);
				try {
					JSONObject jsonObject = JSON.parseObject(str);
					int code = jsonObject.getIntValue("code");
					if (code == 0) {
						UserInfoCache.getInstance(context).setUserInfo("drivercates", str);
						JSONArray data = jsonObject.getJSONArray("data");
						if (data == null || data.size() == 0) {

						} else {
							for (int i = 0; i < data.size(); i++) {
								JSONObject enter = data.getJSONObject(i);
								// An entry without "value" throws here, which leaves the loop and
								// skips saveenterList.
								if (enter.getString("value").equals("1")) {
									enterNames.add(enter.getString("name"));
								}
							}
							TypeListCache.getInstance(context).saveenterList(enterNames);
						}
					} else if (code == 1001) {

						DeviceTokenUtils.gettoken(context);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_publish:
				showCancelDialog();
				break;


		}
	}

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.activity_freecarcancel);
		context = this;
		initView();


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

}
