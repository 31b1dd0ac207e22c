package com.cyrevik.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import backend.Backend;
import com.cyrevik.app.Account;
import com.cyrevik.app.AppConfig;
import com.cyrevik.app.R;
import com.cyrevik.app.Screens;
import com.cyrevik.app.ui.user.UserInfoCache;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Settings, clear the cache, log out (我的 > 设置 > SettingActivity). */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    private Backend backend;

    @After
    public void tearDown() {
        if (backend != null) backend.stop();
    }

    @Test
    public void clearTheCacheThenLogOut() throws Exception {
        backend = Screens.backend("{\"members\":[{\"id\":5,\"member_id\":\"5\",\"unionid\":\"\",\"key\":\"k5\"}],"
                + "\"devices\":[{\"id\":1,\"deviceid\":\"d5\",\"token\":\"t5\",\"member_id\":\"5\"}]}");
        UserInfoCache cache = Account.signedIn("k5", "5");
        AppConfig.accessToken = "t5"; // this device's token, bound to member 5 (as Splash leaves it)
        try (FileOutputStream out = new FileOutputStream(new File(RuntimeEnvironment.getApplication().getCacheDir(), "img.cache"))) {
            out.write(new byte[300 * 1024]);
        }
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        TextView size = settings.findViewById(R.id.tv_nums);
        assertEquals("300.00KB", size.getText().toString());
        settings.findViewById(R.id.re_clean).performClick();
        assertEquals("0K", size.getText().toString());

        assertEquals(View.VISIBLE, settings.findViewById(R.id.btn_logout).getVisibility());
        settings.findViewById(R.id.btn_logout).performClick();
        Screens.idleUntil("the login screen", () -> shadowOf(settings).peekNextStartedActivity() != null);
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1", next.getStringExtra("setingtype"));
        assertFalse(cache.getBooleanValue("login"));
        assertFalse(cache.getBooleanValue("bind"));
        assertEquals("", cache.getUserInfo("key"));
        assertEquals("", backend.data().getJSONArray("members").getJSONObject(0).getString("key"));
        assertEquals("", backend.data().getJSONArray("devices").getJSONObject(0).getString("member_id")); // unbound
    }
}
