/*
 * Shows one job posting and lets its owner close, delete, edit or republish it. onCreate reads
 * jobId, isHistory and index from the launching intent, then initViews registers a local broadcast
 * receiver, sets the toolbar mode from isSell and configures the WebView, and loadJobDetail
 * fetches the posting into the shared job field and loads its detail page. Every toolbar action
 * waits until job is non-null, and close and delete go through a confirmation dialog and then a
 * server request. On success they broadcast on the job action with isHistory, index and a type
 * code, and the receiver here reacts only to type 2. The receiver registered in initViews is
 * removed in onDestroy.
 */
package com.cyrevik.app.ui.job;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.cyrevik.app.R;
import com.cyrevik.app.activity.BaseActivity;
import com.cyrevik.app.HttpHelper;
import com.cyrevik.app.domain.Job;
import com.cyrevik.app.domain.ShareContent;
import com.cyrevik.app.ui.user.UserInfoCache;
import com.cyrevik.app.utils.CommonUtils;
import com.cyrevik.app.utils.ToastUtils;
import com.cyrevik.app.utils.ThrottledClickListener;
import com.cyrevik.app.widget.ShareDialog;

import org.apache.http.Header;

/**
 * 招聘详情
 */
public class JobDetailActivity extends BaseActivity {
    /**
     * Set to this activity in onCreate before initViews runs; every toast, dialog, request
     * callback and broadcast below uses it.
     */
    private Context context;
    /**
     * Posting id from the intent extra "jobId"; used by the detail and delete requests, while
     * closeJob uses the id of the loaded job instead.
     */
    private String jobId;
    private TextView shareView;
    private Button leftButton;
    private Button rightButton;
    private WebView webView;
    /**
     * Selects the toolbar mode (share visible with close and edit, or share hidden with delete and
     * republish) and what the left button does at click time. It is set from the intent, cleared
     * after a successful close and set again by a type 2 broadcast.
     */
    private boolean isSell = false;
    /**
     * isHistory and index come from the intent (defaults false and 0) and are only echoed back in
     * the delete and close broadcasts, so receivers can tell which entry changed.
     */
    private boolean isHistory = false;
    private int index = 0;
    /**
     * Null until the first successful detail response and replaced on every reload; the three
     * click handlers test it before acting.
     */
    private Job job;

    /**
     * Created and registered in initViews, and unregistered in onDestroy with the same receiver
     * object.
     */
    private IntentFilter receiverFilter;
    private LocalBroadcastManager broadcastManager;
    private JobReceiver receiver;

    // 加载详情
    private void loadJobDetail() {
        // Builds the detail request; the key is the cached login key when logged in, otherwise an
        // empty string.
        RequestParams params = new RequestParams();
        params.put("id", jobId);
        params.put("key", CommonUtils.checkLogin(context) ? UserInfoCache.getInstance(context).getUserInfo("key") : "");

        HttpHelper.get("https://shop.example/xfapi/index.php?act=zhaopin&op=detail", params, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Network failure shows the library's error message and leaves job null, so the
                // buttons keep showing the loading toast.
                Toast.makeText(context, error.getMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Decodes the body with the platform default charset before parsing.
                String str = new String(responseBody);
                try {
                    JSONObject json = JSON.parseObject(str);
                    JSONObject datas = json.getJSONObject("datas");
                    // Turns a missing datas object into a JSONException so it reaches the same
                    // catch and generic failure toast.
                    if (datas == null) {
                        throw new JSONException("datas missing");
                    }

                    // Success and failure are told apart by whether datas carries an "error" key.
                    // On the error path the message is read from datas.error.
                    if (!datas.containsKey("error")) {
                        // Re-reads the same datas object and copies each server key into a new
                        // Job; fastjson's getString gives null for absent keys, so missing fields
                        // stay null rather than failing.
                        JSONObject result = json.getJSONObject("datas");
                        job = new Job();
                        job.setId(result.getString("id"));
                        job.setName(result.getString("name"));
                        job.setCompanyId(result.getString("company_id"));
                        job.setCompanyName(result.getString("company_name"));
                        job.setMoney(result.getString("compensation"));
                        job.setMoneyStemp(result.getString("compensation_name"));
                        job.setNumber(result.getString("num_peop"));
                        job.setTypeId(result.getString("job_cate"));
                        job.setType(result.getString("job_cate_name"));
                        job.setProvinceId(result.getString("areapid"));
                        job.setProvince(result.getString("areap"));
                        job.setCityId(result.getString("areacid"));
                        job.setCity(result.getString("areac"));
                        job.setDistrictId(result.getString("areaxid"));
                        job.setDistrict(result.getString("areax"));
                        job.setRegion(result.getString("address"));
                        job.setPhone(result.getString("contact"));
                        job.setExperience(result.getString("work_experience"));
                        job.setExperienceTemp(result.getString("work_experience_name"));
                        job.setEducation(result.getString("education"));
                        job.setEducationTemp(result.getString("education_name"));
                        job.setBoon(result.getString("welfare"));
                        job.setBoonName(result.getString("welfare_name"));
                        job.setDescribe(result.getString("description"));
                        job.setUserID(result.getString("member_id"));
                        job.setUserName(result.getString("member_name"));
                        job.setUserAvatar(result.getString("member_img"));
                        job.setUrl(result.getString("detail"));
                        job.setStatus(result.getString("status"));
                        job.setTime(result.getString("addtime"));
                        job.setUpdateTime(result.getString("updatetime"));
                        // Only the detail URL is displayed; the other copied fields feed share()
                        // and the Job passed to JobPublishActivity.
                        webView.loadUrl(job.getUrl());
                    } else {
                        JSONObject jsonContent = json.getJSONObject("datas");
                        Toast.makeText(context, jsonContent.getString("error"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(context, "数据加载失败，请稍候再试", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void initViews() {
        // Registration happens before any request is sent, and onDestroy depends on
        // broadcastManager and receiver having been set here.
        receiver = new JobReceiver();
        broadcastManager = LocalBroadcastManager.getInstance(context);
        receiverFilter = new IntentFilter();
        receiverFilter.addAction("com.cyrevik.action.Receiver.Job");
        broadcastManager.registerReceiver(receiver, receiverFilter);

        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText("招聘详情");

        isSell = getIntent().getBooleanExtra("isSell", false);
        shareView = (TextView) findViewById(R.id.tv_share);
        leftButton = (Button) findViewById(R.id.btn_left);
        rightButton = (Button) findViewById(R.id.btn_right);

        // These two label sets are applied again in closeJob and JobReceiver; the three places
        // must stay in step.
        if (isSell) {
            shareView.setVisibility(View.VISIBLE);
            leftButton.setText("关闭");
            rightButton.setText("编辑");
        } else {
            shareView.setVisibility(View.GONE);
            leftButton.setText("删除");
            rightButton.setText("重新发布");
        }

        webView = (WebView) findViewById(R.id.webView);
        // JavaScript is on for the detail page, and no-cache makes every reload after a close or a
        // type 2 broadcast fetch the page afresh. File and content access are turned off, and a
        // fixed custom user agent string is sent.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setUserAgentString("yjsb");
        webView.getSettings().setAllowFileAccess(false);
        webView.getSettings().setAllowFileAccessFromFileURLs(false);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        webView.getSettings().setAllowContentAccess(false);
        webView.setWebChromeClient(new WebChromeClient());
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // a browser.
        webView.setWebViewClient(new WebViewClient());

        // All three handlers run through ThrottledClickListener's onMultiClick and refuse to act
        // until job is loaded.
        shareView.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onMultiClick(View v) {
                if (job == null) {
                    ToastUtils.showShort(context, "数据正在加载，请稍后...");
                } else {
                    share();
                }
            }
        });
        leftButton.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onMultiClick(View v) {
                if (job == null) {
                    ToastUtils.showShort(context, "数据正在加载，请稍后...");
                } else {
                    // isSell is read at click time, so after a close or a type 2 broadcast the
                    // same button switches between the close and delete dialogs without new
                    // listeners.
                    if (isSell) {
                        showCloseDialog();
                    } else {
                        showDeleteDialog();
                    }
                }
            }
        });
        rightButton.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onMultiClick(View v) {
                if (job == null) {
                    ToastUtils.showShort(context, "数据正在加载，请稍后...");
                } else {
                    // Both edit and republish pass the whole loaded Job as the Serializable extra
                    // "data" to JobPublishActivity.
                    Bundle data = new Bundle();
                    data.putSerializable("data", job);
                    context.startActivity(new Intent(context, JobPublishActivity.class).putExtras(data));
                }
            }
        });
    }

    /**
     * The positive button starts the asynchronous delete and dismisses at once; the result arrives
     * later in deleteJob's handler.
     */
    private void showDeleteDialog() {
        new AlertDialog.Builder(context)
                .setMessage("确认删除？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        deleteJob();
                        dialogInterface.dismiss();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                })
                .create()
                .show();
    }

    /**
     * Reads the cached key without the login check used by loadJobDetail, and uses the intent's
     * jobId.
     */
    private void deleteJob() {
        RequestParams params = new RequestParams();
        params.put("key", UserInfoCache.getInstance(context).getUserInfo("key"));
        params.put("id", jobId);
        HttpHelper.get("https://shop.example/xfapi/index.php?act=zhaopin&op=del", params, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Toast.makeText(context, context.getResources().getString(R.string.not_connect_to_server), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String str = new String(responseBody);
                JSONObject json = JSON.parseObject(str);
                // Only a top-level code of 200 is acted on; any other code ends with no message.
                if (json.getIntValue("code") == 200) {
                    // Tests the raw response text, so the substring error anywhere in the body
                    // selects the branch that reads datas.error.
                    if (!str.contains("error")) {
                        // On this path datas is read as a boolean; true means the posting was
                        // removed.
                        boolean data = json.getBoolean("datas");
                        if (data) {
                            // Type 4 marks a delete; this activity's own JobReceiver ignores it,
                            // and the screen then finishes.
                            Intent intent = new Intent("com.cyrevik.action.Receiver.Job");
                            intent.putExtra("isHistory", isHistory);
                            intent.putExtra("index", index);
                            intent.putExtra("type", 4);
                            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

                            Toast.makeText(context, "删除成功", Toast.LENGTH_SHORT).show();
                            finish();
                        } else {
                            Toast.makeText(context, "操作失败，请稍候再试。。。", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        JSONObject jsonContent = json.getJSONObject("datas");
                        Toast.makeText(context, jsonContent.getString("error"), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * Same dialog pattern as showDeleteDialog, but confirming calls closeJob.
     */
    private void showCloseDialog() {
        new AlertDialog.Builder(context)
                .setMessage("确认下架")
                .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        closeJob();
                        dialogInterface.dismiss();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                })
                .create()
                .show();
    }

    /**
     * Uses job.getId(), which the left-button guard ensures is loaded, and sends status 2 through
     * the edit operation as a POST.
     */
    private void closeJob() {
        RequestParams params = new RequestParams();
        params.put("key", UserInfoCache.getInstance(context).getUserInfo("key"));
        params.put("id", job.getId());
        params.put("status", 2);

        HttpHelper.post("https://shop.example/xfapi/index.php?act=zhaopin&op=edit", params, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Toast.makeText(context, context.getResources().getString(R.string.not_connect_to_server), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String str = new String(responseBody);
                JSONObject json = JSON.parseObject(str);
                if (json.getIntValue("code") == 200) {
                    if (!str.contains("error")) {
                        // Type 3 marks a close; the broadcast also reaches this activity's
                        // receiver, which handles only type 2, so it changes nothing here.
                        Intent intent = new Intent("com.cyrevik.action.Receiver.Job");
                        intent.putExtra("isHistory", isHistory);
                        intent.putExtra("index", index);
                        intent.putExtra("type", 3);
                        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

                        // Switches the toolbar to the non-selling mode locally, then reloads so
                        // job and the page reflect the new status.
                        isSell = false;
                        shareView.setVisibility(View.GONE);
                        leftButton.setText("删除");
                        rightButton.setText("重新发布");

                        loadJobDetail();
                        Toast.makeText(context, "关闭成功", Toast.LENGTH_SHORT).show();
                    } else {
                        JSONObject jsonContent = json.getJSONObject("datas");
                        Toast.makeText(context, jsonContent.getString("error"), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * Builds share text from company name and job type, then appends city, district, salary label
     * and description, each only when non-empty. For example, "A", "B", city "C", empty district,
     * salary "D" and empty description give "A B C D". A null company or type is concatenated as
     * the text null.
     */
    private void share() {
        ShareContent content = new ShareContent();
        content.setTitle(job.getName());
        String des = job.getCompanyName() + " " + job.getType();
        if (!TextUtils.isEmpty(job.getCity())) {
            des += " " + job.getCity();
        }
        if (!TextUtils.isEmpty(job.getDistrict())) {
            des += " " + job.getDistrict();
        }
        if (!TextUtils.isEmpty(job.getMoneyStemp())) {
            des += " " + job.getMoneyStemp();
        }
        if (!TextUtils.isEmpty(job.getDescribe())) {
            des += " " + job.getDescribe();
        }
        content.setId(job.getId());
        content.setText(des);
        // Shares a fixed logo image and the job's detail URL.
        content.setImageUrl("https://shop.example/data/upload/delivery/logo.png");
        content.setUrl(job.getUrl());
        content.setType("job");
        content.setForumType(5);
        FragmentManager manager = getSupportFragmentManager();
        ShareDialog dialog = new ShareDialog();
        // The dialog is shown first and receives its content afterwards.
        dialog.show(manager, null);
        dialog.setData(content);
    }

    /**
     * The order matters: context must be set before initViews uses it, and initViews must create
     * webView before loadJobDetail's callback loads into it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_general_detail2);
        context = this;
        jobId = getIntent().getStringExtra("jobId");
        isHistory = getIntent().getBooleanExtra("isHistory", false);
        index = getIntent().getIntExtra("index", 0);
        initViews();
        // 加载详情
        loadJobDetail();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initViews; without it the receiver would stay registered
        // with LocalBroadcastManager after the activity is gone.
        broadcastManager.unregisterReceiver(receiver);
    }

    /**
     * Inner class, so it updates this activity's fields and views directly.
     */
    class JobReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing type reads as 0. Only type 2 is handled and every other value is ignored,
            // including the 3 and 4 this activity sends itself.
            int type = intent.getIntExtra("type", 0);
            switch (type) {
                case 2:
                    // Type 2 switches into selling mode and reloads the posting, mirroring in
                    // reverse what closeJob does after a close.
                    isSell = true;
                    shareView.setVisibility(View.VISIBLE);
                    leftButton.setText("关闭");
                    rightButton.setText("编辑");
                    loadJobDetail();
                    break;
            }
        }
    }
}
