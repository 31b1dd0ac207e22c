/*
 * Profile screen where the user views and edits their details. onCreate fills the avatar and
 * signature from UserInfoCache, then loadProfile fetches the server profile and fills the text
 * views and the province, city and area ids. Tapping a row opens a picker, a dialog or a child
 * activity; the results come back through onActivityResult or listener callbacks and update the
 * views and the shared id and gender fields. The avatar runs in a chain: permission request, then
 * camera or album, then the system crop, then decode and upload, with the photoFileName field
 * carried between the steps. saveProfile sends the current views and fields to the edit endpoint;
 * it runs from the back icon and on every key press.
 */
package com.cyrevik.app.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.qqtheme.framework.picker.DatePicker;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionYes;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;
import com.cyrevik.app.AppConfig;
import com.cyrevik.app.HttpHelper;
import com.cyrevik.app.R;
import com.cyrevik.app.activity.BaseActivity;
import com.cyrevik.app.activity.BottomDialog;
import com.cyrevik.app.domain.RegionEntry;
import com.cyrevik.app.ui.advertisting.PushDialogActivity;
import com.cyrevik.app.ui.user.HttpDataRequest;
import com.cyrevik.app.ui.user.UserInfoCache;
import com.cyrevik.app.utils.EncryptUtils;
import com.cyrevik.app.utils.StringUtils;
import com.cyrevik.app.widget.OnAddressSelectedListener;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

/**
 * 用户信息设置界面
 *
 */
@SuppressLint("SdCardPath")
public class ProfileActivity extends BaseActivity implements OnAddressSelectedListener {
	private ImageView backView, avatarView;
	private TextView nameView, signView, birthView, sexView, regionView;
	private RelativeLayout nameLayout;
	private RelativeLayout sexLayout;
	private RelativeLayout regionLayout;
	private RelativeLayout signLayout, avatarLayout, birthLayout;;
	private RelativeLayout safeLayout;
	private BottomDialog regionDialog;
	/**
	 * The region ids are set by loadProfile, by the region picker's result or by
	 * onAddressSelected, and saveProfile sends them.
	 */
	String provinceId;
	String cityId;
	String areaId;
	private Context context;
	private String requestUrl;
	/**
	 * Name of the avatar image under /sdcard/cyrevik/. It is set when camera or album is chosen
	 * and read again by the crop and upload steps, so it must persist between those activity
	 * results.
	 */
	private String photoFileName;
	/**
	 * "1" or "0", as the server sends it or the gender picker writes it; saveProfile sends it as
	 * member_sex.
	 */
	String gender;
	/**
	 * The cached signature, which saveProfile uses as a fallback while the view shows the
	 * placeholder.
	 */
	String sign;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myinfo);
		// The page name reported to analytics in onResume and onPause.
		this.title="MyAccountinfo";
		this.context = this;
		initViews();
		// initViews must run first, because loadProfile's callback writes into the views it looks
		// up.
		loadProfile();
		
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(this.title);
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(this.title); // 统计页面
		MobclickAgent.onResume(this);

	}

	/**
	 * 初始化界面控件
	 */
	private void initViews() {
		backView = (ImageView) findViewById(R.id.iv_back);
		backView.setOnClickListener(new ProfileClickListener());
		// A cached value of "0" means no signature, and the placeholder text is shown instead.
		sign =UserInfoCache.getInstance(this).getUserInfo("sign");
		String avatar = UserInfoCache.getInstance(this).getUserInfo("avatar");
		 avatarLayout = (RelativeLayout) findViewById(R.id.re_avatar);
		 nameLayout = (RelativeLayout) findViewById(R.id.re_name);
		 sexLayout =  (RelativeLayout) findViewById(R.id.re_sex);
		 birthLayout = (RelativeLayout) findViewById(R.id.re_birth);
		 signLayout = (RelativeLayout) findViewById(R.id.re_sign);
		 regionLayout = (RelativeLayout) findViewById(R.id.re_region);
		 safeLayout = (RelativeLayout) findViewById(R.id.re_safe);
		
		

		// Each row gets its own listener instance, but all of them go through the same switch on
		// the view id.
		avatarLayout.setOnClickListener(new ProfileClickListener());
		nameLayout.setOnClickListener(new ProfileClickListener());
		sexLayout.setOnClickListener(new ProfileClickListener());
		birthLayout.setOnClickListener(new ProfileClickListener());
		signLayout.setOnClickListener(new ProfileClickListener());
		regionLayout.setOnClickListener(new ProfileClickListener());
		safeLayout.setOnClickListener(new ProfileClickListener());
		 avatarView = (ImageView) findViewById(R.id.iv_avatar);
		 nameView= (TextView) findViewById(R.id.tv_name);
		 sexView = (TextView) findViewById(R.id.tv_sex);
		 birthView = (TextView) findViewById(R.id.tv_birth);
		 signView = (TextView) findViewById(R.id.tv_sign);
		 regionView= (TextView) findViewById(R.id.tv_region);
		
		 if(sign.equals("0")){
			 signView.setText("未填写");
		 }else{
			 signView.setText(sign); 
		 }
		 AppConfig.imageLoader.displayImage(avatar, avatarView);
		
	}

	/*
	 * 用户个人中心各项点击监听
	 */
	class ProfileClickListener implements OnClickListener {

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			// Saves before closing; the reply is handled later by saveProfile's asynchronous
			// handler.
			case R.id.iv_back:
				saveProfile();
				finish();
				break;
			case R.id.re_name:
				// Request code 5; onActivityResult reads the "name" extra from the reply.
				startActivityForResult(
						new Intent(ProfileActivity.this,UpdateNickActivity.class), 5);
				break;
			case R.id.re_avatar:
				// Request code 100 ties this request to the @PermissionYes(100) and
				// @PermissionNo(100) methods below; when both permissions are granted, the avatar
				// chooser opens.
				AndPermission.with(ProfileActivity.this)
		          .requestCode(100)
		          .permission(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE)
				  .callback(ProfileActivity.this)
		          .rationale(new RationaleListener() {
						@Override
						public void showRequestPermissionRationale(int requestCode, final Rationale rationale) {
							com.yanzhenjie.alertdialog.AlertDialog.newBuilder(ProfileActivity.this).setTitle("友好提醒")
															.setMessage("允许”优选商城“在你使用该应用时调取你的相机吗？如果再次拒绝你将无法使用拍照及相册功能。")
								                .setPositiveButton("好", new DialogInterface.OnClickListener() {
								                    @Override
								                    public void onClick(DialogInterface dialog, int which) {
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
					}).start();

				break;

			case R.id.re_sex:
				showGenderPicker();
				break;
			case R.id.re_birth:
				showBirthPicker();
				break;
			case R.id.re_sign:
				// Request code 6; onActivityResult reads the "sign" extra from the reply.
				startActivityForResult(
						new Intent(ProfileActivity.this,SignActivity.class), 6);
				break;
			case R.id.re_region:
				// 编辑地址
				openPushDialog();
				break;
			case R.id.re_safe:
				// Only the cached values "0" and "1" lead anywhere: "0" opens LoginBindActivity,
				// "1" opens SafeActivity, and any other value does nothing.
				if (UserInfoCache.getInstance(context).getUserInfo("mobile_bind").equals("0")) {
					startActivity(new Intent(context, LoginBindActivity.class));
				} else if(UserInfoCache.getInstance(context).getUserInfo("mobile_bind").equals("1")){
					startActivity(new Intent(ProfileActivity.this, SafeActivity.class));
				}
				break;
			default:
				break;
			}
		}
	}

	
	/**
	 * Request code 0 is not handled by the RESULT_OK switch; the picker's answer is read in the
	 * result-code-0 branch of onActivityResult.
	 */
	private void openPushDialog() {
		Intent intent = new Intent();
		intent.setClass(ProfileActivity.this, PushDialogActivity.class);
		startActivityForResult(intent, 0);

	}
	/**
	 * 上传头像
	 * @param avatarFileName
	 */
	@SuppressLint("SdCardPath")
	private void uploadAvatar(String avatarFileName) {

		// The form sends "file" as the local path of the cropped image and "key" as the cached
		// user key.
		Map<String,String> map=new HashMap<String,String>();
		File file = new File("/sdcard/cyrevik/"+avatarFileName);
		// If the crop left no file, nothing is uploaded and no message is shown.
		if(file.exists()){
			String picPath = "/sdcard/cyrevik/"+avatarFileName;
			map.put("file",picPath);
			map.put("key", UserInfoCache.getInstance(ProfileActivity.this).getUserInfo("key"));
			String requesturl="https://ncweb.shop.example/xfapi/index.php?act=member_information&op=upload";
			HttpDataRequest httpDataRequest =new HttpDataRequest(this,requesturl,map);
			httpDataRequest.getData(new HttpDataRequest.DataCallback() {
				@Override
				@SuppressLint("ShowToast")
				public void onDataCallBack(JSONObject backData) {
					try {
						int code =backData.getInteger("code");
						// On code 200 the returned datas string replaces the cached avatar, which
						// initViews displays the next time the screen opens.
						if(code==200){
							String avatar = backData.getString("datas");
							UserInfoCache.getInstance(ProfileActivity.this).setUserInfo("avatar", avatar);
						}else{
							Toast.makeText(ProfileActivity.this, "服务器繁忙请重试...", Toast.LENGTH_SHORT)
									.show();
						}
					} catch (JSONException e) {
						Toast.makeText(ProfileActivity.this, "数据解析错误...", Toast.LENGTH_SHORT)
								.show();
						e.printStackTrace();
					}
				}
			});
			
			
		}
	}

	
	/**
	 * 生日选择器
	 */
	private void showBirthPicker() {
		// The picker spans 1970 to the current year and starts on today. Calendar months are
		// zero-based, hence the +1: MONTH 0 is January and is shown as 1.
		Calendar c = Calendar.getInstance();
		c.setTime(new Date());
		DatePicker picker = new DatePicker(this);
		picker.setRange(1970, c.get(Calendar.YEAR));
		picker.setSelectedItem(c.get(Calendar.YEAR), c.get(Calendar.MONTH)+1, c.get(Calendar.DATE));
		picker.setOnDatePickListener(new DatePicker.OnYearMonthDayPickListener() {
			@Override
			public void onDatePicked(String year, String month, String day) {
				// Only the view changes here; saveProfile later sends this year/month/day text as
				// member_birthday.
				birthView.setText(year + "/" + month + "/" + day);
			}
		});

		picker.show();
	}

	
	@SuppressLint("SimpleDateFormat")
	private String createFileTimestamp() {
		Date currentTime = new Date(System.currentTimeMillis());
		// Pattern month, day, hour, minute, second, milliseconds; for 3 March 14:05:09.120 it
		// gives "0303140509120". It is used as an image file name.
		String randomCode = new SimpleDateFormat("MMddHHmmssSS").format(currentTime);
		return randomCode;
	}

	/**
	 * 保存用户信息到服务器
	 */
	private void saveProfile() {
		// Every field is sent on each save, even the unchanged ones; gender and the region ids
		// stay null until loadProfile, a picker or the region result sets them.
		RequestParams params = new RequestParams();
		params.put("client", "android");
		params.put("key",UserInfoCache.getInstance(this).getUserInfo("key"));
		params.put("member_nickname", nameView.getText().toString());
		params.put("member_sex", gender);
		params.put("member_birthday", birthView.getText().toString());
		// While the view shows the placeholder, the cached sign is sent instead, so the
		// placeholder text itself is never saved.
		params.put("member_signature", "未填写".equals(signView.getText().toString()) ? sign : signView.getText().toString());
		params.put("member_provinceid", provinceId);
		params.put("member_cityid", cityId);
		params.put("member_areaid", areaId);
		HttpHelper.get("https://ncweb.shop.example/xfapi/index.php?act=member_information&op=editmember", params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					JSONObject jsonObject = JSON.parseObject(new String(responseBody));
					int code = jsonObject.getInteger("code");
					// On code 200 the server's copy of nickname, sex, signature and mobile
					// refreshes the cache; other codes are dropped without a message.
					if (code == 200) {
						JSONObject response = jsonObject.getJSONObject("datas");
						UserInfoCache.getInstance(context).setUserInfo("username", response.getString("member_nickname"));
						UserInfoCache.getInstance(context).setUserInfo("sex", response.getString("member_sex"));
						UserInfoCache.getInstance(context).setUserInfo("sign", response.getString("member_signature"));
						UserInfoCache.getInstance(context).setUserInfo("tel", response.getString("member_mobile"));							
					}
				} catch (JSONException e) {
					Toast.makeText(ProfileActivity.this, "修改失败", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				Toast.makeText(ProfileActivity.this, "修改失败", Toast.LENGTH_SHORT).show();
				
			}
		});
		
	}

	/**
	 * 加载用户个人信息
	 */
	private void loadProfile() {
		RequestParams params = new RequestParams();
		String unionid = UserInfoCache.getInstance(this).getUserInfo("unionid");
		// Without a cached unionid no request is made, and the views keep what initViews set.
		if (!StringUtils.isEmpty(unionid)) {
				String SOURCE ="https://wxapi.shop.example/v1/member/0";
			// EncryptUtils builds the request URL from the base URL and the unionid.
			requestUrl=EncryptUtils.encrypt(SOURCE, unionid);
				
				HttpHelper.get(requestUrl, params, new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					String respose = new String(responseBody);
					try {
						JSONObject jsonObject = JSON.parseObject(respose);
						// An "error" key inside "datas" takes this branch.
						if (jsonObject.getJSONObject("datas") != null && jsonObject.getJSONObject("datas").containsKey("error")) {
							String msg = jsonObject.getJSONObject("datas").getString("error");
							Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
						} else {
							JSONObject response = jsonObject.getJSONObject("datas");
							// A missing or empty datas object leaves every view unchanged.
							if (response != null && response.size() != 0) {
								
								String name = response.getString("member_nickname"); // 昵称
								String img = response.getString("member_avatar"); // 头像
								String birthday = response.getString("member_birthday"); // 生日
								String sex = response.getString("member_sex"); // 性别
								String sigh = response.getString("member_signature"); // 签名
								String areainfo = response.getString("member_areainfo"); // 地区
								provinceId =response.getString("member_provinceid");
								cityId =response.getString("member_cityid");
								areaId =response.getString("member_areaid");
								// Stored in the shared field, so saveProfile sends the server's
								// value back unless the gender picker changes it.
								gender = sex;
								// 性别显示
								if(gender!=null){
									if ( gender.equals("1") ) {
										sexView.setText("男");
									} else if (gender.equals("0")){
										sexView.setText("女");
									}
								}else{
									sexView.setText("保密");
								}
								
								nameView.setText(name); // 昵称
								birthView.setText(birthday);
								signView.setText(sigh);
								// Empty area text keeps the view's current content, although the
								// ids above have already been overwritten.
								if(!TextUtils.isEmpty(areainfo)){
									regionView.setText(areainfo);
								}
								
							}
						}
					} catch (JSONException e) {
						Toast.makeText(context, "数据解析错误...", Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
						Throwable error) {
					Toast.makeText(context, "服务器访问失败", Toast.LENGTH_SHORT).show();
					
				}
			});

		}
	}
	
	private void showAvatarPicker() {
		final AlertDialog dlg = new AlertDialog.Builder(this).create();
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.alertdialog);
		TextView title = (TextView) window.findViewById(R.id.tv_content1);
		title.setText("拍照");
		LinearLayout ll_content2 = (LinearLayout) window.findViewById(R.id.ll_content2);
		ll_content2.setVisibility(View.VISIBLE);
		title.setOnClickListener(new OnClickListener() {
			@SuppressLint("SdCardPath")
			@Override
			public void onClick(View v) {
				// The camera writes the full image straight to /sdcard/cyrevik/<timestamp>.png;
				// under request 101 that same file is then cropped.
				photoFileName = createFileTimestamp() + ".png";
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File("/sdcard/cyrevik/" , photoFileName)));
				startActivityForResult(intent, 101);
				dlg.cancel();
			}
		});
	
		TextView mAlbum = (TextView) window.findViewById(R.id.tv_content2);
		mAlbum.setText("相册");
		mAlbum.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				createFileTimestamp();
				// An album pick returns a content URI under request 201; photoFileName here only
				// names where the crop writes its output.
				photoFileName =createFileTimestamp() + ".png";
				Intent intent = new Intent(Intent.ACTION_PICK, null);
				intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				startActivityForResult(intent, 201);
				dlg.cancel();
			}
		});
	}

	/**
	 * 裁剪图片
	 * 
	 * @param uri
	 * @param size
	 */
	@SuppressLint("SdCardPath")
	private void startCrop(Uri uri, int size) {
		// Uses the system crop action. It produces a square 1:1 PNG of size by size pixels (480
		// from onActivityResult) and writes it to photoFileName. Because return-data is false, the
		// image comes back through that file rather than the Intent, under request 301.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", size);
		intent.putExtra("outputY", size);
		intent.putExtra("return-data", false);
		intent.putExtra("output", Uri.fromFile(new File("/sdcard/cyrevik/", photoFileName)));
		intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
		intent.putExtra("noFaceDetection", true);
		startActivityForResult(intent, 301);
	}

	/**
	 * 处理拍照、相册、裁剪、昵称、签名及地区选择的返回结果
	 */
	@Override
	@SuppressLint("SdCardPath")
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Bitmap bitmap;
		// Camera, album, crop, nickname and sign results arrive with RESULT_OK; the region
		// picker's answer is handled in the else branch.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 101:
				// 拍照剪切
				startCrop(Uri.fromFile(new File("/sdcard/cyrevik/", photoFileName)), 480);
				break;
			case 201:
				// 相册剪切
				if (data != null) {
					Uri uri = data.getData();
					startCrop(uri, 480);
				}
				break;
			case 301:
				// 剪切结束
				bitmap = BitmapFactory.decodeFile("/sdcard/cyrevik/" + photoFileName);
				avatarView.setImageBitmap(bitmap);
				uploadAvatar(photoFileName);
				break;
				// 昵称修改后标示符
				case 5:
					// The reply Intent is used without a null check, so the nickname and sign
					// screens must return data with their extra.
					String mName = data.getStringExtra("name");
					nameView.setText(mName);
				break;
				// 个性签名修改表示符
				case 6:
					String mSign= data.getStringExtra("sign");
					signView.setText(mSign);
					break;
			default:
				break;
			}
		}else if (resultCode == 0) {
			// 地区选择返回
			if (data != null) {
				try {
					String area = data.getStringExtra("cityname");
					provinceId = data.getStringExtra("id1");
					cityId = data.getStringExtra("id2");
					areaId = data.getStringExtra("id3");
					regionView.setText(area);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 性别选择器
	 */
	private void showGenderPicker() {
		// Uses the same layout as the avatar chooser, with the title row shown and the two rows
		// relabelled.
		final AlertDialog dlg = new AlertDialog.Builder(this).create();
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.alertdialog);
		LinearLayout title_layout = (LinearLayout) window.findViewById(R.id.ll_title);
		title_layout.setVisibility(View.VISIBLE);
		TextView title = (TextView) window.findViewById(R.id.tv_title);
		title.setText("性别");
		TextView title1 = (TextView) window.findViewById(R.id.tv_content1);
		title1.setText("男");

		LinearLayout ll_content2 = (LinearLayout) window.findViewById(R.id.ll_content2);
		ll_content2.setVisibility(View.VISIBLE);
		title1.setOnClickListener(new OnClickListener() {
			@SuppressLint("SdCardPath")
			@Override
			public void onClick(View v) {
				sexView.setText("男");
				// Also written to the cache at once, so the choice is kept locally even before
				// saveProfile runs.
				gender="1";
				UserInfoCache.getInstance(context).setUserInfo("sex", gender);
				dlg.cancel();
			}
		});

		TextView title2 = (TextView) window.findViewById(R.id.tv_content2);
		title2.setText("女");
		title2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				sexView.setText("女");
				gender="0";
				UserInfoCache.getInstance(context).setUserInfo("sex", gender);
				dlg.cancel();
			}
		});
	}	
	
	
	/**
	 * Runs when request 100 is denied. The settings dialog only appears once the user chose never
	 * to be asked again; otherwise nothing happens.
	 */
	@com.yanzhenjie.permission.PermissionNo(100)
	private void getTokenNo(List<String> deniedPermissions) {
		//用户拒绝并选择了不再询问时，弹出对话框引导用户去系统设置中手动授权
		if (AndPermission.hasAlwaysDeniedPermission(this, deniedPermissions)) {
			AndPermission.defaultSettingDialog(this, 100)
					.setTitle("权限申请失败")//自定义
					.setMessage("您拒绝了我们调取相机及相册的权限，请去设置中授权")//自定义
					.setPositiveButton("好，去设置")//自定义
					.setNegativeButton("我拒绝", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					})
					.show();
		}
	}

	//这个注解的作用是当权限全部允许后调用。
	@PermissionYes(100)
	private void getTokenYes(List<String> grantedPermissions) { //回调方法写到这里
		// Reached once the library reports request 100 as granted; this opens the camera or album
		// chooser.
		showAvatarPicker();
	}


	/**
	 * 地址选择回调
	 *
	 * @param province 省（直辖市）
	 * @param city     市（地级市）
	 * @param district 县（县级市）
	 */
	@Override
	public void onAddressSelected(RegionEntry province, RegionEntry city, RegionEntry district) {
		if (regionDialog != null) {
			regionDialog.dismiss();
		}
		// Each level overwrites the text with a longer join, e.g. "A", then "A B", then "A B C"; a
		// missing city or district clears its id to "".
		if (province != null) {
			provinceId = province.getCode();
			regionView.setText(province.getName());
		}

		if (city != null) {
			cityId = city.getCode();
			regionView.setText(province.getName() + " " + city.getName());
		} else {
			cityId = "";
		}

		if (district != null) {
			areaId = district.getCode();
			regionView.setText(province.getName() + " " + city.getName() + " " + district.getName());
		} else {
			areaId = "";
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every key press saves first and then falls through to the default handling, so pressing
		// back also saves.
		saveProfile();
		return super.onKeyDown(keyCode, event);
	}

}
