/*
 * Shows a rules text fetched from the server and lets the user confirm a cancellation that is
 * posted for the user id passed in the launching intent. Clicking the button opens a two-button
 * dialog. Its left button sends the cancel request. A success reply (code 0) drops "cdd" from the
 * cached entry list, re-fetches entry info to rebuild the caches, opens MainActivity and finishes
 * this screen. Every response handler here first copies a non-empty ACCESS-TOKEN header into
 * AppConfig.accessToken, so later requests pick up the refreshed token.
 */
package com.cyrevik.app.carpool.cdd;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.cyrevik.app.utils.DeviceTokenUtils;
import com.cyrevik.app.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class CddCancelActivity extends BaseActivity implements OnClickListener {
	private Context context;
	private String userId;
	private TextView titleView;
	private TextView contentView;
	private Button publishButton;
	/**
	 * Collects entry names from the entry-info reply; items are only appended, and the whole list
	 * is then saved to TypeListCache.
	 */
	private List<String> enterList = new ArrayList<String>();

	private void initViews() {
		// Read once at setup; if the extra is absent this stays null and is still sent as
		// "user_id" by cancel.
		userId = getIntent().getStringExtra("user_id");
		publishButton = (Button) findViewById(R.id.btn_publish);
		titleView = (TextView) findViewById(R.id.tv_title);
		contentView = (TextView) findViewById(R.id.tv_content);
		publishButton.setOnClickListener(this);
		// Asynchronous: the title and content views keep their layout text until a code-0 reply
		// arrives, and keep it on failure.
		loadRules("810");
	}

	private void showCancelDialog() {
		final CancelDialog dialog = new CancelDialog(context, true, true);
		dialog.show();
		// The right button only closes the dialog; only the left button confirms.
		dialog.setOnRightBtnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setOnLeftBtnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The request is asynchronous, so the dialog closes without waiting for the
				// server's answer.
				cancel(userId);
				dialog.dismiss();
			}
		});
	}

	private void loadRules(String id) {
		String url = "https://api.carpool.example/mobile/platforms/rules";
		RequestParams rp = new RequestParams();
		rp.put("id", id);
		HttpHelper.get(url,
				rp, new AsyncHttpResponseHandler() {

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
							Throwable error) {

					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						for (Header header : headers) {
							if (header.getName().equals("ACCESS-TOKEN")
									&& !StringUtils.isEmpty(header.getValue())) {
								AppConfig.accessToken = header.getValue();
							}
						}
						String s = new String(responseBody);
						try {
							JSONObject obj = JSON.parseObject(s);
							// getInteger yields null when "code" is missing, and unboxing it
							// throws; the catch below absorbs that, so nothing is shown.
							int code = obj.getInteger("code");
							if (code == 0) {
								JSONObject data = obj.getJSONObject("data");
								String content = data.getString("content");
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

	private void cancel(String api_id) {
		String url = "https://api.carpool.example/mobile/driver/cancle";
		RequestParams rp = new RequestParams();
		rp.put("user_id", api_id);
		HttpHelper.post(url,
				rp, new AsyncHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
							Throwable error) {

					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						for (Header header : headers) {
							if (header.getName().equals("ACCESS-TOKEN")
									&& !StringUtils.isEmpty(header.getValue())) {
								AppConfig.accessToken = header.getValue();
							}
						}
						String s = new String(responseBody);
						try {
							JSONObject obj = JSON.parseObject(s);
							int code = obj.getInteger("code");
							if (code == 0) {
								showToast2("注销成功");
								// The navigation and cache work is wrapped in runOnUiThread so it
								// runs on the main thread whichever thread delivers the callback.
								CddCancelActivity.this.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										// Removing "cdd" before reloading means the cached list
										// lacks it even if the following reload fails.
										TypeListCache.getInstance(context)
												.getremoveenterList("cdd");
										// The reload completes after this screen has finished; its
										// callback still writes the caches through the stored
										// context.
										loadEnterInfo();
										startActivity(new Intent(context, MainActivity.class));
										CddCancelActivity.this.finish();
									}
								});

							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}

	private void loadEnterInfo() {
		HttpHelper.get("https://api.carpool.example/mobile/info/enter",
				new RequestParams(), new AsyncHttpResponseHandler() {

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
							Throwable error) {
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						for (Header header : headers) {
							if (header.getName().equals("ACCESS-TOKEN")
									&& !StringUtils.isEmpty(header.getValue())) {
								AppConfig.accessToken = header.getValue();
							}
						}
						String s = new String(responseBody);
						try {
							JSONObject object = JSON.parseObject(s);
							// getIntValue gives 0 for a missing "code", so such a reply takes the
							// success branch.
							int code = object.getIntValue("code");
							if (code == 0) {
								// The raw reply text is cached whole, before the data array is
								// examined.
								UserInfoCache.getInstance(context).setUserInfo(
										"drivercates", s);
								JSONArray array = object.getJSONArray("data");
								// A null or empty array leaves the saved entry list untouched.
								if (array != null && array.size() != 0) {
									// keep the names of the entries whose value is "1"
									for (int i = 0; i < array.size(); i++) {
										JSONObject ob = array.getJSONObject(i);
										String name = ob.getString("value");
										// Example: data
										// [{"name":"a","value":"1"},{"name":"b","value":"0"}] adds
										// only "a"; an item without "value" throws and ends the
										// loop in the catch.
										if (name.equals("1")) {
											enterList.add(ob.getString("name"));
										}
									}
									TypeListCache.getInstance(context)
											.saveenterList(enterList);
								}
							} else if (code == 1001) {
								// Code 1001 asks DeviceTokenUtils for a token; any other non-zero
								// code is ignored.
								DeviceTokenUtils.gettoken(context);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}


	public void onClick(View v) {
		// Only the publish button is wired to this listener, so other ids fall through.
		switch (v.getId()) {
			case R.id.btn_publish:
				showCancelDialog();
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_freecarcancel);
		// Must be set before initViews, because the dialog and both caches are built from this
		// context.
		context = this;
		initViews();
	}


	/**
	 * These lifecycle overrides only delegate to BaseActivity.
	 */
	protected void onPause() {
		super.onPause();
	}

	protected void onResume() {
		super.onResume();
	}


	protected void onDestroy() {
		super.onDestroy();
	}
}
