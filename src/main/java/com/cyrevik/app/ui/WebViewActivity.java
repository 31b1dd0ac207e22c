/*
 * Hosts a WebView that loads the "url" intent extra, with JavaScript on and two native objects
 * exposed to page scripts. CustomWebViewClient loads links on the starting host inside the view,
 * hands phone, mail, map and other-host http(s) links to external apps, and closes the screen for
 * two specific route strings. FileChooserChromeClient turns page file pickers into
 * startActivityForResult calls, and onActivityResult hands the chosen file back to the pending
 * callback. The page's "android" object can open a share dialog built from JSON it passes in. The
 * WebView sits in a static field, and onDestroy clears that field only while it still points at
 * this instance's view.
 */
package com.cyrevik.app.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.umeng.analytics.MobclickAgent;
import com.cyrevik.app.ActivityStack;
import com.cyrevik.app.R;
import com.cyrevik.app.activity.BaseActivity;
import com.cyrevik.app.domain.ShareContent;
import com.cyrevik.app.utils.CommonUtils;
import com.cyrevik.app.utils.DateUtils2;
import com.cyrevik.app.utils.NativeWebBridge;
import com.cyrevik.app.widget.ShareDialog;

public class WebViewActivity extends BaseActivity {

    /**
     * Shared by all instances: set in onCreate, read by the inner clients and back handling, and
     * cleared in onDestroy only by the activity that owns the view.
     */
    public static WebView webView;
    /**
     * The starting page, also reloaded by the reload button and used by isPageHost as the
     * reference host and scheme.
     */
    private String url = "";
    private LinearLayout errorLayout;
    private Button reloadButton;


    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        // When the extra is missing or empty, the settings, bridges and clients below are skipped,
        // but the image and layer settings and loadUrl still run with that value.
        url = getIntent().getStringExtra("url");
        if (!TextUtils.isEmpty(url)) {
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);// 设置缓存模式
            webView.getSettings().setSupportZoom(false);// 不支持缩放
            webView.getSettings().setAllowFileAccess(true);// 设置可以使用本地文件
            webView.getSettings().setAllowFileAccess(true);
            webView.getSettings().setUserAgentString("xinghe_Android");
            webView.getSettings().setAllowContentAccess(true);
            //本地网页与js交互对象对应关系
            webView.addJavascriptInterface(new NativeWebBridge(WebViewActivity.this, webView), "YiJia");
            // Exposes AndroidJsInterface to page scripts as "android", so a page can call
            // android.showToast with a JSON string.
            webView.addJavascriptInterface(new AndroidJsInterface(this),"android");//注册
            /**
             * 监听事件
             */
            webView.setWebViewClient(new CustomWebViewClient());
//            监听图片上传
            webView.setWebChromeClient(new FileChooserChromeClient());
        }
        // Below KitKat, images are held back during loading and switched on in onPageFinished, so
        // text appears first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.getSettings().setLoadsImagesAutomatically(true);
        } else {
            webView.getSettings().setLoadsImagesAutomatically(false);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Forces software rendering for the whole view on Honeycomb and later.
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        webView.loadUrl(url);

    }

    /**
     * 显示分享dialog
     *
     * @param args
     */
    private void showShareDialog(String args) {
        // Parses the JSON from the page into a ShareContent, with msg_type choosing the keys: "2"
        // builds a ride post, "1" an ad, "1000" takes content as given, and anything else is
        // treated as a class-based post. A parse failure or a missing array throws, and the catch
        // below prints it, so no dialog appears.
        String msg_title = null, imageUrl = null, text = null, id = "", url = "";

        ShareContent shareContent = new ShareContent();
        try {
            JSONObject data = JSON.parseObject(args);
            String info_type = data.getString("msg_type");
            id = data.getString("id");

            // For ride posts, the first "img" entry is the image, falling back to "member_img"
            // when the array is empty. For example, info_type "1" with origin A and destination B
            // gives 车找人,从A到B followed by DateUtils2.getTime of departure_time; an info_type other
            // than "1" or "2" leaves text null.
            if ("2".equals(info_type)) {
                String areax = data.getString("areax");
                JSONArray jsonImg = data.getJSONArray("img");
                if (jsonImg.size() != 0) {
                    imageUrl = jsonImg.getString(0);

                } else {
                    imageUrl = data.getString("member_img");

                }
                if ("1".equals(data.getString("info_type"))) {
                    text = "车找人" + "," + "从" + data.getString("origin") + "到" + data.getString("destination")
                            + DateUtils2.getTime(data.getString("departure_time"));
                } else if ("2".equals(data.getString("info_type"))) {
                    text = "人找车" + "," + "从" + data.getString("origin") + "到" + data.getString("destination")
                            + DateUtils2.getTime(data.getString("departure_time"));
                }

                // carp_type "1" labels the title long-distance and any other value same-city. The
                // title is prefixed with areax, or with a fixed platform name when areax is null
                // or empty.
                String carp_type = data.getString("carp_type");
                String carp_type_text = "";
                if ("1".equals(carp_type)) {
                    carp_type_text = "长途拼车";

                } else {
                    carp_type_text = "同城拼车";
                }
                if (areax == null || areax.equals("")) {

                    msg_title = "星河信息平台" + carp_type_text;
                } else {
                    msg_title = areax + "信息平台" + carp_type_text;
                }
                url = data.getString("detail");


            } else if ("1".equals(info_type)) {
                // Ads read their area, text, images, category and link from adver_-prefixed keys;
                // an empty image array leaves imageUrl null.
                String areax = data.getString("adver_areax");
                text = data.getString("adver_content");
                JSONArray jsonImg = data.getJSONArray("adver_img");
                if (jsonImg.size() != 0) {
                    imageUrl = jsonImg.getString(0);

                } else {
                    imageUrl = null;

                }
                if (areax == null || areax.equals("")) {

                    msg_title = "星河信息平台" + data.getString("adver_class_name");
                } else {
                    msg_title = areax + "信息平台" + data.getString("adver_class_name");
                }
                url = data.getString("adver_detail");
            } else if ("1000".equals(info_type)) {
                // Uses title, imgurl, content and detail exactly as sent.
                msg_title = data.getString("title");
                imageUrl = data.getString("imgurl");
                text = data.getString("content");
                url = data.getString("detail");

            } else {
                // Any other msg_type reads the plain keys and is titled from class_name.
                String areax = data.getString("areax");
                text = data.getString("content");
                JSONArray jsonImg = data.getJSONArray("img");
                if (jsonImg.size() != 0) {
                    imageUrl = jsonImg.getString(0);

                } else {
                    imageUrl = null;

                }
                if (areax == null || areax.equals("")) {

                    msg_title = "星河信息平台" + data.getString("class_name");
                } else {
                    msg_title = areax + "信息平台" + data.getString("class_name");
                }
                url = data.getString("detail");

            }

            // These fields are filled for every msg_type; the type "car" and forum type 2 are
            // fixed.
            shareContent.setId(id);
            shareContent.setTitle(msg_title);
            shareContent.setInfo_type(info_type);
            shareContent.setShare_id(data.getString("share_id"));
            shareContent.setShare_status(data.getString("share_status"));
            shareContent.setWeixin_url(data.getString("weixin_detail"));
            shareContent.setText(text);
            shareContent.setImageUrl(imageUrl);
            shareContent.setUrl(url);
            shareContent.setType("car");
            shareContent.setForumType(2);
            ShareDialog shareDialog = new ShareDialog();
            // The dialog is shown first and receives its data afterwards through setData.
            shareDialog.show(getSupportFragmentManager(), null);
            shareDialog.setData(shareContent);

        } catch (Exception e) {
            e.printStackTrace();
        }


    }


    public void backClick() {
        // WebView calls must run on the UI thread, so this posts there and can be called from any
        // thread. Back first walks page history and finishes only at the first page.
        WebViewActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Lollipop and later use request code 100 with the Uri[] callback; older versions use 101
        // with the single-Uri callback, matching the codes FileChooserChromeClient starts with.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Uri[] results = null;
            if (requestCode == 100) {
                if (null == uploadCallbackLollipop) {
                    return;
                }

                // parseResult yields null for a cancel or missing data, which tells the page
                // nothing was chosen. The callback is then cleared so a later chooser can register
                // a new one.
                results = WebChromeClient.FileChooserParams.parseResult(resultCode, intent);
                uploadCallbackLollipop.onReceiveValue(results);
                uploadCallbackLollipop = null;

            }
        } else {
            if (requestCode == 101) {
                if (null == uploadCallback) return;
                // A cancelled pick or a missing intent sends null back to the page.
                Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();
                uploadCallback.onReceiveValue(result);
                uploadCallback = null;
            } else {
                // Below Lollipop, any request code other than 101 shows this toast.
                Toast.makeText(WebViewActivity.this, "Failed to Upload Image", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Pending chooser callbacks: each one is answered once and then nulled. The raw type lets the
     * untyped openFileChooser overload store its callback here.
     */
    private ValueCallback uploadCallback;
    // >= android 5.0
    private ValueCallback<Uri[]> uploadCallbackLollipop;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);

        // Assigned before initWebView, which works through the static field.
        webView = (WebView) findViewById(R.id.mwebview);

        errorLayout = (LinearLayout) findViewById(R.id.error);
        reloadButton = (Button) findViewById(R.id.re_loading);
        // Hides the error panel and reloads the starting url, not the page that failed.
        reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                errorLayout.setVisibility(View.GONE);
                webView.loadUrl(url);
            }
        });
        initWebView();
    }


    //自定义webview能监听图片上传
    public class FileChooserChromeClient extends WebChromeClient {
        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            uploadCallback = uploadMsg;
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("image/*");
            startActivityForResult(Intent.createChooser(intent, "File Chooser"), 101);
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            uploadCallback = uploadMsg;
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("image/*");
            startActivityForResult(Intent.createChooser(intent, "File Chooser"), 101);
        }

        public void openFileChooser(ValueCallback valueCallback, String acceptType) {
            uploadCallback = valueCallback;
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("*/*");
            startActivityForResult(Intent.createChooser(intent, "File Browser"), 101);
        }

        // For Android >= 5.0
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
            // A request that is still open is answered with null first, since WebView expects
            // every callback to get exactly one value.
            if (uploadCallbackLollipop != null) {
                uploadCallbackLollipop.onReceiveValue(null);
                uploadCallbackLollipop = null;
            }
            uploadCallbackLollipop = filePathCallback;

            // The intent is built from the page's accepted types. If no app can handle it, the
            // callback is dropped and false tells WebView no chooser was shown.
            Intent intent = fileChooserParams.createIntent();
            try {
                startActivityForResult(intent, 100);
            } catch (ActivityNotFoundException e) {
                uploadCallbackLollipop = null;
                Toast.makeText(WebViewActivity.this, "Cannot Open File Chooser", Toast.LENGTH_LONG).show();
                return false;
            }
            return true;
        }


        // 监听Alert
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            return super.onJsAlert(view, url, message, result);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }

    }

    /**
     * 监听web事件
     */
    public class CustomWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Runs only while ActivityStack reports a WebViewActivity: it switches images on for
            // the pre-KitKat path and hides the loading indicator.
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
            // Shows the loading indicator at each page start, behind the same guard.
            if (ActivityStack.isActivityExist(WebViewActivity.class))
                showLoading("加载中......");


        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // The method always returns true, so WebView never navigates by itself. Phone, mail
            // and map links open externally. A URL containing either of the two index.php route
            // strings closes the screen.
            if (url.startsWith("tel:")
                    || url.startsWith("mailto:") || url.startsWith("geo:")) {
                openExternal(url);
            } else if (url
                    .contains("index.php?r=mine/index")
                    || url
                    .contains("index.php?r=site%2Findex&tm"))
                finish();
            else {
                // Other http(s) links load in this view only when isPageHost passes and otherwise
                // open externally; any other scheme is ignored.
                if (url.startsWith("http:") || url.startsWith("https:")) {
                    if (isPageHost(url)) {
                        view.loadUrl(url);
                    } else {
                        openExternal(url);
                    }
                }
            }

            return true;

        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, final String failingUrl) {
            super.onReceivedError(view, errorCode, description,

                    failingUrl);
            // In both branches the failed content is replaced by an empty page. The error panel
            // with its reload button appears only when CommonUtils reports no network.
            if (!CommonUtils.isNetWorkConnected(WebViewActivity.this)) {
                errorLayout.setVisibility(View.VISIBLE);
                webView.loadDataWithBaseURL(null, "", "text/html",
                        "utf-8", null);
            } else {
                webView.loadDataWithBaseURL(null, "", "text/html",
                        "utf-8", null);
            }

        }
    }

    private boolean isPageHost(String link) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        Uri start = Uri.parse(url);
        Uri target = Uri.parse(link);
        return start.getHost() != null && start.getHost().equalsIgnoreCase(target.getHost())
                && ("https".equalsIgnoreCase(target.getScheme()) || TextUtils.equals(start.getScheme(), target.getScheme()));
    }

    private void openExternal(String link) {
        try {
            // If no app handles the link, the exception is printed and the link is dropped.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // Looks up this activity's own view, since the static field may already point at a newer
        // instance's view.
        WebView own = (WebView) findViewById(R.id.mwebview);
        if (webView == own) {
            webView = null;
        }
        // The static reference was cleared above only when it pointed at this view; the view is
        // destroyed either way.
        if (own != null) {
            own.destroy();
        }
        super.onDestroy();
        hideLoading();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key walks page history before falling back to default back handling.
        if (webView.canGoBack() && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            webView.goBack();
            return true;
        } else
            return super.onKeyDown(keyCode, event);
    }

    /**
     * 与页面交互
     */
    public class AndroidJsInterface{
        /**
         * Used for the login check and as the source of the login intent.
         */
        Context context;


        public AndroidJsInterface(Context context) {
            this.context = context;

        }

        /**
         * Page scripts call this on a WebView background thread, not the UI thread. Despite its
         * name, it passes content to showShareDialog when CommonUtils.checkLogin succeeds, and
         * otherwise starts LoginActivity.
         */
        @JavascriptInterface
        public void showToast(String content) {
            if(CommonUtils.checkLogin(context)){
                showShareDialog(content);
            }
            else {
                startActivity(new Intent(context,LoginActivity.class));

            }

        }
    }



    @Override
    protected void onPause() {
        super.onPause();
        // The page name is the inherited title; page end here pairs with page start in onResume.
        MobclickAgent.onPageEnd(title);
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(title);
        MobclickAgent.onResume(this);
    }
}
