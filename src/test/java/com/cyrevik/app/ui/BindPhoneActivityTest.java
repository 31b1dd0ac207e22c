package com.cyrevik.app.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.RadioButton;
import backend.Backend;
import com.cyrevik.app.Account;
import com.cyrevik.app.R;
import com.cyrevik.app.Screens;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Change the bound mobile (我的 > ProfileActivity > SafeActivity > 绑定手机 > BindPhoneActivity). */
@RunWith(RobolectricTestRunner.class)
public class BindPhoneActivityTest {
    private static final String OLD = "13600000006";
    private Backend backend;

    @After
    public void tearDown() {
        if (backend != null) backend.stop();
    }

    private BindPhoneActivity open() throws Exception {
        backend = Screens.backend("{\"members\":[{\"id\":6,\"phone\":\"" + OLD + "\",\"key\":\"k6\"}]}");
        Account.signedIn("k6", "6", "tel", OLD);
        SafeActivity safe = Robolectric.buildActivity(SafeActivity.class).setup().get();
        safe.findViewById(R.id.re_phone).performClick();
        Intent intent = shadowOf(safe).getNextStartedActivity();
        return Robolectric.buildActivity(BindPhoneActivity.class, intent).setup().get();
    }

    /** Asks for a code for the phone in the box and types the given code (null: the one the SMS brought). */
    private void codeFor(BindPhoneActivity screen, String phone, String typed) {
        screen.findViewById(R.id.btn_auth).performClick();
        Screens.idleUntil("the SMS code", () -> backend.smsCode(phone) != null);
        ((EditText) screen.findViewById(R.id.et_auth)).setText(typed != null ? typed : backend.smsCode(phone));
        screen.findViewById(R.id.btn_ok).performClick();
    }

    @Test
    public void checkTheOldNumberThenBindANewOne() throws Exception {
        BindPhoneActivity screen = open();
        assertEquals(OLD, ((EditText) screen.findViewById(R.id.et_phone)).getText().toString());
        codeFor(screen, OLD, null);
        Screens.idleUntil("the new-number step", () -> ((RadioButton) screen.findViewById(R.id.rb2)).isChecked());
        ((EditText) screen.findViewById(R.id.et_phone)).setText("13600000016");
        codeFor(screen, "13600000016", null);
        Screens.idleUntil("绑定成功", () -> "绑定成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("13600000016", backend.data().getJSONArray("members").getJSONObject(0).getString("phone"));
    }

    /** Checking a code only checks it: a number no member has makes no member. */
    @Test
    public void checkingACodeForAnotherNumberAddsNoMember() throws Exception {
        BindPhoneActivity screen = open();
        ((EditText) screen.findViewById(R.id.et_phone)).setText("13600000099");
        codeFor(screen, "13600000099", null);
        Screens.idleUntil("the new-number step", () -> ((RadioButton) screen.findViewById(R.id.rb2)).isChecked());
        assertEquals(1, backend.data().getJSONArray("members").size());
    }

    @Test
    public void theServerRefusesAWrongCodeForTheOldNumber() throws Exception {
        BindPhoneActivity screen = open();
        codeFor(screen, OLD, "000000");
        Screens.idleUntil("the refusal", () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(false, ((RadioButton) screen.findViewById(R.id.rb2)).isChecked());
    }
}
