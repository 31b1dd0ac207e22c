/*
 * Shows a rules text fetched from the server and lets the user run a two-step cancellation after
 * confirming in a dialog. The first step posts to the cancleline endpoint. Only if that answers
 * code 0 does the second step post to the cancle endpoint, with the user_id taken from the
 * starting intent. When the second step succeeds, an entry is removed from the cached enter list,
 * the list of opened enter types is reloaded into the caches, MainActivity is started and this
 * screen finishes. Every response handler copies a non-empty ACCESS-TOKEN header into the shared
 * AppConfig.accessToken before reading the body, so later requests anywhere in the app use the
 * newest token.
 */
package com.cyrevik.app.carpool.freecar;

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
import com.cyrevik.app.R;
import com.cyrevik.app.activity.BaseActivity;
import com.cyrevik.app.AppConfig;
import com.cyrevik.app.HttpHelper;
import com.cyrevik.app.dialog.CancelDialog;
import com.cyrevik.app.ui.MainActivity;
import com.cyrevik.app.ui.user.TypeListCache;
import com.cyrevik.app.ui.user.UserInfoCache;
import com.cyrevik.app.utils.DeviceTokenUtils;
import com.cyrevik.app.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class FreeCarCancelActivity extends BaseActivity implements
		View.OnClickListener {

	private Context context;

	private Button publishButton;
	private TextView titleView;
	private TextView contentView;
    /**
     * Set once from the "user_id" intent extra. It is the only input to the final cancel request
     * and stays null if the starting intent omits it.
     */
    private String userId;
	/**
	 * Holds the names that loadEnterInfo collects from entries whose value is "1". It is written
	 * to TypeListCache after each successful load.
	 */
	private	List<String> enterList = new ArrayList<String>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_freecarcancel);
		context = this;
		initViews();
	}

	private void initViews() {
		userId =  getIntent().getStringExtra("user_id");
		publishButton = (Button) findViewById(R.id.btn_publish);
		titleView = (TextView) findViewById(R.id.tv_title);
		contentView = (TextView) findViewById(R.id.tv_content);
		publishButton.setOnClickListener(this);
		// Fetches the rules entry with id "806". The title and content views are filled only when
		// the server answers code 0.
		loadRules("806");
	}
	/**
	 * The left button is the confirming one: it starts cancelLine and then closes the dialog. The
	 * right button only closes the dialog.
	 */
	private void showCancelDialog() {

		final CancelDialog dialog = new CancelDialog(context, true, true);
		dialog.show();
		dialog.setOnRightBtnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();

			}
		});
		dialog.setOnLeftBtnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				cancelLine();

				dialog.dismiss();

			}
		});
	}
	/**
	 * A code other than 0 leaves the views as laid out. A response with no code makes getInteger
	 * return null, which fails on unboxing and is swallowed by the catch.
	 */
	private void loadRules(String id) {
		final RequestParams params = new RequestParams();
		params.put("id", id);
		HttpHelper.get("https://api.carpool.example/mobile/platforms/rules",
				params, new AsyncHttpResponseHandler() {

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
										  Throwable error) {

					}

					@Override
					public void onSuccess(int statusCode, Header[] headerArray,
										  byte[] responseBody) {
						// The token header is scanned before the body is parsed, so a fresh token
						// is kept even when the body cannot be read.
						for (Header h : headerArray) {

							if (h.getName().equals("ACCESS-TOKEN")
									&& !StringUtils.isEmpty(h.getValue())) {
								AppConfig.accessToken = h.getValue();
							}
						}
						try {
							String response = new String(responseBody);
							final JSONObject ob = JSON
									.parseObject(response);
							int code = ob.getInteger("code");
							if (code == 0) {
								final JSONObject rs = ob
										.getJSONObject("data");
								String content = rs.getString("content");
								String title = rs.getString("title");
								contentView.setText(rs.getString("content"));
								titleView.setText(title);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				});
	}
	/**
	 * Second step of the cancellation, called only from cancelLine after it answers code 0.
	 * user_id is the value received through the intent.
	 */
	private void cancel(String user_id) {
		RequestParams params = new RequestParams();
		params.put("user_id",user_id);
		HttpHelper.post("https://api.carpool.example/mobile/carpool/cancle", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onFailure(int statusCode, Header[] headerArray,
										  byte[] responseBody, Throwable error) {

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
							int code = ob.getInteger("code");
							if(code == 0 ){
                                showToast2("注销成功");

								// The cache update and the reload are started before finish(). The
								// loadEnterInfo callback therefore runs after this screen is
								// closing and writes through this activity's context.
								runOnUiThread(new Runnable() {
									@Override
									public void run() {

										TypeListCache.getInstance(context).getremoveenterList("edc");
										loadEnterInfo();
										startActivity(new Intent(context, MainActivity.class));
										finish();
									}
								});
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * First step, posted with no parameters. getIntValue reads an absent code as 0, which takes
	 * the success path into cancel. Code 1004 shows the server's message and stops the flow, and
	 * other codes do nothing.
	 */
	private void cancelLine() {
		HttpHelper.post("https://api.carpool.example/mobile/carpool/cancleline", new RequestParams(), new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

			}

			@Override
			public void onSuccess(int statusCode, Header[] headerArray, byte[] responseBody) {
				for (Header h : headerArray) {

					if (h.getName().equals("ACCESS-TOKEN")
							&& !StringUtils.isEmpty(h.getValue())) {
						AppConfig.accessToken = h.getValue();
					}
				}
				String response = new String(responseBody);

				try {
					JSONObject object = JSON.parseObject(response);
					int status = object.getIntValue("code");
					if (status == 0) {
						cancel(userId);
					}else if(status==1004){
                        showToast2(object.getString("message"));
                    }
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	//获取已经开通的认证列表
	private void loadEnterInfo(){
		HttpHelper.get("https://api.carpool.example/mobile/info/enter", new RequestParams(), new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

			}

			@Override
			public void onSuccess(int statusCode, Header[] headerArray, byte[] responseBody) {
				for (Header h : headerArray) {

					if (h.getName().equals("ACCESS-TOKEN")
							&& !StringUtils.isEmpty(h.getValue())) {
						AppConfig.accessToken = h.getValue();
					}
				}
				String response = new String(responseBody);

				try {
					JSONObject object = JSON.parseObject(response);
					int status = object.getIntValue("code");

					if (status == 0) {
						// The whole raw response is cached under "drivercates" before the array is
						// read, so it is kept even if the loop below throws.
						UserInfoCache.getInstance(context).setUserInfo("drivercates", response);
						JSONArray data = object.getJSONArray("data");

						if (null != data && data.size() != 0) {
							JSONObject jsonObject;
							for (int i = 0; i < data.size(); i++) {
								jsonObject = data.getJSONObject(i);
								String value = jsonObject.getString("value");
								// Only entries whose value equals "1" add their name. An entry
								// without a value throws here, and the catch then skips the save
								// below.
								if (value.equals("1")) {
									enterList.add(jsonObject.getString("name"));
								}
							}
							TypeListCache.getInstance(context).saveenterList(enterList);

						}

					} else if (status == 1001) {
						// Code 1001 hands over to DeviceTokenUtils.gettoken and leaves the caches
						// untouched.
						DeviceTokenUtils.gettoken(context);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}


		});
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

	@Override
	public void onClick(View v) {
		// Only btn_publish is wired to this listener in initViews, so any other id falls through
		// to default.
		switch (v.getId()) {
		case R.id.btn_publish:
			showCancelDialog();
			break;
		default:
			break;
		}
	}

}
