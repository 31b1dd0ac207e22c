/*
 * Displays one carpool listing fetched by id and handles what a viewer can do with it: see its
 * route on a map, read and write comments, report it, call the poster, share it and navigate to
 * either end. onCreate reads the "id" and "type" extras, wires every view in initViews, then calls
 * loadDetail. A successful detail response fills the views and posts message 2 to the handler,
 * which parses the coordinates, prepares the AMap, adds start and end markers, and starts an async
 * driving search; onDriveRouteSearched then draws the first path. Comments are paged through
 * loadComments into the comments and commentForums lists, which CommentAdapter2 shares by
 * reference; page, hasMoreComments and lastPageSize steer the paging. Every server callback copies
 * a non-empty ACCESS-TOKEN response header into AppConfig.accessToken and, on code 1001, calls
 * DeviceTokenUtils.gettoken.
 */
package com.cyrevik.app.carpool.cfp;

import android.Manifest;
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
import android.widget.RadioGroup;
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
import com.cyrevik.app.carpool.CarShareActivity;
import com.cyrevik.app.carpool.pfc.PersonForCarDetailActivity;
import com.cyrevik.app.overlay.CoordinateUtils;
import com.cyrevik.app.overlay.RouteOverlay;
import com.cyrevik.app.domain.ClassifyItem;
import com.cyrevik.app.map.CarComentActivity;
import com.cyrevik.app.domain.Fourmss;
import com.cyrevik.app.map.NestedExpandaleList;
import com.cyrevik.app.map.PageListScrollView;
import com.cyrevik.app.ui.LoginActivity;
import com.cyrevik.app.ui.MainActivity;
import com.cyrevik.app.ui.user.UserInfoCache;
import com.cyrevik.app.utils.CommonUtils;
import com.cyrevik.app.utils.DateUtils2;
import com.cyrevik.app.utils.DeviceTokenUtils;
import com.cyrevik.app.utils.MapNavigator;
import com.cyrevik.app.utils.StringUtils;
import com.cyrevik.app.utils.ThrottledClickListener;
import com.cyrevik.app.widget.MapScroViewContainer;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * One activity serves as the click, radio, map, info-window, route-search and scroll-to-bottom
 * listener. Of the map callbacks, only onDriveRouteSearched does any work. The bus, ride and walk
 * route callbacks, marker and map clicks and the info-window methods are empty or return the
 * default value.
 */
public class CarForPersonDetailActivity extends BaseActivity
        implements View.OnClickListener, RadioGroup.OnCheckedChangeListener, AMap.InfoWindowAdapter,
        AMap.OnInfoWindowClickListener, AMap.OnMapClickListener, AMap.OnMarkerClickListener,
        RouteSearch.OnRouteSearchListener, PageListScrollView.OnScrollToBottomListener {

    private MapView mapView;
    private AMap aMap;
    private RouteSearch routeSearch;
    /**
     * Holds the most recent driving result that had at least one path; it is replaced on each
     * later successful search.
     */
    private DriveRouteResult driveResult;
    /**
     * Built in the handler from startLat/startLng; while it is null, searchRouteResult only shows
     * a toast and starts no search.
     */
    private LatLonPoint startPoint;
    private LatLonPoint endPoint;
    private TextView usernameView;
    private TextView typeView;
    private TextView topView;
    private TextView startView;
    private TextView endView;
    private TextView startTimeView;
    private TextView seatView;
    private TextView moneyView;
    private TextView homeView;
    private CircleImageView avatarView;
    private TextView twoTipsView;
    private TextView twoStartView;
    private TextView twoEndView;
    private TextView twoStartTimeView;
    private CircleImageView twoAvatarView;
    private TextView recommendView;
    private TextView nicknameView;
    private EditText commentInput;
    private Button sendCommentButton;
    private TextView browseView;
    private TextView twoBrowseView;
    private RadioGroup tabGroup;
    private RadioGroup subTabGroup;
    private RelativeLayout recommendLayout;
    private RelativeLayout commentLayout;
    private TextView startNavView;
    private TextView endNavView;

    /**
     * The same list instance is handed to CommentAdapter2 in initViews, so it must be mutated in
     * place (clear/add) and never reassigned, or the adapter would keep showing the old list.
     */
    protected List<JSONObject> comments;
    private NestedExpandaleList commentList;
    private PageListScrollView scrollView;
    private MapScroViewContainer mapContainer;
    private CommentAdapter2 adapter;
    /**
     * Kept index-for-index with comments: each addComments step appends one entry to both lists,
     * and loadComments clears both together.
     */
    private List<Fourmss> commentForums = new ArrayList<Fourmss>();
    /**
     * Set by onCheckedChanged; "1" makes the recommendation card open this activity again,
     * anything else opens PersonForCarDetailActivity.
     */
    private String recommendTab = "1";
    /**
     * Read from the "id" intent extra in onCreate and sent as the listing id to the detail,
     * comment, report and telephone requests and in sharePath.
     */
    private String infoId;
    /**
     * Filled by fillRecommend from the recommended item's "id" and passed as the "id" extra when
     * the recommendation card is tapped.
     */
    private String personId;
    private String shareUrl;
    /**
     * The four coordinate strings come from the detail response and stay null until it arrives;
     * the handler and startNaviGao check them before parsing.
     */
    private String startLng;
    private String startLat;
    private String endLng;
    private String endLat;
    private String startAddress;
    private String endAddress;
    // "1" = new comment on the info, "2" = reply to an existing comment
    private String commentMode;
    /**
     * The three reply fields are captured from the tapped comment in itemClickListener and used
     * only when commentMode is "2".
     */
    private String replyInfoId;
    private String replyCommentId;
    private String replyMemberName;
    /**
     * Both share values are built in loadDetail, so shareInfo sends nulls if the share button is
     * pressed before the detail has loaded.
     */
    private String shareTitle;
    private String sharePath;
    /**
     * loadComments sends this value as "pagesize", but its end-of-list checks compare against the
     * literal 10, so the two only agree while this stays 10.
     */
    private int pageSize = 10;
    private int page = 1;
    /**
     * Gate for onScrollBottomListener; cleared by onNoMoreComments and set again only by a full
     * first page.
     */
    private boolean hasMoreComments = true;
    /**
     * Size of the last non-empty page received; a value under 10 means the server had no further
     * comments.
     */
    private int lastPageSize = 10;
    /**
     * Filled by showReportTypes with one ClassifyItem per entry of the report-type response; the
     * dialog's chosen index is used to read from this list.
     */
    private List<ClassifyItem> reportTypes = new ArrayList<>();
    private ClassifyItem selectedReportType;
    /**
     * Read from the "type" intent extra; loadRecommend uses "1" to pick the first recommended item
     * and any other value to pick the second.
     */
    private String sourceType;
    private TextView routeContentView;
    /**
     * Assigned in onCreate; callbacks and the login check use it, so nothing that reads it may run
     * before onCreate.
     */
    private Context context;

    public CarForPersonDetailActivity() {
        // The list is created here, before onCreate, so that initViews can hand the same instance
        // to the adapter.
        this.comments = new ArrayList();
    }

    /**
     * Each group is expanded at its position in comments after it has been appended.
     */
    private void addComments(JSONArray array) {
        for(int index = 0; index < array.size(); ++index) {
            JSONObject item = array.getJSONObject(index);
            this.comments.add(item);
            // An empty Fourmss is appended for each comment so commentForums keeps the same length
            // as comments and the adapter can index both with one group position.
            this.commentForums.add(new Fourmss());
            // Expansion uses the index of the item just added; with 10 comments already loaded,
            // the next item is appended at 10 and group 10 is expanded.
            this.commentList.expandGroup(this.comments.size() - 1);
        }

        // One notify after the whole batch, rather than one per item, refreshes the list once per
        // page.
        this.adapter.notifyDataSetChanged();
    }

    /**
     * Copies one recommended item into the second card. Any exception is printed and the remaining
     * views keep their earlier text. personId is assigned first, so a failure on a later key still
     * leaves the new id in place for the card's click.
     */
    private void fillRecommend(JSONObject object) {
        try {
            this.personId = object.getString("id");
            this.nicknameView.setText(object.getString("nickname"));
            this.twoTipsView.setText(object.getString("tips"));
            this.twoStartView.setText(object.getString("origin"));
            this.twoEndView.setText(object.getString("destination"));
            AppConfig.imageLoader.displayImage(object.getString("avatar"), this.twoAvatarView);
            this.twoBrowseView.setText("浏览：" + object.getString("browse"));
            // departure is formatted by DateUtils2.getTime before display; the raw value is not
            // shown.
            this.twoStartTimeView.setText(DateUtils2.getTime(object.getString("departure")));
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Sends one comment. parent is "0" for a top-level comment or the id of the comment being
     * answered, and cates "2" is the same category value used by loadComments, reportInfo and the
     * child-click intent.
     */
    private void postComment(String content, String targetInfoId, String parent) {
        RequestParams params = new RequestParams();
        params.put("info_id", targetInfoId);
        params.put("cates", "2");
        params.put("content", content);
        params.put("parent", parent);
        String url = "https://service.example/mobile/info/comment";
        HttpHelper.post(url, params, new AsyncHttpResponseHandler() {
            // A network failure gives no feedback and leaves the typed text and the open input
            // layout unchanged.
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            }

            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Any response carrying a non-empty ACCESS-TOKEN header replaces the token that
                // later requests read from AppConfig.
                Header[] headerArray = headers;
                int count = headers.length;

                for(int index = 0; index < count; ++index) {
                    Header header = headerArray[index];
                    if (header.getName().equals("ACCESS-TOKEN") && !StringUtils.isEmpty(header.getValue())) {
                        AppConfig.accessToken = header.getValue();
                    }
                }

                // The body is decoded with the platform default charset before fastjson parses it.
                String body = new String(responseBody);
                try {
                    JSONObject result = JSON.parseObject(body);
                    int code = result.getIntValue("code");
                    if (code == 0) {
                        CarForPersonDetailActivity.this.commentInput.setText("");
                        // page is reset before loadComments because loadComments reads page, and
                        // only page 1 clears the list; without the reset the refreshed comments
                        // would be appended after the old ones.
                        CarForPersonDetailActivity.this.page = 1;
                        CarForPersonDetailActivity.this.loadComments();
                        CarForPersonDetailActivity.this.showToast2("评论成功");
                        CarForPersonDetailActivity.this.commentLayout.setVisibility(View.GONE);
                        CarForPersonDetailActivity.this.hideInputManager();
                    }else if (code == 1001) {
                        // No other code is handled: a non-zero code other than 1001 leaves the
                        // input as it is and shows nothing.
                        DeviceTokenUtils.gettoken(CarForPersonDetailActivity.this.context);
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * Reply handler given to the adapter. position is a group index into comments; the tapped
     * comment's info id, id and member name are stored so that the send button posts a reply under
     * it.
     */
    private CommentAdapter2.ReplyClickListener itemClickListener = new CommentAdapter2.ReplyClickListener() {
        @Override
        public void myOnClick(int position, View v) {
            commentMode = "2";
            replyInfoId = comments.get(position).getString("info_id");
            replyCommentId = comments.get(position).getString("id");
            replyMemberName = comments.get(position).getString("member_name");
            commentLayout.setVisibility(View.VISIBLE);
            commentInput.requestFocus();
            // The hint distinguishes reply mode from the new-comment hint set by the btn_send
            // branch of onClick.
            commentInput.setHint("回复：");
            showInputManager();
        }
    };
    private CommentAdapter2.DeleteClickListener itemDeleteListener = new CommentAdapter2.DeleteClickListener() {
        @Override
        public void delOnClick(int position, View v) {
                // The comment's id is passed straight to deleteComment.
                String commentId = comments.get(position).getString("id");
                deleteComment(commentId);
        }
    };

    /**
     * Looks up every view and registers listeners. It must run after setContentView and before
     * loadDetail or loadComments, because their callbacks write to the views found here.
     */
    private void initViews() {
        this.routeContentView = (TextView)this.findViewById(R.id.route_content);
        this.commentLayout = (RelativeLayout)this.findViewById(R.id.re_conment);
        this.commentInput = (EditText)this.findViewById(R.id.etComment);
        this.sendCommentButton = (Button)this.findViewById(R.id.btn_sendpinlun);
        this.sendCommentButton.setOnClickListener(this);
        this.homeView = (TextView)this.findViewById(R.id.tv_home);
        this.seatView = (TextView)this.findViewById(R.id.tv_seat);
        this.moneyView = (TextView)this.findViewById(R.id.tv_money);
        this.browseView = (TextView)this.findViewById(R.id.tv_number);
        this.startNavView = (TextView)this.findViewById(R.id.tv_startNav);
        this.endNavView = (TextView)this.findViewById(R.id.tv_endNav);
        this.usernameView = (TextView)this.findViewById(R.id.tv_username);
        this.typeView = (TextView)this.findViewById(R.id.tv_type);
        this.topView = (TextView)this.findViewById(R.id.tv_top);
        this.startView = (TextView)this.findViewById(R.id.tv_start);
        this.endView = (TextView)this.findViewById(R.id.tv_end);
        this.startTimeView = (TextView)this.findViewById(R.id.tv_start_time);
        this.tabGroup = (RadioGroup)this.findViewById(R.id.radiogroup);
        this.subTabGroup = (RadioGroup)this.findViewById(R.id.radiogroups);
        this.avatarView = (CircleImageView)this.findViewById(R.id.iv_avatar);
        this.twoAvatarView = (CircleImageView)this.findViewById(R.id.iv_twoavatar);
        this.nicknameView = (TextView)this.findViewById(R.id.tv_twousername);
        this.twoBrowseView = (TextView)this.findViewById(R.id.tv_twonumber);
        this.twoTipsView = (TextView)this.findViewById(R.id.tv_twotype);
        this.twoStartView = (TextView)this.findViewById(R.id.tv_twostart);
        this.twoEndView = (TextView)this.findViewById(R.id.tvtwo_end);
        this.recommendLayout = (RelativeLayout)this.findViewById(R.id.rl_recommend);
        this.recommendView = (TextView)this.findViewById(R.id.tv_recommend);
        this.twoStartTimeView = (TextView)this.findViewById(R.id.twostart_time);
        // rb1 is checked before the listener is attached, so this initial selection does not call
        // onCheckedChanged or trigger a recommendation request.
        this.tabGroup.check(R.id.rb1);
        this.tabGroup.setOnCheckedChangeListener(this);
        // Both radio groups report to the same onCheckedChanged, which reacts only to the rb1 and
        // rb2 ids.
        this.subTabGroup.setOnCheckedChangeListener(this);
        this.startNavView.setOnClickListener(this);
        this.endNavView.setOnClickListener(this);
        this.homeView.setOnClickListener(this);
        this.recommendLayout.setOnClickListener(this);
        this.findViewById(R.id.re_jubao).setOnClickListener(this);
        this.findViewById(R.id.btn_send).setOnClickListener(this);
        this.findViewById(R.id.btn_share).setOnClickListener(this);
        // The phone button has its own throttled listener instead of going through onClick, so it
        // skips the login check and cannot fire twice within the throttle window.
        this.findViewById(R.id.btn_phone).setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onMultiClick(View v) {
                // Request code 100 ties this request to the @PermissionYes(100) and
                // @PermissionNo(100) methods below, which AndPermission finds on the object passed
                // to callback.
                AndPermission.with(CarForPersonDetailActivity.this).requestCode(100).permission(Manifest.permission.CALL_PHONE).callback(CarForPersonDetailActivity.this).rationale(new RationaleListener() {

                    @Override
                    public void showRequestPermissionRationale(int requestCode, final Rationale rationale) {
                        com.yanzhenjie.alertdialog.AlertDialog.newBuilder(CarForPersonDetailActivity.this).setTitle("友好提醒").setMessage("允许”示例出行“在你使用该应用时拨打电话吗？").setPositiveButton("好", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // resume continues the permission request and cancel ends it; the
                                // rationale dialog only asks the user before the system prompt
                                // appears.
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
        });
        // This activity listens for bottom-of-scroll events to page in more comments.
        this.scrollView = (PageListScrollView)this.findViewById(R.id.scrollView);
        this.scrollView.setOnScrollToBottomListener(this);
        this.mapContainer = (MapScroViewContainer)this.findViewById(R.id.map_container);
        this.mapContainer.setScrollView(this.scrollView);
        this.commentList = (NestedExpandaleList) this.findViewById(R.id.expandable_list);
        this.commentList.setFocusable(false);
        // The adapter receives the live comments and commentForums lists plus the reply and delete
        // listeners; the two trailing arguments are null.
        this.adapter = new CommentAdapter2(this.comments, this.commentForums, this.itemClickListener, this.itemDeleteListener, null, null);
        this.commentList.setAdapter(this.adapter);
        // A null group indicator removes the expand arrow that ExpandableListView draws by
        // default.
        this.commentList.setGroupIndicator(null);
        this.commentList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            // A tap on any child of a group opens CarComentActivity for that group's comment, with
            // cates "2"; returning true marks the click as handled.
            public boolean onChildClick(ExpandableListView parent, View view, int groupPosition, int childPosition, long id) {
                Intent intent = new Intent();
                intent.setClass(CarForPersonDetailActivity.this.context, CarComentActivity.class);
                intent.putExtra("id", CarForPersonDetailActivity.this.comments.get(groupPosition).getString("id"));
                intent.putExtra("cates", "2");
                CarForPersonDetailActivity.this.startActivity(intent);
                return true;
            }
        });
    }

    /**
     * Fetches one page of top-level comments (parent "0") for this listing using the current page.
     * Page 1 replaces the list and later pages append, and a short page turns paging off.
     */
    private void loadComments() {
        RequestParams params = new RequestParams();
        params.put("page", this.page);
        params.put("pagesize", this.pageSize);
        params.put("info_id", this.infoId);
        params.put("cates", "2");
        params.put("parent", "0");
        String url = "https://service.example/mobile/info/comments";
        HttpHelper.get(url, params, new AsyncHttpResponseHandler() {
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Only this request and loadDetail show a toast on network failure.
                CarForPersonDetailActivity.this.showToast2("评论列表获取失败");
            }

            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Header[] headerArray = headers;
                int count = headers.length;

                for(int index = 0; index < count; ++index) {
                    Header header = headerArray[index];
                    if (header.getName().equals("ACCESS-TOKEN") && !StringUtils.isEmpty(header.getValue())) {
                        AppConfig.accessToken = header.getValue();
                    }
                }

                String body = new String(responseBody);

                try {
                    JSONObject result = JSON.parseObject(body);
                    int code = result.getIntValue("code");
                    if (code == 0) {
                        // If "data" is missing, getJSONObject returns null and the chained call
                        // throws. The catch below prints it, and loadComplete is then never called
                        // for this response.
                        JSONArray list = result.getJSONObject("data").getJSONArray("list");
                        // Ends the list's loading state before the data is checked, so a
                        // scroll-triggered load is closed even when the page comes back empty.
                        CarForPersonDetailActivity.this.commentList.loadComplete();
                        if (list != null && list.size() != 0) {
                            CarForPersonDetailActivity.this.lastPageSize = list.size();
                            // Example: page 1 returns 10 items, so the list is replaced and
                            // hasMoreComments stays true. Scrolling then loads page 2, which
                            // returns 4 items; they are appended and, since 4 < 10,
                            // onNoMoreComments turns paging off.
                            if (CarForPersonDetailActivity.this.page == 1) {
                                CarForPersonDetailActivity.this.comments.clear();
                                CarForPersonDetailActivity.this.commentForums.clear();
                                CarForPersonDetailActivity.this.addComments(list);
                                if (CarForPersonDetailActivity.this.lastPageSize < 10) {
                                    CarForPersonDetailActivity.this.onNoMoreComments();
                                } else {
                                    CarForPersonDetailActivity.this.hasMoreComments = true;
                                }
                            } else {
                                CarForPersonDetailActivity.this.addComments(list);
                                if (CarForPersonDetailActivity.this.lastPageSize < 10) {
                                    CarForPersonDetailActivity.this.onNoMoreComments();
                                }
                            }
                        } else if (CarForPersonDetailActivity.this.page == 1) {
                            CarForPersonDetailActivity.this.comments.clear();
                            CarForPersonDetailActivity.this.commentForums.clear();
                            CarForPersonDetailActivity.this.adapter.notifyDataSetChanged();
                        }
                    }else if (code == 1001) {
                        DeviceTokenUtils.gettoken(CarForPersonDetailActivity.this.context);
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * Deletes a comment by id. On success it shows a toast, resets page to 1 and reloads, the same
     * refresh used after posting. It also closes the input layout and keyboard in case a reply was
     * open.
     */
    private void deleteComment(String commentId) {
        RequestParams params = new RequestParams();
        params.put("id", commentId);
        String url = "https://service.example/mobile/info/delcomment";
        HttpHelper.post(url, params, new AsyncHttpResponseHandler() {
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            }

            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Header[] headerArray = headers;
                int count = headers.length;

                for(int index = 0; index < count; ++index) {
                    Header header = headerArray[index];
                    if (header.getName().equals("ACCESS-TOKEN") && !StringUtils.isEmpty(header.getValue())) {
                        AppConfig.accessToken = header.getValue();
                    }
                }

                String body = new String(responseBody);
                try {
                    JSONObject result = JSON.parseObject(body);
                    int code = result.getIntValue("code");
                    if (code == 0) {
                        CarForPersonDetailActivity.this.showToast2("删除评论成功");
                        CarForPersonDetailActivity.this.page = 1;
                        CarForPersonDetailActivity.this.loadComments();
                        CarForPersonDetailActivity.this.commentLayout.setVisibility(View.GONE);
                        CarForPersonDetailActivity.this.hideInputManager();
                    }else if (code == 1001) {
                        DeviceTokenUtils.gettoken(CarForPersonDetailActivity.this.context);
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    private void hideInputManager() {
        try {
            // peekDecorView returns null when the window has no decor view yet, and in that case
            // the keyboard is left alone.
            View decorView = this.getWindow().peekDecorView();
            if (decorView != null) {
                InputMethodManager imm = (InputMethodManager)this.getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(decorView.getWindowToken(), 0);
            }
        } catch (Exception ex) {
            try {
                Log.e("SocialMainAdapter", "hideInputManager Catch error,skip it!", ex);
            } catch (Exception logEx) {
                logEx.printStackTrace();
            }
        }

    }

    /**
     * Requests the first 10 recommended listings near this listing's origin and destination,
     * departing from now. The caller passes the endpoint URL.
     */
    private void loadRecommend(String url) {
        RequestParams params = new RequestParams();
        // Only the longitude strings are checked: each lat/lng pair is sent as a pair whenever its
        // longitude is non-empty, and skipped when loadDetail has not yet filled it.
        if(!StringUtils.isEmpty(this.startLng)) {
            params.put("olng", this.startLng);
            params.put("olat", this.startLat);
        }
        if(!StringUtils.isEmpty(this.endLng)) {
            params.put("dlng", this.endLng);
            params.put("dlat", this.endLat);
        }
        params.put("departure", DateUtils2.getNowtime());
        params.put("page", 1);
        params.put("pagesize", "10");
        params.toString();
        HttpHelper.get(url, params, new AsyncHttpResponseHandler() {
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            }

            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Header[] headerArray = headers;
                int count = headers.length;

                for(int index = 0; index < count; ++index) {
                    Header header = headerArray[index];
                    if (header.getName().equals("ACCESS-TOKEN") && !StringUtils.isEmpty(header.getValue())) {
                        AppConfig.accessToken = header.getValue();
                    }
                }

                String body = new String(responseBody);
                try {
                    JSONObject result = JSON.parseObject(body);
                    int code = result.getIntValue("code");
                    if (code == 0) {
                        JSONArray list = result.getJSONObject("data").getJSONArray("list");
                        JSONObject item;
                        // With sourceType "1" the first item is shown, and any result suffices.
                        // Otherwise the second item is shown and at least two are needed. Example:
                        // a one-item list hides the card when sourceType is not "1".
                        if ("1".equals(CarForPersonDetailActivity.this.sourceType)) {
                            if (list != null && list.size() != 0) {
                                CarForPersonDetailActivity.this.recommendLayout.setVisibility(View.VISIBLE);
                                CarForPersonDetailActivity.this.recommendView.setVisibility(View.GONE);
                                item = list.getJSONObject(0);
                                CarForPersonDetailActivity.this.fillRecommend(item);
                            } else {
                                // When nothing can be shown, the card is hidden and recommendView
                                // is made visible in its place.
                                CarForPersonDetailActivity.this.recommendLayout.setVisibility(View.GONE);
                                CarForPersonDetailActivity.this.recommendView.setVisibility(View.VISIBLE);
                            }
                        } else if (list != null && list.size() > 1) {
                            CarForPersonDetailActivity.this.recommendLayout.setVisibility(View.VISIBLE);
                            CarForPersonDetailActivity.this.recommendView.setVisibility(View.GONE);
                            item = list.getJSONObject(1);
                            CarForPersonDetailActivity.this.fillRecommend(item);
                        } else {
                            CarForPersonDetailActivity.this.recommendLayout.setVisibility(View.GONE);
                            CarForPersonDetailActivity.this.recommendView.setVisibility(View.VISIBLE);
                        }
                    }else if (code == 1001) {
                        DeviceTokenUtils.gettoken(CarForPersonDetailActivity.this.context);
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * Loads the listing by infoId, writes its fields to the views and stores the coordinates,
     * addresses and share values. It then hands off to the handler to draw the route.
     */
    private void loadDetail() {
        RequestParams params = new RequestParams();
        params.put("id", this.infoId);
        String url = "https://service.example/mobile/info/cfp/index";
        HttpHelper.get(url, params, new AsyncHttpResponseHandler() {
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                CarForPersonDetailActivity.this.showToast2("获取车找人信息失败");
            }

            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Header[] headerArray = headers;
                int count = headers.length;

                for(int index = 0; index < count; ++index) {
                    Header header = headerArray[index];
                    if (header.getName().equals("ACCESS-TOKEN") && !StringUtils.isEmpty(header.getValue())) {
                        AppConfig.accessToken = header.getValue();
                    }
                }

                String body = new String(responseBody);
                try {
                    JSONObject result = JSON.parseObject(body);
                    int code = result.getIntValue("code");
                    if (code == 0) {
                        JSONObject data = result.getJSONObject("data");
                        CarForPersonDetailActivity.this.shareUrl = data.getString("share_url");
                        String avatar = data.getString("avatar");
                        // Coordinates are stored as raw strings; the handler parses them, so they
                        // must be assigned before the message is sent.
                        CarForPersonDetailActivity.this.startLng = data.getString("olng");
                        CarForPersonDetailActivity.this.startLat = data.getString("olat");
                        CarForPersonDetailActivity.this.startAddress = data.getString("origin");
                        CarForPersonDetailActivity.this.endAddress = data.getString("destination");
                        CarForPersonDetailActivity.this.endLng = data.getString("dlng");
                        CarForPersonDetailActivity.this.endLat = data.getString("dlat");
                        CarForPersonDetailActivity.this.usernameView.setText(data.getString("contacts"));
                        CarForPersonDetailActivity.this.typeView.setText(data.getString("tips"));
                        CarForPersonDetailActivity.this.startView.setText(data.getString("origin"));
                        CarForPersonDetailActivity.this.endView.setText(data.getString("destination"));
                        CarForPersonDetailActivity.this.startTimeView.setText(DateUtils2.getTime(data.getString("departure")));
                        AppConfig.imageLoader.displayImage(avatar, CarForPersonDetailActivity.this.avatarView);
                        CarForPersonDetailActivity.this.browseView.setText("浏览：" + data.getString("browse"));
                        // top "0" hides the top marker view; any other value, including a missing
                        // one, shows it.
                        if ("0".equals(data.getString("top"))) {
                            CarForPersonDetailActivity.this.topView.setVisibility(View.GONE);
                        } else {
                            CarForPersonDetailActivity.this.topView.setVisibility(View.VISIBLE);
                        }

                        // seats "0" shows a fixed word instead of a number, and any other value is
                        // shown as returned.
                        if ("0".equals(data.getString("seats"))) {
                            CarForPersonDetailActivity.this.seatView.setText("有");
                        } else {
                            CarForPersonDetailActivity.this.seatView.setText(data.getString("seats"));
                        }

                        // costs "0" shows a fixed label instead of an amount. Otherwise the amount
                        // is followed by a currency suffix, for example "30" is shown as "30  元".
                        if ("0".equals(data.getString("costs"))) {
                            CarForPersonDetailActivity.this.moneyView.setText("面议");
                        } else {
                            CarForPersonDetailActivity.this.moneyView.setText(data.getString("costs") + "  元");
                        }
                        CarForPersonDetailActivity.this.shareTitle = "[车找人]," + data.getString("create_time") + " 从" + data.getString("origin") + "-->" + data.getString("destination");
                        // The share path carries this listing's id and the cached user value
                        // stored under "fxid".
                        CarForPersonDetailActivity.this.sharePath = "/page/index/share_index?path=102&typestr=car&id="+CarForPersonDetailActivity.this.infoId+"&smid="+UserInfoCache.getInstance(context).getUserInfo("fxid");

                        // 2 equals routeMessageWhat, so the handler's route branch runs on the
                        // main thread after this callback returns.
                        CarForPersonDetailActivity.this.handler.sendEmptyMessage(2);
                    }else if (code == 1001) {
                        DeviceTokenUtils.gettoken(CarForPersonDetailActivity.this.context);
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in and does not place the call itself,
     * so the CALL_PHONE grant is only used as a gate.
     */
    private void dialPhone(String phone) {
        Intent intent = new Intent("android.intent.action.DIAL");
        Uri uri = Uri.parse("tel:" + phone);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(uri);
        this.startActivity(intent);
    }

    /**
     * Fetches the report categories (classify "1") and, on success, shows them as a list dialog.
     * Each ClassifyItem is added to reportTypes and its name to a parallel array, and choosing an
     * entry stores it and calls reportInfo.
     */
    private void showReportTypes() {
        RequestParams params = new RequestParams();
        params.put("classify", "1");
        String url = "https://service.example/mobile/info/rptypes";
        HttpHelper.get(url, params, new AsyncHttpResponseHandler() {
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            }

            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Header[] headerArray = headers;
                int count = headers.length;

                int index;
                for(index = 0; index < count; ++index) {
                    Header header = headerArray[index];
                    if (header.getName().equals("ACCESS-TOKEN") && !StringUtils.isEmpty(header.getValue())) {
                        AppConfig.accessToken = header.getValue();
                    }
                }

                String body = new String(responseBody);
                // Unlike the other handlers, parsing here and in reportInfo and requestPhone is
                // not wrapped in try/catch.
                JSONObject result = JSON.parseObject(body);
                int code = result.getIntValue("code");
                if (code == 0) {
                    JSONArray data = result.getJSONArray("data");
                    String[] names = new String[data.size()];

                    for(index = 0; index < data.size(); ++index) {
                        JSONObject item = data.getJSONObject(index);
                        ClassifyItem type = new ClassifyItem();
                        type.setId(item.getString("id"));
                        type.setName(item.getString("name"));
                        type.setClassify(item.getString("classify"));
                        type.setCreate_time(item.getString("create_time"));
                        names[index] = type.getName();
                        CarForPersonDetailActivity.this.reportTypes.add(type);
                    }

                    (new android.app.AlertDialog.Builder(CarForPersonDetailActivity.this.context)).setTitle("举报信息类型").setItems(names, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            CarForPersonDetailActivity.this.selectedReportType = CarForPersonDetailActivity.this.reportTypes.get(which);
                            CarForPersonDetailActivity.this.reportInfo();
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).create().show();
                }else if (code == 1001) {
                    DeviceTokenUtils.gettoken(CarForPersonDetailActivity.this.context);
                }

            }
        });
    }

    /**
     * Reports the listing under selectedReportType. It is called only from the report dialog,
     * after that field has been set. The server's "data" string is shown as the toast.
     */
    private void reportInfo() {
        RequestParams params = new RequestParams();
        params.put("info_id", this.infoId);
        params.put("cates", "2");
        params.put("type", this.selectedReportType.getId());
        String url = "https://service.example/mobile/info/report";
        HttpHelper.post(url, params, new AsyncHttpResponseHandler() {
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            }

            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Header[] headerArray = headers;
                int count = headers.length;

                for(int index = 0; index < count; ++index) {
                    Header header = headerArray[index];
                    if (header.getName().equals("ACCESS-TOKEN") && !StringUtils.isEmpty(header.getValue())) {
                        AppConfig.accessToken = header.getValue();
                    }
                }

                String body = new String(responseBody);
                JSONObject result = JSON.parseObject(body);
                int code = result.getIntValue("code");
                if (code == 0) {
                    String message = result.getString("data");
                    CarForPersonDetailActivity.this.showToast2(message);
                }else if (code == 1001) {
                    DeviceTokenUtils.gettoken(CarForPersonDetailActivity.this.context);
                }

            }
        });
    }

    @PermissionNo(100)
    private void getTokenNo(List<String> deniedPermissions) {
        if (AndPermission.hasAlwaysDeniedPermission(this, deniedPermissions)) {
            AndPermission.defaultSettingDialog(this, 100).setTitle("权限申请失败").setMessage("您拒绝了我们拨打电话的权限，请去设置中授权").setPositiveButton("好，去设置").setNegativeButton("我拒绝", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).show();
        }

    }

    @PermissionYes(100)
    private void getTokenYes(List<String> grantedPermissions) {
       requestPhone();
    }

    /**
     * Fetches this listing's phone number by infoId and opens the dialer with the returned "data"
     * string. Failures and unknown codes give no feedback.
     */
    private void requestPhone() {
        RequestParams params = new RequestParams();
        params.put("id", this.infoId);
        String url = "https://service.example/mobile/info/cfp/telephone";
        HttpHelper.get(url, params, new AsyncHttpResponseHandler() {
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            }

            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Header[] headerArray = headers;
                int count = headers.length;

                for(int index = 0; index < count; ++index) {
                    Header header = headerArray[index];
                    if (header.getName().equals("ACCESS-TOKEN") && !StringUtils.isEmpty(header.getValue())) {
                        AppConfig.accessToken = header.getValue();
                    }
                }

                String body = new String(responseBody);
                JSONObject result = JSON.parseObject(body);
                int code = result.getIntValue("code");
                if (code == 0) {
                    String phone = result.getString("data");
                    CarForPersonDetailActivity.this.dialPhone(phone);
                }else if (code == 1001) {
                    DeviceTokenUtils.gettoken(CarForPersonDetailActivity.this.context);
                }

            }
        });
    }

    /**
     * Both callers already check lastPageSize < 10, so the guard always passes here. It stops
     * paging, closes the list's loading state and sets page back to 1.
     */
    private void onNoMoreComments() {
        if (this.lastPageSize < 10) {
            this.hasMoreComments = false;
            this.commentList.loadComplete();
            this.page = 1;
        }

    }

    /**
     * Uses startPoint and endPoint, so it runs only after the handler has built them;
     * CoordinateUtils converts each LatLonPoint to the LatLng that MarkerOptions needs.
     */
    private void addRouteMarkers() {
        this.aMap.addMarker((new MarkerOptions()).position(CoordinateUtils.convertToLatLng(this.startPoint)).icon(BitmapDescriptorFactory.fromResource(R.drawable.start)));
        this.aMap.addMarker((new MarkerOptions()).position(CoordinateUtils.convertToLatLng(this.endPoint)).icon(BitmapDescriptorFactory.fromResource(R.drawable.end)));
    }

    /**
     * The AMap is fetched once and reused. The listeners and a new RouteSearch are set up on every
     * call, so each handled route message starts with a fresh search object that reports to this
     * activity.
     */
    private void initMap() {
        if (this.aMap == null) {
            this.aMap = this.mapView.getMap();
        }

        this.bindMapListeners();
        this.routeSearch = new RouteSearch(this);
        this.routeSearch.setRouteSearchListener(this);
    }

    private void bindMapListeners() {
        this.aMap.setOnMapClickListener(this);
        this.aMap.setOnMarkerClickListener(this);
        this.aMap.setOnInfoWindowClickListener(this);
        this.aMap.setInfoWindowAdapter(this);
    }

    /**
     * The dialog is created once and reused. It can be cancelled by the
     * user, and the search keeps running; the result callback still hides the dialog.
     */
    private void showSearchProgress() {
        if (this.progressDialog == null) {
            this.progressDialog = new ProgressDialog(this);
        }

        // The spinner settings are applied on every call, reusing the dialog kept in
        // progressDialog.
        this.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        this.progressDialog.setIndeterminate(false);
        this.progressDialog.setCancelable(true);
        this.progressDialog.setMessage("正在搜索");
        this.progressDialog.show();
    }

    private void hideSearchProgress() {
        // The null check covers a search result that arrives without showSearchProgress having
        // created the dialog.
        if (this.progressDialog != null) {
            this.progressDialog.dismiss();
        }

    }

    /**
     * Opens CarShareActivity with the title and path built in loadDetail.
     */
    private void shareInfo(){
        Intent intent = new Intent(context, CarShareActivity.class);
        intent.putExtra("path",sharePath);
        intent.putExtra("title",shareTitle);
        startActivity(intent);
    }

    public View getInfoContents(Marker marker) {
        return null;
    }

    public View getInfoWindow(Marker marker) {
        return null;
    }

    public void onBusRouteSearched(BusRouteResult result, int errorCode) {
    }

    /**
     * Handles both radio groups. rb1 only records the tab, while rb2 records it and requests
     * recommendations from the pfc endpoint; other ids fall through unchanged.
     */
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch(checkedId) {
            case R.id.rb1:
                this.recommendTab = "1";
                break;
            case R.id.rb2:
                this.recommendTab = "2";
                this.loadRecommend("https://service.example/mobile/info/pfc/recommend");
        }

    }

    @Override
    public void onClick(View view) {
        // Every click routed here requires a login; without one, LoginActivity opens and the
        // tapped action is not run.
        if (CommonUtils.checkLogin(context)) {
            switch (view.getId()) {
                case R.id.btn_sendpinlun:
                    if (!StringUtils.isEmpty(this.commentInput.getText())) {
                        // commentMode is set whenever the input is opened through btn_send or a
                        // reply tap; if neither mode matches, nothing is sent.
                        if ("1".equals(this.commentMode)) {
                            this.postComment(this.commentInput.getText().toString(), this.infoId, "0");
                        } else if ("2".equals(this.commentMode)) {
                            // A reply is prefixed with the replied member's name and posted to the
                            // reply's own info id, with the replied comment's id as parent.
                            this.postComment("回复" + this.replyMemberName + ":" + this.commentInput.getText().toString(), this.replyInfoId, this.replyCommentId);
                        }
                    } else {
                        this.showToast2("评论不能为空");
                    }
                    break;
                case R.id.btn_send:
                    this.commentMode = "1";
                    this.commentLayout.setVisibility(View.VISIBLE);
                    this.commentInput.requestFocus();
                    this.commentInput.setHint("请输入评论");
                    this.showInputManager();
                    break;
                case R.id.re_jubao:
                    this.showReportTypes();
                    break;
                case R.id.tv_startNav:
                    // The start and end buttons pass their own coordinates and address;
                    // startNaviGao returns at once while they are still empty.
                    this.startNaviGao(this.startLat, this.startLng, this.startAddress);
                    break;
                case R.id.tv_endNav:
                    this.startNaviGao(this.endLat, this.endLng, this.endAddress);
                    break;
                case R.id.rl_recommend:
                    if ("1".equals(this.recommendTab)) {
                        // Both branches open a detail screen for personId; only the target
                        // activity class differs, chosen by recommendTab.
                        Intent intent = new Intent(context, CarForPersonDetailActivity.class);
                        intent.putExtra("id", this.personId);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(context, PersonForCarDetailActivity.class);
                        intent.putExtra("id", this.personId);
                        startActivity(intent);
                    }
                    break;
                case R.id.btn_share:
                    shareInfo();
                    break;
                case R.id.tv_home:
                    this.startActivity(new Intent(context, MainActivity.class));
                    // Finishing after launching MainActivity removes this detail screen from the
                    // back stack.
                    this.finish();
                    break;
            }
        }else{
            startActivity(new Intent(context, LoginActivity.class));
        }
    }

    /**
     * setContentView must come first so findViewById works. context must be set before initViews
     * because the click handlers use it, and MapView.onCreate must receive savedInstanceState
     * before the map is used. loadDetail runs last, after every view it writes to exists.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_cfp_detail);
        this.context = this;
        this.mapView = (MapView) findViewById(R.id.route_map);
        this.mapView.onCreate(savedInstanceState);
        this.infoId = this.getIntent().getStringExtra("id");
        this.sourceType = this.getIntent().getStringExtra("type");
        this.initViews();
        this.loadDetail();
    }

    /**
     * Each Activity lifecycle call is forwarded to the MapView, as the AMap MapView requires.
     */
    protected void onDestroy() {
        super.onDestroy();
        this.mapView.onDestroy();
    }

    /**
     * Hides the progress dialog and clears the map whatever the outcome, which also removes the
     * markers added by addRouteMarkers. Only errorCode 1000 with a non-empty path list draws a
     * route; any other code is shown as a toast with the number.
     */
    public void onDriveRouteSearched(DriveRouteResult result, int errorCode) {
        this.hideSearchProgress();
        this.aMap.clear();
        if (errorCode == 1000) {
            if (result != null && result.getPaths() != null) {
                if (result.getPaths().size() > 0) {
                    this.driveResult = result;
                    DrivePath path = this.driveResult.getPaths().get(0);
                    if (path != null) {
                        // The overlay draws the first path between the result's start and target
                        // positions; nodes are hidden and the line uses colours.
                        RouteOverlay overlay = new RouteOverlay(this.context, this.aMap, path, this.driveResult.getStartPos(), this.driveResult.getTargetPos(), (List) null);
                        overlay.setNodeIconVisibility(false);
                        overlay.setIsColorfulline(true);
                        overlay.removeFromMap();
                        overlay.addToMap();
                        overlay.zoomToSpan();
                        // Example: a distance of 12345 m gives 12.345 km, and a duration of 1830 s
                        // gives 30 minutes, because the long division truncates.
                        float distanceKm = path.getDistance() / 1000.0F;
                        long durationMinutes = path.getDuration() / 60L;
                        this.routeContentView.setText("里程：" + distanceKm + "km    时间：约" + durationMinutes + "分钟");
                    }
                } else if (result != null && result.getPaths() == null) {
                    this.showToast2("对不起，没有搜索到相关数据！");
                }
            } else {
                this.showToast2("对不起，没有搜索到相关数据！");
            }
        } else {
            // The empty string forces string concatenation so the int error code can be passed to
            // showToast2.
            this.showToast2("" + errorCode);
        }

    }

    public void onInfoWindowClick(Marker marker) {
    }

    public void onMapClick(LatLng latLng) {
    }

    public boolean onMarkerClick(Marker marker) {
        return false;
    }

    protected void onPause() {
        super.onPause();
        this.mapView.onPause();
    }

    protected void onResume() {
        super.onResume();
        this.mapView.onResume();
        // This runs each time the activity comes to the front, including right after onCreate. It
        // reloads the first page.
        this.page = 1;
        this.loadComments();
    }

    public void onRideRouteSearched(RideRouteResult result, int errorCode) {
    }

    /**
     * The map's state is saved into the same bundle that onCreate later passes back to
     * mapView.onCreate.
     */
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        this.mapView.onSaveInstanceState(outState);
    }

    public void onScrollBottomListener(boolean isBottom) {
        // The isLoading check stops a second bottom event from scheduling another page while one
        // is pending. Once hasMoreComments is false, paging stays off until a full first page sets
        // it back to true.
        if (this.hasMoreComments && isBottom && !this.commentList.isLoading()) {
            this.commentList.startLoading();
            (new Handler()).postDelayed(new Runnable() {
                public void run() {
                    CarForPersonDetailActivity.this.page++;
                    CarForPersonDetailActivity.this.loadComments();
                }
            }, 1500L);
        }

    }

    public void onWalkRouteSearched(WalkRouteResult result, int errorCode) {
    }

    /**
     * Starts a route search from startPoint to endPoint. routeType 2 makes a driving query using
     * the given mode, with no waypoints, no avoid areas and an empty avoid-road string; the result
     * arrives in onDriveRouteSearched.
     */
    public void searchRouteResult(int routeType, int mode) {
        if (this.startPoint == null) {
            this.showToast2("定位中，稍后再试...");
        } else {
            if (this.endPoint == null) {
                this.showToast2("终点未设置");
            }

            // The progress dialog opens before the async call and is closed by the route callback.
            this.showSearchProgress();
            RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(this.startPoint, this.endPoint);
            if (routeType == 2) {
                RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(fromAndTo, mode, (List)null, (List)null, "");
                this.routeSearch.calculateDriveRouteAsyn(query);
            }
        }

    }

    /**
     * A final int with a constant initializer can be used as the case label below; loadDetail
     * sends the same value 2.
     */
    private final int routeMessageWhat = 2;
    private ProgressDialog progressDialog = null;
    /**
     * Created when the activity is constructed, on the main thread, so handleMessage runs there
     * and may touch views and the map.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case routeMessageWhat:
                    // Both coordinates parse with Double.parseDouble, which throws on non-numeric
                    // text; empty or missing strings skip the map setup. loadDetail therefore has
                    // to store all four strings before sending this message. LatLonPoint takes
                    // latitude first, then longitude.
                    if (StringUtils.isEmpty(CarForPersonDetailActivity.this.startLat) || StringUtils.isEmpty(CarForPersonDetailActivity.this.startLng)
                            || StringUtils.isEmpty(CarForPersonDetailActivity.this.endLat) || StringUtils.isEmpty(CarForPersonDetailActivity.this.endLng)) {
                        break;
                    }
                    // Example: startLat "30.5" and startLng "114.3" become LatLonPoint(30.5,
                    // 114.3).
                    CarForPersonDetailActivity.this.startPoint = new LatLonPoint(Double.parseDouble(CarForPersonDetailActivity.this.startLat), Double.parseDouble(CarForPersonDetailActivity.this.startLng));
                    CarForPersonDetailActivity.this.endPoint = new LatLonPoint(Double.parseDouble(CarForPersonDetailActivity.this.endLat), Double.parseDouble(CarForPersonDetailActivity.this.endLng));
                    CarForPersonDetailActivity.this.initMap();
                    CarForPersonDetailActivity.this.addRouteMarkers();
                    // The handler passes drive type 2 with RouteSearch.DrivingDefault as the mode.
                    CarForPersonDetailActivity.this.searchRouteResult(2, RouteSearch.DrivingDefault);
                    break;
            }
        }
    };
    /**
     * Callers request focus on commentInput first, so the keyboard opens on that field; any
     * exception is logged and ignored.
     */
    public void showInputManager(){
        try{
            ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).showSoftInput(commentInput, 0);
        } catch (Exception e) {
            Log.e("SocialMainAdapter", "hideInputManager Catch error,skip it!", e);
        }
    }
    /**
     * The navigation buttons do nothing until loadDetail has filled in the coordinates. Installed
     * map apps are tried in a fixed order, and each gets 0,0 and a null name as its origin.
     */
    public void startNaviGao(String lat,String lng,String address){
        // An empty latitude or longitude returns without any message.
        if (StringUtils.isEmpty(lat) || StringUtils.isEmpty(lng)) {
            return;
        }
        if (MapNavigator.isGdMapInstalled()){
            // Three map apps are checked in turn and only the first one found is launched, with
            // the given coordinates as destination and address as its name; Double.valueOf
            // converts the strings here.
            MapNavigator.openGaoDeNavi(context,0.00,0.00,null,Double.valueOf(lat),Double.valueOf(lng),address);
        }else if (MapNavigator.isBaiduMapInstalled()){
            MapNavigator.openBaiDuNavi(context,0.00,0.00,null,Double.valueOf(lat),Double.valueOf(lng),address);
        }else if (MapNavigator.isTencentMapInstalled()){
            MapNavigator.openTencentMap(context,0.00,0.00,null,Double.valueOf(lat),Double.valueOf(lng),address);
        }else {
            // When none of the three map apps is installed, only a toast is shown.
            showToast2("尚未安装地图");
        }
    }

}
