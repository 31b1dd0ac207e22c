package com.cyrevik.app.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;
import backend.Backend;
import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.cyrevik.app.R;
import com.cyrevik.app.Screens;
import com.cyrevik.app.ui.forum.ForumData;
import com.cyrevik.app.ui.forum.ForumDetailActivity2;
import java.time.Duration;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2400dp") // the forum data's likes, comment and reply all on the screen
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

    /** A like another member makes on my post's page is my newest notice (the page shows the likes the like set holds). */
    @Test
    public void aLikeOnMyPostIsMyNewestNotice() throws Exception {
        backend = ForumData.backend();
        ForumData.login(1);
        Intent post = new Intent(RuntimeEnvironment.getApplication(), ForumDetailActivity2.class)
                .putExtra("articleId", 3).putExtra("postion", "0").putExtra("dynamic_type", "1");
        ForumDetailActivity2 detail = Robolectric.buildActivity(ForumDetailActivity2.class, post).setup().get();
        TextView likes = detail.findViewById(R.id.btnLike);
        Screens.idleUntil("the post", () -> Screens.texts(detail).contains("断桥残雪") && "0".contentEquals(likes.getText()));
        likes.performClick();
        Screens.idleUntil("liked", () -> "1".contentEquals(likes.getText()));

        ForumData.login(2);
        NoticeActivity notices = Robolectric.buildActivity(NoticeActivity.class).setup().get();
        notices.findViewById(R.id.re_like).performClick();
        NoticeLikeActivity list = Robolectric.buildActivity(NoticeLikeActivity.class,
                shadowOf(notices).getNextStartedActivity()).setup().get();
        Screens.idleUntil("the new like first, before the older ones", () -> Screens.texts(list).contains("老王")
                && Screens.texts(list).indexOf("小明") < Screens.texts(list).indexOf("老王"));
    }

    /** Scrolling to the end of my 24 likes and comments brings the four after the first twenty, each once. */
    @Test
    public void scrollingToTheEndBringsTheNextPageOfLikes() throws Exception {
        backend = ForumData.backend();
        for (int i = 0; i < 20; i++) {
            backend.data().getJSONArray("dynamic_like_rel").add(JSON.parseObject("{\"dynamic_id\":\"3\",\"member_id\":\"3\",\"create_time\":\"" + (1700000600 + i) + "\"}"));
        }
        ForumData.login(2);
        NoticeActivity notices = Robolectric.buildActivity(NoticeActivity.class).setup().get();
        notices.findViewById(R.id.re_like).performClick();
        NoticeLikeActivity likes = Robolectric.buildActivity(NoticeLikeActivity.class,
                shadowOf(notices).getNextStartedActivity()).setup().get();
        BaseQuickAdapter adapter = (BaseQuickAdapter) likes.recyclerView.getAdapter();
        Screens.idleUntil("the first twenty", () -> adapter.getData().size() == 20);
        likes.recyclerView.scrollToPosition(adapter.getItemCount() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4)); // the load-more row shown, then the screen's 2 s wait
        Screens.idleUntil("the next page", () -> Screens.answered() && adapter.getData().size() > 20);
        assertEquals(24, adapter.getData().size());
    }
}
