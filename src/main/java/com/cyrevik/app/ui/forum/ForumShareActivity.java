/*
 * Publishes a forum post that reshares existing content, using the source id, image, text and type
 * read from the launching intent. The preview shows the image and text, and the user adds optional
 * text, toggles location display and picks visibility. ForumTypeListActivity returns the
 * visibility label, and onActivityResult writes it into visibilityView. Submitting sends a form
 * built from the user cache, the application's coordinates and these choices. On success it opens
 * the user's profile and closes this screen.
 */
package com.cyrevik.app.ui.forum;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.cyrevik.app.AppConfig;
import com.cyrevik.app.HttpHelper;
import com.cyrevik.app.MYApplication;
import com.cyrevik.app.R;
import com.cyrevik.app.activity.BaseActivity;
import com.cyrevik.app.ui.user.UserInfoCache;
import com.cyrevik.app.utils.StringUtils;
import com.cyrevik.app.utils.ToastUtils;

import org.apache.http.Header;

/**
* 圈子--发布分享的图文信息
*/
public class ForumShareActivity extends BaseActivity implements View.OnClickListener{

	private ProgressDialog progressDialog; /** 信息提示框 */
	private Button completeButton; /** 确定按钮 */
	private EditText contentEdit; /** 文字输入框 */
	private ImageView shareImageView; /** 显示分享的图片 */
	private TextView shareTextView; /**显示分享的文字*/
	private TextView locationView; /**位置*/
	private TextView visibilityView; /** 选择公开查看范围 */

	private CheckBox locationCheck;  /** 发布时是否显示位置 */

	private String shareId; /** 分享的数据来源ID */
	private String shareText; /** 显示分享的文字 */
	private String shareImageUrl; /** 显示分享的图片 */
	private int shareType; /** 分享的类型 */

	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forum_share);
		this.context = this;
		shareId = getIntent().getStringExtra("shareId");
		shareImageUrl = getIntent().getStringExtra("shareImg");
		shareText = getIntent().getStringExtra("shareTxt");
		// Defaults to 0 when the launching intent has no shareType.
		shareType = getIntent().getIntExtra("shareType", 0);
		initView();
	}


	/**
	 * 初始化组件
	 */
	private void initView() {
		// Created once here and reused by every submit.
		progressDialog = new ProgressDialog(context);
		completeButton = (Button) findViewById(R.id.btnComplete);
		contentEdit = (EditText) findViewById(R.id.etContent);

		contentEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
				// Only warns: each change while the text exceeds 60 characters shows a toast, but
				// input and submission are not blocked.
				if (contentEdit.length() > 60){
					ToastUtils.showShort(context,"输入文字不可超过60字");
				}
			}

			@Override
			public void afterTextChanged(Editable editable) {

			}
		});

		shareImageView = (ImageView) findViewById(R.id.iv_share);
		shareTextView = (TextView) findViewById(R.id.tv_share);
		locationView = (TextView) findViewById(R.id.tvLocation);
		locationCheck = (CheckBox) findViewById(R.id.checkLocation);
		visibilityView = (TextView) findViewById(R.id.tvVisicty);
		findViewById(R.id.reVisicty).setOnClickListener(this);
		completeButton.setOnClickListener(this);

		AppConfig.imageLoader.displayImage(shareImageUrl, shareImageView);
		shareTextView.setText(shareText);
	}

	/**
	 * 提交分享
	 */
	private void submitShare() {
		progressDialog.setMessage("上传数据中...");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// Back can dismiss the dialog, but that does not cancel the request started below.
		progressDialog.setCancelable(true);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();

		RequestParams params = new RequestParams();
		params.put("key", UserInfoCache.getInstance(context).getUserInfo("key"));
		// Empty input sends "转发了", so text_content is never empty.
		if (!TextUtils.isEmpty(contentEdit.getText())){
			params.put("text_content", contentEdit.getText().toString());
		}else {
			params.put("text_content", "转发了");
		}

		params.put("share_id", shareId);
		params.put("resource_type", shareType);
		params.put("longitude", MYApplication.getInstance().getLongitude());
		params.put("latitude", MYApplication.getInstance().getLatitude());
		params.put("province_id", UserInfoCache.getInstance(context).getUserInfo("province"));
		params.put("city_id", UserInfoCache.getInstance(context).getUserInfo("cityCode"));
		params.put("area_id", UserInfoCache.getInstance(context).getUserInfo("districtCode"));
		// A checked box sends 0 and an unchecked box sends 1.
		params.put("is_display_area", locationCheck.isChecked()?0:1);
		// Maps the visibility label to show_type; a label that is none of the three cases sends no
		// show_type.
		switch (visibilityView.getText().toString()){
			case "公开":
				params.put("show_type", 1);
				break;
			case "好友圈":
				params.put("show_type", 2);
				break;
			case "隐私":
				params.put("show_type", 0);
				break;
		}
		params.put("dynamic_type", 6);

		HttpHelper.post("https://api.forum.example/xfapi/index.php?act=dynamic&op=add", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
										  Throwable error) {
						progressDialog.dismiss();
						ToastUtils.showShort(context, "服务器访问失败");
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						progressDialog.dismiss();
						String result = new String(responseBody);
						try {
							JSONObject json = JSON.parseObject(result);
							// Tests the whole raw body for "error", so the word anywhere in the
							// response takes the error branch.
							if (!result.contains("error")) {
								// getIntValue yields 0 for a missing field, so only an explicit 1
								// counts as success.
								boolean isSuccess =json.getJSONObject("datas").getIntValue("is_success") == 1;

								if (isSuccess) {
									ToastUtils.showShort(context, "发布成功");
									// Opens the profile of the current user, whose cached fxid is
									// passed as userId.
									startActivity(new Intent(context,ForumProfileActivity.class)
											.putExtra("userId",UserInfoCache.getInstance(context)
													.getUserInfo("fxid")));
								}else {
									ToastUtils.showShort(context, "发布失败");
								}
								// Closes the screen after either outcome here, while the error
								// branch below keeps it open so the user can retry.
								finish();

							}else{
								ToastUtils.showShort(context, json.getJSONObject("datas").getString("error"));
							}

						} catch (JSONException e) {
							// The dialog was already dismissed at the top of onSuccess, so this
							// only reports the failure.
							ToastUtils.showShort(context, "数据格式错误");
						}

					}
				});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A null result, such as leaving the chooser without picking, leaves the label unchanged.
		if (data != null){
			switch (resultCode){
				// The requestCode is not checked; any result with code 2 and data sets the label
				// from its "visicty" extra.
				case 2:
					visibilityView.setText(data.getStringExtra("visicty"));//查看范围类型
					break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.btnComplete://提交
				// The fast-click guard keeps quick repeated taps from sending duplicate posts.
				if (!StringUtils.isFastClick()){
					submitShare();
				}

				break;
			case R.id.reVisicty://可查看范围
				// Opens the chooser with flag 1 and request code 200; the choice comes back
				// through onActivityResult.
				startActivityForResult(new Intent(context,ForumTypeListActivity.class)
						.putExtra("flag",1),200);
				break;
		}
	}
}
