/*
 * Loads one posting by its id, fills the detail screen, and lets the user call, report, share,
 * navigate to either end, or cancel the posting. It also draws the driving route between origin
 * and destination on an AMap map and pages in same-route recommendations. The flow runs like this:
 * onCreate reads the intent extras, initViews wires the listeners and the adapter, then loadDetail
 * fetches the posting. On success, loadDetail stores the coordinates, posts message 2 to the
 * handler to build the map route, and requests recommendation page 1. Phone calls go through a
 * CALL_PHONE permission request with code 100, and its granted callback picks the phone endpoint
 * from phoneMode and infoType. Response handlers copy a non-empty ACCESS-TOKEN header into
 * AppConfig.accessToken.
 */
package com.cyrevik.app.carpool.gfc;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionNo;
import com.yanzhenjie.permission.PermissionYes;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;
import com.cyrevik.app.R;
import com.cyrevik.app.activity.BaseActivity;
import com.cyrevik.app.adapter.RecommendAdapter;
import com.cyrevik.app.AppConfig;
import com.cyrevik.app.HttpHelper;
import com.cyrevik.app.domain.ClassifyItem;
import com.cyrevik.app.overlay.CoordinateUtils;
import com.cyrevik.app.overlay.RouteOverlay;
import com.cyrevik.app.map.MyListView;
import com.cyrevik.app.map.PageListScrollView;
import com.cyrevik.app.ui.LoginActivity;
import com.cyrevik.app.ui.user.UserInfoCache;
import com.cyrevik.app.utils.CommonUtils;
import com.cyrevik.app.utils.DateUtils2;
import com.cyrevik.app.utils.DeviceTokenUtils;
import com.cyrevik.app.utils.MapNavigator;
import com.cyrevik.app.utils.StringUtils;
import com.cyrevik.app.utils.ThrottledClickListener;
import com.cyrevik.app.utils.ToastUtils;
import com.cyrevik.app.widget.MapScroViewContainer;
import com.cyrevik.app.widget.SpreadShareDialog;
import com.cyrevik.app.domain.ShareContent;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * Acts as the click listener for its buttons, the route-search listener and the scroll-to-bottom
 * listener for paging; only the driving route callback does any work.
 */
public class GoodsForCarDetail extends BaseActivity implements View.OnClickListener, RouteSearch.OnRouteSearchListener, PageListScrollView.OnScrollToBottomListener {

	/**
	 * "0" marks someone else's posting and "1" the user's own. It starts as the intent's "type"
	 * extra, and loadDetail overwrites it after comparing member_id with myFxid; it then selects
	 * the recommend and telephone endpoints.
	 */
	private String infoType;
	private ImageView backButton;
	private CircleImageView avatarView;
	 private TextView startNavView;
	 private TextView endNavView;
	private TextView usernameView;
	private TextView typeView;
	private TextView startView;
	private TextView endView;
	private TextView topView;
	private TextView contentView;
	/**
	 * Taken from the intent's "id" extra, and sent as id or info_id by the detail, phone, delete
	 * and report requests and in the share link.
	 */
	private String infoId;
	private Context context;
	private String shareUrl;
	/**
	 * Id of the recommended item whose call button was tapped; getTokenYes reads it only when
	 * phoneMode is "1".
	 */
	private String phoneTargetId;
	private LinearLayout contactLayout;
	private LinearLayout ownerLayout;
	private ImageView callButton;
	private String originName;
	private String destinationName;
	private String originAddress;
	private String destinationAddress;
	/**
	 * The four coordinates stay as the strings the server sent; they are parsed to double only in
	 * the handler and in startNaviGao, each after an emptiness check.
	 */
	private String originLat;
	private String originLng;
	private String destLat;
	private String destLng;
	/**
	 * Set by the report dialog's item click immediately before submitReport reads its id.
	 */
	private ClassifyItem selectedReportType;


	private String phoneMode = "0"; // 电话类型 0 用户  ，1 同路线
	/**
	 * Grows by one entry per server item on each loadReportTypes success; the dialog's clicked
	 * index is used to look up an entry here.
	 */
	private List<ClassifyItem> reportTypes = new ArrayList<>();
	private final int defaultSearchMode = 2;
	private ProgressDialog progressDialog = null;
	private MapView mapView;
	private String departureTime;
	private TextView routeContentView;
	private LatLonPoint startPoint; // 起点
	private LatLonPoint endPoint; // 终点
	private AMap aMap;
	private RouteSearch routeSearch;
	/**
	 * The last driving result that had at least one path.
	 */
	private DriveRouteResult driveRouteResult;
	private TextView startTimeView;
	private TextView recommendView;
	private MyListView listView;
	private MapScroViewContainer mapContainer;
	private String detailPagePath;
	private String shareTitle;
	private PageListScrollView scrollView;
	/**
	 * Paging state: page is the 1-based page sent to the recommend endpoint, and hasMore turns
	 * false once a page returns fewer than pageSize items.
	 */
	private int pageSize = 10;
	private int page = 1;
	private boolean hasMore = true;
	/**
	 * Size of the most recent non-empty page, compared against pageSize to detect the last page.
	 */
	private int lastPageCount = 10;
	/**
	 * Backing list shared with the adapter, so every change here must be followed by
	 * notifyDataSetChanged.
	 */
	protected List<JSONObject> items = new ArrayList<>();
	private RecommendAdapter adapter;
	/**
	 * The current user's fxid from the cache, compared with the posting's member_id to decide
	 * ownership.
	 */
	private String myFxid;
	private JSONObject detailData;
	/**
	 * Item taps on recommendations do nothing.
	 */
	private RecommendAdapter.ItemClickListener itemClickListener = new RecommendAdapter.ItemClickListener() {
		public void myOnClick(int position, View v) {
		}
	};

	/**
	 * The adapter's delete-button callback starts a phone call to the tapped recommended posting
	 * rather than removing anything.
	 */
	private RecommendAdapter.DelClickListener deleteListener = new RecommendAdapter.DelClickListener() {


		public void delOnClick(int position, View v) {
			try {
				// Both fields must be set before the permission request starts, because the
				// granted callback reads them asynchronously.
				phoneMode = "1";
				JSONObject data = items.get(position);
				phoneTargetId = data.getString("id");
				// Request code 100 routes the result to the @PermissionYes(100) and
				// @PermissionNo(100) methods of this activity, which is passed as the callback.
				AndPermission.with(GoodsForCarDetail.this)
						.requestCode(100)
						.permission("android.permission.CALL_PHONE")
						.callback(GoodsForCarDetail.this)
						.rationale(new RationaleListener() {
							@Override
							public void showRequestPermissionRationale(int requestCode, final Rationale executor) {
								// The rationale dialog's positive button resumes the pending
								// request.
								com.yanzhenjie.alertdialog.AlertDialog.newBuilder(GoodsForCarDetail.this)
										.setTitle("友好提醒")
										.setMessage("允许”示例出行“在你使用该应用时拨打电话吗？")
										.setPositiveButton("好", new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												executor.resume();
											}
										})
										.setNegativeButton("不允许", new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												// 如果你终止了请求权限，那么必须调用：
												executor.cancel();
											}
										})
										.show();
							}
						}).start();
			} catch (Exception e) {
				// Any exception, such as a position outside items, is only printed and no call is
				// made.
				e.printStackTrace();
			}
		}
	};
	/**
	 * Handles message 2, which loadDetail posts once the coordinates are stored, so map setup runs
	 * after that response callback returns; other message codes are ignored.
	 */
	private Handler handler =new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what){
				case 2:
					// With any coordinate missing, the map is skipped and a toast is shown instead
					// of letting parseDouble throw.
					if ( StringUtils.isEmpty(originLat)|| StringUtils.isEmpty(originLng)|| StringUtils.isEmpty(destLat)|| StringUtils.isEmpty(destLng)) {
						ToastUtils.showShort(context,"地图加载失败");
						return;
					}
					startPoint = new LatLonPoint(Double.parseDouble(originLat), Double.parseDouble(originLng));
					endPoint =new LatLonPoint(Double.parseDouble(destLat), Double.parseDouble(destLng));
					// initRouteSearch has to come first because it obtains aMap and creates
					// routeSearch, which the next two calls use.
					initRouteSearch();
					addMarkers();
					// Route type 2 selects the driving query; 0 is passed through as the drive
					// mode.
					searchRouteResult(2, 0);
					break;
			}
		}
	};

	/**
	 * Appends the objects in array order, then refreshes the adapter once rather than once per
	 * item.
	 */
	private void addItems(JSONArray addItems) {
		for (int i = 0; i < addItems.size(); i++) {
			JSONObject o =addItems.getJSONObject(i);
			items.add(o);
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * Asks the server for the phone number behind the given posting id; with code 0 the "data"
	 * string is handed to dialPhone.
	 */
	private void requestPhone(String url, String id) {
		RequestParams params = new RequestParams();
		params.put("id", id);
		HttpHelper.get(url, params, new AsyncHttpResponseHandler() {
			@Override
			@SuppressWarnings("deprecation")
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				for (Header header : headers) {
					if (header.getName().equals("ACCESS-TOKEN")) {
						if (!StringUtils.isEmpty(header.getValue()))
							AppConfig.accessToken = header.getValue();
					}
				}
				// Decodes the body with the platform default charset before JSON parsing.
				String body = new String(response);
				JSONObject jsonObject = JSON.parseObject(body);
				int code =jsonObject.getIntValue("code");
				if (code == 0) {
					String tel =jsonObject.getString("data");
					dialPhone(tel);
				} else if (code == 1001) {
					// Code 1001 triggers a token refresh; the phone request is not retried here.
					DeviceTokenUtils.gettoken(context);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
			}
		});
	}

	/**
	 * Must run after setContentView and after context is assigned, since the adapter is built with
	 * context.
	 */
	private void initViews(){
		contactLayout =(LinearLayout)findViewById(R.id.ll_1);
		ownerLayout =(LinearLayout)findViewById(R.id.ll_2);
		routeContentView =(TextView) findViewById(R.id.route_content);
		backButton =(ImageView)findViewById(R.id.iv_cell);
		callButton =(ImageView)findViewById(R.id.tv_call);
		callButton.setOnClickListener(this);
		avatarView =(CircleImageView)findViewById(R.id.iv_avatar);
		startNavView =(TextView)findViewById(R.id.tv_startNav);
		endNavView =(TextView)findViewById(R.id.tv_endNav);
		usernameView =(TextView)findViewById(R.id.tv_username);
		typeView =(TextView)findViewById(R.id.tv_type);
		startView =(TextView)findViewById(R.id.tv_start);
		endView =(TextView)findViewById(R.id.tv_end);
		topView =(TextView)findViewById(R.id.tv_top);
		contentView =(TextView)findViewById(R.id.tv_content);
		recommendView =(TextView)findViewById(R.id.tv_tuijian);
		startTimeView =(TextView)findViewById(R.id.tv_start_time);
		startNavView.setOnClickListener(this);
		endNavView.setOnClickListener(this);
		backButton.setOnClickListener(this);

		scrollView =(PageListScrollView)findViewById(R.id.scrollView) ;

		scrollView.setOnScrollToBottomListener(this);
		mapContainer =(MapScroViewContainer)findViewById(R.id.map_container);
		mapContainer.setScrollView(scrollView);

		listView =(MyListView)findViewById(R.id.listview) ;
		listView.setFocusable(false);
		adapter = new RecommendAdapter(context, items, itemClickListener, deleteListener);
		listView.setAdapter(adapter);


		findViewById(R.id.btn_quxiao).setOnClickListener(this);
		findViewById(R.id.re_jubao).setOnClickListener(this);
		findViewById(R.id.btn_share).setOnClickListener(this);
		findViewById(R.id.btn_share2).setOnClickListener(this);
		// Sets phoneMode to "0" so the granted callback dials the number of the posting shown on
		// this screen, using infoId; this button does not pass through the checkLogin gate in
		// onClick.
		findViewById(R.id.btn_phone).setOnClickListener(new ThrottledClickListener() {
			@Override
			public void onMultiClick(View v) {
				phoneMode = "0";
				AndPermission.with(GoodsForCarDetail.this)
				.requestCode(100)
				.permission("android.permission.CALL_PHONE")
				.callback(GoodsForCarDetail.this)
				.rationale(new RationaleListener() {
					@Override
					public void showRequestPermissionRationale(int requestCode, final Rationale executor) {
						com.yanzhenjie.alertdialog.AlertDialog.newBuilder(GoodsForCarDetail.this)
								.setTitle("友好提醒")
								.setMessage("允许”示例出行“在你使用该应用时拨打电话吗？")
								.setPositiveButton("好", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										executor.resume();
									}
								})
								.setNegativeButton("不允许", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// 如果你终止了请求权限，那么必须调用：
										executor.cancel();
									}
								})
								.show();
					}
				}).start();
			}
		});

		// This uses the intent's type, before loadDetail recomputes infoType; the later
		// recomputation only toggles contactLayout, ownerLayout and callButton, not these two
		// buttons.
		if ("0".equals(infoType)) {
			recommendView.setText("同线路推荐");
		} else {
			recommendView.setText("同线路推荐");
			findViewById(R.id.btn_phone).setVisibility(View.GONE);
			findViewById(R.id.re_jubao).setVisibility(View.GONE);
		}
	}

	/**
	 * Fetches the posting and, on code 0, fills the fields and views. Coordinates and
	 * departureTime are stored before the handler message and the recommend request, because both
	 * read them.
	 */
	private void loadDetail() {
		RequestParams params = new RequestParams();
		params.put("id", infoId);
		HttpHelper.get("https://cabs.carpool.example/mobile/info/gfc/index", params, new AsyncHttpResponseHandler() {
			@Override
			@SuppressWarnings("deprecation")
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				for (Header header : headers) {
					if (header.getName().equals("ACCESS-TOKEN")) {
						if (!StringUtils.isEmpty(header.getValue()))
							AppConfig.accessToken = header.getValue();
					}
				}
				String body = new String(response);
				try {
					JSONObject jsonObject = JSON.parseObject(body);
					int code =jsonObject.getIntValue("code");
					if (code == 0) {
						// If "data" is missing, the resulting NullPointerException lands in the
						// catch below and nothing further is shown.
						detailData =jsonObject.getJSONObject("data");
						shareUrl =detailData.getString("share_url");
						final String avatar =detailData.getString("avatar");
						originAddress =detailData.getString("origin");
						originName =detailData.getString("oname");
						destinationName =detailData.getString("dname");
						destinationAddress =detailData.getString("destination");
						originLng =detailData.getString("olng");
						originLat =detailData.getString("olat");
						destLng =detailData.getString("dlng");
						destLat =detailData.getString("dlat");
						usernameView.setText(detailData.getString("contacts"));
						typeView.setText(detailData.getString("tips"));
						startView.setText(detailData.getString("origin"));
						endView.setText(detailData.getString("destination"));
						// The departure string is formatted once for display and also kept,
						// because loadRecommend sends this same formatted value as its departure
						// parameter.
						departureTime = DateUtils2.getTime(detailData.getString("departure"));
						startTimeView.setText(DateUtils2.getTime(detailData.getString("departure")));
						AppConfig.imageLoader.displayImage(avatar, avatarView);
						String content =detailData.getString("description");
						if (StringUtils.isEmpty(content)) {
							contentView.setVisibility(View.GONE);
						} else {
							contentView.setVisibility(View.VISIBLE);
							contentView.setText(content);
						}

						// Only the exact value "0" hides the top marker; any other value,
						// including a missing one, shows it.
						if ("0".equals(detailData.getString("top"))) {
							topView.setVisibility(View.GONE);
						} else {
							topView.setVisibility(View.VISIBLE);
						}

						// 如果是自己的信息，则不能拨打电话
						if (detailData.getString("member_id").equals(myFxid)) {
							infoType = "1";    // 自己的信息
							contactLayout.setVisibility(View.GONE);
							ownerLayout.setVisibility(View.VISIBLE);
							callButton.setVisibility(View.GONE);
						} else {        // 别人的信息
							callButton.setVisibility(View.VISIBLE);
							contactLayout.setVisibility(View.VISIBLE);
							ownerLayout.setVisibility(View.GONE);
							infoType = "0";
						}

						// Example: with origin "A" and destination "B", the title becomes "[货找车]",
						// then the getTime22 form of the departure, then " 从 A 到 B".
						shareTitle = "[货找车]" + DateUtils2.getTime22(detailData.getString("departure")) + " 从 "
								+ detailData.getString("origin") + " 到 "
								+ detailData.getString("destination");

						// Path built from the posting id plus the cached fxid of the current user
						// as smid.
						detailPagePath = "pages/publish/info_detial?typestr=people&id=" + infoId + "&smid=" + UserInfoCache.getInstance(context).getUserInfo("fxid");
						handler.sendEmptyMessage(2);
						// The user's own posting ("1") gets recommendations from the cfg endpoint
						// and others' postings from the gfc endpoint; getTokenYes mirrors this
						// choice when calling a recommended item.
						if ("0".equals(infoType)) {
							loadRecommend("https://cabs.carpool.example/mobile/info/gfc/recommend");
						} else {
							loadRecommend("https://cabs.carpool.example/mobile/info/cfg/recommend");
						}
					} else if (code == 1001) {
						DeviceTokenUtils.gettoken(context);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
				// A failed detail request leaves the views unfilled and the map and
				// recommendations unloaded.
				showToast2("获取货找车详情访问失败");
			}
		});
	}

	/**
	 * ACTION_DIAL opens the dialer with "tel:" plus the number filled in; the user still has to
	 * press call.
	 */
	private void dialPhone(String tel) {
		final Intent intent = new Intent(Intent.ACTION_DIAL);
		final Uri data = Uri.parse("tel:" + tel);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setData(data);
		startActivity(intent);
	}

	/**
	 * Fetches report categories on every tap, with classify 1 and cates 7, and shows them in a
	 * list dialog. The names array is filled in the same order as the entries appended to
	 * reportTypes.
	 */
	private void loadReportTypes() {
		RequestParams params = new RequestParams();
		params.put("classify", "1");
		params.put("cates", "7");
		HttpHelper.get("https://cabs.carpool.example/mobile/info/rptypes", params, new AsyncHttpResponseHandler() {
			@Override
			@SuppressWarnings("deprecation")
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				for (Header header : headers) {
					if (header.getName().equals("ACCESS-TOKEN")) {
						if (!StringUtils.isEmpty(header.getValue()))
							AppConfig.accessToken = header.getValue();
					}
				}
				String body = new String(response);
				JSONObject jsonObject = JSON.parseObject(body);
				int code =jsonObject.getIntValue("code");
				if (code == 0) {
					final JSONArray array =jsonObject.getJSONArray("data");
					ClassifyItem classifyItem = null;
					JSONObject object = null;
					// This local array shadows the items field inside this method and holds only
					// the dialog labels.
					String[] items = new String[array.size()];
					for (int i = 0; i < array.size(); i++) {
						object =array.getJSONObject(i);
						classifyItem = new ClassifyItem();
						classifyItem.setId(object.getString("id"));
						classifyItem.setName(object.getString("name"));
						classifyItem.setClassify(object.getString("classify"));
						classifyItem.setCreate_time(object.getString("create_time"));
						items[i] = classifyItem.getName();
						reportTypes.add(classifyItem);
					}
					new AlertDialog.Builder(context)
							.setTitle("举报信息类型")
							.setItems(items, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									selectedReportType = reportTypes.get(which);
									submitReport();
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
				} else if (code == 1001) {
					DeviceTokenUtils.gettoken(context);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
			}
		});
	}

	/**
	 * Requests one page of same-route postings. Origin and destination coordinates are sent only
	 * when their longitude is non-empty, and the page size is fixed at 10 to match pageSize.
	 */
	private void loadRecommend(String url) {
		RequestParams params = new RequestParams();
		if (!StringUtils.isEmpty(originLng)) {
			params.put("olng", originLng);
			params.put("olat", originLat);
		}
		if (!StringUtils.isEmpty(destLng)) {
			params.put("dlng", destLng);
			params.put("dlat", destLat);
		}
		params.put("departure", departureTime);
		params.put("page", page);
		params.put("pagesize", "10");
		params.toString();
		HttpHelper.get(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
				listView.loadComplete();
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				for (Header header : headers) {
					if (header.getName().equals("ACCESS-TOKEN")) {
						if (!StringUtils.isEmpty(header.getValue()))
							AppConfig.accessToken = header.getValue();
					}
				}
				String body = new String(response);
				try {
					JSONObject jsonObject = JSON.parseObject(body);
					int code =jsonObject.getIntValue("code");
					if (code == 0) {
						JSONObject object =jsonObject.getJSONObject("data");
						JSONArray array =object.getJSONArray("list");
						if (array != null && array.size() != 0) {
							// Example: page 1 returns 10 items, so paging stays open; page 2
							// returns 4, and since 4 < 10, finishLoading clears hasMore and stops
							// the loading footer.
							lastPageCount = array.size();
							// Page 1 replaces the list. The first page is requested from
							// loadDetail without startLoading, so a full first page has no footer
							// to stop.
							if (page == 1) {
								items.clear();
								addItems(array);
								if (lastPageCount < pageSize) {
									finishLoading();
								}
							} else {
								addItems(array);
								if (lastPageCount < pageSize) {
									finishLoading();
								} else {
									listView.loadComplete();
								}
							}
						} else {
							// An empty first page clears the list and changes the heading, using
							// one text for others' postings and another for the user's own.
							if (page == 1) {
								if ("0".equals(infoType)) {
									recommendView.setText("暂无同线路推荐");
								} else {
									recommendView.setText("请等待司机联系");
								}
								items.clear();
								adapter.notifyDataSetChanged();
							} else {
								// An empty later page only stops the footer; hasMore is left
								// unchanged.
								listView.loadComplete();
							}
						}
					} else if (code == 1001) {
						DeviceTokenUtils.gettoken(context);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}


	/**
	 * Cancels the posting by POSTing info_id. On code 0 it returns result code 100 with a "data"
	 * extra and closes the screen; other codes, including 1001, are ignored.
	 */
	private void delete() {
		RequestParams params = new RequestParams();
		params.put("info_id", infoId);
		HttpHelper.post("https://cabs.carpool.example/mobile/info/gfc/delinfo", params, new AsyncHttpResponseHandler() {
			@SuppressWarnings("deprecation")
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				for (Header header : headers) {
					if (header.getName().equals("ACCESS-TOKEN")) {
						if (!StringUtils.isEmpty(header.getValue()))
							AppConfig.accessToken = header.getValue();
					}
				}
				String body = new String(response);
				try {
					JSONObject jsonObject = JSON.parseObject(body);
					int code =jsonObject.getIntValue("code");
					if (code == 0) {
						ToastUtils.showLong(context,"已取消行程");
						Intent intent = new Intent();
						intent.putExtra("data", "aaa");
						setResult(100, intent);
						finish();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
			}
		});
	}


	/**
	 * Needs selectedReportType set; it sends the posting id, cates 7 and the chosen type id, and
	 * shows the server's "data" string as a toast on success.
	 */
	private void submitReport() {
		RequestParams params = new RequestParams();
		params.put("info_id", infoId);
		params.put("cates", "7");
		params.put("type", selectedReportType.getId());
		HttpHelper.post("https://cabs.carpool.example/mobile/info/report", params, new AsyncHttpResponseHandler() {
			@SuppressWarnings("deprecation")
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				for (Header header : headers) {
					if (header.getName().equals("ACCESS-TOKEN")) {
						if (!StringUtils.isEmpty(header.getValue()))
							AppConfig.accessToken = header.getValue();
					}
				}
				String body = new String(response);
				JSONObject jsonObject = JSON.parseObject(body);
				int code =jsonObject.getIntValue("code");
				if (code == 0) {
					String msg =jsonObject.getString("data");
					showToast2(msg);
				} else if (code == 1001) {
					DeviceTokenUtils.gettoken(context);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
			}
		});
	}


	/**
	 * 在地图上添加marker
	 */
	private void addMarkers() {
		// Requires aMap, startPoint and endPoint, which the handler sets just before calling this;
		// the aMap.clear in onDriveRouteSearched later removes these markers.
		aMap.addMarker(new MarkerOptions()
				.position(CoordinateUtils.convertToLatLng(startPoint))
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.start)));
		aMap.addMarker(new MarkerOptions()
				.position(CoordinateUtils.convertToLatLng(endPoint))
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.end)));
	}

	/**
	 * aMap is fetched once and reused, while a new RouteSearch with this activity as listener is
	 * created on every call.
	 */
	private void initRouteSearch() {
		if (aMap == null) {
			aMap = mapView.getMap();
		}
		routeSearch = new RouteSearch(this);
		routeSearch.setRouteSearchListener(this);
	}


	/**
	 * Reacts only when the permission is permanently denied, offering a settings dialog under the
	 * same code 100; a plain denial does nothing.
	 */
	@PermissionNo(100)
	private void getTokenNo(List<String> permissions) {
		// 权限申请失败。
		if (AndPermission.hasAlwaysDeniedPermission(this, permissions)) {
			AndPermission.defaultSettingDialog(this, 100)
					.setTitle("权限申请失败")
					.setMessage("您拒绝了我们拨打电话的权限，请去设置中授权")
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
	 * phoneMode "0" calls the posting on this screen. Otherwise it calls the tapped recommendation
	 * through the endpoint that matches where loadRecommend got that item: cfg for the user's own
	 * posting, gfc for others.
	 */
	@PermissionYes(100)
	private void getTokenYes(List<String> permissions) {
		if ("0".equals(phoneMode)) {
			requestPhone("https://cabs.carpool.example/mobile/info/gfc/telephone", infoId);
		} else {
			if ("1".equals(infoType)) {
				requestPhone("https://cabs.carpool.example/mobile/info/cfg/telephone", phoneTargetId);
			} else {
				requestPhone("https://cabs.carpool.example/mobile/info/gfc/telephone", phoneTargetId);
			}
		}
	}


	/**
	 * Reuses one dialog instance; searchRouteResult shows it and onDriveRouteSearched dismisses
	 * it.
	 */
	@SuppressWarnings("deprecation")
	private void showProgress() {
		if(progressDialog == null){
			progressDialog =new ProgressDialog(this);
		}
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setIndeterminate(false);
		progressDialog.setCancelable(true);
		progressDialog.setMessage("正在搜索");
		progressDialog.show();
	}

	private void hideProgress(){
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	/**
	 * Repeats the callers' check. Besides ending paging, it resets page to 1.
	 */
	private void finishLoading() {
		if (lastPageCount < pageSize) {
			hasMore = false;
			listView.loadComplete();
			page = 1;
		}
	}


	/**
	 * The WeChat link carries the posting id, cates=7 and the cached agent_id; the title comes
	 * from loadDetail, so it is null if the detail has not loaded.
	 */
	private void showShareDialog() {
		ShareContent content = new ShareContent();
		content.setTitle(shareTitle);
		content.setText("顺风车快车出租车，随叫随到；火车机票汽车票，人人出行都需要");
		content.setImageUrl("https://cabs.carpool.example/icon/emergence/gfc.png");
		content.setWeixin_url("https://ncweb.carpool.example/cabs/detail?info_id=" + infoId + "&cates=7&agent_id="
				+ UserInfoCache.getInstance(context).getUserInfo("agent_id"));
		FragmentManager fm = getSupportFragmentManager();
		final SpreadShareDialog dialog = new SpreadShareDialog();
		dialog.show(fm, null);
		dialog.setData(content);
	}

	/**
	 * Only driving queries are issued, so the bus, ride and walk callbacks stay empty.
	 */
	@Override
	public void onBusRouteSearched(BusRouteResult result, int rCode) {
	}


	/**
	 * Every button routed here first requires checkLogin to pass; otherwise LoginActivity is
	 * opened and the tapped action is dropped.
	 */
	@Override
	public void onClick(View v) {
		if (CommonUtils.checkLogin(context)) {
			switch (v.getId()) {
				case R.id.btn_share:    // 分享
					showShareDialog();
					break;
				case R.id.btn_share2:    // 分享
					showShareDialog();
					break;
				case R.id.tv_startNav: // 起点导航
					startNaviGao(originLat,originLng,originAddress);

					break;
				case R.id.tv_endNav: // 终点导航
					startNaviGao(destLat,destLng,destinationAddress);
					break;
				case R.id.re_jubao: // 举报
					loadReportTypes();
					break;
				case R.id.iv_cell:
					finish();
					break;
				case R.id.tv_call: // 拨打电话
					// Same flow as the phone button in initViews: mode "0" dials the posting on
					// this screen once permission is granted.
					phoneMode = "0";
					AndPermission.with(this)
							.requestCode(100)
							.permission("android.permission.CALL_PHONE")
							.callback(this)
							.rationale(new RationaleListener() {
								@Override
								public void showRequestPermissionRationale(int requestCode, final Rationale executor) {
									com.yanzhenjie.alertdialog.AlertDialog.newBuilder(GoodsForCarDetail.this)
											.setTitle("友好提醒")
											.setMessage("允许”示例出行“在你使用该应用时拨打电话吗？")
											.setPositiveButton("好", new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													executor.resume();
												}
											})
											.setNegativeButton("不允许", new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													// 如果你终止了请求权限，那么必须调用：
													executor.cancel();
												}
											})
											.show();
								}
							}).start();
					break;
				case R.id.btn_quxiao:
					delete();
					break;
				default:
					break;
			}
		} else {
			startActivity(new Intent(context, LoginActivity.class));
		}
	}

	/**
	 * The order matters: the layout before findViewById, mapView.onCreate before any map use,
	 * context and infoType before initViews, and loadDetail last.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gfc_detail);
		context =this;
		mapView =(MapView) findViewById(R.id.route_map);
		mapView.onCreate(savedInstanceState);// 此方法必须调用
		infoId =getIntent().getStringExtra("id");
		infoType =getIntent().getStringExtra("type");
		myFxid =UserInfoCache.getInstance(context).getUserInfo("fxid");
		initViews();
		loadDetail();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}

	/**
	 * rCode 1000 is AMap's success code. Only the first path is drawn, and an empty non-null path
	 * list shows nothing.
	 */
	@Override
	public void onDriveRouteSearched(DriveRouteResult result, int rCode) {
		hideProgress();
		aMap.clear();// 清理地图上的所有覆盖物
		if (rCode == 1000) {
			if (result != null && result.getPaths() != null) {
				if (result.getPaths().size() > 0) {
					driveRouteResult = result;
					final DrivePath drivePath =driveRouteResult.getPaths().get(0);
					if (drivePath == null) {
						return;
					}
					RouteOverlay drivingRouteOverlay = new RouteOverlay(
							context, aMap, drivePath,
							driveRouteResult.getStartPos(),
							driveRouteResult.getTargetPos(), null);
					drivingRouteOverlay.setNodeIconVisibility(false);//设置节点marker是否显示
					drivingRouteOverlay.setIsColorfulline(true);//是否用颜色展示交通拥堵情况
					drivingRouteOverlay.removeFromMap();
					drivingRouteOverlay.addToMap();
					drivingRouteOverlay.zoomToSpan();
					// Example: 12345 m over 1830 s gives "12.345km", and integer division gives 30
					// minutes.
					float distance =drivePath.getDistance()/1000.0F;
					long duration =drivePath.getDuration()/60;
					routeContentView.setText("里程："+distance+"km    时间：约"+duration+"分钟");

				} else if (result != null && result.getPaths() == null) {
					showToast2( "对不起，没有搜索到相关数据！");
				}

			} else {
				showToast2("对不起，没有搜索到相关数据！");
			}
		} else {
			// Any other result code is shown raw as the toast text.
			showToast2(""+rCode);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}


	@Override
	public void onRideRouteSearched(RideRouteResult result, int rCode) {

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	public void onWalkRouteSearched(WalkRouteResult result, int rCode) {
	}

	/**
	 * Only routeType 2, driving, is handled; mode is the drive strategy passed to the query.
	 */
	public void searchRouteResult(int routeType, int mode) {
		if (startPoint == null) {
			showToast2("定位中，稍后再试...");
			return;
		}
		if (endPoint == null) {
			showToast2( "终点未设置");
		}
		showProgress();
		final RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(startPoint, endPoint);
		if (routeType == 2) {// 驾车路径规划
			RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(fromAndTo, mode, null, null, "");// 第一个参数表示路径规划的起点和终点，第二个参数表示驾车模式，第三个参数表示途经点，第四个参数表示避让区域，第五个参数表示避让道路
			routeSearch.calculateDriveRouteAsyn(query);// 异步路径规划驾车模式查询
		}
	}

	/**
	 * Apps are tried in order: Gaode, Baidu, Tencent. A null or empty coordinate, which is the
	 * case before loadDetail has filled them in, shows a message and opens nothing.
	 */
	public void startNaviGao(String lat,String lng,String address){
		if (StringUtils.isEmpty(lat) || StringUtils.isEmpty(lng)) {
			showToast2("地图加载失败");
			return;
		}
		if(MapNavigator.isGdMapInstalled()){ // 安装了高德地图
			MapNavigator.openGaoDeNavi(context,0,0,null,Double.valueOf(lat),Double.valueOf(lng),address);
		}else if(MapNavigator.isBaiduMapInstalled()){ // 安装了百度地图
			MapNavigator.openBaiDuNavi(context,0,0,null,Double.valueOf(lat),Double.valueOf(lng),address);
		}else if(MapNavigator.isTencentMapInstalled()){ // 安装了腾讯地图
			MapNavigator.openTencentMap(context,0,0,null,Double.valueOf(lat),Double.valueOf(lng),address);
		}else{
			showToast2("尚未安装地图");
		}
	}

	@Override
	public void onScrollBottomListener(boolean isbottom) {
		// Fires only while more pages exist, the view is at the bottom and no load is running.
		// startLoading marks the footer busy so repeated bottom events during the 1.5 s delay do
		// not queue more requests.
		if (hasMore && isbottom) {
			if (!listView.isLoading()) {
				listView.startLoading();
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						// The page number is advanced inside the delayed task, just before the
						// request that uses it.
						page++;
						if ("1".equals(infoType)) {
							loadRecommend("https://cabs.carpool.example/mobile/info/cfg/recommend");
						} else {
							loadRecommend("https://cabs.carpool.example/mobile/info/gfc/recommend");
						}
					}
				}, 1500);
			}
		}
	}
}
