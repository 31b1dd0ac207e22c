/*
 * Shows one user's vehicle profile (name, car type, plates, usual location, avatar and up to three
 * photos) and lets the viewer phone that user. onCreate reads the user id from the launching
 * intent, binds the views, then requests the profile, and the response callback fills those views.
 * Tapping the call button asks for the phone-call permission under request code 100, and
 * AndPermission routes the result to the methods annotated with that code. When it is granted, a
 * second request fetches the phone number and opens the dialer with it. Both response handlers
 * first copy any non-empty ACCESS-TOKEN header into the shared AppConfig.accessToken.
 */
package com.cyrevik.app.carpool.cfg;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.facebook.drawee.view.SimpleDraweeView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionNo;
import com.yanzhenjie.permission.PermissionYes;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;
import com.cyrevik.app.R;
import com.cyrevik.app.activity.BaseActivity;
import com.cyrevik.app.AppConfig;
import com.cyrevik.app.HttpHelper;
import com.cyrevik.app.utils.StringUtils;
import com.cyrevik.app.utils.DeviceTokenUtils;
import com.cyrevik.app.utils.ThrottledClickListener;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import org.apache.http.Header;

public class GdsUserHomeActivity extends BaseActivity{
	private TextView nameView;
	private TextView carTypeView;
	private TextView platesView;
	private TextView locationView;
	/**
	 * The three photo slots are filled in order from the response's photos array, and photoLayout
	 * is the row that holds them.
	 */
	private SimpleDraweeView photoView1;
	private SimpleDraweeView photoView2;
	private SimpleDraweeView photoView3;
	private LinearLayout photoLayout;
	private CircleImageView avatarView;

	/**
	 * Kept so the asynchronous callbacks can pass a Context to DeviceTokenUtils.gettoken.
	 */
	private Context context;

	/**
	 * Sent as user_id in both requests; it is null if the launching intent lacks the "userid"
	 * extra.
	 */
	private String userId;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_gds);
        context = this;
		this.userId = getIntent().getStringExtra("userid");
		// Views must be bound before loadUserInfo, because its callback writes straight into them.
		initViews();
		loadUserInfo();
	}
	private void initViews(){
		avatarView = (CircleImageView) findViewById(R.id.iv_avatar);
		photoLayout = (LinearLayout) findViewById(R.id.llCenterImg);

		photoView1 = (SimpleDraweeView) findViewById(R.id.ivCenterImg1);
		photoView2 = (SimpleDraweeView) findViewById(R.id.ivCenterImg2);
		photoView3 = (SimpleDraweeView) findViewById(R.id.ivCenterImg3);

		nameView = (TextView) findViewById(R.id.tv_name);
		carTypeView = (TextView) findViewById(R.id.tv_cartype);
		platesView = (TextView) findViewById(R.id.tv_plates);
		locationView = (TextView) findViewById(R.id.tv_location);

		findViewById(R.id.tv_callgds).setOnClickListener(new ThrottledClickListener() {
			@Override
			public void onMultiClick(View v) {
				// Request code 100 must match the @PermissionYes and @PermissionNo handlers below,
				// since passing this activity as callback makes AndPermission look them up by that
				// code.
				AndPermission.with(GdsUserHomeActivity.this)
						.requestCode(100)
						.permission(Manifest.permission.CALL_PHONE)
						.callback(GdsUserHomeActivity.this)
						.rationale(new RationaleListener() {
							@Override
							public void showRequestPermissionRationale(int requestCode, final Rationale rationale) {
								com.yanzhenjie.alertdialog.AlertDialog.newBuilder(GdsUserHomeActivity.this)
										.setTitle("友好提醒")
										.setMessage("允许”畅行通“在你使用该应用时拨打电话吗？")
										.setPositiveButton("好", new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												// resume continues the paused permission request and
												// cancel abandons it.
												rationale.resume();
											}
										})
										.setNegativeButton("不允许", new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												rationale.cancel();
											}
										}).show();
							}
						})
						.start();

			}
		});
	}

	/**
	 * Fetches the profile for userId and fills the views; the response's code field picks the
	 * branch: 0 shows data, 1001 calls DeviceTokenUtils.gettoken, 1005 toasts the server message,
	 * and any other code does nothing.
	 */
	private void loadUserInfo(){
		RequestParams params = new RequestParams();
		params.put("user_id", userId);
		HttpHelper.get("https://cabs.carpool.example/mobile/goodsvan",params, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int code, Header[] headers, byte[] body, Throwable error) {
				// Only transport failures land here; a reply with a non-zero code goes through
				// onSuccess.
				showToast2("获取信息失败");
			}
			@Override
			public void onSuccess(int code, Header[] headers, byte[] body) {
				// An empty or missing header value leaves the current token unchanged instead of
				// clearing it.
				for (Header header : headers) {
					if (header.getName().equals("ACCESS-TOKEN")) {
						if (!StringUtils.isEmpty(header.getValue())) {
							AppConfig.accessToken = header.getValue();
						}
					}
				}
				try{
					// The body is decoded with the platform's default charset.
					JSONObject object = JSON.parseObject(new String(body));
					int Code = object.getIntValue("code");
					if (Code == 0){
						JSONObject data = object.getJSONObject("data");
						// A code-0 reply without a data object leaves every view as laid out.
						if (data != null){
							nameView.setText(data.getString("name"));
							carTypeView.setText(data.getString("types"));
							platesView.setText("车牌号:"+data.getString("plates"));
							locationView.setText("常在位置:"+data.getString("site"));
							AppConfig.imageLoader.displayImage(data.getString("member_avatar"), avatarView);
							JSONArray photoArray = data.getJSONArray("photos");
							// A missing or empty photos array hides the whole row; otherwise the
							// size picks how many slots show. For 2 photos, slots 1 and 2 are
							// loaded and slot 3 is INVISIBLE, which keeps its space so the first
							// two stay in place.
							if (photoArray != null && photoArray.size() != 0){
								int size = photoArray.size();
								switch (size){
									case 1:
										photoView1.setImageURI(Uri.parse(photoArray.getString(0)));
										photoView1.setVisibility(View.VISIBLE);
										photoView2.setVisibility(View.INVISIBLE);
										photoView3.setVisibility(View.INVISIBLE);
										break;
									case 2:
										photoView1.setImageURI(Uri.parse(photoArray.getString(0)));
										photoView2.setImageURI(Uri.parse(photoArray.getString(1)));
										photoView3.setVisibility(View.INVISIBLE);
										photoView1.setVisibility(View.VISIBLE);
										photoView2.setVisibility(View.VISIBLE);
										break;
									case 3:
										photoView1.setImageURI(Uri.parse(photoArray.getString(0)));
										photoView2.setImageURI(Uri.parse(photoArray.getString(1)));
										photoView3.setImageURI(Uri.parse(photoArray.getString(2)));
										photoView1.setVisibility(View.VISIBLE);
										photoView2.setVisibility(View.VISIBLE);
										photoView3.setVisibility(View.VISIBLE);
										break;
									// Four or more photos fill all three slots from the first
									// three entries; the rest are not shown.
									default:
										photoView1.setImageURI(Uri.parse(photoArray.getString(0)));
										photoView2.setImageURI(Uri.parse(photoArray.getString(1)));
										photoView3.setImageURI(Uri.parse(photoArray.getString(2)));
										photoView1.setVisibility(View.VISIBLE);
										photoView2.setVisibility(View.VISIBLE);
										photoView3.setVisibility(View.VISIBLE);
										break;
								}

							}else{
								// GONE removes the row from the layout entirely, unlike the
								// INVISIBLE used for single unused slots.
								photoLayout.setVisibility(View.GONE);
							}
						}
					}else if (Code == 1001){
						DeviceTokenUtils.gettoken(context);
					}else if (Code == 1005){
						showToast2(object.getString("message"));
					}
				}catch(Exception ex){
					ex.printStackTrace();
				}
			}
		});
	}

	/**
	 * ACTION_DIAL opens the dialer with the number filled in; the user still has to press call
	 * there.
	 */
	private void dialPhone(String phoneNumber){
		Intent intent = new Intent(Intent.ACTION_DIAL);
		Uri data = Uri.parse("tel:" + phoneNumber);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setData(data);
		startActivity(intent);
	}

	@PermissionYes(100)
	private void getTokenYes(List<String> grantedPermissions) {
		// Only after the permission is granted is the number requested.
		fetchTelephoneAndDial();
	}

	@PermissionNo(100)
	private void getTokenNo(List<String> deniedPermissions) {
		// A prompt is shown only when the user has chosen not to be asked again; after a plain
		// refusal nothing happens and the button can be tapped again.
		if (AndPermission.hasAlwaysDeniedPermission(this, deniedPermissions)) {
            AndPermission.defaultSettingDialog(this, 100)
                    .setTitle("权限申请失败")
                    .setMessage("您拒绝了我们拨打电话的权限，请去设置中授权")
                    .setPositiveButton("好，去设置")
                    .setNegativeButton("我拒绝", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
        }
	}

	/**
	 * Requests the user's phone number; a code-0 reply carries it as the plain string in data and
	 * goes to dialPhone, 1001 calls DeviceTokenUtils.gettoken, and failures or other codes are
	 * dropped silently.
	 */
	private void fetchTelephoneAndDial(){
		RequestParams params = new RequestParams();
		params.put("user_id", userId);
		params.toString();
		HttpHelper.get("https://cabs.carpool.example/mobile/info/gds/telephone",params, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int code, Header[] headers, byte[] body, Throwable error) {
			}
			@Override
			public void onSuccess(int code, Header[] headers, byte[] body) {
				for (Header header : headers) {
					if (header.getName().equals("ACCESS-TOKEN")) {
						if (!StringUtils.isEmpty(header.getValue())) {
							AppConfig.accessToken = header.getValue();
						}
					}
				}
				String json = new String(body);
				JSONObject object = JSON.parseObject(json);
				int intValue = object.getIntValue("code");
				if (intValue == 0){
					String tel = object.getString("data");
					dialPhone(tel);
				}else if (intValue == 1001){
					DeviceTokenUtils.gettoken(context);
				}
			}
		});
	}

	/**
	 * These lifecycle overrides only call through to BaseActivity.
	 */
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}
}
