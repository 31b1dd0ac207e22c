/*
 * Shows one carpool listing: it reads a listing id and info type from the launching intent,
 * fetches the listing as JSON, keeps the parsed data in carDetail and loads the listing's detail
 * page URL into an embedded WebView. The heart icon toggles a favourite through add and unfavorite
 * requests, with the collected flag and the listing's isCollect value shared between loading,
 * adding and cancelling. The share icon fills a ShareContent and opens ShareDialog. The phone
 * button requests call permission, and the callbacks annotated with request code 100 either open
 * the dialer or offer a settings dialog. Back navigation walks the WebView history before leaving
 * the screen.
 */
package com.cyrevik.app.ui.car;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.phillipcalvin.iconbutton.IconButton;
import com.yanzhenjie.alertdialog.AlertDialog;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionNo;
import com.yanzhenjie.permission.PermissionYes;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;
import com.cyrevik.app.ActivityStack;
import com.cyrevik.app.HttpHelper;
import com.cyrevik.app.R;
import com.cyrevik.app.activity.BaseActivity;
import com.cyrevik.app.bean.CarDetail;
import com.cyrevik.app.domain.ShareContent;
import com.cyrevik.app.http.ApiClient;
import com.cyrevik.app.http.HttpCallBuilder;
import com.cyrevik.app.http.callback.JsonCallback;
import com.cyrevik.app.ui.LoginActivity;
import com.cyrevik.app.ui.MoreFindActivity;
import com.cyrevik.app.ui.user.UserInfoCache;
import com.cyrevik.app.utils.CommonUtils;
import com.cyrevik.app.utils.DateUtils2;
import com.cyrevik.app.utils.ToastUtils;
import com.cyrevik.app.widget.ShareDialog;

import java.util.List;

import okhttp3.Call;

import org.apache.http.Header;

/**
 * 车辆详细信息页
 */
public class CarDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Holds this activity so the anonymous callbacks can start activities and show toasts with it.
     */
    private Context context;

    private WebView webView;
    private IconButton phoneButton;

    /**
     * Filled from the "id" extra in onCreate and used in the detail request, the share-info
     * request and the extra passed to MoreFindActivity.
     */
    private String id = "";
    private String unionId;
    /**
     * Copied unchanged into ShareContent; the share title is chosen from carDetail's own info type
     * instead.
     */
    private String infoType;
    private ImageView heartView, shareView;

    /**
     * Set to true once the server reports a favourite; onClick uses it to pick cancelCollect or
     * collect for the heart icon.
     */
    private boolean collected = false;

    /**
     * Stays null until loadDetail gets a response with code 200; onClick checks it first, and
     * share, collect, cancelCollect and dialPhone all read it.
     */
    private CarDetail.Cardata carDetail;


    /**
     * Ties the loading indicator to page loads and turns link taps into MoreFindActivity launches
     * instead of in-page navigation.
     */
    public class DetailWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            // The loading indicator is only touched while ActivityStack still reports this
            // activity class, so late callbacks do not act on a screen that has gone.
            if (ActivityStack.isActivityExist(CarDetailActivity.class)) {
                // Before KitKat, initViews turns automatic image loading off, so images are
                // fetched only after the page text has finished loading.
                if (!webView.getSettings().getLoadsImagesAutomatically()) {
                    webView.getSettings().setLoadsImagesAutomatically(true);
                }
                hideLoading();
            }

        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

            if (ActivityStack.isActivityExist(CarDetailActivity.class))
                showLoading("加载中......");

        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);

            // In both branches the page is replaced by an empty HTML document, so the failed page
            // is not left on screen.
            if (!CommonUtils.isNetWorkConnected(CarDetailActivity.this)) {
                webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            } else {
                webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Any http or https link opens MoreFindActivity with this listing's id and info type
            // "2". Because every URL returns true, the WebView never navigates by itself, and
            // links with other schemes do nothing.
            if (url.startsWith("http:") || url.startsWith("https:")) {
                context.startActivity(new Intent(context, MoreFindActivity.class).putExtra("id", id).putExtra("info_type", "2"));
            }
            return true;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_detail);

        context = CarDetailActivity.this;
        // Read before initViews and loadDetail because the detail request URL is built from it.
        id = getIntent().getStringExtra("id");
        infoType = getIntent().getStringExtra("info_type");

        // initViews must run before loadDetail, because the response handler writes to heartView
        // and webView.
        initViews();
        loadDetail();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the first one right after onCreate.
        loadShareInfo();

    }

    /**
     * Sends a share-info request for this listing with info type 2. Both response handlers are
     * empty, so nothing from the reply reaches the screen.
     */
    private void loadShareInfo() {
        RequestParams params = new RequestParams();
        params.put("info_type", 2);
        params.put("info_id", id);
        String key = UserInfoCache.getInstance(context).getUserInfo("key");
        // Returns early when the stored key is null or empty, so logged-out users send no request.
        if ("".equals(key) || key == null) return;
        key = UserInfoCache.getInstance(context).getUserInfo("key");
        params.put("key", key);
        String param = params.toString();
        HttpHelper.get("https://app.example/xfapi/index.php?act=shareinfo&op=index", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {

            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {

            }
        });
    }

    private void loadDetail() {
        // Both the error and the response path hide this indicator again.
        showLoading("加载中...");

        String key = "";
        // For logged-out users the key stays empty, so the URL ends in "key=" with no value.
        if (CommonUtils.checkLogin(context)) {
            key = UserInfoCache.getInstance(context).getUserInfo("key");
        }
        String url = "https://app.example/xfapi/index.php?act=car_pool&op=detail&id=" + id + "&key=" + key;
        HttpCallBuilder.get().url(url).build().execute(new JsonCallback<CarDetail>() {
            @Override
            public void onError(Call call, Exception e, int id) {
                hideLoading();
            }

            @Override
            public void onResponse(CarDetail response, int id) {
                hideLoading();
                // Only code 200 stores the data. Any other code just hides the loading indicator
                // and leaves carDetail null, so later taps keep showing the wait message.
                if (response.getCode() == 200) {
                    carDetail = response.getDatas();

                    // A nonzero isCollect means the listing is a favourite, and the same number is
                    // what cancelCollect sends as the favourite id. For example, isCollect 37
                    // gives collected true, a filled heart, and a later cancel request with id=37.
                    if (carDetail.getIsCollect() != 0) {
                        collected = true;
                        heartView.setImageResource(R.drawable.icon_car_heart);
                    }

                    // Loads the server-given detail URL; DetailWebViewClient then shows and hides
                    // the loading indicator for it.
                    webView.loadUrl(carDetail.getDetail());
                }
            }
        });

    }


    /**
     * Adds the listing to the favourites. The user key, the listing id and a fixed category are
     * encoded into a query string and appended to the add URL.
     */
    private void collect() {
        RequestParams params = new RequestParams();
        params.put("key", UserInfoCache.getInstance(context).getUserInfo("key"));
        params.put("info_id",carDetail.getId());
        params.put("category_id","155");
        String param = params.toString();
        ApiClient client = new ApiClient();
        client.get("https://app.example/xfapi/index.php?act=collect&op=add&"+param, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String result) {
                JSONObject jsonObject = null;
                try {
                    jsonObject = JSON.parseObject(result);
                    // Success is judged by whether the raw reply text contains "error". On
                    // success, the integer in datas replaces isCollect, so a later cancel sends
                    // that value.
                    if (!result.contains("error")) {
                        collected = true;
                        carDetail.setIsCollect(jsonObject.getInteger("datas"));
                        heartView.setImageResource(R.drawable.icon_car_heart);
                        showToast2("收藏成功");
                    } else {
                        // Error replies carry their message in datas.error, which is shown as is.
                        String clientStr = jsonObject.getJSONObject("datas").getString("error");
                        showToast2(clientStr);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    showToast2("收藏失败，请稍候再试...");
                }
            }

            @Override
            public void onError(String message) {
                // Transport errors only go to the default ApiCallback handling; no toast is shown
                // here.
                super.onError(message);
            }
        });
    }

    private void initViews() {
        unionId = UserInfoCache.getInstance(context).getUserInfo("unionid");

        webView = (WebView) findViewById(R.id.webview);
        // JavaScript is on and caching is off, so each visit fetches the detail page again.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setAllowFileAccess(true);

        webView.getSettings().setAllowFileAccess(true);
        // Replaces the whole default user agent with this fixed string, so the page sees only that
        // value.
        webView.getSettings().setUserAgentString("yjsb");

        webView.getSettings().setAllowContentAccess(true);
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient());
        // Only the last client set stays active, so DetailWebViewClient receives all page events.
        webView.setWebViewClient(new DetailWebViewClient());

        // Pairs with onPageFinished: on older devices images stay off until the first page
        // finishes loading.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.getSettings().setLoadsImagesAutomatically(true);
        } else {
            webView.getSettings().setLoadsImagesAutomatically(false);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, (Paint) null);
        }

        heartView = (ImageView) findViewById(R.id.iv_heart);
        shareView = (ImageView) findViewById(R.id.iv_share);


        findViewById(R.id.btn_phone).setOnClickListener(this);
        phoneButton = ((IconButton) findViewById(R.id.btn_phone));

        // The phone, heart and share views all go to onClick, which dispatches on the view id.
        phoneButton.setOnClickListener(this);
        heartView.setOnClickListener(this);
        shareView.setOnClickListener(this);
    }

    /**
     * Removes the favourite by sending isCollect, as set by loadDetail or collect, as the id.
     */
    private void cancelCollect() {

        RequestParams params = new RequestParams();
        params.put("key", UserInfoCache.getInstance(context).getUserInfo("key"));
        params.put("id", carDetail.getIsCollect());
        HttpHelper.get("https://app.example/xfapi/index.php?act=collect&op=unfavorite", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String responseString = new String(responseBody);
                JSONObject jsonObject = null;
                try {
                    jsonObject = JSON.parseObject(responseString);

                    // As in collect, an error is spotted by a substring check. Success also needs
                    // datas to be true; otherwise a failure toast is shown and collected keeps its
                    // value.
                    if (!responseString.contains("error")) {//请求结果判断
                        if (jsonObject.getBoolean("datas")) {
                            collected = false;
                            heartView.setImageResource(R.drawable.icon_car_unheart);

                            Toast.makeText(context, "取消成功", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(context, "取消失败，请稍候再试...", Toast.LENGTH_SHORT).show();
                        }

                    } else {
                        String errorStr = jsonObject.getJSONObject("datas").getString("error");
                        Toast.makeText(context, errorStr, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(context, "取消失败，请稍候再试...", Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Network or HTTP failures show the not-connected string resource.
                Toast.makeText(context, context.getResources().getString(R.string.not_connect_to_server), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The toolbar back button behaves like the hardware back key: it steps back through the
     * WebView history first and leaves the screen only when there is none.
     */
    @Override
    public void back(View view) {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.back(view);
        }
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        // Every action below reads carDetail, so nothing runs until the detail response has been
        // stored.
        if(carDetail == null) {
            ToastUtils.showShort(CarDetailActivity.this, "数据正在加载，请稍后...");
            return;
        }
        switch (v.getId()) {
            case R.id.btn_phone:
                // Request code 100 with callback(this) sends the result to the methods annotated
                // @PermissionYes(100) and @PermissionNo(100).
                AndPermission
                        .with(CarDetailActivity.this)
                        .requestCode(100)
                        .permission(Manifest.permission.CALL_PHONE)
                        .callback(this)
                        .rationale(new RationaleListener() {
                            @Override
                            public void showRequestPermissionRationale(int requestCode, final Rationale rationale) {
                                // The rationale dialog lets the user continue the permission
                                // request with resume or abandon it with cancel.
                                AlertDialog.newBuilder(CarDetailActivity.this)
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
                                        })
                                        .show();
                            }
                        })
                        .start();
                break;
            case R.id.iv_share:
                // Sharing and favouriting need a login. Otherwise LoginActivity opens, and the
                // tapped action is not retried after returning.
                if (CommonUtils.checkLogin(context)) {
                    share();
                } else {
                    startActivity(new Intent(context, LoginActivity.class));
                }
                break;
            case R.id.iv_heart:
                if (CommonUtils.checkLogin(context)) {
                    if (collected) {
                        cancelCollect();
                    } else {
                        collect();
                    }
                } else {
                    startActivity(new Intent(context, LoginActivity.class));
                }
                break;
            default:
                break;
        }
    }

    /**
     * Builds the share payload from carDetail and shows it in ShareDialog.
     */
    private void share() {
        ShareContent shareContent = new ShareContent();

        String img =null;
        // Uses the first listing image, or the member's picture when the image list is empty.
        if(carDetail.getImg().size()!=0){
            img = carDetail.getImg().get(0);
        }else {
            img = carDetail.getMember_img();
        }

        String title = null;
        // Type "1" gives a car-seeks-passengers title and "2" a passenger-seeks-car title; any
        // other type leaves the title null. For example, origin A and destination B give
        // "车找人,从A到B" followed by the formatted departure time.
        if (carDetail.getInfo_type().equals("1")) {
            title = "车找人,从" +
                    carDetail.getOrigin() + "到" +  carDetail.getDestination() +
                    DateUtils2.getTime(carDetail.getDeparture_time());
        }
        else if (carDetail.getInfo_type().equals("2")) {
            title = "人找车,从" +
                    carDetail.getOrigin() + "到" + carDetail.getDestination() +
                    DateUtils2.getTime(carDetail.getDeparture_time());
        }

        shareContent.setId(carDetail.getId());
        shareContent.setInfo_type(infoType);
        shareContent.setShare_id(carDetail.getShare_id());

        String xinxi;
        // carp_type "1" picks the long-distance label; every other value, including null, picks
        // the same-city label.
        if ("1".equals(carDetail.getCarp_type())) {
            xinxi = "长途拼车";

        } else {
            xinxi = "同城拼车";
        }
        if (carDetail.getAreax() == null || carDetail.getAreax().equals("")) {
            // replaceAll removes every literal "null" text from the title.
            shareContent.setTitle(("示例应用信息平台" + xinxi).replaceAll("null", ""));
        } else {
            shareContent.setTitle((carDetail.getAreax() + "信息平台" + xinxi).replaceAll("null", ""));
        }

        shareContent.setText(title);
        shareContent.setImageUrl(img);
        // The WeChat link adds the cached fxid and agent_id to the listing's weixin URL as query
        // parameters.
        String wx_url = carDetail.getWeixin_detail() + "&smid=" + UserInfoCache.getInstance(context).getUserInfo("fxid")
                + "&agent_id=" + UserInfoCache.getInstance(context).getUserInfo("agent_id");
        shareContent.setUrl(carDetail.getDetail());
        shareContent.setWeixin_url(wx_url);
        shareContent.setType("car");
        shareContent.setForumType(100);
        ShareDialog shareDialog = new ShareDialog();
        // The dialog is shown first and then given its data on the same instance.
        shareDialog.show(getSupportFragmentManager(), null);
        shareDialog.setData(shareContent);
    }

    /**
     * Opens the dialer with the listing's contact number filled in; ACTION_DIAL does not place the
     * call itself. It is reached only through the granted-permission callback.
     */
    private void dialPhone() {
        Intent phoneIntent = new Intent("android.intent.action.DIAL");
        Uri parse = Uri.parse("tel:" + carDetail.getRelation_phone());
        phoneIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        phoneIntent.setData(parse);
        context.startActivity(phoneIntent);
    }

    /**
     * 通用拒绝
     */
    @PermissionNo(100)
    private void getTokenNo(List<String> deniedPermissions) {
        // Only a permanent denial offers the settings dialog; an ordinary denial ends silently.
        if (AndPermission.hasAlwaysDeniedPermission(this, deniedPermissions)) {
            AndPermission.defaultSettingDialog(this, 100)
                    .setTitle("权限申请失败")
                    .setMessage("您拒绝了我们拨打电话的权限，请去设置中授权")
                    .setPositiveButton("好，去设置")
                    .setNegativeButton("我拒绝", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
        }
    }

    @PermissionYes(100)
    private void getTokenYes(List<String> grantedPermissions) {
        dialPhone();
    }

}
