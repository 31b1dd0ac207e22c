/*
 * Shows a company's detail page in a WebView and offers an edit button. The company JSON arrives
 * as the "companyData" extra, and its "detail" value is loaded as the page URL. The button reopens
 * the company in JobCompanyActivity in edit mode. The title field names this page for the
 * MobclickAgent start and end calls in onResume and onPause.
 */
package com.cyrevik.app.ui.job;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.umeng.analytics.MobclickAgent;
import com.cyrevik.app.R;
import com.cyrevik.app.activity.BaseActivity;
import com.cyrevik.app.utils.ThrottledClickListener;

public class JobCompanyInfoActivity extends BaseActivity {
    private JSONObject companyData;
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_job_companyinfo);
        // Set here before onResume runs, because onResume passes it to MobclickAgent.onPageStart.
        title = "HomeJobRecordCompany";
        companyData = JSON.parseObject(getIntent().getStringExtra("companyData"));
        findViewById(R.id.btn_update).setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onMultiClick(View v) {
                // isPublish false opens the form in edit mode with the company name locked. The
                // same JSON is passed on as text so the form can prefill itself.
                startActivity(new Intent(JobCompanyInfoActivity.this,JobCompanyActivity.class)
                .putExtra("isPublish",false)
                .putExtra("companyData",companyData.toJSONString()));
            }
        });

        webView = (WebView) findViewById(R.id.webview);

        WebSettings settings = webView.getSettings();
        //能够和js交互
        settings.setJavaScriptEnabled(true);
        //缓存模式
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setSupportZoom(false);
        settings.setAllowFileAccess(false);
        settings.setAllowContentAccess(false);

        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient());

        // Images load automatically only on KitKat and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.getSettings().setLoadsImagesAutomatically(true);
        } else {
            webView.getSettings().setLoadsImagesAutomatically(false);
        }

        // Switches the view to software rendering on Honeycomb and later, where setLayerType is
        // available.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
        }

        webView.loadUrl(companyData.getString("detail"));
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
}
