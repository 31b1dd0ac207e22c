package com.cyrevik.app.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;
import backend.Backend;
import com.cyrevik.app.Account;
import com.cyrevik.app.R;
import com.cyrevik.app.Screens;
import com.cyrevik.app.ui.WebViewActivity;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The orphan 我的 page (FragmentProfile), hosted as a tab would host it. */
@RunWith(RobolectricTestRunner.class)
public class FragmentProfileTest {
    private Backend backend;

    @After
    public void tearDown() {
        if (backend != null) backend.stop();
    }

    /** The notice ticker shows the notices in turn, labelled 系统通知; a tap opens the page of all notices. */
    @Test
    public void noticeTickerShowsTheNoticesAndOpensTheirPage() throws Exception {
        backend = Screens.backend("{\"notice_page\":{\"url\":\"https://web.example/notices\"},"
                + "\"notices\":[{\"id\":1,\"type\":\"1\",\"content\":\"春节期间客服照常服务\"}]}");
        Account.signedIn("k1", "1", "username", "小明");
        ActivityController<FragmentActivity> hosting = Robolectric.buildActivity(FragmentActivity.class).setup();
        FragmentActivity host = hosting.get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new FragmentProfile()).commitNow();
        TextView notice = host.findViewById(R.id.tv_message);
        Screens.idleUntil("the notice", () -> "春节期间客服照常服务".equals(notice.getText().toString()));
        assertEquals("系统通知", ((TextView) host.findViewById(R.id.tv_message_type)).getText().toString());
        host.findViewById(R.id.lin_message).performClick();
        Intent page = shadowOf(host).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://web.example/notices", page.getStringExtra("url"));
        hosting.pause().stop().destroy(); // stops the ticker's timer
    }
}
