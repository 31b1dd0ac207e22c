/*
 * Shows one forum post in full and lets a signed-in user act on it and on its comments. initViews
 * binds the views and adapters, then starts three separate requests: the post, the avatars of
 * users who liked it, and its comments. Their callbacks fill lists that the adapters read directly
 * (comments and commentBeans, zanUsers, imageUrls, contentItems) and then notify those adapters.
 * The Forum object stays null until the post loads. The like, collect, follow, share and popup
 * actions read its flags to pick which request to send and how to update the screen. Most
 * endpoints are signed with EncryptUtils using the cached unionid, and most callbacks check the
 * raw response for the text "error" before reading any fields.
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
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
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
import com.cyrevik.app.adapter.CommentAdapter2.DeleteClickListener;
import com.cyrevik.app.adapter.CommentAdapter2.LikeClickListener;
import com.cyrevik.app.adapter.CommentAdapter2.ReplyClickListener;
import com.cyrevik.app.adapter.CommentAdapter2.UnlikeClickListener;
import com.cyrevik.app.adapter.ForunPicAdapter;
import com.cyrevik.app.adapter.LikeAvatarAdapter;
import com.cyrevik.app.domain.DescribedItem;
import com.cyrevik.app.domain.Forum;
import com.cyrevik.app.domain.Fourmss;
import com.cyrevik.app.domain.ShareContent;
import com.cyrevik.app.http.ApiClient;
import com.cyrevik.app.map.NestedExpandaleList;
import com.cyrevik.app.map.PageListScrollView;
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
import com.cyrevik.app.utils.StringUtils;
import com.cyrevik.app.utils.ToastUtils;
import com.cyrevik.app.widget.ExpandGridView;
import com.cyrevik.app.widget.ShareDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

/**
 * Serves as the click listener for every view that initViews registers, and as the tab listener
 * that switches the comment sort. onCreate must run initViews before any network callback touches
 * the views.
 */
public class ForumDetailActivity3 extends BaseActivity implements View.OnClickListener,
        RadioGroup.OnCheckedChangeListener, PageListScrollView.OnScrollToBottomListener{
    private TextView userNameView;
    private TextView contentView;
    private TextView readCountView;
    private TextView timeView;
    private TextView musicView;
    private ImageView moreButton;
    private SimpleDraweeView avatarView;
    private HtmlImageGetter htmlImageGetter;
    private ImageTagHandler htmlTagHandler;
    private ImageView animView;
    /**
     * The views kept in static fields are assigned in initViews so that the static change method
     * can toggle them. They refer to the views of the most recently initialised instance and are
     * null until some instance has run initViews.
     */
    static PageListScrollView pageScrollView;
    private RadioGroup tabGroup;
    private  MyGridView gridView;
    private LikeAvatarAdapter gridAdapter;
    private String unionId;
    static RelativeLayout titleLayout;
    static LinearLayout bottomLayout;
    private NestedExpandaleList expandableList;
    private CommentAdapter2 commentAdapter;
    static RelativeLayout commentLayout;
    private TextView titleView;
    private  EditText commentEdit;
    private Button sendButton;
    private RelativeLayout audioLayout;
    /**
     * parentId, dynamicId and memberId describe the target of the next postComment call.
     * btnComment sets a top-level target with parentId "0", and the reply listener copies all
     * three from the chosen comment. memberId is first set from the post's member_id in
     * loadArticle.
     */
    private String parentId;
    private String dynamicId;
    private String memberId;
    /**
     * Selects the comment endpoint in loadCommentList: "0" loads from the hot-comment path and "1"
     * from the other comment path. onCheckedChanged sets it, and addComments passes it on to the
     * adapter.
     */
    private String sortType = "0";
    private LinearLayout zanLayout;
    private LinearLayout twoImageLayout;
    private RelativeLayout oneImageLayout;
    private ExpandGridView imageGrid;
    private ImageGridAdapter imageAdapter;
    private SimpleDraweeView centerImage1;//图片1
    private SimpleDraweeView centerImage2;//图片2
    private SimpleDraweeView image1;//图片1
    private TextView moreZanView;
    private TextView sourceView;
    /**
     * Created along with the activity so the audio toggle can call it before any audio has loaded.
     * onDestroy releases it and sets it to null.
     */
    private MediaPlayer mediaPlayer = new MediaPlayer();
    private AnimationDrawable animDrawable;
    /**
     * Read from the launching intent under the key "postion". deleteArticle returns it unchanged
     * so the caller can find the deleted row.
     */
    private String position;
    private IconButton shareButton;
    private IconButton likeButton;
    private LinearLayout commentButton;
    /**
     * Read once in onCreate and used as the path segment of every post-level endpoint (detail,
     * like, collect, follow, like icons, comments).
     */
    private int articleId;
    /**
     * Null until loadArticle succeeds. Any code that dereferences it without a null check depends
     * on the post having loaded first.
     */
    private Forum forum;
    private CustomPopWindow popupWindow;




    /**
     * Called through run() directly, not posted, so it runs on the calling thread. animDrawable
     * must already have been set by initViews.
     */
    Runnable startAnim =new Runnable() {

        @Override
        public void run() {
            animDrawable.start();
        }
    };

    /**
     * Stops the animation only if it is running, so calling it on an idle animation does nothing.
     */
    Runnable stopAnim =new Runnable() {

        @Override
        public void run() {
            if(animDrawable.isRunning()){
                animDrawable.stop();
            }
        }
    };
    /**
     * Sends the user to LoginActivity when not signed in. Otherwise it points the next postComment
     * at the tapped comment and opens the input bar with the keyboard.
     */
    private  ReplyClickListener replyListener=new ReplyClickListener() {

        @Override
        public void myOnClick(int position, View v) {
            if (CommonUtils.checkLogin(ForumDetailActivity3.this)) {
                 // position indexes comments. The same index is valid in commentBeans because
                 // addComments and delete keep the two lists in step.
                 parentId = comments.get(position).getString("id");
                 dynamicId = comments.get(position).getString("dynamic_id");
                 memberId = comments.get(position).getString("dynamic_member_id");
                commentLayout.setVisibility(View.VISIBLE);
                // Focus is requested before showInputManager, because the soft keyboard is shown
                // for commentEdit and needs it to be the focused view.
                commentEdit.requestFocus();
                commentEdit.setHint("回复：");
                showInputManager();
            }else {
                startActivity(new Intent(context, LoginActivity.class));
            }
        }
    };

    /**
     * Deletes the tapped comment by its "id". The position is passed along so the success callback
     * can remove the same row from both lists.
     */
    private DeleteClickListener deleteListener=new DeleteClickListener() {

        @Override
        public void delOnClick(int position, View v) {
            if (CommonUtils.checkLogin(ForumDetailActivity3.this)) {
                delete(comments.get(position).getString("id"),position);
            }else {
                startActivity(new Intent(context, LoginActivity.class));
            }
        }
    };

    /**
     * Passes the Fourmss at the same index so that zanComment can update its counters in place.
     * Index "0" selects the like endpoint.
     */
    private LikeClickListener likeListener=new LikeClickListener() {

        @Override
        public void likeOnClick(int position, View v) {
            if (CommonUtils.checkLogin(ForumDetailActivity3.this)) {
                zanComment(commentBeans.get(position),comments.get(position).getString("id"),"0",comments.get(position).getString("zans"));
            }else {
                startActivity(new Intent(context, LoginActivity.class));
            }
        }
    };

    /**
     * Same flow as the like listener, but index "1" sends the dislike request, and the matching
     * bean's cais counter is the one raised on success.
     */
    private UnlikeClickListener unlikeListener=new UnlikeClickListener() {

        @Override
        public void unlikeOnClick(int position, View v) {
            if (CommonUtils.checkLogin(ForumDetailActivity3.this)) {
                zanComment(commentBeans.get(position),comments.get(position).getString("id"),"1",comments.get(position).getString("cais"));
            }else {
                startActivity(new Intent(context, LoginActivity.class));
            }
        }
    };

    /**
     * Shared by reference with LikeAvatarAdapter. loadLikeIcons clears it and addZanUsers refills
     * it, then the adapter is notified.
     */
    protected List<JSONObject> zanUsers=new ArrayList<JSONObject>();
    /**
     * comments holds the raw JSON of each comment and commentBeans holds its like and dislike
     * state. They are parallel lists, so index i refers to the same comment in both, and every add
     * or remove must touch both.
     */
    protected List<JSONObject> comments=new ArrayList<JSONObject>();
    protected List<Fourmss> commentBeans=new ArrayList<Fourmss>();
    /**
     * Set to 1 at start and in both tab branches, and no shown code changes it. So each
     * loadCommentList result replaces the list instead of extending it.
     */
    private int pageIndex=1;
    /**
     * Shared by reference with ImageGridAdapter and read by onClick for the single and two-image
     * views. It is filled only for "article" posts of type "0".
     */
    private List<String> imageUrls= new ArrayList<String>();
    /**
     * Holds the ordered content blocks of a "wenzhang" post. ForunPicAdapter renders this same
     * list, and bindPicClicks reads image URLs from it by position.
     */
    private List<JSONObject> contentItems = new ArrayList<JSONObject>();
    public RecyclerView recyclerView;//论坛内容
    protected ForunPicAdapter picAdapter;//列表内容
    private Context context;

    /**
     * Handles messages by their what value. The video branch of loadArticle sends what 1, and that
     * case does nothing.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    break;
            }
        }
    };

    /*
     * 删除文章
     */
    private void deleteArticle(int articleId) {
        // The progress dialog cannot be cancelled. Each callback, failure and success, hides it
        // before doing anything else.
        DialogUtils.showProgressDialog(this, "请求中...", false);
        RequestParams params = new RequestParams();
        // This endpoint identifies the user by the cached "key" in the form body, not by a signed
        // URL.
        params.put("key", UserInfoCache.getInstance(context).getUserInfo("key"));
        params.put("id", articleId);

        HttpHelper.post("https://ncweb.app.example/xfapi/index.php?act=dynamic&op=delete", params, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                ToastUtils.showShort(context, "服务器访问失败...");
                DialogUtils.hintProgressDialog();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                DialogUtils.hintProgressDialog();
                String response = new String(responseBody);
                try {
                    JSONObject json = JSON.parseObject(response);

                    // Any response whose text contains "error" goes to the else branch, which
                    // shows the message found at datas.error. Otherwise datas.is_success equal to
                    // 1 means the post was removed.
                    if (!response.contains("error")) {
                        JSONObject object = json.getJSONObject("datas");
                        if (object.getIntValue("is_success") == 1) {
                            ToastUtils.showShort(context, "删除成功");
                            // The result intent carries the launch-time position under the same
                            // "postion" key that onCreate read, with result code 0, so the caller
                            // can drop that row. finish then closes the detail screen.
                            Intent  intent = new Intent();
                            intent.putExtra("postion",position);
                            setResult(0, intent);
                            finish();
                        } else {
                            ToastUtils.showShort(context, "删除失败");
                        }
                    } else {
                        ToastUtils.showShort(context, json.getJSONObject("datas").getString("error"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * 添加popwindow的界面
     */
    private void setupPopupItems(View contentView) {
        // Fills in the popup before it is shown. The post counts as the user's own when
        // forum.getUserId() equals the cached fxid parsed with Integer.valueOf. That parse throws
        // if fxid is not numeric, and it runs whenever forum is set.
        TextView profile = contentView.findViewById(R.id.tvProfile);
        TextView collect = contentView.findViewById(R.id.tvCollect);
        TextView follow = contentView.findViewById(R.id.tvFollow);
        TextView report = contentView.findViewById(R.id.tvReport);
        if (forum != null && forum.getUserId() == Integer.valueOf(UserInfoCache.getInstance(context).getUserInfo("fxid"))) {
            profile.setText("我的主页");
            // On the user's own post the follow row (re_item2) is hidden, because following
            // yourself does not apply. On other posts it is shown again.
            contentView.findViewById(R.id.re_item2).setVisibility(View.GONE);
        } else {
            profile.setText("作者主页");
            contentView.findViewById(R.id.re_item2).setVisibility(View.VISIBLE);
        }
        if (forum != null && forum.isCollect()) {
            collect.setText("取消收藏");
        } else {
            collect.setText("收藏");
        }
        if (forum != null && forum.isFollow()) {
            follow.setText("取消关注");
        } else {
            follow.setText("关注");
        }

        // The fourth row serves two purposes: delete on the user's own post and report on anyone
        // else's. The click handler repeats the same ownership test to choose the action.
        if (forum != null && forum.getUserId() == Integer.valueOf(UserInfoCache.getInstance(context).getUserInfo("fxid"))) {
            report.setText("删除");
        } else {
            report.setText("举报");
        }
        // 设置按钮的点击事件
        View.OnClickListener itemsOnClick = new View.OnClickListener() {

            // Every row dismisses the popup first. The action that follows may start another
            // screen or dialog, and the popup must not stay on top of it.
            public void onClick(View v) {
                if (popupWindow != null) {
                    popupWindow.dissmiss();
                }
                switch (v.getId()) {
                    case R.id.re_item0://访问个人主页
                        // forum is not null-checked here. The row is reachable only from a popup
                        // opened from this screen, and profile opening relies on the post having
                        // loaded.
                        Intent profileIntent = new Intent(context, ForumProfileActivity.class).putExtra("userId", forum.getUserId());
                        startActivity(profileIntent);
                        break;
                    case R.id.re_item1://收藏文章
                        collect();
                        break;
                    case R.id.re_item2://关注作者
                        followAuthor();
                        break;
                    case R.id.re_item3://删除或举报贴子
                        // Ownership is checked again at click time rather than captured when the
                        // popup was built, so it reflects forum as it is now.
                        if (forum != null && forum.getUserId() == Integer.valueOf(UserInfoCache.getInstance(context).getUserInfo("fxid"))) {
                            deleteArticle(forum.getId());

                        } else {
                            reportDialog();
                        }
                        break;
                    default:
                        break;
                }
            }
        };

        contentView.findViewById(R.id.re_item0).setOnClickListener(itemsOnClick);
        contentView.findViewById(R.id.re_item1).setOnClickListener(itemsOnClick);
        contentView.findViewById(R.id.re_item2).setOnClickListener(itemsOnClick);
        contentView.findViewById(R.id.re_item3).setOnClickListener(itemsOnClick);

    }

    /**
     * 添加该帖子的点赞用户
     *
     * @param array
     */
    private void addZanUsers(JSONArray array) {
        // Appends only and does not clear. loadLikeIcons clears zanUsers before calling, so each
        // load replaces the avatars. Notifying once after the loop redraws the grid a single time.
        for (int i = 0; i < array.size(); i++) {
            JSONObject obj = array.getJSONObject(i);
            zanUsers.add(obj);
        }
        gridAdapter.notifyDataSetChanged();
    }

    /**
     * 评论点赞与点踩
     *
     * @param index 0点赞，1点踩
     */
    private void zanComment(final Fourmss comment,String id,final String index,final String zans) {

        // index chooses the endpoint: "0" likes the comment and anything else dislikes it. The
        // request goes to a signed URL built from the cached unionid.
        RequestParams params = new RequestParams();
        String url="https://wxapi.app.example/v1/dynamic-zan-comment/" + id;
        if ("0".equals(index)) {
            url="https://wxapi.app.example/v1/dynamic-zan-comment/" + id;
        }else {
            url="https://wxapi.app.example/v1/dynamic-cai-comment/" + id;
        }
       String Key=UserInfoCache.getInstance(context).getUserInfo("unionid");
        // EncryptUtils.encrypt turns the plain URL and unionid into the signed URL that is
        // actually requested. The RequestParams object is empty.
        HttpHelper.get(EncryptUtils.encrypt(url,Key), params, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                ToastUtils.showShort(context, "服务器访问失败...");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String response = new String(responseBody);
                try {
                    JSONObject json = JSON.parseObject(response);
                    if (!response.contains("error")) {
                        // For this endpoint code 0 means the vote was recorded and -1 means the
                        // user had already voted. Other codes change nothing, but the adapter is
                        // still notified.
                        int code = json.getIntValue("code");
                        if (code == 0) {
                            if ("0".equals(index)) {
                                ToastUtils.showShort(context, "点赞成功");
                                // The counter is stored as a string, so it is parsed, incremented
                                // and stored back. For example zans "4" becomes "5". A null or
                                // non-numeric value throws, and the catch below only prints it.
                                comment.setZans(String.valueOf(Integer.valueOf(comment.getZans()) + 1));
                                // Replaces, rather than appends to, the stored voter field with
                                // the current user's fxid. The adapter can then show this comment
                                // as voted by this user.
                                comment.setZan_users(UserInfoCache.getInstance(context).getUserInfo("fxid"));
                            } else {
                                ToastUtils.showShort(context, "点踩成功");
                                comment.setCais(String.valueOf(Integer.valueOf(comment.getCais()) + 1));
                                comment.setCai_users(UserInfoCache.getInstance(context).getUserInfo("fxid"));
                            }
                        } else if (code == -1) {
                            if ("0".equals(index)) {
                                ToastUtils.showShort(context, "已经赞过了");
                            } else {
                                ToastUtils.showShort(context, "已经踩过了");
                            }
                        }
                        // Runs for every code, so the list redraws from the updated Fourmss beans
                        // even when nothing changed.
                        commentAdapter.notifyDataSetChanged();
                    } else {
                        ToastUtils.showShort(context, json.getJSONObject("datas").getString("error"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * 初始化控件和数据
     */
    @SuppressWarnings("deprecation")
    private void initViews() {
        // Binds every view and adapter, then starts the three loads. The adapters are built on the
        // shared lists, so later callbacks only need to fill those lists and notify.
        pageScrollView = (PageListScrollView) findViewById(R.id.scrollView);
        unionId = UserInfoCache.getInstance(context).getUserInfo("unionid");
        tabGroup = (RadioGroup) findViewById(R.id.radiogroup);
        // The default tab is checked before the listener is attached. Doing it the other way round
        // would fire onCheckedChanged and start a second comment load on top of the one at the end
        // of this method.
        tabGroup.check(R.id.rb1);
        tabGroup.setOnCheckedChangeListener(this);
        contentView = (TextView) findViewById(R.id.tvContent);
        titleView = (TextView) findViewById(R.id.tvTitle);
        userNameView = (TextView) findViewById(R.id.tvUserName);
        timeView = (TextView) findViewById(R.id.tvTime);
        readCountView = (TextView) findViewById(R.id.tv_yuedu);
        musicView = (TextView) findViewById(R.id.tvmusic);
        avatarView = (SimpleDraweeView) findViewById(R.id.ivAvatar);
        animView = (ImageView) findViewById(R.id.ivAnim);
        animView.setOnClickListener(this);
        // HtmlImageGetter is bound to contentView, so images inside the post's HTML load into that
        // view once they are fetched.
        htmlImageGetter = new HtmlImageGetter(this, contentView);
        htmlTagHandler = new ImageTagHandler(this);
        moreButton = (ImageView) findViewById(R.id.ivMore);
        // The five shortcut rows all go to onClick, and each opens ForumWebActivity with its own
        // title and page address.
        findViewById(R.id.rl_train).setOnClickListener(this);//火车票
        findViewById(R.id.rl_air).setOnClickListener(this);//飞机票
        findViewById(R.id.rl_bus).setOnClickListener(this);//汽车票
        findViewById(R.id.rl_jiudian).setOnClickListener(this);//酒店
        findViewById(R.id.rl_jindian).setOnClickListener(this);//景点

        commentButton = (LinearLayout) findViewById(R.id.btnComment);//评论
        shareButton = (IconButton) findViewById(R.id.btnShare);//转发
        likeButton = (IconButton) findViewById(R.id.btnLike);//点赞
        moreButton.setOnClickListener(this);
        commentButton.setOnClickListener(this);
        likeButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);

        gridView = (MyGridView) findViewById(R.id.gridView);
        // The adapter receives zanUsers itself, not a copy, which is why addZanUsers only has to
        // notify it.
        gridAdapter = new LikeAvatarAdapter(context, zanUsers);
        gridView.setAdapter(gridAdapter);
        zanLayout = (LinearLayout) findViewById(R.id.ll_zan);
        moreZanView = (TextView) findViewById(R.id.tv_morezan);
        moreZanView.setOnClickListener(this);
        sourceView = (TextView) findViewById(R.id.tv_from);

        oneImageLayout = (RelativeLayout) findViewById(R.id.rl_img1);
        image1 = (SimpleDraweeView) findViewById(R.id.ivImg1);
        image1.setOnClickListener(this);
        twoImageLayout = (LinearLayout) findViewById(R.id.rl_img2);
        centerImage1 = (SimpleDraweeView) findViewById(R.id.ivCenterImg1);
        centerImage2 = (SimpleDraweeView) findViewById(R.id.ivCenterImg2);
        centerImage1.setOnClickListener(this);
        centerImage2.setOnClickListener(this);
        imageGrid = (ExpandGridView) findViewById(R.id.expandGridView);
        // Built on imageUrls, so the grid shows whatever loadArticle later adds to that list.
        imageAdapter = new ImageGridAdapter(context, imageUrls);
        imageGrid.setAdapter(imageAdapter);
        imageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position here indexes imageUrls directly. The adapter's extra empty cell
                // sits at index imageUrls.size(), which would be outside the list.
                openImage(imageUrls.get(position));
            }
        });

        expandableList = (NestedExpandaleList) findViewById(R.id.expandable_list);
        expandableList.setFocusable(false);
        // CommentAdapter2 receives both parallel lists and the four row listeners. Every listener
        // resolves the tapped row by indexing the same lists.
        commentAdapter = new CommentAdapter2(comments, commentBeans,
                replyListener, deleteListener , likeListener, unlikeListener);
        expandableList.setAdapter(commentAdapter);
        expandableList.setGroupIndicator(null);
        // Tapping a child row opens the comment-detail screen for its parent comment's "id".
        // Returning true marks the click as handled.
        expandableList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                                        int groupPosition, int childPosition, long id) {
                Intent intent = new Intent();
                intent.setClass(context, ForumDeCommentActivity.class);
                intent.putExtra("id", comments.get(groupPosition).getString("id"));
                startActivity(intent);
                return true;
            }
        });
        titleLayout = (RelativeLayout) findViewById(R.id.rl_title);
        bottomLayout = (LinearLayout) findViewById(R.id.ll_buton);
        audioLayout = (RelativeLayout) findViewById(R.id.reLayout);
        commentLayout= (RelativeLayout) findViewById(R.id.re_conment);
        commentEdit = (EditText) findViewById(R.id.etComment);
        sendButton = (Button) findViewById(R.id.btn_sendpinlun);
        sendButton.setOnClickListener(this);
        // The cast requires animView's background to be an AnimationDrawable. Otherwise initViews
        // throws a ClassCastException here.
        animDrawable = (AnimationDrawable) animView.getBackground();
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Nested scrolling is turned off so that the enclosing scroll view moves the whole page,
        // instead of the list scrolling on its own inside it.
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.addItemDecoration(new com.luck.picture.lib.decoration.RecycleViewDivider(context,
                1, 5, R.color.white));
        // picAdapter renders contentItems. Load-more is disabled because every block arrives in
        // the single post request. bindPicClicks must run after the adapter exists.
        picAdapter = createPicAdapter();
        picAdapter.openLoadAnimation(BaseQuickAdapter.ALPHAIN);
        picAdapter.setEnableLoadMore(false);
        recyclerView.setAdapter(picAdapter);
        bindPicClicks();
        // The three requests are independent and can complete in any order. Each callback touches
        // only its own list and views, apart from the like count that loadArticle writes.
        loadArticle();
        loadLikeIcons();
        loadCommentList();
    }

    /**
     * 添加评论列表
     *
     * @param array
     */
    private void addComments(JSONArray array) {
        // Each array element is added to comments and also turned into a Fourmss with its id and
        // vote fields. Both lists are appended at the same time to keep them parallel.
        for (int i = 0; i < array.size(); i++) {
            JSONObject obj = array.getJSONObject(i);
            comments.add(obj);
            Fourmss comment=new Fourmss();
            comment.setId(obj.getIntValue("id"));
            comment.setCais(obj.getString("cais"));
            comment.setZans(obj.getString("zans"));
            comment.setCai_users(obj.getString("cai_users"));
            comment.setZan_users(obj.getString("zan_users"));
            commentBeans.add(comment);
            // Expands each group as it is added. Because pageIndex stays 1 and the list is cleared
            // first, i equals the group's position in the whole list.
            expandableList.expandGroup(i);
        }
        // Tells the adapter which sort is active before the redraw, using the same "0"/"1" value
        // that chose the endpoint.
        commentAdapter.setSeclection(sortType);
        commentAdapter.notifyDataSetChanged();
    }




    /*
     * 举报文章
     */
    private void reportArticle(int typeindex) {
        // Sends the report for the current post. typeindex is the position picked in
        // reportDialog's list, and it indexes reportTypes, which that dialog filled in the same
        // order.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("key", UserInfoCache.getInstance(context).getUserInfo("key"));
        // When forum is null the id is left out of the request rather than read from a null
        // object.
        if(forum!=null) {
            params.put("id", forum.getId());
        }
        // The type and its title are sent only if reportTypes has entries. An empty list sends a
        // report with neither.
        if (reportTypes != null && reportTypes.size() > 0) {
            params.put("type", reportTypes.get(typeindex).getId());
            params.put("content", reportTypes.get(typeindex).getTitle());
        }

        new ApiClient().post("https://ncweb.app.example/xfapi/index.php?act=dynamic_report&op=report", params, new ApiClient.ApiCallback() {
            @Override
            public void onError(String error) {
                super.onError(error);
            }

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject json = JSON.parseObject(response);

                    // Same response rule as deleteArticle: text containing "error" shows
                    // datas.error, otherwise datas.is_success equal to 1 counts as success.
                    if (!response.contains("error")) {
                        JSONObject object = json.getJSONObject("datas");
                        if (object.getIntValue("is_success") == 1) {
                           ToastUtils.showShort(context,"举报成功");
                        } else {
                           ToastUtils.showShort(context,"举报失败");
                        }
                    } else {
                        showToast2(json.getJSONObject("datas").getString("error"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private ForunPicAdapter createPicAdapter() {

        // Assigns the field and also returns it, so initViews stores the same instance twice.
        picAdapter = new ForunPicAdapter(contentItems);
        return picAdapter;


    }



    /**
     * Filled by reportDialog from the server's report categories. reportArticle reads it by the
     * index of the chosen dialog item.
     */
    private List<DescribedItem> reportTypes = new ArrayList<DescribedItem>();

    /**
     * 播放音频
     * @param url
     */
    private void playAudio(String url){
        // Preparation is asynchronous, so playback and the animation start only in onPrepared. Any
        // exception, such as setDataSource on a player that already has a source, is printed and
        // playback does not start.
        try {
            mediaPlayer.setDataSource(url);
            mediaPlayer.prepareAsync();
            // With looping on, the track repeats until the user pauses it through the animation
            // view or the activity is destroyed.
            mediaPlayer.setLooping(true);
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // 装载完毕开始播放流媒体
                    mediaPlayer.start();
                    startAnim.run();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
     * 发送评论
     */
    private void postComment(final String content) {

        // The target fields come from the reply listener or the comment button. A top-level
        // comment sends pid "0" with the post's id and member id.
        RequestParams params = new RequestParams();
        params.put("content", content);
        params.put("dynamic_id",dynamicId);
        params.put("dynamic_member_id", memberId);
        params.put("pid", parentId);
        // The comment endpoint is signed with the cached unionid. The text and target travel as
        // form parameters.
        HttpHelper.post(EncryptUtils.encrypt("https://wxapi.app.example/v1/dynamic-comment",
                UserInfoCache.getInstance(context).getUserInfo("unionid")), params, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                ToastUtils.showShort(context, "服务器访问失败....");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String response = new String(responseBody);
                try {
                    JSONObject json = JSON.parseObject(response);

                    if (!response.contains("error")) {
                        int code=json.getIntValue("code");
                        // For this endpoint code 1 means success. The input bar is then reset and
                        // the comment list is reloaded, which replaces the list, so the new
                        // comment comes from the server.
                        if(code==1){
                            ToastUtils.showShort(context, "评论成功");
                            resetCommentInput();
                            loadCommentList();
                        }
                    } else {
                        ToastUtils.showShort(context, json.getJSONObject("datas").getString("error"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * 举报对话框
     */
    private void reportDialog() {
        // Clearing first means reportTypes holds only the categories from this fetch. Otherwise
        // the indices of the dialog items would no longer line up with the list.
        reportTypes.clear();
        new ApiClient().get("https://ncweb.app.example/xfapi/index.php?act=dynamic_report&op=index", new ApiClient.ApiCallback() {
            @Override
            public void onError(String error) {
                super.onError(error);
            }

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject json = JSON.parseObject(response);

                    if (!response.contains("error")) {
                        JSONArray array = json.getJSONArray("datas");
                        // types and reportTypes are filled by the same loop, so dialog item i and
                        // reportTypes entry i are the same category. reportArticle relies on this.
                        String[] types = new String[array.size()];
                        for (int i = 0; i < array.size(); i++) {
                            JSONObject obj = array.getJSONObject(i);
                            DescribedItem item = new DescribedItem();
                            item.setId(obj.getString("type"));
                            item.setTitle(obj.getString("title"));
                            types[i] = item.getTitle();
                            reportTypes.add(item);
                        }
                        // The dialog is built only after the categories arrive. A failed fetch
                        // shows nothing beyond what ApiClient's default onError does.
                        new AlertDialog.Builder(context).setTitle("文章举报")
                                .setItems(types, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        reportArticle(which);
                                    }
                                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create().show();
                    } else {
                        showToast2(json.getJSONObject("datas").getString("error"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 点赞或取消点赞
     *
     * @param articleId
     */
    private void likeArticle(final String articleId) {
        // The post's current like flag decides the request: isLike true sends type=0 to remove the
        // like and false sends type=1 to add it. forum must be non-null, which onClick checks
        // before calling.
        RequestParams params = new RequestParams();
        String api="https://wxapi.app.example/v1/dynamic-like/" + articleId + "?type=0";
        if(forum.isLike()){
            api="https://wxapi.app.example/v1/dynamic-like/" + articleId + "?type=0";
        }else {
            api="https://wxapi.app.example/v1/dynamic-like/" + articleId + "?type=1";
        }

        // This endpoint uses EncryptUtils.encryptflow, not encrypt, to sign the URL with the
        // unionid.
        HttpHelper.get(EncryptUtils.encryptflow(api,
                UserInfoCache.getInstance(context).getUserInfo("unionid")), params, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                ToastUtils.showShort(context, "服务器访问失败...");
            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String response = new String(responseBody);
                try {
                    JSONObject json = JSON.parseObject(response);
                    if (!response.contains("error")) {
                        int code=json.getIntValue("code");
                        // On code 1 the flag is flipped and the button shows the returned
                        // dynamic_likes count. Its icon and colour change to the normal or pressed
                        // style that matches the new state.
                        if(code==1){
                            if(forum!=null&&forum.isLike()){
                                showToast2("取消点赞成功!");
                                likeButton.setText(json.getString("dynamic_likes"));
                                forum.setLike(false);
                                Drawable drawable = ContextCompat.getDrawable(context, R.drawable.icon_forum_like_normal);
                                // The bounds must be set because setCompoundDrawables draws a
                                // drawable only within bounds it has already been given.
                                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                                likeButton.setCompoundDrawables(drawable,null,null,null);
                                likeButton.setTextColor(ContextCompat.getColor(context, R.color.text_light_black));
                            }else {
                                showToast2("点赞成功!");
                                likeButton.setText(json.getString("dynamic_likes"));
                                forum.setLike(true);
                                Drawable drawable = ContextCompat.getDrawable(context, R.drawable.icon_forum_like_pressed);
                                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                                likeButton.setCompoundDrawables(drawable,null,null,null);
                                likeButton.setTextColor(ContextCompat.getColor(context, R.color.red_color));
                            }
                            // Reloading the like icons makes the avatar row reflect the like just
                            // added or removed.
                            loadLikeIcons();
                        }else {
                            if(forum!=null&&forum.isLike()){
                                showToast2("取消点赞失败,请稍后重试...");
                            }else {
                                showToast2("点赞失败,请稍后重试...");
                            }
                        }
                    } else {
                        ToastUtils.showShort(context, json.getJSONObject("datas").getString("error"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
    //文章收藏

    private void collect() {
        RequestParams params = new RequestParams();
        String api="https://wxapi.app.example/v1/dynamic-collect/" + articleId + "?type=0";
        // Same toggle rule as likeArticle: collected sends type=0 and not collected sends type=1,
        // using the articleId field. It is called only from the popup, after forum has loaded.
        if(forum.isCollect()){
            api="https://wxapi.app.example/v1/dynamic-collect/" + articleId + "?type=0";
        }else {
            api="https://wxapi.app.example/v1/dynamic-collect/" + articleId + "?type=1";
        }

        HttpHelper.get(EncryptUtils.encryptflow(api, UserInfoCache.getInstance(context).getUserInfo("unionid")), params, new AsyncHttpResponseHandler() {
            // A network failure shows nothing and the collected flag stays unchanged.
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String response = new String(responseBody);
                try {
                    JSONObject json = JSON.parseObject(response);
                    if (!response.contains("error")) {
                        int code=json.getIntValue("code");
                        // Code 1 flips the collected flag. setupPopupItems reads it the next time
                        // the popup opens, so its label changes between collect and uncollect.
                        if(code==1){
                            if(forum!=null&&forum.isCollect()){
                                showToast2("取消收藏成功!");
                                forum.setCollect(false);
                            }else {
                                showToast2("收藏成功!");
                                forum.setCollect(true);
                            }
                        }else {
                            if(forum!=null&&forum.isCollect()){
                                showToast2("取消收藏失败,请稍后重试...");
                            }else {
                                showToast2("收藏失败,请稍后重试...");
                            }
                        }
                    } else {
                        showToast2(json.getJSONObject("datas").getString("error"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * 关注或取消关注作者
     *
     */
    private void followAuthor() {

        RequestParams params = new RequestParams();
        String url="https://wxapi.app.example/v1/dynamic-atention/" + articleId + "?type=0";
        // Follows the same rule, keyed on the post's follow flag and sent to the attention
        // endpoint with the articleId field.
        if(forum.isFollow()){
            url="https://wxapi.app.example/v1/dynamic-atention/" + articleId + "?type=0";
        }else {
            url="https://wxapi.app.example/v1/dynamic-atention/" + articleId + "?type=1";
        }

        HttpHelper.get(EncryptUtils.encryptflow(url, UserInfoCache.getInstance(context).getUserInfo("unionid")), params, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String response = new String(responseBody);
                try {
                    JSONObject json = JSON.parseObject(response);

                    if (!response.contains("error")) {
                        int code=json.getIntValue("code");
                        // Code 1 flips isFollow, and the next popup's follow label comes from the
                        // new value.
                        if(code==1){
                            if(forum!=null&&forum.isFollow()){
                                showToast2("取消关注成功!");
                                forum.setFollow(false);
                            }else {
                                showToast2("关注成功!");
                                forum.setFollow(true);
                            }
                        }else {
                            if(forum!=null&&forum.isFollow()){
                                showToast2("取消关注失败,请稍后重试...");
                            }else {
                                showToast2("关注失败,请稍后重试...");
                            }
                        }
                    } else {
                        showToast2(json.getJSONObject("datas").getString("error"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    //转发
    private void shareArticle() {
        // Builds the ShareContent from the loaded post and opens the share dialog. It reads forum
        // without a null check, so it needs the post to have loaded.
        ShareContent content = new ShareContent();
        String title = "";
        // Empty titles and texts fall back to fixed slogan strings, so the shared card always has
        // some text.
        if (!TextUtils.isEmpty(forum.getTitle())) {
         title =  forum.getTitle();
        } else {
            title = "【互动天下】记录美好生活，互动你我他";
        }

        String text = "";
        if (!TextUtils.isEmpty(forum.getTriped_content())) {
            text = forum.getTriped_content();
        } else {
            text = "你喜欢的 才是互动";
        }

        String imageUrl = "";
        // The cover image depends on the post kind. "text" always uses the default logo. "article"
        // and "video" use the post image when it is present, otherwise the logo. "share" uses the
        // shared item's image, otherwise the logo. Any other kind, such as "wenzhang", leaves the
        // image empty.
        if(forum.getArticleGener().equals("text")){
            imageUrl = "https://ncweb.app.example/data/upload/delivery/logo.png";
            // The content id is set only for text, article and video posts. Share and wenzhang
            // posts go out without it.
            content.setId(String.valueOf(forum.getId()));
        }else if (forum.getArticleGener().equals("article")){
            if (!TextUtils.isEmpty(forum.getImageUrl())) {
                imageUrl = forum.getImageUrl();
            } else {
                imageUrl = "https://ncweb.app.example/data/upload/delivery/logo.png";
            }
            content.setId(String.valueOf(forum.getId()));
        }else if (forum.getArticleGener().equals("video")){
            if (!TextUtils.isEmpty(forum.getImageUrl())) {
                imageUrl = forum.getImageUrl();
            } else {
                imageUrl = "https://ncweb.app.example/data/upload/delivery/logo.png";
            }
            content.setId(String.valueOf(forum.getId()));
        }else if (forum.getArticleGener().equals("share")){
            if (!TextUtils.isEmpty(forum.getShareBean().getImageUrl())) {
                imageUrl = forum.getShareBean().getImageUrl();
            } else {
                imageUrl = "https://ncweb.app.example/data/upload/delivery/logo.png";
            }
        }
        content.setTitle(title);
        content.setText(text);
        content.setImageUrl(imageUrl);
        // The link combines the post id with the cached agent_id. The two login branches below set
        // the same WeChat link and differ only in share_status, "1" when signed in and "0" when
        // not.
        String url = "https://wechat.app.example/index.php?r=/site/hd-detail&id=" + forum.getId()+ "&agent_id=" + UserInfoCache.getInstance(context).getUserInfo("agent_id");
        content.setUrl("https://wechat.app.example/index.php?r=/site/hd-detail&id="+ forum.getId() + "&agent_id=" + UserInfoCache.getInstance(context).getUserInfo("agent_id"));//外链
        if (UserInfoCache.getInstance(context).getBooleanValue("login")) {//是否登录
            content.setShare_status("1");
            content.setWeixin_url("https://wechat.app.example/index.php?r=/site/hd-detail&id=" + forum.getId() + "&agent_id=" + UserInfoCache.getInstance(context).getUserInfo("agent_id"));//微信外链
        } else {
            content.setShare_status("0");
            content.setWeixin_url("https://wechat.app.example/index.php?r=/site/hd-detail&id=" + forum.getId() + "&agent_id=" + UserInfoCache.getInstance(context).getUserInfo("agent_id"));//微信外链
        }
        // The dialog is shown first and then given its content through setData.
        FragmentManager manager = getSupportFragmentManager();
        ShareDialog shareDialog = new ShareDialog();
        shareDialog.show(manager, null);
        shareDialog.setData(content);
    }
    /**
     * 加载文章内容
     */
    private void loadArticle() {
        // initViews calls this on the main thread, so runOnUiThread runs the body immediately.
        // From any other thread it would post the body to the main thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RequestParams params = new RequestParams();
                HttpHelper.get(EncryptUtils.encrypt("https://wxapi.app.example/v1/index-dynamic/" + articleId,
                        UserInfoCache.getInstance(context).getUserInfo("unionid")), params, new AsyncHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        showToast2("暂无此信息");
                    }
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        String response = new String(responseBody);
                        try {
                            JSONObject json = JSON.parseObject(response);
                            if (!response.contains("error")) {
                                // A new Forum is built only when the response has no "error" text.
                                // The view updates after that block read forum regardless, and a
                                // failure there ends in the catch below.
                                forum = new Forum();
                                memberId=json.getString("member_id");
                                forum.setId(json.getIntValue("id"));
                                forum.setTitle(json.getString("title"));
                                forum.setUserId(json.getIntValue("uid"));
                                forum.setType(json.getString("type"));
                                forum.setTriped_content(json.getString("triped_content"));
                                forum.setUserName(json.getString("member_nickname"));
                                forum.setUserAvatar(json.getString("member_avatar"));
                                // dynamic_type selects the kind: 1 is "text", 2 is "article", 4 is
                                // "video" and 5 is "wenzhang". Each kind reads its own content
                                // fields. Any other value leaves articleGener unset.
                                if(json.getIntValue("dynamic_type")==1){
                                    forum.setArticleGener("text");
                                    forum.setContent(json.getString("text_content"));
                                    if (json.get("audio_content") != null) {
                                        forum.setAudioUrl(json.getString("audio_content"));
                                        forum.setMusic_name(json.getString("music_name"));
                                    }
                                }else if(json.getIntValue("dynamic_type")==2){
                                    forum.setArticleGener("article");
                                    forum.setContent(json.getString("text_content"));
                                    String image_content=json.getString("image_content");
                                    // The pipe is escaped because split takes a regular
                                    // expression, where a bare | means alternation. For example
                                    // "a.jpg|b.jpg" gives two entries, and the first becomes the
                                    // post image.
                                    String[]  image_contents=image_content.split("\\|");
                                    if(image_contents!=null&&image_contents.length!=0){
                                        forum.setImageUrl(image_contents[0]);
                                    }
                                    if (json.get("audio_content") != null) {
                                        forum.setAudioUrl(json.getString("audio_content"));
                                        forum.setMusic_name(json.getString("music_name"));
                                    }
                                }else if(json.getIntValue("dynamic_type")==4){
                                    forum.setArticleGener("video");
                                    forum.setContent(json.getString("text_content"));
                                    if (json.get("video_content") != null) {
                                        forum.setVideoUrl(json.getString("video_content"));
                                    }
                                    if(json.get("video_thumb") != null){
                                        forum.setImageUrl(json.getString("video_thumb"));
                                    }
                                }else if(json.getIntValue("dynamic_type")==5){
                                    forum.setArticleGener("wenzhang");
                                    // For a wenzhang post, text_content is an object of content
                                    // blocks. Its key names are collected first so the blocks can
                                    // be placed in order afterwards.
                                    JSONObject text_content = json.getJSONObject("text_content");
                                    List<String> slist = new ArrayList<String>();
                                    for(String  key : text_content.keySet()){
                                        slist.add(key);
                                        System.out.println(key+":"+text_content.get(key));
                                    }
                                    // 按键名中的序号依次取出内容块
                                    for(int k=0;k<slist.size();k++){
                                        for (String key : slist){
                                            if(key.contains(""+k+"")){
                                                JSONObject  contentItem= (JSONObject) JSONObject.toJSON(text_content.get(key));
                                                contentItems.add(contentItem);
                                            }
                                        }

                                    }

                                    // The wenzhang cover comes from article_cover rather than from
                                    // the image list the article kind uses.
                                    forum.setImageUrl(json.getString("article_cover"));
                                    if (json.get("audio_content") != null) {
                                        forum.setAudioUrl(json.getString("audio_content"));
                                        forum.setMusic_name(json.getString("music_name"));
                                    }
                                }
                                // The server sends the flags as numbers, and any non-zero value
                                // counts as true. Follow state is read as a boolean directly.
                                forum.setLike(json.getIntValue("is_likes") == 0 ? false : true);
                                forum.setUnLike(json.getIntValue("is_unlikes") == 0 ? false : true);
                                forum.setCollect(json.getIntValue("is_collection") == 0 ? false : true);
                                forum.setFollow(json.getBooleanValue("is_atention"));
                                // Counters missing from the response default to 0 instead of
                                // failing.
                                forum.setVisitCount(json.get("dynamic_page_views")!=null?json.getIntValue("dynamic_page_views"):0);
                                forum.setDynamic_likes(json.get("dynamic_likes")!=null?json.getIntValue("dynamic_likes"):0);
                                forum.setDynamic_unlikes(json.get("dynamic_unlikes")!=null?json.getIntValue("dynamic_unlikes"):0);
                                forum.setTime(json.getLongValue("create_time"));
                                forum.setCommentsCount(json.get("comments")!=null?json.getIntValue("comments"):0);
                                // The like button shows the server's like count and the pressed or
                                // normal style, so its starting state matches the toggle rule in
                                // likeArticle.
                                likeButton.setText(String.valueOf(forum.getDynamic_likes()));
                                if(forum.isLike()){
                                    Drawable drawable = ContextCompat.getDrawable(context, R.drawable.icon_forum_like_pressed);
                                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                                    likeButton.setCompoundDrawables(drawable,null,null,null);
                                    likeButton.setTextColor(ContextCompat.getColor(context, R.color.red_color));
                                }else {
                                    Drawable drawable = ContextCompat.getDrawable(context, R.drawable.icon_forum_like_normal);
                                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                                    likeButton.setCompoundDrawables(drawable,null,null,null);
                                    likeButton.setTextColor(ContextCompat.getColor(context, R.color.text_light_black));
                                }
                            }
                            avatarView.setImageURI(Uri.parse(forum.getUserAvatar()));
                            userNameView.setText(forum.getUserName());
                            titleView.setText(forum.getTitle());
                            readCountView.setText("阅读 " + String.valueOf(forum.getVisitCount()));
                            // create_time is in seconds and DateUtils2 takes milliseconds. For
                            // example, 1500000000 becomes 1500000000000. The long literal keeps
                            // the multiplication from overflowing int.
                            timeView.setText(DateUtils2.getShortTime(forum.getTime() * 1000L));
                            sourceView.setText("来源:"+forum.getUserName());

                                // The body is laid out by kind. Video and text render HTML into
                                // contentView. Article adds the image layouts and clickable links.
                                // Wenzhang hides contentView and uses the block list instead.
                                if(forum.getArticleGener().equals("video")) {
                                    if(StringUtils.isEmpty(forum.getContent())){
                                        contentView.setVisibility(View.GONE);
                                    }else{
                                        contentView.setText(Html.fromHtml(forum.getContent(),
                                                htmlImageGetter, null));
                                    }
                                    String imageUrl = forum.getImageUrl();
                                    contentView.setText(Html.fromHtml(forum.getContent(),
                                            htmlImageGetter, null));
                                    // Sends what 1 to the handler defined above, whose case for 1
                                    // has an empty body.
                                    handler.sendEmptyMessage(1);
                                }else if(forum.getArticleGener().equals("text")){
                                    // For text posts the audio bar is shown and playback starts
                                    // only when there is an audio URL. Otherwise the bar is
                                    // hidden.
                                    if(StringUtils.isEmpty(forum.getAudioUrl())){
                                        audioLayout.setVisibility(View.GONE);
                                    }else{
                                        audioLayout.setVisibility(View.VISIBLE);
                                        musicView.setText(forum.getMusic_name());
                                        playAudio(forum.getAudioUrl());
                                    }
                                    contentView.setText(Html.fromHtml(forum.getContent(),
                                            htmlImageGetter, null));
                                }else if(forum.getArticleGener().equals("article")){//图文混排
                                // Images are laid out only for type "0". The URLs are copied into
                                // imageUrls so the grid and the single and two-image click
                                // handlers can reach them.
                                if ("0".equals(forum.getType())) {
                                    String image_content=json.getString("image_content");
                                    if(StringUtils.isEmpty(image_content)){

                                    }else{
                                        String[]  image_contents=image_content.split("\\|");
                                        if(image_contents!=null&&image_contents.length==0){
                                            //没东西
                                        }else{
                                            for (int i = 0; i < image_contents.length; i++) {
                                                imageUrls.add(image_contents[i]);
                                            }
                                        }
                                        if(image_contents!=null&&image_contents.length!=0){
                                            // The number of images picks the layout. One shows the
                                            // large single image, two show the side-by-side pair,
                                            // and three or more show the grid. The grid gets its
                                            // entries from imageUrls and only needs to be
                                            // notified.
                                            switch (image_contents.length) {
                                                case 1:
                                                    oneImageLayout.setVisibility(View.VISIBLE);
                                                    image1.setImageURI(Uri.parse(image_contents[0]));
                                                    break;
                                                case 2:
                                                    twoImageLayout.setVisibility(View.VISIBLE);
                                                    centerImage1.setImageURI(Uri.parse(image_contents[0]));
                                                    centerImage2.setImageURI(Uri.parse(image_contents[1]));
                                                    break;
                                                default:
                                                    imageGrid.setVisibility(View.VISIBLE);
                                                    imageAdapter.notifyDataSetChanged();
                                                    break;
                                            }
                                        }
                                    }

                                }
                                     // An article's HTML is rendered with the image tag handler as
                                     // well. LinkMovementMethod makes links in it respond to taps.
                                     // An empty body hides the view.
                                     if(StringUtils.isEmpty(forum.getContent())){
                                         contentView.setVisibility(View.GONE);
                                     }else{
                                         contentView.setText(Html.fromHtml(forum.getContent(),
                                                 htmlImageGetter, htmlTagHandler));
                                         contentView.setMovementMethod(LinkMovementMethod.getInstance());
                                     }
                                    if(StringUtils.isEmpty(forum.getAudioUrl())){
                                        audioLayout.setVisibility(View.GONE);
                                    }else{
                                        audioLayout.setVisibility(View.VISIBLE);
                                        playAudio(forum.getAudioUrl());
                                        musicView.setText(forum.getMusic_name());
                                    }
                                }else if(forum.getArticleGener().equals("wenzhang")) {
                                    // Wenzhang content is drawn by picAdapter from contentItems,
                                    // which the parse above filled. Notifying here shows the
                                    // blocks.
                                    contentView.setVisibility(View.GONE);
                                    if(StringUtils.isEmpty(forum.getAudioUrl())){
                                        audioLayout.setVisibility(View.GONE);
                                    }else{
                                        audioLayout.setVisibility(View.VISIBLE);
                                        playAudio(forum.getAudioUrl());
                                        musicView.setText(forum.getMusic_name());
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
     * 加载点赞用户头像
     */
    private void loadLikeIcons() {
        // When signed in, the unionid goes in the header parameters that encryptnew signs.
        // Signed-out users get the same URL without it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RequestParams headerParams = new RequestParams();
                RequestParams params = new RequestParams();
                String url = "https://wxapi.app.example/v1/dynamic-like-icon/" + articleId;
                if (CommonUtils.checkLogin(context)) {
                    headerParams.put("unionid",unionId);
                }
                HttpHelper.get(EncryptUtils.encryptnew(url,headerParams), params, new AsyncHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        String response = new String(responseBody);

                        try {
                            JSONArray array = JSON.parseArray(response);
                            // A non-empty array replaces the avatars and shows the row. An empty
                            // or unparseable response hides the row and leaves zanUsers as it was.
                            if (array != null && array.size() != 0) {
                                zanUsers.clear();
                                zanLayout.setVisibility(View.VISIBLE);
                                addZanUsers(array);
                            } else {
                                zanLayout.setVisibility(View.GONE);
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
     * 加载评论列表
     */
    private void loadCommentList() {
        // sortType picks the endpoint. Signing in only adds the unionid header, and the URL is the
        // same either way.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RequestParams headerParams=new RequestParams();
                RequestParams params = new RequestParams();
                String url = "";
                if (sortType.equals("0")) {
                    if (CommonUtils.checkLogin(context)) {
                        url = "https://wxapi.app.example/v1/dynamic-hot-comment/" + articleId ;
                        headerParams.put("unionid",unionId);
                    }else {
                        url="https://wxapi.app.example/v1/dynamic-hot-comment/" + articleId ;
                    }
                } else {
                    if (CommonUtils.checkLogin(context)) {
                        url = "https://wxapi.app.example/v1/dynamic-comment/" + articleId ;
                        headerParams.put("unionid",unionId);
                    }else {
                        url="https://wxapi.app.example/v1/dynamic-comment/" + articleId;
                    }
                }
                HttpHelper.get(EncryptUtils.encryptnew(url,headerParams), params, new AsyncHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        String response = new String(responseBody);
                        try {
                            // pageIndex is 1 on every path shown, so both lists are cleared before
                            // the new array is added. The list is therefore replaced, not
                            // extended.
                            if (pageIndex == 1) {
                                commentBeans.clear();
                                comments.clear();
                            }
                            JSONArray array = JSON.parseArray(response);
                            // An empty result leaves both lists cleared without notifying the
                            // adapter.
                            if (array != null && array.size() != 0) {
                                addComments(array);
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
     * Maps each image view id in a content block to an index into that block's "value" array.
     * ivImg1, ivCenterImg1 and ivCenterImg13 open entry 0, ivCenterImg2 and ivCenterImg23 open
     * entry 1, and ivCenterImg33 through ivCenterImg35 open entries 2 to 8 in order.
     */
    private void bindPicClicks() {
        picAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                String url;
                switch (view.getId()) {
                    case R.id.ivCenterImg1:

                        JSONObject contentItem=contentItems.get(position);
                        // position is the block's index in contentItems, which is the list the
                        // adapter renders, so the tapped row and its block line up.
                        url = contentItem.getJSONArray("value").get(0).toString();
                        openImage(url);
                        break;
                    case R.id.ivCenterImg2:
                         contentItem=contentItems.get(position);
                        url = contentItem.getJSONArray("value").get(1).toString();
                        openImage(url);
                     break;
                    case R.id.ivImg1:
                        contentItem=contentItems.get(position);
                        url = contentItem.getJSONArray("value").get(0).toString();
                        openImage(url);
                        break;
                    case R.id.ivCenterImg13:
                        contentItem=contentItems.get(position);
                        url = contentItem.getJSONArray("value").get(0).toString();
                        openImage(url);
                        break;
                    case R.id.ivCenterImg23:
                        contentItem=contentItems.get(position);
                        url = contentItem.getJSONArray("value").get(1).toString();
                        openImage(url);
                        break;
                    case R.id.ivCenterImg33:
                        contentItem=contentItems.get(position);
                        url = contentItem.getJSONArray("value").get(2).toString();
                        openImage(url);
                        break;
                    case R.id.ivCenterImg14:
                        contentItem=contentItems.get(position);
                        url = contentItem.getJSONArray("value").get(3).toString();
                        openImage(url);
                        break;
                    case R.id.ivCenterImg24:
                        contentItem=contentItems.get(position);
                        url = contentItem.getJSONArray("value").get(4).toString();
                        openImage(url);
                        break;
                    case R.id.ivCenterImg34:
                        contentItem=contentItems.get(position);
                        url = contentItem.getJSONArray("value").get(5).toString();
                        openImage(url);
                        break;
                    case R.id.ivCenterImg15:
                        contentItem=contentItems.get(position);
                        url = contentItem.getJSONArray("value").get(6).toString();
                        openImage(url);
                        break;
                    case R.id.ivCenterImg25:
                        contentItem=contentItems.get(position);
                        url = contentItem.getJSONArray("value").get(7).toString();
                        openImage(url);
                        break;
                    case R.id.ivCenterImg35:
                        contentItem=contentItems.get(position);
                        url = contentItem.getJSONArray("value").get(8).toString();
                        openImage(url);
                        break;
                }
            }
        });
    }
    /**
     * 打开图片
     */
    private void openImage(String imageUrl) {
        Intent it = new Intent(Intent.ACTION_VIEW);
        it.setDataAndType(Uri.parse(imageUrl), "image/*");
        startActivity(it);
    }

    /*
     * 删除评论
     */
    private void delete( String id,final int position) {

        // The delete endpoint is signed with the unionid. position, captured when the row was
        // tapped, decides which row is removed on success.
        String key=UserInfoCache.getInstance(context).getUserInfo("unionid");
        RequestParams params = new RequestParams();
        String url = "https://wxapi.app.example/v1/dynamic-del-comment/" + id;
        HttpHelper.get(EncryptUtils.encrypt(url,key), params, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                ToastUtils.showShort(context, "服务器访问失败...");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String response = new String(responseBody);
                try {
                    JSONObject json = JSON.parseObject(response);
                    if (!response.contains("error")) {
                        int code = json.getIntValue("code");
                        // For this endpoint code 0 means deleted. The input bar is reset, and the
                        // row is removed from both parallel lists at the same index before the
                        // redraw.
                        if (code == 0) {
                            ToastUtils.showShort(context, "删除评论成功");
                            resetCommentInput();
                            comments.remove(position);
                            commentBeans.remove(position);
                            commentAdapter.notifyDataSetChanged();
                        }
                    } else {
                        ToastUtils.showShort(context, json.getJSONObject("datas").getString("error"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void showPopup() {
        // The popup's labels and handlers are set on the inflated view before the popup is built.
        // It then opens as a dropdown anchored below the more button.
        View contentView = LayoutInflater.from(this).inflate(
                R.layout.pop_forum, null);
        setupPopupItems(contentView);
        popupWindow = new CustomPopWindow.PopupWindowBuilder(this).setView(contentView)
                .setFocusable(true)
                .setOutsideTouchable(true)
                .setAnimationStyle(R.style.AnimationPreview)//设置动画
                .create()
                .showAsDropDown(moreButton, 0, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forum_detail2);
        context = this;
        // 000 is an octal literal equal to 0, so a missing extra gives articleId 0.
        this.articleId=getIntent().getIntExtra("articleId",000);
        // Read with the same "postion" key that deleteArticle uses in its result.
        position=getIntent().getStringExtra("postion");
        initViews();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releasing frees the player's native resources. The field is then set to null and is not
        // used again by this instance.
        mediaPlayer.release();
        mediaPlayer= null;
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int mOrientation = newConfig.orientation;
    }
    @Override
    public void onScrollBottomListener(boolean isBottom) {
    }
    /**
     * Static switch over the layouts. "1" hides the title, scroll view, bottom bar and comment
     * bar, "2" shows the first three again without the comment bar, and any other value does
     * nothing. It requires initViews to have run in some instance.
     */
    public static void change(String a){
        if ("1".equals(a)) {
            titleLayout.setVisibility(View.GONE);
            pageScrollView.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.GONE);
            commentLayout.setVisibility(View.GONE);
        } else if ("2".equals(a)) {
            titleLayout.setVisibility(View.VISIBLE);
            pageScrollView.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.VISIBLE);
        }
    }
    @Override
    protected void onPause() {
        super.onPause();
    }
    @Override
    protected void onResume() {
        super.onResume();
    }
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Each tab resets to the first page, sets the sort and reloads, which clears the old
        // comments.
        switch (checkedId) {
            case R.id.rb1:
                pageIndex = 1;
                sortType = "0";
                loadCommentList();
                break;
            case R.id.rb2:
                pageIndex = 1;
                sortType = "1";
                loadCommentList();
                break;
        }
    }
    /**
     * Any failure in reaching the input method service is logged and ignored, so closing the input
     * bar still succeeds.
     */
    public void hideInputManager() {
        try {
            final InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.showSoftInput(commentEdit, InputMethodManager.SHOW_FORCED);
            //隐藏键盘
            inputMethodManager.hideSoftInputFromWindow(
                    commentEdit.getWindowToken(), 0);
        } catch (Exception e) {
            Log.e("SocialMainAdapter", "hideInputManager Catch error,skip it!", e);
        }
    }
    /**
     * Clears the text and focus, hides the bar and closes the keyboard, leaving the next comment
     * to start empty. postComment and delete both call it on success.
     */
    private void resetCommentInput() {
        commentEdit.setText("");
        commentEdit.clearFocus();
        commentLayout.setVisibility(View.GONE);
        hideInputManager();
    }
    /**
     * Flag 0 requests the keyboard for commentEdit, which must already have focus, as the reply
     * listener arranges.
     */
    public void showInputManager() {
        try {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            inputMethodManager
                    .showSoftInput(commentEdit, 0);
        } catch (Exception e) {
            Log.e("SocialMainAdapter", "hideInputManager Catch error,skip it!", e);
        }
    }
    @Override
    public void onClick(View v) {
        // Every click is gated on login. A signed-out user is sent to LoginActivity whatever view
        // was tapped.
        if (CommonUtils.checkLogin(this)) {
            switch (v.getId()) {
                case R.id.ivImg1://单张图片展示
                    // The single and two-image views read imageUrls. They are visible only after
                    // loadArticle has filled it with one or two entries.
                    openImage(imageUrls.get(0));
                    break;
                case R.id.ivMore://更多
                    showPopup();

                    break;
                case R.id.btnComment://评论
                    // The comment button targets the post itself. parentId "0" marks a top-level
                    // comment, and memberId keeps its current value.
                    dynamicId= articleId +"";
                    parentId="0";
                    commentLayout.setVisibility(View.VISIBLE);
                    break;
                case R.id.btnShare://分享
                  shareArticle();
                    break;
                case R.id.btnLike://点赞
                    // A like is sent only once forum exists, because likeArticle reads the post's
                    // current like flag.
                    if (forum != null) {
                        likeArticle(articleId + "");
                    }
                    break;
                case R.id.ivAnim:
                    // Toggles playback and the animation together, so the animation runs exactly
                    // while the audio plays.
                    if(mediaPlayer.isPlaying()){
                        stopAnim.run();
                        mediaPlayer.pause();
                    }else {
                        mediaPlayer.start();
                        startAnim.run();
                    }
                    break;
                case R.id.btn_sendpinlun:
                    // An empty input shows a warning and sends nothing.
                    if (!StringUtils.isEmpty(commentEdit.getText())) {
                        postComment(commentEdit.getText().toString());
                    } else {
                        showToast2("评论不能为空");
                    }
                    break;
                case R.id.tv_morezan:
                    // The liker list receives articleId as a string extra.
                    Intent intent=new Intent(ForumDetailActivity3.this,MoreZanActivity.class);
                    intent.putExtra("articleId",articleId+"");
                    startActivity(intent);
                    break;
                case R.id.ivCenterImg1:
                    openImage(imageUrls.get(0));
                    break;
                case R.id.ivCenterImg2:
                    openImage(imageUrls.get(1));
                    break;
                case R.id.rl_train:
                    Intent train=new Intent(ForumDetailActivity3.this,ForumWebActivity.class);
                    train.putExtra("title","火车票");
                    // The train entry appends the cached fxid as the token parameter. The other
                    // entries pass fixed addresses.
                    train.putExtra("url","https://wx.17u.cn/cooperators/webapp/train/index.html?refid=YOUR_REF_ID&token="+UserInfoCache.getInstance(context).getUserInfo("fxid"));
                    startActivity(train);
                    break;
                case R.id.rl_air:
                    Intent air=new Intent(ForumDetailActivity3.this,ForumWebActivity.class);
                    air.putExtra("title","机票");
                    air.putExtra("url","https://m.ly.com/flightnew?refid=YOUR_REF_ID");
                    startActivity(air);
                    break;
                case R.id.rl_bus:
                    Intent bus=new Intent(ForumDetailActivity3.this,ForumWebActivity.class);
                    bus.putExtra("title","汽车票");
                    bus.putExtra("url","https://m.ly.com/buscooperators/?refid=YOUR_REF_ID");
                    startActivity(bus);
                    break;
                case R.id.rl_jiudian:
                    Intent jiudian=new Intent(ForumDetailActivity3.this,ForumWebActivity.class);
                    jiudian.putExtra("title","酒店");
                    jiudian.putExtra("url","https://m.ly.com/hotel/?refid=YOUR_REF_ID");
                    startActivity(jiudian);
                    break;
                case R.id.rl_jindian:
                    Intent jindian=new Intent(ForumDetailActivity3.this,ForumWebActivity.class);
                    jindian.putExtra("title","酒店");
                    jindian.putExtra("url","https://m.ly.com/scenery/?refid=YOUR_REF_ID");
                    startActivity(jindian);
                    break;
                default:
                    break;
            }
        }else {
            startActivity(new Intent(context,LoginActivity.class));
        }

    }
    /*
     * 加载图片地址
     */
    class ImageGridAdapter extends BaseAdapter {
        /**
         * Holds its own context and list. The list is the activity's imageUrls, passed in, so
         * additions in loadArticle show up after notifyDataSetChanged.
         */
        Context context;
        LayoutInflater inflater;
        List<String> imageUrls;

        public ImageGridAdapter(Context context, List<String> imageUrls) {
            super();
            this.context = context;
            this.imageUrls = imageUrls;
            inflater = LayoutInflater.from(context);
        }
        @Override
        public int getCount() {
            // Adds one trailing cell while there are fewer than nine URLs. For example, 3 URLs
            // give 4 cells, and 9 or more give exactly the URL count.
            int length = imageUrls.size();
            if (length < 9) {
                length++;
            }
            return length;
        }
        @Override
        public Uri getItem(int position) {
            return Uri.parse(imageUrls.get(position));
        }
        @Override
        public long getItemId(int position) {
            return position;
        }
        @SuppressLint({ "ViewHolder", "InflateParams" })
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated for every call and convertView is never reused.
            convertView = inflater.inflate(R.layout.item_gridview_infoimg, null);
            SimpleDraweeView imageView = (SimpleDraweeView) convertView
                    .findViewById(R.id.sdv_image);
            // The trailing extra cell, at index imageUrls.size(), gets no image URI. Every other
            // cell loads its URL through getItem.
            if (position == imageUrls.size() && imageUrls.size() < 9) {
                imageView.getHierarchy();
            } else {
                imageView.setImageURI(getItem(position));
            }
            return convertView;
        }
    }
}
