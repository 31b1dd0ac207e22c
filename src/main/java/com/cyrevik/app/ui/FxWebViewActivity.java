/*
 * Shows the page named by the "url" extra in a WebView with JavaScript on, caching off and a fixed
 * user agent. Alongside the page load it fetches share data as a raw JSON string. Tapping the
 * title view turns that string into a ShareContent and opens ShareDialog. The back arrow and the
 * back key step through WebView history before closing the screen. Following a link hides the
 * title view, and going back shows it again. onActivityResult hands file-chooser results to the
 * pending upload callback that matches the request code.
 */
package com.cyrevik.app.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.easemob.util.NetUtils;
import com.umeng.analytics.MobclickAgent;
import com.cyrevik.app.ActivityStack;
import com.cyrevik.app.R;
import com.cyrevik.app.activity.BaseActivity;
import com.cyrevik.app.domain.ShareContent;
import com.cyrevik.app.http.ApiClient;
import com.cyrevik.app.ui.user.UserInfoCache;
import com.cyrevik.app.utils.DateUtils2;
import com.cyrevik.app.utils.StringUtils;
import com.cyrevik.app.widget.ShareDialog;

public class FxWebViewActivity extends BaseActivity {
    private Context context;
    /**
     * Starts empty and is replaced by the intent extra in initWebView. The reload button reloads
     * this starting address, not the page that failed.
     */
    private String currentUrl = "";
    /**
     * Static, so each onCreate overwrites it with that instance's view, and the listeners and
     * client below all reach the view through this field.
     */
    public static WebView webView;
    private LinearLayout errorLayout;
    private Button reloadButton;
    /**
     * Upload callback for versions below Lollipop, which receives one Uri. It is cleared after a
     * result is delivered.
     */
    private ValueCallback uploadMessage;
    /**
     * Upload callback for Lollipop and later, which receives a Uri array. It is cleared after each
     * request-code-100 result.
     */
    private ValueCallback<Uri[]> uploadMessageAboveL;
    private ImageView backButton;
    private TextView titleView;
    /**
     * Raw response body from requestShareInfo. It stays null until that request succeeds, so a tap
     * on the title before then shows the no-data toast.
     */
    private String shareInfo;

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        // May be null when the extra is missing. StringUtils.isEmpty below guards the load that
        // comes with the share request.
        currentUrl = getIntent().getStringExtra("url");
        webView.getSettings().setJavaScriptEnabled(true); // 支持js
        // 设置缓存模式
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // 设置是否支持缩放
        webView.getSettings().setSupportZoom(false);
        // 设置webView是否支持文件访问
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAllowFileAccess(true);
        // Replaces the whole user agent string, so pages see only this fixed value.
        webView.getSettings().setUserAgentString("yjsb");
        webView.getSettings().setAllowContentAccess(true);
        webView.setWebViewClient(new MyWebViewClient());
        webView.setWebChromeClient(new WebChromeClient());

        webView.loadUrl(currentUrl);
        // KitKat and later load images with the page. Older versions start with image loading off,
        // and onPageFinished is where it may be switched back on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.getSettings().setLoadsImagesAutomatically(true); //支持自动加载图片
        } else {
            webView.getSettings().setLoadsImagesAutomatically(false);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Draws the WebView in software rather than with hardware acceleration.
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        // Share data is fetched only when a start URL was given. Otherwise shareInfo stays null.
        if (!StringUtils.isEmpty(currentUrl)) {
            webView.loadUrl(currentUrl);
            requestShareInfo();
        }
    }

    /**
     * Asynchronous and fired once per initWebView. A failure falls to ApiCallback's default
     * handling, so shareInfo stays null and the title tap only shows a toast.
     */
    private void requestShareInfo() {
        ApiClient cline = new ApiClient();
        String url = "https://wxapi.company.example/v1/share-info-adver/0?unionid=test";
        cline.get(url, new ApiClient.ApiCallback() {
            @Override
            public void onError(String error) {
                super.onError(error);
            }

            @Override
            public void onSuccess(String result) {
                shareInfo = result;
            }
        });
    }

    /**
     * Picks fields by msg_type: "2" is a carpool post, "1" an advert, "1000" a ready-made title,
     * image and text, and anything else a general post titled by class_name. For example, msg_type
     * "2", info_type "1", carp_type "1" and areax "X" give the title "X信息平台长途拼车" and text starting
     * "车找人,从". An info_type other than "1" or "2" leaves text null.
     */
    private void showShareDialog(String shareInfo) {
        ShareContent content = new ShareContent();
        String text = null;
        String img = null;
        String url;
        String title;
        JSONObject json = null;
        JSONArray ja = null;
        try {
            json = JSON.parseObject(shareInfo);
            String msg_type = json.getString("msg_type");
            String share_id = json.getString("id");
            if ("2".equals(msg_type)){
                String cityName = json.getString("areax");
                ja = json.getJSONArray("img");
                // A missing "img" key makes ja null. The exception that follows ends in the catch
                // below, and no dialog is shown.
                if (ja.size() != 0) {
                    img = ja.getString(0);
                }else {
                    img = json.getString("member_img");
                }
                if ("1".equals(json.getString("info_type"))){
                    text = "车找人,从" + json.getString("origin") + "到" + json.getString("destination") + DateUtils2.getTime(json.getString("departure_time"));
                }else if ("2".equals(json.getString("info_type"))){
                    text = "人找车,从" + json.getString("origin") + "到" + json.getString("destination") + DateUtils2.getTime(json.getString("departure_time"));
                }
                String str = "";
                if ("1".equals(json.getString("carp_type"))){
                    str = "长途拼车";
                }else {
                    str = "同城拼车";
                }
                // A missing or empty area falls back to the generic platform name in front of the
                // carpool kind.
                if (cityName != null && !cityName.equals("")){
                    title = cityName + "信息平台" + str;
                }else {
                    title = "示例应用信息平台" + str;
                }

                url = json.getString("detail");
            }else if ("1".equals(msg_type)){
                String cityName = json.getString("adver_areax");
                text = json.getString("adver_content");
                ja = json.getJSONArray("adver_img");
                if (ja.size() != 0) {
                    img = ja.getString(0);
                }else {
                    img = null;
                }
                if (cityName != null && !cityName.equals("")){
                    title = cityName + "信息平台" + json.getString("adver_class_name");
                }else {
                    title = "示例应用信息平台" + json.getString("adver_class_name");
                }
                url = json.getString("adver_detail");
            }else if ("1000".equals(msg_type)){
                title = json.getString("title");
                img = json.getString("imgurl");
                text = json.getString("content");
                url = json.getString("detail");
            }else{
                String cityName = json.getString("areax");
                text = json.getString("content");
                ja = json.getJSONArray("img");
                if (ja.size() != 0) {
                    img = ja.getString(0);
                }else {
                    img = null;
                }
                if (cityName != null && !cityName.equals("")){
                    title = cityName + "信息平台" + json.getString("class_name");
                }else {
                    title = "示例应用信息平台" + json.getString("class_name");
                }
                url = json.getString("detail");
            }
            content.setTitle(title);
            content.setId(share_id);
            content.setInfo_type(msg_type);
            content.setShare_id(json.getString("share_id"));
            content.setShare_status(json.getString("share_status"));
            // The added parameters start with "&", so weixin_detail is expected to carry a query
            // string already. The user's fxid and agent_id come from UserInfoCache.
            content.setWeixin_url(json.getString("weixin_detail") + "&smid=" + UserInfoCache.getInstance(context).getUserInfo("fxid") + "&agent_id=" + UserInfoCache.getInstance(context).getUserInfo("agent_id"));
            content.setText(text);
            content.setImageUrl(img);
            content.setUrl(url);
            content.setType("car");
            content.setForumType(2);
            ShareDialog goodsDialog = new ShareDialog();
            goodsDialog.show(getSupportFragmentManager(), null);
            goodsDialog.setData(content);

        } catch (Exception e) {
            // Any failure while parsing or building the content is only logged, and the tap then
            // does nothing visible.
            e.printStackTrace();
        }
    }


    /**
     * Request code 100 serves Lollipop and later, and 101 serves older versions.
     */
    @SuppressLint("NewApi")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (requestCode == 100) {
                if (uploadMessageAboveL != null) {
                    // parseResult yields null on a cancel. The callback is still invoked, because
                    // the WebView waits for an answer before it will open another chooser.
                    uploadMessageAboveL.onReceiveValue(WebChromeClient.FileChooserParams
                            .parseResult(resultCode, data));
                }
                // Cleared even when no callback was pending, so a stale one is never answered
                // twice.
                uploadMessageAboveL = null;
            }
        } else {
            if (requestCode == 101) {
                if (uploadMessage != null) {
                    Uri uri = null;
                    // The Uri stays null when the chooser was cancelled or returned no data.
                    if (data != null && resultCode == RESULT_OK) {
                        uri = data.getData();
                    }
                    uploadMessage.onReceiveValue(uri);
                    uploadMessage = null;
                }
            } else {
                // On older versions, any request code other than 101 shows this toast.
                showToast2("Failed to Upload Image");
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fxweb);
        context = this;
        titleView = (TextView) findViewById(R.id.tv_fx);
        backButton = (ImageView) findViewById(R.id.iv_back);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Steps back through WebView history first. The screen closes only when there is
                // nothing left to go back to.
                if (webView.canGoBack()) {
                    webView.goBack();
                    // Following a link hides the title view, so going back shows it again.
                    titleView.setVisibility(View.VISIBLE);
                } else {
                    finish();
                }

            }
        });
        titleView.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View view) {
                // Empty until the share request has succeeded.
                if (!StringUtils.isEmpty(shareInfo)){
                    showShareDialog(shareInfo);
                }else {
                    showToast2("暂无数据");
                }
            }
        });

        webView = (WebView) findViewById(R.id.mwebview);

        errorLayout = (LinearLayout) findViewById(R.id.error);
        reloadButton = (Button) findViewById(R.id.re_loading);
        reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                errorLayout.setVisibility(View.GONE);
                // Reloads the starting URL held in currentUrl, whatever page failed.
                webView.loadUrl(currentUrl);
            }
        });
        initWebView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        hideLoading();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isExit = false;
        // Only the back key with history left is handled here and reports true. Every other key
        // goes to the default handling.
        if (webView.canGoBack() && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            webView.goBack();
            titleView.setVisibility(View.VISIBLE);
            isExit = true;
        } else {
            isExit = super.onKeyDown(keyCode, event);
        }
        return isExit;
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(title);
        MobclickAgent.onPause(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(title);
        MobclickAgent.onResume(this);
    }

    public class MyWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // The loading indicator is hidden, and images switched on, only while ActivityStack
            // reports a WebViewActivity instance.
            if (ActivityStack.isActivityExist(WebViewActivity.class)) {
                if (!webView.getSettings().getLoadsImagesAutomatically()) {
                    webView.getSettings().setLoadsImagesAutomatically(true);
                }
                hideLoading();
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // The loading indicator appears under the same ActivityStack check as onPageFinished,
            // so it is shown and hidden in pairs.
            if (ActivityStack.isActivityExist(WebViewActivity.class)) {
                showLoading("加载中......");
            }
        }

        /**
         * 当页面加载出错时会调用该方法
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Without a network the error layout and its reload button are shown. In both branches
            // the page is replaced with an empty document, so the WebView's own error page does
            // not appear.
            if (!NetUtils.hasNetwork(FxWebViewActivity.this)) {
                errorLayout.setVisibility(View.VISIBLE);
                webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            } else {
                webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            }

        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true for every URL stops the WebView from loading links by itself. http
            // and https links are loaded here and hide the share title, and any other scheme is
            // dropped.
            if (url.startsWith("http:") || url.startsWith("https:")) {
                view.loadUrl(url);
               titleView.setVisibility(View.GONE);
            }
            return true;
        }

    }

}
