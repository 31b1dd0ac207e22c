package com.cyrevik.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import backend.Backend;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cyrevik.app.Account;
import com.cyrevik.app.R;
import com.cyrevik.app.Screens;
import com.cyrevik.app.ui.user.UserInfoCache;
import java.util.HashMap;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Log in with WeChat (any login gate > LoginActivity). WeChat sign-in goes through the ShareSDK
 * stand-in, which has no WeChat account to offer: the screen reports the sign-in error and nobody is
 * signed in; a consent is handed in by the test as ShareSDK would deliver it.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Test
    public void weChatSignInReportsTheSignInServicesAnswer() throws Exception {
        Account.fresh();
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btn_wechat).performClick();
        Screens.idleUntil("the sign-in answer", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("登录错误: Wechat: not signed in", ShadowToast.getTextOfLatestToast());
        assertFalse(UserInfoCache.getInstance(login).getBooleanValue("login"));
    }

    /** The WeChat user's consent as ShareSDK delivers it: the account's fields in the platform's db, then onComplete. */
    private static LoginActivity consent(String unionid, String nickname) throws Exception {
        Account.fresh();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Platform weChat = ShareSDK.getPlatform(login, Wechat.NAME);
        PlatformDb db = weChat.getDb();
        db.put("unionid", unionid);
        db.put("openid", "o-" + unionid);
        db.put("nickname", nickname);
        db.put("icon", "https://img.example/" + unionid + ".png");
        login.onComplete(weChat, Platform.ACTION_USER_INFOR, new HashMap<String, Object>());
        Screens.idleUntil("Main to open", () -> shadowOf(login).peekNextStartedActivity() != null);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        return login;
    }

    /** The first WeChat sign-in adds the member under its unionid and signs in; the next one finds the same member. */
    @Test
    public void weChatConsentSignsInTheMemberOfThatUnionid() throws Exception {
        Backend backend = Screens.backend("{\"members\":[{\"member_id\":\"1\",\"phone\":\"13800000001\",\"password\":\"123456\"}],\"enter\":[]}");
        try {
            LoginActivity login = consent("wx-u-9", "小微");
            JSONArray members = backend.data().getJSONArray("members");
            assertEquals(2, members.size());
            JSONObject added = members.getJSONObject(1);
            assertEquals("wx-u-9", added.getString("unionid"));
            assertEquals("小微", added.getString("member_nickname"));
            UserInfoCache cache = UserInfoCache.getInstance(login);
            assertTrue(cache.getBooleanValue("login"));
            assertTrue(cache.getBooleanValue("bind"));
            assertEquals(added.getString("member_id"), cache.getUserInfo("fxid"));
            assertEquals(added.getString("key"), cache.getUserInfo("key"));
            assertEquals("wx-u-9", cache.getUserInfo("unionid"));

            consent("wx-u-9", "小微");
            assertEquals(2, members.size());
            assertEquals(members.getJSONObject(1).getString("key"), UserInfoCache.getInstance(login).getUserInfo("key"));
        } finally {
            backend.stop();
        }
    }

    @Test
    public void withoutWeChatInstalledItAsksToInstallIt() throws Exception {
        Account.fresh();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btn_wechat).performClick();
        assertEquals("微信未安装,请先安装微信", ShadowToast.getTextOfLatestToast());
    }
}
