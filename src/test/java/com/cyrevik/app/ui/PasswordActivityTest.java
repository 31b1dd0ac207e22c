package com.cyrevik.app.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import backend.Backend;
import com.alibaba.fastjson.JSONObject;
import com.cyrevik.app.Account;
import com.cyrevik.app.R;
import com.cyrevik.app.Screens;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Orphan PasswordActivity: change the password with the old one, then the session ends and login opens. */
@RunWith(RobolectricTestRunner.class)
public class PasswordActivityTest {
    private Backend backend;

    @After
    public void tearDown() {
        if (backend != null) backend.stop();
    }

    private PasswordActivity change(String old) throws Exception {
        backend = Screens.backend("{\"members\":[{\"id\":10,\"key\":\"k10\",\"password\":\"old1234\"}]}");
        Account.signedIn("k10", "10");
        PasswordActivity screen = Robolectric.buildActivity(PasswordActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.et_password)).setText(old);
        ((EditText) screen.findViewById(R.id.et_new_password)).setText("new5678");
        ((EditText) screen.findViewById(R.id.et_sure_password)).setText("new5678");
        screen.findViewById(R.id.btn_sure).performClick();
        return screen;
    }

    @Test
    public void changeWithTheOldPasswordThenLogInAgain() throws Exception {
        PasswordActivity screen = change("old1234");
        Screens.idleUntil("the login screen", () -> shadowOf(screen).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        JSONObject member = backend.data().getJSONArray("members").getJSONObject(0);
        assertEquals("new5678", member.getString("password"));
        assertEquals("", member.getString("key"));
    }

    @Test
    public void aWrongOldPasswordChangesNothing() throws Exception {
        PasswordActivity screen = change("guess99");
        Screens.idleUntil("the refusal", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("old1234", backend.data().getJSONArray("members").getJSONObject(0).getString("password"));
        assertEquals(null, shadowOf(screen).peekNextStartedActivity());
    }
}
