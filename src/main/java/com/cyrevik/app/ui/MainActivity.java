/*
 * Hosts the app's five main tabs and runs the startup network work. onCreate fetches category
 * data, and init fetches the other lists into UserInfoCache, builds the tab pager and, for
 * logged-in users, checks whether to show the new-user or spread dialog. setupTabs posts message 3
 * to the main-thread handler, which runs checkAppVersion. That either shows an update dialog or
 * waits for a network callback, then starts ApkDownloadThread, whose progress, finish and failure
 * messages return through the same handler; installApk only proceeds when the downloaded archive's
 * signatures match the installed app. Tab highlighting is kept in step with the pager through
 * pendingTab, selectedTab and selectTable.
 */
package com.cyrevik.app.ui;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.pgyersdk.crash.PgyCrashManager;
import com.cyrevik.app.AppConfig;
import com.cyrevik.app.HttpHelper;
import com.cyrevik.app.MYApplication;
import com.cyrevik.app.R;
import com.cyrevik.app.activity.BaseActivity;
import com.cyrevik.app.adapter.FragmentTabAdapter;
import com.cyrevik.app.dialog.UpdateProgressDialog;
import com.cyrevik.app.fragment.FragmentForum;
import com.cyrevik.app.fragment.FragmentHome;
import com.cyrevik.app.fragment.FragmentNear;
import com.cyrevik.app.fragment.FragmentPersonal;
import com.cyrevik.app.fragment.FragmentPublish;
import com.cyrevik.app.listener.CarClickListener;
import com.cyrevik.app.listener.ForumClickListener;
import com.cyrevik.app.listener.NearClickListener;
import com.cyrevik.app.player.utils.NetworkMonitor;
import com.cyrevik.app.ui.spread.NewUserBagActivity;
import com.cyrevik.app.ui.spread.SpreadHomeActivity;
import com.cyrevik.app.ui.user.TypeListCache;
import com.cyrevik.app.ui.user.UserInfoCache;
import com.cyrevik.app.utils.CommonUtils;
import com.cyrevik.app.utils.DateUtils2;
import com.cyrevik.app.utils.DeviceTokenUtils;
import com.cyrevik.app.utils.EncryptUtils;
import com.cyrevik.app.utils.StringUtils;
import com.cyrevik.app.utils.ThrottledClickListener;
import com.cyrevik.app.utils.ToastUtils;
import com.cyrevik.app.widget.NoPreloadViewPager;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.apache.http.Header;

/**
 * Implements the fragments' click callbacks so that FragmentNear and FragmentHome can switch the
 * pager; setupTabs registers this activity with them.
 */
public class MainActivity extends BaseActivity implements
        CarClickListener, ForumClickListener, NearClickListener {


    /**
     * Labels and icons for the five tabs, in the same order as the fragments added in setupTabs.
     */
    private static final String[] tabTitles = {"出行", "本地", "发布", "互动", "我的"};
    private static final int[] tabIconResIds = {
            R.drawable.tab_home,
            R.drawable.tab_weixin,
            R.drawable.tab_publish,
            R.drawable.tab_find,
            R.drawable.tab_profile};
    /**
     * Text handed to UpdateProgressDialog; it is set just before showDownloadDialog, to one string
     * when the user accepts the update and another on the forced network path.
     */
    private String updateMessage;
    /**
     * Set to this in onCreate before init runs; every HTTP callback, dialog and cache lookup below
     * reads it.
     */
    protected Context context;
    private UpdateProgressDialog updateDialog;
    public FragmentNear nearFragment;
    public FragmentHome homeFragment;
    private FragmentPublish publishFragment;
    private FragmentForum forumFragment;
    private FragmentPersonal personalFragment;
    private TabLayout tabLayout;

    private ImageView[] tabImageViews;
    private TextView[] tabTextViews;

    /**
     * pendingTab is the tab index a click or broadcast asks for, and selectedTab is the one
     * currently highlighted; both start at 0, which matches the highlight setupTabs applies to
     * index 0.
     */
    private int pendingTab;
    private int selectedTab;

    private NoPreloadViewPager viewPager;
    /**
     * Filled from the version-check response; the download thread reads downloadUrl later, so it
     * must be set before showDownloadDialog.
     */
    private String downloadUrl;
    private String updateDescription;
    private NetworkMonitor networkMonitor;
    /* 更新进度条 */
    private int downloadProgress;
    /**
     * Written by the download thread before it sends message 2, and read by installApk, which runs
     * from that message.
     */
    private String downloadDir;
    /**
     * Filled by loadEnterCategories: names whose "value" is "1" go here, all others go to
     * notEnterCategories.
     */
    private List<String> enterCategories = new ArrayList<>();
    private List<String> notEnterCategories = new ArrayList<>();
    /**
     * Replaced in init by the intent's "type" extra, which may be null.
     */
    private String entryType = "";

    /**
     * Order matters: networkMonitor must exist before checkAppVersion uses it, and viewPager must
     * be found before setupTabs sets its adapter.
     */
    private void init() {
        networkMonitor = new NetworkMonitor(context);
        // With no cached "cates", loadCategories runs and chains into loadDriverTypes on success;
        // otherwise driver types are fetched directly, so they are refreshed on every launch.
        if (StringUtils.isEmpty(UserInfoCache.getInstance(context).getUserInfo("cates"))) {
            loadCategories();
        } else {
            loadDriverTypes();
        }
        entryType = getIntent().getStringExtra("type");
        pendingTab = 0;
        viewPager = (NoPreloadViewPager) findViewById(R.id.view_pager);
        tabLayout = (TabLayout) findViewById(R.id.tab_bottom);
        setupTabs();
        // A null extra fails the "1" test, so the new-user check runs unless the caller passed
        // exactly "1".
        if (!"1".equals(entryType))
            checkNewUser();
    }

    /**
     * The order in which fragments are added fixes the page indices 0 to 4 that pendingTab,
     * tabImageViews and tabTextViews all share.
     */
    private void setupTabs() {
        List<Fragment> fragments = new ArrayList<>();
        nearFragment = new FragmentNear();
        nearFragment.setOnNearClickListener(this);
        homeFragment = new FragmentHome();
        homeFragment.setOnForumClickListener(this);
        homeFragment.setOnCarClickListener(this);
        publishFragment = new FragmentPublish();
        forumFragment = new FragmentForum();
        personalFragment = new FragmentPersonal();
        fragments.add(nearFragment);
        fragments.add(homeFragment);
        fragments.add(publishFragment);
        fragments.add(forumFragment);
        fragments.add(personalFragment);
        tabImageViews = new ImageView[5];
        tabImageViews[0] = (ImageView) findViewById(R.id.ib_weixin);
        tabImageViews[1] = (ImageView) findViewById(R.id.ib_contact_list);
        tabImageViews[2] = (ImageView) findViewById(R.id.ib_publish);
        tabImageViews[3] = (ImageView) findViewById(R.id.ib_find);
        tabImageViews[4] = (ImageView) findViewById(R.id.ib_profile);
        // Highlights tab 0 to match selectedTab's initial value, so the first selectTable call
        // clears the right tab.
        tabImageViews[0].setSelected(true);
        tabTextViews = new TextView[5];
        tabTextViews[0] = (TextView) findViewById(R.id.tv_weixin);
        tabTextViews[1] = (TextView) findViewById(R.id.tv_contact_list);
        tabTextViews[2] = (TextView) findViewById(R.id.tv_publish);
        tabTextViews[3] = (TextView) findViewById(R.id.tv_find);
        tabTextViews[4] = (TextView) findViewById(R.id.tv_profile);
        // The same selected-label color that selectTable applies.
        tabTextViews[0].setTextColor(0xff04c138);
        FragmentTabAdapter tabAdapter = new FragmentTabAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(tabAdapter);
        // Every callback is empty, so swiping between pages does not move the bottom highlight;
        // only selectTable does.
        viewPager.setOnPageChangeListener(new NoPreloadViewPager.PageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
            }
        });
        // Posting to the handler queues the version check until onCreate has returned, instead of
        // running it while the layout is still being set up.
        handler.sendEmptyMessage(3);
    }

    /**
     * The update button shows the download dialog and closes this one; the later button closes it
     * and also finishes the activity when forceupdate is "1".
     */
    private void showUpdateDialog(String forceupdate) {
        final Dialog dialog = new Dialog(this, R.style.dialogPublish);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_apk, null);
        dialog.setContentView(view);
        dialog.show();
        TextView title = (TextView) view.findViewById(R.id.tv_title);
        TextView after = (TextView) view.findViewById(R.id.tv_after);
        title.setText(updateDescription);
        view.findViewById(R.id.iv_updata).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateMessage = "正在更新到最新版本，请耐心等待";
                showDownloadDialog();
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.tv_after).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (forceupdate.equals("1")) {
                    dialog.dismiss();
                    finish();
                } else {
                    dialog.dismiss();
                }
            }
        });

    }

    /**
     * Maps the tapped bottom-row container to a tab index; an id not listed leaves pendingTab
     * unchanged, so selectTable re-applies the previous request.
     */
    public void onTabClicked(View view) {
        switch (view.getId()) {
            case R.id.re_chat:
                pendingTab = 0;
                break;
            case R.id.re_shop:
                pendingTab = 1;
                break;
            case R.id.re_publish:
                pendingTab = 2;
                break;
            case R.id.re_find:
                pendingTab = 3;
                break;
            case R.id.re_profile:
                pendingTab = 4;
                break;
        }
        selectTable();
    }

    /**
     * Moves the pager to page 0 without calling selectTable, so the bottom highlight stays on
     * selectedTab.
     */
    @Override
    public void onCarClick() {
        viewPager.setCurrentItem(0);
    }

    @Override
    public void onNearClick() {
        viewPager.setCurrentItem(0);
    }

    /**
     * A success copies a non-empty ACCESS-TOKEN header into AppConfig.accessToken. With code 0 it
     * caches the raw body under "drivercates" and splits "data" by each entry's value; for
     * example, [{name:A,value:"1"},{name:B,value:"0"}] gives enter [A] and not-enter [B], and both
     * lists are saved to TypeListCache. Code 1001 asks DeviceTokenUtils for a new token.
     */
    private void loadEnterCategories() {
        HttpHelper.get("https://cabs.example/mobile/info/enter", new RequestParams(), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // The same token copy is repeated in every HTTP handler in this class, so
                // whichever response arrives last sets the token.
                for (Header header : headers) {
                    if (header.getName().equals("ACCESS-TOKEN") && !StringUtils.isEmpty(header.getValue())) {
                        AppConfig.accessToken = header.getValue();
                    }
                }
                String resultstr = new String(responseBody);
                try {
                    JSONObject result = JSON.parseObject(resultstr);
                    int code = result.getIntValue("code");
                    if (code == 0) {
                        UserInfoCache.getInstance(context).setUserInfo("drivercates", resultstr);
                        JSONArray jsonArray = result.getJSONArray("data");
                        if (jsonArray != null && jsonArray.size() != 0) {
                            for (int i = 0; i < jsonArray.size(); i++) {
                                JSONObject subJson = jsonArray.getJSONObject(i);
                                String value = subJson.getString("value");
                                // An entry without "value" throws here; the catch below then skips
                                // the remaining entries, and neither list is saved.
                                if (value.equals("1")) {
                                    enterCategories.add(subJson.getString("name"));
                                } else {
                                    notEnterCategories.add(subJson.getString("name"));
                                }
                            }
                            TypeListCache.getInstance(context).saveenterList(enterCategories);
                            TypeListCache.getInstance(context).saveentershList(notEnterCategories);
                        }
                    } else if (code == 1001) {
                        DeviceTokenUtils.gettoken(context);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            }
        });
    }

    /**
     * On code 0 the body is cached under "cates" and loadDriverTypes follows. A failure or any
     * other code leaves "cates" empty, so init tries again on the next launch.
     */
    private void loadCategories() {
        HttpHelper.get("https://cabs.example/mobile/info/cates", new RequestParams(), new AsyncHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  byte[] responseBody, Throwable error) {
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                for (Header header : headers) {
                    if (header.getName().equals("ACCESS-TOKEN") && !StringUtils.isEmpty(header.getValue())) {
                        AppConfig.accessToken = header.getValue();
                    }
                }

                try {
                    String resultstr = new String(responseBody);
                    JSONObject result = JSON.parseObject(resultstr);
                    int code = result.getIntValue("code");
                    if (code == 0) {
                        UserInfoCache.getInstance(context).setUserInfo("cates", resultstr);
                        loadDriverTypes();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Caches the raw body under "edctype" only when code is 0; failures leave the earlier cached
     * value in place.
     */
    private void loadDriverTypes() {
        HttpHelper.get("https://cabs.example/mobile/info/edc/types", new RequestParams(), new AsyncHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  byte[] responseBody, Throwable error) {
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                for (Header header : headers) {
                    if (header.getName().equals("ACCESS-TOKEN") && !StringUtils.isEmpty(header.getValue())) {
                        AppConfig.accessToken = header.getValue();
                    }
                }

                try {
                    String resultstr = new String(responseBody);
                    JSONObject result = JSON.parseObject(resultstr);
                    int code = result.getIntValue("code");
                    if (code == 0) {
                        UserInfoCache.getInstance(context).setUserInfo("edctype", resultstr);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * 检查是否是新用户
     */
    private void checkNewUser() {
        // Runs only for logged-in users. Code 0 means an existing user, who sees the spread dialog
        // unless the stored "backdate" equals DateUtils2.getfreeDate(0) now; onKeyDown writes that
        // same value on exit. Code 404 shows the new-user bag dialog, and a network failure shows
        // a toast.
        if (CommonUtils.checkLogin(context)) {
            RequestParams params = new RequestParams();
            params.put("member_id", UserInfoCache.getInstance(context).getUserInfo("fxid"));
            HttpHelper.get("https://cabs.example/mobile/mark/newuser", params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    for (Header header : headers) {
                        if (header.getName().equals("ACCESS-TOKEN") && !StringUtils.isEmpty(header.getValue())) {
                            AppConfig.accessToken = header.getValue();
                        }
                    }
                    String resultstr = new String(responseBody);
                    try {
                        JSONObject result = JSON.parseObject(resultstr);
                        int code = result.getIntValue("code");
                        if (code == 0) {
                            String backdate = UserInfoCache.getInstance(context).getUserInfo("backdate");
                            //判断显示时间
                            if (!DateUtils2.getfreeDate(0).equals(backdate)) {
                                showSpreadDialog();
                            }
                        } else if (code == 404) {
                            //是新用户，红包弹出
                            showNewUserBagDialog();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers,
                                      byte[] responseBody, Throwable error) {
                    ToastUtils.showShort(context, "服务器访问失败");
                }
            });
        }
    }

    /**
     * The claim button opens SpreadHomeActivity for a logged-in user whose mobile_bind is "1",
     * LoginBindActivity for a logged-in user without it, and LoginActivity otherwise, then closes
     * the dialog.
     */
    private void showSpreadDialog() {
        final Dialog dialog = new Dialog(MainActivity.this, R.style.dialogPublish);
        final View diaog_view = LayoutInflater.from(MainActivity.this).inflate(R.layout.diaog_zhuanfa, null);
        dialog.setContentView(diaog_view);
        dialog.show();
        final ImageView close_iv = (ImageView) diaog_view.findViewById(R.id.iv_close);
        diaog_view.findViewById(R.id.iv_linqu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CommonUtils.checkLogin(context)) {
                    String mobile_bind = UserInfoCache.getInstance(context).getUserInfo("mobile_bind");
                    if (mobile_bind.equals("1")) {
                        startActivity(new Intent(context, SpreadHomeActivity.class));
                    } else {
                        startActivity(new Intent(context, LoginBindActivity.class));
                    }
                } else {
                    startActivity(new Intent(context, LoginActivity.class));
                }
                dialog.dismiss();
            }
        });

        // Starts the 45-to-0 reverse rotation of the close icon and dismisses the dialog in the
        // same call; the listener attached to the animator does nothing.
        close_iv.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onMultiClick(View v) {
                //立即旋转
                ObjectAnimator closeok = ObjectAnimator.ofFloat(close_iv, "rotation", 45f, 0f);
                closeok.setDuration(1000);
                closeok.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {

                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                });
                closeok.start();
                dialog.dismiss();
            }
        });
        // On opening, the close icon turns from 0 to 45 degrees over one second.
        ObjectAnimator coDi = ObjectAnimator.ofFloat(close_iv, "rotation", 0f, 45f);
        coDi.setDuration(1000);
        coDi.start();
    }

    /**
     * The dialog is assigned before the thread starts, so the handler's null checks already see it
     * when the first progress message arrives.
     */
    private void showDownloadDialog() {
        updateDialog = new UpdateProgressDialog(MainActivity.this, updateMessage);
        updateDialog.show();
        startDownloadThread();
    }


    /**
     * Same layout pattern as showSpreadDialog, but the claim button always opens
     * NewUserBagActivity, whatever the login state.
     */
    private void showNewUserBagDialog() {
        final Dialog dialog = new Dialog(MainActivity.this, R.style.dialogPublish);
        final View diaog_view = LayoutInflater.from(MainActivity.this).inflate(R.layout.dialo_newbag, null);
        dialog.setContentView(diaog_view);
        dialog.show();
        final ImageView close_iv = (ImageView) diaog_view.findViewById(R.id.iv_close);
        diaog_view.findViewById(R.id.iv_linqu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, NewUserBagActivity.class));
                dialog.dismiss();
            }
        });

        close_iv.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onMultiClick(View v) {
                //立即旋转
                ObjectAnimator closeok = ObjectAnimator.ofFloat(close_iv, "rotation", 45f, 0f);
                closeok.setDuration(1000);
                closeok.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {

                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                });
                closeok.start();
                dialog.dismiss();
            }
        });
        ObjectAnimator coDi = ObjectAnimator.ofFloat(close_iv, "rotation", 0f, 45f);
        coDi.setDuration(1000);
        coDi.start();
    }

    /**
     * @discription 检测app版本更新
     */
    private void checkAppVersion() {
        String update_url = "https://ncweb.example/xfapi/index.php?act=check_sys&op=checkVersions&version=" + getVersionName();
        // An empty name, returned when the package lookup fails, makes the check below skip any
        // update.
        final String versionName = getVersionName();
        RequestParams params = new RequestParams();
        RequestParams params1 = new RequestParams();
        //产品名称
        params.put("product_name", "示例应用");
        // 手机平台, android:1
        params.put("platform", 1);
        //当前版本号
        params.put("cur_version", versionName);
        params.put("deviceid", UserInfoCache.getInstance(context).getUserInfo("imei"));
        params.put("member_id", UserInfoCache.getInstance(context).getUserInfo("fxid"));
        String infostr = "https://wxapi.example/v1/app-version-update";
        // The version, imei, fxid, platform "1" and product name go to EncryptUtils.encryptupdata,
        // and its result is used as the request URL; params1 is empty.
        String s = EncryptUtils.encryptupdata(infostr, versionName, UserInfoCache.getInstance(context).getUserInfo("imei"), UserInfoCache.getInstance(context).getUserInfo("fxid"), "1", "示例应用");
        HttpHelper.get(s, params1, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    JSONObject json = JSON.parseObject(new String(responseBody));
                    JSONObject datas = json.getJSONObject("datas");
                    int code = json.getIntValue("code");
                    // An update is offered only when versionStatus is "1", the trimmed server
                    // versionId differs from the installed name, and that name is non-empty. For
                    // example, installed "2.1.0", server "2.2.0" and status "1" give an offer,
                    // while a server id of "2.1.0" gives none.
                    if (code == 200) {
                        String versionId = datas.getString("versionId").trim();
                        String versionStatus = datas.getString("versionStatus");
                        final String forceUpdate = datas.getString("forceupdate");
                        updateDescription = datas.getString("describtion");
                        downloadUrl = datas.getString("downloadurl");
                        if ("1".equals(versionStatus) && !versionName.equals(versionId) && !versionName.equals("")) {
                            // For a forced update the user gets no choice: a listener waits for
                            // NetworkMonitor to report 0, which starts the download; any other
                            // value does nothing.
                            if ("1".equals(forceUpdate)) {
                                //WIFI情况下
                                networkMonitor.setOnNetBackListener(new NetworkMonitor.NetBackListener() {
                                    @Override
                                    public void onNetWork(int net) {
                                        switch (net) {
                                            case 0:
                                                updateMessage = "版本升级，在WiFi环境下安全更新";
                                                showDownloadDialog();
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                });
                                // Registering starts the network callbacks; onDestroy unregisters
                                // them through networkMonitor.
                                networkMonitor.registerReceiverNet();

                            } else {
                                // Non-forced updates let the user choose in showUpdateDialog.
                                showUpdateDialog(forceUpdate);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            }
        });
    }

    /**
     * Does nothing if update.apk is missing, and deletes it if its signatures do not match. From
     * Android N the file is exposed through the FileProvider authority with a read grant, since
     * file URIs cannot be passed to other apps there; older versions use a plain file URI with
     * FLAG_ACTIVITY_NEW_TASK.
     */
    private void installApk() {
        File apkfile = new File(downloadDir, "update.apk");
        if (!apkfile.exists()) {
            return;
        }
        if (!isSignedLikeInstalledApp(apkfile)) {
            apkfile.delete();
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri apkUri = FileProvider.getUriForFile(this, "com.cyrevik.app.fileprovider", apkfile);//在AndroidManifest中的android:authorities值
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        } else {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(Uri.fromFile(apkfile), "application/vnd.android.package-archive");
        }
        startActivity(intent);
    }

    /**
     * Returns false if the archive cannot be parsed, has no signatures, or declares another
     * package name. Otherwise it compares the signatures as sets, so order and duplicates are
     * ignored: archive {S1} against installed {S1} passes, while {S1,S2} against {S1} fails.
     */
    private boolean isSignedLikeInstalledApp(File apkfile) {
        PackageManager pm = getPackageManager();
        PackageInfo archiveInfo = pm.getPackageArchiveInfo(apkfile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archiveInfo == null || archiveInfo.signatures == null || archiveInfo.signatures.length == 0
                || !getPackageName().equals(archiveInfo.packageName)) {
            return false;
        }
        try {
            PackageInfo installedInfo = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            if (installedInfo.signatures == null || installedInfo.signatures.length == 0) {
                return false;
            }
            return new HashSet<>(Arrays.asList(archiveInfo.signatures))
                    .equals(new HashSet<>(Arrays.asList(installedInfo.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    /* 更新apk文件 */
    private void startDownloadThread() {
        // Each call starts a new thread; nothing here stops a second download from running
        // alongside the first.
        ApkDownloadThread apkDataThread = new ApkDownloadThread();
        apkDataThread.start();
    }

    /**
     * Checked after each chunk is written; once true, the loop ends without sending message 2, so
     * nothing gets installed.
     */
    private boolean downloadCancelled = false;

    private class ApkDownloadThread extends Thread {
        @Override
        public void run() {
            HttpURLConnection conn = null;
            InputStream is = null;
            FileOutputStream fos = null;
            try {
                //是否有外接存储设备
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    // Only the last directory level is created with mkdir. If the storage root is
                    // missing, the FileOutputStream throws and the download ends as failed (message 4).
                    String sdPath = Environment.getExternalStorageDirectory() + "/";
                    //外接存储设备SDcard目录
                    downloadDir = sdPath + "download";
                    // A null or malformed downloadUrl throws MalformedURLException, which sends
                    // message 4.
                    URL url = new URL(downloadUrl);
                    /* 创建网络连接 */
                    conn = (HttpURLConnection) url.openConnection();
                    // Requesting the identity encoding keeps the body uncompressed, so
                    // getContentLength counts the same bytes the loop reads; it is still -1 when
                    // the server sends no length.
                    conn.setRequestProperty("Accept-Encoding", "identity");
                    conn.connect();
                    /* 将apk文件写入到downloadDir下，以便安装 */
                    int fileLength = conn.getContentLength();
                    is = conn.getInputStream();
                    File file = new File(downloadDir);
                    if (!file.exists()) {
                        file.mkdir();
                    }
                    File apkFile = new File(downloadDir, "update.apk");
                    fos = new FileOutputStream(apkFile);
                    // Progress is a percentage of the announced length. For example, 500,000 bytes
                    // read of 2,000,000 gives (int)(0.25 * 100) = 25; with a length of -1 the
                    // value is negative.
                    int count = 0;
                    byte buf[] = new byte[1024];
                    do {
                        int bytesRead = is.read(buf);
                        // read returns -1 at end of stream, and max keeps that final pass from
                        // lowering the count.
                        count += Math.max(bytesRead, 0);
                        downloadProgress = (int) (((float) count / fileLength) * 100);
                        /* 更新进度条 */
                        handler.sendEmptyMessage(1);
                        // At end of stream, a progress message with the final count has already
                        // been sent; message 2 then triggers dismissal and install on the main
                        // thread.
                        if (bytesRead <= 0) {
                            handler.sendEmptyMessage(2);
                            break;
                        }
                        fos.write(buf, 0, bytesRead);
                    }
                    while (!downloadCancelled);
                    // The streams are closed here on success and again in finally; a second close
                    // of these streams has no effect.
                    fos.close();
                    is.close();
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
                handler.sendEmptyMessage(4);
            } catch (IOException e) {
                e.printStackTrace();
                handler.sendEmptyMessage(4);
            } finally {
                closeQuietly(fos);
                closeQuietly(is);
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }

        /**
         * Used in finally so that a failing close cannot hide the outcome already sent to the
         * handler.
         */
        private void closeQuietly(Closeable c) {
            if (c != null) {
                try {
                    c.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The handler is created on the main thread, so the download thread uses it to reach the UI.
     * Message codes: 1 = progress, 2 = download finished then install, 3 = start the version
     * check, 4 = download failed.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Shows whatever downloadProgress holds when the message runs, which may be newer
                // than when the message was sent, because the download thread keeps writing the
                // field.
                case 1:
                    if (updateDialog != null)
                        updateDialog.setmProgressText(downloadProgress);
                    updateDialog.setLeftText(downloadProgress);
                    updateDialog.setRightText(downloadProgress);
                    break;
                case 2:
                    if (updateDialog != null)
                        updateDialog.dismiss();
                    // Runs after the dialog closes; downloadDir was set by the thread before it
                    // sent this message.
                    installApk();
                    break;
                case 3:
                    checkAppVersion();
                    break;
                case 4:
                    if (updateDialog != null)
                        updateDialog.dismiss();
                    Toast.makeText(getApplicationContext(), "下载失败，请稍后重试", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };


    /**
     * Time of the last back press that showed the exit toast; 0 means the first press always shows
     * it.
     */
    private long lastBackPressTime = 0;

    /**
     * A press more than 2000 ms after the recorded one shows the toast and records the time; a
     * press within 2000 ms saves "backdate" and finishes every activity MYApplication returns,
     * then this one. For example, presses at 10,000 and 11,500 exit, but a second press at 13,000
     * only shows the toast again.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            if (System.currentTimeMillis() - lastBackPressTime > 2000) {
                Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
                lastBackPressTime = System.currentTimeMillis();
            } else {
                UserInfoCache.getInstance(context).setUserInfo("backdate", DateUtils2.getfreeDate(0));
                this.moveTaskToBack(false);
                for (Activity activity : ((MYApplication) getApplication()).getActivities()) {
                    activity.finish();
                }
                finish();
            }
            // Consuming the key stops the default back handling from also finishing the activity.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before anything else, because init, loadEnterCategories and their callbacks all read
        // context.
        context = this;
        setContentView(R.layout.activity_two_main);
        PgyCrashManager.register();
        // Runs independently of the categories-and-types chain started in init; the two responses
        // can arrive in either order.
        loadEnterCategories();
        init();
        IntentFilter backFilter = new IntentFilter("com.cyrevik.app.BACK_RECEIVED_ACTION");
        // On API 33 and above, RECEIVER_NOT_EXPORTED accepts broadcasts from this app only; below
        // that, senders must hold the named permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(backReceiver, backFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(backReceiver, backFilter, "com.cyrevik.app.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }
    }

    /**
     * An H5 page's xfgoBack (NativeWebBridge) names the tab to return to: "shop" 本地, "my" 我的,
     * "index" the first tab.
     */
    private BroadcastReceiver backReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String goBack = intent.getStringExtra("goBack");
            // A null or unknown goBack value also maps to tab 0.
            pendingTab = "my".equals(goBack) ? 4 : "shop".equals(goBack) ? 1 : 0;
            selectTable();
        }
    };


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

    /**
     * Undoes both registrations: the network receiver from checkAppVersion and backReceiver from
     * onCreate.
     */
    @Override
    protected void onDestroy() {
        networkMonitor.unNetworkBroadcastReceiver();
        unregisterReceiver(backReceiver);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Goes through selectTable, so unlike onCarClick the bottom highlight follows the pager.
     */
    @Override
    public void onForumClick() {
        pendingTab = 3;
        selectTable();
    }


    /**
     * Clears the old highlight before setting the new one, so when pendingTab equals selectedTab
     * the tab ends up selected. For example, moving from 0 to 3 greys out tab 0, highlights tab 3,
     * sets selectedTab to 3 and shows page 3.
     */
    public void selectTable() {


        tabImageViews[selectedTab].setSelected(false);
        tabImageViews[pendingTab].setSelected(true);

        tabTextViews[selectedTab].setTextColor(0xff9a9a9a);
        tabTextViews[pendingTab].setTextColor(0xff04c138);

        selectedTab = pendingTab;
        viewPager.setCurrentItem(pendingTab);

    }

    /**
     * Returns "" when the package lookup fails; checkAppVersion treats that as no known version
     * and offers no update.
     */
    private String getVersionName() {
        // 获取packagemanager的实例
        PackageManager packageManager = getPackageManager();
        String versionName = "";
        try {
            PackageInfo packInfo = packageManager.getPackageInfo(this.getPackageName(), 0);
            versionName = packInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

}
