/*
 * Shows one forum post. On every resume it fetches the post's details as JSON by article id,
 * builds a fresh Forum model, updates the like count, comment count and author-only delete button,
 * and loads the post's detail page into a WebView. Toolbar buttons and a drop-down menu send like,
 * collect, follow, report and delete requests; the like, collect and follow callbacks flip flags
 * on the shared forum field when the server reports success. A local broadcast receiver updates
 * the follow flag from outside this screen. Fullscreen video from the page is placed in a black
 * container over the window decor. The forum field stays null until the first detail response
 * arrives, so several actions check for it first.
 */
package com.cyrevik.app.ui.forum;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.example.zhouwei.library.CustomPopWindow;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.phillipcalvin.iconbutton.IconButton;
import com.cyrevik.app.HttpHelper;
import com.cyrevik.app.R;
import com.cyrevik.app.activity.BaseActivity;
import com.cyrevik.app.domain.DescribedItem;
import com.cyrevik.app.domain.Forum;
import com.cyrevik.app.domain.ShareContent;
import com.cyrevik.app.http.ApiClient;
import com.cyrevik.app.ui.LoginActivity;
import com.cyrevik.app.ui.user.UserInfoCache;
import com.cyrevik.app.utils.CommonUtils;
import com.cyrevik.app.utils.ForumJsBridge;
import com.cyrevik.app.utils.ToastUtils;
import com.cyrevik.app.widget.ShareDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

/**
 * The activity handles clicks for the more, comment, like and delete buttons itself. The share
 * button gets its own listener in initViews, so it bypasses the login check done in onClick.
 */
public class ForumDetailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Holds this activity, for use in callbacks, dialogs and intents, where a bare this would
     * point at the anonymous inner class.
     */
    private Context context;
    /**
     * Stays null until loadDetail's first successful response. Each later response replaces it, so
     * flags toggled locally are overwritten by the server's values on the next resume.
     */
    private Forum forum;
    private ImageView moreButton;
    private IconButton commentButton, shareButton, likeButton, deleteButton;

    private WebView webView;
    /**
     * Fills the parent in both directions. It is used both for the video view inside the
     * fullscreen container and for the container inside the decor view.
     */
    protected static final FrameLayout.LayoutParams COVER_SCREEN_PARAMS = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    /**
     * Holds the most recently built drop-down menu, so the menu's item listener can dismiss it
     * before acting.
     */
    private CustomPopWindow popupWindow;

    /**
     * Read from the launch intent and sent as the id of the detail request. It is 0 when the extra
     * is absent.
     */
    private int articleId;
    /**
     * Non-null exactly while a fullscreen video view is on screen. showCustomView, hideCustomView
     * and the back key all use it as the flag for that state.
     */
    private View customView;
    private FrameLayout customContainer;
    /**
     * Saved from onShowCustomView so that hideCustomView can tell the WebView when the fullscreen
     * view has been removed.
     */
    private WebChromeClient.CustomViewCallback customViewCallback;

    private FollowReceiver followReceiver;
    private LocalBroadcastManager broadcastManager;
    private IntentFilter receiverFilter;
    /**
     * Filled by loadReportTypes in the same order as the titles shown in the report dialog, so the
     * dialog's item index selects the matching entry in reportItem.
     */
    private List<DescribedItem> reportTypes = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forum_detail);
        context = this;

        // getIntExtra falls back to 0 when the caller did not pass an articleId.
        articleId = getIntent().getIntExtra("articleId", 0);
        followReceiver = new FollowReceiver();
        broadcastManager = LocalBroadcastManager.getInstance(this);
        receiverFilter = new IntentFilter();
        receiverFilter.addAction("com.cyrevik.action.Receiver.Forum.follow");
        // The receiver stays registered for the activity's whole lifetime and is paired with the
        // unregister call in onDestroy.
        broadcastManager.registerReceiver(followReceiver, receiverFilter);
        // Only views are set up here. The post itself is fetched in onResume, which runs after
        // onCreate and again on every return to this screen.
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Must mirror the registration in onCreate, or the local broadcast manager would keep a
        // reference to this activity's receiver.
        broadcastManager.unregisterReceiver(followReceiver);
    }

    /**
     * Configures the WebView and its clients, then wires the toolbar buttons. Nothing is loaded
     * here; loadDetail calls loadUrl once the detail link is known.
     */
    private void initViews() {
        webView = findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setAllowFileAccess(false);
        webView.getSettings().setAllowContentAccess(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // Replaces the default user agent entirely, so pages loaded here see only this fixed
        // string.
        webView.getSettings().setUserAgentString("yjsb_Android");
        // Exposes the bridge's JavaScript-callable methods to page scripts through a global object
        // with this name.
        webView.addJavascriptInterface(new ForumJsBridge(this, webView), "YiJia");
        webView.getSettings().setAllowContentAccess(true);
        // Decides where every link tap goes: only http or https links on the detail page's host
        // stay in the WebView, and everything else goes to an external ACTION_VIEW activity.
        // Before forum has loaded, isDetailHost returns false, so every link is handed out.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (isDetailHost(url)) {
                    webView.loadUrl(url);
                } else {
                    try {
                        // When no installed app can handle the URI, the exception is only logged
                        // and the tap does nothing.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }

                // Returning true means the WebView never navigates on its own; any in-app
                // navigation comes only from the explicit loadUrl above.
                return true;
            }
        });
        // Routes the page's fullscreen requests, typically from an HTML video element, to
        // showCustomView and hideCustomView.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                showCustomView(view, callback);
            }

            @Override
            public void onHideCustomView() {
                hideCustomView();
            }

            @Override
            public View getVideoLoadingProgressView() {
                // Gives the WebView an empty full-size frame to show while a video is loading.
                FrameLayout frameLayout = new FrameLayout(ForumDetailActivity.this);
                frameLayout.setLayoutParams(new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                return frameLayout;
            }
        });
        // Hardware layer rendering is set for the WebView on every API level.
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            // On API 21 and later, compatibility mode lets an https page load some http
            // subresources instead of blocking all mixed content.
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // Automatic image loading is on for API 19 and later and explicitly off on older versions.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            webView.getSettings().setLoadsImagesAutomatically(true);
        } else {
            webView.getSettings().setLoadsImagesAutomatically(false);
        }

        moreButton = findViewById(R.id.ivMore);
        commentButton = findViewById(R.id.btnComment);
        shareButton = findViewById(R.id.btnShare);
        likeButton = findViewById(R.id.btnLike);
        deleteButton = findViewById(R.id.btnDelete);

        moreButton.setOnClickListener(this);
        commentButton.setOnClickListener(this);
        likeButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        // Sharing needs no login, so this listener calls share directly instead of going through
        // onClick.
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share();
            }
        });

    }

    /**
     * True only when the URL's scheme is http or https, ignoring case, and its host equals the
     * host of forum's detail URL, also ignoring case. For example, a host written "News.Host"
     * matches "news.host", while the same host under an ftp scheme does not.
     */
    private boolean isDetailHost(String url) {
        // Returns false while the post is not loaded, when it has no detail URL, or when the
        // WebView passes a null URL.
        if (forum == null || TextUtils.isEmpty(forum.getDetailUrl()) || url == null) {
            return false;
        }
        Uri target = Uri.parse(url);
        String scheme = target.getScheme();
        String host = Uri.parse(forum.getDetailUrl()).getHost();
        // host is checked for null because a detail URL without a host would otherwise throw here.
        // A null target host makes equalsIgnoreCase return false.
        return host != null && host.equalsIgnoreCase(target.getHost())
                && ("https".equalsIgnoreCase(scheme) || "http".equalsIgnoreCase(scheme));
    }

    private void showCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        // if a view already exists then immediately terminate the new one
        if (customView != null) {
            callback.onCustomViewHidden();
            return;
        }

        // The decor view is the window's root frame, so adding the container there covers the
        // toolbar and the WebView alike.
        FrameLayout decor = (FrameLayout) getWindow().getDecorView();
        // A new container is built each time because hideCustomView removes it and drops the
        // reference.
        customContainer = new FullscreenContainer(this);
        customContainer.addView(view, COVER_SCREEN_PARAMS);
        decor.addView(customContainer, COVER_SCREEN_PARAMS);

        customView = view;
        // Hides the status bar so the video takes the whole screen. hideCustomView restores it.
        setStatusBarVisible(false);
        customViewCallback = callback;
    }

    /**
     * Undoes showCustomView in reverse order. The early return means repeated calls, from the back
     * key and from the chrome client, do nothing once the view is gone.
     */
    private void hideCustomView() {
        if (customView == null) {
            return;
        }

        setStatusBarVisible(true);
        FrameLayout decor = (FrameLayout) getWindow().getDecorView();
        // customContainer still holds the container added in showCustomView, because customView is
        // non-null here.
        decor.removeView(customContainer);
        customContainer = null;
        customView = null;
        // Called after the fields are cleared, telling the WebView its custom view is gone.
        customViewCallback.onCustomViewHidden();
        webView.setVisibility(View.VISIBLE);
    }

    // Hides the status bar by setting the fullscreen window flag, or clears it again
    private void setStatusBarVisible(boolean visible) {
        // setFlags changes only the bits in its mask argument. Passing 0 clears FLAG_FULLSCREEN
        // and passing the flag sets it, leaving every other window flag as it was.
        int flags = visible ? 0 : WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setFlags(flags, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Black backdrop behind the fullscreen video. It is added to the decor view above all other
     * content.
     */
    static class FullscreenContainer extends FrameLayout {

        public FullscreenContainer(Context context) {
            super(context);
            setBackgroundColor(context.getResources().getColor(android.R.color.black));
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Eat all touch events so that the underlying content doesn't get them
            return true;
        }
    }

    /**
     * Posts a collect or uncollect request. When the post is already collected it sends type 2
     * with the id under "id[0]"; otherwise it sends type 1 with a plain "id". When forum is null,
     * only the user key is sent.
     */
    private void collect() {
        Map<String, Object> params = new HashMap<>();
        params.put("key", UserInfoCache.getInstance(context).getUserInfo("key"));

        if (forum != null) {
            params.put("type", forum.isCollect()
                    ? 2 : 1);
            if (forum.isCollect()) {
                params.put("id[0]", forum.getId());
            } else {
                params.put("id", forum.getId());
            }
        }
        params.toString();

        // Captures the model at request time, so the callback flips the flag on the same object
        // the request was built from, even if a reload has replaced forum meanwhile.
        final Forum target = forum;
        new ApiClient().post("https://web.sample-app.example/xfapi/index.php?act=dynamic&op=collections", params, new ApiClient.ApiCallback() {
            @Override
            public void onError(String msg) {
                super.onError(msg);

            }

            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject json = JSON.parseObject(result);
                    // A plain substring test: the word "error" anywhere in the raw body, including
                    // inside any text field, sends the response to the branch that reads
                    // datas.error.
                    if (!result.contains("error")) {
                        json = json.getJSONObject("datas");
                        // is_success must equal 1. The local flag is flipped only then, so the
                        // next menu shows the opposite label.
                        if (1 == json.getIntValue("is_success") && target != null) {
                            if (target.isCollect()) {
                                showToast2("取消收藏成功!");
                                target.setCollect(false);
                            } else {
                                showToast2("收藏成功!");
                                target.setCollect(true);
                            }
                        } else {
                            if (target != null && target.isCollect()) {
                                showToast2("取消收藏失败,请稍后重试...");
                            } else {
                                showToast2("收藏失败,请稍后重试...");
                            }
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

    /**
     * Reached only from onClick after forum has been checked for null. Sends type 2 to remove a
     * like and type 1 to add one, keyed by the post id.
     */
    private void toggleLike() {
        Map<String, Object> params = new HashMap<>();
        params.put("key", UserInfoCache.getInstance(context).getUserInfo("key"));

        params.put("id", forum.getId());
        if (forum.isLike()) {
            params.put("type", 2);
        } else {
            params.put("type", 1);
        }
        params.toString();

        new ApiClient().post("https://api.sample-app.example/v1/dynamic-like/", params, new ApiClient.ApiCallback() {
            @Override
            public void onError(String msg) {
                super.onError(msg);
            }

            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject json = JSON.parseObject(result);
                    if (!result.contains("error")) {
                        JSONObject json2 = json.getJSONObject("datas");
                    boolean success = 1 == json2.getIntValue("is_success");
                        if (success) {
                            if (forum.isLike()) {
                                showToast2("取消点赞成功");
                                forum.setLike(false);
                                // The count is kept as a string, so it is parsed, adjusted and
                                // turned back into a string, for example "12" becomes "11".
                                // loadDetail stores "0" for an empty value, so the parse has a
                                // number to work with.
                                forum.setLikesCount(String.valueOf(Integer.valueOf(forum.getLikesCount()) - 1));
                                Drawable drawable = ContextCompat.getDrawable(context, R.drawable.icon_forum_like_normal);
                                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());//必须设置图片大小，否则不显示
                                likeButton.setCompoundDrawables(drawable, null, null, null);
                                // The icon and text colour are switched to the unliked look,
                                // matching what loadDetail draws for is_like 0.
                                likeButton.setTextColor(ContextCompat.getColor(context, R.color.text_light_black));
                                likeButton.setText(forum.getLikesCount());
                            } else {
                                showToast2("点赞成功");
                                forum.setLike(true);
                                // Same arithmetic in the other direction, for example "11" becomes
                                // "12".
                                forum.setLikesCount(String.valueOf(Integer.valueOf(forum.getLikesCount()) + 1));
                                Drawable drawable = ContextCompat.getDrawable(context, R.drawable.icon_forum_like_pressed);
                                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());//必须设置图片大小，否则不显示
                                likeButton.setCompoundDrawables(drawable, null, null, null);
                                likeButton.setTextColor(ContextCompat.getColor(context, R.color.text_green));
                                likeButton.setText(forum.getLikesCount());
                            }
                            // Notifies any local receivers of the forum action, with comeWith set
                            // to true.
                            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.cyrevik.action.Receiver.Forum").putExtra("comeWith", true));
                            // Reloads the detail page so its contents match the new like state.
                            webView.reload();
                        } else {
                            if (forum.isLike()) {
                                showToast2("取消点赞失败");
                            } else {
                                showToast2("点赞失败");
                            }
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

    /**
     * Unlike the other requests, this one goes through HttpHelper with loopj RequestParams and a
     * raw byte handler. A transport failure shows a toast instead of going through ApiClient's
     * onError.
     */
    private void delete() {
        RequestParams params = new RequestParams();
        params.put("key", UserInfoCache.getInstance(context).getUserInfo("key"));

        params.put("id", forum.getId());
        HttpHelper.post("https://api.sample-app.example/v1/dynamic-del-comment/", params, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                ToastUtils.showShort(context, "服务器访问失败...");
            }

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                // Decodes the body with the platform's default charset.
                String result = new String(bytes);
                try {
                    JSONObject json = JSON.parseObject(result);
                    if (!result.contains("error")) {
                        JSONObject json2 = json.getJSONObject("datas");
                        boolean success = 1 == json2.getIntValue("is_success");
                        if (success) {
                            ToastUtils.showShort(context, "删除成功");
                            // Tells local receivers of the forum action that this post is gone,
                            // then closes the screen because there is nothing left to show.
                            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.cyrevik.action.Receiver.Forum").putExtra("comeWith", true));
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

    @Override
    public void onClick(View v) {
        // Every button handled here requires login; without it the tap opens LoginActivity
        // instead. Comment and like also wait for forum to load, while the more menu and delete do
        // not check for it.
        if (CommonUtils.checkLogin(context)) {
            switch (v.getId()) {
                case R.id.ivMore:
                    showMorePopup();
                    break;
                case R.id.btnComment:
                    if (forum != null) {
                        startActivity(new Intent(context, ForumCommentActivity.class).putExtra("articleId", forum.getId()));
                    }
                    break;
                case R.id.btnLike:
                    if (forum != null) {
                        toggleLike();
                    }
                    break;
                case R.id.btnDelete:
                    confirmDelete();
                    break;
            }
        } else {
            startActivity(new Intent(context, LoginActivity.class));
        }
    }

    /**
     * Inflates a fresh menu view on each tap, so its labels and visible rows reflect the current
     * owner, collect and follow state.
     */
    private void showMorePopup() {
        View contentView = LayoutInflater.from(this).inflate(
                R.layout.pop_forum, null);
        bindPopupActions(contentView);
        // Setting focusable and outside-touchable lets a tap outside the menu or the back key
        // close it. The menu drops down from the more button with no offset.
        popupWindow = new CustomPopWindow.PopupWindowBuilder(this)
                .setView(contentView)
                .setFocusable(true)
                .setOutsideTouchable(true)
                .setAnimationStyle(R.style.AnimationPreview)
                .create()
                .showAsDropDown(moreButton, 0, 0);

    }

    private void loadDetail() {
        // Called from onResume on the main thread, so runOnUiThread runs the body immediately. The
        // request still completes asynchronously through ApiClient.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RequestParams params = new RequestParams();
                // The user key is added only when logged in; an anonymous request carries just the
                // post id.
                if (CommonUtils.checkLogin(context)) {
                    params.put("key", UserInfoCache.getInstance(context).getUserInfo("key"));
                }
                params.put("id", articleId);
                // RequestParams.toString renders the parameters as a URL-encoded query string,
                // which is appended to the endpoint below.
                String result = params.toString();

                String url = "https://web.sample-app.example/xfapi/index.php?act=dynamic_detail&op=detail&" + result;
                new ApiClient().get("https://web.sample-app.example/xfapi/index.php?act=dynamic_detail&op=detail&" + result, new ApiClient.ApiCallback() {
                    @Override
                    public void onError(String msg) {
                        super.onError(msg);
                    }

                    @Override
                    public void onSuccess(String result) {
                        try {
                            JSONObject json = JSON.parseObject(result);
                            // Here an error is detected by datas having an "error" key, not by the
                            // substring test used elsewhere. In that case nothing on screen
                            // changes and forum keeps its previous value.
                            if (!json.getJSONObject("datas").containsKey("error")) {
                                JSONObject json2 = json.getJSONObject("datas");
                                JSONObject json3 = json2.getJSONObject("data");
                                // A new model replaces the old one before any field is read. If
                                // parsing throws partway through, forum is left partly filled.
                                forum = new Forum();
                                forum.setId(json3.getIntValue("id"));
                                forum.setTitle(json3.getString("title"));
                                forum.setUserId(json3.getIntValue("uid"));
                                forum.setUserName(json3.getString("member_nickname"));
                                forum.setUserAvatar(json3.getString("member_avatar"));
                                JSONObject json4 = json3.getJSONObject("dynamic_content");
                                // dynamic_type selects the genre that share later reads: 1 is
                                // text, 2 is article with images, 4 is video, and 5 is article
                                // with a cover. Any other value sets only the category name and
                                // leaves the genre unset.
                                if (json3.getIntValue("dynamic_type") == 1) {
                                    //动态
                                    forum.setArticleGener("text");
                                    forum.setContent(json4.getString("share_text"));
                                    if (json4.get("audio_content") != null) {
                                        forum.setAudioUrl(json4.getString("audio_content"));
                                    }
                                } else if (json3.getIntValue("dynamic_type") == 2) {
                                    //图文
                                    forum.setArticleGener("article");
                                    forum.setContent(json4.getString("share_text"));
                                    JSONArray imgArr = json3.getJSONArray("image_content");
                                    // One image is stored as imageUrl and two or more as
                                    // imageList. A missing or empty array sets neither, and share
                                    // then falls back to the logo.
                                    if (imgArr != null && imgArr.size() == 1) {
                                        forum.setImageUrl(imgArr.getString(0));
                                    } else if (imgArr != null && imgArr.size() > 1) {
                                        List<String> images = new ArrayList<>();
                                        for (int j = 0; j < imgArr.size(); j++) {
                                            images.add(imgArr.getString(j));
                                        }
                                        forum.setImageList(images);
                                    }
                                    if (json4.get("audio_content") != null) {
                                        forum.setAudioUrl(json4.getString("audio_content"));
                                    }
                                } else if (json3.getIntValue("dynamic_type") == 4) {
                                    //视频
                                    forum.setArticleGener("video");
                                    forum.setContent(json4.getString("share_text"));
                                    if (json4.get("video_content") != null) {
                                        forum.setVideoUrl(json4.getString("video_content"));
                                    }
                                    if ( json4.get("video_thumb") !=null) {
                                        forum.setImageUrl(json4.getString("video_thumb"));
                                    }
                                } else if (json3.getIntValue("dynamic_type") == 5) {
                                    //文章
                                    forum.setArticleGener("article");
                                    forum.setContent(json4.getString("share_text"));
                                    forum.setImageUrl(json4.getString("article_cover"));
                                } else {
                                    //其它
                                    forum.setCateName(json3.getString("cate_name"));
                                }
                                forum.setAreaShow(json3.getIntValue("is_display_area") == 1);
                                // Any non-zero is_like or is_collect counts as true; only 0 or a
                                // missing key gives false.
                                forum.setLike(json3.getIntValue("is_like") == 0 ? false : true);
                                forum.setCollect(json3.getIntValue("is_collect") == 0 ? false : true);
                                forum.setFollow(json3.getBooleanValue("is_related"));
                                // An empty or missing count becomes "0", so toggleLike's integer
                                // arithmetic always has a number to parse.
                                forum.setLikesCount(TextUtils.isEmpty(json3.getString("dynamic_likes")) ? "0" : json3.getString("dynamic_likes"));
                                // A missing page-view or comments key gives 0 instead of relying
                                // on the parser's default.
                                forum.setVisitCount(json3.get("dynamic_page_views") != null ? json3.getIntValue("dynamic_page_views") : 0);
                                forum.setTime(json3.getLongValue("create_time"));
                                forum.setArea(json3.getString("city_name"));
                                forum.setCommentsCount(json3.get("comments") != null ? json3.getIntValue("comments") : 0);
                                forum.setDetailUrl(json3.getString("detail_link"));
                                forum.setDetail_wechat_link(json3.getString("detail_wechat_link"));
                                likeButton.setText(forum.getLikesCount());
                                commentButton.setText(String.valueOf(forum.getCommentsCount()));
                                if (forum.isLike()) {
                                    Drawable drawable = ContextCompat.getDrawable(context, R.drawable.icon_forum_like_pressed);
                                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());//必须设置图片大小，否则不显示
                                    likeButton.setCompoundDrawables(drawable, null, null, null);
                                    likeButton.setTextColor(ContextCompat.getColor(context, R.color.text_green));
                                } else {
                                    Drawable drawable = ContextCompat.getDrawable(context, R.drawable.icon_forum_like_normal);
                                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());//必须设置图片大小，否则不显示
                                    likeButton.setCompoundDrawables(drawable, null, null, null);
                                    likeButton.setTextColor(ContextCompat.getColor(context, R.color.text_light_black));
                                }
                                if (CommonUtils.checkLogin(context)) {
                                    // The delete button is shown only when a logged-in user's
                                    // cached fxid, parsed as an integer, equals the author's uid;
                                    // in every other case it is hidden.
                                    if (forum.getUserId() == Integer.valueOf(UserInfoCache.getInstance(context).getUserInfo("fxid"))) {
                                        deleteButton.setVisibility(View.VISIBLE);
                                    } else {
                                        deleteButton.setVisibility(View.GONE);
                                    }
                                } else {
                                    deleteButton.setVisibility(View.GONE);
                                }
                                // Loads the page only after forum is set, so isDetailHost has a
                                // host to compare links against from this point on.
                                webView.loadUrl(forum.getDetailUrl() + "&from=application");
                            }

                        } catch (Exception  e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });

    }

    /**
     * Listens for the forum follow action. A follow extra of 1 sets the flag, 2 clears it, and 0,
     * a missing extra or any other value changes nothing.
     */
    private class FollowReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            int follow = intent.getIntExtra("follow", 0);
            if (follow != 0) {
                if (follow==1) {
                    // Changes only the model, so the change shows up the next time the more menu
                    // is built.
                    forum.setFollow(true);
                }else if(follow==2){
                    forum.setFollow(false);
                }
            }

        }
    }

    /**
     * Sets the menu's labels from the current state and attaches one shared click listener to all
     * four rows.
     */
    private void bindPopupActions(View contentView) {
        TextView tvProfile = contentView.findViewById(R.id.tvProfile);
        TextView tvCollect = contentView.findViewById(R.id.tvCollect);
        TextView tvFollow = contentView.findViewById(R.id.tvFollow);
        // For the author's own post, the profile row gets the own-homepage label and the follow
        // and report rows are hidden. A null forum falls through to the other-author layout.
        if (forum != null && forum.getUserId() == Integer.valueOf(UserInfoCache.getInstance(context).getUserInfo("fxid"))) {
            tvProfile.setText("我的主页");
            contentView.findViewById(R.id.re_item2).setVisibility(View.GONE);
            contentView.findViewById(R.id.re_item3).setVisibility(View.GONE);
        } else {
            tvProfile.setText("作者主页");
            contentView.findViewById(R.id.re_item2).setVisibility(View.VISIBLE);
            contentView.findViewById(R.id.re_item3).setVisibility(View.VISIBLE);
        }
        // Both labels are worded as the action a tap will perform, so they name the opposite of
        // the current flag.
        if (forum != null && forum.isCollect()) {
            tvCollect.setText("取消收藏");
        } else {
            tvCollect.setText("收藏");
        }

        if (forum != null && forum.isFollow()) {
            tvFollow.setText("取消关注");
        } else {
            tvFollow.setText("关注");
        }

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The menu closes before any action runs, so dialogs or new screens opened by the
                // action appear without it.
                if (popupWindow!=null) {
                    popupWindow.dissmiss();
                }
                switch (v.getId()) {
                    case R.id.re_item0:
                        //用户主页
                        if (forum != null) {
                            // Opens the author's profile by uid. The tap does nothing while the
                            // post is not loaded.
                            startActivity(new Intent(context, ForumProfileActivity.class).putExtra("userId", forum.getUserId()));
                        }
                        break;
                    case R.id.re_item1:
                        // 收藏或取消收藏
                        collect();
                        break;
                    case R.id.re_item2:
                        //关注或取消关注
                        toggleFollow();
                        break;
                    case R.id.re_item3:
                        //举报
                        loadReportTypes();
                        break;
                    default:
                        break;
                }
            }
        };
        // All four rows share one listener, which dispatches on the tapped row's id.
        contentView.findViewById(R.id.re_item0).setOnClickListener(listener);
        contentView.findViewById(R.id.re_item1).setOnClickListener(listener);
        contentView.findViewById(R.id.re_item2).setOnClickListener(listener);
        contentView.findViewById(R.id.re_item3).setOnClickListener(listener);

    }

    /**
     * Fetches the report reasons and shows them as a dialog list. The list is cleared first so
     * that indices in the new dialog line up with reportTypes.
     */
    private void loadReportTypes() {
        reportTypes.clear();
        new ApiClient().get("https://web.sample-app.example/xfapi/index.php?act=dynamic_report&op=index", new ApiClient.ApiCallback() {
            @Override
            public void onError(String msg) {
                super.onError(msg);
            }

            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject json = JSON.parseObject(result);
                    if (!result.contains("error")) {
                        JSONArray array = json.getJSONArray("datas");
                        // Built alongside reportTypes, so for example index 2 in this array and in
                        // the list refer to the same reason.
                        final String[] stringArr = new String[array.size()];
                        for (int i = 0; i < array.size(); i++) {
                            JSONObject json2 = array.getJSONObject(i);
                            DescribedItem item = new DescribedItem();
                            item.setId(json2.getString("type"));
                            item.setTitle(json2.getString("title"));

                            stringArr[i] = item.getTitle();
                            reportTypes.add(item);
                        }

                        new AlertDialog.Builder(context).setTitle("文章举报").setItems(stringArr, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // which is the index of the tapped title and is used as the index
                                // into reportTypes.
                                reportItem(which);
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
     * Sends follow type 1 or unfollow type 2 for the post's author, with the author id as
     * member_id. With forum null, only the user key is posted.
     */
    private void toggleFollow() {
        Map<String, Object> params = new HashMap<>();
        params.put("key", UserInfoCache.getInstance(context).getUserInfo("key"));

        if (forum != null) {
            params.put("member_id", forum.getUserId());
            params.put("type", forum.isFollow() ? 2 : 1);
        }
        new ApiClient().post("https://api.sample-app.example/v1/dynamic-atention/", params, new ApiClient.ApiCallback() {
            @Override
            public void onError(String msg) {
                super.onError(msg);
            }

            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject json = JSON.parseObject(result);
                    if (!result.contains("error")) {
                        json = json.getJSONObject("datas");
                        // Unlike collect and like, this reads is_success as a boolean. fastjson
                        // converts a numeric 1 to true here.
                        if (json.getBooleanValue("is_success")) {
                            if (forum != null && forum.isFollow()) {
                                showToast2("取消关注成功!");
                                forum.setFollow(false);
                            } else {
                                showToast2("关注成功!");
                                forum.setFollow(true);
                            }
                        } else {
                            if (forum != null && forum.isFollow()) {
                                showToast2("取消关注失败,请稍后重试...");
                            } else {
                                showToast2("关注失败,请稍后重试...");
                            }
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

    /**
     * 获取手机Android 版本（API）
     */
    public static int getPhoneAndroidSDK() {
        // Parses the string form of the API level. The result stays 0 if it is not a number.
        int version = 0;
        try {
            version = Integer.valueOf(Build.VERSION.SDK);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return version;

    }

    private void confirmDelete() {
        // Delete runs only from the confirm button. Cancel just closes the dialog.
        new AlertDialog.Builder(context).setMessage("确认删除？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        delete();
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

    //分享
    private void share() {
        // Builds a share payload from the loaded post and shows the share dialog. Nothing happens
        // if forum is still null.
        ShareContent shareContent = new ShareContent();
        String title, text, imageurl, type;
        int forumType = 0;
        if (forum == null) {
            return;
        }
        // Uses the post's own title when there is one. Otherwise it uses a fixed slogan, with the
        // category name inserted when one is set.
        if (TextUtils.isEmpty(forum.getTitle())) {
            if (TextUtils.isEmpty(forum.getCateName())) {
                title = "【互动天下】记录美好生活，互动你我他";
            } else {
                title = "【互动天下-" + forum.getCateName() + "】记录美好生活，互动你我他";
            }
        } else {
            title = forum.getTitle();
        }
        if (TextUtils.isEmpty(forum.getContent())) {
            text = "你喜欢的 才是互动";
        } else {
            text = forum.getContent();
        }
        imageurl = "";
        // Each genre picks a thumbnail and share type. Text posts always use the logo; all three
        // post genres use share type forum with forumType 6.
        if (forum.getArticleGener().equals("text")) {
            type = "forum";
            shareContent.setId(String.valueOf(forum.getId()));
            forumType = 6;
            imageurl = "https://web.sample-app.example/data/upload/delivery/logo.png";
        } else if (forum.getArticleGener().equals("article")) {
            // For articles the cover image is preferred, then the first image of the list, then
            // the logo.
            if (TextUtils.isEmpty(forum.getImageUrl())) {
                // A non-null list from loadDetail always holds at least two entries, so index 0
                // exists.
                if (forum.getImageList() != null && !TextUtils.isEmpty(forum.getImageList().get(0))) {
                    imageurl = forum.getImageList().get(0);
                } else {
                    imageurl = "https://web.sample-app.example/data/upload/delivery/logo.png";
                }
            } else {
                imageurl = forum.getImageUrl();
            }
            type = "forum";
            shareContent.setId(String.valueOf(forum.getId()));
            forumType = 6;
        } else if (forum.getArticleGener().equals("video")) {
            if (TextUtils.isEmpty(forum.getImageUrl())) {
                imageurl = "https://web.sample-app.example/data/upload/delivery/logo.png";
            } else {
                imageurl = forum.getImageUrl();
            }
            type = "forum";
            shareContent.setId(String.valueOf(forum.getId()));
            forumType = 6;

        } else if (forum.getArticleGener().equals("share")) {
            if (!TextUtils.isEmpty(forum.getShareBean().getImageUrl())) {
                imageurl = forum.getShareBean().getImageUrl();
            } else {
                imageurl = "https://web.sample-app.example/data/upload/delivery/logo.png";
            }
            if (forum.getShareBean().getType().equals("1")) {
                title = "本地信息-" + forum.getShareBean().getTitle();
                text = forum.getShareBean().getText();
                type = "local";
                shareContent.setId(forum.getShareBean().getId());
                forumType = 1;
            } else if (forum.getShareBean().getType().equals("2")) {
                title = "乐享拼车-" + forum.getShareBean().getTitle();
                text = forum.getShareBean().getText();
                type = "car";
                shareContent.setId(forum.getShareBean().getId());
                forumType = 2;
            } else if (forum.getShareBean().getType().equals("3")) {
                title = "乐享拼车-" + forum.getShareBean().getTitle();
                text = forum.getShareBean().getText();
                type = "ad";
                shareContent.setId(forum.getShareBean().getId());
                forumType = 3;
            } else if (forum.getShareBean().getType().equals("4")) {
                title = "乐享拼车-" + forum.getShareBean().getTitle();
                text = forum.getShareBean().getText();
                type = "secondsell";
                shareContent.setId(forum.getShareBean().getId());
                forumType = 4;
            } else if (forum.getShareBean().getType().equals("5")) {
                title = "乐享拼车-" + forum.getShareBean().getTitle();
                text = forum.getShareBean().getText();
                type = "job";
                shareContent.setId(forum.getShareBean().getId());
                forumType = 5;
            } else if (forum.getShareBean().getType().equals("6")) {
                title = "乐享互动天下";
                text = forum.getShareBean().getText();
                type = "forum";
                shareContent.setId(String.valueOf(forum.getId()));
                forumType = 6;
            }else {
                // An unrecognised bean type leaves type empty and forumType 0, while title and
                // text keep the post's values.
                type = "";
            }
        } else {
            type = "";
        }

        shareContent.setTitle(title);
        shareContent.setText(text);
        shareContent.setImageUrl(imageurl);
        shareContent.setUrl(forum.getDetailUrl());
        // Logged-in users get share status 1 and a WeChat link with the user's fxid and agent_id
        // appended as extra query parameters. Anonymous users get status 0 and the link as
        // returned by the server.
        if (UserInfoCache.getInstance(context).getBooleanValue("login")) {
            shareContent.setShare_status("1");
            shareContent.setWeixin_url(forum.getDetail_wechat_link() + "&smid=" + UserInfoCache.getInstance(context).getUserInfo("fxid") +
                    "&agent_id=" + UserInfoCache.getInstance(context).getUserInfo("agent_id"));
        } else {
            shareContent.setShare_status("0");
            shareContent.setWeixin_url(forum.getDetail_wechat_link());
        }
        shareContent.setType(type);
        shareContent.setForumType(forumType);
        FragmentManager fragmentManager = getSupportFragmentManager();
        ShareDialog shareDialog = new ShareDialog();
        // DialogFragment.show only commits a fragment transaction, so setData on the next line
        // still runs before the dialog's views are created.
        shareDialog.show(fragmentManager, null);
        shareDialog.setData(shareContent);
    }

    /**
     * position must be a valid index into reportTypes. The reason's id and title are sent as type
     * and content. With an empty list, only the key and the post id are sent.
     */
    private void reportItem(int position) {
        Map<String, Object> params = new HashMap<>();
        params.put("key", UserInfoCache.getInstance(context).getUserInfo("key"));

        if (forum != null) {
            params.put("id", forum.getId());
        }
        if (reportTypes != null && reportTypes.size() > 0) {
            params.put("type", reportTypes.get(position).getId());
            params.put("content", reportTypes.get(position).getTitle());
        }

        new ApiClient().post("https://web.sample-app.example/xfapi/index.php?act=dynamic_report&op=report", params, new ApiClient.ApiCallback() {
            @Override
            public void onError(String msg) {
                super.onError(msg);
            }

            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject json = JSON.parseObject(result);
                    if (!result.contains("error")) {
                        // Success means is_success equals 1. Any other value, or a missing key,
                        // shows the failure toast.
                        boolean isSuccess = json.getJSONObject("datas").getIntValue("is_success") == 1;
                        if (isSuccess) {
                            ToastUtils.showShort(context, "举报成功");
                        } else {
                            ToastUtils.showShort(context, "举报失败");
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

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean ret = false;
        // Back first leaves fullscreen video, then steps back through the WebView history, and
        // only then closes the screen. The key is consumed in all three cases.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (customView != null) {
                    hideCustomView();
                } else if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
                ret = true;
                break;
            default:
                // Every other key gets the default handling.
                ret = super.onKeyUp(keyCode, event);
        }
        return ret;
    }

    @Override
    protected void onPause() {
        // The page is reloaded on every pause. onResume then fetches the details and loads the
        // detail URL again, so a pause and resume loads the page twice.
        webView.reload();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetching on every resume refreshes counts and flags after visits to other screens, such
        // as the comment screen, and after a login.
        loadDetail();
    }
}
