/*
 * Shows one posting's route on an AMap map, with a paged comment thread under it. loadDetail
 * fetches the origin and destination and posts message 2 to handler. handler draws start and end
 * markers and starts an asynchronous drive search, which onDriveRouteSearched turns into a route
 * overlay and a distance and time line. Comments load through loadComments, which is started by
 * onResume, by a post or delete (both reset page to 1) and by scroll-to-bottom events (which
 * advance page); page, hasMore and lastPageSize are the shared paging state. Every HTTP success
 * handler copies a non-empty ACCESS-TOKEN response header into AppConfig.accessToken and calls
 * DeviceTokenUtils.gettoken on code 1001.
 */
package com.cyrevik.app.carpool.bus;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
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
import com.cyrevik.app.AppConfig;
import com.cyrevik.app.HttpHelper;
import com.cyrevik.app.R;
import com.cyrevik.app.activity.BaseActivity;
import com.cyrevik.app.adapter.CommentAdapter2;
import com.cyrevik.app.overlay.CoordinateUtils;
import com.cyrevik.app.overlay.RouteOverlay;
import com.cyrevik.app.domain.ClassifyItem;
import com.cyrevik.app.domain.Fourmss;
import com.cyrevik.app.map.CarComentActivity;
import com.cyrevik.app.map.NestedExpandaleList;
import com.cyrevik.app.map.PageListScrollView;
import com.cyrevik.app.ui.LoginActivity;
import com.cyrevik.app.ui.MainActivity;
import com.cyrevik.app.utils.CommonUtils;
import com.cyrevik.app.utils.DeviceTokenUtils;
import com.cyrevik.app.utils.MapNavigator;
import com.cyrevik.app.utils.StringUtils;
import com.cyrevik.app.utils.ThrottledClickListener;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * Only onClick, onDriveRouteSearched and onScrollBottomListener carry logic among the callbacks
 * implemented here; the other map and route-search callbacks are empty or return null or false.
 */
public class BusDetailActivity2 extends BaseActivity
        implements View.OnClickListener, AMap.InfoWindowAdapter, AMap.OnInfoWindowClickListener, AMap.OnMapClickListener, AMap.OnMarkerClickListener, RouteSearch.OnRouteSearchListener, PageListScrollView.OnScrollToBottomListener {
   /**
    * Receives every lifecycle call this activity gets (create, resume, pause, destroy, save
    * state), as AMap requires for the map to draw and free its resources.
    */
   private MapView mapView;
   private String shareUrl;
   /**
    * Coordinates and place names are kept as the server's strings; handler parses them into
    * LatLonPoints, and startNaviGao parses them again for the external map apps.
    */
   private String originLng;
   private String originLat;
   private String destLng;
   private String destLat;
   private String originName;
   private String destName;
   /**
    * Created lazily by showProgress and reused for every later search.
    */
   private ProgressDialog progressDialog = null;
   private DriveRouteResult driveResult;
   private Context context;
   private AMap aMap;
   /**
    * Passed to searchRouteResult, which only builds a query when the type is 2, so this selects
    * the drive search.
    */
   private final int driveRouteType = 2;
   /**
    * Recreated in each initMap call, with this activity as its listener.
    */
   private RouteSearch routeSearch;
   /**
    * Null until handler handles message 2; searchRouteResult shows a toast and returns while
    * startPoint is null.
    */
   private LatLonPoint startPoint;
   private LatLonPoint endPoint;
   private TextView routeContent;
   private NestedExpandaleList expandableList;
   private PageListScrollView scrollView;
   private String infoId;
   private CommentAdapter2 adapter;
   private RelativeLayout commentPanel;
   private EditText commentInput;
   private Button sendCommentButton;
   /**
    * Filled by loadReportTypes; the report dialog looks up the chosen entry here by its row index.
    */
   private List<ClassifyItem> reportTypes = new ArrayList<ClassifyItem>();
   private ClassifyItem selectedReportType;
   /**
    * "1" makes the send button post a top-level comment with parent "0"; "2" posts a reply whose
    * parent is commentId. While it is still null, send posts nothing.
    */
   private String replyMode;
   private String replyInfoId;
   /**
    * Shared by the reply and delete listeners: a delete sets it too, so a reply that is still open
    * after a delete would go to the deleted comment's id.
    */
   private String commentId;
   private String replyName;
   /**
    * pageSize is sent as "pagesize"; a response shorter than it is taken as the last page.
    */
   private int pageSize = 10;
   /**
    * 1-based page number sent with the next loadComments; set back to 1 by onResume, by
    * markNoMoreData and after a post or delete.
    */
   private int page = 1;
   /**
    * Gates onScrollBottomListener: no further pages are requested while it is false.
    */
   private boolean hasMore = true;
   /**
    * Size of the most recent response list (0 when empty); markNoMoreData compares it with
    * pageSize.
    */
   private int lastPageSize = 10;
   /**
    * One JSON object per top-level comment; a comment's index here is its group position in
    * expandableList.
    */
   protected List<JSONObject> comments = new ArrayList<JSONObject>();
   /**
    * appendComments adds one empty Fourmss here for each comment it appends.
    */
   private List<Fourmss> commentForums = new ArrayList<Fourmss>();

   @Override
   protected void onCreate(Bundle bundle) {
      super.onCreate(bundle);
      setContentView(R.layout.activity_busdetail2);
      context = this;
      mapView = (MapView) findViewById(R.id.route_map);
      // Forwards the saved state, so after recreation the map restores from the same bundle the
      // activity received.
      mapView.onCreate(bundle);
      // Key for every request here: detail, comments, phone, report and top-level posts.
      infoId = getIntent().getStringExtra("id");
      // Must run before onResume, whose loadComments writes into the adapter and expandableList
      // that initViews builds.
      initViews();
      loadDetail();

   }

   /**
    * Appends one page in order and expands each new group at once, using the new last index as the
    * group position. With 10 comments loaded, a page of 4 expands groups 10 to 13, and one
    * notifyDataSetChanged follows the whole loop.
    */
   private void appendComments(JSONArray array) {
      for (int i = 0; i < array.size(); i++) {
         JSONObject comment = array.getJSONObject(i);
         comments.add(comment);
         commentForums.add(new Fourmss());
         expandableList.expandGroup(comments.size() - 1);
      }

      adapter.notifyDataSetChanged();
   }

   /**
    * Switches the panel to reply mode for the tapped comment, storing its info_id, id and
    * member_name for the send button to use.
    */
   private CommentAdapter2.ReplyClickListener itemClickListener = new CommentAdapter2.ReplyClickListener() {
      @Override
      public void myOnClick(int position, View v) {
         replyMode = "2";
         replyInfoId = comments.get(position).getString("info_id");
         commentId = comments.get(position).getString("id");
         replyName = comments.get(position).getString("member_name");
         commentPanel.setVisibility(View.VISIBLE);
         commentInput.requestFocus();
         commentInput.setHint("回复：");
         showInputManager();
      }
   };
   /**
    * Deletes at once, without confirmation; on success deleteComment reloads page 1.
    */
   private CommentAdapter2.DeleteClickListener itemDeleteListener = new CommentAdapter2.DeleteClickListener() {
      @Override
      public void delOnClick(int position, View b) {
         commentId = comments.get(position).getString("id");
         deleteComment(commentId);
      }
   };

   @Override
   protected void onPause() {
      super.onPause();
      mapView.onPause();
   }

   @Override
   protected void onResume() {
      super.onResume();
      mapView.onResume();
      // Runs on every resume, the first one too. It reloads from page 1, which replaces the list, so
      // coming back from another screen refreshes the list from the start.
      page = 1;
      loadComments();
   }

   @Override
   protected void onDestroy() {
      super.onDestroy();
      mapView.onDestroy();
   }

   @Override
   public void onSaveInstanceState(Bundle outState) {
      super.onSaveInstanceState(outState);
      mapView.onSaveInstanceState(outState);
   }

   /**
    * Posts with cates "3". parent is "0" for a top-level comment, or the id of the comment being
    * replied to.
    */
   private void postComment(String content, String info_id, String parent) {
      RequestParams rp = new RequestParams();
      rp.put("info_id", info_id);
      rp.put("cates", "3");
      rp.put("content", content);
      rp.put("parent", parent);
      HttpHelper.post("https://api.carpool.example/mobile/info/comment", rp, new AsyncHttpResponseHandler() {
         @Override
         public void onSuccess(int i, Header[] headers, byte[] responseBody) {
            for (Header header : headers) {
               if (header.getName().equals("ACCESS-TOKEN")) {
                  if (!StringUtils.isEmpty(header.getValue())) {
                     AppConfig.accessToken = header.getValue();
                  }
               }
            }
            String result = new String(responseBody);
            try {
               JSONObject json = JSON.parseObject(result);
               int code = json.getIntValue("code");
               // On success the thread reloads from page 1 so the new comment shows in order, then
               // the input panel and keyboard are hidden.
               if (code == 0) { //加载成功
                  showToast2("评论成功");
                  page = 1;
                  loadComments();
                  commentPanel.setVisibility(View.GONE);
                  hideKeyboard();
               } else if (code == 1001) {
                  DeviceTokenUtils.gettoken(context);
               }
            } catch (Exception e) {
               e.printStackTrace();
            }
         }

         // A failed request does nothing, so the panel stays open with the typed text.
         @Override
         public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
         }
      });
   }

   private void initViews() {
      routeContent = (TextView) findViewById(R.id.route_content);
      commentPanel = (RelativeLayout) findViewById(R.id.re_conment);
      commentInput = (EditText) findViewById(R.id.etComment);
      sendCommentButton = (Button) findViewById(R.id.btn_sendpinlun);
      sendCommentButton.setOnClickListener(this);
      findViewById(R.id.re_jubao).setOnClickListener(this);
      findViewById(R.id.btn_send).setOnClickListener(this);
      findViewById(R.id.btn_share).setOnClickListener(this);
      // ThrottledClickListener limits rapid repeat taps; the tap only asks for CALL_PHONE, and the
      // number is fetched in getTokenYes once the permission is granted.
      findViewById(R.id.btn_phone).setOnClickListener(new ThrottledClickListener() {
         @Override
         public void onMultiClick(View view) {
            // Request code 100 ties this request to the @PermissionYes(100) and @PermissionNo(100)
            // methods below, which AndPermission finds on the object passed to callback.
            AndPermission.with(BusDetailActivity2.this)
                    .requestCode(100)
                    .permission(Manifest.permission.CALL_PHONE)
                    .callback(BusDetailActivity2.this)
                    .rationale(new RationaleListener() {
                       @Override
                       public void showRequestPermissionRationale(int requestCode, final Rationale rationale) {
                          com.yanzhenjie.alertdialog.AlertDialog.newBuilder(BusDetailActivity2.this)
                                  .setTitle("友好提醒")
                                  .setMessage("允许”示例应用“在你使用该应用时拨打电话吗？")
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
         }
      });
      scrollView = (PageListScrollView) findViewById(R.id.scrollView);
      scrollView.setOnScrollToBottomListener(this);
      expandableList = (NestedExpandaleList) findViewById(R.id.expandable_list);
      expandableList.setFocusable(false);
      // Given the two listeners above for reply and delete taps; the last two arguments are null.
      adapter = new CommentAdapter2(comments, commentForums, itemClickListener, itemDeleteListener, null, null);
      expandableList.setAdapter(adapter);
      expandableList.setGroupIndicator(null);
      // A tapped reply row opens CarComentActivity for the parent comment's id (by group position)
      // with cates "3"; returning true marks the click as handled.
      expandableList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
         @Override
         public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
            Intent intent = new Intent();
            intent.setClass(context, CarComentActivity.class);
            intent.putExtra("id", comments.get(groupPosition).getString("id"));
            intent.putExtra("cates", "3");
            startActivity(intent);
            return true;
         }
      });
   }

   /**
    * Fetches one page of top-level comments, where parent is "0" and cates is "3". Page 1 replaces
    * the list and later pages append to it. An empty or missing list empties the list on page 1
    * and, like a short page, ends paging.
    */
   private void loadComments() {
      RequestParams params = new RequestParams();
      // page and pageSize go out as "page" and "pagesize"; parent "0" limits results to top-level
      // comments.
      params.put("page", page);
      params.put("pagesize", pageSize);
      params.put("info_id", infoId);
      params.put("cates", "3");
      params.put("parent", "0");
      params.toString();
      HttpHelper.get("https://api.carpool.example/mobile/info/comments", params, new AsyncHttpResponseHandler() {
         @Override
         public void onSuccess(int i, Header[] headers, byte[] responseBody) {
            for (Header header : headers) {
               if (header.getName().equals("ACCESS-TOKEN")) {
                  if (!StringUtils.isEmpty(header.getValue())) {
                     AppConfig.accessToken = header.getValue();
                  }
               }
            }
            String result = new String(responseBody);
            try {
               JSONObject json = JSON.parseObject(result);
               int code = json.getIntValue("code");
               if (code == 0) { //加载成功
                  // If "data" is missing, getJSONObject returns null and the chained call throws;
                  // the catch below swallows it, leaving the list as it was.
                  JSONArray array = json.getJSONObject("data").getJSONArray("list");
                  // An empty later page keeps what is already shown; only page 1 clears the list.
                  if (array == null || array.size() == 0) {
                     if (page == 1) {
                        comments.clear();
                        adapter.notifyDataSetChanged();
                     }
                     // Zero is always below pageSize, so markNoMoreData always stops paging on
                     // this path.
                     lastPageSize = 0;
                     markNoMoreData();
                     return;
                  }
                  // With pageSize 10: a page of 10 leaves paging open, a page of 4 ends it, and
                  // markNoMoreData puts page back to 1.
                  lastPageSize = array.size();
                  // Clearing comes before appending, so a refresh never duplicates entries already
                  // shown.
                  if (page == 1) {//刷新
                     comments.clear();
                     appendComments(array);
                     if (lastPageSize < pageSize) {
                        markNoMoreData();
                     } else {
                        // Reopens paging after an earlier short page had set hasMore to false.
                        hasMore = true;
                     }
                  } else {//加载更多
                     appendComments(array);
                     if (lastPageSize < pageSize) {
                        markNoMoreData();
                     } else {
                        // Pairs with startLoading in onScrollBottomListener, whose isLoading check
                        // blocks a new page request until this call.
                        expandableList.loadComplete();
                     }
                  }
               } else if (code == 1001) {
                  DeviceTokenUtils.gettoken(context);
               }
            } catch (Exception e) {
               e.printStackTrace();
            }
         }

         @Override
         public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
            // Only this request reports a failure; a failed later page leaves page at its
            // increased value.
            showToast2("评论列表获取失败");
         }
      });
   }

   /**
    * Posts only the comment id; on code 0 it reloads from page 1 and closes the input panel, as
    * postComment does.
    */
   private void deleteComment(String id) {
      RequestParams rp = new RequestParams();
      rp.put("id", id);
      HttpHelper.post("https://api.carpool.example/mobile/info/delcomment", rp, new AsyncHttpResponseHandler() {
         @Override
         public void onSuccess(int i, Header[] headers, byte[] responseBody) {
            for (Header header : headers) {
               if (header.getName().equals("ACCESS-TOKEN")) {
                  if (!StringUtils.isEmpty(header.getValue())) {
                     AppConfig.accessToken = header.getValue();
                  }
               }
            }
            String result = new String(responseBody);
            try {
               JSONObject json = JSON.parseObject(result);
               int code = json.getIntValue("code");
               if (code == 0) { //加载成功
                  showToast2("删除评论成功");
                  page = 1;
                  loadComments();
                  commentPanel.setVisibility(View.GONE);
                  hideKeyboard();
               } else if (code == 1001) {
                  DeviceTokenUtils.gettoken(context);
               }
            } catch (Exception e) {
               e.printStackTrace();
            }
         }

         @Override
         public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
         }
      });
   }

   /**
    * Fetches the posting by infoId; its coordinates feed the map, the markers and the navigation
    * links.
    */
   private void loadDetail() {
      RequestParams params = new RequestParams();
      params.put("id", infoId);
      HttpHelper.get("https://api.carpool.example/mobile/info/rbs/index", params, new AsyncHttpResponseHandler() {
         @Override
         public void onSuccess(int i, Header[] headers, byte[] responseBody) {
            for (Header header : headers) {
               if (header.getName().equals("ACCESS-TOKEN")) {
                  if (!StringUtils.isEmpty(header.getValue())) {
                     AppConfig.accessToken = header.getValue();
                  }
               }
            }
            String result = new String(responseBody);
            try {
               JSONObject json = JSON.parseObject(result);
               int code = json.getIntValue("code");
               if (code == 0) { //加载成功
                  // olat/olng and dlat/dlng hold latitude and longitude for origin and
                  // destination, read as strings and parsed later.
                  JSONObject info = json.getJSONObject("data");
                  shareUrl = info.getString("share_url");
                  info.getString("avatar");
                  originLng = info.getString("olng");
                  originLat = info.getString("olat");
                  originName = info.getString("origin");
                  destName = info.getString("destination");
                  destLng = info.getString("dlng");
                  destLat = info.getString("dlat");
                  // Drawing is done in handler's case 2, which parses these strings and needs all
                  // four to be numeric.
                  handler.sendEmptyMessage(2);
               } else if (code == 1001) {
                  DeviceTokenUtils.gettoken(context);
               }
            } catch (Exception e) {
               e.printStackTrace();
            }
         }

         @Override
         public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
         }
      });
   }

   /**
    * ACTION_DIAL opens the dialer with the number filled in and places no call, so this step needs
    * no permission of its own.
    */
   private void dialPhone(String phone) {
      Intent intent = new Intent(Intent.ACTION_DIAL);
      Uri data = Uri.parse("tel:" + phone);
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      intent.setData(data);
      startActivity(intent);
   }

   /**
    * Loads the report categories for classify "1" and shows them as a list dialog; choosing one
    * stores it and submits the report at once.
    */
   private void loadReportTypes() {
      RequestParams params = new RequestParams();
      params.put("classify", "1");
      HttpHelper.get("https://api.carpool.example/mobile/info/rptypes", params, new AsyncHttpResponseHandler() {
         @Override
         public void onSuccess(int i, Header[] headers, byte[] responseBody) {
            for (Header header : headers) {
               if (header.getName().equals("ACCESS-TOKEN")) {
                  if (!StringUtils.isEmpty(header.getValue())) {
                     AppConfig.accessToken = header.getValue();
                  }
               }
            }
            String result = new String(responseBody);
            JSONObject json = JSON.parseObject(result);
            int code = json.getIntValue("code");
            if (code == 0) { //加载成功
               JSONArray array = json.getJSONArray("data");
               // Holds the display names in response order, so dialog row which and reportTypes
               // entry which come from the same item on a first load.
               String[] arrayItem = new String[array.size()];
               for (int j = 0; j < array.size(); j++) {
                  JSONObject type = array.getJSONObject(j);
                  ClassifyItem item = new ClassifyItem();
                  item.setId(type.getString("id"));
                  item.setName(type.getString("name"));
                  item.setClassify(type.getString("classify"));
                  item.setCreate_time(type.getString("create_time"));
                  arrayItem[j] = item.getName();
                  BusDetailActivity2.this.reportTypes.add(item);
               }

               new AlertDialog.Builder(BusDetailActivity2.this.context).setTitle("举报信息类型")
                       .setItems(arrayItem, new DialogInterface.OnClickListener() {
                          @Override
                          public void onClick(DialogInterface dialog, int which) {
                                  // submitReport reads selectedReportType, so it has to be set
                                  // before that call.
                                  BusDetailActivity2.this.selectedReportType = BusDetailActivity2.this.reportTypes.get(which);
                                  BusDetailActivity2.this.submitReport();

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
         public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
         }
      });
   }

   /**
    * Sends info_id, cates "3" and the chosen category id; on success the server's "data" string is
    * shown as the toast.
    */
   private void submitReport() {
      RequestParams params = new RequestParams();
      params.put("info_id", infoId);
      params.put("cates", "3");
      params.put("type", selectedReportType.getId());
      HttpHelper.post("https://api.carpool.example/mobile/info/report", params, new AsyncHttpResponseHandler() {
         @Override
         public void onSuccess(int i, Header[] headers, byte[] responseBody) {
            for (Header header : headers) {
               if (header.getName().equals("ACCESS-TOKEN")) {
                  if (!StringUtils.isEmpty(header.getValue())) {
                     AppConfig.accessToken = header.getValue();
                  }
               }
            }
            String result = new String(responseBody);
            JSONObject json = JSON.parseObject(result);
            int code = json.getIntValue("code");
            if (code == 0) { //加载成功
               String message = json.getString("data");
               showToast2(message);
            } else if (code == 1001) {
               DeviceTokenUtils.gettoken(context);
            }
         }

         @Override
         public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
         }
      });
   }

   /**
    * Called only from getTokenYes, so the number is requested only after CALL_PHONE was granted;
    * on code 0 "data" is the number passed to dialPhone.
    */
   private void loadPhone() {
      final RequestParams params = new RequestParams();
      params.put("id", infoId);
      params.toString();
      HttpHelper.get("https://api.carpool.example/mobile/info/rbs/telephone", params, new AsyncHttpResponseHandler() {
         @Override
         public void onSuccess(int i, Header[] headers, byte[] responseBody) {
            for (Header header : headers) {
               if (header.getName().equals("ACCESS-TOKEN")) {
                  if (!StringUtils.isEmpty(header.getValue())) {
                     AppConfig.accessToken = header.getValue();
                  }
               }
            }
            String result = new String(responseBody);
            JSONObject json = JSON.parseObject(result);
            int code = json.getIntValue("code");
            if (code == 0) { //加载成功
               String phone = json.getString("data");
               dialPhone(phone);

            } else if (code == 1001) {
               DeviceTokenUtils.gettoken(context);
            }
         }

         @Override
         public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
         }
      });
   }

   /**
    * If the user only declined this once, nothing is shown and the next tap asks again; the
    * settings dialog opens only when the denial is permanent.
    */
   @PermissionNo(100)
   private void getTokenNo(List<String> permissions) {
      // 用户否勾选了不再提示并且拒绝了权限，那么提示用户到设置中授权。
      if (AndPermission.hasAlwaysDeniedPermission(this, permissions)) {
         AndPermission.defaultSettingDialog(this, 100).setTitle("权限申请失败").setMessage("您拒绝了我们拨打电话的权限，请去设置中授权").setPositiveButton("好，去设置").setNegativeButton("我拒绝", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
               dialog.dismiss();
            }
         }).show();
      }
   }

   /**
    * Runs when request 100 is granted, whether directly or after the rationale dialog.
    */
   @PermissionYes(100)
   private void getTokenYes(List<String> permissions) {
      //成功打电话
      loadPhone();
   }

   /**
    * Stops paging and resets page to 1, so the next loadComments, from onResume or after a post,
    * starts again from the first page. A full first page sets hasMore back to true.
    */
   private void markNoMoreData() {
      // With pageSize 10, a full page of 10 leaves hasMore, page and the loading state untouched.
      if (lastPageSize < pageSize) {
         hasMore = false;
         expandableList.loadComplete();
         page = 1;
      }
   }

   /**
    * Hides the soft keyboard; any exception is logged and ignored.
    */
   private void hideKeyboard() {
      try {
         // peekDecorView returns null until the window's decor exists, and then there is no window
         // token to hide from.
         View v = getWindow().peekDecorView();
         if (v != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            //隐藏软键盘
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
         }
      } catch (Exception t) {
         try {
            Log.e("SocialMainAdapter", "hideInputManager Catch error,skip it!", t);
         } catch (Exception e) {
            e.printStackTrace();
         }
      }
   }

   /**
    * Returning null from both getInfoWindow and getInfoContents makes AMap use its default info
    * window.
    */
   @Override
   public View getInfoContents(Marker marker) {
      return null;
   }

   @Override
   public View getInfoWindow(Marker marker) {
      return null;
   }

   @Override
   public void onBusRouteSearched(BusRouteResult busRouteResult, int i) {

   }

   /**
    * Every action here needs a login; without one, any tap opens LoginActivity instead.
    */
   @Override
   public void onClick(View v) {
      if (CommonUtils.checkLogin(context)) {
         switch (v.getId()) {
            case R.id.btn_sendpinlun: // 发送评论
               // Only an empty input is rejected; text of spaces passes this check.
               if (!StringUtils.isEmpty(commentInput.getText())) {
                  if ("1".equals(replyMode)) {
                     postComment(commentInput.getText().toString(), infoId, "0");
                  } else if ("2".equals(replyMode)) {
                     // Replies are stored as plain comment text starting with "回复" and the
                     // replied-to name, under replyInfoId with commentId as parent.
                     postComment("回复" + replyName + ":" + commentInput.getText().toString(), replyInfoId, commentId);
                  }
               } else {
                  showToast2("评论不能为空");
               }
               break;

            case R.id.tv_startNav: //发车地导航
               startNaviGao(originLat, originLng, originName);
               break;

            case R.id.tv_endNav://终点地导航
               startNaviGao(destLat, destLng, destName);
               break;

            case R.id.re_jubao:
               loadReportTypes();
               break;

            // Opens the panel in top-level mode; the comment is sent later by btn_sendpinlun.
            case R.id.btn_send:
               replyMode = "1";
               commentPanel.setVisibility(View.VISIBLE);
               commentInput.requestFocus();
               commentInput.setHint("请输入评论");
               showInputManager();

               break;

            // Opens MainActivity and closes this screen.
            case R.id.tv_home:
               startActivity(new Intent(context, MainActivity.class));
               finish();
               break;
         }

      } else {
         startActivity(new Intent(context, LoginActivity.class));
      }
   }

   /**
    * Starts the asynchronous route search; its result comes back in onDriveRouteSearched, which
    * also hides the progress dialog.
    */
   public void searchRouteResult(int routeType, int mode) {
      if (startPoint == null) {
         showToast2("定位中，稍后再试...");
         return;
      }
      if (endPoint == null) {
         showToast2("终点未设置");
      }
      // Shown before the query starts and hidden in onDriveRouteSearched; it is cancelable, so the
      // user can dismiss it early.
      showProgress();
      final RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(
              startPoint, endPoint);
      if (routeType == 2) {// 驾车路径规划
         // mode is the drive strategy; the handler passes 0. No waypoints, avoid areas or avoid
         // road are given.
         RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(
                 fromAndTo, mode, null,
                 null, "");// 第一个参数表示路径规划的起点和终点，第二个参数表示驾车模式，第三个参数表示途经点，第四个参数表示避让区域，第五个参数表示避让道路
         routeSearch.calculateDriveRouteAsyn(query);// 异步路径规划驾车模式查询
      }
   }

   /**
    * Opens the soft keyboard for commentInput, which each caller focuses first; errors are logged
    * and skipped.
    */
   public void showInputManager() {
      try {
         InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
         imm.showSoftInput(commentInput, 0);
      } catch (Exception t) {
         Log.e("SocialMainAdapter", "hideInputManager Catch error,skip it!", t);

      }
   }

   /**
    * Runs on the main thread it was created on. Message 2, sent by loadDetail, draws the map once
    * the posting's coordinates have arrived.
    */
   private Handler handler = new Handler() {
      @Override
      public void handleMessage(Message msg) {
         switch (msg.what) {
            case 2:
               // LatLonPoint takes latitude first, so the "olat" value goes before "olng".
               startPoint = new LatLonPoint(Double.parseDouble(originLat), Double
                       .parseDouble(originLng));
               endPoint = new LatLonPoint(Double.parseDouble(destLat), Double
                       .parseDouble(destLng));
               // The order matters: addMarkers needs aMap and searchRouteResult needs routeSearch,
               // and initMap sets both.
               initMap();
               addMarkers();
               searchRouteResult(driveRouteType, 0);
               break;
         }
      }
   };

   /**
    * Keeps one AMap from the MapView, binds this activity's map listeners, and builds a new
    * RouteSearch that reports back here.
    */
   private void initMap() {
      if (aMap == null) {
         aMap = mapView.getMap();
      }
      bindMapListeners();
      routeSearch = new RouteSearch(this);
      routeSearch.setRouteSearchListener(this);
   }

   private void bindMapListeners() {
      aMap.setOnMapClickListener(this);// 设置点击事件监听器
      aMap.setOnMarkerClickListener(this);// 设置点击marker事件监听器
      aMap.setOnInfoWindowClickListener(this);// 设置点击infoWindow事件监听器
      aMap.setInfoWindowAdapter(this);
   }

   /**
    * Sets spinner style, message and cancelable on each call, then shows the shared dialog.
    */
   private void showProgress() {
      if (progressDialog == null) {
         progressDialog = new ProgressDialog(this);
      }
      progressDialog
              .setProgressStyle(ProgressDialog.STYLE_SPINNER);
      progressDialog.setIndeterminate(false);
      progressDialog.setCancelable(true);
      progressDialog.setMessage("正在搜索");
      progressDialog.show();
   }

   private void hideProgress() {
      if (progressDialog != null) {
         progressDialog.dismiss();
      }
   }

   /**
    * Draws the first path of a successful drive search and writes its distance and time into
    * routeContent.
    */
   @Override
   public void onDriveRouteSearched(DriveRouteResult result, int errorCode) {
      hideProgress();
      // aMap.clear removes all overlays, including the start and end markers from addMarkers,
      // before the route overlay draws.
      aMap.clear();// 清理地图上的所有覆盖物
      // 1000 is AMap's success code; any other code is shown as a bare number in a toast.
      if (errorCode == 1000) {
         if (result != null && result.getPaths() != null) {
            if (result.getPaths().size() > 0) {
               driveResult = result;
               // Only the first path is drawn, even when the search returns more than one.
               DrivePath drivePath = driveResult.getPaths()
                       .get(0);
               if (drivePath == null) {
                  return;
               }

               RouteOverlay drivingRouteOverlay = new RouteOverlay(
                       context, aMap, drivePath,
                       driveResult.getStartPos(),
                       driveResult.getTargetPos(), null);
               drivingRouteOverlay.setNodeIconVisibility(false);//设置节点marker是否显示
               drivingRouteOverlay.setIsColorfulline(true);//是否用颜色展示交通拥堵情况
               // removeFromMap runs before addToMap, so drawing the overlay again does not leave a
               // second copy.
               drivingRouteOverlay.removeFromMap();
               drivingRouteOverlay.addToMap();
               drivingRouteOverlay.zoomToSpan();

               // Distance is in metres, so dividing by 1000 gives kilometres.
               float distance = drivePath.getDistance() / 1000;
               // Duration is in seconds and integer division truncates: 1799 s shows as 29
               // minutes.
               long duration = drivePath.getDuration() / 60;

               routeContent.setText("里程：" + distance + "km    时间：约" + duration + "分钟");
            } else if (result != null && result.getPaths() == null) {
               showToast2("对不起，没有搜索到相关数据！");
            }

         } else {
            showToast2("对不起，没有搜索到相关数据！");
         }
      } else {
         showToast2(errorCode + "");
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
      // Returning false keeps AMap's default marker click handling.
      return false;
   }

   @Override
   public void onRideRouteSearched(RideRouteResult rideRouteResult, int i) {

   }

   /**
    * Places the start and end icons at the parsed points; onDriveRouteSearched's aMap.clear later
    * removes both.
    */
   private void addMarkers() {
      LatLng start = CoordinateUtils.convertToLatLng(startPoint);
      aMap.addMarker(new MarkerOptions().position(start).icon(BitmapDescriptorFactory.fromResource(R.drawable.start)));

      LatLng end = CoordinateUtils.convertToLatLng(endPoint);
      aMap.addMarker(new MarkerOptions().position(end).icon(BitmapDescriptorFactory.fromResource(R.drawable.end)));
   }

   /**
    * Tries Gaode, then Baidu, then Tencent maps and opens the first one installed, with 0.0, 0.0
    * and null for the start arguments and the given point as destination.
    */
   public void startNaviGao(String lat, String lng, String adress) {
      if (MapNavigator.isGdMapInstalled()) {
         MapNavigator.openGaoDeNavi(context, 0.0, 0.0, null, Double.valueOf(lat), Double.valueOf(lng), adress);
      } else if (MapNavigator.isBaiduMapInstalled()) {
         MapNavigator.openBaiDuNavi(context, 0.0, 0.0, null, Double.valueOf(lat), Double.valueOf(lng), adress);
      } else if (MapNavigator.isTencentMapInstalled()) {
         MapNavigator.openTencentMap(context, 0.0, 0.0, null, Double.valueOf(lat), Double.valueOf(lng), adress);
      } else {
         showToast2("尚未安装地图");
      }
   }

   @Override
   public void onWalkRouteSearched(WalkRouteResult walkRouteResult, int i) {

   }

   /**
    * Loads the next page when the list reaches the bottom, more pages remain and no load is in
    * progress; startLoading runs first, so repeated bottom events before the delay ends are
    * ignored.
    */
   @Override
   public void onScrollBottomListener(boolean isBottom) {
      if (hasMore && isBottom) {
         if (!this.expandableList.isLoading()) {
            this.expandableList.startLoading();
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
               @Override
               public void run() {
                  // page goes up only inside the delayed task, so loadComments asks for the next
                  // page and appends it.
                  page++;
                  loadComments();
               }
            }, 1500);
         }
      }
   }
}
