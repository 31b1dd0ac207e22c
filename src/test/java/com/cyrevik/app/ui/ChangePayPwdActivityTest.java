package com.cyrevik.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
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

/** Account security, pay password: 账户安全 > 支付密码 > ChangePayPwdActivity, confirmed by an SMS code to the bound phone. */
@RunWith(RobolectricTestRunner.class)
public class ChangePayPwdActivityTest {
    private Backend backend;

    @After
    public void tearDown() {
        if (backend != null) backend.stop();
    }

    @Test
    public void setThePayPasswordWithTheCodeSentToTheBoundPhone() throws Exception {
        backend = Screens.backend("{\"members\":[{\"id\":15,\"phone\":\"13900000015\",\"key\":\"k15\"}]}");
        Account.signedIn("k15", "15", "tel", "13900000015");
        SafeActivity safe = Robolectric.buildActivity(SafeActivity.class).setup().get();
        safe.findViewById(R.id.re_pay_pwd).performClick();
        Intent intent = shadowOf(safe).getNextStartedActivity();
        ChangePayPwdActivity screen = Robolectric.buildActivity(ChangePayPwdActivity.class, intent).setup().get();
        screen.findViewById(R.id.get_auth).performClick();
        Screens.idleUntil("the SMS code", () -> backend.smsCode("13900000015") != null);
        ((EditText) screen.findViewById(R.id.et_authNum)).setText(backend.smsCode("13900000015"));
        ((EditText) screen.findViewById(R.id.et_new_password)).setText("135790");
        ((EditText) screen.findViewById(R.id.et_password)).setText("135790");
        screen.findViewById(R.id.btn_submit).performClick();
        Screens.idleUntil("支付密码设置成功", () -> "支付密码设置成功".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(backend.smsCode("13900000015"));
        assertEquals("1", backend.data().getJSONArray("members").getJSONObject(0).getString("member_paypwd_state"));
        assertEquals("135790", backend.data().getJSONArray("members").getJSONObject(0).getString("member_paypwd"));
    }
}
