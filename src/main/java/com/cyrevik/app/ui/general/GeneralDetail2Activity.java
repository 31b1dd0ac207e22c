/*
 * Fetches one General from the server, shows its detail page in a WebView, and offers close, edit,
 * delete, republish and share actions on it. onCreate reads the id, isHistory and index extras,
 * then initViews wires the buttons and registers a local receiver, and only then does loadDetail
 * fetch the record and load its detail URL. The general field is the shared state: all three click
 * handlers check it for null, and closeGeneral, deleteGeneral and showShareDialog read from it. A
 * successful close or delete is broadcast so lists can update, a type-2 broadcast switches this
 * screen back to the on-sale layout and reloads, and onDestroy unregisters the receiver.
 */
package com.cyrevik.app.ui.general;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.cyrevik.app.R;
import com.cyrevik.app.activity.BaseActivity;
import com.cyrevik.app.HttpHelper;
import com.cyrevik.app.domain.General;
import com.cyrevik.app.domain.ShareContent;
import com.cyrevik.app.ui.user.UserInfoCache;
import com.cyrevik.app.utils.ToastUtils;
import com.cyrevik.app.widget.ShareDialog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * Detail screen for one General, shown as a web page. The bottom buttons depend on isSell. Close
 * and delete results go out as local broadcasts on the action
 * "com.cyrevik.action.Receiver.General", with "type" 3 or 4 plus the "isHistory" and "index"
 * extras taken from the starting intent.
 */
public class GeneralDetail2Activity extends BaseActivity {


	/**
	 * Visible only in the on-sale state; initViews, closeGeneral and the receiver each toggle it
	 * together with the button labels.
	 */
	private TextView shareView;
	private Button leftButton, rightButton;
	/**
	 * Decides which dialog the left button opens; set from the intent, then cleared by a
	 * successful close and set again by a type-2 broadcast.
	 */
	private boolean isSell = false;
	private WebView webView;
	private Context mContext;
	/**
	 * Each successful loadDetail replaces this with a fresh object, so the edit screen and share
	 * dialog always see the last fetched state.
	 */
	private General general;
	private String generalId;
	/**
	 * isHistory and index are not read by this screen; they are only copied into the close and
	 * delete broadcasts so the sending list can find its row.
	 */
	private boolean isHistory = false;
	private int index = 0;


	/**
	 * Replaces general with a new object only when code is 200 and "datas" holds no "error"
	 * field. Other codes are ignored without a message, and parse exceptions are only printed.
	 */
	private void loadDetail() {
		// The "key" from UserInfoCache identifies the signed-in user to the server, and every
		// request in this class sends it.
		RequestParams params = new RequestParams();
		params.put("id", generalId);
		params.put("key", UserInfoCache.getInstance(mContext).getUserInfo("key"));
		// The handler is built on the main thread, so loopj delivers these callbacks there, which
		// lets them change views and show toasts directly.
		HttpHelper.get("https://api.example/xfapi/index.php?act=local_general&op=general_detail", params, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
				Toast.makeText(mContext, mContext.getResources().getString(R.string.not_connect_to_server), Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(int i, Header[] headers, byte[] bytes) {
				// Decodes with the platform default charset.
				String data = new String(bytes);
				try {
					JSONObject json = JSON.parseObject(data);
					if (json.getIntValue("code") == 200) {
						// An error reply puts an "error" field inside the "datas" object instead
						// of the record fields.
						if (!json.getJSONObject("datas").containsKey("error")) {
							JSONObject object = json.getJSONObject("datas");
							general = new General();
							general.setId(object.getString("id"));
							general.setTitle(object.getString("title"));
							// The content comes from "content_share", and showShareDialog later
							// uses it as the share text.
							general.setContent(object.getString("content_share"));
							JSONArray jsonArray = object.getJSONArray("img");
							// An empty array leaves imgs at General's own default, which
							// showShareDialog's size check then sees.
							if (jsonArray.size() != 0) {
								List<String> imgs = new ArrayList<>();
								for (int j = 0; j < jsonArray.size(); j++) {
									String img = jsonArray.getString(j);
									imgs.add(img);
								}
								general.setImgs(imgs);
							}
							// The contact, area and class fields are stored so that the edit
							// screen opened by rightButton receives a complete object.
							general.setUsrName(object.getString("member_name"));
							general.setUserAvatar(object.getString("member_img"));
							general.setLinkName(object.getString("relation_name"));
							general.setPhone(object.getString("relation_phone"));
							general.setProvinceId(object.getString("areapid"));
							general.setProvince(object.getString("areap"));
							general.setCityId(object.getString("areacid"));
							general.setCity(object.getString("areac"));
							general.setDistrictId(object.getString("areaxid"));
							general.setDistrict(object.getString("areax"));
							general.setAddress(object.getString("detail_address"));
							general.setTypeId(object.getString("class_id"));
							general.setType(object.getString("class_name"));
							general.setCategoryId(object.getString("category_id"));
							general.setCategoryname(object.getString("category_name"));
							// This is the only loadUrl call, so the WebView stays blank until a
							// detail fetch succeeds.
							general.setUrl(object.getString("detail"));
							webView.loadUrl(general.getUrl());
						} else {
							JSONObject j = json.getJSONObject("datas");
							String error = j.getString("error");
							Toast.makeText(mContext, error, Toast.LENGTH_SHORT).show();
						}
					}
				} catch (Exception e) {
					// A parse failure leaves general unchanged, so on the first load the buttons
					// keep showing the loading message.
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_general_detail2);
		// The anonymous listeners and HTTP callbacks use mContext for toasts, dialogs and starting
		// activities.
		mContext = this;
		// general starts as null, so the buttons show a loading message until loadDetail has
		// filled it.
		general = null;
		generalId = getIntent().getStringExtra("generalId");
		isHistory = getIntent().getBooleanExtra("isHistory", false);
		index = getIntent().getIntExtra("index", 0);
		// initViews must run first because loadDetail's success path calls webView.loadUrl on the
		// view that initViews finds.
		initViews();
		loadDetail();
	}


	private void initViews() {

		// The activity registers for the same action it sends, so it also receives its own type-3
		// and type-4 broadcasts, which the receiver ignores.
		receiver = new GeneralDetailReceiver();
		broadcastManager = LocalBroadcastManager.getInstance(mContext);
		intentFilter = new IntentFilter();
		intentFilter.addAction("com.cyrevik.action.Receiver.General");
		broadcastManager.registerReceiver(receiver, intentFilter);

		// On sale: share, close, edit. Otherwise: no share, delete, republish. Closing and
		// republishing switch the labels and this flag.
		isSell = getIntent().getBooleanExtra("isSell", false);
		shareView = (TextView) findViewById(R.id.tv_share);
		leftButton = (Button) findViewById(R.id.btn_left);
		rightButton = (Button) findViewById(R.id.btn_right);
		if (isSell) {
			shareView.setVisibility(View.VISIBLE);
			leftButton.setText("关闭");
			rightButton.setText("编辑");
		} else {
			shareView.setVisibility(View.GONE);
			leftButton.setText("删除");
			rightButton.setText("重新发布");
		}

		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both close and delete send general.getId(), so they wait for the first
				// successful load.
				if (general == null) {
					ToastUtils.showShort(mContext, "数据正在加载,请稍后...");
				} else {
					if (isSell) {
						showCloseDialog();
					} else {
						showDeleteDialog();
					}
				}
			}
		});

		rightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (general == null) {
					ToastUtils.showShort(mContext, "数据正在加载,请稍后...");
				} else {
					Bundle bundle = new Bundle();
					// Edit and republish both open GeneralNewPublishActivity with the whole
					// General as a Serializable under "data" and "flag" set to 2.
					bundle.putSerializable("data", general);
					mContext.startActivity(new Intent(mContext, GeneralNewPublishActivity.class).putExtras(bundle).putExtra("flag", 2));
				}
			}
		});

		webView = (WebView) findViewById(R.id.webView);
		webView.getSettings().setJavaScriptEnabled(true);
		// With caching off, each open fetches the page again and so reflects server-side edits.
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.getSettings().setSupportZoom(false);
		webView.getSettings().setAllowFileAccess(true);
		webView.getSettings().setAllowFileAccess(true); //设置可以访问文件
		webView.getSettings().setUserAgentString("yjsb");
		webView.getSettings().setAllowContentAccess(true);
		webView.setWebChromeClient(new WebChromeClient());
		// A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
		// an external browser.
		webView.setWebViewClient(new WebViewClient());
		shareView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (general == null) {
					ToastUtils.showShort(mContext, "数据正在加载,请稍后...");
				} else {
					showShareDialog();
				}
			}
		});
	}

	private void showCloseDialog() {
		new AlertDialog.Builder(mContext)
				.setMessage("确认关闭")
				.setPositiveButton("确认", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// closeGeneral only starts an asynchronous request, so the dialog closes
						// before the result arrives.
						closeGeneral();
						dialog.dismiss();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).create().show();
	}

	private void showDeleteDialog() {
		new AlertDialog.Builder(mContext)
				.setMessage("确认删除？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						deleteGeneral();
						dialog.dismiss();
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create().show();
	}

	/**
	 * Sends a GET with key and id, and needs an "error"-free body with "datas" true before it
	 * broadcasts type 4, toasts and finishes.
	 */
	private void deleteGeneral() {
		RequestParams params = new RequestParams();
		params.put("key", UserInfoCache.getInstance(mContext).getUserInfo("key"));
		params.put("id", general.getId());
		HttpHelper.get("https://api.example/xfapi/index.php?act=local_general&op=general_del", params, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
				Toast.makeText(mContext, mContext.getResources().getString(R.string.not_connect_to_server), Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(int i, Header[] headers, byte[] bytes) {
				String data = new String(bytes);
				JSONObject json = JSON.parseObject(data);
				// This checks the raw body text for "error", not a JSON key, so the word anywhere
				// in the reply takes the error branch.
				if (!data.contains("error")) {
					boolean isDelete = json.getBooleanValue("datas");
					if (isDelete) {
						Intent intent = new Intent("com.cyrevik.action.Receiver.General");
						intent.putExtra("isHistory", isHistory);
						intent.putExtra("index", index);
						intent.putExtra("type", 4);
						LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
						Toast.makeText(mContext, "删除成功", Toast.LENGTH_SHORT).show();
						// The broadcast goes out before finish so the list has already updated
						// when the user returns to it.
						finish();
					} else {
						Toast.makeText(mContext, "删除失败", Toast.LENGTH_SHORT).show();
					}
				} else {
					JSONObject j = json.getJSONObject("datas");
					String error = j.getString("error");
					Toast.makeText(mContext, error, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Posts status "2" to the edit endpoint; GeneralFragment uses the same value for its closed
	 * tab. Replies whose code is not 200 are dropped without a message.
	 */
	private void closeGeneral() {
		RequestParams params = new RequestParams();
		params.put("key", UserInfoCache.getInstance(mContext).getUserInfo("key"));
		params.put("id", general.getId());
		params.put("status", "2");
		HttpHelper.post("https://api.example/xfapi/index.php?act=local_general&op=general_edit", params, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
				Toast.makeText(mContext, mContext.getResources().getString(R.string.not_connect_to_server), Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(int i, Header[] headers, byte[] bytes) {
				String data = new String(bytes);
				JSONObject json = JSON.parseObject(data);
				if (json.getIntValue("code") == 200) {
					if(!data.contains("error")){
						boolean datas= json.getBoolean("datas");
						if(datas){
						Intent intent = new Intent("com.cyrevik.action.Receiver.General");
						intent.putExtra("isHistory", isHistory);
						intent.putExtra("index", index);
						intent.putExtra("type", 3);
						LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
						// Mirrors the not-on-sale branch of initViews, then loadDetail refetches
						// so general and the page match the closed record.
						isSell = false;
						shareView.setVisibility(View.GONE);
						leftButton.setText("删除");
						rightButton.setText("重新发布");
						loadDetail();
						Toast.makeText(mContext, "关闭成功", Toast.LENGTH_SHORT).show();
						}else{
							Toast.makeText(mContext, "操作失败，请稍候再试。。。", Toast.LENGTH_SHORT).show();
						}
					}else{
						JSONObject object= json.getJSONObject("datas");
						String error= object.getString("error");
						Toast.makeText(mContext,error,Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
	}

	private void showShareDialog() {
		ShareContent share = new ShareContent();
		String url;
		// The first image becomes the share thumbnail; with no images a fixed logo URL is used.
		if (general.getImgs().size() != 0) {
			url = general.getImgs().get(0);
		} else {
			url = "https://api.example/data/upload/delivery/logo.png";
		}
		// Builds the title as category-class; for example, category "Furniture" and class "Sofa"
		// give "Furniture-Sofa".
		String title = general.getCategoryname() + "-" + general.getType();
		share.setId(general.getId());
		share.setTitle(title);
		share.setText(general.getContent());
		share.setImageUrl(url);
		share.setUrl(general.getUrl());
		share.setType("local");
		share.setForumType(1);
		FragmentManager fragmentManager = getSupportFragmentManager();
		ShareDialog dialog = new ShareDialog();
		dialog.show(fragmentManager, null);
		dialog.setData(share);
	}


	private LocalBroadcastManager broadcastManager;
	private IntentFilter intentFilter;
	private GeneralDetailReceiver receiver;

	/**
	 * Only type 2 changes anything here; the other types reach the default branch and are ignored.
	 */
	class GeneralDetailReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			int type = intent.getIntExtra("type", 0);
			switch (type) {
				case 2:
					isSell = true;
					shareView.setVisibility(View.VISIBLE);
					leftButton.setText("关闭");
					rightButton.setText("编辑");
					loadDetail();
					break;
				default:
					break;
			}
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in initViews; registering and unregistering on the same
		// manager instance keeps the receiver from outliving the activity.
		broadcastManager.unregisterReceiver(receiver);
	}
}
