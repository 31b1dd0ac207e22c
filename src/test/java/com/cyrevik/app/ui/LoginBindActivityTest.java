package com.cyrevik.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import backend.Backend;
import com.alibaba.fastjson.JSONObject;
import com.cyrevik.app.Account;
import com.cyrevik.app.R;
import com.cyrevik.app.Screens;
import com.cyrevik.app.ui.user.UserInfoCache;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Bind a mobile number (the gate in front of publishing, calling and paying opens LoginBindActivity), then log in with it. */
@RunWith(RobolectricTestRunner.class)
public class LoginBindActivityTest {
    private Backend backend;

    @After
    public void tearDown() {
        if (backend != null) backend.stop();
    }

    @Test
    public void bindAMobileWithTheSmsCode() throws Exception {
        backend = Screens.backend("{\"members\":[{\"id\":8,\"member_id\":\"8\",\"key\":\"k8\",\"member_mobile_bind\":\"0\"}],"
                + "\"enter\":[{\"name\":\"cvu\",\"value\":\"0\"}]}");
        UserInfoCache cache = Account.signedIn("k8", "8");
        cache.setUserInfo("mobile_bind", "0");
        LoginBindActivity screen = Robolectric.buildActivity(LoginBindActivity.class, new Intent()).setup().get();
        ((EditText) screen.findViewById(R.id.et_phone)).setText("13700000008");
        screen.findViewById(R.id.btn_auth).performClick();
        Screens.idleUntil("the SMS code", () -> backend.smsCode("13700000008") != null);
        Screens.idleUntil("the countdown", () -> !screen.findViewById(R.id.btn_auth).isEnabled());
        ((EditText) screen.findViewById(R.id.et_auth)).setText(backend.smsCode("13700000008"));
        ((EditText) screen.findViewById(R.id.et_password)).setText("pass1234");
        assertTrue(screen.findViewById(R.id.btn_ok).isEnabled());
        screen.findViewById(R.id.btn_ok).performClick();
        Screens.idleUntil("绑定成功!", () -> "绑定成功!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("1", cache.getUserInfo("mobile_bind"));
        assertEquals("13700000008", cache.getUserInfo("tel"));
        JSONObject member = backend.data().getJSONArray("members").getJSONObject(0);
        assertEquals("13700000008", member.getString("phone"));
        assertEquals("1", member.getString("member_mobile_bind"));
        assertTrue(screen.isFinishing());

        // then 登录 with the bound phone and that password (LoginActivityB) opens Main
        Account.fresh();
        LoginActivityB login = Robolectric.buildActivity(LoginActivityB.class).setup().get();
        ((EditText) login.findViewById(R.id.et_usertel)).setText("13700000008");
        ((EditText) login.findViewById(R.id.et_password)).setText("pass1234");
        while (shadowOf(login).getNextStartedActivity() != null) ; // what the bind screen started
        login.findViewById(R.id.btn_login).performClick();
        Screens.idleUntil("Main to open", () -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals("8", UserInfoCache.getInstance(login).getUserInfo("fxid"));
    }

    /** The screen turns after the code was asked for: the code the SMS brought still binds the mobile. */
    @Test
    public void theCodeSentStillBindsAfterTheScreenTurns() throws Exception {
        backend = Screens.backend("{\"members\":[{\"id\":9,\"member_id\":\"9\",\"key\":\"k9\",\"member_mobile_bind\":\"0\"}]}");
        Account.signedIn("k9", "9");
        ActivityController<LoginBindActivity> controller = Robolectric.buildActivity(LoginBindActivity.class, new Intent()).setup();
        ((EditText) controller.get().findViewById(R.id.et_phone)).setText("13700000009");
        controller.get().findViewById(R.id.btn_auth).performClick();
        Screens.idleUntil("the countdown", () -> !controller.get().findViewById(R.id.btn_auth).isEnabled());
        LoginBindActivity screen = controller.recreate().get();
        ((EditText) screen.findViewById(R.id.et_auth)).setText(backend.smsCode("13700000009"));
        ((EditText) screen.findViewById(R.id.et_password)).setText("pass1234");
        screen.findViewById(R.id.btn_ok).performClick();
        Screens.idleUntil("绑定成功!", () -> "绑定成功!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("13700000009", backend.data().getJSONArray("members").getJSONObject(0).getString("phone"));
    }
}
