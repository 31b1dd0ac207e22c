package com.cyrevik.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import com.cyrevik.app.Account;
import com.cyrevik.app.R;
import com.cyrevik.app.Screens;
import com.cyrevik.app.ui.user.UserInfoCache;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * A1: log in with WeChat (any login gate > LoginActivity). WeChat sign-in goes through the ShareSDK
 * stand-in, which has no WeChat account to offer: the screen reports the sign-in error and nobody is
 * signed in.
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

    @Test
    public void withoutWeChatInstalledItAsksToInstallIt() throws Exception {
        Account.fresh();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btn_wechat).performClick();
        assertEquals("微信未安装,请先安装微信", ShadowToast.getTextOfLatestToast());
    }
}
