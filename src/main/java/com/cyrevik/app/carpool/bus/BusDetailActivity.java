/*
 * Shows one dedicated-line coach route, chosen by the "id" intent extra. A signed-in user can
 * comment on it, reply, delete comments, report it, call the operator, navigate to either end, and
 * open ticket purchase for it or for a recommended route. onCreate binds views and fetches the
 * route detail. That response fills the first card, the stop grid and the coordinate fields, posts
 * a handler message that marks both ends and starts an AMap driving search drawn in
 * onDriveRouteSearched, and then requests the recommended route. Comments load from page 1 in
 * onResume and page onward at the scroll bottom, with currentPage, hasMore and lastCount shared by
 * loadComments, markNoMoreComments and onScrollBottomListener. Each success callback copies a
 * non-empty ACCESS-TOKEN header into AppConfig.accessToken and asks DeviceTokenUtils for a token
 * when the body code is 1001.
 */
package com.cyrevik.app.carpool.bus;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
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
import com.cyrevik.app.adapter.CommentAdapter2;
import com.cyrevik.app.AppConfig;
import com.cyrevik.app.overlay.CoordinateUtils;
import com.cyrevik.app.overlay.RouteOverlay;
import com.cyrevik.app.HttpHelper;
import com.cyrevik.app.domain.BusLineBean;
import com.cyrevik.app.domain.ClassifyItem;
import com.cyrevik.app.map.CarComentActivity;
import com.cyrevik.app.domain.Fourmss;
import com.cyrevik.app.map.NestedExpandaleList;
import com.cyrevik.app.map.PageListScrollView;
import com.cyrevik.app.ui.LoginActivity;
import com.cyrevik.app.ui.LoginBindActivity;
import com.cyrevik.app.ui.user.UserInfoCache;
import com.cyrevik.app.utils.CommonUtils;
import com.cyrevik.app.utils.DeviceTokenUtils;
import com.cyrevik.app.utils.MapNavigator;
import com.cyrevik.app.utils.StringUtils;
import com.cyrevik.app.utils.ThrottledClickListener;
import com.cyrevik.app.widget.ExpandGridView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 专线客车路线详情
 */
public class BusDetailActivity extends BaseActivity implements
		View.OnClickListener, AMap.InfoWindowAdapter, AMap.OnInfoWindowClickListener,
		AMap.OnMapClickListener, AMap.OnMarkerClickListener, RouteSearch.OnRouteSearchListener,
		PageListScrollView.OnScrollToBottomListener {
	/**
	 * The MapView must get onCreate, onResume, onPause, onDestroy and onSaveInstanceState
	 * forwarded from the activity; map is taken from it once, in initMap.
	 */
	private MapView mapView;
	private AMap map;

	private LinearLayout waystationLayout;
	private ExpandGridView waystationGrid;
	private WaystationAdapter waystationAdapter;

	private RelativeLayout recommendLayout;
	private TextView recommendText;
	/**
	 * Created in initMap with this activity as listener, so results arrive in
	 * onDriveRouteSearched; driveRoute keeps the last result that had at least one path.
	 */
	private RouteSearch routeSearch;
	private DriveRouteResult driveRoute;
	/**
	 * Built in the handler from the coordinate strings below; searchRouteResult returns early
	 * while startPoint is null.
	 */
	private LatLonPoint startPoint;
	private LatLonPoint endPoint;

	private TextView routeContent;

	private NestedExpandaleList expandableList;
	private PageListScrollView scrollView;
	private CommentAdapter2 commentAdapter;
	/**
	 * Raw coordinate and name strings from the detail response; they feed both the map points and
	 * startNaviGao and stay null until loadDetail succeeds.
	 */
	private String startLng;
	private String startLat;
	private String endLng;
	private String endLat;
	private String startName;
	private String endName;
	private String shareUrl;
	private CircleImageView avatarImage;
	private CircleImageView avatarImage2;
	private EditText commentEdit;
	private Button sendButton;
	private RelativeLayout commentLayout;
	/**
	 * Reply target: copied from the tapped comment's info_id and id, then sent by postComment as
	 * info_id and parent.
	 */
	private String replyInfoId;
	private String replyId;

	private Context context;

	/**
	 * The "id" extra. It is sent as id for the detail, phone and recommendation requests and as
	 * info_id for comment loading and reports.
	 */
	private String busId; // id
	/**
	 * "1" marks a new top-level comment (set by btn_send) and "2" a reply (set by
	 * commentClickListener); the send button uses it to choose the postComment arguments.
	 */
	private String replyType;
	private String replyMemberName;
	/**
	 * Entry picked in the report-type dialog; submitReport reads its id.
	 */
	private ClassifyItem reportType;
	private TextView nameText;
	private TextView typeText;
	private TextView startTimeText;
	private TextView startText;
	private TextView endText;
	private TextView priceText;
	private TextView endNavText;
	private TextView startNavText;
	private TextView buyTicketButton;
	private TextView nameText2;
	private TextView typeText2;
	private TextView startTimeText2;
	private TextView startText2;
	private TextView endText2;
	private TextView priceText2;
	private TextView buyTicketButton2;
	/**
	 * Grows by every entry of each report-type response; the report dialog's selected index is
	 * looked up in this list.
	 */
	private List<ClassifyItem> reportTypes = new ArrayList<ClassifyItem>();
	/**
	 * Paging state. Pages start at 1, and a page shorter than ten rows ends paging. For example, a
	 * first page of 10 keeps hasMore true. A second page of 4 then sets lastCount to 4, and
	 * markNoMoreComments clears hasMore and resets currentPage to 1.
	 */
	private int pageSize = 10;
	private int currentPage = 1;
	private boolean hasMore = true;
	private int lastCount = 10;
	/**
	 * Top-level comments as parsed from the server; group positions from the adapter's listeners
	 * and the child-click listener index into this list.
	 */
	protected List<JSONObject> comments = new ArrayList<JSONObject>();
	/**
	 * Receives one new Fourmss for each comment appended and is handed to CommentAdapter2 together
	 * with comments.
	 */
	private List<Fourmss> commentForums = new ArrayList<Fourmss>();
	/**
	 * Must equal the literal 2 that loadDetail sends to handler, or the map setup never runs.
	 */
	private final int messageWhat = 2;
	private ProgressDialog progressDialog = null;
	/**
	 * Named stops of the current route, with empty strings skipped; WaystationAdapter stores this
	 * same list object and reads it when drawing.
	 */
	private List<String> waystations = new ArrayList<String>();
	/**
	 * routeInfo is the detail object from loadDetail and recommendInfo the first recommended
	 * route; each stays null until its request succeeds, and the two buy-ticket buttons read them.
	 */
	private JSONObject routeInfo = null;
	private JSONObject recommendInfo = null;

	/**
	 * Prepares a reply to the tapped comment: stores its ids and author name, shows the input bar
	 * with a reply hint and raises the keyboard. Nothing is sent until the send button is pressed.
	 */
	private CommentAdapter2.ReplyClickListener commentClickListener = new CommentAdapter2.ReplyClickListener() {
		@Override
		public void myOnClick(int position, View v) {
			replyType = "2";
			replyInfoId = comments.get(position).getString("info_id");
			replyId = comments.get(position).getString("id");
			replyMemberName = comments.get(position).getString("member_name");
			commentLayout.setVisibility(View.VISIBLE);
			commentEdit.requestFocus();
			commentEdit.setHint("回复：");
			showInputManager();
		}
	};
	/**
	 * Sends the delete request for the tapped comment at once, without a confirmation dialog.
	 */
	private CommentAdapter2.DeleteClickListener commentDeleteListener = new CommentAdapter2.DeleteClickListener() {

		@Override
		public void delOnClick(int position, View v) {
			// Deletion uses its own id and leaves the replyId field that replies use untouched.
			String commentId = comments.get(position).getString("id");
			deleteComment(commentId);
		}
	};

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_busdetail);
		context = this;
		mapView = (MapView) findViewById(R.id.route_map);
		// The MapView needs its own onCreate with the saved bundle before its map is requested in
		// initMap.
		mapView.onCreate(savedInstanceState);
		busId = getIntent().getStringExtra("id");
		// Views are bound before loadDetail starts, so the asynchronous response always finds them
		// set.
		initViews();
		loadDetail();
	}

	/**
	 * Binds every view and listener; the click targets registered with this go through onClick and
	 * its login and binding checks.
	 */
	private void initViews() {
		routeContent = (TextView) findViewById(R.id.route_content);
		commentLayout = (RelativeLayout) findViewById(R.id.re_conment);
		commentEdit = (EditText) findViewById(R.id.etComment);
		sendButton = (Button) findViewById(R.id.btn_sendpinlun);
		sendButton.setOnClickListener(this);
		recommendLayout = (RelativeLayout) findViewById(R.id.rl_recommend);
		recommendText = (TextView) findViewById(R.id.tv_recommend);
		buyTicketButton = (TextView) findViewById(R.id.tv_buyticket);
		buyTicketButton2 = (TextView) findViewById(R.id.tv_buyticket2);
		buyTicketButton.setOnClickListener(this);
		buyTicketButton2.setOnClickListener(this);
		avatarImage = (CircleImageView) findViewById(R.id.iv_avatar);
		avatarImage2 = (CircleImageView) findViewById(R.id.iv_avatar2);
		startNavText = (TextView) findViewById(R.id.tv_startNav);
		endNavText = (TextView) findViewById(R.id.tv_endNav);
		nameText = (TextView) findViewById(R.id.tv_username);
		nameText2= (TextView) findViewById(R.id.tv_username2);
		typeText = (TextView) findViewById(R.id.tv_type);
		typeText2 = (TextView) findViewById(R.id.tv_type2);
		startText = (TextView) findViewById(R.id.tv_start);
		endText = (TextView) findViewById(R.id.tv_end);
		startText2 = (TextView) findViewById(R.id.tv_start2);
		endText2 = (TextView) findViewById(R.id.tv_end2);
		startTimeText = (TextView) findViewById(R.id.tv_start_time);
		priceText = (TextView) findViewById(R.id.tv_money);
		startTimeText2 = (TextView) findViewById(R.id.tv_start_time2);
		priceText2 = (TextView) findViewById(R.id.tv_money2);
		waystationLayout = (LinearLayout) findViewById(R.id.ll_tujin);
		startNavText.setOnClickListener(this);
		endNavText.setOnClickListener(this);
		findViewById(R.id.re_jubao).setOnClickListener(this);
		findViewById(R.id.btn_send).setOnClickListener(this);
		findViewById(R.id.btn_share).setOnClickListener(this);
		// The phone button does not pass through onClick's login check. It asks for CALL_PHONE
		// with request code 100, and because callback is this activity, the result goes to the
		// @PermissionYes(100) or @PermissionNo(100) method. The rationale dialog resumes or
		// cancels that request.
		findViewById(R.id.btn_phone).setOnClickListener(new ThrottledClickListener(){
			@Override
			public void onMultiClick(View v) {
				AndPermission.with(BusDetailActivity.this)
						.requestCode(100)
						.permission("android.permission.CALL_PHONE")
						.callback(BusDetailActivity.this)
						.rationale(new RationaleListener() {
							@Override
							public void showRequestPermissionRationale(int requestCode, final Rationale request) {
								com.yanzhenjie.alertdialog.AlertDialog.newBuilder(BusDetailActivity.this)
										.setTitle("友好提醒")
										.setMessage("允许”示例出行“在你使用该应用时拨打电话吗？")
										.setPositiveButton("好", new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												request.resume();
											}
										})
										.setNegativeButton("不允许", new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												request.cancel();
											}
										}).show();
							}
						}).start();
			}
		});

		scrollView = (PageListScrollView) findViewById(R.id.scrollView);
		scrollView.setOnScrollToBottomListener(this);
		expandableList = (NestedExpandaleList) findViewById(R.id.expandable_list);
		expandableList.setFocusable(false);
		commentAdapter = new CommentAdapter2(comments, commentForums, commentClickListener, commentDeleteListener, null, null);
		expandableList.setAdapter(commentAdapter);
		expandableList.setGroupIndicator(null);
		// Tapping any reply row opens CarComentActivity for that group's comment, passing cates
		// "3" as the comment requests here do.
		expandableList
				.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
					@Override
					public boolean onChildClick(ExpandableListView parent,
							View v, int groupPosition, int childPosition,
							long id) {
						Intent i = new Intent();
						i.setClass(context, CarComentActivity.class);
						i.putExtra("id",
								comments.get(groupPosition).getString("id"));
						i.putExtra("cates", "3");
						startActivity(i);
						return true;
					}
				});
		
		// The adapter holds waystations itself, so loadDetail only has to add stops and call
		// notifyDataSetChanged.
		waystationAdapter = new WaystationAdapter(context, waystations);
		waystationGrid = (ExpandGridView) findViewById(R.id.gridview);
		waystationGrid.setAdapter(waystationAdapter);
	}

	/**
	 * 加载推荐路线
	 */
	private void loadRecommendLine(String path, String oname, String dname) {
		// Searches routes by this route's origin and destination names with types "1"; only the
		// first match is shown.
		RequestParams params = new RequestParams();
		params.put("id", busId);
		params.put("oname", oname);
		params.put("dname", dname);
		params.put("types", "1");

		params.toString();
		HttpHelper.get(path, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				// A non-empty ACCESS-TOKEN header replaces the global token before the body is
				// parsed; the same loop opens each success callback below.
				for (Header header : headers) {
					if (header.getName().equals("ACCESS-TOKEN")) {
						if (!StringUtils.isEmpty(header.getValue())) {
							AppConfig.accessToken = header.getValue();
						}
					}
				}
				// The body is decoded with the platform default charset. Any parse error or
				// missing data object is caught and only printed, leaving the views as they were.
				String res = new String(responseBody);
				try {
					JSONObject returnInfo = JSON.parseObject(res);
					int code = returnInfo.getIntValue("code");
					if (code == 0) {
						JSONArray list = returnInfo.getJSONObject("data")
								.getJSONArray("list");
						// An empty or missing list hides the recommendation card and shows
						// recommendText in its place.
						if (list == null || list.size() == 0) {
							recommendLayout.setVisibility(View.GONE);
							recommendText.setVisibility(View.VISIBLE);
						} else {
							recommendLayout.setVisibility(View.VISIBLE);
							recommendText.setVisibility(View.GONE);
							recommendInfo = list.getJSONObject(0);
							fillRecommend(recommendInfo);
						}
					} else if (code == 1001) {
						// 1001 makes DeviceTokenUtils fetch a token; this request is not sent
						// again here.
						DeviceTokenUtils.gettoken(context);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {

			}
		});
	}
	
	/**
	 * 填充推荐路线
	 * @param info
	 */
	private void fillRecommend(JSONObject info) {
		// Fills the second card from the recommendation; a wayprice of 45, for example, reads as
		// "¥:45元".
		try {
			String avatar = info.getString("avatar");
			nameText2.setText(info.getString("contacts"));
			typeText2.setText(info.getString("coachtype"));
			startText2.setText(info.getString("origin"));
			endText2.setText(info.getString("destination"));
			AppConfig.imageHolder.displayImage(avatar, avatarImage2);
			priceText2.setText("¥:" + info.getString("wayprice") + "元");
			startTimeText2.setText(info.getString("dptime"));
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 发表评论
	 */
	private void postComment(String content, String infoId, String parent) {
		// parent "0" posts a top-level comment; any other value is the id of the comment being
		// answered.
		RequestParams params = new RequestParams();
		params.put("info_id", infoId);
		params.put("cates", "3");
		params.put("content", content);
		params.put("parent", parent);
		HttpHelper.post("https://api.app.example/mobile/info/comment",
				params, new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						for (Header header : headers) {
							if (header.getName().equals("ACCESS-TOKEN")) {
								if (!StringUtils.isEmpty(header.getValue())) {
									AppConfig.accessToken = header.getValue();
								}
							}
						}
						String res = new String(responseBody);
						try {
							JSONObject returnInfo = JSON.parseObject(res);
							int code = returnInfo.getIntValue("code");
							// On code 0 the list reloads from page 1 so the new comment appears,
							// then the input bar and keyboard are hidden.
							if (code == 0) {
								showToast2("评论成功");
								currentPage = 1;
								loadComments();
								commentLayout.setVisibility(View.GONE);
								hideInputManager();
							} else if (code == 1001) {
								DeviceTokenUtils.gettoken(context);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {

					}
				});
	}

	/**
	 * 加载评论数据
	 */
	private void loadComments() {
		// Requests only top-level comments (parent "0") of this route, page currentPage with
		// pageSize rows; cates "3" matches postComment.
		RequestParams params = new RequestParams();
		params.put("page", currentPage);
		params.put("pagesize", pageSize);
		params.put("info_id", busId);
		params.put("cates", "3");
		params.put("parent", "0");

		params.toString();
		HttpHelper.get(
				"https://api.app.example/mobile/info/comments",
				params, new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						for (Header header : headers) {
							if (header.getName().equals("ACCESS-TOKEN")) {
								if (!StringUtils.isEmpty(header.getValue())) {
									AppConfig.accessToken = header.getValue();
								}
							}
						}
						String res = new String(responseBody);
						try {
							JSONObject returnInfo = JSON.parseObject(res);
							int code = returnInfo.getIntValue("code");
							if (code == 0) {
								JSONObject data = returnInfo
										.getJSONObject("data");
								JSONArray list = data.getJSONArray("list");
								if (list != null && list.size() != 0) {
									// lastCount is this page's size. It is compared with a literal
									// 10 here and in markNoMoreComments, which mirrors pageSize,
									// so all three must change together. An empty or missing list
									// empties comments on page 1 and on a later page ends paging
									// as a short page does.
									lastCount = list.size();
									// Page 1 replaces the list and turns paging back on; later
									// pages append and then either finish the loading footer or
									// end paging.
									if (currentPage == 1) {
										comments.clear();
										appendComments(list);
										if (lastCount < 10) {
											markNoMoreComments();
										} else {
											hasMore = true;
										}
									} else {
										appendComments(list);
										if (lastCount < 10) {
											markNoMoreComments();
										} else {
											// Ends the loading started in onScrollBottomListener,
											// whose guard checks isLoading before another page is
											// requested.
											expandableList.loadComplete();
										}
									}
								} else if (currentPage == 1) {
									comments.clear();
									commentAdapter.notifyDataSetChanged();
								} else {
									lastCount = 0;
									markNoMoreComments();
								}
							} else if (code == 1001) {
								DeviceTokenUtils.gettoken(context);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						// A network failure only shows a toast; comments and paging fields are
						// left as they were.
						showToast2("评论列表获取失败");
					}
				});
	}

	/**
	 * 删除评论
	 */
	private void deleteComment(String id) {
		// Deletes by comment id. On success it reloads page 1 so the removed row disappears, and
		// it hides the input bar as postComment does.
		RequestParams params = new RequestParams();
		params.put("id", id);

		HttpHelper.post(
				"https://api.app.example/mobile/info/delcomment",
				params, new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						for (Header header : headers) {
							if (header.getName().equals("ACCESS-TOKEN")) {
								if (!StringUtils.isEmpty(header.getValue())) {
									AppConfig.accessToken = header.getValue();
								}
							}
						}
						String res = new String(responseBody);
						try {
							JSONObject returnInfo = JSON.parseObject(res);
							int code = returnInfo.getIntValue("code");
							if (code == 0) {
								showToast2("删除评论成功");
								currentPage = 1;
								loadComments();
								commentLayout.setVisibility(View.GONE);
								hideInputManager();
							} else if (code == 1001) {
								DeviceTokenUtils.gettoken(context);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						
					}
				});
	}
	
	/**
	 * Fetches the route by busId. On code 0 it stores routeInfo and the coordinate and name
	 * strings, fills the first card and the stop grid, and posts message 2 so the handler builds
	 * the map from those strings. Only then does it request recommendations by origin and
	 * destination name. On failure only a toast appears, and the map and recommendation stay
	 * empty.
	 */
	private void loadDetail() {
		// 参数
		RequestParams params = new RequestParams();
		params.put("id", busId);

		HttpHelper.get("https://api.app.example/mobile/info/rbs/index",
				params, new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						for (Header header : headers) {
							if (header.getName().equals("ACCESS-TOKEN")) {
								if (!StringUtils.isEmpty(header.getValue())) {
									AppConfig.accessToken = header.getValue();
								}
							}
						}
						String res = new String(responseBody);
						try {
							JSONObject returnInfo = JSON.parseObject(res);
							int code = returnInfo.getIntValue("code");
							if (code == 0) {
								routeInfo = returnInfo.getJSONObject("data");
								shareUrl = routeInfo.getString("share_url");
								String imgUrl = routeInfo.getString("avatar");
								startLng = routeInfo.getString("olng");
								startLat = routeInfo.getString("olat");
								startName = routeInfo.getString("origin");
								endName = routeInfo.getString("destination");
								endLng = routeInfo.getString("dlng");
								endLat = routeInfo.getString("dlat");
								
								nameText.setText(routeInfo.getString("contacts"));
								typeText.setText(routeInfo.getString("coachtype"));
								startText.setText(routeInfo.getString("origin"));
								endText.setText(routeInfo.getString("destination"));
								startTimeText.setText(routeInfo.getString("dptime"));
								
							    // Entries are converted with toString and empty ones dropped; the
							    // stop section is hidden when none remain.
							    JSONArray list = routeInfo.getJSONArray("waystation");
								if(list!=null&&list.size()>0){
									for (int i = 0; i < list.size(); i++) {
										if(!StringUtils.isEmpty(list.get(i).toString())){
											waystations.add(list.get(i).toString());
										}
									}
								}
								waystationAdapter.notifyDataSetChanged();
								if(waystations.size()==0){
									waystationLayout.setVisibility(View.GONE);
								}else{
									waystationLayout.setVisibility(View.VISIBLE);
								}
								AppConfig.imageHolder.displayImage(imgUrl,
										avatarImage);
								priceText.setText("¥:"+routeInfo.getString("wayprice")+"元");
								// Queues the map setup on handler, which reads the coordinate
								// fields assigned above.
								handler.sendEmptyMessage(2);
								loadRecommendLine("https://api.app.example/mobile/info/rbs/search", startName, endName);
							} else if (code == 1001) {
								DeviceTokenUtils.gettoken(context);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						showToast2("获取客车详情失败");
					}
				});
	}
	
	/**打电话*/
	private void dialPhone(String phoneNum) {
		// ACTION_DIAL opens the dialer with the number filled in but places no call; the number
		// comes from callPhone's response.
		Intent i = new Intent(Intent.ACTION_DIAL);
		Uri data = Uri.parse("tel:" + phoneNum);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.setData(data);
		startActivity(i);
	}
	
	/**
	 * 加载举报类型
	 */
	private void loadReportTypes() {
		//参数
		RequestParams params = new RequestParams();
		// Fetches report categories (classify "1", cates "9") and offers them in a list dialog;
		// picking one stores reportType and submits at once.
		params.put("classify", "1");
		params.put("cates", "9");
		HttpHelper.get("https://api.app.example/mobile/info/rptypes", params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				for (Header header : headers) {
					if (header.getName().equals("ACCESS-TOKEN")) {
						if (!StringUtils.isEmpty(header.getValue())) {
							AppConfig.accessToken = header.getValue();
						}
					}
				}
				String res = new String(responseBody);
				JSONObject returnInfo = JSON.parseObject(res);
				int code = returnInfo.getIntValue("code");
				if (code == 0) {
					JSONArray list = returnInfo.getJSONArray("data");
					// items holds the category names in response order; the dialog's which index
					// is looked up in reportTypes.
					String[] items = new String[list.size()];
					for (int i = 0; i < list.size(); i++) {
						JSONObject item = list.getJSONObject(i);
						ClassifyItem news = new ClassifyItem();
						news.setId(item.getString("id"));
						news.setName(item.getString("name"));
						news.setClassify(item.getString("classify"));
						news.setCreate_time(item.getString("create_time"));
						items[i] = news.getName();
						reportTypes.add(news);
					}
					new AlertDialog.Builder(context)
					.setTitle("举报信息类型")
					.setItems(items, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							reportType = reportTypes.get(which);
							submitReport();
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).create().show();
				} else if (code == 1001) {
					DeviceTokenUtils.gettoken(context);
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				
			}
		});
	}
	
	/**
	 * 提交举报信息
	 */
	private void submitReport() {
		// 参数
		RequestParams params = new RequestParams();
		// Only the report dialog calls this, after reportType is set. It reports this route with
		// cates "9" and the chosen type id, and on success shows the server's data string as the
		// toast text.
		params.put("info_id", busId);
		params.put("cates", "9");
		params.put("type", reportType.getId());
			HttpHelper.post("https://api.app.example/mobile/info/report",
					params, new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							for (Header header : headers) {
								if (header.getName().equals("ACCESS-TOKEN")) {
									if (!StringUtils.isEmpty(header.getValue())) {
										AppConfig.accessToken = header.getValue();
									}
								}
							}
							String res = new String(responseBody);
							JSONObject returnInfo = JSON.parseObject(res);
							int code = returnInfo.getIntValue("code");
							if (code == 0) {
								String data = returnInfo.getString("data");
								showToast2(data);
							} else if (code == 1001) {
								DeviceTokenUtils.gettoken(context);
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							
						}
					});	
	}

	@Override
	public void onClick(View v) {
		
		// Each click here first requires login, then a mobile_bind value of "1". Otherwise
		// LoginActivity or LoginBindActivity opens and the action is dropped.
		if(CommonUtils.checkLogin(context)){
			String bindInfo = UserInfoCache.getInstance(context).getUserInfo("mobile_bind");
			if (bindInfo.equals("1")) {
				switch (v.getId()) {
				case R.id.btn_send:
					replyType = "1";
					commentLayout.setVisibility(View.VISIBLE);
					commentEdit.requestFocus();
					commentEdit.setHint("请输入评论");
					showInputManager();
					break;
				case R.id.btn_sendpinlun:
					// Empty text only shows a toast, and when replyType is neither "1" nor "2"
					// nothing is sent. A reply goes out under the parent comment's info_id with
					// replyId as parent and prefixed text: member name "A" and text "ok" give
					// "回复A:ok".
					if(StringUtils.isEmpty(commentEdit.getText())){
						showToast2("评论不能为空");
					}else {
						if("1".equals(replyType)){
							postComment(commentEdit.getText().toString(), busId, "0");
						}else if("2".equals(replyType)){
							postComment("回复"+replyMemberName+":"+commentEdit.getText().toString(), replyInfoId, replyId);
						}
						
					}
					break;
				case R.id.re_jubao:
					loadReportTypes();
					break;
				// Both navigation targets use the coordinate strings stored by loadDetail.
				case R.id.tv_startNav:
					startNaviGao(startLat, startLng, startName);
					break;
				case R.id.tv_endNav:
					startNaviGao(endLat, endLng, endName);
					break;
				case R.id.tv_buyticket:
					// Copies routeInfo into a BusLineBean for BuyTicketActivity, parsing
					// coordinates as Double; stops are set only when the response array is
					// non-empty. Before the detail has loaded, routeInfo is null, and the caught
					// exception means nothing opens.
					try {
						BusLineBean busLineBean = new BusLineBean();
						busLineBean.setId(routeInfo.getString("id"));
						busLineBean.setOrigin(routeInfo.getString("origin"));
						busLineBean.setDestination(routeInfo.getString("destination"));
						busLineBean.setOlng(Double.valueOf(routeInfo.getString("olng")));
						busLineBean.setOlat(Double.valueOf(routeInfo.getString("olat")));
						busLineBean.setDlng(Double.valueOf(routeInfo.getString("dlng")));
						busLineBean.setDlat(Double.valueOf(routeInfo.getString("dlat")));
						JSONArray list = routeInfo.getJSONArray("waystation");
						List<String> waystations = new ArrayList<String>();
						if(list!=null&&list.size()>0){
							for (int i = 0; i < list.size(); i++) {
								if(!StringUtils.isEmpty(list.get(i).toString())){
									waystations.add(list.get(i).toString());
								}
							}
							busLineBean.setWaystation(waystations);
						}
						busLineBean.setDptime(routeInfo.getString("dptime"));
						busLineBean.setWayprice(routeInfo.getString("wayprice"));
						busLineBean.setWaytime(routeInfo.getString("waytime"));
						startActivity(new Intent(context, BuyTicketActivity.class)
						.putExtra("busLineBean", busLineBean));
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					break;
				case R.id.tv_buyticket2:
					// Same copy taken from recommendInfo, so this button opens a purchase only
					// after a recommendation has loaded.
					try {
						BusLineBean busLineBean = new BusLineBean();
						busLineBean.setId(recommendInfo.getString("id"));
						busLineBean.setOrigin(recommendInfo.getString("origin"));
						busLineBean.setDestination(recommendInfo.getString("destination"));
						busLineBean.setOlng(Double.valueOf(recommendInfo.getString("olng")));
						busLineBean.setOlat(Double.valueOf(recommendInfo.getString("olat")));
						busLineBean.setDlng(Double.valueOf(recommendInfo.getString("dlng")));
						busLineBean.setDlat(Double.valueOf(recommendInfo.getString("dlat")));
						JSONArray list = recommendInfo.getJSONArray("waystation");
						List<String> waystations = new ArrayList<String>();
						if(list!=null&&list.size()>0){
							for (int i = 0; i < list.size(); i++) {
								if(!StringUtils.isEmpty(list.get(i).toString())){
									waystations.add(list.get(i).toString());
								}
							}
							busLineBean.setWaystation(waystations);
						}
						busLineBean.setDptime(recommendInfo.getString("dptime"));
						busLineBean.setWayprice(recommendInfo.getString("wayprice"));
						busLineBean.setWaytime(recommendInfo.getString("waytime"));
						startActivity(new Intent(context, BuyTicketActivity.class)
						.putExtra("busLineBean", busLineBean));
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					break;

				default:
					break;
				}
			} else {
				startActivity(new Intent(context, LoginBindActivity.class));
			}
		}else{
			startActivity(new Intent(context, LoginActivity.class));
		}
				
	}
	
	/**
	 * 拨打电话
	 */
	private void callPhone() {
		//参数
		RequestParams params = new RequestParams();
		// Runs only after CALL_PHONE is granted; it fetches the operator number for busId and
		// hands the data string to dialPhone.
		params.put("id", busId);
		
		params.toString();
		HttpHelper.get("https://api.app.example/mobile/info/rbs/telephone", params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				for (Header header : headers) {
					if (header.getName().equals("ACCESS-TOKEN")) {
						if (!StringUtils.isEmpty(header.getValue())) {
							AppConfig.accessToken = header.getValue();
						}
					}
				}
				String res = new String(responseBody);
				JSONObject returnInfo = JSON.parseObject(res);
				int code = returnInfo.getIntValue("code");
				if (code == 0) {
					String data = returnInfo.getString("data");
					dialPhone(data);
				} else if (code == 1001) {
					DeviceTokenUtils.gettoken(context);
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				
			}
		});
	}
	
	/**
	 * 电话权限被拒绝时提示去设置中授权
	 */
	@PermissionNo(100)
	private void getTokenNo(List<String> grantedPermissions) {
		// Only a permanent denial gets the dialog pointing to settings; an ordinary denial does
		// nothing here.
		if (AndPermission.hasAlwaysDeniedPermission(this, grantedPermissions)) {
			// 提示用户到设置开启所有被拒绝的权限。
			AndPermission.defaultSettingDialog(this, 100).setTitle("权限申请失败")
					.setMessage("您拒绝了我们拨打电话的权限，请去设置中授权").setPositiveButton("好，去设置")
					.setNegativeButton("我拒绝", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).show();
		}
	}

	/**
	 * Request code 100 matches the one the phone button uses.
	 */
	@PermissionYes(100)
	private void getTokenYes(List<String> grantedPermissions) {
		callPhone();
	}
	
	@Override
	protected void onDestroy() {
		// The progress dialog is dismissed before super.onDestroy, so it does not outlive the
		// activity's window.
		hideProgress();
		super.onDestroy();
		mapView.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The map view pauses and resumes together with the activity.
		mapView.onPause();

	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
		// Also runs on first show, so this is the first comment load. It reloads from page 1,
		// which replaces the list.
		currentPage = 1;
		loadComments();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Lets the map keep its state through the bundle later given to mapView.onCreate.
		mapView.onSaveInstanceState(outState);
	}

	/**
	 * 底部加载更多
	 */
	@Override
	public void onScrollBottomListener(boolean isBottom) {
		// Loads only when more pages may exist, the view reports the bottom and no load is
		// running. startLoading runs before the delay, and the page number only advances inside
		// the delayed task, from 1 to 2 after 1500 ms for example.
		if (hasMore && isBottom && !expandableList.isLoading()) {
			expandableList.startLoading();
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				currentPage++;
				loadComments();
			}
		}, 1500);
		}
	}
	
	/**
	 * 没有更多评论
	 */
	private void markNoMoreComments() {
		// A short page ends paging. hasMore turns false, which stops onScrollBottomListener until a
		// full first page turns it back on, and currentPage goes back to 1 so the next load replaces
		// the list.
		if (lastCount < 10) {
			hasMore = false;
			expandableList.loadComplete();
			currentPage = 1;
		}
	}

	/**
	 * 添加评论
	 */
	private void appendComments(JSONArray commentList) {
		// expandGroup gets the index the comment has just received, comments.size() - 1; one
		// notifyDataSetChanged follows the loop.
		for (int i = 0; i < commentList.size(); i++) {
			JSONObject comment = commentList.getJSONObject(i);
			comments.add(comment);
			commentForums.add(new Fourmss());
			expandableList.expandGroup(comments.size() - 1);   //将所有comment展开 
		}

		commentAdapter.notifyDataSetChanged();   //刷新评论列表
	}

	/**
	 * Hides the keyboard through the decor view's window token. peekDecorView returns null before
	 * the window has a decor, and then nothing happens; exceptions are logged and ignored.
	 */
	private void hideInputManager() {
		try {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

			View view = getWindow().peekDecorView();
			if (view != null)
				imm.hideSoftInputFromWindow(view.getWindowToken(),
						InputMethodManager.RESULT_UNCHANGED_SHOWN);
		} catch (Exception ex) {
			try {
				Log.e("SocialMainAdapter", "hideInputManager Catch error,skip it!", ex);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Asks the input method to show the keyboard for commentEdit; each caller requests focus on it
	 * first.
	 */
	public void showInputManager() {
		try {
			InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(
					Context.INPUT_METHOD_SERVICE);
			inputMethodManager.showSoftInput(commentEdit, 0);
		} catch (Exception ex) {
			Log.e("SocialMainAdapter", "hideInputManager Catch error,skip it!", ex);
		}
	}

	/**
	 * Needs startPoint, endPoint and map already set, so it runs in the handler after initMap; the
	 * markers use the start and end drawables.
	 */
	private void addRouteMarkers() {
		MarkerOptions startOptions = new MarkerOptions()
				.position(CoordinateUtils.convertToLatLng(startPoint))
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.start));

		MarkerOptions endOptions = new MarkerOptions()
				.position(CoordinateUtils.convertToLatLng(endPoint))
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.end));

		map.addMarker(startOptions);
		map.addMarker(endOptions);
	}

	
	/**
	 * Gets the map once, registers this activity for map clicks, marker clicks and info windows,
	 * and creates a RouteSearch that reports to onDriveRouteSearched.
	 */
	private void initMap() {
		if (map == null) {
			map = mapView.getMap();
		}
		bindMapListeners();

		routeSearch = new RouteSearch(this);
		routeSearch.setRouteSearchListener(this);
	}

	private void bindMapListeners() {
		map.setOnMapClickListener(this);
		map.setOnMarkerClickListener(this);
		map.setOnInfoWindowClickListener(this);
		map.setInfoWindowAdapter(this);
	}
	
	/**
	 * Message 2 turns the coordinate strings into LatLonPoints (latitude first), prepares the map,
	 * marks both ends and asks for a driving route with mode 0. A null or non-numeric string makes
	 * Double.parseDouble throw here.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case messageWhat:
				// 起点 终点
				startPoint = new LatLonPoint(Double.parseDouble(startLat),
						Double.parseDouble(startLng));
				endPoint = new LatLonPoint(Double.parseDouble(endLat),
						Double.parseDouble(endLng));
				
				initMap();
				addRouteMarkers();
				searchRouteResult(2, 0);
				break;

			default:
				break;
			}
		};
	};
	
	/**
	 * 开始搜索路径规划方案
	 */
	public void searchRouteResult(int routeType, int mode) {
		// Only routeType 2 starts a search, and mode is passed through as the driving mode.
		if (startPoint == null) {
			showToast2("定位中，稍后再试...");
			return;
		}
		
		if(endPoint == null){
			showToast2("终点未设置");
		}
		// The spinner opened here is closed in onDriveRouteSearched or in onDestroy.
		showProgress();
		final RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(startPoint, endPoint);
		if (routeType == 2) {// 驾车路径规划
			RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(fromAndTo, mode,
					null, null, "");// 第一个参数表示路径规划的起点和终点，第二个参数表示驾车模式，第三个参数表示途经点，第四个参数表示避让区域，第五个参数表示避让道路
			routeSearch.calculateDriveRouteAsyn(query);// 异步路径规划驾车模式查询
		}
	}

	/**
	 * 显示进度框
	 */
	private void showProgress() {
		// One dialog is reused for every search, and its settings are applied again each time; the
		// user can cancel it.
		if (progressDialog == null)
			progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setIndeterminate(false);
		progressDialog.setCancelable(true);
		progressDialog.setMessage("正在搜索");
		progressDialog.show();
	}

	/**
	 * 隐藏进度框
	 */
	private void hideProgress() {
		if (progressDialog != null)
			progressDialog.dismiss();
	}
	
	/**
	 * Returning null from both adapter methods leaves AMap's default info window in use.
	 */
	@Override
	public View getInfoContents(Marker marker) {
		return null;
	}

	@Override
	public View getInfoWindow(Marker marker) {
		return null;
	}

	/**
	 * Only driving searches are started here, so the bus, ride and walk callbacks do nothing.
	 */
	@Override
	public void onBusRouteSearched(BusRouteResult busRouteResult, int errorCode) {

	}

	@Override
	public void onDriveRouteSearched(DriveRouteResult result, int errorCode) {
		
		hideProgress();
		// This also removes the start and end markers placed by addRouteMarkers before the route
		// is drawn.
		map.clear();// 清理地图上的所有覆盖物
		// 1000 is AMap's success code; any other code is shown as the bare number in a toast.
		if (errorCode == 1000) {
			if (result != null && result.getPaths() != null) {
				if (result.getPaths().size() > 0) {
					driveRoute = result;
					// Only the first path is drawn; a null path ends the callback with nothing
					// drawn and routeContent unchanged.
					DrivePath drivePath = driveRoute.getPaths().get(0);
					if (drivePath == null) {
						return;
					}
					RouteOverlay drivingRouteOverlay = new RouteOverlay(
							context, map, drivePath,
							driveRoute.getStartPos(), driveRoute.getTargetPos(),
							null);

					drivingRouteOverlay.setNodeIconVisibility(false);
					drivingRouteOverlay.setIsColorfulline(true);// 是否用颜色展示交通拥堵情况，默认true
					drivingRouteOverlay.removeFromMap();
					drivingRouteOverlay.addToMap();
					drivingRouteOverlay.zoomToSpan();
					
					// Distance is in metres and duration in seconds: 12500 and 3725 show as 12.5km
					// and 62 minutes, the minutes cut down by long division.
					float mdistance = drivePath.getDistance() / 1000;
					long mduration = drivePath.getDuration() / 60;
					routeContent.setText("里程："+mdistance+"km    时间：约"+mduration+"分钟");
				} else if (result != null && result.getPaths() == null) {
					showToast2("对不起，没有搜索到相关数据！");
				}
			} else {
				showToast2("对不起，没有搜索到相关数据！");
			}
		} else {
			showToast2("" + errorCode);
		}
	}

	@Override
	public void onInfoWindowClick(Marker marker) {
	}

	@Override
	public void onMapClick(LatLng latLng) {

	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		// Returning false leaves marker clicks to AMap's default handling.
		return false;
	}

	@Override
	public void onRideRouteSearched(RideRouteResult result, int errorCode) {

	}

	@Override
	public void onWalkRouteSearched(WalkRouteResult result, int errorCode) {

	}

	
	/**
	 * Opens the first installed map app in the order the MapNavigator checks appear, passing the
	 * target coordinates parsed from strings and the first three arguments fixed at 0, 0 and null.
	 * With none installed, only a toast appears.
	 */
	public void startNaviGao(final String lat, final String lng, final String locName) {
		if(MapNavigator.isGdMapInstalled())
			MapNavigator.openGaoDeNavi(context, 0, 0, null,
					Double.valueOf(lat), Double.valueOf(lng), locName);
		else if(MapNavigator.isBaiduMapInstalled())
			MapNavigator.openBaiDuNavi(context, 0, 0, null,
					Double.valueOf(lat), Double.valueOf(lng), locName);
		else if(MapNavigator.isTencentMapInstalled())
			MapNavigator.openTencentMap (context, 0, 0, null,
					Double.valueOf(lat), Double.valueOf(lng), locName);
		else
			showToast2("尚未安装地图");

	}
	
	/**
	 * Grid adapter showing one text cell per stop from the list it is given, which is the
	 * activity's waystations list; cells reuse their views through an ItemHolder tag.
	 */
	public class WaystationAdapter extends BaseAdapter {

		private Context context;
		private List<String> items = new ArrayList<String>();

		public WaystationAdapter(Context context, List<String> items) {
			this.context = context;
			this.items = items;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ItemHolder holder = null;
			if (convertView == null) {
				holder = new ItemHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_channel, null);
				holder.deleteIcon = (ImageView) convertView
						.findViewById(R.id.ivDelete);
				holder.channelText = (TextView) convertView
						.findViewById(R.id.tvChannel);
				// The delete icon is hidden when each cell is created, so stops are shown without
				// a way to remove them.
				holder.deleteIcon.setVisibility(View.GONE);
				convertView.setTag(holder);
			} else {
				holder = (ItemHolder) convertView.getTag();
			}
			holder.channelText.setText(items.get(position));

			holder.deleteIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					waystations.remove(position);
					commentAdapter.notifyDataSetChanged();
				}
			});

			return convertView;
		}

		private class ItemHolder {
			ImageView deleteIcon;
			TextView channelText;
		}
	}

}
