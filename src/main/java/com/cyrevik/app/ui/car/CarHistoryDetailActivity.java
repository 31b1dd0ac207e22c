/*
 * Shows one carpool post that belongs to the current user. It fetches the post by id, builds a Car
 * from the response and loads the post's detail URL in a WebView. The share, edit and delete
 * buttons do nothing until that Car exists. Delete asks for confirmation, calls the delete
 * endpoint and sends a type-4 local broadcast on the "Car" action so lists can drop or reload the
 * row. The activity also listens on that action and fetches the post again when a type-2 message
 * arrives.
 */
package com.cyrevik.app.ui.car;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.RequestParams;
import com.cyrevik.app.R;
import com.cyrevik.app.activity.BaseActivity;
import com.cyrevik.app.domain.Car;
import com.cyrevik.app.domain.ShareContent;
import com.cyrevik.app.http.ApiClient;
import com.cyrevik.app.ui.user.UserInfoCache;
import com.cyrevik.app.utils.DateUtils2;
import com.cyrevik.app.utils.ToastUtils;
import com.cyrevik.app.widget.ShareDialog;

import java.util.ArrayList;
import java.util.List;

public class CarHistoryDetailActivity extends BaseActivity implements View.OnClickListener{

	private WebView webView;
	/**
	 * Post id from the "id" extra; it is sent as the only query parameter of the detail request.
	 */
	private String carId = "";
	/**
	 * Stays null until loadDetail succeeds; onClick checks it before any button action runs.
	 */
	private Car car;
	private Context context;
	private CarHistoryDetailActivity.ReloadReceiver receiver;
	private LocalBroadcastManager broadcastManager;
	private IntentFilter intentFilter;
	/**
	 * isHistory, index and isOwner come from the caller's intent and are only echoed back in the
	 * delete broadcast, so the sending list can find its own row.
	 */
	private boolean isHistory = false;
	private int index = 0;
	private Button editButton;
	private int isOwner = 0;
	
	
	/**
	 * Success needs code 200 and no "error" key in the datas object, so a post field containing
	 * "error" still loads the page.
	 */
	private void loadDetail(){
		// RequestParams.toString() gives an encoded query string such as "id=42", which is
		// appended after the trailing "&" of the URL.
		RequestParams param =  new  RequestParams();
		param.put("id", carId);
		String url = param.toString();
		ApiClient client = new ApiClient();
		client.get("https://api.carpool.example/xfapi/index.php?act=car_pool&op=detail&"
				+url, new ApiClient.ApiCallback() {
					
					@Override
					public void onSuccess(String result) {
						try {
							JSONObject jsonObject;
							JSONArray array;
							jsonObject = JSON.parseObject(result);
							// Any code other than 200 falls through with no message and leaves car
							// unchanged.
							if (jsonObject.getIntValue("code") == 200) {
								if (!(jsonObject.get("datas") instanceof JSONObject) || !jsonObject.getJSONObject("datas").containsKey("error")) {
									jsonObject = jsonObject.getJSONObject("datas");
									car = new Car();
									car.setId(jsonObject.getString("id"));
									car.setType(jsonObject.getString("carp_type"));
									car.setStart(jsonObject.getString("origin"));
									car.setEnd(jsonObject.getString("destination"));
									car.setStartTime(jsonObject.getString("departure_time"));
									car.setCarModel(jsonObject.getString("motorcycle_type"));
									car.setPlaces(jsonObject.getString("seat_num"));
									car.setPrice(jsonObject.getString("price"));
									car.setDescribe(jsonObject.getString("description"));
									car.setLinkMan(jsonObject.getString("relation_name"));
									car.setPhone(jsonObject.getString("relation_phone"));
									car.setTime(jsonObject.getString("addtime"));
									car.setPublishType(jsonObject.getString("info_type"));
									car.setPass(jsonObject.getString("vias"));
									car.setUserId(jsonObject.getString("member_id"));
									car.setUserName(jsonObject.getString("member_name"));
									car.setUrl(jsonObject.getString("detail"));
									car.setUserAvatar(jsonObject.getString("member_img"));
									//获取区域地址
									car.setProvince(jsonObject.getString("areap"));
									car.setProvinceId(jsonObject.getString("areapid"));
									car.setCity(jsonObject.getString("areac"));
									car.setCityId(jsonObject.getString("areacid"));
									car.setDistrict(jsonObject.getString("areax"));
									car.setDistrictId(jsonObject.getString("areaxid"));

									array = jsonObject.getJSONArray("img");
									// An empty "img" array leaves the Car's image list unset
									// rather than assigning an empty list.
									if(array.size() != 0){
										List<String > imgs = new ArrayList<String>();
										for (int i = 0; i < array.size(); i++) {
											imgs.add(array.getString(i));
										}
										car.setImgs(imgs);
									}

									// The page shown comes from the "detail" URL; the parsed
									// fields are kept for the share, edit and delete actions.
									webView.loadUrl(car.getUrl());
								}else {
									jsonObject = jsonObject.getJSONObject("datas");
									showToast2(jsonObject.getString("error"));
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
					}

					@Override
					public void onError(String error) {
						super.onError(error);
					}
				});
	}
	
	/**
	 * onCreate calls this before loadDetail, so the receiver and webView exist by the time the
	 * first response arrives.
	 */
	private void initViews(){
		receiver = new CarHistoryDetailActivity.ReloadReceiver();
		broadcastManager = LocalBroadcastManager
				.getInstance(context);
		intentFilter = new IntentFilter();
		intentFilter
				.addAction("com.cyrevik.action.Receiver.Car");
		broadcastManager.registerReceiver(receiver,
				intentFilter);
		webView = (WebView) findViewById(R.id.webView);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		// LOAD_NO_CACHE makes a reload after an edit fetch the page again instead of showing a
		// cached copy.
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.getSettings().setSupportZoom(false);
		webView.getSettings().setAllowFileAccess(true);
		webView.getSettings().setAllowFileAccess(true);
		webView.getSettings().setUserAgentString("demoapp");
		webView.getSettings().setAllowContentAccess(true);

		webView.setWebChromeClient(new WebChromeClient());
		// With a WebViewClient set, links in the page open inside this WebView instead of being
		// handed to another app.
		webView.setWebViewClient(new WebViewClient());
		findViewById(R.id.btn_right).setOnClickListener(this);
		// The left title button is reused as the edit button and gets its label here.
		editButton = (Button) findViewById(R.id.btn_left);
		editButton.setOnClickListener(this);
		editButton.setText("修改发布");
		findViewById(R.id.iv_share).setOnClickListener(this);
	}

	/**
	 * The share image is the first post image, or the poster's avatar if the post has none.
	 */
	private void showShareDialog(){
		ShareContent shareContent = null;
		shareContent = new ShareContent();
		String url ;
		if (car.getImgs().size() != 0)
		{
			url = car.getImgs().get(0);
		}else {
			url = car.getUserAvatar();
		}
		String content = null;
		// Only publish types "1" and "2" build share text; any other type leaves content null.
		if (car.getPublishType().equals("1"))
		{
			content = "车找人,从"+car.getStart()+"到"+car.getEnd()+ DateUtils2.getTime(car.getStartTime());
		}else if (car.getPublishType().equals("2"))
		{
			content = "人找车,从"+car.getStart()+"到"+car.getEnd()+ DateUtils2.getTime(car.getStartTime());
		}
		shareContent.setId(car.getId());
		shareContent.setTitle("人找车、车找人，拼车成功自动提醒；示例出行拼车，快！");
		shareContent.setText(content);
		shareContent.setImageUrl(url);
		shareContent.setUrl(car.getUrl());
		shareContent.setType("car");
		shareContent.setForumType(2);
		ShareDialog dialog = new ShareDialog();
		dialog.show(getSupportFragmentManager(),null);
		dialog.setData(shareContent);
	}

	/**
	 * The delete request carries the cached user "key" along with the post id.
	 */
	private void delete(){
		RequestParams requestParams = new RequestParams();
		requestParams.put("key", UserInfoCache.getInstance(context).getUserInfo("key"));
		requestParams.put("id" , car.getId());
		String strPamars = requestParams.toString();
		ApiClient client = new ApiClient();
		client.get("https://api.carpool.example/xfapi/index.php?act=car_pool&op=del&"
				+ strPamars, new ApiClient.ApiCallback() {
			@Override
			public void onSuccess(String result) {
				JSONObject jsonObject = null;
				try {
					jsonObject = JSON.parseObject(result);
					if (jsonObject.getIntValue("code") == 200) {
						// This checks the whole raw response for the text "error", not only a key
						// inside datas, as loadDetail does.
						if (!result.contains("error")) {
							// A boolean true in datas means the server removed the post; false
							// shows the failure toast.
							if (jsonObject.getBoolean("datas"))
							{
								Intent i = new Intent("com.cyrevik.action.Receiver.Car");
								i.putExtra("isHistory", isHistory);
								i.putExtra("index" , index);
								// isOwner is added only when the caller passed a non-zero value,
								// so a receiver reading it with a default of 0 sees the same value
								// either way.
								if (isOwner != 0){
									i.putExtra("isOwner" , isOwner);
								}
								// Type 4 tells CarListActivity's receiver to remove the row at
								// index, or to reload when isHistory is true.
								i.putExtra("type", 4);
								LocalBroadcastManager.getInstance(context)
										.sendBroadcast(i);
								showToast2("删除成功");
								finish();
								
								
							}else {
								showToast2("删除失败");
							}
							
						}else {
							jsonObject = jsonObject.getJSONObject("datas");
							showToast2(jsonObject.getString("error"));
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onError(String error) {
				super.onError(error);
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		if (car == null) {
			ToastUtils.showShort(context,"数据正在加载，请稍后...");
			return;
		}else {
		switch (v.getId()) {
		case R.id.iv_share:
			showShareDialog();
			break;
		case R.id.btn_left:
			Bundle bundle = new Bundle();
			bundle.putSerializable("data", car);
			// The publish type string must be numeric, because Integer.valueOf throws on anything
			// else; for example "2" opens the publish screen with type 2.
			startActivity(new Intent(context, CarPublishActivity.class).putExtras(bundle).putExtra("type", Integer.valueOf(car.getPublishType())));
			// The edit screen replaces this one, so a new detail screen is opened to see the
			// edited post.
			finish();
			break;
		case R.id.btn_right:

			// The delete call runs only from the positive button; the negative button just closes
			// the dialog.
			new AlertDialog.Builder(context).setMessage("确认删除").setPositiveButton("确认", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
					delete();
					dialogInterface.dismiss();
				}
			}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
					dialogInterface.dismiss();
				}
			}).create().show();
			
			break;
		default:
			break;
		}
		}
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_car_historydetail);
		context = this;

		carId = getIntent().getStringExtra("id");
		isHistory = getIntent().getBooleanExtra("isHistory", false);
		index = getIntent().getIntExtra("index", 0);
		isOwner = getIntent().getIntExtra("isOwner",0);
		// initViews must run before loadDetail, because the success callback uses webView.
		initViews();
		loadDetail();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering here pairs with the registration in initViews; without it the broadcast
		// manager keeps a reference to a destroyed activity.
		broadcastManager.unregisterReceiver(receiver);
	}
	/**
	 * Only type 2 triggers a refetch; other types on the shared action, including this activity's
	 * own type-4 delete message, are ignored.
	 */
	class ReloadReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			 int type = intent.getIntExtra("type", 0);
			switch (type) {
			case 2:
				loadDetail();
				break;

			default:
				break;
			}
		}
	}

}
