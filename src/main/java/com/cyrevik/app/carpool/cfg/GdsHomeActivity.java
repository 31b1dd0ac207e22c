/*
 * Shows the current user's goods-van profile and links to the info-edit and cancellation screens.
 * The nickname and avatar are reloaded from the server on every resume. The user id from the
 * latest successful load is kept in a field and passed to the cancellation screen, so it is null
 * until a load returns code 0.
 */
package com.cyrevik.app.carpool.cfg;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.cyrevik.app.R;
import com.cyrevik.app.activity.BaseActivity;
import com.cyrevik.app.AppConfig;
import com.cyrevik.app.HttpHelper;
import com.cyrevik.app.utils.StringUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import org.apache.http.Header;

public class GdsHomeActivity extends BaseActivity implements View.OnClickListener {

	private Context context;
	private CircleImageView avatarView;
	/**
	 * Set only by a code-0 profile response and read when the logout row is clicked.
	 */
	private String userId;
	private RelativeLayout infoLayout, logoutLayout;
	private TextView nameView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gds_home);
		context = this;
		initViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading here refreshes the name and avatar each time the screen returns to the
		// foreground, including after the info-edit screen.
		loadProfile();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void initViews() {
		avatarView = (CircleImageView) findViewById(R.id.iv_avatar);
		nameView = (TextView) findViewById(R.id.tv_name);
		infoLayout = (RelativeLayout) findViewById(R.id.re_info);
		logoutLayout = (RelativeLayout) findViewById(R.id.re_logout);
		infoLayout.setOnClickListener(this);
		logoutLayout.setOnClickListener(this);
	}

	/**
	 * 获取用户信息
	 */
	private void loadProfile() {
		RequestParams params = new RequestParams();
		HttpHelper.get("https://cabs.service.example/mobile/goodsvan/index", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						// A non-empty ACCESS-TOKEN header replaces the shared token used by later
						// requests.
						for (Header header : headers) {
							if (header.getName().equals("ACCESS-TOKEN")) {
								if (!StringUtils.isEmpty(header.getValue())) {
									AppConfig.accessToken = header.getValue();
								}
							}
						}
						try {
							JSONObject object = JSON.parseObject(new String(
									responseBody));
							int code = object
									.getIntValue("code");
							// Code 0 fills the name, avatar and userId, and code 1004 shows the
							// server's message. Other codes and parse errors leave the screen as
							// it was.
							if (code == 0) {
								JSONObject data = object.getJSONObject("data");
								userId = data.getString("user_id");
								nameView.setText(data
										.getString("member_nickname"));
								AppConfig.imageLoader.displayImage(
										data.getString("member_avatar"),
										avatarView);
							} else if (code == 1004) {
								showToast2(object.getString("message"));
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

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.re_logout:
			Intent intent = new Intent(context, GoodsCarCancelActivity.class);
			// userId may still be null here if no profile load has succeeded yet.
			intent.putExtra("user_id", userId);
			startActivity(intent);
			break;
		case R.id.re_info:
			intent = new Intent(this, ChangeGoodCarComeActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
}
