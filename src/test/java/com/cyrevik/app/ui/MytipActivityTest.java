package com.cyrevik.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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

/** Orphan MytipActivity (意见与反馈, from FeedBackActivity): send feedback. */
@RunWith(RobolectricTestRunner.class)
public class MytipActivityTest {
    private Backend backend;

    @After
    public void tearDown() {
        if (backend != null) backend.stop();
    }

    @Test
    public void sendFeedback() throws Exception {
        backend = Screens.backend("{\"feedback\":[]}");
        Account.signedIn("k11", "11");
        MytipActivity screen = Robolectric.buildActivity(MytipActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.et_text)).setText("拼车列表希望能按时间排序");
        screen.findViewById(R.id.btn_submit).performClick();
        Screens.idleUntil("提交成功", () -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("拼车列表希望能按时间排序", backend.data().getJSONArray("feedback").getJSONObject(0).getString("feedback"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void emptyFeedbackIsNotSent() throws Exception {
        backend = Screens.backend("{\"feedback\":[]}");
        Account.signedIn("k11", "11");
        MytipActivity screen = Robolectric.buildActivity(MytipActivity.class).setup().get();
        screen.findViewById(R.id.btn_submit).performClick();
        assertEquals("请输入意见与反馈", ShadowToast.getTextOfLatestToast());
        assertTrue(backend.data().getJSONArray("feedback").isEmpty());
    }
}
