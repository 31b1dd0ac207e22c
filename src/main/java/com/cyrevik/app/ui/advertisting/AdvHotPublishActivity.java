/*
 * Lets the user compose and submit an information post: content, a contact name and an
 * 11-character phone number, a type, a duration and an optional top-placement duration, plus up to
 * 9 images. Each selector row fetches its options from the server and shows them in a dialog, and
 * the click handler stores the chosen item in a field that submitAdvert later reads. Images come
 * from the camera or the gallery after a permission request and live in one list that the activity
 * and the grid adapter share. A self-rescheduling runnable saves the content and image paths to
 * UserInfoCache every 3 seconds, and initViews restores them, so the draft survives leaving the
 * screen. On success, a positive price leads to the payment screen; otherwise the user goes to the
 * history screen and the draft is cleared.
 */
package com.cyrevik.app.ui.advertisting;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.galleryfinal.FunctionConfig;
import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.model.PhotoInfo;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.facebook.drawee.view.SimpleDraweeView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionNo;
import com.yanzhenjie.permission.PermissionYes;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;
import com.cyrevik.app.MYApplication;
import com.cyrevik.app.R;
import com.cyrevik.app.activity.BaseActivity;
import com.cyrevik.app.HttpHelper;
import com.cyrevik.app.domain.DescribedItem;
import com.cyrevik.app.domain.Lesson;
import com.cyrevik.app.ui.WebViewActivity;
import com.cyrevik.app.ui.user.UserInfoCache;
import com.cyrevik.app.ui.pay.AllPayActivity;
import com.cyrevik.app.utils.DialogUtils;
import com.cyrevik.app.utils.ScrollUtils;
import com.cyrevik.app.utils.ThrottledClickListener;
import com.cyrevik.app.utils.FileUtils2;
import com.cyrevik.app.widget.ExpandGridView;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 信息帖子发布
 */
public class AdvHotPublishActivity extends BaseActivity implements OnClickListener, OnTouchListener, OnItemClickListener {
	/**
	 * Created once in initViews and reused on every submit; both upload callbacks dismiss it.
	 */
	private ProgressDialog		progressDialog;
	private Context				context;
	private ScrollView			scrollView;
	private Button				publishButton;
	private ExpandGridView		gridView;
	private ImageGridAdapter	imageAdapter;
	private EditText			nameEdit, phoneEdit, contentEdit;
	private TextView			timeText, typeText, topTimeText;
	private TextView			moneyText;
	private LinearLayout		moneyLayout;
	
	/**
	 * Passed to GalleryFinal as request codes, but photoCallback ignores the code, so the camera
	 * and gallery results are handled the same way.
	 */
	private final int			REQUEST_CAMERA = 1000;
	private final int			REQUEST_GALLERY = 1001;
	private FunctionConfig		galleryConfig;
	private List<Uri>			pendingUris = new ArrayList<>();
	/**
	 * The adapter holds this same list instance, so changing it and calling notifyDataSetChanged
	 * is enough to redraw the grid. It holds file Uris, and the gallery limit plus the add-cell
	 * rule keep it at 9 or fewer.
	 */
	private List<Uri>			selectedImageUris = new ArrayList<>();
	
	/**
	 * Cleared and refilled by both loadAdvPrices and loadAdvTypes; the dialogs read from their own
	 * local option lists instead.
	 */
	private List<DescribedItem>	advOptions = new ArrayList<>();
	/**
	 * Seeded from the typeId and typeName extras, so a type can arrive preset. Either field stays
	 * null when its extra is missing.
	 */
	private DescribedItem		selectedType = new DescribedItem();
	/**
	 * Stays null until a duration is picked. timeText is only filled in the same handler that
	 * assigns this field.
	 */
	private DescribedItem		selectedRate;
	
	/**
	 * Refilled on every top-price load; the dialog click indexes into this field, so the index
	 * matches only the most recent load.
	 */
	private List<Lesson>		topPriceOptions = new ArrayList<>();
	private Lesson				selectedTopPrice;
	/**
	 * Filled from privilege_num by loadMemberInfo.
	 */
	private int					privilegeNum = 0;
	/**
	 * Set when a duration is picked and reset to 0 for free durations. A value above 0 sends a
	 * successful submit to payment, where it is passed as text (9.9 becomes "9.9").
	 */
	private float				price = 0;
	
	@Override
	public void back(View v){
		finish();
	}
	
	@Override
	public void onClick(View v){
		// Each selector row starts a new network load and opens its dialog only when the response
		// arrives; nothing is cached between taps.
		switch (v.getId()){
			case R.id.re_advTime: //选择信息时长
				loadAdvPrices();
				break;
			case R.id.re_advType: //选择信息类型
				loadAdvTypes();
				break;
			case R.id.re_topTime: //选择置顶时长
				loadTopPrices();
				break;
			case R.id.tv_helper:
				//帮助
				startActivity(new Intent(context, WebViewActivity.class).putExtra("url", "https://app.example/wap/about/me_adverprice_c.html"));
				break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_advhot_publish);
		// Used as the analytics page name in onResume and onPause.
		title = "HomeNewsInstantPublishNational";
		context = this;
		selectedType.setId(getIntent().getStringExtra("typeId"));
		selectedType.setTitle(getIntent().getStringExtra("typeName"));
		// initViews also starts the autosave timer and restores any cached draft before the member
		// info request goes out.
		initViews();
		loadMemberInfo();
	}
	
	/**
	 * 加载用户信息
	 */
	private void loadMemberInfo(){
		// Sends the cached hxid and key. On success, privilegeNum is stored. Success means the raw
		// body does not contain "error" anywhere; otherwise the server's datas.error message is
		// shown.
		RequestParams params = new RequestParams();
		params.put("member_hxopenid", UserInfoCache.getInstance(context).getUserInfo("hxid"));
		params.put("key", UserInfoCache.getInstance(context).getUserInfo("key"));
		HttpHelper.post("https://app.example/xfapi/index.php?act=member&op=get_member_info", params, new AsyncHttpResponseHandler(){
			@Override
			public void onFailure(int code, Header[] headers, byte[] body, Throwable throwable){
				Toast.makeText(context, "服务器访问失败", Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response){
				String datas = new String(response);
				try{
					JSONObject jb = JSON.parseObject(datas);
					if (!datas.contains("error")){
						JSONObject json = jb.getJSONObject("datas");
						privilegeNum = json.getIntValue("privilege_num");
					}else{
						jb = jb.getJSONObject("datas");
						Toast.makeText(context, jb.getString("error"), Toast.LENGTH_SHORT).show();
					}
				}catch (JSONException e){
					e.printStackTrace();
				}
			}
		});
	}
	
	private void initViews(){
		progressDialog = new ProgressDialog(context);
		contentEdit = (EditText) findViewById(R.id.et_content);
		// Routes touches on the content field to this activity's onTouch, which keeps the scroll
		// view from stealing drags while the field can scroll.
		contentEdit.setOnTouchListener(this);
		scrollView = (ScrollView) findViewById(R.id.scrollView);
		// The focusable scroll view takes focus before its children, so no edit field grabs focus
		// on open. Its touch listener pulls focus back onto itself, and returning false lets
		// scrolling continue.
		scrollView.setDescendantFocusability(ScrollView.FOCUS_BEFORE_DESCENDANTS);
		scrollView.setFocusable(true);
		scrollView.setFocusableInTouchMode(true);
		scrollView.setOnTouchListener(new OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event){
				v.requestFocusFromTouch();
				return false;
			}
		});
		nameEdit = (EditText) findViewById(R.id.et_name);
		phoneEdit = (EditText) findViewById(R.id.et_phone);
		gridView = (ExpandGridView) findViewById(R.id.gridview);
		// The list reference is shared, not copied; see selectedImageUris.
		imageAdapter = new ImageGridAdapter(this, selectedImageUris);
		gridView.setAdapter(imageAdapter);
		gridView.setOnItemClickListener(this);
		timeText = (TextView) findViewById(R.id.tv_time);
		topTimeText = (TextView) findViewById(R.id.tv_toptime);
		typeText = (TextView) findViewById(R.id.tv_type);
		if (!TextUtils.isEmpty(getIntent().getStringExtra("typeName"))){
			typeText.setText(getIntent().getStringExtra("typeName"));
		}
		publishButton = (Button) findViewById(R.id.btn_publish);
		findViewById(R.id.tv_helper).setOnClickListener(this);
		findViewById(R.id.re_advTime).setOnClickListener(this);
		findViewById(R.id.re_topTime).setOnClickListener(this);
		findViewById(R.id.re_advType).setOnClickListener(this);
		moneyLayout = (LinearLayout) findViewById(R.id.layout_money);
		moneyText = (TextView) findViewById(R.id.tv_money);
		publishButton.setOnClickListener(new ThrottledClickListener(){
			@Override
			public void onMultiClick(View v){
				submitAdvert();
			}
		});
		// Phone and name are prefilled from the cached profile when present.
		if (!TextUtils.isEmpty(UserInfoCache.getInstance(context).getUserInfo("tel"))){
			phoneEdit.setText(UserInfoCache.getInstance(context).getUserInfo("tel"));
		}
		if (!TextUtils.isEmpty(UserInfoCache.getInstance(context).getUserInfo("username"))){
			nameEdit.setText(UserInfoCache.getInstance(context).getUserInfo("username"));
		}
		// Restores draft text written by saveRunnable.
		if (!TextUtils.isEmpty(UserInfoCache.getInstance(context).getUserInfo("advhotContent"))){
			contentEdit.setText(UserInfoCache.getInstance(context).getUserInfo("advhotContent"));
		}
		// Splits on the comma that saveRunnable joins with, and drops paths whose files are gone.
		// For example, "/a.jpg,/b.jpg" with b deleted restores only a.
		if (!TextUtils.isEmpty(UserInfoCache.getInstance(context).getUserInfo("advhotImage"))){
			String[] ss = UserInfoCache.getInstance(context).getUserInfo("advhotImage").split(",");
			for (int i = 0; i < ss.length; i++){
				File file = new File(ss[i]);
				if (file.exists()){
					Uri uri = Uri.fromFile(file);
					selectedImageUris.add(uri);
				}
			}
			imageAdapter.notifyDataSetChanged();
		}
		// The first save runs after 3 seconds. The runnable then reposts itself until onDestroy
		// removes it.
		handler.postDelayed(saveRunnable, 3 * 1000);
	}
	
	/**
	 * 获取信息价格
	 */
	private void loadAdvPrices(){
		// Options are shown only when the response has code 200 and no "error" substring. A
		// non-200 code shows nothing.
		advOptions.clear();
		RequestParams params = new RequestParams();
		params.put("type", 0);
		HttpHelper.get("https://app.example/xfapi/index.php?act=unitary_advert&op=get_adver_price", params, new AsyncHttpResponseHandler(){
			@Override
			public void onFailure(int code, Header[] headers, byte[] body, Throwable error){
				Toast.makeText(context, "服务器访问失败...", Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void onSuccess(int code, Header[] headers, byte[] body){
				String stringDatas = new String(body);
				JSONObject json = JSON.parseObject(stringDatas);
				if (json.getIntValue("code") == 200){
					if (!stringDatas.contains("error")){
						JSONArray array = json.getJSONArray("datas");
						// lables and options are filled in the same order, one entry per array
						// element, using adver_longtime as the label.
						final String[] lables = new String[array.size()];
						final List<DescribedItem> options = new ArrayList<>();
						for (int i = 0; i < array.size(); i++){
							json = array.getJSONObject(i);
							DescribedItem item = new DescribedItem();
							item.setId(json.getString("id"));
							item.setTitle(json.getString("adver_longtime"));
							item.setDescribe(json.getString("adver_price"));
							item.setNumber(json.getString("privilege_num"));
							lables[i] = item.getTitle();
							advOptions.add(item);
							options.add(item);
						}
						new AlertDialog.Builder(context)
								.setTitle("信息时长")
								.setItems(lables, new DialogInterface.OnClickListener(){
									@Override
									public void onClick(DialogInterface dialog, int which){
										timeText.setText(lables[which]);
										// which indexes both lables and options, because they
										// were filled in the same order by this response.
										// options belongs to this response only, so other
										// loads do not change it.
										selectedRate = options.get(which);
										//判断此时长是否有信息金额
										if (Float.valueOf(options.get(which).getDescribe()) > 0){
											moneyLayout.setVisibility(View.VISIBLE);
											price = Float.valueOf(options.get(which).getDescribe());
											moneyText.setText(options.get(which).getDescribe());
										}else{
											price = 0;
											moneyLayout.setVisibility(View.GONE);
										}
									}
								}).setNegativeButton("取消", new DialogInterface.OnClickListener(){
							@Override
							public void onClick(DialogInterface dialog, int which){
								dialog.dismiss();
							}
						}).create().show();
					}else{
						Toast.makeText(context, "获取信息时长错误", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
	}
	
	/**
	 * 获取置顶价格
	 */
	private void loadTopPrices(){
		// Labels are "price/name", so price "5" and name "week" give "5/week". The click handler
		// reads topPriceOptions, not a local copy.
		topPriceOptions.clear();
		HttpHelper.get("https://app.example/xfapi/index.php?act=test&op=get_top_pricing", new RequestParams(), new AsyncHttpResponseHandler(){
			@Override
			public void onFailure(int code, Header[] headers, byte[] body, Throwable error){
				Toast.makeText(context, "服务器访问失败...", Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void onSuccess(int code, Header[] headers, byte[] body){
				String stringDatas = new String(body);
				JSONObject json = JSON.parseObject(stringDatas);
				if (json.getIntValue("code") == 200){
					if (!stringDatas.contains("error")){
						JSONArray array = json.getJSONArray("datas");
						final String[] topPrices = new String[array.size()];
						for (int i = 0; i < array.size(); i++){
							json = array.getJSONObject(i);
							Lesson lesson = new Lesson();
							lesson.setId(json.getString("id"));
							lesson.setDuration(json.getString("duration"));
							lesson.setName(json.getString("name"));
							lesson.setPrice(json.getString("price"));
							lesson.setAddtime(json.getString("addtime"));
							topPrices[i] = lesson.getPrice() + "/" + lesson.getName();
							topPriceOptions.add(lesson);
						}
						new AlertDialog.Builder(context)
								.setTitle("置顶信息时长")
								.setItems(topPrices, new DialogInterface.OnClickListener(){
									@Override
									public void onClick(DialogInterface dialog, int which){
										topTimeText.setText(topPrices[which]);
										selectedTopPrice = topPriceOptions.get(which);
									}
								}).setNegativeButton("取消", new DialogInterface.OnClickListener(){
							@Override
							public void onClick(DialogInterface dialog, int which){
								dialog.dismiss();
							}
						}).create().show();
					}else{
						Toast.makeText(context, "获取信息时长错误", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
	}
	
	/**
	 * 获取信息类型
	 */
	private void loadAdvTypes(){
		// Unlike the price loads, this only checks code 200; it does not check for an "error"
		// substring. adc_type is used as the label.
		advOptions.clear();
		RequestParams params = new RequestParams();
		params.put("type", 0);
		HttpHelper.get("https://app.example/xfapi/index.php?act=unitary_advert&op=get_adver_class", params, new AsyncHttpResponseHandler(){
			@Override
			public void onFailure(int code, Header[] headers, byte[] body, Throwable error){
				Toast.makeText(context, "服务器访问失败...", Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void onSuccess(int code, Header[] headers, byte[] body){
				String stringDatas = new String(body);
				JSONObject json = JSON.parseObject(stringDatas);
				if (json.getIntValue("code") == 200){
					JSONArray array = json.getJSONArray("datas");
					final String[] lables = new String[array.size()];
					final List<DescribedItem> options = new ArrayList<>();
					for (int i = 0; i < array.size(); i++){
						json = array.getJSONObject(i);
						DescribedItem item = new DescribedItem();
						item.setId(json.getString("id"));
						item.setTitle(json.getString("adc_type"));
						lables[i] = item.getTitle();
						advOptions.add(item);
						options.add(item);
					}
					new AlertDialog.Builder(context).setTitle("信息类型").setItems(lables, new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog, int which){
							typeText.setText(lables[which]);
							selectedType = options.get(which);
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog, int which){
							dialog.dismiss();
						}
					}).create().show();
				}
			}
		});
	}
	
	/**
	 * 提交发布信息
	 */
	private void submitAdvert(){
		// The checks run in order, and the first failure shows an error dialog and stops. The
		// phone check counts characters only, so 10 characters is rejected and any 11 is accepted.
		if (TextUtils.isEmpty(contentEdit.getText())){
			DialogUtils.showErrorDialog(this, "信息内容不能为空");
			return;
		}
		if (TextUtils.isEmpty(nameEdit.getText())){
			DialogUtils.showErrorDialog(this, "联系人不能为空");
			return;
		}
		if (TextUtils.isEmpty(phoneEdit.getText())){
			DialogUtils.showErrorDialog(this, "联系方式不能为空");
			return;
		}
		if (phoneEdit.getText().length() != 11){
			DialogUtils.showErrorDialog(this, "请输入正确的联系方式");
			return;
		}
		// typeText may already hold the typeName extra, so this check can pass without opening the
		// type dialog.
		if (TextUtils.isEmpty(typeText.getText())){
			DialogUtils.showErrorDialog(this, "请选择信息类型");
			return;
		}
		if (TextUtils.isEmpty(timeText.getText())){
			DialogUtils.showErrorDialog(this, "请选择信息时长");
			return;
		}
		progressDialog.setMessage("上传数据中...");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// Cancelable, so Back hides the spinner, but the request keeps running and its callbacks
		// still fire.
		progressDialog.setCancelable(true);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
		RequestParams params = new RequestParams();
		params.put("key", UserInfoCache.getInstance(context).getUserInfo("key"));
		params.put("area_type", "1");
		params.put("relation_men", nameEdit.getText().toString());
		params.put("relation_tel", phoneEdit.getText().toString());
		params.put("content", contentEdit.getText().toString());
		params.put("type_id", selectedType.getId());
		params.put("type", selectedType.getTitle());
		params.put("rates_id", selectedRate.getId());
		params.put("rates_id", selectedRate.getId());
		// topTimeText is only filled in the handler that assigns selectedTopPrice, so the id is
		// sent only after a top duration was chosen.
		if (!TextUtils.isEmpty(topTimeText.getText())){
			params.put("top_price_id", selectedTopPrice.getId());
		}

		// The key index comes from the list position, so a skipped file leaves a gap. With three
		// images and the second missing, the keys are file[0] and file[2]. Each part is named with
		// the current time plus ".jpg".
		for (int i = 0; i < selectedImageUris.size(); i++){
			String filePath = selectedImageUris.get(i).getPath();
			File file = new File(filePath);
			if (file.exists() && file.length() > 0){
				if (FileUtils2.file2byte(filePath, 60) != null){
					params.put("file[" + i + "]", new ByteArrayInputStream(FileUtils2.file2byte(filePath, 60)), FileUtils2.getNowTime() + ".jpg");
				}
			}
		}
		HttpHelper.post("https://app.example/xfapi/index.php?act=unitary_advert&op=adverAdd", params, new AsyncHttpResponseHandler(){
			@Override
			public void onFailure(int code, Header[] headers, byte[] body, Throwable error){
				progressDialog.dismiss();
				Toast.makeText(context, "服务器访问失败", Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void onSuccess(int code, Header[] headers, byte[] body){
				// The spinner is closed before parsing so it cannot stay up on either outcome. On
				// code 200, datas is re-read for the id, info or error.
				progressDialog.dismiss();
				String datas = new String(body);
				JSONObject jb = JSON.parseObject(datas);
				if (jb.getIntValue("code") == 200){
					jb = jb.getJSONObject("datas");
					if (!datas.contains("error")){
						Intent intent = new Intent();
						// Paid route: the price, plus info and id from the response, go to the
						// payment screen. The cached draft is kept on this route.
						if (price > 0){
							String info = jb.getString("info");
							String id = jb.getString("id");
							intent.setClass(context, AllPayActivity.class);
							intent.putExtra("money", String.valueOf(price));
							intent.putExtra("info", info);
							intent.putExtra("id", id);
							intent.putExtra("type", "333");
						}else{
							// Free route: a local broadcast tells listeners a post was added, and
							// both draft keys are emptied so the next visit starts blank.
							intent.setClass(context, AdvertHistoryActivity.class);
							LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.cyrevik.action.Receiver.Adver").putExtra("comeWith", true));
							UserInfoCache.getInstance(context).setUserInfo("advhotContent", "");
							UserInfoCache.getInstance(context).setUserInfo("advhotImage", "");
						}
						startActivity(intent);
						finish();
					}else{
						Toast.makeText(context, jb.getString("error"), Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		
	}
	
	/*************************************申请图片读写权限******************************************/
	@PermissionNo(100)
	private void getTokenNo(List<String> permissions){
		// AndPermission calls this for request code 100 on denial. Only a permanent denial opens
		// the settings dialog; a plain denial does nothing.
		if (AndPermission.hasAlwaysDeniedPermission(this, permissions)){
			AndPermission.defaultSettingDialog(this, 100).setTitle("权限申请失败").setMessage("您拒绝了我们调取相机及相册的权限，请去设置中授权").setPositiveButton("好，去设置").setNegativeButton("我拒绝", new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which){
					dialog.dismiss();
				}
			}).show();
		}
	}
	
	@PermissionYes(100)
	private void getTokenYes(List<String> permissions){
		showPhotoPicker();
	}
	
	/*************************************申请图片读写权限******************************************/
	
	private void showPhotoPicker(){
		// Uses a custom two-item layout. The camera option uses the app-wide config, while the
		// gallery option rebuilds its config on each tap so the limit reflects the current count.
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.dialog_social_main);
		
		TextView tv_item1 = (TextView) window.findViewById(R.id.tv_content1);
		tv_item1.setText("拍照");
		tv_item1.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v){
				GalleryFinal.openCamera(REQUEST_CAMERA, MYApplication.functionConfig, photoCallback);
				dialog.cancel();
			}
		});
		TextView tv_item2 = (TextView) window.findViewById(R.id.tv_content2);
		tv_item2.setText("相册");
		tv_item2.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v){
				buildGalleryConfig();
				GalleryFinal.openGalleryMuti(REQUEST_GALLERY, galleryConfig, photoCallback);
				dialog.cancel();
			}
		});
	}
	
	private void buildGalleryConfig(){
		// Remaining slots: 4 images selected allows 5 more. The picker opens only when fewer than
		// 9 are selected, so this is at least 1.
		FunctionConfig.Builder builder = new FunctionConfig.Builder().setMutiSelectMaxSize(9 - selectedImageUris.size());
		galleryConfig = builder.build();
	}
	
	@SuppressLint("SdCardPath")
	private GalleryFinal.OnHanlderResultCallback photoCallback = new GalleryFinal.OnHanlderResultCallback(){
		@Override
		public void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList){
			if (resultList != null){
				for (int i = 0; i < resultList.size(); i++){
					Uri uri = Uri.fromFile(new File(resultList.get(i).getPhotoPath()));
					selectedImageUris.add(uri);
				}
				imageAdapter.notifyDataSetChanged();
			}
		}
		
		@Override
		public void onHanlderFailure(int requestCode, String errorMsg){
			Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
		}
	};
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id){
		// The adapter puts the "+" cell just after the last image while fewer than 9 exist. With 3
		// images, positions 0–2 are images and position 3 asks for permission to add more.
		if (selectedImageUris.size() < 9 && position == selectedImageUris.size()){
			//选择图片
			AndPermission.with(this).requestCode(100).permission(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE).callback(this).rationale(new RationaleListener(){
				@Override
				public void showRequestPermissionRationale(int requestCode, final Rationale rationale){
					com.yanzhenjie.alertdialog.AlertDialog.newBuilder(AdvHotPublishActivity.this)
							.setTitle("友好提醒")
							.setMessage("允许”示例应用“在你使用该应用时调取你的相机吗？如果再次拒绝你将无法使用拍照及相册功能。")
							.setPositiveButton("好", new DialogInterface.OnClickListener(){
								@Override
								public void onClick(DialogInterface dialog, int which){
									rationale.resume();
								}
							}).setNegativeButton("不允许", new DialogInterface.OnClickListener(){
								@Override
								public void onClick(DialogInterface dialog, int which){
									rationale.cancel();
								}
							}).show();
				}
			}).start();
		}else{
			showImageMenu(position);
		}
	}
	
	/**
	 * position is captured when the menu opens. Delete removes that index and refreshes, which
	 * brings the "+" cell back once the count drops below 9.
	 */
	private void showImageMenu(final int position){
		AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.show();
		final AlertDialog dialog_t = dialog;
		Window window = dialog.getWindow();
		window.setContentView(R.layout.dialog_social_main);
		
		TextView tv_item1 = (TextView) window.findViewById(R.id.tv_content1);
		tv_item1.setText("看大图");
		tv_item1.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v){
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(selectedImageUris.get(position), "image/*");
				startActivity(intent);
				dialog_t.cancel();
			}
		});
		TextView tv_item2 = (TextView) window.findViewById(R.id.tv_content2);
		tv_item2.setText("删除");
		tv_item2.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v){
				selectedImageUris.remove(position);
				imageAdapter.notifyDataSetChanged();
				dialog_t.cancel();
				
			}
		});
	}
	
	
	@Override
	public boolean onTouch(View vv, MotionEvent event){
		// Only the content field is handled. While it can scroll, the parent is blocked from
		// intercepting until ACTION_UP, and returning false lets the field process the touch
		// itself.
		if (vv.getId() == R.id.et_content){
			if (ScrollUtils.canVerticalScroll(contentEdit)){
				vv.getParent().requestDisallowInterceptTouchEvent(true);
				if (event.getAction() == MotionEvent.ACTION_UP) {
					vv.getParent().requestDisallowInterceptTouchEvent(false);
				}
			}
		}
		return false;
	}
	
	
	/**
	 * Created when the activity is constructed, so saveRunnable runs on the main thread and can
	 * read the views.
	 */
	Handler handler = new Handler();
	// 每3秒缓存一次已填写的内容和图片路径
	Runnable saveRunnable = new Runnable(){
		public void run(){
			// Reposts itself first so the save repeats every 3 seconds. Paths are joined with
			// commas, so /x/a.jpg and /x/b.jpg become "/x/a.jpg,/x/b.jpg", and an empty list
			// stores "", which initViews skips.
			handler.postDelayed(this, 3 * 1000);
			String content = contentEdit.getText().toString();
			UserInfoCache.getInstance(context).setUserInfo("advhotContent", content);
			
			if (selectedImageUris.size() != 0){
				String headerPath = "";
				for (int i = 0; i < selectedImageUris.size(); i++){
					if (i == selectedImageUris.size() - 1){
						headerPath += selectedImageUris.get(i).getPath();
					}else{
						headerPath += selectedImageUris.get(i).getPath() + ",";
					}
				}
				UserInfoCache.getInstance(context).setUserInfo("advhotImage", headerPath);
			}else{
				UserInfoCache.getInstance(context).setUserInfo("advhotImage", "");
			}
			
		}
	};
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
		// Removing the pending post stops the self-rescheduling loop before the references are
		// dropped.
		handler.removeCallbacks(saveRunnable);
		handler = null;
		saveRunnable = null;
	}
	
	
	@Override
	protected void onPause(){
		super.onPause();
		// Ends the analytics page started in onResume, under the same title.
		MobclickAgent.onPageEnd(title);
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		MobclickAgent.onPageStart(title);
		MobclickAgent.onResume(this);
	}
	
	
	/**
	 * ImageGridAdapter
	 *
	 */
	class ImageGridAdapter extends BaseAdapter{
		
		/**
		 * Shares the activity's image list, so getCount reflects changes after
		 * notifyDataSetChanged.
		 */
		Context context;
		List<Uri> images;
		LayoutInflater inflater;
		
		public ImageGridAdapter(Context context, List<Uri> imageUris){
			this.context = context;
			this.images = imageUris;
			this.inflater = LayoutInflater.from(context);
		}
		
		@Override
		public int getCount(){
			// One extra cell is added for "+" below 9 images: 5 images give 6 cells, and 9 give 9.
			int count = images.size();
			if (count < 9){
				count = count + 1;
			}
			return count;
		}
		
		@Override
		public Uri getItem(int position){
			// Valid only for image positions; getView never calls it for the "+" cell.
			return images.get(position);
		}
		
		@Override
		public long getItemId(int id){
			return id;
		}
		
		@SuppressLint({"ViewHolder", "InflateParams"})
		@Override
		public View getView(int position, View convertView, ViewGroup parent){
			// A new view is inflated for each position, and convertView is not reused.
			View view = inflater.inflate(R.layout.item_gridview_image, null);
			SimpleDraweeView imageView = (SimpleDraweeView) view.findViewById(R.id.sdv_image);
			if (position == images.size() && images.size() < 9){
				//添加“＋”按钮
				imageView.getHierarchy().setPlaceholderImage(R.drawable.icon_add);
			}else{
				imageView.setImageURI(getItem(position));
			}
			return view;
		}
		
	}
}
