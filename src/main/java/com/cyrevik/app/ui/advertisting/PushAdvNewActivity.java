/*
 * Loads an existing advert by the id in the launch intent, fills an editing form with it and posts
 * the edited form back to the server. The form covers text, up to nine images, a video, a link,
 * the promotion area, category, duration, top pricing and a share plan. onCreate builds the views,
 * then loadAdvDetail fetches the advert and hands it to fillForm, which derives the scope fields
 * and calls loadAdvClasses. Those scope fields (areaType, scopeCode, areaLevel, scopeType) feed
 * every later price or category lookup and submitAdv. Picker activities return through request
 * codes 0, 2 and 3, and media permission results return through request code 100 and
 * pendingPickType.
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
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.galleryfinal.FunctionConfig;
import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.model.PhotoInfo;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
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
import com.cyrevik.app.HttpHelper;
import com.cyrevik.app.MYApplication;
import com.cyrevik.app.R;
import com.cyrevik.app.activity.BaseActivity;
import com.cyrevik.app.bean.AddUrlBean;
import com.cyrevik.app.bean.AdvImg;
import com.cyrevik.app.bean.AdvPushUrl;
import com.cyrevik.app.bean.AdvpushBean;
import com.cyrevik.app.domain.DescribedItem;
import com.cyrevik.app.domain.Forum;
import com.cyrevik.app.domain.Product;
import com.cyrevik.app.domain.Lesson;
import com.cyrevik.app.player.AcodePlayerPublishView;
import com.cyrevik.app.player.bean.PlayerBean;
import com.cyrevik.app.ui.LoginBindActivity;
import com.cyrevik.app.ui.user.UserInfoCache;
import com.cyrevik.app.ui.pay.AllPayActivity;
import com.cyrevik.app.utils.BigDecimalUtils;
import com.cyrevik.app.utils.CommonUtils;
import com.cyrevik.app.utils.DialogUtils;
import com.cyrevik.app.utils.FileUtils2;
import com.cyrevik.app.utils.StringUtils;
import com.cyrevik.app.widget.ExpandGridView;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class PushAdvNewActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener{

	/**
	 * Set in onCreate before initViews and loadAdvDetail run, because both use it for dialogs, the
	 * adapter and the user cache.
	 */
	private Context context;
	/**
	 * These match the literal request codes 1000 and 1001 that showPhotoPicker passes to
	 * GalleryFinal for the camera and the multi-select gallery.
	 */
	final private int cameraRequestCode = 1000;
	final private int galleryRequestCode = 1001;
	private ExpandGridView imageGridView;
	private ImageGridAdapter imageAdapter;
	private List<Uri> selectedUris = new ArrayList<Uri>();
	/**
	 * Shared by loadAdvTypes and loadAdvDurations, which each clear and refill it. Their dialogs
	 * pick from a local list built in the same loop, so a selection never depends on which request
	 * last filled this field.
	 */
	private List<DescribedItem> advTypeOptions = new ArrayList<DescribedItem>();
	private LinearLayout addImgLayout,addUrlLayout,addVideoLayout;
	private TextView cityText,districtText,regionText;
	private TextView nationwideText,provinceText,typeText,timeText,shareText;
	private TextView topTimeText;
	private ImageView deleteVideoView,deleteUrlView;
	private EditText contentEdit,nameEdit,phoneEdit;
	private SimpleDraweeView videoThumbView,linkImageView;
	private Button regionButton;
	private Button publishButton;
	/**
	 * rateOption is the chosen duration, whose id submitAdv sends as rates_id. typeOption is the
	 * chosen category, set either by loadAdvClasses from the saved class name or by the
	 * loadAdvTypes dialog.
	 */
	private DescribedItem rateOption,typeOption = new DescribedItem();
	private ScrollView scrollView;
	/**
	 * Starts as an empty Forum from initViews. It is replaced by the video picker result (request
	 * code 2) and set to null by the video delete button. submitAdv falls back to the saved video
	 * when it is null or has no URL.
	 */
	private Forum videoArticle;
	/**
	 * Starts as an empty AddUrlBean and is replaced by the link editor result (request code 3) or
	 * set to null by the link delete button. submitAdv prefers its values over those in advData,
	 * field by field.
	 */
	private AddUrlBean linkInfo;
	/**
	 * The server copy built by loadAdvDetail, null until that request succeeds. The link and video
	 * pickers and delete buttons update it in place, so submitAdv's fallbacks and the next
	 * link-editor launch see the current values.
	 */
	private AdvpushBean advData;
	/**
	 * The chosen top-pricing entry, or null after the dialog's negative button. submitAdv sends
	 * top_price_id only for a non-null entry with an id.
	 */
	private Lesson topPricing;
	/**
	 * Starts as an empty Product and is set to null when the user declines sharing. submitAdv
	 * sends yibi_spec_id only while it holds a plan with an id.
	 */
	private Product sharePlan = new Product();
	private List<Product> sharePlans = new ArrayList<Product>();
	private ProgressDialog progressDialog;
	private LinearLayout moneyLayout;
	private TextView moneyText,msgMoneyText;
	/**
	 * The scope label set with each scope change; it is passed to the payment screen as ordername.
	 */
	private String promotionScope;
	/**
	 * The value "0" means a level is not set. fillForm classifies the saved scope by which of the
	 * three ids are "0", and submitAdv sends them according to areaLevel.
	 */
	private String areaProvinceId = "0";
	private String areaCityId = "0";
	private String areaDistrictId = "0";
	/**
	 * Empty until the region picker or fillForm fills them. The province, city and district tabs
	 * refuse to switch while the matching name is empty.
	 */
	private String provinceName = "";
	private String cityName = "";
	private String districtName = "";
	/**
	 * Display forms of the city and district names: a name longer than 5 characters is cut to 3
	 * characters plus "...".
	 */
	private String shortCityName = "";
	private String shortDistrictName = "";
	/**
	 * Runs from 1 for nationwide to 4 for district. It selects which ids submitAdv sends, is sent
	 * unchanged to the top-pricing lookup and is sent minus one to the duration lookup.
	 */
	private int areaLevel = 1;
	private int selectedCount = 0;
	/**
	 * Set only in the duration dialog. A positive value makes a successful submit open the payment
	 * screen instead of closing straight away.
	 */
	private float payAmount = 0;
	/**
	 * Decimal strings that updatePriceText adds for the displayed total. A scope change resets
	 * timeFee and shareFee to "0" but leaves topFee.
	 */
	private String timeFee = "0";
	private String topFee = "0";
	private String shareFee = "0";
	/**
	 * "0" for nationwide and "1" for any regional scope. It is sent as the type of the category
	 * lookups, so the available categories follow the scope.
	 */
	private String scopeType = "0";
	private List<Lesson> topPricings = new ArrayList<Lesson>();
	/**
	 * Records which button asked for media permission: "1" images, "2" video, "3" link.
	 * getTokenYes reads it once the permission is granted.
	 */
	private String pendingPickType = "";
	private String advId;
	private AcodePlayerPublishView playerView;
	PlayerBean videoPlayerBean;
	private FunctionConfig galleryConfig;
	/**
	 * areaType is sent to the server as area_type ("1" nationwide, "2" regional). scopeCode (5 to
	 * 8) chooses the region label and is sent to the share-price lookup.
	 */
	private String areaType = "1";
	private String scopeCode = "5";
	/**
	 * The grid's backing list, shared by reference with imageAdapter and capped at 9 entries.
	 * Entries with change true are local files picked in this session; entries with change false
	 * are images already on the server.
	 */
	private List<AdvImg> imageList = new ArrayList<AdvImg>();
	/**
	 * Rebuilt by each submitAdv call from the server-side images, as bar-separated name tails.
	 */
	StringBuffer existingImgNames = new StringBuffer();
	/**
	 * Raw image URLs from the detail response; fillForm turns them into grid entries.
	 */
	private List<String>imageUrls = new ArrayList<String>();
	private AdvImg currentImg;
	private AdvPushUrl advPushUrl = new AdvPushUrl();
	private Uri coverUri;
	/**
	 * Lets messageHandler show the loading indicator only on the first player preparation.
	 */
	private boolean firstLoading = true;
	/**
	 * Schedules refreshTask. onDestroy removes the task and sets this to null.
	 */
	Handler handler = new Handler();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_publish);
		context = this;
		// Identifies the advert that loadAdvDetail fetches and that the form edits.
		advId = getIntent().getStringExtra("id");

		// initViews must run first, because loadAdvDetail's callback writes into the views and
		// adapter that initViews creates.
		initViews();
		loadAdvDetail();
	}

	
	private void showImageActions(final int position) {
		final  AlertDialog dlg = new AlertDialog.Builder(this).create();
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.dialog_social_main);
		TextView look = (TextView) window.findViewById(R.id.tv_content1);
		look.setText("看大图");
		look.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(Intent.ACTION_VIEW);	
				i.setDataAndType(imageList.get(position).getSelist(), "image/*");
				startActivity(i);		
				dlg.cancel();
			}
		});
		
		TextView delete = (TextView) window.findViewById(R.id.tv_content2);
		delete.setText("删除");
		delete.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				// Removing an entry shifts later images down one index. notifyDataSetChanged
				// rebuilds the grid, which brings back the add tile when the count drops below 9.
				imageList.remove(position);
				imageAdapter.notifyDataSetChanged();
				dlg.cancel();
			}
		});
	}
	
	
	/**
	 * Null input only shows the failure toast and leaves coverUri unchanged.
	 */
	private void setCoverImage(Uri uri){
	  	 
		 if(uri==null){
			 Toast.makeText(getApplicationContext(), "添加图片失败,请重试...", Toast.LENGTH_SHORT).show();
			 
		 }else{
			 // Saves a copy with a "big_" prefix under /sdcard/cyrevik and accepts the URI as
			 // cover only if that copy exists afterwards.
			 String path = uri.getPath() ;
			 // Takes the text after the last slash, so a path ending in /photos/a.jpg gives a.jpg.
			 // A path with no slash gives the whole path, because lastIndexOf returns -1 and
			 // substring starts at 0.
			 String file2 = path.substring(path.lastIndexOf("/")+1);
			 FileUtils2.save(path, 200, "big_"+file2);
			 String filepath ="/sdcard/cyrevik/big_"+file2;
			 File fff = new File(filepath);
			   if(fff.exists()){
				   coverUri = uri;
			  }else{
				   Toast.makeText(getApplicationContext(), "添加图片失败,请重试", Toast.LENGTH_SHORT).show();
				 }
		 }

	 }
	
	
	/**
	 * Called from loadAdvDetail's success callback once advData is built. It copies the text
	 * fields into the edits, replacing any draft values that initViews loaded from the cache. It
	 * then turns imageUrls into grid entries, derives the scope fields from the three saved area
	 * ids, sets the media previews and finally looks up the category.
	 */
	private void fillForm() {

		contentEdit.setText(advData.getAdver_content());
		nameEdit.setText(advData.getAdver_membername());
		phoneEdit.setText(advData.getAdver_mobile());
		
		// Server images are added with change false, so submitAdv sends them back by name instead
		// of uploading them again.
		if(!advData.getAdver_img_default()&&(imageUrls!=null||imageUrls.size()!=0)){
			for (int i = 0; i < imageUrls.size(); i++) {
				currentImg = new AdvImg();
				currentImg.setSelist(Uri.parse(imageUrls.get(i)));
				currentImg.setChange(false);
				imageList.add(currentImg);
			}
		
				imageAdapter.notifyDataSetChanged();
				
		}	
		
		areaProvinceId = advData.getAdver_areapid();
		areaCityId = advData.getAdver_areacid();
		areaDistrictId = advData.getAdver_areaxid();
		provinceName  = advData.getAdver_areap();
		cityName  = advData.getAdver_areac();
		districtName  = advData.getAdver_areax();
		
		// The four branches match these id patterns: all zero, province only, province and city,
		// and all three set. They give scopeCode 5 to 8 and areaLevel 1 to 4. For example,
		// province 11 with city 0 and district 0 takes the second branch, giving scopeType 1,
		// areaType 2, scopeCode 6 and areaLevel 2. Any other pattern matches no branch and keeps
		// the current scope values.
		if(("0".equals(areaProvinceId))&&("0".equals(areaCityId))&&("0".equals(areaDistrictId))){
			areaType = "1";
			scopeCode = "5";
			areaLevel = 1;
			timeFee = "0";
			shareFee = "0";
			scopeType = "0";
			regionText.setText("全国");
			shareText.setText("使用分享");
			timeText.setText("选择信息时长");
			typeText.setText("选择信息类型");
			promotionScope = "全国推广";
			updatePriceText();		
			// The selected tab gets adse_background and red_color and the other three get
			// adunse_background and defcolor1, the same pattern the tab clicks in onClick use.
			nationwideText.setBackgroundResource(R.drawable.adse_background);
			provinceText.setBackgroundResource(R.drawable.adunse_background);
			cityText.setBackgroundResource(R.drawable.adunse_background);
			districtText.setBackgroundResource(R.drawable.adunse_background);
			
			nationwideText.setTextColor(getResources().getColor(R.color.red_color));
			provinceText.setTextColor(getResources().getColor(R.color.defcolor1));
			cityText.setTextColor(getResources().getColor(R.color.defcolor1));
			districtText.setTextColor(getResources().getColor(R.color.defcolor1));
		}else if((!areaProvinceId.equals("0"))&&(areaCityId.equals("0"))&&(areaDistrictId.equals("0"))){
			scopeType = "1";
			areaType = "2";
			scopeCode = "6";
			areaLevel = 2;
			timeFee = "0";
			shareFee = "0";
			promotionScope = "全省推广";
			regionText.setText(provinceName);
			shareText.setText("使用分享");
			timeText.setText("选择信息时长");
			typeText.setText("选择信息类型");
			
			nationwideText.setBackgroundResource(R.drawable.adunse_background);
			provinceText.setBackgroundResource(R.drawable.adse_background);
			cityText.setBackgroundResource(R.drawable.adunse_background);
			districtText.setBackgroundResource(R.drawable.adunse_background);
			
			nationwideText.setTextColor(getResources().getColor(R.color.defcolor1));
			provinceText.setTextColor(getResources().getColor(R.color.red_color));
			cityText.setTextColor(getResources().getColor(R.color.defcolor1));
			districtText.setTextColor(getResources().getColor(R.color.defcolor1));
		}else if((!areaProvinceId.equals("0"))&&(!areaCityId.equals("0"))&&(areaDistrictId.equals("0"))){
			areaType = "2";
			scopeCode = "7";
			areaLevel = 3;
			timeFee = "0";
			shareFee = "0";
			scopeType = "1";
			regionText.setText(provinceName+" "+shortCityName);
			shareText.setText("使用分享");
			timeText.setText("选择信息时长");
			typeText.setText("选择信息类型");
			promotionScope = "全市推广";
			updatePriceText();
			
			nationwideText.setBackgroundResource(R.drawable.adunse_background);
			provinceText.setBackgroundResource(R.drawable.adunse_background);
			cityText.setBackgroundResource(R.drawable.adse_background);
			districtText.setBackgroundResource(R.drawable.adunse_background);
			
			nationwideText.setTextColor(getResources().getColor(R.color.defcolor1));
			provinceText.setTextColor(getResources().getColor(R.color.defcolor1));
			cityText.setTextColor(getResources().getColor(R.color.red_color));
			districtText.setTextColor(getResources().getColor(R.color.defcolor1));
		}else if((!("0".equals(areaProvinceId)))&&(!("0".equals(areaCityId)))&&(!("0".equals(areaDistrictId)))){
			areaType = "2";
			scopeCode = "8";
			areaLevel = 4;
			timeFee = "0";
			shareFee = "0";
			scopeType = "1";
			regionText.setText(provinceName+" "+shortCityName+" "+shortDistrictName);
			shareText.setText("使用分享");
			timeText.setText("选择信息时长");
			promotionScope = "县区推广";
			typeText.setText("选择信息类型");
			
			nationwideText.setBackgroundResource(R.drawable.adunse_background);
			provinceText.setBackgroundResource(R.drawable.adunse_background);
			cityText.setBackgroundResource(R.drawable.adunse_background);
			districtText.setBackgroundResource(R.drawable.adse_background);
			
			nationwideText.setTextColor(getResources().getColor(R.color.defcolor1));
			provinceText.setTextColor(getResources().getColor(R.color.defcolor1));
			cityText.setTextColor(getResources().getColor(R.color.defcolor1));
			districtText.setTextColor(getResources().getColor(R.color.red_color));
		}
		
		// Example: a 6-character name becomes its first 3 characters plus "...", while a
		// 5-character name is kept whole. The labels written in the ladder above are then replaced
		// by the scopeCode switch below.
		if(cityName.length()>5){
			shortCityName = cityName.substring(0, 3)+"...";
		}else{
			shortCityName = cityName;
		}
		if(districtName.length()>5){
			shortDistrictName = districtName.substring(0, 3)+"...";
		}else{
			shortDistrictName = districtName;
		}
		
		// Chooses the label from the scope just derived: 6 shows the province, 7 the province and
		// full city name, 8 the district name alone, and 5 the nationwide text.
		if(scopeCode.equals("6")){
			regionText.setText(provinceName);
		}else if(scopeCode.equals("7")){
			regionText.setText(provinceName+" "+cityName);
		}else if(scopeCode.equals("8")){
			regionText.setText(districtName);
		}else if(scopeCode.equals("5")){
			regionText.setText("全国");
		}else{
			regionText.setText(provinceName+" "+shortCityName+" "+shortDistrictName);	
		}
		
		
		// The stored thumbnail string is passed through Uri.decode before it is shown, and the
		// delete button appears so the user can drop the saved video.
		if(!StringUtils.isEmpty(advData.getVideo_thumb())){
			deleteVideoView.setVisibility(View.VISIBLE);
			videoThumbView.setImageURI(Uri.decode(advData.getVideo_thumb()));
			 
        }
		
		if(!(StringUtils.isEmpty(advData.getLink_img()))){
			deleteUrlView.setVisibility(View.VISIBLE);
			// Removes every backslash, so an escaped value such as a\/b.jpg becomes a/b.jpg before
			// it is shown.
			String lingImg = advData.getLink_img().replaceAll("\\\\", "");
			linkImageView.setImageURI(lingImg);
		}
		
		
		// Runs last because the category request uses the scopeType derived above.
		loadAdvClasses(advData.getAdver_class_name());
	}
	
	
	/**
	 * Fetches the category list for the current scopeType and, without showing a dialog, adopts
	 * the entry whose adc_type equals className. If nothing matches, typeOption and the label stay
	 * as they were, so submitAdv keeps asking for a category.
	 */
	private void loadAdvClasses(final String className){
		RequestParams params = new RequestParams();
		params.put("type", scopeType);
		HttpHelper.get("https://web.adshop.example/xfapi/index.php?act=unitary_advert&op=get_adver_class", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String json = new String(responseBody);
				try {
					JSONObject obj = JSON.parseObject(json);
					// Only a response with code 200 is read. Any other code, or a parse error
					// caught below, leaves the category untouched.
					if (obj.getIntValue("code") == 200) {
						JSONArray attachmentsObj = obj.getJSONArray("datas");
						String[] names = new String[attachmentsObj.size()];
						for(int i = 0; i < attachmentsObj.size(); i++){
							JSONObject item = attachmentsObj.getJSONObject(i);
							// preselect the class the saved advert belongs to
							if(item.getString("adc_type").equals(className)){
								typeOption.setId(item.getString("id"));
								typeOption.setTitle(item.getString("adc_type"));
								typeText.setText(item.getString("adc_type"));
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				showToast2("获取信息分类失败");
			}
		});
	}
	
	
	/**
	 * Requests the advert with the cached user key and advId. On code 200 it copies the datas
	 * object field by field into a new AdvpushBean, appends each image URL to imageUrls, readies
	 * the player when video_content is non-empty, and calls fillForm. Other codes do nothing,
	 * exceptions are only printed, and only a transport failure shows a toast.
	 */
	private void loadAdvDetail() {
		 
		RequestParams params = new RequestParams();
		params.put("key", UserInfoCache.getInstance(context).getUserInfo("key"));
		params.put("id", advId);
		
		params.toString();
		HttpHelper.get("https://web.adshop.example/xfapi/index.php?act=unitary_advert&op=adver_detail", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				
				String json = new String(responseBody);
				try {
					JSONObject obj = JSON.parseObject(json);
					if (obj.getIntValue("code") == 200) {
						obj = obj.getJSONObject("datas");
						JSONArray imgArray = obj.getJSONArray("adver_img");
						advData = new AdvpushBean();
						
						advData.setAdver_membername(obj.getString("adver_membername"));
						advData.setVideo_content(obj.getString("video_content"));
						advData.setVideo_thumb(obj.getString("video_thumb"));
						advData.setAdver_content(obj.getString("adver_content"));
						advData.setOrgin_video_content(obj.getString("orgin_video_content"));
						advData.setAdver_img_default(obj.getBoolean("adver_img_default"));
						// The player bean gets one line with one URL and an "00:00" start and end.
						// Message 1 then makes messageHandler show the player and load this bean.
						if(!StringUtils.isEmpty(obj.getString("video_content"))){
							playerView.readyView(obj.getString("video_content"), context);
							videoPlayerBean = new PlayerBean();
							videoPlayerBean.setUrl("");
							videoPlayerBean.setCurrentTime("00:00");
							videoPlayerBean.setEndTime("00:00");
							videoPlayerBean.setUploadProgress(0);
							videoPlayerBean.setImgUrl(obj.getString("video_thumb"));
							ArrayList<String> playerUrls = new ArrayList<>();
							playerUrls.add(obj.getString("video_content"));
							videoPlayerBean.setPlayerUrls(playerUrls);
							ArrayList<String> lineNames = new ArrayList<>();
							lineNames.add("标清");
							videoPlayerBean.setLineNames(lineNames);
							messageHandler.sendEmptyMessage(1);
						}
						
						// An absent or empty image array leaves adver_img unset and imageUrls
						// empty, so fillForm adds no images.
						if(imgArray == null||imgArray.size()==0){
							
						}else{
							for (int i = 0; i < imgArray.size(); i++) {
								imageUrls.add(imgArray.get(i).toString());
							}
							
							advData.setAdver_img(imageUrls);
						}
						
						advData.setLink_content(obj.getString("link_content"));
						advData.setLink_img(obj.getString("link_img"));
						advData.setLink_text(obj.getString("link_text"));
						advData.setAdver_mobile(obj.getString("adver_mobile"));
						advData.setAdver_class_name(obj.getString("adver_class_name"));
						advData.setAdver_areap(obj.getString("adver_areap"));
						advData.setAdver_areac(obj.getString("adver_areac"));
						advData.setAdver_areax(obj.getString("adver_areax"));
						advData.setAdver_areapid(obj.getString("adver_areapid"));
						advData.setAdver_areacid(obj.getString("adver_areacid"));
						advData.setAdver_areaxid(obj.getString("adver_areaxid"));
						
						fillForm();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				showToast2("服务器访问失败");
			}
		});
	}
	/**
	 * Binds every view and listener and creates the grid adapter over the shared imageList, so
	 * later additions and removals only need notifyDataSetChanged. It also fills the form with
	 * cached draft values and starts refreshTask.
	 */
	private void initViews(){
		playerView = (AcodePlayerPublishView)findViewById(R.id.acodePlayerView);
		progressDialog = new ProgressDialog(context);
		videoArticle = new Forum();
		linkInfo = new AddUrlBean();
		rateOption = new DescribedItem();
		topTimeText = (TextView) findViewById(R.id.tv_toptime);
		findViewById(R.id.re_topTime).setOnClickListener(this);
		findViewById(R.id.re_region).setOnClickListener(this);
		imageGridView = (ExpandGridView) findViewById(R.id.gridview);
		imageAdapter = new ImageGridAdapter(context,imageList);
		imageGridView.setAdapter(imageAdapter);
		imageGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The adapter appends an add tile after the last image while there are fewer than
				// 9, so a click at index imageList.size() is that tile. With 3 images, position 3
				// asks for permission and then opens the picker, while positions 0 to 2 open the
				// image actions.
				if(imageList.size()<9&&position==imageList.size()){
					pendingPickType = "1";
					requestMediaPermission();
				}else{
					showImageActions(position);
				}
			}
		});
	
		scrollView = (ScrollView) findViewById(R.id.scrollView);
		// The scroll view may hold focus itself, and each touch moves focus to it. As a result, an
		// EditText loses focus when the user touches elsewhere. Returning false lets the touch
		// continue to scroll.
		scrollView.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
		scrollView.setFocusable(true);  
	    scrollView.setFocusableInTouchMode(true);  
	    scrollView.setOnTouchListener(new View.OnTouchListener() {  
	        @Override  
	        public boolean onTouch(View v, MotionEvent event) {  
	            v.requestFocusFromTouch();  
	            return false;  
	        }  
	    });  
		contentEdit = (EditText) findViewById(R.id.et_content);
		// The activity's onTouch lets long text scroll inside this field instead of the outer
		// ScrollView taking the gesture.
		contentEdit.setOnTouchListener(this);
		nameEdit = (EditText) findViewById(R.id.et_name);
		phoneEdit = (EditText) findViewById(R.id.et_phone);
		typeText = (TextView) findViewById(R.id.tv_type);
		shareText = (TextView) findViewById(R.id.tv_sharenum);
		// A category name passed by the caller is shown until fillForm and loadAdvClasses replace
		// it.
		String typeName = getIntent().getStringExtra("typeName");
		if(!TextUtils.isEmpty(typeName)){
			typeText.setText(typeName);
		}
		timeText = (TextView) findViewById(R.id.tv_time);
		regionText = (TextView) findViewById(R.id.tv_sheng);
		regionButton = (Button) findViewById(R.id.btn_region);
		publishButton = (Button) findViewById(R.id.btn_publish);
		addImgLayout = (LinearLayout) findViewById(R.id.ll_addimg);
		videoThumbView = (SimpleDraweeView) findViewById(R.id.iv_vedio_img);
		linkImageView = (SimpleDraweeView) findViewById(R.id.iv_imgurl);
		deleteUrlView = (ImageView) findViewById(R.id.iv_detelurl);
		deleteVideoView = (ImageView) findViewById(R.id.iv_detelvedio);
		addUrlLayout = (LinearLayout) findViewById(R.id.ll_addurl);
		addVideoLayout = (LinearLayout) findViewById(R.id.ll_addvedio);
		nationwideText = (TextView) findViewById(R.id.tv_quanguo);
		provinceText = (TextView) findViewById(R.id.tv_quanshe);
		cityText = (TextView) findViewById(R.id.tv_quanshi);
		districtText = (TextView) findViewById(R.id.tv_quanxianqu);
		nationwideText.setOnClickListener(this);
		provinceText.setOnClickListener(this);
		cityText.setOnClickListener(this);
		districtText.setOnClickListener(this);
		regionButton.setOnClickListener(this);
		publishButton.setOnClickListener(this);
		addImgLayout.setOnClickListener(this);
		addUrlLayout.setOnClickListener(this);
		addVideoLayout.setOnClickListener(this);
		deleteVideoView.setOnClickListener(this);
		deleteUrlView.setOnClickListener(this);
		findViewById(R.id.re_advType).setOnClickListener(this);;
		findViewById(R.id.re_advTime).setOnClickListener(this);;
		findViewById(R.id.re_share).setOnClickListener(this);
		moneyLayout = (LinearLayout) findViewById(R.id.layout_money);
		moneyText = (TextView) findViewById(R.id.tv_money);
		msgMoneyText = (TextView) findViewById(R.id.tv_msgmoney);
		// These defaults match the initial nationwide values of the scope fields.
		promotionScope = "全国推广";
		regionText.setText("全国");
		shareText.setText("使用分享");
		timeText.setText("选择信息时长");
		// Draft values from the user cache. fillForm later overwrites the name, phone and content
		// with the advert's own values once the detail request succeeds.
		if(!TextUtils.isEmpty(UserInfoCache.getInstance(context).getUserInfo("tel"))){
			phoneEdit.setText(UserInfoCache.getInstance(context).getUserInfo("tel"));
		}
		if(!TextUtils.isEmpty(UserInfoCache.getInstance(context).getUserInfo("username"))){
    		nameEdit.setText(UserInfoCache.getInstance(context).getUserInfo("username"));
    	}
		if(!TextUtils.isEmpty(UserInfoCache.getInstance(context).getUserInfo("advContent"))){
    		contentEdit.setText(UserInfoCache.getInstance(context).getUserInfo("advContent"));
    	}
		// Starts the 3-second refreshTask loop that onDestroy stops.
		handler.postDelayed(refreshTask, 3*1000);
		
		
	}
	
	
	/**
	 * Uses request code 0. onActivityResult stores the returned ids and names but keeps the
	 * current scope level, so the user then picks a tab to widen or narrow the scope.
	 */
	private void openRegionPicker(){
		Intent intent = new Intent();
		intent.setClass(this,PushDialogActivity.class);
		startActivityForResult(intent, 0);
	}
	
	
	
	/**
	 * Checks the form in a fixed order and shows the first failing rule in an error dialog. Only
	 * when every check passes does it lock the publish button, show the progress dialog and post
	 * the form. Both response callbacks unlock the button again, which keeps a second tap from
	 * sending a duplicate while a request is in flight.
	 */
	private void submitAdv(){
		if(TextUtils.isEmpty(contentEdit.getText())){
			DialogUtils.showErrorDialog(this,"信息内容不能为空");
		}else if(TextUtils.isEmpty(typeText.getText())||"选择信息类型".equals(typeText.getText().toString())){
			DialogUtils.showErrorDialog(this,"请选择信息类型");
		}else if(timeText.getText().equals("选择信息时长")){
			DialogUtils.showErrorDialog(this,"请选择信息时长");
		}else if(TextUtils.isEmpty(nameEdit.getText())){
			DialogUtils.showErrorDialog(this,"联系人不能为空");
		}else if(TextUtils.isEmpty(phoneEdit.getText())){
			DialogUtils.showErrorDialog(this,"联系方式不能空");
		}else if(phoneEdit.getText().length()!=11){
			DialogUtils.showErrorDialog(this, "请输入正确的联系方式");
		}else if(TextUtils.isEmpty(regionText.getText())){
			DialogUtils.showErrorDialog(this,"请选择发布区域");
		}else{
			publishButton.setClickable(false);
			progressDialog.setMessage("上传数据中...");
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER); 
			progressDialog.setCancelable(true);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();
			RequestParams params = new RequestParams();
			params.put("area_type", areaType);
			params.put("relation_men", nameEdit.getText().toString());
			params.put("relation_tel", phoneEdit.getText().toString());
			params.put("content", contentEdit.getText());
			params.put("type_id", typeOption.getId());
			params.put("type", typeOption.getTitle());

			// Only the ids up to the chosen level are sent, and the rest go out as 0. For example,
			// with areaLevel 3 the province and city ids are sent and areax_id is 0, even if a
			// district was picked in the region dialog.
			if(areaLevel == 1){
				params.put("areap_id", 0);
				params.put("areac_id", 0);
				params.put("areax_id", 0);
			}else if(areaLevel==2){
				params.put("areap_id", areaProvinceId);
				params.put("areac_id", 0);
				params.put("areax_id", 0);
			}else if(areaLevel==3){
				params.put("areap_id", areaProvinceId);
				params.put("areac_id", areaCityId);
				params.put("areax_id", 0);
			}else if(areaLevel==4){
				params.put("areap_id", areaProvinceId);
				params.put("areac_id", areaCityId);
				params.put("areax_id", areaDistrictId);
			}
			
			params.put("rates_id", rateOption.getId());
			// Cleared on every submit, so a retry after a failed request does not repeat image
			// names.
			existingImgNames.setLength(0);
			if(sharePlan!=null){
				params.put("yibi_spec_id", sharePlan.getId());
			}
			
			// Each new image is compressed with FileUtils2.file2byte at 60 and sent as file[i],
			// where i is its position in imageList, so the indexes have gaps where server images
			// sit. A file that is missing, empty or yields no bytes is skipped without a message.
			for (int i = 0; i < imageList.size(); i++) {
				
				if(imageList.get(i).getChange()){
					String imgpath = imageList.get(i).getSelist().getPath();
					File readfile=new File(imgpath);
					if(readfile!=null&&readfile.exists()&&readfile.length()>0){
						byte[] result =FileUtils2.file2byte(imgpath, 60);
						if(result!=null){
							ByteArrayInputStream bais = new ByteArrayInputStream(result);
							params.put("file["+i+"]",bais,FileUtils2.getNowTime()+".jpg");
						}
					}
				}else{
					// images already on the server are sent back by the tail of their URI
					String uriString = imageList.get(i).getSelist().toString();
					// Keeps the last 22 characters of the URI string, followed by a bar. For
					// example, a 40-character URI contributes characters 18 to 39.
					String uriName = uriString.substring(uriString.length()-22, uriString.length());
					existingImgNames.append(uriName+"|");
					
				}


			}
			
			
			// Drops the trailing bar before sending, so the collected A|B| goes out as A|B. With
			// no server images, img_file is left out.
			if(!StringUtils.isEmpty(existingImgNames.toString())){
				
				params.put("img_file", existingImgNames.toString().substring(0, existingImgNames.toString().length()-1));
			}

			
			params.put("key",UserInfoCache.getInstance(context).getUserInfo("key"));
			
			// Top pricing is sent only after an entry has been chosen in loadTopPricings' dialog.
			if(topPricing!=null&&topPricing.getId()!=null){
				params.put("top_price_id", topPricing.getId());
			}
			
			
			if(sharePlan!=null&&sharePlan.getId()!=null){
				params.put("yibi_spec_id", sharePlan.getId());
			}
			
 			// The video is chosen in this order: the picker's video URL, then the saved original
 			// video. After the delete button both are empty, so no video_content is sent.
 			if(videoArticle != null){
				 if(null != videoArticle.getVideoUrl()){
		    			params.put("video_content", videoArticle.getVideoUrl());
		    		}else if(advData!=null&&!StringUtils.isEmpty(advData.getOrgin_video_content())){
		    			params.put("video_content", advData.getOrgin_video_content());
		    		}
			}else if(advData!=null&&!StringUtils.isEmpty(advData.getOrgin_video_content())){
				params.put("video_content", advData.getOrgin_video_content());
			}
			
			// Each of the link image, URL and text prefers the value from the link editor and
			// falls back to advData. A new image name is prefixed with the image host and trimmed.
			if(linkInfo != null){
				if(!StringUtils.isEmpty(linkInfo.getImageUrl())){
					params.put("link_img", ("http://i0.adshop.example/"+linkInfo.getImageUrl()).trim());
				}else if(advData!=null&&!StringUtils.isEmpty(advData.getLink_img())){
					params.put("link_img", advData.getLink_img());
				}
				if(!StringUtils.isEmpty(linkInfo.getUrl())){
					params.put("link_content", linkInfo.getUrl());
				}else if(advData!=null&&!StringUtils.isEmpty(advData.getLink_content())){
					params.put("link_content", advData.getLink_content());
				}
				if(linkInfo.getContent()!= null){
					params.put("link_text", linkInfo.getContent());
				}else if(advData!=null&&!StringUtils.isEmpty(advData.getLink_text())){
					params.put("link_text", advData.getLink_text());
				}
			}else if(advData!=null){
				 if(!StringUtils.isEmpty(advData.getLink_img())){
					params.put("link_img", advData.getLink_img());
				}
				if(!StringUtils.isEmpty(advData.getLink_content())){
					params.put("link_content", advData.getLink_content());
				}
				if(!StringUtils.isEmpty(advData.getLink_text())){
					params.put("link_text", advData.getLink_text());
				}
			}

			params.toString();
			HttpHelper.post("https://web.adshop.example/xfapi/index.php?act=unitary_advert&op=adverAdd", params, new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] response) {
					progressDialog.dismiss();
					publishButton.setClickable(true);
					String json = new String(response);
					try {
						JSONObject obj = JSON.parseObject(json);
						// Success needs code 200 and no "error" substring anywhere in the raw
						// JSON. With code 200 and that substring, the error text from datas is
						// toasted; other codes show nothing.
						if (obj.getIntValue("code") == 200) {
							obj = obj.getJSONObject("datas");
							if(!json.contains("error")){
								Intent intent = new Intent();
								// payAmount comes only from the duration dialog. A positive
								// duration price opens the payment screen with the displayed total
								// from moneyText and the order fields from the response. Otherwise
								// a local broadcast tells listeners to refresh, the cached draft
								// content and image are cleared, and the screen closes.
								if(payAmount>0){
									String id = obj.getString("id");
									String info = obj.getString("info");
									String ordersn = obj.getString("order_sn");
									intent.setClass(context, AllPayActivity.class);
									intent.putExtra("money", moneyText.getText());
									intent.putExtra("info", info);
									intent.putExtra("type", "333");
									intent.putExtra("id", id);
									intent.putExtra("order", ordersn);
									intent.putExtra("ordername", promotionScope);
									startActivity(intent);
									finish();
								}else{
									intent.setClass(context, AdvertHistoryActivity.class);
									LocalBroadcastManager.getInstance(context).sendBroadcast(
											new Intent("com.cyrevik.action.Receiver.Adver").putExtra("comeWith", true));
									UserInfoCache.getInstance(context).setUserInfo("advContent", "");
									UserInfoCache.getInstance(context).setUserInfo("advImage", "");
									finish();
								}
							}else{
								showToast2(obj.getString("error"));
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					progressDialog.dismiss();
					publishButton.setClickable(true);
					showToast2("服务器访问失败");
				}
			});
		}
	}
	/**
	 * Posts itself again every 3 seconds and does nothing else. onDestroy removes it before
	 * setting handler to null.
	 */
	Runnable refreshTask = new Runnable() {
		
		@Override
		public void run() {

			handler.postDelayed(this, 3*1000);
		}
	};
	/**
	 * Fetches the share price plans for the current scopeCode and lists them in a dialog. A tapped
	 * index matches sharePlans because the names and plans are filled in the same loop. Picking a
	 * plan sets shareFee to its price; the negative button sets sharePlan to null and shareFee to
	 * "0", so submitAdv sends no yibi_spec_id.
	 */
	private void loadSharePlans(){
		sharePlans.clear();
		RequestParams params = new RequestParams();
		params.put("share_yibi_id", scopeCode);
		HttpHelper.get("https://web.adshop.example/xfapi/index.php?act=setting_new&op=getSharePrice", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String json = new String(responseBody);
				JSONObject obj = JSON.parseObject(json);
				if (obj.getIntValue("code") == 200) {
					JSONArray attachmentsObj = obj.getJSONArray("datas");
			        final String[] names = new String[attachmentsObj.size()];
			        for(int i = 0; i < attachmentsObj.size(); i++){
			            JSONObject item = attachmentsObj.getJSONObject(i);
			            Product plan = new Product();
			            plan.setId(item.getString("id"));
			            // The label joins count and price; number 10 and price 5 give 10次/5元.
			            plan.setName(item.getString("number")+"次/"+item.getString("price")+"元");
			            plan.setPrice(item.getString("price"));
			            plan.setShare_yibi_id(item.getString("share_yibi_id"));
			            plan.setYibi_num(item.getString("yibi_num"));
			            names[i] = plan.getName();
			            sharePlans.add(plan);
			        }
					new AlertDialog.Builder(context)
					.setTitle("分享费用")
					.setItems(names, new DialogInterface.OnClickListener(){
						public void onClick(DialogInterface dialog, int which){
							shareText.setText(names[which]);
							sharePlan = sharePlans.get(which);
							shareFee = sharePlans.get(which).getPrice();
							updatePriceText();
						}
					})
					.setNegativeButton("不使用分享费用", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							shareText.setText("不使用分享费用");
							sharePlan = null;
			                shareFee = "0";
							updatePriceText();
							dialog.dismiss();
						}
					})
					.create()
					.show();
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				showToast2("获取信息分类失败");
			}
		});
	}

	/**
	 * Ends the analytics page and session and pauses the player. onResume below starts them again
	 * in the mirror order.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(title);
		MobclickAgent.onPause(this);
		if (playerView!=null) {
			playerView.onPause();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(title);
		MobclickAgent.onResume(this);
		if (playerView!=null) {
			playerView.onResume();
		}
	}

	/**
	 * The callbacks are removed before handler is set to null, so no queued refreshTask runs
	 * against a finished activity. The player is then cancelled.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		handler.removeCallbacks(refreshTask);
		handler = null;
		refreshTask = null;
		if (playerView!=null) {
			playerView.cancel();
		}
	}

	@Override
	public void back(View view) {
		finish();
	}

	/**
	 * A result without data is ignored, which includes a cancelled picker. Each branch runs inside
	 * a try, so a missing extra only prints a stack trace and skips the rest of that branch.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (data != null){
			if(requestCode == 0){
				try{
					data.getStringExtra("cityname");						
					// Stores the picked region. areaLevel and scopeCode are left as they were, so
					// the label below is rebuilt for the current scope, and later tab clicks use
					// these new names.
					areaProvinceId = data.getStringExtra("id1");
					areaCityId = data.getStringExtra("id2");
					areaDistrictId = data.getStringExtra("id3");	
					provinceName  = data.getStringExtra("Provincename");
					
					cityName  = data.getStringExtra("CityName");
					districtName  = data.getStringExtra("DistrictName");
					
					// Uses the same shortening rule as fillForm: longer than 5 characters becomes
					// 3 characters plus "...".
					if(cityName.length()>5){
						shortCityName = cityName.substring(0, 3)+"...";
					}else{
						shortCityName = cityName;
					}
					if(districtName.length()>5){
						shortDistrictName = districtName.substring(0, 3)+"...";
					}else{
						shortDistrictName = districtName;
					}
					
					if(scopeCode.equals("6")){
						regionText.setText(provinceName);
					}else if(scopeCode.equals("7")){
						regionText.setText(provinceName+" "+cityName);
					}else if(scopeCode.equals("8")){
						regionText.setText(districtName);
					}else if(scopeCode.equals("5")){
						regionText.setText("全国");
					}else{
						regionText.setText(provinceName+" "+shortCityName+" "+shortDistrictName);	
					}

				}catch(Exception e){
					e.printStackTrace();
				}
			}else if(requestCode == 2){
				try{
					// Shows the chosen clip's local file as the thumbnail and makes the video
					// delete button visible.
					videoArticle = (Forum) data.getSerializableExtra("article");

					videoThumbView.setImageURI(Uri.fromFile(new File(videoArticle.getLocalMedia().getPath())));				
					
	                	deleteVideoView.setVisibility(View.VISIBLE);

					videoArticle.getImageUrl();
					// Tries to keep the clip's cover image through setCoverImage, which accepts it
					// only if its saved copy appears on disk.
					setCoverImage(Uri.fromFile(new File(videoArticle.getImageUrl())));
					
					// Message 2 readies the player view with the clip's URL. Message 1, sent after
					// the bean below is built, shows the player and loads that bean. Both run from
					// messageHandler's queue in that order, after this method returns.
					messageHandler.sendEmptyMessage(2);
					
					videoPlayerBean = new PlayerBean();
					videoPlayerBean.setUrl("");
					videoPlayerBean.setCurrentTime("00:00");
					videoPlayerBean.setEndTime("00:00");
					videoPlayerBean.setUploadProgress(0);
					videoPlayerBean.setImgUrl(videoArticle.getImageUrl());
					ArrayList<String> playerUrls = new ArrayList<>();
					playerUrls.add(videoArticle.getWeixin_url());
					videoPlayerBean.setPlayerUrls(playerUrls);
					ArrayList<String> lineNames = new ArrayList<>();
					lineNames.add("标清");
					videoPlayerBean.setLineNames(lineNames);
					messageHandler.sendEmptyMessage(1);

				}catch(Exception e){
					e.printStackTrace();
				}
			}else if(requestCode == 3){
				try{
					// The result is used only when an image path field is present. It then takes
					// one of three cases: an uploaded image URL, a local image only, or no image.
					linkInfo = (AddUrlBean) data.getSerializableExtra("addurl");
					if(linkInfo.getImgpath()!=null){
						if(!StringUtils.isEmpty(linkInfo.getImageUrl())){				
							
							// With an uploaded image, all three link fields are copied into
							// advData, so submitAdv and a reopened editor use them.
							linkImageView.setBackground(null);
							linkImageView.setImageURI(Uri.parse(linkInfo.getImageUrl()));
							deleteUrlView.setVisibility(View.VISIBLE);
							advData.setLink_content(linkInfo.getUrl());
							advData.setLink_img(linkInfo.getImageUrl());
							advData.setLink_text(linkInfo.getContent());
							return;
						}else if(!StringUtils.isEmpty(linkInfo.getImgpath())){
							// With a local image only, advData's link image is left as it was, so
							// submitAdv falls back to the previously saved image.
							linkImageView.setBackground(null);
							linkImageView.setImageURI(Uri.fromFile(new File(linkInfo.getImgpath())));
							advData.setLink_content(linkInfo.getUrl());
							advData.setLink_text(linkInfo.getContent());
							deleteUrlView.setVisibility(View.VISIBLE);
							return;
						}else{
							// With no image, the stored link image is cleared and the default
							// add-link picture returns.
							advData.setLink_content(linkInfo.getUrl());
							advData.setLink_img("");
							advData.setLink_text(linkInfo.getContent());
							linkImageView.setImageDrawable(getResources().getDrawable(R.drawable.addurl));
							deleteUrlView.setVisibility(View.GONE);
						}
					}
								
				}catch(Exception e){
					e.printStackTrace();
				}
			}		
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	


	/**
	 * Shows imageList plus one trailing add tile while there are fewer than 9 images. It shares
	 * the list object with the activity, so changes made elsewhere only need notifyDataSetChanged.
	 */
	class ImageGridAdapter extends BaseAdapter{
		Context context;
		List<AdvImg> images;		
		LayoutInflater inflater;

		public ImageGridAdapter(Context context, List<AdvImg> images){
			this.context = context;
			this.images = images;
			
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
		
			// Example: 4 images give 5 cells, the last being the add tile, while 9 images give 9
			// cells and no add tile.
			int count = images.size();
			if(count<9){
				return count+1;
			}
			return count;
		}

		@Override
		public Uri getItem(int position) {
			
			// Valid only for image positions; the add tile's position equals images.size() and has
			// no entry.
			return images.get(position).getSelist();
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint({ "ViewHolder", "InflateParams" }) 
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Inflates a new cell on every call instead of reusing convertView, which is why the
			// ViewHolder lint check is suppressed.
			convertView = inflater.inflate(R.layout.item_gridview_image, null);
			SimpleDraweeView imageView = (SimpleDraweeView) convertView.findViewById(R.id.sdv_image);
			ImageView delete = (ImageView) convertView.findViewById(R.id.iv_detel);
			// The add tile shows the add icon as a placeholder and hides its delete button.
			// Because the button is INVISIBLE rather than gone, it keeps its space but takes no
			// taps.
			if(position==images.size()&&images.size()<9){
				imageView.getHierarchy().setPlaceholderImage(R.drawable.icon_add);
				delete.setVisibility(View.INVISIBLE);
			}else{
				imageView.setImageURI(getItem(position));
				delete.setVisibility(View.VISIBLE);
			}
			delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Removes the image at the position captured when this cell was bound.
					// notifyDataSetChanged rebinds every cell, so the remaining positions are
					// correct for the next tap.
					imageList.remove(position);
					imageAdapter.notifyDataSetChanged();
				}
			});
			
			return convertView;
		}
	}
	
	/**
	 * Dispatches every click registered in initViews. The region, category, duration, top-pricing
	 * and share rows each start their own request or picker.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.re_region:
			openRegionPicker();
			break;
		case R.id.re_topTime:
			loadTopPricings();
			break;
		case R.id.re_advTime:
			
			if("0".equals(scopeCode)){
				showToast2("请选择发布区域");
			}else{
				loadAdvDurations();
			}
			
			break;
		case R.id.re_advType:
			loadAdvTypes();
			break;
		case R.id.btn_publish:
			// A mobile_bind value of "0" sends the user to the binding screen and "1" submits; any
			// other value does nothing.
			if (UserInfoCache.getInstance(context).getUserInfo("mobile_bind").equals("0")) {
				startActivity(new Intent(this, LoginBindActivity.class));
			}else if(UserInfoCache.getInstance(context).getUserInfo("mobile_bind").equals("1")){
				submitAdv();
			}			
			break;
		case R.id.ll_addimg:
			// The limit of 9 matches the adapter's add tile and the gallery's remaining-count
			// limit.
			if(imageList.size()<9){
				pendingPickType = "1";
				requestMediaPermission();
			}else{
				showToast2("图片最多可上传9张");
			}
			break;
		case R.id.ll_addvedio:
			// Video and link go through the same permission request as images. getTokenYes chooses
			// what to open from pendingPickType.
			pendingPickType = "2";
			requestMediaPermission();	
			break;
		case R.id.iv_detelvedio:
			// Clearing both the picked video and the saved original makes submitAdv send no
			// video_content, and the player is hidden and cancelled.
			videoArticle = null;
			if(advData!=null){ advData.setOrgin_video_content(""); }
			videoThumbView.setImageDrawable(getResources().getDrawable(R.drawable.addvedio));
			deleteVideoView.setVisibility(View.GONE);
			playerView.setVisibility(View.GONE);
			if (playerView!=null) {
				playerView.cancel();
			}
			break;
		case R.id.ll_addurl:
			pendingPickType = "3";
			requestMediaPermission();
			break;	
		case R.id.iv_detelurl:
			// Clearing advData's link fields as well means submitAdv's fallbacks send nothing and
			// the link editor opens empty.
			linkInfo = null;
			advData.setLink_content("");
			advData.setLink_img("");
			advData.setLink_text("");
			linkImageView.setImageDrawable(getResources().getDrawable(R.drawable.addurl));
			deleteUrlView.setVisibility(View.GONE);
			break;
		case R.id.re_share:
			
			if("0".equals(scopeCode)){
				showToast2("请选择发布区域");
			}else{
				loadSharePlans();
			}
			break;
		case R.id.btn_region:
			openRegionPicker();
			break;
		// Each tab sets the four scope fields together. It also resets the duration and share fees
		// and their labels, along with the category label, and then recomputes the total. The top
		// pricing and topFee are kept.
		case R.id.tv_quanguo:
			areaType = "1";
			scopeCode = "5";
			areaLevel = 1;
			timeFee = "0";
			shareFee = "0";
			scopeType = "0";
			regionText.setText("全国");
			shareText.setText("使用分享");
			timeText.setText("选择信息时长");
			typeText.setText("选择信息类型");
			promotionScope = "全国推广";
			updatePriceText();
			nationwideText.setBackgroundResource(R.drawable.adse_background);
			provinceText.setBackgroundResource(R.drawable.adunse_background);
			cityText.setBackgroundResource(R.drawable.adunse_background);
			districtText.setBackgroundResource(R.drawable.adunse_background);
			
			nationwideText.setTextColor(getResources().getColor(R.color.red_color));
			provinceText.setTextColor(getResources().getColor(R.color.defcolor1));
			cityText.setTextColor(getResources().getColor(R.color.defcolor1));
			districtText.setTextColor(getResources().getColor(R.color.defcolor1));
			break;
		case R.id.tv_quanshe:
			
			// The province and city tabs need the matching name from the region picker. The
			// district tab below applies the same rule through StringUtils.isEmpty.
			if("".equals(provinceName)){
				showToast2("请先选择发布区域");
			}else{
				scopeType = "1";
				areaType = "2";
				scopeCode = "6";
				areaLevel = 2;
				timeFee = "0";
				shareFee = "0";
				promotionScope = "全省推广";
				regionText.setText(provinceName);
				shareText.setText("使用分享");
				timeText.setText("选择信息时长");
				typeText.setText("选择信息类型");
				updatePriceText();
				
				nationwideText.setBackgroundResource(R.drawable.adunse_background);
				provinceText.setBackgroundResource(R.drawable.adse_background);
				cityText.setBackgroundResource(R.drawable.adunse_background);
				districtText.setBackgroundResource(R.drawable.adunse_background);
				
				nationwideText.setTextColor(getResources().getColor(R.color.defcolor1));
				provinceText.setTextColor(getResources().getColor(R.color.red_color));
				cityText.setTextColor(getResources().getColor(R.color.defcolor1));
				districtText.setTextColor(getResources().getColor(R.color.defcolor1));
			}
			
			
			break;
		case R.id.tv_quanshi:
			
			if("".equals(cityName)){
				showToast2("请先选择发布区域");
			}else{
				areaType = "2";
				scopeCode = "7";
				areaLevel = 3;
				timeFee = "0";
				shareFee = "0";
				scopeType = "1";
				regionText.setText(provinceName+" "+shortCityName);
				shareText.setText("使用分享");
				timeText.setText("选择信息时长");
				typeText.setText("选择信息类型");
				promotionScope = "全市推广";
				updatePriceText();
				
				nationwideText.setBackgroundResource(R.drawable.adunse_background);
				provinceText.setBackgroundResource(R.drawable.adunse_background);
				cityText.setBackgroundResource(R.drawable.adse_background);
				districtText.setBackgroundResource(R.drawable.adunse_background);
				
				nationwideText.setTextColor(getResources().getColor(R.color.defcolor1));
				provinceText.setTextColor(getResources().getColor(R.color.defcolor1));
				cityText.setTextColor(getResources().getColor(R.color.red_color));
				districtText.setTextColor(getResources().getColor(R.color.defcolor1));
			}
			
			break;
		case R.id.tv_quanxianqu:
			
			if(StringUtils.isEmpty(districtName)){
				showToast2("请先选择发布区域");
			}else{
				areaType = "2";
				scopeCode = "8";
				areaLevel = 4;
				timeFee = "0";
				shareFee = "0";
				scopeType = "1";
				regionText.setText(provinceName+" "+shortCityName+" "+shortDistrictName);
				shareText.setText("使用分享");
				timeText.setText("选择信息时长");
				promotionScope = "县区推广";
				typeText.setText("选择信息类型");
				updatePriceText();
				
				nationwideText.setBackgroundResource(R.drawable.adunse_background);
				provinceText.setBackgroundResource(R.drawable.adunse_background);
				cityText.setBackgroundResource(R.drawable.adunse_background);
				districtText.setBackgroundResource(R.drawable.adse_background);
				
				nationwideText.setTextColor(getResources().getColor(R.color.defcolor1));
				provinceText.setTextColor(getResources().getColor(R.color.defcolor1));
				cityText.setTextColor(getResources().getColor(R.color.defcolor1));
				districtText.setTextColor(getResources().getColor(R.color.red_color));
			}
			
			break;
		default:
			break;
		}
	}

	
	/**
	 * Called for request code 100 when permission is denied. Only a permanent denial shows the
	 * dialog offering the settings screen; otherwise nothing happens.
	 */
	@PermissionNo(100)
	private void getTokenNo(List<String> permissions) {

		if (AndPermission.hasAlwaysDeniedPermission(this, permissions)) {
			AndPermission.defaultSettingDialog(this, 100)
			.setTitle("权限申请失败")
			.setMessage("您拒绝了我们调取相机及相册的权限，请去设置中授权")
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
	 * Called for request code 100 when permission is granted. It opens the photo dialog, the video
	 * picker (result code 2) or the link editor (result code 3), according to pendingPickType.
	 */
	@PermissionYes(100)
	private void getTokenYes(List<String> permissions) {

		if("1".equals(pendingPickType)){
			showPhotoPicker();
		}else if("2".equals(pendingPickType)){
			Intent intent = new Intent();
			intent.setClass(this, PushAddVidioActivity.class);
			startActivityForResult(intent, 2);
		}else if("3".equals(pendingPickType)){
			Intent intent = new Intent();
			// Passes the current link values so the editor starts with them. The link delete
			// button empties these fields, so the editor then opens blank.
			if(!StringUtils.isEmpty(advData.getLink_img())){
				intent.putExtra("link_img", advData.getLink_img());
			}
			if(!StringUtils.isEmpty(advData.getLink_content())){
				intent.putExtra("link_content", advData.getLink_content());
			}
			if(!StringUtils.isEmpty(advData.getLink_text())){
				intent.putExtra("link_text", advData.getLink_text());
			}
			intent.setClass(this, PushNewAddUrlActivity.class);
			startActivityForResult(intent, 3);
		}
	}
	
	
	/**
	 * Lists the categories for the current scopeType. Tapping one sets both the label and
	 * typeOption, while cancel keeps the previous choice.
	 */
	private void loadAdvTypes(){
		advTypeOptions.clear();
		RequestParams params = new RequestParams();
		params.put("type", scopeType);
		HttpHelper.get("https://web.adshop.example/xfapi/index.php?act=unitary_advert&op=get_adver_class", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String json = new String(responseBody);
				try {
					JSONObject obj = JSON.parseObject(json);
					if (obj.getIntValue("code") == 200) {
						JSONArray attachmentsObj = obj.getJSONArray("datas");
				        final String[] names = new String[attachmentsObj.size()];
				        final List<DescribedItem> options = new ArrayList<>();
				        for(int i = 0; i < attachmentsObj.size(); i++){
				            JSONObject item = attachmentsObj.getJSONObject(i);
				            DescribedItem advtype = new DescribedItem();
				            advtype.setId(item.getString("id"));
				            advtype.setTitle(item.getString("adc_type"));
				            names[i] = advtype.getTitle();
				            advTypeOptions.add(advtype);
				            options.add(advtype);
				        }
						new AlertDialog.Builder(context)
						.setTitle("信息类型")
						.setItems(names, new DialogInterface.OnClickListener(){
							public void onClick(DialogInterface dialog, int which){
								typeText.setText(names[which]);
								typeOption = options.get(which);
							}
						})
						.setNegativeButton("取消", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						})
						.create()
						.show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

				showToast2("获取信息分类失败");
			}
		});
	}

	/**
	 * Sends goods_id 1 and areaLevel as area_type, the numeric level from 1 to 4 rather than the
	 * areaType string. Entries are labelled as name/price元, and a choice updates topFee and the
	 * total.
	 */
	private void loadTopPricings(){
		topPricings.clear();
		RequestParams params = new RequestParams();
		params.put("goods_id", 1);
		params.put("area_type", areaLevel);
		HttpHelper.get("https://web.adshop.example/xfapi/index.php?act=test&op=get_top_pricing", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String json = new String(responseBody);
				JSONObject obj = JSON.parseObject(json);
				if (obj.getIntValue("code") == 200) {
					if(!json.contains("error")){
						JSONArray attachmentsObj = obj.getJSONArray("datas");
				        final String[] names = new String[attachmentsObj.size()]; 	
				        for(int i = 0; i < attachmentsObj.size(); i++){
				            JSONObject item = attachmentsObj.getJSONObject(i);
				            Lesson pricing = new Lesson();
				            pricing.setId(item.getString("id"));
				            pricing.setDuration(item.getString("duration"));
				            pricing.setName(item.getString("name"));
				            pricing.setPrice(item.getString("price"));
				            pricing.setAddtime(item.getString("addtime"));
				            // Example: name "7天" with price "20" gives the label 7天/20元.
				            names[i] = pricing.getName()+"/"+pricing.getPrice()+"元";
				            topPricings.add(pricing);
				        }
						new AlertDialog.Builder(context)
						.setTitle("置顶信息时长")
						.setItems(names, new DialogInterface.OnClickListener(){
							public void onClick(DialogInterface dialog, int which){
								topTimeText.setText(names[which]);
								topPricing = topPricings.get(which);
								topFee = topPricings.get(which).getPrice();
								updatePriceText();
							}
						})
						.setNegativeButton("不置顶", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								topTimeText.setText("不置顶");	
								topPricing = null;
								topFee = "0";
								updatePriceText();
								dialog.dismiss();
							}
						})
						.create()
						.show();
					}else{
						showToast2("获取信息时长错误");
					}
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				showToast2("服务器访问失败...");
			}
		});
	}
	
	
	/**
	 * Sends areaLevel minus one as the type, so nationwide asks for 0 and district for 3. An empty
	 * list shows a toast instead of a dialog.
	 */
	private void loadAdvDurations(){
		advTypeOptions.clear();
		RequestParams params = new RequestParams();
		params.put("type", areaLevel-1);
		HttpHelper.get("https://web.adshop.example/xfapi/index.php?act=unitary_advert&op=get_adver_price", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String json = new String(responseBody);
				JSONObject obj = JSON.parseObject(json);
				if (obj.getIntValue("code") == 200) {
					if(!json.contains("error")){
						JSONArray attachmentsObj = obj.getJSONArray("datas");
						if(attachmentsObj.size()==0){
							showToast2("此区域暂无信息时长分类");
						}else{
							
							final String[] names = new String[attachmentsObj.size()];
							final List<DescribedItem> options = new ArrayList<>();
							for(int i = 0; i < attachmentsObj.size(); i++){
								JSONObject item = attachmentsObj.getJSONObject(i);
								DescribedItem privilege = new DescribedItem();
								privilege.setId(item.getString("id"));
								privilege.setTitle(item.getString("adver_longtime"));
								privilege.setDescribe(item.getString("adver_price"));
								privilege.setNumber(item.getString("privilege_num"));
								names[i] = privilege.getTitle();
								advTypeOptions.add(privilege);
								options.add(privilege);
							}
							new AlertDialog.Builder(context)
							.setTitle("信息时长")
							.setItems(names, new DialogInterface.OnClickListener(){
								public void onClick(DialogInterface dialog, int which){
									timeText.setText(names[which]);
									rateOption = options.get(which);
									// rateOption is always taken from the tapped entry, but only a
									// positive price changes the fee. For example, price "30" sets
									// payAmount to 30.0 and timeFee to "30" and updates the total.
									// Price "0" sets payAmount to 0 and leaves timeFee and the
									// total unchanged.
									if(Float.valueOf(options.get(which).getDescribe())>0){
										payAmount = Float.valueOf(options.get(which).getDescribe());
										timeFee = options.get(which).getDescribe();
										updatePriceText();	
									}else{
										payAmount = 0;
									}
									
								}
							})
							.setNegativeButton("取消", new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							})
							.create()
							.show();
						}
						
					}else{
						showToast2("获取信息时长错误");
					}
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				showToast2("获取信息时长失败");
			}
		});
	}
	
	
	/**
	 * Offers camera or gallery. The camera uses the app-wide config and the gallery uses
	 * buildGalleryConfig; both report to photoCallback, which appends to imageList.
	 */
	private void showPhotoPicker() {
		final  AlertDialog dlg = new AlertDialog.Builder(PushAdvNewActivity.this).create();
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.dialog_social_main);
		TextView takePhotoText = (TextView) window.findViewById(R.id.tv_content1);
		takePhotoText.setText("拍照");
		takePhotoText.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				GalleryFinal.openCamera(1000, MYApplication.functionConfig, photoCallback);
				dlg.cancel();
			}
		});
		
		TextView pickPhotoText = (TextView) window.findViewById(R.id.tv_content2);
		pickPhotoText.setText("相册");
		pickPhotoText.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				buildGalleryConfig();
				GalleryFinal.openGalleryMuti(1001, galleryConfig,photoCallback);
				dlg.cancel();	
			}
		});
	}
	
	
	/**
	 * Caps a multi-select at the free slots; for example, with 6 images in the grid at most 3 more
	 * can be picked.
	 */
	private void buildGalleryConfig(){
	    galleryConfig = new FunctionConfig.Builder()
	            .setMutiSelectMaxSize(9-imageList.size())
	            .build();
	}
	
	/**
	 * Each returned photo becomes a grid entry with change true, so submitAdv uploads it. The grid
	 * is refreshed once after the loop.
	 */
	private GalleryFinal.OnHanlderResultCallback photoCallback = new GalleryFinal.OnHanlderResultCallback() {

		@Override
		public void onHanlderFailure(int requestCode, String errorMsg) {
			showToast2(errorMsg);
		}

		@Override
		public void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList) {
			if(resultList != null){
			for(int i = 0; i<resultList.size();i++){
				Uri uri = Uri.fromFile(new File(resultList.get(i).getPhotoPath()));
				currentImg = new AdvImg();
				currentImg.setChange(true);
				currentImg.setSelist(uri);
				imageList.add(currentImg);
			}	
				imageAdapter.notifyDataSetChanged();
			}	
		}
	};
	
	/**
	 * Asks for camera, storage read and audio with request code 100 and this activity as callback,
	 * so the result reaches getTokenYes or getTokenNo. The rationale dialog either resumes or
	 * cancels the request.
	 */
	private void requestMediaPermission(){
		AndPermission.with(this)
		
		.requestCode(100)
	    .permission(Manifest.permission.CAMERA,Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.RECORD_AUDIO)
	    .callback(this)
        .rationale(new RationaleListener(){

			@Override
			public void showRequestPermissionRationale(int requestCode,final Rationale rationale) {
				com.yanzhenjie.alertdialog.AlertDialog.newBuilder(PushAdvNewActivity.this)
				.setTitle("友好提醒")
				.setMessage("允许”优品汇“在你使用该应用时调取你的相机吗？如果再次拒绝你将无法使用拍照及相册功能。")
				.setPositiveButton("好", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						rationale.resume();
					}
				}).setNegativeButton("不允许", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						rationale.cancel();
					}
				}).show();
				
			}
        }).start();
	}
	
	/**
	 * Shows the duration fee alone and the sum of all three fees. For example, timeFee "10",
	 * topFee "5" and shareFee "3" add up to 18 in moneyText, the total that is later passed to the
	 * payment screen.
	 */
	private void updatePriceText(){
		msgMoneyText.setText(timeFee);
		String price = BigDecimalUtils.add(timeFee,topFee);
		moneyText.setText(BigDecimalUtils.add(price,shareFee));
		
	}
	/**
	 * Created when the activity is constructed on the main thread, so its messages run on the UI
	 * thread. Message 1 shows and loads the player from videoPlayerBean, and message 2 readies the
	 * view with the picked clip's URL.
	 */
	private Handler messageHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:			
				playerView.setVisibility(View.VISIBLE);
				if (firstLoading) {
					playerView.showLoading();
					firstLoading = false;
				}
				// Pauses any current playback before the new bean is loaded.
				playerView.pausePlayer();
				playerView.readyPlayer(videoPlayerBean, context);
				break;
			case 2:
				playerView.readyView(videoArticle.getWeixin_url(), context);
				break;
			default:
				break;
			}
		};
	};
	/**
	 * While the content field can scroll vertically, the parent is asked not to intercept touches,
	 * so the text scrolls instead of the ScrollView. The request is released on ACTION_UP.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
    	if(v.getId() == R.id.et_content){
    		if(CommonUtils.canVerticalScroll(contentEdit)){
    			v.getParent().requestDisallowInterceptTouchEvent(true);
    			if (event.getAction()==MotionEvent.ACTION_UP) {
    				v.getParent().requestDisallowInterceptTouchEvent(false);
    			}
    		}
    	}
		// Returning false leaves the event to the EditText itself, so it still scrolls and places
		// the cursor.
		return false;
	}
}
