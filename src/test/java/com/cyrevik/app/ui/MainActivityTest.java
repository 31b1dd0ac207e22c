package com.cyrevik.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.KeyEvent;
import android.webkit.WebView;
import backend.Backend;
import com.alibaba.fastjson.JSON;
import com.cyrevik.app.R;
import com.cyrevik.app.Screens;
import com.cyrevik.app.activity.SplashActivity;
import com.cyrevik.app.ui.spread.NewUserBagActivity;
import com.cyrevik.app.ui.user.TypeListCache;
import com.cyrevik.app.ui.user.UserInfoCache;
import com.cyrevik.app.utils.DateUtils2;
import com.cyrevik.app.utils.NativeWebBridge;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private Backend backend;
    private Application app;

    @Before
    public void setUp() throws Exception {
        Screens.clearCaches();
        backend = Screens.backend(new String(Files.readAllBytes(Paths.get("stubs/backend/sample-data.json")), "UTF-8"));
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** What LoginActivity leaves for member 1 of the sample data. */
    private void logIn() {
        UserInfoCache user = UserInfoCache.getInstance(app);
        user.setBooleanValue("login", true);
        user.setUserInfo("fxid", "1");
        user.setUserInfo("key", "k1");
        user.setUserInfo("username", "测试用户");
        user.setUserInfo("mobile_bind", "1");
    }

    /** The shown dialog whose texts hold the given text, or null. */
    private static Dialog dialogShowing(String text) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && Screens.texts(d).contains(text)) return d;
        }
        return null;
    }

    private static void tab(MainActivity main, int id, String shows) {
        main.findViewById(id).performClick();
        Screens.idleUntil(shows, () -> Screens.texts(main).contains(shows));
    }

    @Test
    public void eachOfTheFiveTabsShowsWhatItLoads() {
        logIn();
        UserInfoCache.getInstance(app).setUserInfo("backdate", DateUtils2.getfreeDate(0));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Screens.idleUntil("出行 rides", () -> Screens.texts(main).contains("西湖文化广场"));
        assertTrue(Screens.texts(main).endsWith("出行 | 本地 | 发布 | 互动 | 我的"));
        tab(main, R.id.re_shop, "本地新店开业");
        assertFalse(Screens.texts(main).contains("西湖文化广场"));
        main.findViewById(R.id.re_publish).performClick();
        Screens.idleUntil("发布 child types", () -> !TypeListCache.getInstance(app).getChildType("1").isEmpty());
        assertEquals("全职", TypeListCache.getInstance(app).getChildType("1").get(0).getItemName());
        assertTrue(Screens.texts(main).contains("选择要发布的类型"));
        tab(main, R.id.re_find, "旅游");
        tab(main, R.id.re_profile, "亿币数量:120");
    }

    /** An H5 page opened over Main (xfgoBack of its bridge) closes and brings the user to the tab it names. */
    @Test
    public void anH5PageGoesBackToTheTabItNames() {
        logIn();
        UserInfoCache.getInstance(app).setUserInfo("backdate", DateUtils2.getfreeDate(0));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Screens.idleUntil("出行 rides", () -> Screens.texts(main).contains("西湖文化广场"));
        for (String[] back : new String[][]{{"my", "亿币数量:120"}, {"shop", "本地新店开业"}}) {
            WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, new Intent(app, WebViewActivity.class)
                    .putExtra("url", "https://web.appsite.example/wap/about/me_paymentproblems_c.html")).setup().get();
            ((NativeWebBridge) shadowOf((WebView) page.findViewById(R.id.mwebview)).getJavascriptInterface("YiJia")).xfgoBack(back[0]);
            assertTrue(page.isFinishing());
            Screens.idleUntil(back[1], () -> Screens.texts(main).contains(back[1]));
        }
    }

    @Test
    public void offersAnUpdateOnlyWhenTheBackendHasANewerVersion() {
        backend.data().put("app_version", JSON.parseObject(
                "{\"versionId\":\"1.0\",\"versionStatus\":\"1\",\"forceupdate\":\"0\",\"describtion\":\"修复若干问题\",\"downloadurl\":\"\"}"));
        Robolectric.buildActivity(MainActivity.class).setup();
        Screens.idleUntil("driver types", () -> UserInfoCache.getInstance(app).getUserInfo("edctype").length() > 0);

        backend.data().getJSONObject("app_version").put("versionId", "2.0");
        Robolectric.buildActivity(MainActivity.class).setup();
        Screens.idleUntil("update dialog", () -> dialogShowing("修复若干问题") != null);
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> Screens.texts(d).contains("修复若干问题")).count());
        dialogShowing("修复若干问题").findViewById(R.id.iv_updata).performClick();
        Screens.idleUntil("progress", () -> dialogShowing("正在更新到最新版本，请耐心等待") != null);
    }

    /** 立即更新 downloads the update, signed as the installed app is, and hands it to the installer as the FileProvider's content Uri. */
    @Test
    public void updateNowHandsTheDownloadedApkToTheInstaller() throws Exception {
        HttpServer host = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0); // where the update is published
        host.createContext("/update.apk", ex -> {
            ex.sendResponseHeaders(200, 3);
            ex.getResponseBody().write("apk".getBytes());
            ex.close();
        });
        host.start();
        backend.data().put("app_version", JSON.parseObject("{\"versionId\":\"2.0\",\"versionStatus\":\"1\",\"forceupdate\":\"0\",\"describtion\":\"修复若干问题\","
                + "\"downloadurl\":\"http://127.0.0.1:" + host.getAddress().getPort() + "/update.apk\"}"));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Signature key = new Signature("0a0b");
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[]{key};
        PackageInfo update = new PackageInfo(); // what the system reads from the downloaded file
        update.packageName = app.getPackageName();
        update.signatures = new Signature[]{key};
        File apk = new File(Environment.getExternalStorageDirectory() + "/download", "update.apk");
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(apk.getAbsolutePath(), update);

        Robolectric.buildActivity(MainActivity.class).setup();
        Screens.idleUntil("update dialog", () -> dialogShowing("修复若干问题") != null);
        dialogShowing("修复若干问题").findViewById(R.id.iv_updata).performClick();
        Screens.idleUntil("the installer", () -> shadowOf(app).peekNextStartedActivity() != null);
        host.stop(0);
        Intent installer = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("content://com.cyrevik.app.fileprovider/download/update.apk", installer.getDataString());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertTrue((installer.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertEquals("apk", new String(Files.readAllBytes(apk.toPath())));
    }

    /** The progress of the update's download ends at 100%, every byte of the file counted and the end of the stream not. */
    @Test
    public void theUpdatesDownloadEndsAtAHundredPercent() throws Exception {
        HttpServer host = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0); // where the update is published
        host.createContext("/update.apk", ex -> {
            ex.sendResponseHeaders(200, 100);
            ex.getResponseBody().write(new byte[100]);
            ex.close();
        });
        host.start();
        backend.data().put("app_version", JSON.parseObject("{\"versionId\":\"2.0\",\"versionStatus\":\"1\",\"forceupdate\":\"0\",\"describtion\":\"修复若干问题\","
                + "\"downloadurl\":\"http://127.0.0.1:" + host.getAddress().getPort() + "/update.apk\"}"));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.buildActivity(MainActivity.class).setup();
        Screens.idleUntil("update dialog", () -> dialogShowing("修复若干问题") != null);
        dialogShowing("修复若干问题").findViewById(R.id.iv_updata).performClick();
        Dialog progress = ShadowDialog.getShownDialogs().stream().filter(d -> Screens.texts(d).contains("正在更新到最新版本")).findFirst().get();
        Screens.idleUntil("the download to end", () -> !progress.isShowing());
        host.stop(0);
        assertTrue(Screens.texts(progress), Screens.texts(progress).contains("100%") && Screens.texts(progress).contains("100/100"));
    }

    /** An update download that fails (the file is gone from its host) closes the progress and tells the user. */
    @Test
    public void aFailedUpdateDownloadClosesTheProgressAndSaysSo() throws Exception {
        HttpServer host = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0); // publishes no update.apk
        host.start();
        backend.data().put("app_version", JSON.parseObject("{\"versionId\":\"2.0\",\"versionStatus\":\"1\",\"forceupdate\":\"0\",\"describtion\":\"修复若干问题\","
                + "\"downloadurl\":\"http://127.0.0.1:" + host.getAddress().getPort() + "/update.apk\"}"));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.buildActivity(MainActivity.class).setup();
        Screens.idleUntil("update dialog", () -> dialogShowing("修复若干问题") != null);
        dialogShowing("修复若干问题").findViewById(R.id.iv_updata).performClick();
        Dialog progress = dialogShowing("正在更新到最新版本，请耐心等待");
        try {
            Screens.idleUntil("the failed download to end", () -> !progress.isShowing());
        } finally {
            host.stop(0);
        }
        assertEquals("下载失败，请稍后重试", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }

    /** Forced update: from the launcher, a newer version marked forceupdate "1" starts the download once the device is on Wi-Fi. */
    @Test
    public void forcedUpdateStartsTheDownloadOnWifiFromTheLauncher() {
        backend.data().put("app_version", JSON.parseObject(
                "{\"versionId\":\"2.0\",\"versionStatus\":\"1\",\"forceupdate\":\"1\",\"describtion\":\"修复若干问题\",\"downloadurl\":\"\"}"));
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)); // as the system keeps it
        Robolectric.buildActivity(SplashActivity.class).setup();
        Screens.idleUntil("Main", () -> shadowOf(app).peekNextStartedActivity() != null);
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        Robolectric.buildActivity(MainActivity.class, main).setup();
        Screens.idleUntil("the download", () -> dialogShowing("版本升级，在WiFi环境下安全更新") != null);
        assertEquals(null, dialogShowing("修复若干问题"));
    }

    @Test
    public void newUserAnsweredNotFoundGetsTheRedPacket() {
        logIn();
        backend.data().put("marks", JSON.parseArray("[]"));
        Robolectric.buildActivity(MainActivity.class).setup();
        Screens.idleUntil("red packet", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.iv_linqu) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_linqu).performClick();
        assertEquals(NewUserBagActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void oneBackPressOnlyWarnsTheSecondLeaves() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(main.isFinishing());
        assertEquals(DateUtils2.getfreeDate(0), UserInfoCache.getInstance(app).getUserInfo("backdate"));
    }
}
