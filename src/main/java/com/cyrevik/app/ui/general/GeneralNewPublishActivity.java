/*
 * Builds the screen for posting a classified listing or editing an existing one: flag 1 submits a
 * new post and flag 2 edits the General passed as "data". onCreate reads the intent extras.
 * initContent then fills the form from that General, or from cached profile values and a saved
 * draft. initViews wires the video, link and share controls, and loadPrice fetches the base fee.
 * Pickers for type, region, images, video, link, top duration and share fee each update shared
 * fields, and refreshTotal turns the fee strings into totalPriceText. Publishing checks the phone
 * binding, then calls submitNew or submitEdit, each of which validates the form and posts a
 * multipart request.
 */
package com.cyrevik.app.ui.general;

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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.finalteam.galleryfinal.FunctionConfig;
import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.model.PhotoInfo;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.facebook.binaryresource.FileBinaryResource;
import com.facebook.cache.common.CacheKey;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.cache.DefaultCacheKeyFactory;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.imagepipeline.request.ImageRequest;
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
import com.cyrevik.app.db.AreaInfoDao;
import com.cyrevik.app.db.DbManager;
import com.cyrevik.app.domain.Forum;
import com.cyrevik.app.domain.General;
import com.cyrevik.app.domain.DescribedItem;
import com.cyrevik.app.domain.Lesson;
import com.cyrevik.app.domain.Product;
import com.cyrevik.app.domain.RegionEntry;
import com.cyrevik.app.domain.SectionItem;
import com.cyrevik.app.player.AcodePlayerPublishView;
import com.cyrevik.app.player.bean.PlayerBean;
import com.cyrevik.app.ui.LoginBindActivity;
import com.cyrevik.app.ui.WebViewActivity;
import com.cyrevik.app.ui.user.TypeListCache;
import com.cyrevik.app.ui.user.UserInfoCache;
import com.cyrevik.app.ui.advertisting.PushAddUrlActivity;
import com.cyrevik.app.ui.advertisting.PushAddVidioActivity;
import com.cyrevik.app.ui.advertisting.PushDialogActivity;
import com.cyrevik.app.ui.pay.AllPayActivity;
import com.cyrevik.app.utils.BigDecimalUtils;
import com.cyrevik.app.utils.CommonUtils;
import com.cyrevik.app.utils.DialogUtils;
import com.cyrevik.app.utils.FileUtils2;
import com.cyrevik.app.utils.ListUtils;
import com.cyrevik.app.utils.StringUtils;
import com.cyrevik.app.utils.ThrottledClickListener;
import com.cyrevik.app.widget.ExpandGridView;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 发布分类信息
 */
public class GeneralNewPublishActivity extends BaseActivity implements OnClickListener, OnTouchListener {
	/**
	 * Assigned to this activity in onCreate; listeners, dialogs and UserInfoCache calls all use
	 * it.
	 */
	private Context context;
	/**
	 * Listing being edited, taken from the "data" extra and null in new mode. Its image list is
	 * kept aligned with the first entries of imageUris, because every delete removes the same
	 * position from both lists.
	 */
	private General general;
	
	private EditText phoneEdit;
	private EditText nameEdit;
	private EditText contentEdit;
	
	//微信视频,链接地址
	private ImageView videoDeleteView,linkDeleteView,addImageView,linkImageView;
	private SimpleDraweeView videoThumbView;
	/**
	 * Video attachment returned by the video screen (request 2). initViews starts it as an empty
	 * Forum, and deleting the video sets it to null. submitNew reads its video URL and image URL.
	 */
	private Forum forum;
	/**
	 * Link attachment returned by the link screen (request 3). It starts empty and becomes null
	 * when the link is deleted.
	 */
	private AddUrlBean addUrl;
	/**
	 * Set by setCoverImage only after its scaled "big_" copy is found on disk. submitNew rebuilds
	 * that copy's file name from this Uri's last path segment.
	 */
	private Uri coverUri;

	//分类
	private TextView typeView;
	private List<Uri> uriList = new ArrayList<Uri>();
	/**
	 * Rebuilt on each showTypePicker call, in the same order as the dialog's names array, so the
	 * dialog index picks the matching item.
	 */
	private List<DescribedItem> serviceTypes = new ArrayList<DescribedItem>();
	private List<String> unusedList = new ArrayList<String>();
	private List<String> stringList = new ArrayList<String>();
	/**
	 * Its id is first seeded from the "typeId" extra, then replaced by the type picked in the
	 * dialog. That id is sent as type_id.
	 */
	private DescribedItem selectedType = new DescribedItem();

	private ProgressDialog progressDialog;
	/**
	 * Page name passed to MobclickAgent in onResume and onPause.
	 */
	private String tagPublish=""; // 友盟发布数据
	
	private ImageGridAdapter imageAdapter;
	private ExpandGridView gridView;
	/**
	 * Passed to ImageGridAdapter as its own list, so changing it and then calling
	 * notifyDataSetChanged redraws the grid. Every add path keeps it at 9 entries or fewer.
	 */
	private ArrayList<Uri> imageUris = new ArrayList<Uri>();
	/**
	 * "1" means images, "2" video and "3" link. It is set before requestMediaPermissions, and
	 * getTokenYes reads it once permission is granted.
	 */
	private String pickMode = "";
	
	private List<Product> sharePrices=new ArrayList<Product>();
	private Product selectedSharePrice=new Product();
	/**
	 * Fee parts kept as strings: the base fee from loadPrice, the top-duration fee and the share
	 * fee. refreshTotal combines them into totalPriceText. Each one starts at "0", so a total can
	 * be computed before any fetch returns.
	 */
	private String priceText = "0";
	private String topPriceText="0";
	private String sharePriceText="0";
	private String totalPriceText="0";
	private List<Lesson> topPrices=new ArrayList<Lesson>();
	/**
	 * Chosen top-duration option. Null means none was chosen, and then submitNew leaves out
	 * top_price_id.
	 */
	private Lesson topPrice;
	private TextView topTimeView;
	private TextView shareNumView;
	private TextView moneyView;
	private TextView msgMoneyView;
	private RelativeLayout shareLayout;
	private Button publishButton;
	
	/**
	 * 标识 1是发布，2是编辑
	 */
	private int flag;
	/**
	 * Region ids sent with the post. In edit mode a district of "0" means the whole city; in new
	 * mode a district of "-1" is replaced by cityId.
	 */
	private String cityId;//选择的城市id
	private String provinceId;//选择的省id
	private String districtId;//选择的地区Id
	
	private String provinceName = "";
	private String cityName = "";
	private String districtName = "";
	
	/**
	 * Shortened names built in onActivityResult for the region label.
	 */
	private String shortCityName = "";
	private String shortDistrictName = "";
	
	private TextView regionView;
	/**
	 * Set from the General or from the "class_id" extra. It is the suffix of the draft keys
	 * "generalContent" and "generalImage".
	 */
	private String categoryId;
	
	
	
	
	
	private void showImageOptions(final int position) {
		final AlertDialog adlg = new AlertDialog.Builder(GeneralNewPublishActivity.this).create();  
		adlg.show();  
		Window wd = adlg.getWindow();  
		wd.setContentView(R.layout.dialog_social_main);
		TextView content1=(TextView) wd.findViewById(R.id.tv_content1);
		content1.setText("看大图");
		content1.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v) 
			{
				Intent intent= new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(imageUris.get(position), "image/*");  
				startActivity(intent);
				adlg.cancel();
			}
		});
		TextView content2=(TextView) wd.findViewById(R.id.tv_content2);
		content2.setText("删除");
		content2.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v) 
			{
				// Removing from the General's list as well keeps submitEdit's rule valid: an index
				// below that list's size is a remote image. Example: 2 remote images and 1 local
				// one; deleting position 0 leaves 1 remote image at index 0 and the local one at
				// index 1.
				if(general!=null&&general.getImgs().size()!=0)
				{
					if(position<general.getImgs().size())
					{
						general.getImgs().remove(position);
					}
				}
				imageUris.remove(position);
				imageAdapter.notifyDataSetChanged();
				adlg.cancel();
			}
			
		});
		
	}
	
	/**
	 * FileUtils2.save is asked to write a scaled copy named "big_" plus the file's name. The
	 * copy's presence in the app's sdcard folder decides success. Example: for path /x/y/a.jpg it
	 * checks for big_a.jpg. A null uri shows a toast and leaves coverUri unchanged.
	 */
	private void setCoverImage(Uri uri) {
		if(uri==null){
			showToast2("添加图片失败,请重试...");
		}else{
		
			String path = uri.getPath();
			String imageName = path.substring(path.lastIndexOf("/") + 1);
			FileUtils2.save(path, 200, "big_" + imageName);
			File file =new File("/sdcard/cyrevik/big_"+imageName);
			if(file.exists()){
				coverUri = uri;
			}
			else{
				showToast2("添加图片失败,请重试");
			}
		
		}
		
		
	}
	
	/**
	 * Runs after initContent. It gives forum and addUrl empty objects, so submitNew's null checks
	 * pass when nothing is attached, and sends the media, link and share controls to this
	 * activity's onClick.
	 */
	private void initViews()
	{
		forum = new Forum();
		addUrl = new AddUrlBean();
		playerView = (AcodePlayerPublishView) findViewById(R.id.acodePlayerView);
		addImageView=(ImageView) findViewById(R.id.iv_img);
		videoThumbView=(SimpleDraweeView) findViewById(R.id.iv_vedio_img);
		linkImageView=(ImageView) findViewById(R.id.iv_imgurl);
		linkDeleteView=(ImageView) findViewById(R.id.iv_detelurl);
		videoDeleteView=(ImageView) findViewById(R.id.iv_detelvedio);
		shareLayout=(RelativeLayout) findViewById(R.id.re_share);
		shareNumView=(TextView) findViewById(R.id.tv_sharenum);
		moneyView=(TextView) findViewById(R.id.tv_money);
		msgMoneyView=(TextView) findViewById(R.id.tv_msgmoney);
		topTimeView=(TextView) findViewById(R.id.tv_toptime);
		findViewById(R.id.re_topTime).setOnClickListener(this);
		
		addImageView.setOnClickListener(this);
		videoThumbView.setOnClickListener(this);
		linkImageView.setOnClickListener(this);
		linkDeleteView.setOnClickListener(this);
		videoDeleteView.setOnClickListener(this);
		shareLayout.setOnClickListener(this);
	}
	
	/**
	 * Sends a GET with the user key and the category id, taken from the General or from the
	 * "class_id" extra. On success it stores datas.price and calls refreshTotal. Parse errors are
	 * caught and printed.
	 */
	private void loadPrice() {
		RequestParams params = new RequestParams();
		params.put("key", UserInfoCache.getInstance(context).getUserInfo("key"));
		if(general!=null)
		{
			params.put("category_id", general.getCategoryId());
		}else
		{
			params.put("category_id", getIntent().getStringExtra("class_id"));

		}
		params.toString();
		HttpHelper.get("https://api.service.example/xfapi/index.php?act=agent&op=get_price", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				String temp = new String(responseBody);
				try {
					JSONObject object = JSON.parseObject(temp);
					JSONObject jsonObject = object.getJSONObject("datas");
					// The test is a substring match on the raw body, so any "error" text in the
					// response takes the error branch and shows datas.error.
					if(!temp.contains("error")) {
						priceText = jsonObject.getString("price");
						price = jsonObject.getFloatValue("price");
						refreshTotal();
					}else{
						showToast2(object.getJSONObject("datas").getString("error"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				showToast2("服务器连接失败,金额获取失败...");
			}
		});

	}
	
	/**
	 * Sets up the dialog, help link, scroll focus and image grid. It fills the form from the
	 * General in edit mode, or from the cached profile and saved draft in new mode. The autosave
	 * timer starts only in new mode.
	 */
	private void initContent() {
		playerView = (AcodePlayerPublishView) findViewById(R.id.acodePlayerView);
		progressDialog = new ProgressDialog(context);
		findViewById(R.id.iv_problem).setOnClickListener(new ThrottledClickListener(){

			@Override
			public void onMultiClick(View v) {
				Intent intent=new Intent();
				intent.setClass(context, WebViewActivity.class);
				intent.putExtra("url", "https://api.service.example/wap/about/me_local_general_c.html");
				startActivity(intent);
			}

		});
		gridView = (ExpandGridView) findViewById(R.id.gridview);
		contentEdit = (EditText) findViewById(R.id.et_content);
		
		// The ScrollView takes focus ahead of its children and asks for focus on each touch. This
		// keeps the EditTexts from grabbing focus and scrolling the page on open. The listener
		// returns false, so scrolling still works.
		final ScrollView scrollView = (ScrollView) findViewById(R.id.scrollView);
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
		// Touches on the content box go to onTouch, which lets long text scroll inside the outer
		// ScrollView.
		contentEdit.setOnTouchListener(this);
		
		nameEdit = (EditText) findViewById(R.id.et_name);
		phoneEdit = (EditText) findViewById(R.id.et_phone);
		typeView = (TextView) findViewById(R.id.tv_type);
		if(!StringUtils.isEmpty(getIntent().getStringExtra("typeName")))
		{
			typeView.setText(getIntent().getStringExtra("typeName"));
		}
		
		regionView = (TextView) findViewById(R.id.tv_region);


		imageAdapter = new ImageGridAdapter(
				GeneralNewPublishActivity.this, imageUris);
		gridView.setAdapter(imageAdapter);
		// The cell whose position equals the list size exists only while there are fewer than 9
		// images (see getCount). It is the add tile and starts the image permission flow; any
		// other cell opens the image options.
		gridView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if (imageUris.size() < 9 && position==imageUris.size()) {
					pickMode="1";
					requestMediaPermissions();					
	        } else {
	        	showImageOptions(position);		
	        }
			}
		});

		if(general!=null)
		{
			selectedType.setTitle(general.getType());
			selectedType.setId(general.getTypeId());
			String typeName = "【" + general.getType() + "】";
			contentEdit.setText(general.getContent());
			nameEdit.setText(general.getLinkName());
			phoneEdit.setText(general.getPhone());
			districtId=general.getDistrictId();
			provinceId=general.getProvinceId();
			cityId=general.getCityId();
			typeView.setText(general.getType());
			// A district id of "0" is shown as the whole-county label instead of a district name.
			if(districtId.equals("0"))
			{
				regionView.setText(general.getProvince() + " " +  general.getCity() + " 全部区县");

			}
			else {
				regionView.setText(general.getProvince() + " " +  general.getCity() + " " +  general.getDistrict());
			}
			// Remote image URLs become Uris at the front of imageUris, in the same order as the
			// General's list. submitEdit relies on that order.
			for(int k=0;k<general.getImgs().size();k++)
			{
				Uri uri=Uri.parse(general.getImgs().get(k));
				imageUris.add(uri);
			}
			imageAdapter.notifyDataSetChanged();
		}
		else {
			// New mode takes the default region and phone from the cached profile.
			cityId = UserInfoCache.getInstance(context).getUserInfo("cityCode");
			districtId = UserInfoCache.getInstance(context).getUserInfo("districtCode");
			if (!StringUtils.isEmpty(UserInfoCache.getInstance(context).getUserInfo("tel"))) {
				phoneEdit.setText(UserInfoCache.getInstance(context).getUserInfo("tel"));
			}
			// Looks up the cached city name at level "2" in the local area table. The matching
			// row's superior code then finds its level "1" province. If no province row is found,
			// provinceId falls back to the cached "province" value.
			RegionEntry entry = DbManager.getInstance().getDaoSession().getAreaInfoDao().queryBuilder().where(AreaInfoDao.Properties.Name.eq(UserInfoCache.getInstance(context).getUserInfo("city")), AreaInfoDao.Properties.Level.eq("2")).build().unique();
			if(entry!=null&&!StringUtils.isEmpty(entry.getCode())){
				String parent = entry.getSuperior();
				RegionEntry parentEntry = DbManager.getInstance().getDaoSession().getAreaInfoDao().queryBuilder().where(AreaInfoDao.Properties.Code.eq(parent), AreaInfoDao.Properties.Level.eq("1")).build().unique();
				if(parentEntry!=null){
					provinceName = parentEntry.getName();
					provinceId =parentEntry.getCode();
					regionView.setText(provinceName + " " + UserInfoCache.getInstance(context).getUserInfo("city")+ " " + UserInfoCache.getInstance(context).getUserInfo("district"));

				} else {
					provinceId =UserInfoCache.getInstance(context).getUserInfo("province");
					regionView.setText(UserInfoCache.getInstance(context).getUserInfo("city")+ " " + UserInfoCache.getInstance(context).getUserInfo("district"));
				}
			}
			if(!StringUtils.isEmpty(UserInfoCache.getInstance(context).getUserInfo("username"))) {
				nameEdit.setText(UserInfoCache.getInstance(context).getUserInfo("username"));
			}
			if(!StringUtils.isEmpty(UserInfoCache.getInstance(context).getUserInfo("generalContent"+categoryId))) {
				contentEdit.setText(UserInfoCache.getInstance(context).getUserInfo("generalContent"+categoryId));
			}
			// Draft images are stored as one comma-joined string of paths. Only files that still
			// exist are added back.
			if(!StringUtils.isEmpty(UserInfoCache.getInstance(context).getUserInfo("generalImage"+categoryId))) {
				String images = UserInfoCache.getInstance(context).getUserInfo("generalImage"+categoryId);
				String[] iamges_str =images.split(",");
				for(int i=0;i<iamges_str.length;i++){
					File f = new File(iamges_str[i]);
					if (f.exists()){
						Uri uri = Uri.fromFile(f);
						imageUris.add(uri);

					}
				}
				imageAdapter.notifyDataSetChanged();
			}
			// First draft save runs after 3 seconds; the runnable then schedules itself again.
			autoSaveHandler.postDelayed(autoSaveRunnable,3*1000);
				
		}
		findViewById(R.id.re_type).setOnClickListener(this);
		findViewById(R.id.re_region).setOnClickListener(this);
		publishButton=(Button) findViewById(R.id.btn_publish);		
		publishButton.setOnClickListener(this);
		
	}
	
	
	
	/**
	 * Request code 0 is handled in onActivityResult, which reads the picked ids and names.
	 */
	private void openRegionPicker()
	{
		Intent intent = new Intent();
		intent.setClass(this, PushDialogActivity.class);
        startActivityForResult(intent, 0);
	}
	
	/**
	 * Checks run in order, and the first failing one shows its error and stops: content, contact
	 * name, phone (exactly 11 characters), type, then region. On success it locks the publish
	 * button, shows a spinner and posts the edit for the General's id.
	 */
	private void submitEdit()
	{
		if (StringUtils.isEmpty(contentEdit.getText())) 
		{
			DialogUtils.showErrorDialog(this, "发布内容不能空");
			
		}  
		else if (StringUtils.isEmpty(nameEdit.getText())) 
		{
			DialogUtils.showErrorDialog(this, "联系人不能为空");
		} 
		else if (StringUtils.isEmpty(phoneEdit.getText())) 
		{
			DialogUtils.showErrorDialog(this, "联系方式不能为空");
		} 
		else if (phoneEdit.getText().length()!= 11) 
		{
			DialogUtils.showErrorDialog(this, "请填写正确的联系方式");
		} 
		 else if (StringUtils.isEmpty(typeView.getText())) 
		{
			DialogUtils.showErrorDialog(this, "请选择分类");
			
		} 
		else if (StringUtils.isEmpty(regionView.getText())) 
		{
			DialogUtils.showErrorDialog(this, "请选择区域");
			
		} 
		else 
		{
			publishButton.setClickable(false);
			progressDialog.setMessage("上传数据中...");
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setCancelable(true);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();

			RequestParams params = new RequestParams();
			params.put("key", UserInfoCache.getInstance(context).getUserInfo("key"));
			params.put("id", general.getId());
			String typeName = "【" + typeView.getText().toString() + "】";
			params.put("title", typeName);
			params.put("content", contentEdit.getText());
			params.put("relation_name", nameEdit.getText().toString());
			params.put("relation_phone", phoneEdit.getText().toString());
			params.put("type_id", selectedType.getId());
			params.put("areap_id", provinceId);
			params.put("areac_id", cityId);

			// The district is sent only when it is not "0", the whole-city value.
			if(!districtId.equals("0")) {

				params.put("areax_id", districtId);
			}
			
			params.put("status", "1");
			
			// Part names are file[i], where i is the list index. An index below the General's
			// image count is a remote image, read from Fresco's main disk cache by its encoded
			// cache key and skipped when not cached. Other indexes are local files passed through
			// FileUtils2.file2byte with 60.
			for (int i = 0; i < imageUris.size(); i++) 
			{
				if(i<general.getImgs().size())
				{
					// 已有的网络图片从 Fresco 磁盘缓存中取文件上传
					ImageRequest imageRequest=ImageRequest.fromUri(general.getImgs().get(i));
					CacheKey cacheKey=DefaultCacheKeyFactory.getInstance().getEncodedCacheKey(imageRequest, null);
					FileBinaryResource resource=(FileBinaryResource) ImagePipelineFactory.getInstance().getMainFileCache().getResource(cacheKey);
					if(resource==null)
					{
						continue;
					}
					File file=resource.getFile();
					
					String sourcePath=file.getAbsolutePath();
					// Name is the text between the last slash and one character before the last
					// dot, plus ".jpg". Example: /c/abc.cnt gives "ab.jpg".
					String destPath=sourcePath.substring(sourcePath.lastIndexOf("/")+1, sourcePath.lastIndexOf(".")-1)+".jpg";
					byte[] dir=FileUtils2.inputStream2Byte(sourcePath);
					if(dir!=null)
					{
						params.put("file[" + i + "]", new ByteArrayInputStream(FileUtils2.inputStream2Byte(sourcePath)), destPath);
					}
					
					
				}
				else {
					String path = imageUris.get(i).getPath();
					String pathDest=path.substring(path.lastIndexOf("/")+1);
					
					File file=new File(path);
					if(file.exists()&&file.length()>0)
					{
						byte[] dir=FileUtils2.file2byte(path,60);
						if(dir!=null)
						{
							params.put("file[" + i + "]",new ByteArrayInputStream(FileUtils2.file2byte(path,60)),pathDest);
						}
						
					}
				}
				
				
			}
			
			// Only code 200 with no "error" in the body counts as success. It then sends a local
			// broadcast with type 2 and closes. Every path in both callbacks enables the button
			// again.
			HttpHelper.post("https://api.service.example/xfapi/index.php?act=local_general&op=general_edit", params, new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] responseBody) {
					progressDialog.dismiss();
					publishButton.setClickable(true);
					String temp = new String(responseBody);
					JSONObject object = JSON.parseObject(temp);
					if(object.getIntValue("code")==200) {
						if (!temp.contains("error")) {

							Intent intent = new Intent("com.cyrevik.action.Receiver.General");
							intent.putExtra("type", 2);
							LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
							showToast2("编辑成功");
							finish();
						} else {
							showToast2(object.getJSONObject("datas").getString("error"));
						}
					}
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] responseBody, Throwable error) {
					if(progressDialog!=null)
					progressDialog.dismiss();
					publishButton.setClickable(true);
					
					showToast2(context.getResources().getString(R.string.not_connect_to_server));
				}
			});
		
		}
	}
	
	
	/**
	 * Reads the child types of the current category from TypeListCache and fills the names array
	 * and serviceTypes index by index. If there are no child types, no dialog appears. Picking one
	 * sets both the label and selectedType.
	 */
	private void showTypePicker() {
		serviceTypes.clear();
		String categoryId="";

		if(general!=null)
		{
			categoryId=general.getCategoryId();
		}
		else
		{
			categoryId=getIntent().getStringExtra("class_id");

		}
		List<SectionItem> types = TypeListCache.getInstance(context).getChildType(categoryId);
		if(ListUtils.notEmpty(types)) {
			final String[] names = new String[types.size()];
			for (int i = 0; i < types.size(); i++) {
				SectionItem childItem = types.get(i);
				DescribedItem describedItem = new DescribedItem();
				describedItem.setId(childItem.getId());
				describedItem.setTitle(childItem.getItemName());
				names[i] = describedItem.getTitle();
				serviceTypes.add(describedItem);

			}
			new AlertDialog.Builder(context).setTitle("服务分类").setItems(names, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					typeView.setText(names[which]);
				
					selectedType = serviceTypes.get(which);
				
				}
			}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}).create().show();

		}
	}
	/**
	 * Passed to GalleryFinal; galleryListener treats results from both codes the same way.
	 */
	private final int requestCameraCode = 1000;
	private final int requestGalleryCode = 1001;
	/**
	 * AndPermission calls this when request 100 is denied. A settings dialog is shown only when a
	 * permission is denied for good.
	 */
	@PermissionNo(100)
	private void getTokenNo(List<String> permissions)
	{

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
					})
					.show();
		}
	}
	/**
	 * AndPermission calls this when request 100 is granted, and it acts on pickMode: image source
	 * dialog, video screen (request 2) or link screen (request 3).
	 */
	@PermissionYes(100)
	private void getTokenYes(List<String> permissions)
	{
		if ("1".equals(pickMode) )
		{
			showImageSourceDialog();
		} else if("2".equals(pickMode))
		{		
			Intent intent = new Intent();
			intent.setClass(this, PushAddVidioActivity.class);
	        startActivityForResult(intent, 2);
			
		}
		else if("3".equals(pickMode))
		{
			Intent intent = new Intent();
			intent.setClass(this, PushAddUrlActivity.class);
	        startActivityForResult(intent, 3);
		}
	}
	
	
	/**
	 * Runs the same checks as submitEdit. Region and category come from the General if one exists,
	 * otherwise from the picked ids and the "class_id" extra. Media, top, share and link fields
	 * are added only when set.
	 */
	private void submitNew() 
	{
		if (StringUtils.isEmpty(contentEdit.getText())) 
		{
			DialogUtils.showErrorDialog(this, "发布内容不能空");
			
		} 
		else if (StringUtils.isEmpty(nameEdit.getText())) 
		{
			DialogUtils.showErrorDialog(this, "联系人不能为空");
		} 
		else if (StringUtils.isEmpty(phoneEdit.getText())) 
		{
			DialogUtils.showErrorDialog(this, "联系方式不能为空");
		}
		else if (phoneEdit.getText().length() !=11) 
		{
			DialogUtils.showErrorDialog(this, "请填写正确的联系方式");
		}
		 
		 else if (StringUtils.isEmpty(typeView.getText())) 
		{
			DialogUtils.showErrorDialog(this, "请选择分类");
			
		} 
		else if (StringUtils.isEmpty(regionView.getText()))
		{
			DialogUtils.showErrorDialog(this, "请选择区域");
			
		} 
		else 
		{	
			publishButton.setClickable(false);
			progressDialog.setMessage("上传数据中...");
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setCancelable(true);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();

			RequestParams params = new RequestParams();
			String typeName = "【" + typeView.getText().toString() + "】";
			params.put("title", typeName);
			params.put("content", contentEdit.getText());
			params.put("relation_name", nameEdit.getText().toString());
			params.put("relation_phone", phoneEdit.getText().toString());
			params.put("type_id", selectedType.getId());
			
			if(general!=null)
			{
				params.put("areap_id", general.getProvinceId());
				params.put("areac_id", general.getCityId());
				params.put("category_id", general.getCategoryId());
			}
			else
			{
				params.put("areap_id", provinceId);
				params.put("areac_id", cityId);
				
				params.put("category_id", getIntent().getStringExtra("class_id"));

			}
			
			// An empty district is sent unchanged. "-1" sends cityId in its place, and any other
			// value is sent as it is.
			if(StringUtils.isEmpty(districtId)) {

				params.put("areax_id", districtId);
			}else {
				if(!districtId.equals("-1")) {
					params.put("areax_id", districtId);
				}else{
					params.put("areax_id", cityId);
				}
			}
			// Each existing, non-empty local file is read through file2byte with 60 and named with
			// the current time plus ".jpg". Missing or empty files are skipped.
			for (int i = 0; i < imageUris.size(); i++) 
			{
				String path = imageUris.get(i).getPath();
				File file=new File(path);
				if(file.exists()&&file.length()>0)
				{
					byte[] dir=FileUtils2.file2byte(path,60);
					if(dir!=null)
					{
						params.put("file[" + i + "]",new ByteArrayInputStream(FileUtils2.file2byte(path,60)), FileUtils2.getNowTime() + ".jpg");
			
					}
					
				}
			}

			params.put("key", UserInfoCache.getInstance(context).getUserInfo("key"));
			
			// Top and share choices are sent only when one was picked and it has an id.
			if(topPrice!=null&&topPrice.getId()!=null)
			{
				params.put("top_price_id", topPrice.getId());
			}
		
			if(selectedSharePrice!=null&&selectedSharePrice.getId()!=null)
			{
				params.put("yibi_spec_id", selectedSharePrice.getId());
			}
			if(forum!=null)
			{
				if(!StringUtils.isEmpty(forum.getVideoUrl())) {

					params.put("video_content", forum.getVideoUrl());
				}
				// The thumbnail is the "big_" copy that setCoverImage checked, found through
				// coverUri's file name. Any exception here is caught, so the post goes on without
				// a thumbnail.
				if(!StringUtils.isEmpty(forum.getImageUrl())) {
					try {
						String path = coverUri.getPath();
						String imageName = path.substring(path.lastIndexOf("/") + 1);
						params.put("video_thumb", new File("/sdcard/cyrevik/big_" + imageName));
					}catch(Exception e){
						e.printStackTrace();
					}
				}
				if(!StringUtils.isEmpty(""+forum.getVideoUrl()))
				{
					params.put("video_content", forum.getVideoUrl());
				}
				
			}
			if(addUrl!=null)
			{
				if(!StringUtils.isEmpty(addUrl.getImageUrl()))
				{
					// The link image is a relative name joined to a fixed image host, then
					// trimmed.
					params.put("link_img", ("http://img.service.example/" + addUrl.getImageUrl()).trim());
				}
				if(!StringUtils.isEmpty(addUrl.getUrl()))
				{
					params.put("link_content", addUrl.getUrl());
				}
				if(!StringUtils.isEmpty(addUrl.getContent()))
				{
					params.put("link_text", addUrl.getContent());
				}
				
			}
			params.toString();
			
			
			// On code 200 with no "error": a total above zero opens AllPayActivity with the total,
			// info, id and order number, and stores categoryId in the application before closing.
			// Otherwise it opens the detail screen and clears this category's draft. JSON errors
			// are caught.
			HttpHelper.post("https://api.service.example/xfapi/index.php?act=local_general&op=generalAdd", params, new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] responseBody) {
					progressDialog.dismiss();
					publishButton.setClickable(true);
					String temp = new String(responseBody);

					try{
						JSONObject object = JSON.parseObject(temp);

						if(object.getIntValue("code")==200) {
							if (!temp.contains("error")) {

								JSONObject jsonObject = object.getJSONObject("datas");
								String info = jsonObject.getString("info");
								String id = jsonObject.getString("id");
								String order_sn = jsonObject.getString("order_sn");
								// totalPriceText comes from refreshTotal. Example: base "5" with
								// no top or share fee gives 5 > 0, so the payment screen opens.
								if(Float.parseFloat(totalPriceText)>0){
									
									Intent intent = new Intent();
									intent.setClass(context, AllPayActivity.class);
									intent.putExtra("money",totalPriceText);
									intent.putExtra("info",info);
									intent.putExtra("type","111");
									intent.putExtra("id",id);
									intent.putExtra("order",order_sn);
									intent.putExtra("ordername","本地信息");
									startActivity(intent);
									MYApplication.getInstance().setIntentType(categoryId);
									finish();
								}else{
									context.startActivity(new Intent(context, GeneralDetailActivity2.class).putExtra("id",id).putExtra("info_type","4"));
									UserInfoCache.getInstance(context).setUserInfo("generalContent"+categoryId,"");
									UserInfoCache.getInstance(context).setUserInfo("generalImage"+categoryId,"");
									finish();
								}
							} else {
								showToast2(object.getJSONObject("datas").getString("error"));
							}
						}


					}catch(JSONException e){
						e.printStackTrace();
					}



				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] responseBody, Throwable error) {
					progressDialog.dismiss();
					publishButton.setClickable(true);
					showToast2("服务器访问失败");
				}
			});
		}
	}
	
	/**
	 * Camera uses the app-wide GalleryFinal config. Gallery rebuilds galleryConfig first, so the
	 * number of selectable photos never goes past the free slots.
	 */
	private void showImageSourceDialog() {
		final AlertDialog adlg = new AlertDialog.Builder(context).create();
		adlg.show();
		Window wd = adlg.getWindow();
		wd.setContentView(R.layout.dialog_social_main);
		TextView content1=(TextView) wd.findViewById(R.id.tv_content1);
		content1.setText("拍照");
		content1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				GalleryFinal.openCamera(requestCameraCode, MYApplication.functionConfig, galleryListener);
				adlg.cancel();
			}
		});
		TextView content2=(TextView) wd.findViewById(R.id.tv_content2);
		content2.setText("相册");
		content2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				buildGalleryConfig();
				GalleryFinal.openGalleryMuti(requestGalleryCode, galleryConfig, galleryListener);
				adlg.cancel();
			}

		});

	}

	/**
	 * Adds each returned photo path to the grid as a file Uri. A failure shows the library's
	 * message.
	 */
	@SuppressLint("SdCardPath")
	private GalleryFinal.OnHanlderResultCallback galleryListener=new GalleryFinal.OnHanlderResultCallback() {

		@Override
		public void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList) {
			if (resultList != null) {
				for (int i = 0; i < resultList.size(); i++)
				{
					Uri image= Uri.fromFile(new File(resultList.get(i).getPhotoPath()));
					imageUris.add(image);
				}
				imageAdapter.notifyDataSetChanged();
			
			}
		}

		@Override
		public void onHanlderFailure(int requestCode, String errorMsg) {
			showToast2(errorMsg);

		}
	};
	private FunctionConfig galleryConfig;

	/**
	 * Must run before openGalleryMuti, since galleryConfig stays null until then. Example: 4
	 * images already picked allows 5 more.
	 */
	private void buildGalleryConfig() {
		galleryConfig = new FunctionConfig.Builder()
				.setMutiSelectMaxSize(9-imageUris.size())
				.build();
	}

	private void requestMediaPermissions() {
		AndPermission.with(this)
				.requestCode(100)
				.permission(
						"android.permission.CAMERA",
						"android.permission.READ_EXTERNAL_STORAGE",
						"android.permission.RECORD_AUDIO")
				.callback(this)
				.rationale(new RationaleListener() {
					@Override
					public void showRequestPermissionRationale(int requestCode, final Rationale rationale) {
						com.yanzhenjie.alertdialog.AlertDialog.newBuilder(GeneralNewPublishActivity.this)
								.setTitle("友好提醒")
								.setMessage("允许”示例应用“在你使用该应用时调取你的相机吗？如果再次拒绝你将无法使用拍照及相册功能。")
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
								})
								.show();
					}
				})
				.start();


	}
	
	
	private final int UPDATE_VIEW = 1;
	private final int INIT_PLAEYER = 2;
	private AcodePlayerPublishView playerView;
	/**
	 * Ensures the loading indicator appears only on the first UPDATE_VIEW.
	 */
	private boolean firstLoad = true;
	/**
	 * Built in onActivityResult before UPDATE_VIEW is sent; the handler reads it when that message
	 * runs.
	 */
	PlayerBean playerBean;
	/**
	 * Created as a field on the main thread, so messages run on the UI thread. INIT_PLAEYER
	 * readies the view with the forum's URL. UPDATE_VIEW shows the player, pauses it and loads
	 * playerBean. Both are sent in that order and run in that order.
	 */
	private Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATE_VIEW:
				playerView.setVisibility(View.VISIBLE);
				if(firstLoad){
					playerView.showLoading();
					firstLoad = false;				
				}	
				
				playerView.pausePlayer();
				playerView.readyPlayer(playerBean,context);				
				break;
			case INIT_PLAEYER:
				playerView.readyView(forum.getWeixin_url(),context);
				break;
			default:
				break;
			}
		}
	};
	
	
	/**
	 * Empties topPrices and fetches the options again on each tap. Every entry becomes a Lesson
	 * labelled name/price元. Picking one sets topPrice and its fee; "不置顶" resets them to null and
	 * "0". Both then call refreshTotal. An unparseable body is ignored.
	 */
	private void loadTopTimeOptions() {
		topPrices.clear();
		RequestParams params = new RequestParams();
		params.put("goods_id",4);
		HttpHelper.get("https://api.service.example/xfapi/index.php?act=test&op=get_top_pricing", params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				String temp = new String(responseBody);
				JSONObject object;
				try {
					object = JSON.parseObject(temp);
				} catch (JSONException e) {
					object = null;
				}
				if (object == null) {
					return;
				}
				if(object.getIntValue("code")==200) {
					if (!temp.contains("error")) {

						JSONArray jsonArray = object.getJSONArray("datas");
						final String[] topTimes = new String[jsonArray.size()];
						for (int i = 0; i < jsonArray.size(); i++) {
							JSONObject array = jsonArray.getJSONObject(i);
							Lesson lesson = new Lesson();
							lesson.setId(array.getString("id"));
							lesson.setDuration(array.getString("duration"));
							lesson.setName(array.getString("name"));
							lesson.setPrice(array.getString("price"));
							lesson.setAddtime(array.getString("addtime"));
							topTimes[i] = lesson.getName() + "/" + lesson.getPrice() + "元";
							topPrices.add(lesson);
						}
						new AlertDialog.Builder(context).setTitle("置顶信息时长").setItems(topTimes, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								topTimeView.setText(topTimes[which]);
								topPrice = topPrices.get(which);
								topPriceText = topPrices.get(which).getPrice();
								refreshTotal();
							}
						}).setNegativeButton("不置顶", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								topTimeView.setText("不置顶");
								topPrice = null;
								topPriceText = "0";
								refreshTotal();
								dialog.dismiss();
							}
						}).create().show();

					}else{
						showToast2("获取信息时长错误");
					}
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				showToast2("服务器访问失败...");
			}
		});
	}
	
	
	/**
	 * Empties sharePrices and fetches them again. Every entry becomes a Product labelled
	 * number次/price元. Picking one sets selectedSharePrice and sharePriceText; the negative button
	 * resets them to null and "0". Both then call refreshTotal.
	 */
	private void loadShareFeeOptions() {
		
		sharePrices.clear();
		RequestParams params = new RequestParams();
		params.put("share_yibi_id",4);
		HttpHelper.get("https://api.service.example/xfapi/index.php?act=setting_new&op=getSharePrice", params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				String temp = new String(responseBody);
				JSONObject object = JSON.parseObject(temp);
				if(object.getIntValue("code")==200)
				{
					JSONArray jsonArray=object.getJSONArray("datas");
					final String[] shareFees = new String[jsonArray.size()];
					for(int i = 0; i < jsonArray.size(); i++){
						JSONObject array = jsonArray.getJSONObject(i);
						Product product=new Product();
						product.setId(array.getString("id"));
						product.setName(array.getString("number")+"次/"+array.getString("price")+"元");
						product.setPrice(array.getString("price"));
						product.setShare_yibi_id(array.getString("share_yibi_id"));
						product.setYibi_num(array.getString("yibi_num"));
						shareFees[i] =product.getName();
						sharePrices.add(product);
					}
					new AlertDialog.Builder(context).setTitle("分享费用").setItems(shareFees, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							shareNumView.setText(shareFees[which]);
							selectedSharePrice = sharePrices.get(which);
							sharePriceText = sharePrices.get(which).getPrice();
							refreshTotal();

						}
					}).setNegativeButton("不使用分享费用", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							shareNumView.setText("不使用分享费用");
							selectedSharePrice = null;
							sharePriceText = "0";
							refreshTotal();
							dialog.dismiss();
						}
					}).create().show();

				}
				
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				showToast2("获取信息分类失败");
			}
		});
	}
	
	/**
	 * Called whenever a fee part changes. It shows the base fee, then combines base, top and share
	 * with BigDecimalUtils.add into totalPriceText and the total label.
	 */
	private void refreshTotal() {
		msgMoneyView.setText(priceText);
		String t=BigDecimalUtils.add(priceText,topPriceText);
		totalPriceText = BigDecimalUtils.add(t,sharePriceText);
		moneyView.setText(BigDecimalUtils.add(t,sharePriceText));
	}
	private float price = 0;
	
	@Override
	public void back(View view) {
		finish();
	}

	/**
	 * Dispatches on request code only; resultCode is never checked. Each branch is wrapped in
	 * try/catch, so a picker that returns no data just prints the exception.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		if(requestCode==0){
			try{
				
				data.getStringExtra("cityname");
				
					provinceId=data.getStringExtra("id1");
					cityId=data.getStringExtra("id2");
					districtId=data.getStringExtra("id3");
				
					provinceName=data.getStringExtra("Provincename");
					cityName=data.getStringExtra("CityName");
					districtName=data.getStringExtra("DistrictName");
					
					
					// Names longer than 5 characters are cut to their first 3 plus "...". Example:
					// a 6-character city name shows 3 characters and "...".
					if (cityName.length()>5) {
						shortCityName = (cityName.substring(0, 3) + "...");
					}else{
						shortCityName = cityName;
					}
					if (districtName.length()>5) {
						shortDistrictName = (districtName.substring(0, 3) + "...");
					}else{
						shortDistrictName = districtName;
					}
					regionView.setText(provinceName + " " + shortCityName + " " + shortDistrictName);
				}catch(Exception e){
					e.printStackTrace();
				}
			}else if(requestCode==2){
				try {
					// Video result: show the local media as a thumbnail and register the cover
					// image. Then ready the player and feed it a bean with one line, "标清",
					// pointing at the forum's URL.
					forum = (Forum) data.getSerializableExtra("article");
					videoThumbView.setImageURI(Uri.fromFile(new File(forum.getLocalMedia().getPath())));
					videoDeleteView.setVisibility(View.VISIBLE);
					setCoverImage(Uri.fromFile(new File(forum.getImageUrl())));
					uiHandler.sendEmptyMessage(INIT_PLAEYER);
					playerBean = new PlayerBean();
					playerBean.setUrl("");
					playerBean.setCurrentTime("00:00");
					playerBean.setEndTime("00:00");
					playerBean.setUploadProgress(0);
					playerBean.setImgUrl(forum.getImageUrl());
					ArrayList<String> urls = new ArrayList<>();
					urls.add(forum.getWeixin_url());
					playerBean.setPlayerUrls(urls);
					ArrayList<String> lines = new ArrayList<>();
					lines.add("标清");
					playerBean.setLineNames(lines);
					uiHandler.sendEmptyMessage(UPDATE_VIEW);
				}catch (Exception e){
					e.printStackTrace();
				}

				
			}else if(requestCode==3){
				try {
					addUrl = (AddUrlBean) data.getSerializableExtra("addurl");
					// The thumbnail and delete button are shown only when the result has an image
					// path.
					if (addUrl.getImgpath() != null) {
						linkImageView.setBackground(null);
						linkImageView.setImageURI(Uri.fromFile(new File(addUrl.getImgpath())));
						linkDeleteView.setVisibility(View.VISIBLE);
					}
				}catch (Exception e){
					e.printStackTrace();
				}

			}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
//		选择区域
		case R.id.re_region:
			openRegionPicker();
			break;
		case R.id.re_topTime:
			loadTopTimeOptions();
			break;
//		发布
		case R.id.btn_publish:
			// A mobile_bind of "0" opens the binding screen. "1" posts by flag (1 new, 2 edit).
			// Any other value does nothing.
			if( UserInfoCache.getInstance(context).getUserInfo("mobile_bind").equals("0")){
				startActivity(new Intent(context, LoginBindActivity.class));
			}else if ( UserInfoCache.getInstance(context).getUserInfo("mobile_bind").equals("1")){
				if(flag==1) {
					submitNew();
				}else if(flag==2){
					submitEdit();
				}
			}
			break;

//		选择分类
		case R.id.re_type:
			showTypePicker();
			break;
		case R.id.iv_img:
			// Stops at 9 images, the same limit used by the grid and the gallery config.
			if(imageUris.size()<9) {
				pickMode = "1";
				requestMediaPermissions();
			}
			else {
				showToast2("图片最多可上传9张");
			}
			break;
		case R.id.iv_vedio_img:
			pickMode = "2";
			requestMediaPermissions();
			break;
		// A null forum makes submitNew skip every video field. The player view is hidden and
		// cancelled.
		case R.id.iv_detelvedio:
			forum = null;
			videoThumbView.setImageDrawable(getResources().getDrawable(R.drawable.addvedio));
			videoDeleteView.setVisibility(View.GONE);
			playerView.setVisibility(View.GONE);
			if(playerView!=null)
			{
				playerView.cancel();
			}
			break;
		case R.id.iv_imgurl:
			pickMode = "3";
			requestMediaPermissions();
			break;
		case R.id.iv_detelurl:
			// A null addUrl makes submitNew skip every link field.
			addUrl = null;
			linkImageView.setImageDrawable(getResources().getDrawable(R.drawable.addurl));
			linkDeleteView.setVisibility(View.GONE);
			break;
	
		case R.id.re_share:
			loadShareFeeOptions();
			break;
			
			
		
		default:
			break;
		}
	}

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters: context, general, flag and categoryId must be set before initContent
		// reads them. Draft keys use categoryId, and the General decides between edit and new
		// mode.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_newgeneral_publish);
		context = this;
		
		general = (General) getIntent().getSerializableExtra("data");
		// Defaults to 0, and then the publish button calls neither submit method.
		flag = getIntent().getIntExtra("flag",0);
		tagPublish=getIntent().getStringExtra("tagPublish");
		// In edit mode initContent replaces this id with the General's type id.
		selectedType.setId(getIntent().getStringExtra("typeId"));
		if(general!=null)
		{
			categoryId=general.getCategoryId();
		}
		else
		{
			categoryId=getIntent().getStringExtra("class_id");

		}
		initContent();
		initViews();
		loadPrice();
		
	}

	/**
	 * When the content box can scroll vertically, the parent is told to stop intercepting touches
	 * until ACTION_UP, so the drag scrolls the text. It returns false so the EditText still gets
	 * the event.
	 */
	@Override
	public boolean onTouch(View view, MotionEvent event) 
	{
		if (view.getId() == R.id.et_content) {
			if (CommonUtils.canVerticalScroll(contentEdit)) {
				view.getParent().requestDisallowInterceptTouchEvent(true);
				if (event.getAction() == MotionEvent.ACTION_UP) {
					view.getParent().requestDisallowInterceptTouchEvent(false);
				}
			}
		}
		
		return false;
	}
	
	/**
	 * Posts autoSaveRunnable; onDestroy removes the pending callbacks.
	 */
	Handler autoSaveHandler = new Handler();
	// 每3秒自动保存草稿内容和图片路径
	Runnable autoSaveRunnable = new Runnable() {
		@Override
		public void run() {
			autoSaveHandler.postDelayed(this,3*1000);
			String content =contentEdit.getText().toString();
			UserInfoCache.getInstance(context).setUserInfo("generalContent"+categoryId,content);
			if(imageUris.size()!=0){
				String images ="";
				for(int i =0;i<imageUris.size();i++){
					if(i==imageUris.size()-1){
						images +=imageUris.get(i).getPath();
					}else {
						images +=imageUris.get(i).getPath()+",";

					}
				}

				UserInfoCache.getInstance(context).setUserInfo("generalImage"+categoryId, images);
			}else{
				UserInfoCache.getInstance(context).setUserInfo("generalImage"+categoryId,"");

			}
		}
	};
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removing the callbacks stops the self-rescheduling loop before the fields are set to
		// null.
		autoSaveHandler.removeCallbacks(autoSaveRunnable);
		autoSaveHandler = null;
		autoSaveRunnable = null;
		if(playerView!=null)
		{
			playerView.cancel();
		}
	}

	/**
	 * Ends the analytics page and session and pauses the player, matching onResume.
	 */
	@Override
	protected void onPause() 
	{
		super.onPause();
		MobclickAgent.onPageEnd(tagPublish);
		MobclickAgent.onPause(this);
		if (playerView != null)
			playerView.onPause();
	}
	
	/**
	 * Starts the analytics page and session and resumes the player.
	 */
	@Override
	protected void onResume() 
	{
		super.onResume();
		
		MobclickAgent.onPageStart(tagPublish); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
		if (playerView != null)
			playerView.onResume();
	}
	/**
	 * Shows the images plus a trailing add tile. getCount adds one cell while there are fewer than
	 * 9 Uris. Example: 3 Uris gives 4 cells with the add tile at index 3; 9 Uris gives 9 cells and
	 * no add tile.
	 */
	class ImageGridAdapter extends BaseAdapter {
		Context context;
		List<Uri> uris;
		 LayoutInflater inflater;

		public ImageGridAdapter(Context context, List<Uri> uris) {
			this.context = context;
			this.uris = uris;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			int extra = uris.size();
			return extra < 9 ? extra + 1 : extra;
		}

		@Override
		public Uri getItem(int position) {
			return uris.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		@SuppressLint({ "ViewHolder", "InflateParams" })
		public View getView(final int position, View convertView, ViewGroup parent) {
		

			// A new view is inflated on every call; convertView is not reused.
			View view = inflater.inflate(R.layout.item_car_gridview, null);
			final SimpleDraweeView imageView = (SimpleDraweeView) view.findViewById(R.id.sdv_image);
			ImageView deleteImage = (ImageView) view.findViewById(R.id.iv_delete);

			// The add tile is checked first, so getItem is never asked for the index past the end
			// of the list.
			if (position == uris.size() && uris.size() < 9) {
				deleteImage.setVisibility(View.INVISIBLE);
				imageView.getHierarchy().setPlaceholderImage(R.drawable.icon_add);
			} else {
				imageView.setImageURI(getItem(position));
			}
			imageView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) 
				{
					// Uses the activity's imageUris, the same list instance as uris.
					if (imageUris.size() < 9 && position==imageUris.size()) 
					{
						pickMode="1";
						requestMediaPermissions();
					}
					else
					{
						showImageOptions(position);
					}
				
				}
			});
			deleteImage.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Removes the same position from the General's list and from imageUris,
					// keeping the two aligned for submitEdit.
					if(general!=null&&position<general.getImgs().size())
					{
						general.getImgs().remove(position);
					}
					imageUris.remove(position);
					ImageGridAdapter.this.notifyDataSetChanged();
				}
			});
			return view;
		}

	}

}
