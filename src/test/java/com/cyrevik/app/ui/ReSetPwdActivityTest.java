package com.cyrevik.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;
import backend.Backend;
import com.alibaba.fastjson.JSONObject;
import com.cyrevik.app.Account;
import com.cyrevik.app.Publishing;
import com.cyrevik.app.R;
import com.cyrevik.app.Screens;
import com.cyrevik.app.ui.forum.ForumProfileActivity;
import com.cyrevik.app.ui.forum.ForumTextEditActivity;
import com.cyrevik.app.ui.forum.ForumTextPublishActivity;
import com.cyrevik.app.ui.user.UserInfoCache;
import jp.wasabeef.richeditor.RichEditor;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Register, reset a forgotten password, change the password: ReSetPwdActivity started by its callers. */
@RunWith(RobolectricTestRunner.class)
public class ReSetPwdActivityTest {
    private Backend backend;

    @After
    public void tearDown() {
        if (backend != null) backend.stop();
    }

    /** The Intent the caller starts when the given view is clicked. */
    private static Intent clickedFrom(Activity caller, int viewId) {
        caller.findViewById(viewId).performClick();
        return shadowOf(caller).getNextStartedActivity();
    }

    /** Types the phone, asks for the code, types the code the SMS brought and the password twice, submits. */
    private void fillIn(ReSetPwdActivity screen, String phone, String password) {
        ((EditText) screen.findViewById(R.id.et_phone)).setText(phone);
        screen.findViewById(R.id.get_auth).performClick();
        Screens.idleUntil("the SMS code", () -> backend.smsCode(phone) != null);
        Screens.idleUntil("the countdown", () -> !screen.findViewById(R.id.get_auth).isEnabled());
        ((EditText) screen.findViewById(R.id.et_authNum)).setText(backend.smsCode(phone));
        ((EditText) screen.findViewById(R.id.et_new_password)).setText(password);
        ((EditText) screen.findViewById(R.id.et_password)).setText(password);
        assertTrue(screen.findViewById(R.id.btn_submit).isEnabled());
        screen.findViewById(R.id.btn_submit).performClick();
    }

    /** The new member logs in with the phone and password just registered, and Main opens. */
    @Test
    public void registerWithAnSmsCodeThenLogIn() throws Exception {
        backend = Screens.backend("{\"members\":[],\"enter\":[]}");
        Account.fresh();
        Intent intent = clickedFrom(Robolectric.buildActivity(LoginActivityB.class).setup().get(), R.id.tv_regist);
        ReSetPwdActivity screen = Robolectric.buildActivity(ReSetPwdActivity.class, intent).setup().get();
        assertEquals("新用户注册", ((TextView) screen.findViewById(R.id.tv_title)).getText().toString());
        fillIn(screen, "13900000001", "pass1234");
        Screens.idleUntil("注册成功", () -> "注册成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(screen.isFinishing());
        JSONObject member = backend.data().getJSONArray("members").getJSONObject(0);
        assertEquals("13900000001", member.getString("phone"));
        assertEquals("pass1234", member.getString("password"));
        assertEquals("pass1234", member.getString("member_passwd"));

        LoginActivityB login = Robolectric.buildActivity(LoginActivityB.class).setup().get();
        shadowOf(login).clearNextStartedActivities();
        ((EditText) login.findViewById(R.id.et_usertel)).setText("13900000001");
        ((EditText) login.findViewById(R.id.et_password)).setText("pass1234");
        login.findViewById(R.id.btn_login).performClick();
        Screens.idleUntil("Main to open", () -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(UserInfoCache.getInstance(login).getBooleanValue("bind"));
        assertEquals(member.getString("member_id"), UserInfoCache.getInstance(login).getUserInfo("fxid"));
    }

    /** A member registered by phone logs in and publishes a text post; his page shows it under his name (his phone). */
    @Test
    @Config(qualifiers = "h2400dp")
    public void aMemberRegisteredByPhoneSeesHisFirstPostOnHisPage() throws Exception {
        backend = Screens.backend("{\"members\":[],\"enter\":[],\"dynamics\":[]}");
        Account.fresh();
        Intent intent = clickedFrom(Robolectric.buildActivity(LoginActivityB.class).setup().get(), R.id.tv_regist);
        fillIn(Robolectric.buildActivity(ReSetPwdActivity.class, intent).setup().get(), "13900000002", "pass1234");
        Screens.idleUntil("注册成功", () -> "注册成功".equals(ShadowToast.getTextOfLatestToast()));
        LoginActivityB login = Robolectric.buildActivity(LoginActivityB.class).setup().get();
        shadowOf(login).clearNextStartedActivities();
        ((EditText) login.findViewById(R.id.et_usertel)).setText("13900000002");
        ((EditText) login.findViewById(R.id.et_password)).setText("pass1234");
        login.findViewById(R.id.btn_login).performClick();
        Screens.idleUntil("Main to open", () -> shadowOf(login).peekNextStartedActivity() != null);
        Publishing.next(MainActivity.class);

        Activity editor = Robolectric.buildActivity(ForumTextEditActivity.class).setup().get();
        ((RichEditor) editor.findViewById(R.id.etInput)).setHtml("大家好");
        Publishing.pause();
        editor.findViewById(R.id.btnComplete).performClick();
        Activity publish = Robolectric.buildActivity(ForumTextPublishActivity.class, Publishing.next(ForumTextPublishActivity.class)).setup().get();
        ((EditText) publish.findViewById(R.id.etTitle)).setText("新人报到");
        Publishing.pause();
        publish.findViewById(R.id.btnComplete).performClick();
        Screens.idleUntil("the post to be published", () -> "发布成功".equals(ShadowToast.getTextOfLatestToast()));
        Activity page = Robolectric.buildActivity(ForumProfileActivity.class, Publishing.next(ForumProfileActivity.class)).setup().get();
        Screens.idleUntil("his post on his page", () -> Screens.texts(page).contains("新人报到 | 13900000002"));
    }

    @Test
    public void resetAForgottenPasswordBySms() throws Exception {
        backend = Screens.backend("{\"members\":[{\"id\":3,\"phone\":\"13900000003\",\"password\":\"old1234\",\"key\":\"k3\"}]}");
        Account.fresh();
        Intent intent = clickedFrom(Robolectric.buildActivity(LoginActivityB.class).setup().get(), R.id.tv_forget);
        ReSetPwdActivity screen = Robolectric.buildActivity(ReSetPwdActivity.class, intent).setup().get();
        assertEquals("忘记密码", ((TextView) screen.findViewById(R.id.tv_title)).getText().toString());
        fillIn(screen, "13900000003", "new1234");
        Screens.idleUntil("改密成功", () -> "改密成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("new1234", backend.data().getJSONArray("members").getJSONObject(0).getString("password"));
        assertEquals("k3", UserInfoCache.getInstance(screen).getUserInfo("key"));
    }

    @Test
    public void changeThePasswordFromAccountSecurity() throws Exception {
        backend = Screens.backend("{\"members\":[{\"id\":4,\"phone\":\"13900000004\",\"password\":\"old1234\",\"key\":\"k4\"}]}");
        Account.signedIn("k4", "4", "tel", "13900000004");
        Intent intent = clickedFrom(Robolectric.buildActivity(SafeActivity.class).setup().get(), R.id.re_password);
        ReSetPwdActivity screen = Robolectric.buildActivity(ReSetPwdActivity.class, intent).setup().get();
        assertEquals("修改密码", ((TextView) screen.findViewById(R.id.tv_title)).getText().toString());
        fillIn(screen, "13900000004", "next1234");
        Screens.idleUntil("改密成功", () -> "改密成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("next1234", backend.data().getJSONArray("members").getJSONObject(0).getString("password"));
    }

    /** The screen turns after the code was asked for: the code the SMS brought still resets the password. */
    @Test
    public void theCodeSentStillResetsThePasswordAfterTheScreenTurns() throws Exception {
        backend = Screens.backend("{\"members\":[{\"id\":6,\"phone\":\"13900000006\",\"password\":\"old1234\"}]}");
        Account.fresh();
        ActivityController<ReSetPwdActivity> controller = Robolectric.buildActivity(ReSetPwdActivity.class,
                new Intent().putExtra("type", "3")).setup();
        ((EditText) controller.get().findViewById(R.id.et_phone)).setText("13900000006");
        controller.get().findViewById(R.id.get_auth).performClick();
        Screens.idleUntil("the countdown", () -> !controller.get().findViewById(R.id.get_auth).isEnabled());
        ReSetPwdActivity screen = controller.recreate().get();
        ((EditText) screen.findViewById(R.id.et_authNum)).setText(backend.smsCode("13900000006"));
        ((EditText) screen.findViewById(R.id.et_new_password)).setText("new1234");
        ((EditText) screen.findViewById(R.id.et_password)).setText("new1234");
        screen.findViewById(R.id.btn_submit).performClick();
        Screens.idleUntil("改密成功", () -> "改密成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("new1234", backend.data().getJSONArray("members").getJSONObject(0).getString("password"));
    }

    @Test
    public void aCodeOtherThanTheOneSentIsRefused() throws Exception {
        backend = Screens.backend("{\"members\":[]}");
        Account.fresh();
        ReSetPwdActivity screen = Robolectric.buildActivity(ReSetPwdActivity.class,
                new Intent().putExtra("type", "1")).setup().get();
        ((EditText) screen.findViewById(R.id.et_phone)).setText("13900000005");
        screen.findViewById(R.id.get_auth).performClick();
        Screens.idleUntil("the SMS code", () -> backend.smsCode("13900000005") != null);
        Screens.idleUntil("the countdown", () -> !screen.findViewById(R.id.get_auth).isEnabled());
        ((EditText) screen.findViewById(R.id.et_authNum)).setText("000000");
        ((EditText) screen.findViewById(R.id.et_new_password)).setText("pass1234");
        ((EditText) screen.findViewById(R.id.et_password)).setText("pass1234");
        screen.findViewById(R.id.btn_submit).performClick();
        Screens.idleUntil("验证码错误", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("验证码错误"));
        assertFalse(screen.isFinishing());
        assertTrue(backend.data().getJSONArray("members").isEmpty());
    }
}
