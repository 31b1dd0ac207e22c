/*
 * Shows the detail page of a single advert. onResume fetches the advert by the id from the
 * launching intent, fills the advert field, turns on the collect indicator when needed, and loads
 * the advert's page URL into the WebView. The delete and share buttons both wait until advert is
 * non-null and require login, sending the user to the login screen otherwise. A confirmed delete
 * calls the server. On success it broadcasts the action that the history list listens for,
 * carrying the isPullto flag and index received at launch, and then finishes.
 */
package com.cyrevik.app.ui.advertisting;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.RequestParams;
import com.phillipcalvin.iconbutton.IconButton;
import com.cyrevik.app.R;
import com.cyrevik.app.activity.BaseActivity;
import com.cyrevik.app.domain.Advertising;
import com.cyrevik.app.domain.ShareContent;
import com.cyrevik.app.http.ApiClient;
import com.cyrevik.app.ui.LoginActivity;
import com.cyrevik.app.ui.user.UserInfoCache;
import com.cyrevik.app.utils.CommonUtils;
import com.cyrevik.app.utils.ThrottledClickListener;
import com.cyrevik.app.utils.ToastUtils;
import com.cyrevik.app.widget.ShareDialog;

import java.util.ArrayList;
import java.util.List;

public class AdvertMyDetailActivity extends BaseActivity {
    private Context context;
    private WebView webView;
    private String advertId;
    /**
     * Stays null until the first detail response succeeds; the button handlers check it before
     * using it.
     */
    private Advertising advert;

    /**
     * Set to true when the server reports a non-zero is_collect; the code shown here only ever
     * sets it to true.
     */
    private boolean collected = false;
    private ImageView collectIcon;
    private TextView collectLabel;

    /**
     * Sent as comeWith in the delete broadcast; when true, the history list reloads instead of
     * removing a row by index.
     */
    private boolean fromPullList = false;

    /**
     * List index received at launch; it is sent back in the delete broadcast.
     */
    private int position;

    /**
     * Runs on every onResume, so returning from login or from the share dialog fetches the advert
     * again. The key is an empty string when the user is not logged in.
     */
    private void loadDetail() {
        String key = CommonUtils.checkLogin(context) ? UserInfoCache.getInstance(context).getUserInfo("key") : "";
        RequestParams params = new RequestParams();
        params.put("id", advertId);
        params.put("key", key);
        String query = params.toString();
        String url = "https://web.service.example/xfapi/index.php?act=unitary_advert&op=adver_detail&" + query;
        ApiClient client = new ApiClient();
        client.get(url, new ApiClient.ApiCallback() {
            @Override
            public void onError(String error) {
                super.onError(error);
            }

            @Override
            public void onSuccess(String data) {
                try {
                    JSONObject object = JSON.parseObject(data);
                    // Responses without code 200 are ignored without any message.
                    if (object.getIntValue("code") == 200) {
                        if (!object.getJSONObject("datas").containsKey("error")) {
                            JSONObject body = object.getJSONObject("datas");
                            advert = new Advertising();
                            advert.setId(body.getString("id"));
                            advert.setType(body.getString("adc_type"));
                            advert.setContent(body.getString("adver_content"));
                            advert.setTime(body.getString("adver_time"));
                            advert.setUrl(body.getString("adver_detail"));
                            advert.setName(body.getString("adver_membername"));
                            advert.setUserAvatar(body.getString("adver_memberimg"));
                            advert.setUserId(body.getString("adver_memberid"));
                            // Every image URL is kept here, while the history list keeps only the
                            // first.
                            JSONArray pics = body.getJSONArray("adver_img");
                            List<String> urls = new ArrayList<String>();
                            for (int i = 0; i < pics.size(); i++) {
                                urls.add(pics.getString(i));
                            }
                            advert.setPics(urls);
                            advert.setPhone(body.getString("adver_mobile"));
                            advert.setIsCollect(body.getInteger("is_collect"));
                            // Only switches the indicator on; a zero leaves the views as the
                            // layout defines them.
                            if (advert.getIsCollect() != 0) {
                                collected = true;
                                collectIcon.setImageResource(R.drawable.icon_general_collect);
                                collectLabel.setText("\u5df2\u6536\u85cf");
                            }
                            // The WebView shows the adver_detail URL; the other parsed fields feed
                            // sharing and the button checks.
                            webView.loadUrl(advert.getUrl());
                        } else {
                            showToast2(object.getJSONObject("datas").getString("error"));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    showToast2("\u52a0\u8f7d\u5931\u8d25");
                }
            }
        });
    }

    private void initViews() {
        webView = (WebView) findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        // With caching off, the page is fetched again on each load; a fixed user-agent string is
        // sent with each request.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setUserAgentString("yjsb");
        webView.getSettings().setAllowContentAccess(true);
        webView.setWebChromeClient(new WebChromeClient());
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // an external browser.
        webView.setWebViewClient(new WebViewClient());

        collectIcon = (ImageView) findViewById(R.id.iv_collect);
        collectLabel = (TextView) findViewById(R.id.tv_collect);

        IconButton deleteButton = (IconButton) findViewById(R.id.btn_delete);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guards against taps that arrive before loadDetail has filled advert.
                if (advert == null) {
                    ToastUtils.showShort(context, "\u6570\u636e\u6b63\u5728\u52a0\u8f7d\uff0c\u8bf7\u7a0d\u540e...");
                    return;
                }
                if (CommonUtils.checkLogin(context)) {
                    confirmDelete();
                } else {
                    startActivity(new Intent(context, LoginActivity.class));
                }
            }
        });
        findViewById(R.id.btn_share).setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onMultiClick(View v) {
                if (advert == null) {
                    ToastUtils.showShort(context, "\u6570\u636e\u6b63\u5728\u52a0\u8f7d\uff0c\u8bf7\u7a0d\u540e...");
                    return;
                }
                if (CommonUtils.checkLogin(context)) {
                    shareAdvert();
                } else {
                    startActivity(new Intent(context, LoginActivity.class));
                }
            }
        });
    }

    /**
     * Only the positive button calls delete; both buttons dismiss the dialog.
     */
    private void confirmDelete() {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setMessage("\u786e\u8ba4\u5220\u9664\uff1f")
                .setPositiveButton("\u786e\u5b9a", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        delete();
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("\u53d6\u6d88", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();
        dialog.show();
    }

    /**
     * Relies on advert being non-null, which the click handler checks before it opens the
     * confirmation dialog.
     */
    private void delete() {
        String key = UserInfoCache.getInstance(context).getUserInfo("key");
        RequestParams params = new RequestParams();
        params.put("key", key);
        params.put("adver_id", advert.getId());
        String query = params.toString();
        String url = "https://web.service.example/xfapi/index.php?act=unitary_advert&op=adver_del&" + query;
        ApiClient client = new ApiClient();
        client.get(url, new ApiClient.ApiCallback() {

            @Override
            public void onError(String error) {
                super.onError(error);
            }

            @Override
            public void onSuccess(String data) {
                try {
                    JSONObject object = JSON.parseObject(data);
                    // Any occurrence of "error" in the raw text routes to the else branch, which
                    // expects datas to be an object holding an error string.
                    if (!data.contains("error")) {
                        // getBooleanValue yields false when datas is missing, so that case takes
                        // the failure toast.
                        boolean flag = object.getBooleanValue("datas");
                        if (flag) {
                            Toast.makeText(context, "\u5220\u9664\u6210\u529f", Toast.LENGTH_SHORT).show();
                            // The action must match the filter that AdvertHistoryActivity
                            // registers; LocalBroadcastManager delivers it only inside this app
                            // process.
                            Intent intent = new Intent("com.cyrevik.action.Receiver.Adver");
                            intent.putExtra("comeWith", fromPullList);
                            intent.putExtra("index", position);
                            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                            // Finishes after the broadcast so that the user returns to the list,
                            // which has already been told to update.
                            finish();
                        } else {
                            showToast2("\u5220\u9664\u5931\u8d25");
                        }
                    } else {
                        showToast2(object.getJSONObject("datas").getString("error"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    showToast2("\u5220\u9664\u5931\u8d25");
                }
            }
        });
    }

    private void shareAdvert() {
        ShareContent content = new ShareContent();
        String image = "";
        // Uses the first picture, or a fixed logo image when the advert has none.
        if (advert.getPics().size() != 0) {
            image = advert.getPics().get(0);
        } else {
            image = "https://web.service.example/data/upload/delivery/logo.png";
        }
        content.setId(advert.getId());
        content.setTitle("\u5373\u65f6\u4fe1\u606f-" + advert.getType());
        content.setText(advert.getContent());
        content.setImageUrl(image);
        content.setUrl(advert.getUrl());
        content.setType("ad");
        content.setForumType(3);
        FragmentManager fm = getSupportFragmentManager();
        ShareDialog shareDialog = new ShareDialog();
        shareDialog.show(fm, null);
        shareDialog.setData(content);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_detail2);
        context = this;
        // When the extras are missing, isPullto defaults to false and index defaults to 0.
        advertId = getIntent().getStringExtra("id");
        fromPullList = getIntent().getBooleanExtra("isPullto", false);
        position = getIntent().getIntExtra("index", 0);
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadDetail();
    }
}
