package com.cyrevik.app.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.TextView;
import backend.Backend;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;
import com.cyrevik.app.Publishing;
import com.cyrevik.app.R;
import com.cyrevik.app.Screens;
import com.cyrevik.app.ui.user.UserInfoCache;
import java.util.HashMap;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AuthorizeActivityTest {
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = Screens.backend("{\"members\":[{\"member_id\":\"1\",\"key\":\"k1\",\"money\":\"88.50\",\"unionid\":\"u1\"}]}");
        UserInfoCache cache = UserInfoCache.getInstance(RuntimeEnvironment.getApplication());
        cache.setUserInfo("fxid", "1");
        cache.setUserInfo("key", "k1");
        cache.setUserInfo("mobile_bind", "1");
        cache.setUserInfo("openid", "");
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** 我的钱包 > 提现 > 微信 without a stored openid: MoneyBagActivity opens this screen with type "1" and the balance. */
    private AuthorizeActivity open() {
        MoneyBagActivity wallet = Robolectric.buildActivity(MoneyBagActivity.class).setup().get();
        Screens.idleUntil("the balance", () -> Screens.texts(wallet).contains("￥88.50"));
        wallet.findViewById(R.id.btn_tixian).performClick();
        ((TextView) ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.tv_content1)).performClick();
        Intent intent = shadowOf(wallet).getNextStartedActivity();
        assertEquals("1", intent.getStringExtra("type"));
        return Robolectric.buildActivity(AuthorizeActivity.class, intent).setup().get();
    }

    /**
     * Once WeChat reports the user's consent, the member's WeChat openid is kept by the server and on the device,
     * and the balance withdrawal opens. ShareSDK's stand-in signs no WeChat account in, so the test delivers the
     * consent (the account in the platform's db, then the callback) itself, as ShareSDK would.
     */
    @Test
    public void consentStoresOpenidAndOpensWithdrawal() {
        AuthorizeActivity screen = open();
        Platform weChat = ShareSDK.getPlatform(screen, Wechat.NAME);
        weChat.getDb().put("unionid", "u1");
        weChat.getDb().put("openid", "wx-open-1");
        screen.onComplete(weChat, Platform.ACTION_USER_INFOR, new HashMap<String, Object>());
        Screens.idleUntil("授权成功", () -> "授权成功".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertEquals("wx-open-1", UserInfoCache.getInstance(screen).getUserInfo("openid"));
        assertEquals("wx-open-1", backend.data().getJSONArray("members").getJSONObject(0).getString("member_wxopenid"));
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(WithWxPayActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("88.50", next.getStringExtra("money"));
    }

    /** A member whose openid on the server is another WeChat account's is asked to authorise with that one. */
    @Test
    public void anotherWechatAccountIsAskedForTheMembersOwn() {
        backend.data().getJSONArray("members").getJSONObject(0).put("member_wxopenid", "wx-open-1");
        UserInfoCache.getInstance(RuntimeEnvironment.getApplication()).setUserInfo("username", "小明");
        AuthorizeActivity screen = open();
        Platform weChat = ShareSDK.getPlatform(screen, Wechat.NAME);
        weChat.getDb().put("unionid", "u1");
        weChat.getDb().put("openid", "wx-open-2");
        screen.onComplete(weChat, Platform.ACTION_USER_INFOR, new HashMap<String, Object>());
        Screens.idleUntil("the prompt", () -> ShadowDialog.getLatestDialog() != null
                && Screens.texts(ShadowDialog.getLatestDialog()).contains("请使用昵称为：小明 的微信进行授权"));
        assertEquals("", UserInfoCache.getInstance(screen).getUserInfo("openid"));
        assertEquals("wx-open-1", backend.data().getJSONArray("members").getJSONObject(0).getString("member_wxopenid"));
        assertEquals(null, shadowOf(screen).getNextStartedActivity());
    }

    /** The WeChat app must be there; with it, a sign-in that fails is reported and nothing is stored. */
    @Test
    public void needsWechatAndReportsAFailedSignIn() throws Exception {
        AuthorizeActivity screen = open();
        screen.findViewById(R.id.iv_wechat).performClick();
        assertEquals("微信未安装,请先安装微信", ShadowToast.getTextOfLatestToast());
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(screen.getPackageManager()).installPackage(wechat);
        Publishing.pause(); // past the screen's fast-click guard
        screen.findViewById(R.id.iv_wechat).performClick();
        Screens.idleUntil("授权错误", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("授权错误"));
        assertEquals("", UserInfoCache.getInstance(screen).getUserInfo("openid"));
    }
}
