/*
 * Shows the detail page of one second-hand listing: the author, an HTML body, images, an optional
 * video and link, share avatars, a like count, sortable comments and recommended items. onCreate
 * starts three chains. The share request, when it finishes either way, triggers the detail
 * request, whose PushBean is bound to the views through handler message 5. The ad request hands
 * over to a same-type recommendation request through message 3, and the comment request fills
 * commentList and fourmssList, which stay aligned by index and are shared with CommentListAdapter.
 * Like, vote, comment, delete and report calls go to URLs encrypted with the cached unionid.
 */
package com.cyrevik.app.ui.secondsell;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.facebook.drawee.view.SimpleDraweeView;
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
import com.cyrevik.app.adapter.CommentListAdapter;
import com.cyrevik.app.adapter.ImageGridAdapter;
import com.cyrevik.app.adapter.ReconDetAdapter;
import com.cyrevik.app.adapter.ShareAvatarAdapter;
import com.cyrevik.app.bean.ImgBean;
import com.cyrevik.app.bean.PushBean;
import com.cyrevik.app.domain.Fourmss;
import com.cyrevik.app.domain.ShareContent;
import com.cyrevik.app.edite.CommentDialog;
import com.cyrevik.app.map.NestedExpandaleList;
import com.cyrevik.app.map.PageListScrollView;
import com.cyrevik.app.player.AcodePlayerSecDetailView;
import com.cyrevik.app.player.bean.PlayerBean;
import com.cyrevik.app.ui.LoginActivity;
import com.cyrevik.app.ui.LoveInfoActivity;
import com.cyrevik.app.ui.MoreFindActivity;
import com.cyrevik.app.ui.PicassoSampleActivity;
import com.cyrevik.app.ui.user.UserInfoCache;
import com.cyrevik.app.ui.advertisting.AdverCommentActivity;
import com.cyrevik.app.ui.advertisting.AdverDetailActivity2;
import com.cyrevik.app.ui.forum.ForumWebActivity;
import com.cyrevik.app.ui.general.GeneralDetailActivity2;
import com.cyrevik.app.utils.CommonUtils;
import com.cyrevik.app.utils.DateUtils2;
import com.cyrevik.app.utils.EncryptUtils;
import com.cyrevik.app.utils.HtmlImageGetter;
import com.cyrevik.app.utils.ImageTagHandler;
import com.cyrevik.app.utils.StringUtils;
import com.cyrevik.app.utils.ThrottledClickListener;
import com.cyrevik.app.utils.ToastUtils;
import com.cyrevik.app.widget.ExpandGridView;
import com.cyrevik.app.widget.ShareDialog;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Random;

import org.apache.http.Header;

/**
 * Listing detail screen. It is also the click listener for most buttons, the RadioGroup listener
 * that switches the comment sort, and the scroll-to-bottom listener of the page scroll view, whose
 * callback does nothing here.
 */
public class SecondInfoActivity2 extends BaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener, PageListScrollView.OnScrollToBottomListener {
    /**
     * Static view references, shared by every instance of this activity. Each initViews and
     * onResume overwrites them, so change() reaches the latest resumed instance only.
     */
    private static RelativeLayout titleLayout;
    private static RelativeLayout rl22Layout;
    /**
     * Container of the video player; message 1 makes it visible before the player is prepared.
     */
    private RelativeLayout playerLayout;
    private static LinearLayout bottomLayout;
    private static LinearLayout titleBarLayout;
    private static View view1;
    private static View view2;
    private static View view3;
    private SimpleDraweeView centerImage1;
    private SimpleDraweeView centerImage2;
    private SimpleDraweeView linkImage;
    private ExpandGridView imageGrid;
    private ExpandGridView shareGrid;
    private RelativeLayout rlImg1;
    private LinearLayout rlImg2;
    private LinearLayout linkLayout;
    private PageListScrollView pageScrollView;
    /**
     * Cached fxid of the current user, read once in onCreate and sent as info_member_id when
     * postComment posts a top-level comment.
     */
    private String userFxId;
    /**
     * Parsed listing detail. It stays null until loadDetail gets code 200, so the share, dial and
     * link paths either check it or catch the failure.
     */
    private PushBean pushBean;
    private ImageGridAdapter imageAdapter;
    private ShareAvatarAdapter shareAdapter;
    /**
     * Video view; the lifecycle, key and configuration callbacks forward to it when it exists.
     */
    private AcodePlayerSecDetailView playerView;
    private RecyclerView recyclerView;
    private RadioGroup radioGroup;
    private NestedExpandaleList expandableList;
    private CommentListAdapter commentAdapter;
    /**
     * replyPid and replyMemberId hold the target of a reply, set when a comment's reply button is
     * tapped and read by postComment in reply mode "1".
     */
    private String replyPid;
    private String replyMemberId;
    /**
     * Cached unionid used to encrypt the post and delete comment URLs. It is refreshed on every
     * onResume, so a value stored while another screen was in front is picked up.
     */
    private String unionId;
    private ImageView likeIcon;
    private TextView likeCountText;
    private TextView titleText;
    private ImageView moreIcon;
    private HtmlImageGetter htmlImageGetter;
    private ImageTagHandler htmlTagHandler;
    private ImageView imageOne;
    /**
     * Built by bindDetail only when the listing has a video URL; handler message 1 hands it to the
     * player.
     */
    PlayerBean playerBean;
    protected ReconDetAdapter detailAdapter;
    /**
     * Comment input dialog, recreated for each top-level comment or reply so that it always
     * reports to commentSubmitListener.
     */
    CommentDialog editDialog;
    CommentDialog.OnCommentListener commentSubmitListener;
    private Context context;
    private String infoId;
    private String infoType;
    private CircleImageView avatarView;
    private TextView usernameText;
    private TextView timeText;
    private TextView shareText;
    private TextView contentText;
    private TextView linkText;
    private TextView topText;
    private TextView proNameText;
    private TextView classNameText;
    private TextView numberText;
    private TextView moreText;
    private SimpleDraweeView imageView1;
    private int pageSize = 10;
    private int pageNo = 1;
    private boolean hasMore = true;
    private int commentPageSize = 10;
    protected List<JSONObject> jsonList = new ArrayList<>();
    /**
     * Image URLs of the listing, filled by loadDetail and held by reference in ImageGridAdapter,
     * so the grid needs only a notify once they arrive.
     */
    private List<String> imageUrls = new ArrayList<>();
    /**
     * The same images wrapped as ImgBean; each image tap passes the whole list to the viewer
     * together with the tapped index.
     */
    private List<ImgBean> imageBeans = new ArrayList<>();
    /**
     * Avatars of users who shared the listing, capped at 16 by loadDetail and read by
     * ShareAvatarAdapter through the same list object.
     */
    private List<String> shareAvatars = new ArrayList<>();
    /**
     * Makes message 1 show the player's loading state on the first video setup only.
     */
    private boolean firstLoad = true;
    /**
     * Backing list of ReconDetAdapter: ads from the first request, followed by randomly picked
     * items of this listing's type.
     */
    protected List<JSONObject> recommendList = new ArrayList<>();
    private String sortType = "0"; //0-hot,1-newest
    /**
     * commentList holds the raw comment JSON. Index i here and index i in fourmssList describe the
     * same comment, so every add, clear and remove touches both lists.
     */
    protected List<JSONObject> commentList = new ArrayList<>();
    protected List<Fourmss> fourmssList = new ArrayList<>();
    private String replyMode = "0"; // 0-reply to thread, 1-reply to comment
    /**
     * The sense is inverted: true means the current user has not liked the listing, so the like
     * button sends a like. False means the user has liked it, so the button sends a cancel.
     */
    private boolean liked = false;
    private int loadedCount = 0; // count of recommendations from the first batch
    /**
     * The handler is created with the activity on the main thread, so the network callbacks route
     * their view work through it. Code 1 shows the player container and readies playerBean. Code 2
     * passes the video URL to playerView.zhunbei. Code 3 loads the second recommendation batch for
     * this screen's own info_type. Code 4 refreshes the share avatar grid, and code 5 binds
     * pushBean to the views.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    playerLayout.setVisibility(View.VISIBLE);
                    // Only the first preparation shows the loading indicator. Later messages go
                    // straight to pausePlayer and readyPlayer.
                    if (firstLoad) {
                        playerView.showLoading();
                        firstLoad = false;
                    }
                    playerView.pausePlayer();
                    playerView.readyPlayer(playerBean, context);
                    break;
                case 2:
                    playerView.zhunbei(pushBean.getVideo_content(), context);
                    break;
                case 3:
                    // The handler already runs on the UI thread, so runOnUiThread runs the request
                    // at once rather than queueing it.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            loadRecommends(infoType);
                        }
                    });
                    break;
                case 4:
                    // The grid refreshes only when avatars were collected; with none it is left as
                    // it is.
                    if (shareAvatars != null && shareAvatars.size() != 0) {
                        shareAdapter.notifyDataSetChanged();
                    }
                    break;
                case 5:
                    bindDetail();
                    break;
            }
        }
    };
    /**
     * Reply button of a comment row. It switches to reply mode "1", records that comment's id and
     * info_member_id for postComment, and opens a fresh comment dialog. Without a login it opens
     * LoginActivity instead.
     */
    private CommentListAdapter.ReplyClickListener commentClickListener = new CommentListAdapter.ReplyClickListener() {
        public void myOnClick(int position, View v) {
            if (CommonUtils.checkLogin(SecondInfoActivity2.this)) {
                replyMode = "1";
                replyPid = commentList.get(position).getString("id");
                replyMemberId = commentList.get(position).getString("info_member_id");
                editDialog = new CommentDialog(SecondInfoActivity2.this, commentSubmitListener);
                editDialog.show();
            } else {
                Intent intent = new Intent(context, LoginActivity.class);
                startActivity(intent);
            }
        }
    };

    /**
     * Appends one page of comments. Each item goes to commentList, and a Fourmss built from its
     * id, like and dislike counts and voter fields goes to fourmssList at the same index. For each
     * item i of the array, group i of the expandable list is expanded so that its child rows show.
     * The sort type reaches the adapter before the single refresh at the end.
     */
    private void addComments(JSONArray array) {
        for (int i = 0; i < array.size(); i++) {
            JSONObject item = array.getJSONObject(i);
            commentList.add(item);

            Fourmss bean = new Fourmss();
            // getIntValue yields 0 when id is absent, whereas the string fields below stay null.
            bean.setId(item.getIntValue("id"));
            bean.setCais(item.getString("cais"));
            bean.setZans(item.getString("zans"));
            bean.setCai_users(item.getString("cai_users"));
            bean.setZan_users(item.getString("zan_users"));

            fourmssList.add(bean);

            // Expansion uses the index within this array, which matches the list position when the
            // lists were cleared for page 1 just before.
            expandableList.expandGroup(i);
        }
        commentAdapter.setSeclection(sortType);
        commentAdapter.notifyDataSetChanged();
    }

    /**
     * Appends the first recommendation batch and records its size in loadedCount, which later
     * limits the random batch to 5 minus that count. Under "1" the adapter is not notified here,
     * because the caller hands the list over through setNewData. For other types the list
     * refreshes and the page scrolls back to the top.
     */
    private void addRecommends(JSONArray array, String infoType) {
        for (int i = 0; i < array.size(); i++) {
            JSONObject item = array.getJSONObject(i);
            recommendList.add(item);
        }
        loadedCount = array.size();

        if (!infoType.equals("1")) {
            detailAdapter.notifyDataSetChanged();
            pageScrollView.scrollTo(0, 0);
        }
    }

    /**
     * Delete button of a comment row: it passes the comment id and its row position so that both
     * parallel lists can drop that index on success.
     */
    private CommentListAdapter.DeleteClickListener commentDeleteListener = new CommentListAdapter.DeleteClickListener() {
        public void delOnClick(int position, View v) {
            if (CommonUtils.checkLogin(SecondInfoActivity2.this)) {
                delete(commentList.get(position).getString("id"), position);
            } else {
                Intent intent = new Intent(context, LoginActivity.class);
                startActivity(intent);
            }

        }
    };
    /**
     * Like on a comment: vote type "0" with the comment's id and its zans count. The Fourmss at
     * the same position receives the new count on success.
     */
    private CommentListAdapter.LikeClickListener commentLikeListener = new CommentListAdapter.LikeClickListener() {

        @Override
        public void likeOnClick(int position, View v) {
            if (CommonUtils.checkLogin(SecondInfoActivity2.this)) {
                voteComment(fourmssList.get(position), commentList.get(position).getString("id"), "0", commentList.get(position).getString("zans"));
            } else {
                Intent intent = new Intent(context, LoginActivity.class);
                startActivity(intent);
            }
        }
    };
    /**
     * Dislike on a comment: vote type "1" with the comment's cais count; it otherwise follows the
     * like path.
     */
    private CommentListAdapter.UnlikeClickListener commentUnlikeListener = new CommentListAdapter.UnlikeClickListener() {
        public void unlikeOnClick(int position, View v) {
            if (CommonUtils.checkLogin(SecondInfoActivity2.this)) {
                voteComment(fourmssList.get(position), commentList.get(position).getString("id"), "1", commentList.get(position).getString("cais"));
            } else {
                Intent intent = new Intent(context, LoginActivity.class);
                startActivity(intent);
            }
        }
    };

    /**
     * Sends a like (type "0") or a dislike (any other type) for one comment through an encrypted
     * GET. On code 200 the local Fourmss count rises by one and its voter field is set to the
     * current fxid, replacing the previous value. On code -1 a toast says the vote was already
     * made and nothing changes.
     */
    private void voteComment(Fourmss fourmss, String commentId, String type, String count) {
        RequestParams params = new RequestParams();
        String url = "";
        if ("0".equals(type)) {
            url = "https://wxapi.classifieds.example/v1/detail-zan-comment/" + commentId;
        } else {
            url = "https://wxapi.classifieds.example/v1/detail-cai-comment/" + commentId;
        }

        // The comment id is part of the path, and the whole URL is encrypted with the unionid read
        // from the cache at call time.
        url = EncryptUtils.encrypt(url, UserInfoCache.getInstance(context).getUserInfo("unionid"));

        HttpHelper.get(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                ToastUtils.showShort(context, "服务器访问失败...");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String result = new String(responseBody);

                try {
                    JSONObject json = JSON.parseObject(result);
                    // This is a substring test on the raw body, so any response containing "error"
                    // anywhere takes this branch, shows datas.error and skips the code check.
                    if (result.contains("error")) {

                        ToastUtils.showShort(context, json.getJSONObject("datas").getString("error"));

                    } else {

                        int code = json.getIntValue("code");
                        if (code == 200) {
                            if ("0".equals(type)) {
                                ToastUtils.showShort(context, "点赞成功");

                                // Counts are strings, so "4" becomes "5". A null or non-numeric
                                // count throws NumberFormatException, and the catch below then
                                // skips the adapter refresh.
                                fourmss.setZans(String.valueOf(Integer.valueOf(fourmss.getZans()) + 1));
                                fourmss.setZan_users(UserInfoCache.getInstance(context).getUserInfo("fxid"));
                            } else {
                                ToastUtils.showShort(context, "点踩成功");
                                fourmss.setCais(String.valueOf(Integer.valueOf(fourmss.getCais()) + 1));
                                fourmss.setCai_users(UserInfoCache.getInstance(context).getUserInfo("fxid"));
                            }

                        } else if (code == -1) {
                            if ("0".equals(type)) {
                                ToastUtils.showShort(context, "已经赞过了");

                            } else {
                                ToastUtils.showShort(context, "已经踩过了");

                            }
                        }
                        // The refresh runs for code 200, code -1 and any other code, so the row
                        // redraws from whatever the Fourmss now holds.
                        commentAdapter.notifyDataSetChanged();

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Tops recommendList up to five items in all. The limit is a = 5 - loadedCount, so with 3 ads
     * loaded a = 2 and with no ads a = 5. A response of no more than a items is added whole and in
     * order; otherwise a distinct random indices are drawn and those items added. With a at 0 or
     * below, both loops run zero times and nothing is added.
     */
    private void addRandomRecommends(JSONArray array) {
        int a = 5 - loadedCount;
        if (array.size() <= a) {
            for (int i = 0; i < array.size(); i++) {
                JSONObject item = array.getJSONObject(i);
                recommendList.add(item);
            }
        } else {
            Random rand = new Random();
            ArrayList<Integer> al = new ArrayList<Integer>();
            // Each round adds one random index, then rebuilds al through a LinkedHashSet, which
            // drops a repeated index while keeping draw order. The loop ends once a distinct
            // indices remain; for example, with size 10 and a = 2, the draws 7, 7, 3 give al = [7,
            // 3].
            while (al.size() < a) {
                LinkedHashSet<Integer> hs = new LinkedHashSet<Integer>();
                al.add(rand.nextInt(array.size()));
                hs.addAll(al);
                al.clear();
                al.addAll(hs);
            }
            for (int i = 0; i < a; i++) {
                int obj = al.get(i);
                JSONObject item = array.getJSONObject(al.get(i));
                recommendList.add(item);
            }
        }

        // The refresh shows ads and random items together, and the scroll resets the page to the
        // top after the list grows.
        detailAdapter.notifyDataSetChanged();
        pageScrollView.scrollTo(0, 0);
    }

    /**
     * Opens the detail screen that matches an item's numeric type: 1 goes to the ad detail, 3 to a
     * new instance of this screen, and 4 to the general detail. Any other type is ignored. The
     * item's id and the matching info_type travel as extras.
     */
    private void setItemClickListener() {
        detailAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                com.alibaba.fastjson.JSONObject item = (com.alibaba.fastjson.JSONObject) adapter.getData().get(position);
                item.getString("type");

                if (item.getIntValue("type") == 1) {  //广告
                    startActivity(new Intent(context, AdverDetailActivity2.class).putExtra("id", item.getString("id")).putExtra("info_type", "1"));
                } else if (item.getIntValue("type") == 3) //二手
                {
                    startActivity(new Intent(context, SecondInfoActivity2.class).putExtra("id", item.getString("id")).putExtra("info_type", "3"));
                } else if (item.getIntValue("type") == 4) //生活圈
                {
                    startActivity(new Intent(context, GeneralDetailActivity2.class).putExtra("id", item.getString("id")).putExtra("info_type", "4"));
                }

            }
        });
    }
    /**
     * Two-stage recommendation request. Under "1" it asks for up to 3 positioned ads for the
     * user's cached province, city and district codes. Under "4" or "3" it asks for 10 items of
     * that kind related to this listing's id, and any other value sends only the page. The "1"
     * stage sends message 3 after a failure, an empty list or a successful add, and that message
     * starts the second stage. A non-200 code or a parse error sends nothing.
     */
    private void loadRecommends(final String infoType) {
        RequestParams params = new RequestParams();
        if ("1".equals(infoType)) {
            params.put("op", "unitary_advert");
            params.put("adver_areapid", UserInfoCache.getInstance(context).getUserInfo("province"));
            params.put("adver_areacid", UserInfoCache.getInstance(context).getUserInfo("cityCode"));

            params.put("adver_areaxid", UserInfoCache.getInstance(context).getUserInfo("districtCode"));
            params.put("isposition", 1);
            params.put("pagesize", 3);
        } else if ("4".equals(infoType)) {
            params.put("op", "local_general");
            params.put("pagesize", 10);
            params.put("id", infoId);
        } else if ("3".equals(infoType))
        {
            params.put("op", "second_hand");
            params.put("pagesize", 10);
            params.put("id", infoId);
        }
        // 生活圈-本地图文：local_general，二手信息：second_hand
        params.put("page", 1);

        params.toString();
        String url = "https://ncweb.classifieds.example/xfapi/index.php?act=recommend";
        HttpHelper.get(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // A failed ad request still sends message 3, so the second stage loads.
                if ("1".equals(infoType)) {
                    messageHandler.sendEmptyMessage(3);
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String result = new String(responseBody);

                try {
                    JSONObject userObj = JSON.parseObject(result);
                    int code = userObj.getIntValue("code");
                    if (code == 200) {
                        JSONArray adverList = userObj.getJSONArray("datas");
                        // An empty or missing datas array ends the request here, yet the ad stage
                        // still hands over to the second stage.
                        if (adverList == null || adverList.size() == 0) {
                            if ("1".equals(infoType)) {
                                messageHandler.sendEmptyMessage(3);
                            }
                            return;
                        }
                        if ("1".equals(infoType)) {
                            // The ads are added under "1" so that addRecommends skips its own
                            // refresh; setNewData then gives the adapter the same recommendList
                            // object.
                            addRecommends(adverList, "1");
                            detailAdapter.setNewData(recommendList);
                            messageHandler.sendEmptyMessage(3);
                        } else {
                            // The second stage always goes through the random pick, which fills
                            // the list only up to the five-item total.
                            addRandomRecommends(adverList);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Static, so it can be called without an instance. It acts on the static view fields, which
     * hold the views of the most recently created or resumed instance. "1" hides the title, bottom bar and
     * divider views, "2" shows them again, and any other value does nothing.
     */
    public static void change(String state) {
        // Every static field must be bound; change() called while they are null after onDestroy
        // would throw.
        if ("1".equals(state)) {
            view1.setVisibility(View.GONE);
            view2.setVisibility(View.GONE);
            view3.setVisibility(View.GONE);
            titleLayout.setVisibility(View.GONE);
            rl22Layout.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.GONE);
            titleBarLayout.setVisibility(View.GONE);
        } else if ("2".equals(state)) {
            view1.setVisibility(View.VISIBLE);
            view2.setVisibility(View.VISIBLE);
            view3.setVisibility(View.VISIBLE);
            titleLayout.setVisibility(View.VISIBLE);
            rl22Layout.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.VISIBLE);
            titleBarLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fetches this listing's comments, in hot order when sortType is "0" and newest order
     * otherwise. The URL is encrypted together with infoType and the cached unionid. On code 200
     * with pageNo 1, both parallel lists are cleared first, so a reload or sort switch replaces
     * the rows instead of appending. A failed request leaves the current rows untouched.
     */
    private void loadComments() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final RequestParams params = new RequestParams();

                String url = "";
                if (sortType.equals("0")) {
                    url = "https://wxapi.classifieds.example/v1/detail-hot-comment/" + infoId;
                } else {
                    url = "https://wxapi.classifieds.example/v1/detail-comment/" + infoId;
                }
                String unionid = UserInfoCache.getInstance(context).getUserInfo("unionid");
                String enc = EncryptUtils.encrypdecom(url, infoType, "1", unionid);
                HttpHelper.get(enc, params, new AsyncHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        String result = new String(responseBody);

                        try {
                            com.alibaba.fastjson.JSONObject json = JSON.parseObject(result);
                            int code = json.getIntValue("code");
                            if (code == 200) {
                                if (pageNo == 1) {
                                    fourmssList.clear();
                                    commentList.clear();
                                }
                                com.alibaba.fastjson.JSONArray jsonArray = json.getJSONArray("datas");
                                // An empty page still refreshes the adapter, so rows cleared just
                                // above disappear from the screen.
                                if (jsonArray == null || jsonArray.size() == 0) {
                                    commentAdapter.notifyDataSetChanged();

                                    return;
                                }
                                addComments(jsonArray);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });
            }
        });

    }

    /**
     * Reply mode "1" sends the parent comment id and that comment's author. Mode "0" sends the
     * cached fxid of the current user. The URL is encrypted with unionId, which is read in
     * onCreate and again in onResume.
     */
    private void postComment(String content) {
        RequestParams params = new RequestParams();
        String url = "https://wxapi.classifieds.example/v1/detail-comment";
        url = EncryptUtils.encrypts(url, unionId);

        // replyMode is set by whichever button opened the dialog: "1" from a comment's reply
        // button, "0" from the send button.
        if (replyMode.equals("1")) {
            params.put("pid", replyPid);
            params.put("info_member_id", replyMemberId);
        } else {
            params.put("info_member_id", userFxId);
        }
        params.put("info_id", infoId);
        params.put("info_type", infoType);
        params.put("content", content);
        params.toString();
        HttpHelper.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // A failure body, when present, is shown raw in a toast; a failure without a body
                // shows nothing.
                if (responseBody != null) {
                    String result = new String(responseBody);

                    showToast2(result);
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String result = new String(responseBody);

                try {
                    com.alibaba.fastjson.JSONObject json = JSON.parseObject(result);
                    int code = json.getIntValue("code");
                    // After a successful post the comments reload with the current pageNo and
                    // sort, so with pageNo 1 the list is rebuilt and includes the new comment.
                    if (code == 200) {
                        showToast2("评论成功");
                        //获取评论详情信息
                        loadComments();

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Deletes the comment with the given id through an encrypted GET. On code 200 it removes index
     * pos from both parallel lists, keeping them aligned, and redraws. A response containing
     * "error" shows the server message and removes nothing.
     */
    private void delete(String id, final int pos) {
        RequestParams params = new RequestParams();
        String domain = "https://wxapi.classifieds.example/v1/detail-del-comment/" + id;
        domain = EncryptUtils.encrypt(domain, unionId);

        HttpHelper.get(domain, params, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                ToastUtils.showShort(context, "服务器访问失败...");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String result = new String(responseBody);

                try {
                    JSONObject json = JSON.parseObject(result);
                    if (result.contains("error")) {

                        ToastUtils.showShort(context, json.getJSONObject("datas").getString("error"));

                    } else {

                        int code = json.getIntValue("code");
                        if (code == 200) {
                            ToastUtils.showShort(context, "删除评论成功");

                            commentList.remove(pos);
                            fourmssList.remove(pos);
                            commentAdapter.notifyDataSetChanged();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Requests the listing detail by id and unionid, then copies the fields of datas into a new
     * PushBean. Images go to imageUrls and imageBeans, and the logo URL is used for a missing list
     * or a blank entry, so a successful load leaves at least one image. Up to 16 share avatars are
     * collected. Once the bean is filled, message 5 binds it to the views.
     */
    private void loadDetail() {
        RequestParams params = new RequestParams();
        params.put("unionid", UserInfoCache.getInstance(context).getUserInfo("unionid"));
        params.put("id", infoId);
        params.toString();

        String domain = "https://ncweb.classifieds.example/xfapi/index.php?act=second_hand&op=detail";
        HttpHelper.get(domain, params, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String result = new String(responseBody);

                try {
                    JSONObject json = JSON.parseObject(result);
                    int code = json.getIntValue("code");
                    if (code == 200) {
                        JSONObject jsonObject = json.getJSONObject("datas");
                        JSONArray jsonArray = jsonObject.getJSONArray("img");
                        pushBean = new PushBean();
                        pushBean.setAdver_detail(jsonObject.getString("detail"));


                        pushBean.setVuedetail(jsonObject.getString("vuedetail"));
                        pushBean.setAdver_memberid(jsonObject.getString("member_id"));
                        pushBean.setAdver_membername(jsonObject.getString("member_name"));
                        pushBean.setMember_img(jsonObject.getString("member_img"));
                        pushBean.setAdver_time(jsonObject.getString("addtime"));
                        pushBean.setVideo_content(jsonObject.getString("video_content"));
                        pushBean.setVideo_thumb(jsonObject.getString("video_thumb"));
                        // Message 2 goes out as soon as a video URL is present; the handler reads
                        // the URL from pushBean, where it was set just above.
                        if(!StringUtils.isEmpty(jsonObject.getString("video_content"))){
                            messageHandler.sendEmptyMessage(2);
                        }
                        pushBean.setAdver_content(jsonObject.getString("content"));
                        pushBean.setContent_share(jsonObject.getString("content_share"));
                        if (jsonArray == null || jsonArray.size() == 0) {
                            imageUrls.add("https://ncweb.classifieds.example/data/upload/delivery/logo.png");
                            ImgBean imgBean = new ImgBean();
                            imgBean.setImg("https://ncweb.classifieds.example/data/upload/delivery/logo.png");
                            imageBeans.add(imgBean);
                            pushBean.setAdver_img(imageUrls);
                        }
                        else {
                            for (int i = 0; i < jsonArray.size(); i++) {
                                // A blank entry keeps its slot with the logo, so ["a", "", "c"]
                                // becomes [a, logo, c] and the indices still match the response
                                // array.
                                if(!StringUtils.isEmpty(jsonArray.get(i).toString()))
                                {
                                    imageUrls.add(jsonArray.get(i).toString());
                                    ImgBean imgBean = new ImgBean();
                                    imgBean.setImg(jsonArray.get(i).toString());
                                    imageBeans.add(imgBean);
                                }
                                else {
                                    imageUrls.add("https://ncweb.classifieds.example/data/upload/delivery/logo.png");
                                    ImgBean imgBean = new ImgBean();
                                    imgBean.setImg("https://ncweb.classifieds.example/data/upload/delivery/logo.png");
                                    imageBeans.add(imgBean);
                                }
                            }
                            pushBean.setAdver_img(imageUrls);
                        }
                        pushBean.setLink_content(jsonObject.getString("link_content"));
                        pushBean.setLink_img(jsonObject.getString("link_img"));
                        pushBean.setLink_text(jsonObject.getString("link_text"));
                        pushBean.setShare_span(jsonObject.getString("share_span"));
                        pushBean.setShare_status(jsonObject.getString("share_status"));
                        pushBean.setAdver_mobile(jsonObject.getString("relation_phone"));
                        pushBean.setTop(jsonObject.getString("top"));
                        pushBean.setClass_name(jsonObject.getString("class_name"));
                        pushBean.setAdver_areap(jsonObject.getString("areap"));
                        pushBean.setAdver_areac(jsonObject.getString("areac"));
                        pushBean.setAdver_areax(jsonObject.getString("areax"));
                        pushBean.setAdver_areapid(jsonObject.getString("areapid"));
                        pushBean.setAdver_areacid(jsonObject.getString("areacid"));
                        pushBean.setAdver_areaxid(jsonObject.getString("areaxid"));
                        pushBean.setShare_info_browse_count(jsonObject.getString("share_info_browse_count"));
                        pushBean.setSharelogs_count(jsonObject.getString("sharelogs_count"));
                        pushBean.setIs_zan(jsonObject.getString("is_zan"));
                        pushBean.setZans(jsonObject.getString("zans"));

                        JSONArray shareArray = jsonObject.getJSONArray("sharelogs_data");
                        if (shareArray == null || shareArray.size() == 0) {
                        } else {
                            // For example, 20 share records give the first 16 avatars and show the
                            // more link, while 5 records give all 5 and hide it.
                            if (shareArray.size() >= 16) {
                                moreText.setVisibility(View.VISIBLE);
                                for (int i = 0; i < 16; i++) {
                                    shareAvatars.add(shareArray.getJSONObject(i).getString("share_member_avatar"));
                                }
                            } else {
                                moreText.setVisibility(View.GONE);
                                for (int i = 0; i < shareArray.size(); i++) {
                                    shareAvatars.add(shareArray.getJSONObject(i).getString("share_member_avatar"));
                                }
                            }
                            pushBean.setShare_member_avatar(shareAvatars);
                        }

                        // Binding waits until every field above is set; bindDetail reads many of
                        // them, including share_status and is_zan.
                        messageHandler.sendEmptyMessage(5);

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * 点赞 / 取消点赞
     */
    private void toggleLike(final String type) {
        RequestParams params = new RequestParams();
        String url = "";
        // Type "0" posts a like for the listing and any other type posts a cancel. Both send
        // info_id and info_type to a URL encrypted with the cached unionid.
        if ("0".equals(type)) {
            url = "https://wxapi.classifieds.example/v1/info-zan";
        } else {
            url = "https://wxapi.classifieds.example/v1/info-cancel-zan";
        }
        url = EncryptUtils.encrypt(url, UserInfoCache.getInstance(context).getUserInfo("unionid"));
        params.put("info_id", infoId);
        params.put("info_type", infoType);
        params.toString();

        HttpHelper.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                if (responseBody != null) {
                    String result = new String(responseBody);

                    showToast2(result);
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String result = new String(responseBody);

                try {
                    com.alibaba.fastjson.JSONObject json = JSON.parseObject(result);
                    int code = json.getIntValue("code");
                    // On success the flag flips to the new state (false after a like, true after a
                    // cancel), the icon and colour change, and the shown and stored counts move by
                    // one, for example "7" to "8". A null or non-numeric zans throws after the
                    // icon change, and the catch leaves the count text as it was.
                    if (code == 200) {
                        if ("0".equals(type)) {
                            ToastUtils.showShort(context, "点赞成功");
                            liked = false;
                            likeIcon.setImageResource(R.drawable.icon_forum_like_pressed);
                            likeCountText.setTextColor(ContextCompat.getColor(context, R.color.red_color));
                            likeCountText.setText(String.valueOf(Integer.valueOf(pushBean.getZans())+1));
                            pushBean.setZans(String.valueOf(Integer.valueOf(pushBean.getZans())+1));
                        } else {
                            ToastUtils.showShort(context, "取消点赞成功");
                            liked = true;
                            likeIcon.setImageResource(R.drawable.icon_forum_like_normal);
                            likeCountText.setTextColor(ContextCompat.getColor(context, R.color.text_light_black));
                            likeCountText.setText(String.valueOf(Integer.valueOf(pushBean.getZans())-1));
                            pushBean.setZans(String.valueOf(Integer.valueOf(pushBean.getZans())-1));
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Copies pushBean into the views; it runs from message 5 on the main thread. Optional labels
     * become visible only when their value is non-empty, and the class name doubles as the page
     * title. It then refreshes the avatars through message 4, builds a one-line PlayerBean and
     * sends message 1 when there is a video, and sets the like state from is_zan.
     */
    private void bindDetail() {

        AppConfig.imageLoader.displayImage(pushBean.getMember_img(), avatarView);
        usernameText.setText(pushBean.getAdver_membername());
        if (!StringUtils.isEmpty(pushBean.getTop())) {
            topText.setVisibility(View.VISIBLE);
            topText.setText(pushBean.getTop());
        }
        if (!StringUtils.isEmpty(pushBean.getPro_name())) {
            proNameText.setVisibility(View.VISIBLE);
            proNameText.setText(pushBean.getPro_name());
        }
        if (!StringUtils.isEmpty(pushBean.getClass_name())) {
            classNameText.setVisibility(View.VISIBLE);
            classNameText.setText(pushBean.getClass_name());
            titleText.setText(pushBean.getClass_name());
        }
        timeText.setText(DateUtils2.getDate2(pushBean.getAdver_time()));
        if (!StringUtils.isEmpty(pushBean.getTop())) {
            topText.setVisibility(View.VISIBLE);
            topText.setText(pushBean.getTop());
        }
        // The share label needs both a non-empty share_span and a share_status of "1"; the padding
        // spaces widen its background.
        if (!StringUtils.isEmpty(pushBean.getShare_span()) && pushBean.getShare_status().equals("1")) {
            shareText.setVisibility(View.VISIBLE);
            shareText.setText("  " + pushBean.getShare_span() + "  ");
        }
        // The link block appears only when link_content exists. Its text and image stay at their
        // layout defaults when those fields are empty.
        if (!StringUtils.isEmpty(pushBean.getLink_content())) {
            linkLayout.setVisibility(View.VISIBLE);
            if (!StringUtils.isEmpty(pushBean.getLink_text())) {
                linkText.setText(pushBean.getLink_text());
            }
            if (!StringUtils.isEmpty(pushBean.getLink_img())) {
                linkImage.setImageURI(Uri.decode(pushBean.getLink_img()));
            }
        }
        // The body is HTML: the image getter loads inline images into contentText, the tag handler
        // processes image tags, and LinkMovementMethod makes links tappable.
        contentText.setText(Html.fromHtml(pushBean.getAdver_content(), htmlImageGetter, htmlTagHandler));
        contentText.setMovementMethod(LinkMovementMethod.getInstance());
        // The layout depends on the count: one image goes into imageOne through Glide, two go into
        // the side-by-side drawees, and three or more go into the grid, whose adapter already
        // holds imageUrls.
        if (imageUrls != null && imageUrls.size() != 0) {
            switch (imageUrls.size()) {
                case 1:
                    imageOne.setVisibility(View.VISIBLE);
                    Glide.with(context).load(imageUrls.get(0)).placeholder(R.drawable.ic_gf_default_photo).error(R.drawable.ic_gf_default_photo).into(imageOne);
                    break;
                case 2:
                    centerImage1.setImageURI(Uri.parse(imageUrls.get(0)));
                    centerImage2.setImageURI(Uri.parse(imageUrls.get(1)));
                    rlImg2.setVisibility(View.VISIBLE);
                    break;
                default:
                    imageGrid.setVisibility(View.VISIBLE);
                    imageAdapter.notifyDataSetChanged();
                    break;
            }
        }
        // An empty read count is shown as 0. The share count is shown as received, so a null share
        // count prints as the text null.
        if (StringUtils.isEmpty(pushBean.getShare_info_browse_count())) {
            numberText.setText("阅读得亿币" + 0 + "人  推广得亿币" + pushBean.getSharelogs_count() + "人");
        } else {
            numberText.setText("阅读得亿币" + pushBean.getShare_info_browse_count() + "人  推广得亿币" + pushBean.getSharelogs_count() + "人");
        }
        messageHandler.sendEmptyMessage(4);
        if(!StringUtils.isEmpty(pushBean.getVideo_content())) {
            //播放器
            playerBean = new PlayerBean();
            // The current URL is empty and the times are zeroed. The playable address is the
            // single entry of playerUrls, paired with one line name.
            playerBean.setUrl("");
            playerBean.setCurrentTime("00:00");
            playerBean.setEndTime("00:00");
            playerBean.setUploadProgress(0);

            playerBean.setImgUrl(pushBean.getVideo_thumb());
            ArrayList<String> urls = new ArrayList<>();
            urls.add(pushBean.getVideo_content());
            playerBean.setPlayerUrls(urls);
            ArrayList<String> playerNames = new ArrayList<>();
            playerNames.add("标清");
            playerBean.setLineNames(playerNames);
            messageHandler.sendEmptyMessage(1);
        }

        // An is_zan of "1" means the user has already liked: pressed icon, red count and liked
        // false. Any other value gives the normal icon and liked true, so the next tap sends a
        // like.
        if (!pushBean.getIs_zan().equals("1")) {
            liked = true;
            likeIcon.setImageResource(R.drawable.icon_forum_like_normal);
            likeCountText.setTextColor(ContextCompat.getColor(context, R.color.text_light_black));
        } else {
            liked = false;
            likeIcon.setImageResource(R.drawable.icon_forum_like_pressed);
            likeCountText.setTextColor(ContextCompat.getColor(context, R.color.red_color));
        }
        likeCountText.setText(pushBean.getZans());
    }

    /**
     * Posts the chosen reason as the report content for this listing. Code 200 shows a success
     * toast, any other code a retry message, and a failed request the not-connected string.
     */
    private void reportInfo(String reason) {
        RequestParams params = new RequestParams();
        params.put("info_id", infoId);
        params.put("info_type", infoType);
        params.put("content", reason);
        String url = EncryptUtils.encrypt("https://wxapi.classifieds.example/v1/info-report", UserInfoCache.getInstance(context).getUserInfo("unionid"));
        HttpHelper.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Toast.makeText(context, context.getResources().getString(R.string.not_connect_to_server), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String result = new String(responseBody);

                com.alibaba.fastjson.JSONObject json = JSON.parseObject(result);
                int code = json.getIntValue("code");
                if (code == 200) {
                    Toast.makeText(context, "举报成功", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, "举报失败，请稍候再试。。。", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
    /**
     * Looks up the views and wires the listeners. The image grid and share grid adapters receive
     * imageUrls and shareAvatars by reference, so loadDetail fills them and bindDetail only
     * notifies. The static layout fields are assigned here and again in onResume. The hot-sort
     * button is checked before the RadioGroup listener is attached, so the initial check does not
     * start a comment load.
     */
    private void initViews() {
        imageOne = (ImageView) findViewById(R.id.iv_one);
        avatarView = (CircleImageView) findViewById(R.id.iv_avatar);
        usernameText = (TextView) findViewById(R.id.tv_username);
        timeText = (TextView) findViewById(R.id.tv_time);
        titleText = (TextView) findViewById(R.id.tv_title);
        topText = (TextView) findViewById(R.id.tv_top);
        proNameText = (TextView) findViewById(R.id.tv_pro_name);
        classNameText = (TextView) findViewById(R.id.tv_class_name);
        numberText = (TextView) findViewById(R.id.tv_number);
        moreText = (TextView) findViewById(R.id.tv_more);
        moreText.setOnClickListener(this);
        shareText = (TextView) findViewById(R.id.tv_share);
        playerView = (AcodePlayerSecDetailView) findViewById(R.id.acodePlayerView);
        contentText = (TextView) findViewById(R.id.tvContent);
        htmlImageGetter = new HtmlImageGetter(this, contentText);
        htmlTagHandler = new ImageTagHandler(this);
        rlImg1 = (RelativeLayout) findViewById(R.id.rl_img1);
        imageView1 = (SimpleDraweeView) findViewById(R.id.ivImg1);
        linkLayout = (LinearLayout) findViewById(R.id.ll_link);
        linkLayout.setOnClickListener(this);
        linkText = (TextView) findViewById(R.id.link_text);
        linkImage = (SimpleDraweeView) findViewById(R.id.link_image);
        rlImg2 = (LinearLayout) findViewById(R.id.rl_img2);
        centerImage1 = (SimpleDraweeView) findViewById(R.id.ivCenterImg1);
        centerImage2 = (SimpleDraweeView) findViewById(R.id.ivCenterImg2);
        // Each image tap opens the viewer with the full imageBeans list and the tapped index as a
        // string extra. The single image and the left image pass 0, the right image passes 1, and
        // the grid passes its position.
        imageOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(context, PicassoSampleActivity.class);
                //将字符串传递给Activity
                intent.putExtra("position", "0");
                intent.putExtra("imgs", (Serializable) imageBeans);

                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
        centerImage1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(context, PicassoSampleActivity.class);
                //将字符串传递给Activity
                intent.putExtra("position", "" + 0);
                intent.putExtra("imgs", (Serializable) imageBeans);

                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });

        centerImage2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(context, PicassoSampleActivity.class);
                //将字符串传递给Activity
                intent.putExtra("position", "" + 1);
                intent.putExtra("imgs", (Serializable) imageBeans);

                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
        imageGrid = (ExpandGridView) findViewById(R.id.gridview);
        imageAdapter = new ImageGridAdapter(context, imageUrls);
        imageGrid.setAdapter(imageAdapter);
        imageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.setClass(context, PicassoSampleActivity.class);
                //将字符串传递给Activity
                intent.putExtra("position", "" + position);
                intent.putExtra("imgs", (Serializable) imageBeans);

                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });

        shareGrid = (ExpandGridView) findViewById(R.id.gridviewshare);
        shareAdapter = new ShareAvatarAdapter(context, shareAvatars);
        shareGrid.setAdapter(shareAdapter);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        LinearLayoutManager mRecyclerViewLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mRecyclerViewLayoutManager);
        // Adds a 5-unit divider in divider_color between recommendation rows.
        recyclerView.addItemDecoration(new com.luck.picture.lib.decoration.RecycleViewDivider(
                context, LinearLayoutManager.VERTICAL, 5, R.color.divider_color));
        // createDetailAdapter binds the adapter to recommendList, so later additions to that list
        // appear after a notify.
        detailAdapter = createDetailAdapter();
        detailAdapter.openLoadAnimation(BaseQuickAdapter.ALPHAIN);
        detailAdapter.setEnableLoadMore(true);
        recyclerView.setAdapter(detailAdapter);

        // Only the scroll listener is attached here; the same view is also scrolled to the top
        // after each recommendation refresh.
        pageScrollView = (PageListScrollView) findViewById(R.id.scrollView);
        pageScrollView.setOnScrollToBottomListener(this);
        titleLayout = (RelativeLayout) findViewById(R.id.rl_title);
        rl22Layout = (RelativeLayout) findViewById(R.id.rl22);
        bottomLayout = (LinearLayout) findViewById(R.id.ll_botton);
        titleBarLayout = (LinearLayout) findViewById(R.id.ll_title);
        playerLayout = (RelativeLayout) findViewById(R.id.rlPlayerView);
        view1 = findViewById(R.id.vie1);
        view2 = findViewById(R.id.vie2);
        view3 = findViewById(R.id.view3);
        moreIcon = (ImageView) findViewById(R.id.iv_more);
        moreIcon.setOnClickListener(this);
        radioGroup = (RadioGroup) findViewById(R.id.radiogroup);
        radioGroup.check(R.id.rb1);
        radioGroup.setOnCheckedChangeListener(this);
        expandableList = (NestedExpandaleList) findViewById(R.id.expandable_list);
        expandableList.setFocusable(false);
        // The adapter receives both parallel lists and the four row callbacks declared above,
        // which look rows up by the same position.
        commentAdapter = new CommentListAdapter(commentList, fourmssList, commentClickListener, commentDeleteListener,  commentLikeListener, commentUnlikeListener);
        expandableList.setAdapter(commentAdapter);
        expandableList.setGroupIndicator(null);
        // A child row tap opens the comment's reply screen with request code 10, and
        // onActivityResult reloads the comments when it returns. Returning true marks the tap as
        // handled.
        expandableList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                Intent intent = new Intent();
                intent.setClass(context, AdverCommentActivity.class);
                intent.putExtra("id", commentList.get(groupPosition).getString("id"));
                startActivityForResult(intent, 10);
                return true;
            }
        });

        likeIcon = (ImageView) findViewById(R.id.iv_Zan);
        likeCountText = (TextView) findViewById(R.id.tv_zan);
        findViewById(R.id.reZan).setOnClickListener(this);
        findViewById(R.id.btn_send).setOnClickListener(this);
        findViewById(R.id.btn_share).setOnClickListener(this);
        findViewById(R.id.tv_morelove).setOnClickListener(this);
        // The throttled call button asks for CALL_PHONE under request code 100. The results come
        // back to this activity's @PermissionYes(100) and @PermissionNo(100) methods, and a
        // rationale dialog lets the user resume or cancel the request.
        findViewById(R.id.btn_phone).setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onMultiClick(View view) {
                AndPermission.with(SecondInfoActivity2.this)
                        .requestCode(100)
                        .permission(Manifest.permission.CALL_PHONE)
                        .callback(SecondInfoActivity2.this)
                        .rationale (new RationaleListener() {
                            @Override
                            public void showRequestPermissionRationale(int requestCode, final Rationale rationale) {
                                com.yanzhenjie.alertdialog.AlertDialog.newBuilder(SecondInfoActivity2.this)
                                        .setTitle("友好提醒")
                                        .setMessage("允许”示例家园“在你使用该应用时拨打电话吗？")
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
                        })
                        .start();
            }
        });
        findViewById(R.id.rl_train).setOnClickListener(this);
        findViewById(R.id.rl_air).setOnClickListener(this);
        findViewById(R.id.rl_bus).setOnClickListener(this);
        findViewById(R.id.rl_jiudian).setOnClickListener(this);
        findViewById(R.id.rl_jindian).setOnClickListener(this);
        // Receives the dialog text for both top-level comments and replies; replyMode, set before
        // the dialog opened, decides which kind postComment sends. Empty text only shows a toast.
        commentSubmitListener = new CommentDialog.OnCommentListener() {
            @Override
            public void getText(String text) {
                // 发布评论
                if (!StringUtils.isEmpty(text)) {
                    postComment(text);
                } else {
                    showToast2("评论不能为空");
                }
            }
        };
    }

    /**
     * Denial callback for request 100. Only when the denial is permanent does it offer a dialog
     * that leads to the app settings, whose result returns under the same code.
     */
    @PermissionNo(100)
    private void getTokenNo(List<String> permissions) {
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
     * Grant callback for request 100; it opens the dialer, which itself waits for pushBean.
     */
    @PermissionYes(100)
    private void getTokenYes(List<String> permissions) {
        dialPhone();
    }

    /**
     * Assigns the field as well as returning it, so detailAdapter is set even before the caller's
     * assignment.
     */
    private ReconDetAdapter createDetailAdapter() {
        detailAdapter = new ReconDetAdapter(recommendList);
        return detailAdapter;
    }

    @Override
    public void onScrollBottomListener(boolean isBottom) {
    }

    /**
     * Reads the listing id and info_type from the intent and caches the user's fxid and unionid
     * before initViews, since the listeners and requests read these fields. The three loads then
     * start: share info followed by the detail, the ad stage of recommendations under "1", and the
     * comments. The recommendation click listener comes last because it needs the adapter made in
     * initViews.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.secon_detailinfo);

        context = this;

        infoId = getIntent().getStringExtra("id");
        infoType = getIntent().getStringExtra("info_type");
        userFxId = UserInfoCache.getInstance(context).getUserInfo("fxid");
        unionId = UserInfoCache.getInstance(context).getUserInfo("unionid");

        initViews();
        // onCreate runs on the UI thread, so this block runs immediately, before
        // setItemClickListener.
        runOnUiThread(new Runnable() {
            public void run() {
                loadShareInfo();
                loadRecommends("1");
                loadComments();
            }
        });

        setItemClickListener();
    }

    /**
     * peekDecorView returns null while no window decor exists, in which case nothing is done. Any
     * exception from the input service is logged and ignored.
     */
    private void hideKeyboard() {
        try {
            View decorView = getWindow().peekDecorView();
            if (decorView != null) {
                InputMethodManager md = (InputMethodManager) getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                md.hideSoftInputFromWindow(decorView.getWindowToken(), 0);
            }
        } catch (Exception e) {
            Log.e("SocialMainAdapter", "hideInputManager Catch error,skip it!", e);
        }
    }

    /**
     * Sends this listing's type and id with the user's cached key, then starts loadDetail whether
     * the call succeeds or fails. The detail request therefore always waits for this one to
     * finish.
     */
    private void loadShareInfo() {
        RequestParams params = new RequestParams();
        params.put("info_type", infoType);
        params.put("info_id", infoId);

        UserInfoCache.getInstance(context).getUserInfo("key");

        params.put("key", UserInfoCache.getInstance(context).getUserInfo("key"));

        params.toString();
        String domain = "https://ncweb.classifieds.example/xfapi/index.php?act=shareinfo&op=index";
        HttpHelper.get(domain, params, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                loadDetail();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                loadDetail();
                String result = new String(responseBody);

                try {
                    JSON.parseObject(result).getIntValue("code");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Builds ShareContent from pushBean, using the first image or the logo and a title that names
     * the district when areax is non-empty. The share text, the detail URL and a separate Weixin
     * URL are added, the latter made from vuedetail with the user's fxid and agent_id appended as
     * smid and agent_id. It needs a non-null pushBean, and both callers check for one.
     */
    private void shareInfo() {
        ShareContent content = new ShareContent();
        String image = "https://ncweb.classifieds.example/data/upload/delivery/logo.png";

        // loadDetail sets adver_img on every successful load, with at least the logo, so index 0
        // exists here whenever the size is non-zero.
        if (pushBean.getAdver_img().size() != 0) {
            image = pushBean.getAdver_img().get(0);
        }
        content.setInfo_type("1");
        content.setShare_status(pushBean.getShare_status()); // 0-不激励，1-要激励
        if (pushBean.getAdver_areax() != null && !pushBean.getAdver_areax().equals("")) {
            content.setTitle(pushBean.getAdver_areax() + "信息推广平台【" + pushBean.getClass_name() + "】");
        } else {
            content.setTitle("示例家园信息推广平台【" + pushBean.getClass_name() + "】");
        }
        content.setText(pushBean.getContent_share());
        content.setImageUrl(image);
        String weixinUrl = pushBean.getVuedetail() + "&smid=" + UserInfoCache.getInstance(context).getUserInfo("fxid") + "&agent_id=" + UserInfoCache.getInstance(context).getUserInfo("agent_id");
        content.setUrl(pushBean.getAdver_detail());
        content.setWeixin_url(weixinUrl);
        content.setType("secondsell");
        content.setForumType(100);
        FragmentManager fm = getSupportFragmentManager();
        ShareDialog dialog = new ShareDialog();
        dialog.show(fm, null);
        dialog.setData(content);
    }

    /**
     * Drop-down below the more icon with two entries: share, which waits for pushBean, and report.
     * Each entry dismisses the popup after acting. Being focusable and outside-touchable, the
     * popup closes on a tap elsewhere.
     */
    private void showMorePopup() {
        PopupWindow popupWindow = new PopupWindow();
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = layoutInflater.inflate(R.layout.popupwindow_more, null);
        popupWindow.setContentView(contentView);
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.update();
        // A transparent background lets the popup draw with no visible frame while
        // still closing on outside touches.
        ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
        popupWindow.setBackgroundDrawable(dw);
        popupWindow.setAnimationStyle(R.style.AnimationPreview);

        contentView.findViewById(R.id.re_item1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pushBean != null) {
                    shareInfo();
                } else {
                    ToastUtils.showShort(context, "数据加载中");
                }
                popupWindow.dismiss();
            }
        });
        contentView.findViewById(R.id.re_item2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showReportDialog();
                popupWindow.dismiss();
            }
        });
        popupWindow.showAsDropDown(moreIcon, 0, 0);
    }
    /**
     * Lists the report reasons from the generalReport array; the chosen text itself becomes the
     * report content.
     */
    private void showReportDialog() {
        final String[] items = context.getResources().getStringArray(R.array.generalReport);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("举报");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                reportInfo(items[item]);
            }
        });
        builder.setNegativeButton("取消",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    /**
     * Opens the dialer prefilled with the listing's contact number, and ACTION_DIAL leaves placing
     * the call to the user. Before the detail has loaded it only shows a toast.
     */
    private void dialPhone() {
        if (pushBean == null) {
            ToastUtils.showShort(context, "数据加载中");
            return;
        }
        Intent mIntent = new Intent(Intent.ACTION_DIAL);
        Uri data = Uri.parse("tel:" + pushBean.getAdver_mobile());
        mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mIntent.setData(data);
        startActivity(mIntent);
    }

    /**
     * Switching the sort resets pageNo to 1 and reloads, so loadComments clears both lists and
     * shows the new order.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.rb1:
                pageNo = 1;
                sortType = "0";
                loadComments();
                break;
            case R.id.rb2:
                pageNo = 1;
                sortType = "1";
                loadComments();
                break;
        }
    }

    /**
     * Every button routed here needs a login first; without one, LoginActivity opens and the
     * button does nothing else.
     */
    @Override
    public void onClick(View v) {
        if (CommonUtils.checkLogin(context)) {
            switch (v.getId()) {
                case R.id.iv_more:
                    hideKeyboard();
                    showMorePopup();
                    break;
                case R.id.ll_link:
                    try {
                        // A null pushBean, an unparsable link or a link no installed app can open
                        // ends in the catch and the error toast.
                        Uri uri = Uri.parse((pushBean.getLink_content()));
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(uri);
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(context, "网址链接错误!", Toast.LENGTH_LONG).show();
                    }
                    break;

                case R.id.tv_more:
                    context.startActivity(new Intent(context, MoreFindActivity.class).putExtra("id", infoId).putExtra("info_type", infoType));
                    break;
                case R.id.tv_morelove:
                    context.startActivity(new Intent(context, LoveInfoActivity.class).putExtra("id", infoId).putExtra("type", infoType));
                    break;
                case R.id.rl_train:
                    // The train page receives the user's fxid as its token query parameter; the
                    // other travel pages receive no user data.
                    startActivity(new Intent(context, ForumWebActivity.class).putExtra("title", "火车票").putExtra("url", "https://wx.17u.cn/cooperators/webapp/train/index.html?refid=YOUR_REFID&token=" + UserInfoCache.getInstance(context).getUserInfo("fxid")));
                    break;
                case R.id.rl_air:
                    startActivity(new Intent(context, ForumWebActivity.class).putExtra("title", "机票").putExtra("url", "https://m.ly.com/flightnew?refid=YOUR_REFID"));
                    break;
                case R.id.rl_bus:
                    startActivity(new Intent(context, ForumWebActivity.class).putExtra("title", "汽车票").putExtra("url", "https://m.ly.com/buscooperators/?refid=YOUR_REFID"));
                    break;
                case R.id.rl_jiudian:
                    startActivity(new Intent(context, ForumWebActivity.class).putExtra("title", "酒店").putExtra("url", "https://m.ly.com/hotel/?refid=YOUR_REFID"));
                    break;
                case R.id.rl_jindian:
                    startActivity(new Intent(context, ForumWebActivity.class).putExtra("title", "景点").putExtra("url", "https://m.ly.com/scenery/?refid=YOUR_REFID"));
                    break;
                case R.id.reZan:
                    hideKeyboard();

                    // liked true means not yet liked, so "0" sends a like, and false sends the
                    // cancel.
                    if (liked) {
                        toggleLike("0");
                    } else {
                        toggleLike("1");
                    }
                    break;
                // Top-level comment: replyMode "0" makes postComment send the user's own fxid
                // instead of a parent comment id.
                case R.id.btn_send:
                    replyMode = "0";
                    editDialog = new CommentDialog(this, commentSubmitListener);
                    editDialog.show();
                    break;
                case R.id.btn_share:
                    hideKeyboard();
                    if (pushBean != null) {
                        shareInfo();
                    } else {
                        ToastUtils.showShort(context, "数据加载中");
                    }
                    break;
            }
        } else {
            Intent intent = new Intent(context, LoginActivity.class);
            startActivity(intent);
        }

    }

    /**
     * Request 10 is the reply screen opened from a child row; the comments reload whatever its
     * result code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 10:
                // 回复关闭后reLoad
                SecondInfoActivity2.this.loadComments();
                break;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Stops the player, then clears the static views only while they still belong to this
     * instance. If a newer instance has resumed and rebound them, findViewById here returns a
     * different view and they are left alone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (playerView != null) {
            playerView.cancel();
        }
        if (titleLayout == findViewById(R.id.rl_title)) {
            titleLayout = null;
            rl22Layout = null;
            bottomLayout = null;
            titleBarLayout = null;
            view1 = null;
            view2 = null;
            view3 = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (playerView != null) {
            playerView.onPause();
        }
    }

    /**
     * Points the static fields at this instance's views, so change() acts on whichever instance
     * resumed most recently.
     */
    private void bindStaticViews() {
        titleLayout = (RelativeLayout) findViewById(R.id.rl_title);
        rl22Layout = (RelativeLayout) findViewById(R.id.rl22);
        bottomLayout = (LinearLayout) findViewById(R.id.ll_botton);
        titleBarLayout = (LinearLayout) findViewById(R.id.ll_title);
        view1 = findViewById(R.id.vie1);
        view2 = findViewById(R.id.vie2);
        view3 = findViewById(R.id.view3);
    }

    /**
     * The static views are rebound and the unionid is refreshed on every resume, so returning from
     * another instance or from login puts both back in line with this screen.
     */
    @Override
    protected void onResume() {
        super.onResume();
        bindStaticViews();
        unionId = UserInfoCache.getInstance(context).getUserInfo("unionid");

        if (playerView != null) {
            playerView.onResume();
        }
    }

    /**
     * Once the player view exists, every key event goes to it and its return value is used; super
     * handles keys only before that.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return playerView == null ? super.onKeyDown(keyCode, event) : playerView.onKeyDown(keyCode, event);
    }

    /**
     * Forwards the new orientation to the player.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (playerView != null) {
            playerView.onConfigurationChanged(newConfig.orientation);
        }
    }
}
