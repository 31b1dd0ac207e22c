package com.cyrevik.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import backend.Backend;
import com.cyrevik.app.Account;
import com.cyrevik.app.R;
import com.cyrevik.app.Screens;
import com.cyrevik.app.carpool.DriverActiivity;
import com.cyrevik.app.ui.user.UserInfoCache;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Log in with phone and password (… > LoginActivity > 手机号登录 > LoginActivityB). */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityBTest {
    private static final String MEMBER = "{\"id\":7,\"member_id\":\"7\",\"m_id\":\"7\",\"phone\":\"13800000007\","
            + "\"password\":\"abc123\",\"member_passwd\":\"abc123\",\"member_nickname\":\"小李\",\"sign\":\"0\","
            + "\"member_mobile_bind\":\"1\",\"weixin_yjsb_unionid\":\"\",\"sharesdk_unionid\":\"\"}";
    private Backend backend;

    @After
    public void tearDown() {
        if (backend != null) backend.stop();
    }

    private LoginActivityB logIn(String enter, String password) throws Exception {
        backend = Screens.backend("{\"members\":[" + MEMBER + "],\"enter\":" + enter + "}");
        Account.fresh();
        LoginActivityB login = Robolectric.buildActivity(LoginActivityB.class).setup().get();
        ((EditText) login.findViewById(R.id.et_usertel)).setText("13800000007");
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        return login;
    }

    @Test
    public void phoneAndPasswordLogInAndOpenMain() throws Exception {
        LoginActivityB login = logIn("[{\"name\":\"cvu\",\"value\":\"0\"}]", "abc123");
        Screens.idleUntil("Main to open", () -> shadowOf(login).peekNextStartedActivity() != null);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        UserInfoCache cache = UserInfoCache.getInstance(login);
        assertTrue(cache.getBooleanValue("login"));
        assertTrue(cache.getBooleanValue("bind"));
        assertEquals("7", cache.getUserInfo("fxid"));
        assertEquals(backend.data().getJSONArray("members").getJSONObject(0).getString("key"), cache.getUserInfo("key"));
    }

    @Test
    public void anAdmittedDriverGoesToTheWorkbench() throws Exception {
        LoginActivityB login = logIn("[{\"name\":\"cvu\",\"value\":\"1\"}]", "abc123");
        Screens.idleUntil("the workbench to open", () -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(DriverActiivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aWrongPasswordShowsTheServersMessage() throws Exception {
        LoginActivityB login = logIn("[]", "wrong1");
        Screens.idleUntil("the error", () -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(false, UserInfoCache.getInstance(login).getBooleanValue("login"));
    }
}
