package com.cyrevik.app.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import backend.Backend;
import com.cyrevik.app.R;
import com.cyrevik.app.Screens;
import com.cyrevik.app.ui.forum.ForumData;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NoticeActivityTest {
    private Backend backend;

    @After
    public void tearDown() {
        if (backend != null) backend.stop();
    }

    @Test
    public void likesCommentsFollowsAndMessagesOpenFromTheNoticePage() throws Exception {
        backend = ForumData.backend();
        ForumData.login(2);
        NoticeActivity notices = Robolectric.buildActivity(NoticeActivity.class).setup().get();

        notices.findViewById(R.id.re_like).performClick();
        NoticeLikeActivity likes = Robolectric.buildActivity(NoticeLikeActivity.class,
                shadowOf(notices).getNextStartedActivity()).setup().get();
        Screens.idleUntil("who liked and commented", () -> Screens.texts(likes).contains("老王")
                && Screens.texts(likes).contains("真热闹") && Screens.texts(likes).contains("小明"));

        notices.findViewById(R.id.re_follow).performClick();
        NoticeFollowActivity follows = Robolectric.buildActivity(NoticeFollowActivity.class,
                shadowOf(notices).getNextStartedActivity()).setup().get();
        Screens.idleUntil("the follow list", () -> Screens.texts(follows).contains("小明"));

        notices.findViewById(R.id.re_msg).performClick();
        Intent web = shadowOf(notices).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://mall.example/wap/tmpl/member/chat_list.html", web.getStringExtra("url"));
    }
}
