/*
 * Shows one job posting: on every resume the job id from the launching intent is used to fetch the
 * detail record. That record fills a Job, sets the collect button's state and loads the posting's
 * page into the web view. The call, collect, send, more and share actions all wait until that Job
 * exists, and all but the call button first send a logged-out user to the login screen. Collecting
 * and un-collecting are two requests that share the collected flag and the Job's collect value.
 * The call button asks for the call permission, and the library then reaches the annotated
 * callbacks, which dial.
 */
package com.cyrevik.app.ui.job;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionNo;
import com.yanzhenjie.permission.PermissionYes;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;
import com.cyrevik.app.R;
import com.cyrevik.app.activity.BaseActivity;
import com.cyrevik.app.HttpHelper;
import com.cyrevik.app.domain.Job;
import com.cyrevik.app.domain.ShareContent;
import com.cyrevik.app.ui.LoginActivity;
import com.cyrevik.app.ui.user.UserInfoCache;
import com.cyrevik.app.utils.CommonUtils;
import com.cyrevik.app.utils.ToastUtils;
import com.cyrevik.app.utils.ThrottledClickListener;
import com.cyrevik.app.widget.ShareDialog;

import java.util.List;

import org.apache.http.Header;

/**
 * Serves as the click listener for the send, collect, more and share views; the phone button has
 * its own throttled listener instead.
 */
public class JobInfoActivity extends BaseActivity implements View.OnClickListener {
	
	/**
	 * Set to the activity itself in onCreate, before initViews, and used by every toast and
	 * request handler below.
	 */
	private Context context;
	private WebView webView;
	
	/**
	 * Stays null until the first detail response parses; onClick and the phone listener both check
	 * it before running any action that reads from it.
	 */
	private Job job;
	private String jobId;
	private RelativeLayout collectLayout;
	private ImageView collectIcon, moreIcon;
	private TextView collectText;
	/**
	 * Chooses between cancelCollect and collect in onClick, and is rewritten by both of those
	 * requests and by each detail reload.
	 */
	private boolean collected = false;
	
	/**
	 * Configures the web view and wires every action view; it must run after setContentView,
	 * because each findViewById needs the inflated layout.
	 */
	private void initViews() {
		webView = (WebView) findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true); 
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.getSettings().setSupportZoom(false);
		webView.getSettings().setAllowFileAccess(true);
		webView.getSettings().setAllowFileAccess(true);
		// Pages are requested with this user-agent string instead of the WebView default.
		webView.getSettings().setUserAgentString("jobapp");
		webView.getSettings().setAllowContentAccess(true);
		webView.setWebChromeClient(new WebChromeClient());
		// A WebViewClient keeps link navigation inside this web view rather than handing it to an
		// outside browser.
		webView.setWebViewClient(new WebViewClient());
		
		findViewById(R.id.btn_phone).setOnClickListener(new ThrottledClickListener() {
			@Override
			public void onMultiClick(View v) {
				if (job == null) {
					ToastUtils.showShort(context, "数据正在加载，请稍后...");
					return;
				}
				// Request code 100 ties this request to getTokenYes and getTokenNo through their
				// annotations, and callback(this) is where the library looks for those methods.
				AndPermission.with(JobInfoActivity.this)
						.requestCode(100)
						.permission("android.permission.CALL_PHONE")
						.callback(JobInfoActivity.this)
						// 再次申请时先弹框征求用户同意
						.rationale(new RationaleListener() {
							@Override
							public void showRequestPermissionRationale(int requestCode, final Rationale executor) {
								com.yanzhenjie.alertdialog.AlertDialog.newBuilder(JobInfoActivity.this)
										.setTitle("友好提醒")
										.setMessage("允许”职聘通“在你使用该应用时拨打电话吗？")
										.setPositiveButton("好", new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												// 用户同意，继续申请
												executor.resume();
											}
										})
										.setNegativeButton("不允许", new DialogInterface.OnClickListener() {

											@Override
											public void onClick(DialogInterface dialog, int which) {
												// 用户不同意，取消申请
												executor.cancel();
											}
										})
										.show();
							}
						})
						.start();
			}
		});
		findViewById(R.id.btn_send).setOnClickListener(this);
		collectLayout = (RelativeLayout) findViewById(R.id.re_collect);
		collectIcon = (ImageView) findViewById(R.id.iv_collect);
		collectText = (TextView) findViewById(R.id.tv_collect);
		collectLayout.setOnClickListener(this);
		moreIcon = (ImageView) findViewById(R.id.iv_more);
		moreIcon.setOnClickListener(this);
		findViewById(R.id.btn_share).setOnClickListener(this);
	} 
	
	/**
	 * Sends the job id and, only when logged in, the user key, so the response can carry
	 * is_collect for that user; otherwise an empty key is sent. Because it runs from onResume,
	 * coming back from the login screen refetches the job with the key.
	 */
	private void loadJobDetail() {
		RequestParams params = new RequestParams();
		params.put("id", jobId);
		params.put("key", CommonUtils.checkLogin(context) ? UserInfoCache.getInstance(context).getUserInfo("key") : "");
		HttpHelper.get("https://www.jobsite.example/xfapi/index.php?act=zhaopin&op=detail", params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				Toast.makeText(context, error.getMessage(), Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String json = new String(responseBody);
				try {
					JSONObject result = JSON.parseObject(json);
					// The branch is chosen by whether datas carries an "error" key.
					if(!result.getJSONObject("datas").containsKey("error")){
						JSONObject datas = result.getJSONObject("datas");
						// Each successful reload replaces the earlier Job with a new one.
						job = new Job();
						job.setId(datas.getString("id"));
						job.setName(datas.getString("name"));
						job.setCompanyId(datas.getString("company_id"));
						job.setCompanyName(datas.getString("company_name"));
						job.setMoney(datas.getString("compensation"));
						job.setMoneyStemp(datas.getString("compensation_name"));
						job.setNumber(datas.getString("num_peop"));
						job.setTypeId(datas.getString("job_cate"));
						job.setType(datas.getString("job_cate_name"));
						job.setProvinceId(datas.getString("areapid"));
						job.setProvince(datas.getString("areap"));
						job.setCityId(datas.getString("areacid"));
						job.setCity(datas.getString("areac"));
						job.setDistrictId(datas.getString("areaxid"));
						job.setDistrict(datas.getString("areax"));
						job.setRegion(datas.getString("address"));
						job.setPhone(datas.getString("contact"));
						job.setExperience(datas.getString("work_experience"));
						job.setExperienceTemp(datas.getString("work_experience_name"));
						job.setEducation(datas.getString("education"));
						job.setEducationTemp(datas.getString("education_name"));
						job.setBoon(datas.getString("welfare"));
						job.setBoonName(datas.getString("welfare_name"));
						job.setDescribe(datas.getString("description"));
						job.setUserID(datas.getString("member_id"));
						job.setUserName(datas.getString("member_name"));
						job.setUserAvatar(datas.getString("member_img"));
						job.setUrl(datas.getString("detail"));
						job.setStatus(datas.getString("status"));
						job.setTime(datas.getString("addtime"));
						job.setUpdateTime(datas.getString("updatetime"));
						// is_collect serves as the collect record id: 0 takes the uncollected
						// branch below, and a nonzero value is what cancelCollect later sends as
						// the id to remove.
						job.setIsCollect(datas.getInteger("is_collect"));
						// The UI is switched to match the reloaded collect state.
						if(job.getIsCollect() != 0){
							collected=true;
							collectIcon.setImageResource(R.drawable.icon_general_collect);
							collectText.setText("已收藏");
						}else{
							collected=false;
							collectIcon.setImageResource(R.drawable.icon_general_uncollect);
							collectText.setText("收藏");
						}
						// The page shown is the detail URL returned by the server.
						webView.loadUrl(job.getUrl());
					}else{
						JSONObject error = result.getJSONObject("datas");
						Toast.makeText(context, error.getString("error"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					// A parse failure logs and shows a message. If this was the first load, job
					// stays null and the actions keep showing the loading toast.
					e.printStackTrace();
					Toast.makeText(context, context.getResources().getString(R.string.not_connect_to_server), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	/**
	 * Adds this job as a favourite for the current user; onClick calls it only when the user is
	 * logged in and job is set.
	 */
	private void collect(){
		RequestParams params = new RequestParams();
		params.put("category_id", "162");
		params.put("info_id", job.getId());
		params.put("key",UserInfoCache.getInstance(context).getUserInfo("key"));
		HttpHelper.get("https://www.jobsite.example/xfapi/index.php?act=collect&op=add", params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				Toast.makeText(context, context.getResources().getString(R.string.not_connect_to_server), Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String data = new String(responseBody);
				JSONObject jsonObject = JSON.parseObject(data);
				// Only code 200 is handled, so other codes change nothing and show no message.
				// Inside it, the word error anywhere in the raw body picks the error branch.
				if (jsonObject.getIntValue("code") == 200) {
					if(!data.contains("error")){
						collected = true;
						collectIcon.setImageResource(R.drawable.icon_general_collect);
						collectText.setText("已收藏");
						// The returned datas becomes the collect value that cancelCollect sends
						// back; for example, datas 57 makes a later un-collect send id=57.
						job.setIsCollect(jsonObject.getInteger("datas"));
						Toast.makeText(context, "收藏成功", Toast.LENGTH_SHORT).show();
					}else{
						JSONObject error = jsonObject.getJSONObject("datas");
						Toast.makeText(context, error.getString("error"), Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
	}
	
	/**
	 * Removes the favourite identified by the Job's collect value, which loadJobDetail or collect
	 * last set.
	 */
	private void cancelCollect(){
		RequestParams params = new RequestParams();
		params.put("key",UserInfoCache.getInstance(context).getUserInfo("key"));
		params.put("id",job.getIsCollect());
		HttpHelper.get("https://www.jobsite.example/xfapi/index.php?act=collect&op=unfavorite", params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				Toast.makeText(context, context.getResources().getString(R.string.not_connect_to_server), Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String data = new String(responseBody);
				try {
					JSONObject jsonObject = JSON.parseObject(data);
					if (!data.contains("error")) {
						// datas is read as a boolean; a false result shows the retry message and
						// leaves collected true, so the next tap tries the cancel again.
						boolean success = jsonObject.getBoolean("datas");
						if (success) {
							collected = false;
							collectIcon.setImageResource(R.drawable.icon_general_uncollect);
							collectText.setText("收藏");
							Toast.makeText(context, "取消成功", Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(context, "取消失败，请稍候再试...", Toast.LENGTH_SHORT).show(); 
						}
					} else {
						JSONObject jsonObject2 = jsonObject.getJSONObject("datas");
						Toast.makeText(context, jsonObject2.getString("error"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					// A parse failure here is only logged, and no toast is shown.
					e.printStackTrace();
				}
			}
		});
	}
	
	private void sendMessage() {
	}
	
	/**
	 * ACTION_DIAL opens the dialer with the number filled in and does not place the call. It is
	 * reached only through getTokenYes, after the permission is granted.
	 */
	private void dialPhone() {
		Intent intent = new Intent(Intent.ACTION_DIAL);  
	    Uri data = Uri.parse("tel:" + job.getPhone());
	    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    intent.setData(data);
	    startActivity(intent);
	}
	
	/**
	 * A new popup is built on each tap; its first item shares the job, and its second item only
	 * dismisses it.
	 */
	private void showMorePopup() {
		final PopupWindow popupWindow = new PopupWindow();
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View contentView = inflater.inflate(R.layout.popupwindow_more, null);
		popupWindow.setContentView(contentView);
		popupWindow.setWidth(android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT);
		popupWindow.setHeight(android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT);
		popupWindow.setFocusable(true);
		// Focusable, outside-touchable and the background drawable set below together let a tap
		// outside the popup or the back key dismiss it.
		popupWindow.setOutsideTouchable(true);
		popupWindow.update();
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popupWindow.setAnimationStyle(R.style.AnimationPreview);
		contentView.findViewById(R.id.re_item1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shareJob();
				popupWindow.dismiss();
			}
		});
		contentView.findViewById(R.id.re_item2).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		popupWindow.showAsDropDown(moreIcon, 0, 0);
	}

	/** 同意授权 执行拨打咨询电话 **/
	@PermissionYes(100)
	private void getTokenYes(List<String> permissions) {
		// The permission library invokes this once request 100 is granted.
		dialPhone();
	}

	/** 不同意 **/
	@PermissionNo(100)
	private void getTokenNo(List<String> permissions) {
		// The settings dialog appears only when the user has chosen never to be asked again; any
		// other denial does nothing more.
		if (AndPermission.hasAlwaysDeniedPermission(this, permissions)) {
			AndPermission.defaultSettingDialog(this, 100)
					.setTitle("权限申请失败")
					.setMessage("您拒绝了我们拨打电话的权限，请去设置中授权")
					.setPositiveButton("好，去设置")
					.setNegativeButton("我拒绝",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// 用户拒绝授权
									dialog.dismiss();
								}
							}).show();
		}
	}

	/**
	 * Builds share text from the company name and job category, then adds city, district, pay
	 * label and description, each only when non-empty and each after one space. For example,
	 * company C, type T, city X and an empty district give "C T X", followed by any pay label and
	 * description.
	 */
	private void shareJob() {
		ShareContent content = new ShareContent();
		content.setTitle(job.getName());
		String text = job.getCompanyName() + " " + job.getType();
		if (!TextUtils.isEmpty(job.getCity())) {
			text += " " + job.getCity();
		}
		if (!TextUtils.isEmpty(job.getDistrict())) {
			text += " " + job.getDistrict();
		}
		if (!TextUtils.isEmpty(job.getMoneyStemp())) {
			text += " " + job.getMoneyStemp();
		}
		if (!TextUtils.isEmpty(job.getDescribe())) {
			text += " " + job.getDescribe();
		}
		content.setId(job.getId());
		content.setText(text);
		content.setImageUrl("https://www.jobsite.example/data/upload/delivery/logo.png");
		content.setUrl(job.getUrl());
		content.setType("job");
		content.setForumType(5);
		FragmentManager fm = getSupportFragmentManager();
		// A new dialog is created for each share, and its content is handed over right after show
		// is called.
		ShareDialog shareDialog = new ShareDialog();
		shareDialog.show(fm, null);
		shareDialog.setData(content);
	}
	
	@Override
	public void onClick(View v) {
		// This check comes before the login check, so a job that hasn't loaded shows the loading
		// toast even to a logged-out user.
		if (job == null) {
			ToastUtils.showShort(context, "数据正在加载，请稍后...");
			return;
		}
		if (!CommonUtils.checkLogin(context)) {
			Intent intent = new Intent(context, LoginActivity.class);
			startActivity(intent);
			return;
		}
		switch (v.getId()) {
		case R.id.re_collect:
			// The local collected flag, not a fresh server value, picks which request runs.
			if(collected){
				cancelCollect();
			}else{
				collect();
			}
			break;
		case R.id.btn_send:
			sendMessage();
			break;
		case R.id.iv_more:
			showMorePopup();
			break;
		case R.id.btn_share:
			shareJob();
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_general_detail);
		context = this;
		// jobId has to be set here, before onResume triggers loadJobDetail; a missing extra leaves
		// it null.
		jobId = getIntent().getStringExtra("jobId");
		initViews();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on each resume refreshes both the job and its collect state.
		loadJobDetail();
	}
}
