/*
 * Shows one community post, chosen by the "articleId" extra, with its likes and comments, and
 * handles the actions a reader can take on it. onCreate reads the intent extras and calls
 * initViews, which binds the widgets and adapters and then starts three independent requests: the
 * post, the avatars of users who liked it, and its comments. Each response handler fills the
 * shared article field or the lists that back the adapters, then notifies those adapters. Like,
 * collect, follow, delete, report, comment and share send requests built from cached user values
 * and update the same state when they succeed. Audio and video playback follow the lifecycle
 * callbacks, and static view fields let change() hide or show parts of the screen without an
 * instance.
 */
package com.cyrevik.app.ui.forum;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.example.zhouwei.library.CustomPopWindow;
import com.facebook.drawee.view.SimpleDraweeView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.phillipcalvin.iconbutton.IconButton;
import com.cyrevik.app.HttpHelper;
import com.cyrevik.app.R;
import com.cyrevik.app.activity.BaseActivity;
import com.cyrevik.app.adapter.CommentAdapter2;
import com.cyrevik.app.adapter.ForunPicAdapter;
import com.cyrevik.app.adapter.LikeAvatarAdapter;
import com.cyrevik.app.domain.DescribedItem;
import com.cyrevik.app.domain.Forum;
import com.cyrevik.app.domain.Fourmss;
import com.cyrevik.app.domain.ShareContent;
import com.cyrevik.app.edite.CommentDialog;
import com.cyrevik.app.http.ApiClient;
import com.cyrevik.app.map.NestedExpandaleList;
import com.cyrevik.app.map.PageListScrollView;
import com.cyrevik.app.player.AcodePlayerView;
import com.cyrevik.app.player.bean.PlayerBean;
import com.cyrevik.app.ui.LoginActivity;
import com.cyrevik.app.ui.MoreZanActivity;
import com.cyrevik.app.ui.MyGridView;
import com.cyrevik.app.ui.user.UserInfoCache;
import com.cyrevik.app.utils.CommonUtils;
import com.cyrevik.app.utils.DateUtils2;
import com.cyrevik.app.utils.DialogUtils;
import com.cyrevik.app.utils.EncryptUtils;
import com.cyrevik.app.utils.HtmlImageGetter;
import com.cyrevik.app.utils.ImageTagHandler;
import com.cyrevik.app.utils.StatusBarUtil;
import com.cyrevik.app.utils.StringUtils;
import com.cyrevik.app.utils.ToastUtils;
import com.cyrevik.app.widget.ExpandGridView;
import com.cyrevik.app.widget.ShareDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

/**
 * 社区文章详情
 */
public class ForumDetailActivity2 extends BaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener, PageListScrollView.OnScrollToBottomListener {

    /**
     * Post id read from the "articleId" extra, defaulting to 0; every post-level URL is built from
     * it.
     */
    private int articleId;
    private ImageView animImage;
    private MyGridView zanGrid;
    private LinearLayout zanLayout;
    private TextView moreZanText;
    private SimpleDraweeView avatar;
    private TextView userNameText;
    private TextView titleText;
    private TextView timeText;
    private TextView sourceText;
    private TextView contentText;
    private RelativeLayout imageLayout1;
    private LinearLayout imageLayout2;
    private ExpandGridView imageGrid;
    private SimpleDraweeView firstImage;
    private SimpleDraweeView centerImage1;
    private SimpleDraweeView centerImage2;
    private IconButton likeButton;
    private IconButton shareButton;
    /**
     * Built only when the post response passes its error checks, so it stays null while loading or
     * after a failed load; several handlers test it before use.
     */
    private Forum article;
    private TextView readCountText;
    /**
     * Set to this in onCreate before initViews runs, because the adapters and user-cache lookups
     * in initViews read it.
     */
    private Context context;
    private ImageView moreImage;
    private CustomPopWindow popupWindow;
    /**
     * Filled by showReportDialog in the order of the server's list, so the index of the tapped
     * dialog row is also the index of the matching entry here.
     */
    private List<DescribedItem> reportTypes = new ArrayList<>();
    /**
     * One player for the whole screen, shared by playAudio and the ivAnim toggle; onDestroy
     * releases it and sets the field to null.
     */
    private MediaPlayer mediaPlayer = new MediaPlayer();
    protected ForunPicAdapter picAdapter;
    public RecyclerView recyclerView;
    private TextView musicText;
    /**
     * Sections of a type-5 post in key order, filled by loadArticle and shown by picAdapter;
     * setupItemClicks reads the clicked section's "value" array by adapter position.
     */
    private List<JSONObject> articleItems=new ArrayList<>();
    /**
     * Built by loadArticle for video posts and handed to the player when playHandler gets message
     * 1.
     */
    PlayerBean playerBean;
    private ImageTagHandler htmlTagHandler;
    /**
     * Read once in initViews and sent as "unionid" with the like-icon and comment requests when
     * CommonUtils.checkLogin returns true.
     */
    private String unionId;
    @SuppressLint("StaticFieldLeak")
    static LinearLayout buttonLayout;
    private ImageGridAdapter imageGridAdapter;
    private AnimationDrawable animDrawable;

    /**
     * Raw like entries; zanAdapter is built over this same list, so additions show after
     * notifyDataSetChanged.
     */
    protected List<JSONObject> zanList = new ArrayList<>();
    private LikeAvatarAdapter zanAdapter;
    private RadioGroup tabGroup;
    /**
     * comments and commentBeans run in parallel: index i in both describes the same comment.
     * addComments appends to both and delete removes the same index from both, and the click
     * listeners index them by group position.
     */
    protected List<JSONObject> comments = new ArrayList<>();
    protected List<Fourmss> commentBeans = new ArrayList<>();

    private CommentAdapter2 commentAdapter;
    /**
     * "0" asks for the hot-comment list and any other value for the plain list; the radio group
     * changes it and addComments passes it to the adapter.
     */
    private String sortType = "0";
    /**
     * Together with dynamicId and dynamicMemberId, the target of the next comment: a reply tap or
     * the comment button sets them, and postComment sends them when the dialog returns text.
     */
    private String parentId;
    private String dynamicId;
    private String dynamicMemberId;
    private NestedExpandaleList commentList;
    /**
     * Only the tab switch sets it, always to 1; while it is 1 every comment response clears both
     * comment lists before new entries are added.
     */
    private int page=1;
    private RelativeLayout audioLayout;
    private LinearLayout commentLayout;
    /**
     * URLs of a type-2 post's images, split from "image_content"; imageGridAdapter holds this
     * list, and the one- and two-image taps read indexes 0 and 1 from it.
     */
    private List<String> imageUrls = new ArrayList<>();
    /**
     * Taken from the "postion" extra and returned under the same key in the result after the post
     * is deleted.
     */
    private String position;
    private HtmlImageGetter htmlImageGetter;
    private AcodePlayerView videoPlayer;
    /**
     * 输入法管理器
     */
    private InputMethodManager inputMethodManager;
    /**
     * A new dialog is created for each reply or top-level comment; all of them report through
     * commentListener.
     */
    CommentDialog commentDialog;
    // 发表评论弹出框事件
    CommentDialog.OnCommentListener commentListener;
    /**
     * Taken from the "dynamic_type" extra; the value "4" hides the title bar in initViews.
     */
    private String dynamicType;


    /**
     * 删除动态
     */
    private void delDynamics(final int id) {
        // The progress dialog is not cancellable, so both callbacks hide it. On success a toast is
        // shown, result code 0 is set with the position extra and the screen finishes; the caller
        // can then drop the post at that position.
        DialogUtils.showProgressDialog(this, "请求中...", false);
        final RequestParams params = new RequestParams();
        // The post-delete endpoint takes the cached "key" and the post id as form fields rather
        // than a signed URL.
        params.put("key", UserInfoCache.getInstance(context).getUserInfo("key"));
        params.put("id", id);

        HttpHelper.post("https://web.app.example/xfapi/index.php?act=dynamic&op=delete", params, new AsyncHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                ToastUtils.showShort(context, "服务器访问失败...");
                DialogUtils.hintProgressDialog();
            }

            @Override
            public void onSuccess(int code, Header[] headers, byte[] bytes) {
                DialogUtils.hintProgressDialog();
                String json = new String(bytes);
                try {
                    JSONObject obj = JSON.parseObject(json);
                    // This is a substring test on the whole body, so any response containing
                    // "error" anywhere takes the else branch and shows datas.error.
                    if (!json.contains("error")) {
                        // Deletion counts as done only when datas.is_success is exactly 1; any
                        // other value shows the failure toast and keeps the screen open.
                        if (obj.getJSONObject("datas").getIntValue("is_success") == 1) {
                            ToastUtils.showShort(context, "删除成功");
                            Intent it = new Intent();
                            it.putExtra("postion", position);
                            setResult(0, it);
                            finish();
                        } else {
                            ToastUtils.showShort(context, "删除失败");
                        }

                    } else {
                        ToastUtils.showShort(context, obj.getJSONObject("datas").getString("error"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }


    /**
     * Labels the pop-up menu for the current post and wires its four rows. When the author id
     * equals the cached "fxid" the first row reads as the user's own page, the follow row is
     * hidden and the last row deletes; otherwise that row reports the post.
     */
    private void setupPopupMenu(View view) {
        TextView mTextViewProfile = (TextView) view.findViewById(R.id.tvProfile);
        TextView mTextViewCollect = (TextView) view.findViewById(R.id.tvCollect);
        TextView mTextViewFollow = (TextView) view.findViewById(R.id.tvFollow);
        TextView mTextViewReport = (TextView) view.findViewById(R.id.tvReport);


        // Short-circuit matters here: while article is null, Integer.valueOf is never reached and
        // the non-owner labels are used.
        if (article != null && article.getUserId() == Integer.valueOf(UserInfoCache.getInstance(context).getUserInfo("fxid"))) {
            mTextViewProfile.setText("我的主页");
            view.findViewById(R.id.re_item2).setVisibility(View.GONE);
        } else {
            mTextViewProfile.setText("作者主页");
            view.findViewById(R.id.re_item2).setVisibility(View.VISIBLE);
        }
        // Collect and follow labels reflect the flags loaded with the post and flipped by
        // collect() and toggleFollow().
        if (article != null && article.isCollect()) {
            mTextViewCollect.setText("取消收藏");
        } else {
            mTextViewCollect.setText("收藏");
        }
        if (article != null && article.isFollow()) {
            mTextViewFollow.setText("取消关注");
        } else {
            mTextViewFollow.setText("关注");
        }

        if (article != null && article.getUserId() == Integer.valueOf(UserInfoCache.getInstance(context).getUserInfo("fxid"))) {
            mTextViewReport.setText("删除");
        } else {
            mTextViewReport.setText("举报");

        }
        View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The pop-up is dismissed on every row tap, before any check, so a refused tap
                // still closes the menu.
                if (popupWindow != null) {
                    popupWindow.dissmiss();
                }
                // Rows 0 to 2 need the loaded post and are refused with a loading toast; row 3 is
                // let through and, with no post, falls to the report dialog.
                if (article == null && v.getId() != R.id.re_item3) {
                    ToastUtils.showShort(context, "数据加载中");
                    return;
                }
                switch (v.getId()) {
                    case R.id.re_item0:
                        startActivity(new Intent(context, ForumProfileActivity.class).putExtra("userId", article.getUserId()));
                        break;
                    case R.id.re_item1:
                        collect();
                        break;
                    case R.id.re_item2:
                        toggleFollow();
                        break;
                    case R.id.re_item3:
                        //删除或举报
                        if (article != null && article.getUserId() == Integer.valueOf(UserInfoCache.getInstance(context).getUserInfo("fxid"))) {
                            delDynamics(article.getId());
                        } else {
                            showReportDialog();
                        }
                        break;
                    default:
                        break;
                }
            }
        };
        // All four rows share one listener, which tells them apart by view id.
        view.findViewById(R.id.re_item0).setOnClickListener(listener);
        view.findViewById(R.id.re_item1).setOnClickListener(listener);
        view.findViewById(R.id.re_item2).setOnClickListener(listener);
        view.findViewById(R.id.re_item3).setOnClickListener(listener);
    }

    /**
     * Appends each entry in order and notifies once at the end; loadLikeIcons clears zanList
     * first, so repeated loads do not pile up entries.
     */
    protected void addZanUsers(JSONArray objs) {
        for (int i = 0, count = objs.size(); i < count; i++) {
            JSONObject obj = objs.getJSONObject(i);
            zanList.add(obj);
        }
        zanAdapter.notifyDataSetChanged();
    }

    /**
     * 赞或踩评论
     *
     * @param commentId
     * @param type      0：赞（默认） 1：踩
     */
    private void likeOrCaiComment(final Fourmss items, String commentId, final String type, final String zans) {
        // type "0" selects the comment-like endpoint and any other value the dislike endpoint; the
        // URL and cached unionid go through EncryptUtils.encrypt and the returned string is
        // requested.
        String url = null;
        if ("0".equals(type)) {
            url = "https://api.app.example/v1/dynamic-zan-comment/" + commentId;

        } else {
            url = "https://api.app.example/v1/dynamic-cai-comment/" + commentId;
        }
        RequestParams params = new RequestParams();
        String result = EncryptUtils.encrypt(url, UserInfoCache.getInstance(context).getUserInfo("unionid"));

        HttpHelper.get(result, params, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                ToastUtils.showShort(context, "服务器访问失败...");
            }

            @Override
            public void onSuccess(int code, Header[] headers, byte[] bytes) {
                String json = new String(bytes);
                try {
                    JSONObject obj = JSON.parseObject(json);
                    if (!json.contains("error")) {
                        // Server code 0 means the vote was counted: the bean's count string is
                        // parsed, incremented and stored back, so "12" becomes "13", and the
                        // cached fxid is recorded as the voter. Code -1 means the user already
                        // voted.
                        int isLiked = obj.getIntValue("code");
                        if (isLiked == 0) {
                            if ("0".equals(type)) {
                                ToastUtils.showShort(context, "点赞成功");
                                // Integer.valueOf throws on a null or non-numeric count; the outer
                                // catch then skips the adapter refresh below.
                                items.setZans(String.valueOf(Integer.valueOf(items.getZans()) + 1));
                                items.setZan_users(UserInfoCache.getInstance(context).getUserInfo("fxid"));
                            } else {
                                ToastUtils.showShort(context, "点踩成功");
                                items.setCais(String.valueOf(Integer.valueOf(items.getCais()) + 1));
                                items.setCai_users(UserInfoCache.getInstance(context).getUserInfo("fxid"));
                            }
                        } else if (isLiked == -1) {
                            if ("0".equals(type)) {
                                ToastUtils.showShort(context, "已经赞过了");
                            } else {
                                ToastUtils.showShort(context, "已经踩过了");
                            }
                        }
                        // Runs for every response without "error", including codes other than 0
                        // and -1, so the list always redraws from the beans.
                        commentAdapter.notifyDataSetChanged();
                    } else {
                        ToastUtils.showShort(context, obj.getJSONObject("datas").getString("error"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Message 1, sent by loadArticle once playerBean is complete, shows the player, shows loading
     * only the first time via firstPlay, pauses any playback and readies the player with the bean.
     */
    private Handler playHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    videoPlayer.setVisibility(View.VISIBLE);
                    if (firstPlay){
                        videoPlayer.showLoading();
                        firstPlay=false;
                    }
                    videoPlayer.pausePlayer();
                    videoPlayer.readyPlayer(playerBean, context);
                    break;
            }
        }
    };

    /**
     * 评论item点击监听
     */
    private CommentAdapter2.ReplyClickListener itemClickListener = new CommentAdapter2.ReplyClickListener() {
        @Override
        public void myOnClick(int id, View v) {
            // When CommonUtils.checkLogin returns false, the login screen opens and no dialog is
            // shown.
            if (CommonUtils.checkLogin(ForumDetailActivity2.this)) {
                parentId = comments.get(id).getString("id");
                dynamicId = comments.get(id).getString("dynamic_id");
                dynamicMemberId = comments.get(id).getString("dynamic_member_id");
                commentDialog = new CommentDialog(ForumDetailActivity2.this,
                        commentListener);
                commentDialog.show();
            } else {
                startActivity(new Intent(context, LoginActivity.class));
            }
        }
    };

    // 评论删除点击事件
    private CommentAdapter2.DeleteClickListener deleteListener = new CommentAdapter2.DeleteClickListener() {
        @Override
        public void delOnClick(int id, View v) {
            if (CommonUtils.checkLogin(ForumDetailActivity2.this)) {
                delete(comments.get(id).getString("id"), id);
            } else {
                startActivity(new Intent(context, LoginActivity.class));
            }
        }
    };

    // 评论点赞事件
    private CommentAdapter2.LikeClickListener likeListener = new CommentAdapter2.LikeClickListener() {

        @Override
        public void likeOnClick(int id, View v) {
            if (CommonUtils.checkLogin(ForumDetailActivity2.this)) {
                likeOrCaiComment(commentBeans.get(id), comments.get(id).getString("id"), "0", comments.get(id).getString("zans"));
            } else {
                startActivity(new Intent(context, LoginActivity.class));
            }
        }
    };

    // 评论踩事件
    private CommentAdapter2.UnlikeClickListener unlikeListener = new CommentAdapter2.UnlikeClickListener() {

        @Override
        public void unlikeOnClick(int id, View v) {
            if (CommonUtils.checkLogin(ForumDetailActivity2.this)) {
                likeOrCaiComment(commentBeans.get(id), comments.get(id).getString("id"), "1", comments.get(id).getString("cais"));
            } else {
                startActivity(new Intent(context, LoginActivity.class));
            }
        }
    };

    // 初始化视图并加载数据
    private void initViews() {
        // Non-empty dialog text goes to postComment with whatever target fields were set before
        // the dialog opened; empty text only shows a toast.
        commentListener = new CommentDialog.OnCommentListener() {

            @Override
            public void getText(String value) {
                if (!StringUtils.isEmpty(value)) {
                    postComment(value);
                } else {
                    showToast2("评论不能为空");
                }
            }
        };
        inputMethodManager = (InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // Stored in the static field, so the most recently created screen is the one change() acts
        // on.
        scrollView = (PageListScrollView) findViewById(R.id.scrollView);
        videoPlayer = (AcodePlayerView) findViewById(R.id.acodePlayerView);
        // Read once here, so a login that happens while this screen is open is not seen by later
        // comment and like-icon loads.
        unionId = UserInfoCache.getInstance(context).getUserInfo("unionid");
        tabGroup = (RadioGroup) findViewById(R.id.radiogroup);
        tabGroup.check(R.id.rb1);
        tabGroup.setOnCheckedChangeListener(this);
        contentText = (TextView) findViewById(R.id.tvContent);
        titleText = (TextView) findViewById(R.id.tvTitle);
        userNameText = (TextView) findViewById(R.id.tvUserName);
        timeText = (TextView) findViewById(R.id.tvTime);
        readCountText = (TextView) findViewById(R.id.tv_yuedu);
        musicText = (TextView) findViewById(R.id.tvmusic);
        avatar = (SimpleDraweeView) findViewById(R.id.ivAvatar);
        animImage = findViewById(R.id.ivAnim);
        animImage.setOnClickListener(this);
        // The image getter is bound to contentText so images inside HTML content can be drawn into
        // that view.
        htmlImageGetter = new HtmlImageGetter(ForumDetailActivity2.this, contentText);
        htmlTagHandler = new ImageTagHandler(ForumDetailActivity2.this);
        moreImage = (ImageView) findViewById(R.id.ivMore);
        commentLayout = (LinearLayout) findViewById(R.id.btnComment);
        shareButton = (IconButton) findViewById(R.id.btnShare);
        likeButton = (IconButton) findViewById(R.id.btnLike);
        moreImage.setOnClickListener(this);
        commentLayout.setOnClickListener(this);
        likeButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        zanGrid = (MyGridView) findViewById(R.id.gridView);
        // The adapter wraps zanList itself, which is why addZanUsers only needs to notify.
        zanAdapter = new LikeAvatarAdapter(context, zanList);
        zanGrid.setAdapter(zanAdapter);
        zanLayout = findViewById(R.id.ll_zan);
        moreZanText = findViewById(R.id.tv_morezan);
        moreZanText.setOnClickListener(this);
        sourceText = findViewById(R.id.tv_from);
        imageLayout1 = findViewById(R.id.rl_img1);
        firstImage = findViewById(R.id.ivImg1);
        firstImage.setOnClickListener(this);
        imageLayout2 = findViewById(R.id.rl_img2);
        centerImage1 = findViewById(R.id.ivCenterImg1);
        centerImage2 = findViewById(R.id.ivCenterImg2);
        centerImage1.setOnClickListener(this);
        centerImage2.setOnClickListener(this);
        // 图片
        imageGrid = findViewById(R.id.expandGridView);
        // The grid adapter wraps imageUrls, so loadArticle only has to fill that list and notify.
        imageGridAdapter = new ImageGridAdapter(context, imageUrls);
        imageGrid.setAdapter(imageGridAdapter);
        imageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // 末尾的空白占位格没有对应图片
                if (position < imageUrls.size()) {
                    // Opens the tapped image in an external viewer through openImage.
                    openImage(imageUrls.get(position));
                }
            }
        });

        commentList = findViewById(R.id.expandable_list);
        commentList.setFocusable(false);
        // The adapter gets both parallel lists and the four listeners, whose index arguments are
        // group positions.
        commentAdapter = new CommentAdapter2(comments, commentBeans, itemClickListener, deleteListener, likeListener, unlikeListener);
        commentList.setAdapter(commentAdapter);
        commentList.setGroupIndicator(null);
        // A child tap opens the comment-thread screen for the parent group's comment; returning
        // true marks the click as handled.
        commentList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long id) {
                Intent intent = new Intent();
                intent.setClass(context, ForumDeCommentActivity.class);
                intent.putExtra("id", comments.get(groupPosition).getString("id"));
                startActivity(intent);
                return true;
            }
        });
        titleLayout = (RelativeLayout) findViewById(R.id.rl_title);
        buttonLayout = (LinearLayout) findViewById(R.id.ll_buton);
        audioLayout = (RelativeLayout) findViewById(R.id.reLayout);
        // The animation is animImage's background drawable; startAnimRunnable and stopAnimRunnable
        // drive it alongside the audio.
        animDrawable = (AnimationDrawable) animImage.getBackground();

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.addItemDecoration(new com.luck.picture.lib.decoration.RecycleViewDivider(context, LinearLayoutManager.VERTICAL, 5, R.color.white));
        // createPicAdapter also stores the adapter in picAdapter; it wraps articleItems, so
        // sections added later show after notify.
        picAdapter = createPicAdapter();
        // 给adapter设置动画效果
        picAdapter.openLoadAnimation(BaseQuickAdapter.ALPHAIN);
        // Load-more stays off because all sections of a post arrive in one response.
        picAdapter.setEnableLoadMore(false);
        recyclerView.setAdapter(picAdapter);
        // 若是视频分享 则不显示标题栏
        if ("4".equals(dynamicType)) {
            titleLayout.setVisibility(View.GONE);
            StatusBarUtil.setStatusBarColor(ForumDetailActivity2.this, R.color.black);
        }

        // Child-click handlers are attached before any data loads, so they exist when sections
        // first appear.
        setupItemClicks();


        // The three requests are independent and may finish in any order; each handler touches its
        // own views and lists, while the other actions wait on article being set by loadArticle.
        loadArticle();
        loadLikeIcons();
        loadComments();
    }

    /**
     * 举报
     */
    private void reportArticle(int position) {
        // Sends the cached key, the post id when the post is loaded, and the id and title of the
        // report type at the tapped index.
        Map<String, Object> param = new HashMap<>();
        param.put("key", UserInfoCache.getInstance(context).getUserInfo("key"));
        if (article != null) {
            param.put("id", article.getId());
        }
        // With an empty list, type and content are left out and only key and id are sent.
        if (reportTypes != null && reportTypes.size() > 0) {
            param.put("type", reportTypes.get(position).getId());

            param.put("content", reportTypes.get(position).getTitle());
        }

        // The error callback only defers to ApiCallback's own handling; nothing here reacts to a
        // failed report.
        new ApiClient().post("https://web.app.example/xfapi/index.php?act=dynamic_report&op=report", param, new ApiClient.ApiCallback() {
            @Override
            public void onError(String error) {
                super.onError(error);
            }

            @Override
            public void onSuccess(String json) {
                try {
                    JSONObject obj = JSON.parseObject(json);
                    // Same substring test as delDynamics: success needs no "error" in the body and
                    // datas.is_success equal to 1.
                    if (!json.contains("error")) {
                        if (obj.getJSONObject("datas").getIntValue("is_success") == 1) {
                            ToastUtils.showShort(context, "举报成功");
                        } else {
                            ToastUtils.showShort(context, "举报失败");
                        }
                    } else {
                        showToast2(obj.getJSONObject("datas").getString("error"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * For each entry, the raw JSON goes to comments and a bean holding id and like/dislike counts
     * and voters goes to commentBeans, keeping both lists aligned.
     */
    protected void addComments(JSONArray objs) {
        for (int i = 0, count = objs.size(); i < count; i++) {
            JSONObject obj = objs.getJSONObject(i);
            comments.add(obj);
            Fourmss pp = new Fourmss();
            pp.setId(obj.getIntValue("id"));
            pp.setCais(obj.getString("cais"));
            pp.setZans(obj.getString("zans"));
            pp.setCai_users(obj.getString("cai_users"));
            pp.setZan_users(obj.getString("zan_users"));
            commentBeans.add(pp);
            // i counts within this batch; because the lists are cleared first while page is 1, it
            // equals the new group's position in the list.
            commentList.expandGroup(i);
        }
        // Tells the adapter which sort is showing before the redraw.
        commentAdapter.setSeclection(sortType);
        commentAdapter.notifyDataSetChanged();
    }

    /**
     * Grid for type-2 posts with three or more images, reading the activity's imageUrls list.
     */
    class ImageGridAdapter extends BaseAdapter {
        Context context;
        List<String> imageUrls;
        LayoutInflater inflater;

        public ImageGridAdapter(Context context, List<String> imageUrls) {
            this.context = context;
            this.imageUrls = imageUrls;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // Below nine URLs one extra cell is added: 5 URLs give 6 cells, 9 URLs give 9.
            int size = imageUrls.size();
            return size < 9 ? size + 1 : size;
        }

        @Override
        public Uri getItem(int position) {
            // Only valid for indexes of real URLs; getView never calls it for the extra cell.
            return Uri.parse(imageUrls.get(position));
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint({"InflateParams", "ViewHolder"})
        @Override
        public View getView(int index, View view, ViewGroup adapterView) {
            // A new cell is inflated on every call and the recycled view is not used.
            View v = inflater.inflate(R.layout.item_gridview_infoimg, null);
            SimpleDraweeView imageView = (SimpleDraweeView) v.findViewById(R.id.sdv_image);
            // The extra cell, at index equal to the URL count, gets no image URI.
            if (index == imageUrls.size() && imageUrls.size() < 9) {
                com.facebook.drawee.generic.GenericDraweeHierarchy hierarchy = imageView.getHierarchy();
            } else {
                imageView.setImageURI(getItem(index));
            }
            return v;
        }
    }

    /**
     * The digits of a section key as a number, or -1 when the key has none.
     */
    private static long sectionNumber(String key) {
        // Every non-digit is removed and the rest read as one number: "p12" gives 12, "a1b2" gives
        // 12, "title" gives -1. A digit run too long for a long makes parseLong throw
        // NumberFormatException.
        String digits = key.replaceAll("\\D", "");
        return digits.isEmpty() ? -1 : Long.parseLong(digits);
    }

    private ForunPicAdapter createPicAdapter() {
        // Also stores the adapter in picAdapter, besides returning it.
        picAdapter = new ForunPicAdapter(articleItems);
        return picAdapter;
    }
    /**
     * Lets playHandler show the loading state only for the first ready message.
     */
    private boolean firstPlay=true;
    private void playAudio(String url) {
        try {
            // setDataSource then prepareAsync; playback and the animation start only in
            // onPrepared. Any exception is printed and the audio stays silent.
            mediaPlayer.setDataSource(url);
            mediaPlayer.prepareAsync();
            mediaPlayer.setLooping(true);
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    mediaPlayer.start();
                    // Run directly, not posted, so the animation starts on the thread that calls
                    // onPrepared.
                    startAnimRunnable.run();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Static so change() can reach it without an instance; it points at the view of the last
     * created screen while that screen exists.
     */
    static PageListScrollView scrollView;
    /**
     * Static like scrollView so change() can hide the title bar; set in initViews and cleared in
     * onDestroy.
     */
    @SuppressLint("StaticFieldLeak")
    static RelativeLayout titleLayout;

    /**
     * Does nothing when no screen is alive. "1" hides the title bar, scroll view and button bar;
     * "2" shows the scroll view and button bar again but leaves the title bar as it is; other
     * values change nothing.
     */
    public static void change(String content) {
        if (scrollView == null) {
            return;
        }
        if ("1".equals(content)) {
            titleLayout.setVisibility(View.GONE);
            scrollView.setVisibility(View.GONE);
            buttonLayout.setVisibility(View.GONE);
        } else if ("2".equals(content)) {
            scrollView.setVisibility(View.VISIBLE);
            buttonLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Starts the frame animation that goes with audio playback; the ivAnim tap and onPrepared call
     * it.
     */
    Runnable startAnimRunnable = new Runnable() {
        @Override
        public void run() {
            animDrawable.start();
        }
    };
    /**
     * Stops the animation only when it is running.
     */
    Runnable stopAnimRunnable = new Runnable() {
        @Override
        public void run() {
            if (animDrawable.isRunning()) {
                animDrawable.stop();
            }
        }
    };

    /**
     * The current collect flag picks the query: type=0 when the post is collected, type=1
     * otherwise; the URL and cached unionid go through EncryptUtils.encryptflow. Reached only from
     * the pop-up, which first checks that article is loaded.
     */
    private void collect() {
        RequestParams params = new RequestParams();
        String result = EncryptUtils.encryptflow(article.isCollect() ? "https://api.app.example/v1/dynamic-collect/" + articleId + "?type=0" :
                        "https://api.app.example/v1/dynamic-collect/" + articleId + "?type=1",
                UserInfoCache.getInstance(context).getUserInfo("unionid"));

        HttpHelper.get(result, params, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            }

            @Override
            public void onSuccess(int code, Header[] headers, byte[] bytes) {
                String json = new String(bytes);
                try {
                    JSONObject obj = JSON.parseObject(json);
                    if (!json.contains("error")) {
                        // On code 1 the local flag flips, so the next pop-up shows the other
                        // label; any other code keeps the flag and shows the failure toast for the
                        // current state.
                        if (obj.getIntValue("code") == 1) {
                            if (article != null && article.isCollect()) {
                                showToast2("取消收藏成功!");
                                article.setCollect(false);
                            } else {
                                showToast2("收藏成功!");
                                article.setCollect(true);
                            }

                        } else {
                            if (article != null && article.isCollect()) {
                                showToast2("取消收藏失败,请稍后重试...");
                            } else {
                                showToast2("收藏失败,请稍后重试...");
                            }
                        }
                    } else {
                        showToast2(obj.getJSONObject("datas").getString("error"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Each image id maps to an index in the clicked section's "value" array: the single and
     * two-image ids read 0 and 1, and the grid ids read 0 to 8 in row order (13, 23, 33 give 0 to
     * 2; 14, 24, 34 give 3 to 5; 15, 25, 35 give 6 to 8).
     */
    private void setupItemClicks() {

        picAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                switch (view.getId()) {
                    case R.id.ivCenterImg1:
                        // position is the adapter position, which equals the index in articleItems
                        // because the adapter wraps that list.
                        openImage(articleItems.get(position).getJSONArray("value").get(0).toString());
                        break;
                    case R.id.ivCenterImg2:
                        openImage(articleItems.get(position).getJSONArray("value").get(1).toString());
                        break;
                    case R.id.ivImg1:
                        openImage(articleItems.get(position).getJSONArray("value").get(0).toString());
                        break;
                    case R.id.ivCenterImg13:
                        openImage(articleItems.get(position).getJSONArray("value").get(0).toString());
                        break;
                    case R.id.ivCenterImg23:
                        openImage(articleItems.get(position).getJSONArray("value").get(1).toString());
                        break;
                    case R.id.ivCenterImg33:
                        openImage(articleItems.get(position).getJSONArray("value").get(2).toString());
                        break;
                    case R.id.ivCenterImg14:
                        openImage(articleItems.get(position).getJSONArray("value").get(3).toString());
                        break;
                    case R.id.ivCenterImg24:
                        openImage(articleItems.get(position).getJSONArray("value").get(4).toString());
                        break;
                    case R.id.ivCenterImg34:
                        openImage(articleItems.get(position).getJSONArray("value").get(5).toString());
                        break;
                    case R.id.ivCenterImg15:
                        openImage(articleItems.get(position).getJSONArray("value").get(6).toString());
                        break;
                    case R.id.ivCenterImg25:
                        openImage(articleItems.get(position).getJSONArray("value").get(7).toString());
                        break;
                    case R.id.ivCenterImg35:
                        openImage(articleItems.get(position).getJSONArray("value").get(8).toString());
                        break;


                }


            }


        });

    }

    private void openImage(String jsonString) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri = Uri.parse(jsonString);
        intent.setDataAndType(uri, "image/*");
        startActivity(intent);
    }

    /**
     * 删除评论
     *
     * @param id
     * @param index
     */
    private void delete(final String id, final int index) {
        // The comment id is placed in the URL, which goes through EncryptUtils.encrypt with the
        // cached unionid before the GET.
        RequestParams params = new RequestParams();
        String result = EncryptUtils.encrypt("https://api.app.example/v1/dynamic-del-comment/" + id, UserInfoCache.getInstance(context).getUserInfo("unionid"));

        HttpHelper.get(result, params, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                ToastUtils.showShort(context, "服务器访问失败...");
            }

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                String json = new String(bytes);
                try {
                    JSONObject obj = JSON.parseObject(json);
                    // The error test checks only whether "datas" is an object holding "error", so
                    // a body that merely mentions the word elsewhere still reaches the code check.
                    if (!(obj.get("datas") instanceof JSONObject && obj.getJSONObject("datas").containsKey("error"))) {
                        // Code 0 means deleted; any other code leaves the lists as they are
                        // without a toast.
                        if (obj.getIntValue("code") == 0) {
                            ToastUtils.showShort(context, "删除评论成功");
                            // Both lists drop the same index so they stay aligned. The index is
                            // looked up by the deleted comment's id when the response arrives.
                            for (int k = 0; k < comments.size(); k++) {
                                if (id.equals(comments.get(k).getString("id"))) {
                                    comments.remove(k);
                                    commentBeans.remove(k);
                                    break;
                                }
                            }
                            commentAdapter.notifyDataSetChanged();
                        }
                    } else {
                        ToastUtils.showShort(context, obj.getJSONObject("datas").getString("error"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Inflates the menu layout, lets setupPopupMenu label and wire it, then shows a focusable
     * window below moreImage that closes on outside touch. The window is kept so a row tap can
     * dismiss it.
     */
    private void showPopup() {
        View contentView = LayoutInflater.from(this).inflate(R.layout.pop_forum, null);
        setupPopupMenu(contentView);
        popupWindow = new CustomPopWindow.PopupWindowBuilder(this)
                .setView(contentView)
                .setFocusable(true)
                .setOutsideTouchable(true)
                .setAnimationStyle(R.style.AnimationPreview)
                .create()
                .showAsDropDown(moreImage, 0, 0);
    }

    /**
     * Sends the text with the post id, post-owner id and parent id set by the caller: parentId "0"
     * comes from the comment button and a comment id from a reply tap.
     */
    private void postComment(String content) {
        RequestParams params = new RequestParams();
        params.put("content", content);
        params.put("dynamic_id", dynamicId);
        params.put("dynamic_member_id", dynamicMemberId);

        params.put("pid", parentId);
        String result = EncryptUtils.encrypt("https://api.app.example/v1/dynamic-comment", UserInfoCache.getInstance(context).getUserInfo("unionid"));

        HttpHelper.post(result, params, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                ToastUtils.showShort(context, "服务器访问失败....");
            }

            @Override
            public void onSuccess(int code, Header[] headers, byte[] bytes) {
                String json = new String(bytes);
                try {
                    JSONObject obj = JSON.parseObject(json);
                    // Same error test as delete; code 1 means the comment was stored.
                    if (!(obj.get("datas") instanceof JSONObject && obj.getJSONObject("datas").containsKey("error"))) {
                        if (obj.getIntValue("code") == 1) {
                            ToastUtils.showShort(context, "评论成功");
                            // page is not changed here, so while it is 1 the reload clears both
                            // lists and refetches the whole comment list, new comment included.
                            loadComments();
                        }
                    } else {
                        ToastUtils.showShort(context, obj.getJSONObject("datas").getString("error"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Clears reportTypes before the request, then fills it and a title array in the server's
     * order, so the dialog row index is the same as the reportTypes index.
     */
    private void showReportDialog() {
        reportTypes.clear();
        new ApiClient().get("https://web.app.example/xfapi/index.php?act=dynamic_report&op=index", new ApiClient.ApiCallback() {

            @Override
            public void onError(String error) {
                super.onError(error);
            }

            @Override
            public void onSuccess(String json) {
                try {
                    JSONObject obj = JSON.parseObject(json);

                    if (!json.contains("error")) {

                        JSONArray items = obj.getJSONArray("datas");
                        // Titles are collected in the same loop that fills reportTypes, keeping
                        // the two in step.
                        String[] types = new String[items.size()];
                        for (int i = 0; i < items.size(); i++) {
                            JSONObject m = items.getJSONObject(i);
                            DescribedItem describedItem = new DescribedItem();
                            describedItem.setId(m.getString("type"));
                            describedItem.setTitle(m.getString("title"));
                            types[i] = describedItem.getTitle();
                            reportTypes.add(describedItem);

                        }

                        new AlertDialog.Builder(context)
                                .setTitle("文章举报")

                                .setItems(types, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // which is the tapped row's index, passed on as the
                                        // reportTypes index.
                                        reportArticle(which);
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
                    } else {
                        showToast2(obj.getJSONObject("datas").getString("error"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The current like flag picks the query: type=0 when liked, type=1 otherwise; the URL and
     * cached unionid go through EncryptUtils.encryptflow. onClick calls this only after article is
     * loaded.
     */
    private void toggleLike(String aid) {

        RequestParams params = new RequestParams();
        String result = EncryptUtils.encryptflow(article.isLike() ? "https://api.app.example/v1/dynamic-like/" + aid + "?type=0" :
                        "https://api.app.example/v1/dynamic-like/" + aid + "?type=1",
                UserInfoCache.getInstance(context).getUserInfo("unionid"));

        HttpHelper.get(result, params, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                ToastUtils.showShort(context, "服务器访问失败...");
            }

            @Override
            public void onSuccess(int code, Header[] headers, byte[] bytes) {
                String json = new String(bytes);
                try {
                    JSONObject obj = JSON.parseObject(json);
                    if (!json.contains("error")) {
                        // On code 1 the count text is taken from the response's "dynamic_likes",
                        // the flag flips and the icon and text colour switch to match.
                        if (obj.getIntValue("code") == 1) {
                            if (article != null && article.isLike()) {
                                showToast2("取消点赞成功!");
                                likeButton.setText(obj.getString("dynamic_likes"));
                                article.setLike(false);
                                Drawable drawable = ContextCompat.getDrawable(context, R.drawable.icon_forum_like_normal);
                                // setCompoundDrawables draws with the drawable's current bounds,
                                // so the bounds are set to its minimum size first or it would not
                                // appear.
                                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                                likeButton.setCompoundDrawables(drawable, null, null, null);
                                likeButton.setTextColor(ContextCompat.getColor(context, R.color.text_light_black));
                            } else {
                                showToast2("点赞成功!");
                                likeButton.setText(obj.getString("dynamic_likes"));
                                article.setLike(true);
                                Drawable drawable = ContextCompat.getDrawable(context, R.drawable.icon_forum_like_pressed);
                                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                                likeButton.setCompoundDrawables(drawable, null, null, null);
                                likeButton.setTextColor(ContextCompat.getColor(context, R.color.red_color));
                            }
                            // Reloads the avatar row so the user's own avatar appears or
                            // disappears with the like.
                            loadLikeIcons();
                        } else {
                            if (article != null && article.isLike()) {
                                showToast2("取消点赞失败,请稍后重试...");
                            } else {
                                showToast2("点赞失败,请稍后重试...");
                            }
                        }
                    } else {
                        ToastUtils.showShort(context, obj.getJSONObject("datas").getString("error"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Same shape as collect(): the follow flag picks type=0 or type=1, the URL is signed with
     * EncryptUtils.encryptflow, and a code-1 reply flips the flag. Reached only from the pop-up
     * after its null check.
     */
    private void toggleFollow() {
        RequestParams params = new RequestParams();
        String result = EncryptUtils.encryptflow(article.isFollow() ? "https://api.app.example/v1/dynamic-atention/" + articleId + "?type=0" :
                        "https://api.app.example/v1/dynamic-atention/" + articleId + "?type=1",
                UserInfoCache.getInstance(context).getUserInfo("unionid"));

        HttpHelper.get(result, params, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            }

            @Override
            public void onSuccess(int code, Header[] headers, byte[] bytes) {
                String json = new String(bytes);
                try {
                    JSONObject obj = JSON.parseObject(json);
                    if (!json.contains("error")) {
                        if (obj.getIntValue("code") == 1) {
                            if (article != null && article.isFollow()) {
                                showToast2("取消关注成功!");
                                article.setFollow(false);
                            } else {
                                showToast2("关注成功!");
                                article.setFollow(true);
                            }

                        } else {
                            if (article != null && article.isFollow()) {
                                showToast2("取消关注失败,请稍后重试...");
                            } else {
                                showToast2("关注失败,请稍后重试...");
                            }
                        }
                    } else {
                        showToast2(obj.getJSONObject("datas").getString("error"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Builds share content from the loaded post and opens the share dialog. Title and text fall
     * back to fixed defaults when empty, the image depends on the post's genre, and the link
     * carries the post id and the cached agent_id.
     */
    private void share() {
        ShareContent shareContent = new ShareContent();
        String title = !TextUtils.isEmpty(article.getTitle()) ? article.getTitle() : "发布【互动天下】记录美好生活，互动你我他";
        String text = !TextUtils.isEmpty(article.getTriped_content()) ? article.getTriped_content() : "发布身边的生活新闻、趣人趣事、美景美食、突发事故，分享传递正能量";
        String imgUrl = "";
        // Genre picks the image: "text" always uses the logo; "article", "video" and "wenzhang"
        // use the post image or the logo; "share" uses the share bean's image. The id is set for
        // every genre except "share".
        if (article.getArticleGener().equals("text")){
            imgUrl="https://web.app.example/data/upload/delivery/logo.png";
            shareContent.setId(String.valueOf(article.getId()));
        }else if (article.getArticleGener().equals("article")){
            imgUrl =   !TextUtils.isEmpty(article.getImageUrl()) ? article.getImageUrl() : "https://web.app.example/data/upload/delivery/logo.png";
            shareContent.setId(String.valueOf(article.getId()));
        }else if (article.getArticleGener().equals("video")){
            imgUrl =   !TextUtils.isEmpty(article.getImageUrl()) ? article.getImageUrl() : "https://web.app.example/data/upload/delivery/logo.png";
            // Video titles get a fixed prefix, with a default title when the post has none.
            title = !TextUtils.isEmpty(article.getTitle()) ?"《互动天下》【视频】"+article.getTitle() : "《互动天下》【视频】记录美好生活，互动你我他";
            shareContent.setId(String.valueOf(article.getId()));
        }else if (article.getArticleGener().equals("share")){
            imgUrl =   !TextUtils.isEmpty(article.getShareBean().getImageUrl()) ? article.getShareBean().getImageUrl() : "https://web.app.example/data/upload/delivery/logo.png";
        }else if (article.getArticleGener().equals("wenzhang")){
            imgUrl =   !TextUtils.isEmpty(article.getImageUrl()) ? article.getImageUrl() : "https://web.app.example/data/upload/delivery/logo.png";
            shareContent.setId(String.valueOf(article.getId()));
        }
        shareContent.setTitle(title);
        shareContent.setText(text);
        shareContent.setImageUrl(imgUrl);
        String content = "https://m.app.example/index.php?r=/site/hd-detail&id=" + article.getId() +
                "&agent_id=" + UserInfoCache.getInstance(context).getUserInfo("agent_id");
        String share_url;
        shareContent.setUrl("https://m.app.example/index.php?r=/site/hd-detail&id=" + article.getId() +
                "&agent_id=" + UserInfoCache.getInstance(context).getUserInfo("agent_id"));
        // The login flag selects share status "1" or "0"; the weixin URL is the same in both
        // branches.
        if (UserInfoCache.getInstance(context).getBooleanValue("login")) {
            share_url = "1";
            shareContent.setShare_status(share_url);
            shareContent.setWeixin_url( "https://m.app.example/index.php?r=/site/hd-detail&id=" + article.getId() +
                    "&agent_id=" + UserInfoCache.getInstance(context).getUserInfo("agent_id"));
        } else {
            share_url = "0";
            shareContent.setShare_status(share_url);
            shareContent.setWeixin_url("https://m.app.example/index.php?r=/site/hd-detail&id=" + article.getId() +
                    "&agent_id=" + UserInfoCache.getInstance(context).getUserInfo("agent_id"));
        }

        android.support.v4.app.FragmentManager transaction = getSupportFragmentManager();
        ShareDialog dialog = new ShareDialog();
        // The data is passed right after show is called on the new dialog.
        dialog.show(transaction, null);
        dialog.setData(shareContent);
    }

    /**
     * Requests the post through EncryptUtils.encrypt with the cached unionid, fills article and
     * then the views for its genre. Any exception in parsing or view setup is printed and the
     * remaining steps are skipped.
     */
    private void loadArticle() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RequestParams params = new RequestParams();
                String result = EncryptUtils.encrypt("https://api.app.example/v1/index-dynamic/" + articleId,
                        UserInfoCache.getInstance(context).getUserInfo("unionid"));

                HttpHelper.get(result, params, new AsyncHttpResponseHandler() {
                    @Override
                    public void onFailure(int code, Header[] headers, byte[] bytes, Throwable throwable) {
                        showToast2("暂无此信息");
                    }

                    @Override
                    public void onSuccess(int code, Header[] headers, byte[] bytes) {
                        String json = new String(bytes);
                        try {
                            JSONObject obj = JSON.parseObject(json);
                            // Success needs no top-level "error" key and no "error" inside an
                            // object-valued "datas"; otherwise article keeps its previous value.
                            if (!obj.containsKey("error") && !(obj.get("datas") instanceof JSONObject && obj.getJSONObject("datas").containsKey("error"))) {
                                article = new Forum();
                                dynamicMemberId = obj.getString("member_id");
                                article.setId(obj.getIntValue("id"));
                                article.setTitle(obj.getString("title"));
                                article.setUserId(obj.getIntValue("uid"));
                                article.setType(obj.getString("type"));
                                article.setTriped_content(obj.getString("triped_content"));
                                article.setUserName(obj.getString("member_nickname"));
                                article.setUserAvatar(obj.getString("member_avatar"));
                                // dynamic_type 1 becomes "text", 2 "article", 4 "video" and 5
                                // "wenzhang"; any other value leaves the genre unset.
                                if (obj.getIntValue("dynamic_type") == 1) {
                                    article.setArticleGener("text");
                                    article.setContent(obj.getString("text_content"));
                                    if (obj.getString("audio_content") != null) {
                                        article.setAudioUrl(obj.getString("audio_content"));
                                        article.setMusic_name(obj.getString("music_name"));
                                    }
                                } else if (obj.getIntValue("dynamic_type") == 2) {
                                    article.setArticleGener("article");
                                    article.setContent(obj.getString("text_content"));
                                    // Images are split on "|", so "a.jpg|b.jpg" gives two entries
                                    // and the first becomes the cover.
                                    String[] images = obj.getString("image_content") != null ? obj.getString("image_content").split("\\|") : new String[0];
                                    if (images != null && images.length != 0) {
                                        article.setImageUrl(images[0]);
                                    }
                                    if (obj.getString("audio_content") != null) {
                                        article.setAudioUrl(obj.getString("audio_content"));
                                        article.setMusic_name(obj.getString("music_name"));
                                    }
                                } else if (obj.getIntValue("dynamic_type") == 4) {
                                    article.setArticleGener("video");
                                    article.setContent(obj.getString("text_content"));
                                    if (obj.getString("video_content") != null) {
                                        article.setVideoUrl(obj.getString("video_content"));

                                        // The player is primed with the video URL as soon as it is
                                        // read, before the rest of the post is parsed.
                                        videoPlayer.readyView(obj.getString("video_content"), context);

                                    }
                                    if (obj.getString("video_thumb") != null) {
                                        article.setImageUrl(obj.getString("video_thumb"));
                                    }
                                } else if (obj.getIntValue("dynamic_type") == 5) {
                                    article.setArticleGener("wenzhang");
                                    JSONObject js = obj.getJSONObject("text_content");

                                    List<String> list = new ArrayList<>();
                                    // The keys are collected first so they can be sorted by
                                    // section number below. The println only writes each entry
                                    // to standard output.
                                    for (String key : js.keySet()) {
                                        list.add(key);
                                        System.out.println(key + ":" + js.get(key));
                                    }
                                    JSONObject jsonObject;
                                    // Rebuilds the order of the "text_content" entries by the
                                    // number in each key, so keys "p2", "p0", "p1" come out as
                                    // p0, p1, p2. Each key that holds digits is added once.
                                    Collections.sort(list, new Comparator<String>() {
                                        @Override
                                        public int compare(String a, String b) {
                                            return Long.valueOf(sectionNumber(a)).compareTo(sectionNumber(b));
                                        }
                                    });
                                    // Keys whose sectionNumber is -1 sort to the front and are
                                    // skipped here, so they never become sections.
                                    for (String loMap : list) {
                                        if (sectionNumber(loMap) < 0) {
                                            continue;
                                        }
                                        // A section whose value is not an object makes the cast
                                        // throw, and the outer catch then skips the rest of the
                                        // setup.
                                        jsonObject = (JSONObject) JSONObject.toJSON(js.get(loMap));
                                        articleItems.add(jsonObject);
                                    }

                                    article.setImageUrl(obj.getString("article_cover"));
                                    if (obj.getString("audio_content") != null) {
                                        article.setAudioUrl(obj.getString("audio_content"));
                                        article.setMusic_name(obj.getString("music_name"));

                                    }
                                }
                                // The like, dislike and collect flags are non-zero ints, while the
                                // follow flag is read as a boolean. Counts default to 0 when their
                                // field is absent.
                                article.setLike(obj.getIntValue("is_likes") != 0);
                                article.setUnLike(obj.getIntValue("is_unlikes") != 0);
                                article.setCollect(obj.getIntValue("is_collection") != 0);
                                article.setFollow(obj.getBooleanValue("is_atention"));
                                article.setVisitCount(obj.getString("dynamic_page_views") != null ? obj.getIntValue("dynamic_page_views") : 0);
                                article.setDynamic_likes(obj.getString("dynamic_likes") != null ? obj.getIntValue("dynamic_likes") : 0);
                                article.setDynamic_unlikes(obj.getString("dynamic_unlikes") != null ? obj.getIntValue("dynamic_unlikes") : 0);
                                // create_time is in seconds and is multiplied by 1000 when shown.
                                article.setTime(obj.getLongValue("create_time"));
                                article.setCommentsCount(obj.getString("comments") != null ? obj.getIntValue("comments") : 0);
                                // The like count and icon state are set here so the bar matches
                                // the loaded flag before any toggle.
                                likeButton.setText(String.valueOf(article.getDynamic_likes()));
                                if (article.isLike()) {
                                    Drawable drawable = ContextCompat.getDrawable(context, R.drawable.icon_forum_like_pressed);
                                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                                    likeButton.setCompoundDrawables(drawable, null, null, null);
                                    likeButton.setTextColor(ContextCompat.getColor(context, R.color.red_color));
                                } else {
                                    Drawable drawable = ContextCompat.getDrawable(context, R.drawable.icon_forum_like_normal);
                                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                                    likeButton.setCompoundDrawables(drawable, null, null, null);
                                    likeButton.setTextColor(ContextCompat.getColor(context, R.color.text_light_black));
                                }
                            }

                            // Header fields are filled from article after the parse, for every
                            // genre.
                            avatar.setImageURI(Uri.parse(article.getUserAvatar()));
                            userNameText.setText(article.getUserName());
                            titleText.setText(article.getTitle());
                            readCountText.setText("阅读 " + String.valueOf(article.getVisitCount()));
                            timeText.setText(DateUtils2.getShortTime(article.getTime() * 1000L));
                            sourceText.setText("来源:" + article.getUserName());
                            if (article.getArticleGener().equals("video")) {
                                //设置文本
                                if (StringUtils.isEmpty(article.getContent())) {
                                    contentText.setVisibility(View.GONE);
                                } else {
                                    // HTML content is rendered with htmlImageGetter loading its
                                    // images into contentText; an empty body hides the view.
                                    contentText.setText(Html.fromHtml(article.getContent(), htmlImageGetter, null));
                                }
                                String url = article.getImageUrl();
                                if (!StringUtils.isEmpty(article.getContent())) {
                                    contentText.setText(Html.fromHtml(article.getContent(), htmlImageGetter, null));
                                }
                                // The bean gets one play URL and one line name in matching lists,
                                // with the thumbnail as its image and zeroed times and progress.
                                playerBean = new PlayerBean();
                                playerBean.setUrl("");
                                playerBean.setCurrentTime("00:00");
                                playerBean.setEndTime("00:00");
                                playerBean.setUploadProgress(0);
                                playerBean.setImgUrl(article.getImageUrl());
                                ArrayList<String> urls = new ArrayList<>();
                                urls.add(article.getVideoUrl());
                                playerBean.setPlayerUrls(urls);
                                ArrayList<String> lineNames = new ArrayList<>();
                                lineNames.add("标清");
                                playerBean.setLineNames(lineNames);
                                // The player is prepared through playHandler's message 1 once the
                                // bean is complete.
                                playHandler.sendEmptyMessage(1);

                            } else if (article.getArticleGener().equals("text")) {
                                //设置文本

                                if (StringUtils.isEmpty(article.getAudioUrl())) {
                                    audioLayout.setVisibility(View.GONE);
                                } else {
                                    audioLayout.setVisibility(View.VISIBLE);
                                    musicText.setText(article.getMusic_name());
                                    playAudio(article.getAudioUrl());
                                }
                               contentText.setText(Html.fromHtml(article.getContent(), htmlImageGetter, null));

                            } else if (article.getArticleGener().equals("article")) {
                                //检测图片类型
                                if ("0".equals(article.getType())) {
                                    final String image = obj.getString("image_content");
                                    if (!StringUtils.isEmpty(image)) {
                                        final String[] images = image.split("\\|");
                                        if (images != null && images.length != 0) {
                                            for (int i = 0; i < images.length; i++) {
                                                // Every URL goes into imageUrls, so the one- and
                                                // two-image taps in onClick can read indexes 0 and
                                                // 1.
                                                imageUrls.add(images[i]);
                                            }
                                        }

                                        if (images != null && images.length != 0) {
                                            switch (images.length) {
                                                case 1:
                                                    imageLayout1.setVisibility(View.VISIBLE);
                                                    firstImage.setImageURI(Uri.parse(images[0]));
                                                    break;
                                                case 2:
                                                    imageLayout2.setVisibility(View.VISIBLE);
                                                    centerImage1.setImageURI(Uri.parse(images[0]));
                                                    centerImage2.setImageURI(Uri.parse(images[1]));
                                                    break;
                                                default:
                                                    imageGrid.setVisibility(View.VISIBLE);
                                                    imageGridAdapter.notifyDataSetChanged();
                                                    break;
                                            }
                                        }
                                    }
                                }
                                if (StringUtils.isEmpty(article.getContent())) {
                                    contentText.setVisibility(View.GONE);
                                } else {
                                    // Unlike the other genres, article content also uses
                                    // htmlTagHandler and LinkMovementMethod, so links in it
                                    // respond to taps.
                                    contentText.setText(Html.fromHtml(article.getContent(), htmlImageGetter, htmlTagHandler));
                                    contentText.setMovementMethod(LinkMovementMethod.getInstance());
                                }

                                if (StringUtils.isEmpty(article.getAudioUrl())) {
                                    audioLayout.setVisibility(View.GONE);
                                } else {
                                    audioLayout.setVisibility(View.VISIBLE);
                                    playAudio(article.getAudioUrl());
                                    musicText.setText(article.getMusic_name());
                                }
                            }else if (article.getArticleGener().equals("wenzhang")) {

                                //设置文本
                                contentText.setVisibility(View.GONE);
                                if (StringUtils.isEmpty(article.getAudioUrl())) {
                                    audioLayout.setVisibility(View.GONE);
                                } else {
                                    audioLayout.setVisibility(View.VISIBLE);
                                    playAudio(article.getAudioUrl());
                                    musicText.setText(article.getMusic_name());
                                }
                                picAdapter.notifyDataSetChanged();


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
     * 获取点赞头像
     */
    private void loadLikeIcons() {
        // params only builds the URL: when CommonUtils.checkLogin returns true it carries unionid
        // into EncryptUtils.encryptnew. The separate empty param is what the GET sends.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                RequestParams params = new RequestParams();
                RequestParams param = new RequestParams();
                String url = "https://api.app.example/v1/dynamic-like-icon/" + articleId;
                if (CommonUtils.checkLogin(context)) {
                    params.put("unionid", unionId);
                }
                String result = EncryptUtils.encryptnew(url, params);
                HttpHelper.get(result, param, new AsyncHttpResponseHandler() {
                    @Override
                    public void onFailure(int code, Header[] headers, byte[] bytes, Throwable throwable) {
                    }

                    @Override
                    public void onSuccess(int code, Header[] headers, byte[] bytes) {
                        String json = new String(bytes);

                        try {
                            JSONArray items = JSON.parseArray(json);
                            // A null or empty array hides the like row; otherwise zanList is
                            // cleared and refilled, so a repeat call replaces the avatars instead
                            // of adding to them.
                            if (items == null || items.size() == 0) {
                                zanLayout.setVisibility(View.GONE);
                                return;
                            } else {
                                zanList.clear();
                                zanLayout.setVisibility(View.VISIBLE);
                                addZanUsers(items);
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
     * 加载评论
     */
    private void loadComments() {
        // Fetches the comment list for the current sortType, signing the URL with
        // EncryptUtils.encryptnew and the unionid when CommonUtils.checkLogin returns true.
        // Request failures are ignored.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RequestParams params = new RequestParams();

                RequestParams param2 = new RequestParams();
                String url = null;
                if (sortType.equals("0")) {
                    url = "https://api.app.example/v1/dynamic-hot-comment/" + articleId;
                } else {
                    url = "https://api.app.example/v1/dynamic-comment/" + articleId;
                }

                if (CommonUtils.checkLogin(context)) {
                    params.put("unionid", unionId);
                }
                String result = EncryptUtils.encryptnew(url, params);

                HttpHelper.get(result, param2, new AsyncHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    }

                    @Override
                    public void onSuccess(int i, Header[] headers, byte[] bytes) {
                        String json = new String(bytes);
                        try {
                            // The clear happens before parsing, so on page 1 both lists are
                            // emptied even when the new response holds no comments.
                            if (page == 1) {
                                commentBeans.clear();
                                comments.clear();
                            }
                            JSONArray items = JSON.parseArray(json);
                            if (items == null || items.size() == 0) {
                                return;
                            } else {
                                addComments(items);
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
     * rb1 selects the hot list ("0") and rb2 the plain list ("1"); both reset page to 1 so the
     * reload replaces the current comments.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.rb1:
                page = 1;
                sortType = "0";
                loadComments();
                break;
            case R.id.rb2:
                page = 1;
                sortType = "1";
                loadComments();
                break;
            default:
                break;

        }

    }

    @Override
    public void onScrollBottomListener(boolean isBottom) {

    }

    @Override
    public void onClick(View v) {
        // Every tap on this screen's own buttons and images needs CommonUtils.checkLogin to pass;
        // otherwise the login screen opens.
        if (CommonUtils.checkLogin(this)) {
            switch (v.getId()) {
                case R.id.ivCenterImg1:
                    // Indexes 0 and 1 of imageUrls, which loadArticle fills for type-2 posts.
                    openImage(imageUrls.get(0));
                    break;
                case R.id.ivCenterImg2:
                    openImage(imageUrls.get(1));
                    break;
                case R.id.ivMore:
                    showPopup();
                    break;
                case R.id.btnComment:
                    //评论
                    dynamicId = "" + articleId;
                    parentId = "0";
                    commentDialog = new CommentDialog(ForumDetailActivity2.this,
                            commentListener);
                    commentDialog.show();


                    break;
                case R.id.btnShare:
                    if (article != null) {
                        share();
                    } else {
                        ToastUtils.showShort(context, "数据加载中");
                    }
                    break;
                case R.id.btnLike:
                    // Before the post loads, a like tap does nothing, with no toast.
                    if (article != null) {
                        toggleLike("" + articleId);
                    }
                    break;
                case R.id.ivAnim:
                    // Pauses the audio and stops the animation when playing; otherwise starts
                    // both.
                    if (mediaPlayer.isPlaying()) {
                        stopAnimRunnable.run();
                        mediaPlayer.pause();
                    } else {
                        mediaPlayer.start();
                        startAnimRunnable.run();
                    }
                    break;
                case R.id.ivImg1:
                    openImage(imageUrls.get(0));
                    break;
                case R.id.tv_morezan:
                    // The id is passed as a string, unlike the int "articleId" extra this screen
                    // reads.
                    startActivity(new Intent(context, MoreZanActivity.class).putExtra("articleId", "" + articleId));
                    break;
                default:
                    break;
            }
        } else {
            startActivity(new Intent(context, LoginActivity.class));
        }


    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Passes only the new orientation on to the player.
        if (videoPlayer != null) {
            videoPlayer.onConfigurationChanged(newConfig.orientation);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forum_detail2);
        // context must be set before initViews, which uses it for adapters and the user cache.
        context = this;
        articleId = getIntent().getIntExtra("articleId", 0);
        // The extra key "postion" is the same one delDynamics writes back into the result.
        position = getIntent().getStringExtra("postion");
        dynamicType = getIntent().getStringExtra("dynamic_type");
        initViews();


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After release the player cannot be used again, and the field is set to null.
        mediaPlayer.release();
        mediaPlayer = null;
        // The statics are cleared only when scrollView still refers to this screen's view, so a
        // newer screen's references survive when an older one closes.
        if (scrollView == findViewById(R.id.scrollView)) {
            scrollView = null;
            titleLayout = null;
            buttonLayout = null;
        }
        if (videoPlayer != null) {
            videoPlayer.cancel();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // When the player exists, every key event goes to it and its return value decides whether
        // the event was handled.
        if (videoPlayer == null) {
            return super.onKeyDown(keyCode, event);
        }
        return videoPlayer.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        // Forwards the pause to the video player so its playback follows the screen.
        super.onPause();
        if (videoPlayer != null) {
            videoPlayer.onPause();
        }

    }

    @Override
    protected void onResume() {
        // Forwards the resume to the video player, matching the pause in onPause.
        super.onResume();
        if (videoPlayer != null) {
            videoPlayer.onResume();
        }
    }


}
