/*
 * Shows one user's profile screen: a header with avatar, name and counts, above a paged,
 * pull-to-refresh list of that user's posts, plus a button that either follows the user or opens
 * publishing. onCreate registers a local broadcast receiver, builds the views and adapter, wires
 * the listeners, then calls loadData, which fetches the header stats and one page of posts;
 * parseForums turns each JSON item into a Forum in the shared forumList. pageNumber is shared by
 * refresh, load-more, the receiver and loadData. isFollowing is shared by checkRelation and
 * toggleFollow, and both of them set the button label. Item and child clicks lead to detail,
 * profile, comment, share, like and delete actions, and most of those require a login first.
 */
package com.cyrevik.app.ui.forum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.cyrevik.app.AppConfig;
import com.cyrevik.app.HttpHelper;
import com.cyrevik.app.R;
import com.cyrevik.app.activity.BaseActivity;
import com.cyrevik.app.adapter.ForumAdapter;
import com.cyrevik.app.domain.Forum;
import com.cyrevik.app.domain.ShareContent;
import com.cyrevik.app.http.ApiClient;
import com.cyrevik.app.ui.LoginActivity;
import com.cyrevik.app.ui.user.UserInfoCache;
import com.cyrevik.app.utils.CommonUtils;
import com.cyrevik.app.utils.DialogUtils;
import com.cyrevik.app.utils.EncryptUtils;
import com.cyrevik.app.utils.StringUtils;
import com.cyrevik.app.utils.ToastUtils;
import com.cyrevik.app.widget.ShareDialog;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

/**
 * Implements the refresh, click and load-more listener interfaces itself, so this instance is
 * passed as the listener to the refresh layout, the header views and the adapter.
 */
public class ForumProfileActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, BaseQuickAdapter.RequestLoadMoreListener {
    private Context context;
    private CircleImageView avatarView;
    private TextView userNameView;
    private TextView followCountView;
    private TextView fansCountView;
    private TextView articleCountView;
    private TextView viewCountView;
    private TextView titleView;
    private Button publishButton;
    /**
     * Profile owner's id from the launching intent. The title, the button label and loadData all
     * treat 0 like the signed-in user's own profile.
     */
    private int userId;
    private LocalBroadcastManager broadcastManager;
    private IntentFilter receiverFilter;
    /**
     * Signed-in user's id, parsed in initViews. It stays 0 when nobody is logged in, so a userId
     * of 0 still matches it.
     */
    private int currentUserId;
    private final int requestCodePublish = 1000;
    private final int requestCodeEdit = 1001;
    public RecyclerView recyclerView;
    protected BaseQuickAdapter adapter;
    private SwipeRefreshLayout refreshLayout;
    private String keyword = "";
    /**
     * Backing list that parseForums appends to and loadData clears for page 1. shareForum and the
     * row click read it by adapter position.
     */
    protected List<Forum> forumList = new ArrayList<Forum>();
    private ForumProfileActivity.ForumRefreshReceiver receiver;
    private int totalCount = 10;
    /**
     * Threshold used in onLoadMoreRequested: load-more stops once the adapter holds fewer items
     * than this in total.
     */
    private int pageLimit = 20;
    private int dataCount = 0;
    View emptyView;
    /**
     * Last known follow state, set by checkRelation and flipped by toggleFollow. toggleFollow
     * reads it to choose between a follow and an unfollow request.
     */
    private boolean isFollowing = false;
    private ArrayList<Uri> imageUris = new ArrayList<>();
    private int imageCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forum_profile);
        context = this;
        // Defaults to 0 when the intent carries no userId extra.
        userId = getIntent().getIntExtra("userId", 0);
        receiver = new ForumProfileActivity.ForumRefreshReceiver();
        broadcastManager = LocalBroadcastManager.getInstance(this);
        receiverFilter = new IntentFilter();
        receiverFilter.addAction("com.cyrevik.action.Receiver.Forum");
        // Registered with the local broadcast manager so other screens can make this list reload.
        // It is unregistered in onDestroy.
        broadcastManager.registerReceiver(receiver, receiverFilter);
        // initViews must run first: it creates the adapter that setListeners and loadData use, and
        // it sets currentUserId, which loadData and checkRelation compare with userId.
        initViews();
        setListeners();
        loadData();
        // The follow state is only queried for a signed-in user. Otherwise the button shows the
        // follow label, and tapping it opens the login screen.
        if (CommonUtils.checkLogin(context)) {
            checkRelation();
        } else {
            publishButton.setText("关注");

        }

    }

    /**
     * Page requested by loadData, starting at 1. Load-more raises it, refresh and the receiver
     * reset it to 1, and a failed request for a later page lowers it again.
     */
    private int pageNumber = 1;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check and the reset keep a second call from unregistering the receiver twice.
        if (broadcastManager != null) {
            broadcastManager.unregisterReceiver(receiver);
            broadcastManager = null;
        }
    }

    @Override
    public void onLoadMoreRequested() {
        // Refresh is disabled while a load-more step runs and is enabled again at the end of the
        // posted task.
        refreshLayout.setEnabled(false);
        recyclerView.post(new Runnable() {
            @Override
            public void run() {

                // Compares the total number of loaded items with pageLimit, not the size of the
                // last page. Example: 15 items with pageLimit 20 ends load-more with its footer
                // hidden; 40 items raises pageNumber from 2 to 3 and requests that page.
                if (adapter.getData().size() < pageLimit) {
                    adapter.loadMoreEnd(true);
                } else {
                    pageNumber++;
                    loadData();
                    // The load-more step is marked complete as soon as the request is sent.
                    // loadData's reply later appends rows or calls loadMoreEnd.
                    adapter.loadMoreComplete();
                }
                refreshLayout.setEnabled(true);
            }
        });
    }

    @Override
    public void onRefresh() {
        // Load-more is switched off during the one-second delay, so no page request starts while
        // the refresh is pending.
        adapter.setEnableLoadMore(false);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                pageNumber = 1;
                loadData();
                // The spinner stops once the request is sent. parseForums also stops it when rows
                // arrive.
                refreshLayout.setRefreshing(false);
                adapter.setEnableLoadMore(true);
            }
        }, 1000);
    }

    /**
     * Reloads the first page when a broadcast on the forum action carries comeWith or isPublish.
     * Other broadcasts on that action change nothing.
     */
    private class ForumRefreshReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // comeWith takes precedence over isPublish. It restarts from page 1, so the result
            // replaces the list. isPublish always restarts from page 1.
            boolean comeWith = intent.getBooleanExtra("comeWith", false);
            boolean isPublish = intent.getBooleanExtra("isPublish", false);
            if (comeWith) {

                pageNumber = 1;
                loadData();
            } else if (isPublish) {

                pageNumber = 1;
                loadData();

            }
        }

    }

    /**
     * Builds a ShareContent from the post at this position and shows it in a ShareDialog. An empty
     * title or text is replaced by a fixed text. The branch on articleGener then picks the image,
     * id and type, and share posts take their title, text and id from their share bean.
     */
    private void shareForum(int position) {
        Forum item = forumList.get(position);
        ShareContent forum = new ShareContent();
        String title = "";
        String content = "";
        String type = "";
        int forumType = 0;
        String imageUrl = "";
        if (!TextUtils.isEmpty(item.getTitle())) {
            title = item.getTitle();

        } else {
            title = "【互动天下-" + item.getCateName() + "】记录美好生活，互动你我他";
        }
        if (!TextUtils.isEmpty(item.getContent())) {
            content = item.getContent();

        } else {
            content = "发布身边的生活新闻、趣人趣事、美景美食、突发事故，分享传递正能量";
        }

        // Plain text posts always share the fixed logo image, under type forum with code 6.
        if (item.getArticleGener().equals("text")) {
            type = "forum";
            forum.setId(String.valueOf(item.getId()));
            forumType = 6;
            imageUrl = "https://www.shop.example/data/upload/delivery/logo.png";
        } else if (item.getArticleGener().equals("article")) {
            // Image order: the single imageUrl first, then the first entry of imageList, then the
            // fixed logo. For an article, parseForums sets at most one of the first two.
            if (!TextUtils.isEmpty(item.getImageUrl())) {
                imageUrl = item.getImageUrl();

            } else if (item.getImageList() != null && !TextUtils.isEmpty(item.getImageList().get(0))) {
                imageUrl = item.getImageList().get(0);
            } else {
                imageUrl = "https://www.shop.example/data/upload/delivery/logo.png";
            }

            type = "forum";
            forum.setId(String.valueOf(item.getId()));
            forumType = 6;
        } else if (item.getArticleGener().equals("video")) {
            // Video posts share their thumbnail, which parseForums stores in imageUrl, or the logo
            // when none is set.
            if (!TextUtils.isEmpty(item.getImageUrl())) {
                imageUrl = item.getImageUrl();

            } else {
                imageUrl = "https://www.shop.example/data/upload/delivery/logo.png";
            }
            type = "forum";

            forum.setId(String.valueOf(item.getId()));
            forumType = 6;

        } else if (item.getArticleGener().equals("share")) {
            if (!TextUtils.isEmpty(item.getShareBean().getImageUrl())) {
                imageUrl = item.getShareBean().getImageUrl();

            } else {
                imageUrl = "https://www.shop.example/data/upload/delivery/logo.png";
            }
            // resource_type picks the share code. "1" gives local with code 1, and "2" to "5" give
            // car, ad, secondsell and job with codes 2 to 5; each of these uses the share bean's
            // id. "6" shares the post itself with its own id. Any other value keeps the fallback
            // title and text, an empty type and code 0.
            if (item.getShareBean().getType().equals("1")) {
                title = "本地信息-" + item.getShareBean().getTitle();
                content = item.getShareBean().getText();
                forum.setId(item.getShareBean().getId());
                forumType = 1;
                type = "local";
            } else if (item.getShareBean().getType().equals("2")) {
                // Types 2 to 5 use the same title prefix and differ only in code and type name.
                title = "乐享拼车-" + item.getShareBean().getTitle();
                content = item.getShareBean().getText();
                forum.setId(item.getShareBean().getId());
                forumType = 2;
                type = "car";
            } else if (item.getShareBean().getType().equals("3")) {
                title = "乐享拼车-" + item.getShareBean().getTitle();
                content = item.getShareBean().getText();
                forum.setId(item.getShareBean().getId());
                forumType = 3;
                type = "ad";
            } else if (item.getShareBean().getType().equals("4")) {
                title = "乐享拼车-" + item.getShareBean().getTitle();
                content = item.getShareBean().getText();
                forum.setId(item.getShareBean().getId());
                forumType = 4;
                type = "secondsell";
            } else if (item.getShareBean().getType().equals("5")) {
                title = "乐享拼车-" + item.getShareBean().getTitle();
                content = item.getShareBean().getText();
                forum.setId(item.getShareBean().getId());
                forumType = 5;
                type = "job";
            } else if (item.getShareBean().getType().equals("6")) {
                content = item.getShareBean().getText();
                forum.setId(String.valueOf(item.getId()));
                forumType = 6;
                title = "乐享互动天下";
                type = "forum";
            }
        }
        forum.setTitle(title);
        forum.setText(content);
        forum.setImageUrl(imageUrl);
        forum.setUrl(item.getDetailUrl());
        // Signed-in users share with status "1" and a WeChat link that has their cached fxid and
        // agent_id appended as smid and agent_id. Others share the plain link with status "0".
        if (UserInfoCache.getInstance(context).getBooleanValue("login")) {
            forum.setShare_status("1");
            forum.setWeixin_url(item.getDetail_wechat_link()+"&smid=" + UserInfoCache.getInstance(context).getUserInfo("fxid")+"&agent_id=" + UserInfoCache.getInstance(context).getUserInfo("agent_id"));

        } else {
            forum.setShare_status("0");
            forum.setWeixin_url(item.getDetail_wechat_link());
        }
        forum.setType(type);
        forum.setForumType(forumType);

        FragmentManager fm = getSupportFragmentManager();
        ShareDialog dialog = new ShareDialog();
        // The dialog is shown first, and setData then hands it the content.
        dialog.show(fm, null);
        dialog.setData(forum);

    }

    /**
     * Appends one Forum per JSON item to forumList; for page 1, loadData clears the list before
     * calling this. Each item is parsed inside its own try, and the add comes last, so an item
     * that throws is skipped while the remaining items are still added.
     */
    private void parseForums(JSONArray data) {
        for (int i = 0; i < data.size(); i++) {
            try {
                JSONObject forumJson = data.getJSONObject(i);
                Forum forum = new Forum();
                forum.setId(forumJson.getIntValue("id"));
                forum.setTitle(forumJson.getString("title"));
                forum.setUserId(forumJson.getIntValue("uid"));
                forum.setUserName(forumJson.getString("member_nickname"));
                forum.setUserAvatar(forumJson.getString("member_avatar"));
                // Holds the type-specific content. The text, audio, video and share fields below
                // come from it, but image_content is read from the outer item.
                JSONObject jsonObject = forumJson.getJSONObject("dynamic_content");
                forum.setDynamic_type(forumJson.getString("dynamic_type"));
                // dynamic_type maps 1 to text, 2 and 5 to article, and 4 to video. Every other
                // value, including 3 or a missing field read as 0, becomes a share post.
                if (forumJson.getIntValue("dynamic_type") == 1) {
                    forum.setArticleGener("text");
                    forum.setContent(jsonObject.getString("text_content"));
                    if (jsonObject.get("audio_content")!=null) {
                        forum.setAudioUrl(jsonObject.getString("audio_content"));
                    }
                } else if (forumJson.getIntValue("dynamic_type") == 2) {
                    forum.setArticleGener("article");
                    forum.setContent(jsonObject.getString("text_content"));
                    JSONArray imageUrls = forumJson.getJSONArray("image_content");
                    // One image goes to imageUrl and two or more go to imageList. An absent or
                    // empty array leaves both unset.
                    if (imageUrls != null && imageUrls.size() == 1) {
                        forum.setImageUrl(imageUrls.getString(0));
                    } else if (imageUrls != null && imageUrls.size() > 1) {
                        List<String> urls = new ArrayList<String>();
                        for (int j = 0; j < imageUrls.size(); j++) {
                            urls.add(imageUrls.getString(j));
                        }
                        forum.setImageList(urls);
                    }
                    if (jsonObject.get("audio_content") != null) {
                        forum.setAudioUrl(jsonObject.getString("audio_content"));
                    }
                } else if (forumJson.getIntValue("dynamic_type") == 4) {
                    forum.setArticleGener("video");
                    forum.setContent(jsonObject.getString("text_content"));
                    if (jsonObject.get("video_content")!=null){
                        forum.setVideoUrl(jsonObject.getString("video_content"));
                    }

                    if (jsonObject.get("video_thumb")!=null){
                        forum.setImageUrl(jsonObject.getString("video_thumb"));
                    }

                } else if (forumJson.getIntValue("dynamic_type") == 5) {
                    forum.setArticleGener("article");
                    // Type 5 articles take their text from article_text and their single image
                    // from article_cover instead of text_content and image_content.
                    forum.setContent(jsonObject.getString("article_text"));
                    forum.setImageUrl(jsonObject.getString("article_cover"));
                } else {
                    // Share posts keep their linked item in a ShareContent. The post title is set
                    // to that item's text.
                    forum.setArticleGener("share");
                    ShareContent forum2 = new ShareContent();
                    forum2.setType(jsonObject.getString("resource_type"));
                    if (!TextUtils.isEmpty(jsonObject.getString("share_image"))) {
                        forum2.setImageUrl(jsonObject.getString("share_image"));
                    }

                    forum2.setId(jsonObject.getString("share_id"));
                    forum2.setTitle(jsonObject.getString("share_content"));
                    forum2.setText(jsonObject.getString("text_content"));
                    forum2.setUrl(jsonObject.getString("share_url"));
                    forum.setTitle(forum2.getText());
                    forum.setShareBean(forum2);
                }

                forum.setCateName(forumJson.getString("cate_name"));
                forum.setDetailUrl(forumJson.getString("detail_link"));
                forum.setDetail_wechat_link(forumJson.getString("detail_wechat_link"));
                forum.setAreaShow(forumJson.getIntValue("is_display_area") == 1);

                forum.setTime(forumJson.getLongValue("create_time"));
                forum.setArea(forumJson.getString("city_name"));
                // A missing comment or view count defaults to 0, and an empty like count defaults
                // to "0", which toggleLike later parses as an integer.
                forum.setCommentsCount(forumJson.get("comments") != null ? forumJson.getIntValue("comments") : 0);
                forum.setLikesCount(!TextUtils.isEmpty(forumJson.getString("dynamic_likes")) ? forumJson.getString("dynamic_likes") : "0");
                forum.setVisitCount(forumJson.get("dynamic_page_views") != null ? forumJson.getIntValue("dynamic_page_views") : 0);
                forum.setLike(forumJson.getIntValue("is_like") != 0);
                forumList.add(forum);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // dataCount follows the list size after each parsed page.
        dataCount = forumList.size();
        refreshLayout.setRefreshing(false);

    }

    /**
     * Sends a like or unlike for the post. When the reply has code 1, it flips the post's local
     * like state and count and redraws the row. Example: a liked post with count "5" sends type 0
     * and becomes unliked with "4"; an unliked post sends type 1 and its count goes up by one.
     */
    private void toggleLike(final Forum forum, final int position) {
        String url ;
        RequestParams params = new RequestParams();
        if (forum.isLike()) {
            url = "https://api.shop.example/v1/dynamic-like/" + forum.getId()+"?type=0";
        } else {
            url = "https://api.shop.example/v1/dynamic-like/" + forum.getId()+"?type=1";
        }
        // The URL is passed through EncryptUtils.encryptflow together with the cached unionid
        // before it is requested.
        String s = EncryptUtils.encryptflow(url, UserInfoCache.getInstance(context).getUserInfo("unionid"));
        HttpHelper.get(s, params, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                ToastUtils.showShort(context, "服务器访问失败...");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String result = new String(responseBody);
                try {
                    JSONObject object = JSON.parseObject(result);
                    // A reply whose raw text contains "error" anywhere goes to the else branch,
                    // which shows datas.error. Otherwise code decides between success and the
                    // failure toasts.
                    if (!result.contains("error")) {
                        if (object.getIntValue("code") == 1) {
                            if (forum != null && forum.isLike()) {
                                showToast2("取消点赞成功!");
                                forum.setLikesCount(String.valueOf(Integer.valueOf(forum.getLikesCount()) - 1));

                                forum.setLike(false);
                            } else {
                                showToast2("点赞成功!");
                                String.valueOf(Integer.valueOf(forum.getLikesCount()) + 1);
                                forum.setLikesCount(String.valueOf(Integer.valueOf(forum.getLikesCount()) + 1));

                                forum.setLike(true);
                            }
                            adapter.notifyItemChanged(position, forum);
                            adapter.notifyDataSetChanged();
                        } else {
                            if (forum != null && forum.isLike()) {
                                showToast2("取消点赞失败,请稍后重试...");
                            } else {
                                showToast2("点赞失败,请稍后重试...");
                            }
                        }
                    } else {
                        ToastUtils.showShort(context, object.getJSONObject("datas").getString("error"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Asks whether the signed-in user follows userId, then sets isFollowing and the button label.
     * On one's own profile the label is the publish text whatever the answer, and the click
     * listener in setListeners relies on that label to open the publish screen.
     */
    private void checkRelation() {

        RequestParams params = new RequestParams();
        params.put("key", UserInfoCache.getInstance(context).getUserInfo("key"));
        params.put("member_id", userId);
        HttpHelper.get("https://www.shop.example/xfapi/index.php?act=dynamic_home&op=checkRelated", params, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                ToastUtils.showShort(context, "服务器访问失败....");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String result = new String(responseBody);
                try {
                    JSONObject object = JSON.parseObject(result);
                    // Same raw-text check as toggleLike: the word "error" in the body sends the
                    // reply to the toast branch.
                    if (!result.contains("error")) {
                        JSONObject datas = object.getJSONObject("datas");
                        boolean is_related = datas.getBooleanValue("is_related");

                        if (is_related) {
                            isFollowing = true;

                            publishButton.setText(userId == 0 || userId == currentUserId ? "发布" : "已关注");
                        } else {
                            isFollowing = false;

                            publishButton.setText(userId == 0 || userId == currentUserId ? "发布" : "关注");
                        }
                    } else {

                        ToastUtils.showShort(context, object.getJSONObject("datas").getString("error"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

    }

    /**
     * Must run before setListeners and loadData. The cached fxid is parsed as the signed-in id, so
     * a non-numeric value throws NumberFormatException here.
     */
    private void initViews() {
        titleView = (TextView) findViewById(R.id.tvTitle);
        publishButton = (Button) findViewById(R.id.btnComplete);
        if (CommonUtils.checkLogin(context)) {
            currentUserId = Integer.parseInt(UserInfoCache.getInstance(context).getUserInfo("fxid"));
            // userId 0, or a userId equal to the signed-in id, is titled as one's own profile.
            titleView.setText(userId == 0 || userId == currentUserId ? "我的主页" : "个人主页");
        } else {
            titleView.setText("个人主页");
        }

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.srl);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeColors(Color.rgb(47, 223, 189));
        adapter = createAdapter();
        // The header inflates against the RecyclerView's parent, so recyclerView must be found
        // first. It also fills the header view fields that loadData writes.
        View view = createHeaderView();
        adapter.addHeaderView(view);
        // The empty view is prepared here but is only attached by loadData when page 1 comes back
        // empty.
        emptyView = LayoutInflater.from(context).inflate(R.layout.empty_view, null);
        ((TextView) emptyView.findViewById(R.id.tvError)).setText("暂时没有相关文章哦，去别的地方看看");
        // Keeps the header visible together with the empty view.
        adapter.setHeaderAndEmpty(true);
        adapter.setOnLoadMoreListener(this, recyclerView);
        adapter.openLoadAnimation(BaseQuickAdapter.ALPHAIN);
        adapter.setEnableLoadMore(true);
        recyclerView.setAdapter(adapter);
        dataCount = adapter.getData().size();
    }

    /**
     * Posts a delete for the post id with a progress dialog open. The dialog is closed on both
     * success and failure. When datas.is_success is 1, the row at that adapter position is
     * removed.
     */
    private void delete(int id, final int position) {
        DialogUtils.showProgressDialog(this, "请求中...", false);
        RequestParams params = new RequestParams();
        params.put("key", UserInfoCache.getInstance(context).getUserInfo("key"));
        params.put("id", id);
        HttpHelper.post("https://www.shop.example/xfapi/index.php?act=dynamic&op=delete", params, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                ToastUtils.showShort(context, "服务器访问失败...");
                DialogUtils.hintProgressDialog();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                DialogUtils.hintProgressDialog();
                String result = new String(responseBody);
                try {
                    JSONObject object = JSON.parseObject(result);
                    if (!result.contains("error")) {
                        JSONObject datas = object.getJSONObject("datas");
                        int is_success = datas.getIntValue("is_success");
                        if (is_success == 1) {
                            ToastUtils.showShort(context, "删除成功");
                            adapter.remove(position);
                        } else {
                            ToastUtils.showShort(context, "删除失败");
                        }
                    } else {
                        ToastUtils.showShort(context, object.getJSONObject("datas").getString("error"));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Both the count texts and their label texts get this activity as click listener, and onClick
     * sends each pair to the same screen.
     */
    private View createHeaderView() {
        View view = getLayoutInflater().inflate(R.layout.forum_profile_header, (ViewGroup) recyclerView.getParent(), false);
        avatarView = (CircleImageView) view.findViewById(R.id.iv_avatar);
        userNameView = (TextView) view.findViewById(R.id.tvUserName);
        followCountView = (TextView) view.findViewById(R.id.tvFollowCount);
        fansCountView = (TextView) view.findViewById(R.id.tvFansCount);
        articleCountView = (TextView) view.findViewById(R.id.tvArticleCount);
        viewCountView = (TextView) view.findViewById(R.id.tvPreViewCount);
        followCountView.setOnClickListener(this);
        fansCountView.setOnClickListener(this);
        view.findViewById(R.id.tvFollow).setOnClickListener(this);
        view.findViewById(R.id.tvFans).setOnClickListener(this);
        return view;
    }



    /**
     * Needs the adapter and the publish button that initViews creates.
     */
    private void setListeners() {
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Row clicks read forumList by position. Posts with a share bean go through
                // ForumShareRouter; others open the detail screen with their id and dynamic_type.
                Forum forum = forumList.get(position);
                if (forum.getShareBean() != null) {

                    ForumShareRouter.startActivity(context, forum);
                } else {
                    startActivity(new Intent(context, ForumDetailActivity2.class)
                            .putExtra("articleId", forum.getId())
                            .putExtra("dynamic_type", forum.getDynamic_type())
                    );
                }
            }
        });

        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                Forum forum = null;
                try {
                    // Child clicks read the row from the adapter rather than from forumList.
                    forum = (Forum) adapter.getItem(position);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                switch (view.getId()) {

                    // Tapping the avatar opens the post detail, while tapping the user name opens
                    // a new profile screen for the post's author.
                    case R.id.ivAvatar:
                        startActivity(new Intent(context, ForumDetailActivity2.class)
                                .putExtra("articleId", forum.getId())
                                .putExtra("dynamic_type", forum.getDynamic_type())
                        );
                        break;
                    case R.id.tvUserName:
                        startActivity(new Intent(context, ForumProfileActivity.class).putExtra("userId", forum.getUserId()));
                        break;
                    // Comment, like and delete each require a login and otherwise open the login
                    // screen. Share works without one.
                    case R.id.btnComment:
                        if (CommonUtils.checkLogin(context)) {
                            startActivity(new Intent(context, ForumCommentActivity.class).putExtra("articleId", forum.getId()));

                        } else {
                            startActivity(new Intent(context, LoginActivity.class));
                        }
                        break;
                    case R.id.btnShare:
                        shareForum(position);
                        break;
                    case R.id.btnLike:
                        if (CommonUtils.checkLogin(context)) {
                            toggleLike(forum, position);
                        } else {
                            startActivity(new Intent(context, LoginActivity.class));
                        }
                        break;
                    case R.id.btnDelete:
                        if (CommonUtils.checkLogin(context)) {
                            delete(forum.getId(), position);
                        } else {
                            startActivity(new Intent(context, LoginActivity.class));
                        }
                        break;
                }
            }
        });
        publishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CommonUtils.checkLogin(context)) {
                    // isFastClick guards against repeated taps; the action runs only when it
                    // returns false.
                    if (!StringUtils.isFastClick()){

                        // The button label decides the action. The publish label opens the publish
                        // screen and closes this one; any other label toggles the follow.
                        if (publishButton.getText().equals("发布")) {
                            startActivity(new Intent(context, ForumPublishActivity.class));
                            finish();
                        } else {
                            toggleFollow();
                        }
                    }

                } else {
                    startActivity(new Intent(context, LoginActivity.class));
                }
            }
        });
    }

    /**
     * Sends follow type 1 or unfollow type 2 for userId, chosen by isFollowing. When is_success is
     * true, it flips isFollowing and the label. Example: with isFollowing true it sends 2, and on
     * success the label becomes the follow text and isFollowing becomes false.
     */
    private void toggleFollow() {
        Map<String, Object> params = new HashMap<>();
        params.put("key", UserInfoCache.getInstance(context).getUserInfo("key"));
        params.put("member_id", userId);
        params.put("type", isFollowing ? 2 : 1);
        // Uses ApiClient with a plain map rather than HttpHelper. Errors go to the callback's
        // default onError.
        new ApiClient().post("https://www.shop.example/xfapi/index.php?act=dynamic_home&op=followMember", params, new ApiClient.ApiCallback() {
            @Override
            public void onError(String message) {
                super.onError(message);
            }

            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject object = JSON.parseObject(result);
                    if (!result.contains("error")) {
                        JSONObject datas = object.getJSONObject("datas");
                        boolean isSuccess = datas.getBooleanValue("is_success");
                        if (isSuccess) {
                            if (isFollowing) {
                                publishButton.setText("关注");
                                ToastUtils.showShort(context, "取消关注成功!");
                                isFollowing = false;
                            } else {
                                publishButton.setText("已关注");
                                ToastUtils.showShort(context, "关注成功!");
                                isFollowing = true;
                            }
                        } else {
                            if (isFollowing) {
                                ToastUtils.showShort(context, "取消关注失败,请稍后重试...");
                            } else {
                                ToastUtils.showShort(context, "关注失败,请稍后重试...");
                            }
                        }
                    } else {
                        showToast2(object.getJSONObject("datas").getString("error"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Loads header stats and one page of posts for pageNumber. The header is rewritten on every
     * page reply. A failed request shows no message; a failed later page steps pageNumber back.
     */
    private void loadData() {
        RequestParams params = new RequestParams();
        params.put("key", UserInfoCache.getInstance(context).getUserInfo("key"));
        // member_id is sent only when viewing another user's profile. Requests for one's own
        // profile carry just key and page.
        if (userId != 0 && userId != currentUserId) {

            params.put("member_id", userId);
        }
        params.put("page", pageNumber);
        params.toString();
        String url = "https://www.shop.example/xfapi/index.php?act=dynamic_home&op=index&" + params.toString();

        HttpHelper.get("https://www.shop.example/xfapi/index.php?act=dynamic_home&op=index", params, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Example: a failed page 3 leaves pageNumber at 2, because onLoadMoreRequested
                // raised it before calling, so the next load-more asks for page 3 again.
                if (pageNumber > 1) {
                    pageNumber--;
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String result = new String(responseBody);
                    JSONObject object = JSON.parseObject(result);
                    // A reply whose datas carries an error key goes to the error branch
                    // and reads datas.error. The other requests in this class check the
                    // raw text instead.
                    if (object.getJSONObject("datas").get("error") == null) {
                        JSONObject datas = object.getJSONObject("datas");
                        String avatar = datas.getString("avatar");
                        String nickname = datas.getString("nickname");
                        String collection_total = datas.getString("collection_total");
                        String fans_total = datas.getString("fans_total");
                        String article_total = datas.getString("article_total");
                        String accessesNumber = datas.getString("accesses_number");
                        userNameView.setText(nickname);
                        fansCountView.setText(fans_total);
                        followCountView.setText(collection_total);
                        articleCountView.setText(article_total);
                        viewCountView.setText(accessesNumber);
                        // The avatar is loaded into the header through the shared
                        // AppConfig.imageLoader.
                        AppConfig.imageLoader.displayImage(avatar, avatarView);


                        JSONArray data = datas.getJSONArray("data");
                        totalCount = datas.getIntValue("total");
                        // A non-empty page 1 replaces forumList and hands it to the adapter. A
                        // later page appends to forumList and redraws the whole list.
                        if (data != null && data.size() != 0) {

                            if (pageNumber == 1) {
                                forumList.clear();
                                parseForums(data);

                                adapter.setNewData(forumList);
                            } else {
                                parseForums(data);

                                adapter.notifyDataSetChanged();
                            }


                        } else {

                            // An empty page 1 clears the list and shows the empty view under the
                            // header. An empty later page ends load-more with argument false,
                            // unlike the true passed in onLoadMoreRequested.
                            if (pageNumber == 1) {
                                adapter.setEmptyView(emptyView);
                                forumList.clear();
                                adapter.setNewData(forumList);
                            } else {
                                adapter.loadMoreEnd(false);
                            }


                        }
                    } else {
                        showToast2(object.getJSONObject("datas").getString("error"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Protected and overridable. It both sets the field and returns the adapter, and initViews
     * assigns the result to the field again.
     */
    protected BaseQuickAdapter createAdapter() {
        adapter = new ForumAdapter(forumList);
        return adapter;
    }

    @Override
    public void onClick(View v) {
        // The follow count and its label open the follow list for userId; the fans count and its
        // label open the fans list.
        switch (v.getId()) {
            case R.id.tvFollowCount:
            case R.id.tvFollow:
                startActivity(new Intent(context, ForumFollowActivity.class).putExtra("userId", userId));
                break;
            case R.id.tvFans:
            case R.id.tvFansCount:
                startActivity(new Intent(context, ForumFansActivity.class).putExtra("userId", userId));
                break;
        }
    }
}
