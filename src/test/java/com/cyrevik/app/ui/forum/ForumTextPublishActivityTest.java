package com.cyrevik.app.ui.forum;

import static com.cyrevik.app.Publishing.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import backend.Backend;
import com.alibaba.fastjson.JSONObject;
import com.cyrevik.app.Publishing;
import com.cyrevik.app.R;
import com.cyrevik.app.Screens;
import jp.wasabeef.richeditor.RichEditor;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** FP2: write a text post in the editor and publish it. */
@RunWith(RobolectricTestRunner.class)
public class ForumTextPublishActivityTest {
    /** The signed-in member (Publishing.signIn) and a post of another member elsewhere. */
    private static final String DATA = "{\"members\": [{\"member_id\": \"1001\", \"key\": \"k1001\", \"member_nickname\": \"张三\", \"member_avatar\": \"\"}],"
            + " \"dynamics\": [{\"id\": 1, \"uid\": 2, \"member_nickname\": \"阿花\", \"dynamic_type\": \"1\", \"channel\": \"region\", \"area_id\": \"330106\","
            + " \"dynamic_content\": {\"share_text\": \"别处的帖子\", \"text_content\": \"别处的帖子\"}}]}";
    private Backend backend;

    @After
    public void tearDown() {
        if (backend != null) backend.stop();
    }

    @Test
    @Config(qualifiers = "h2400dp")
    public void textWrittenInTheEditorIsPublishedAsAForumPost() throws Exception {
        backend = Screens.backend(DATA);
        Publishing.signIn();
        // 互动 > 发布 > 发文字 opens the editor with no extras
        Activity editor = Robolectric.buildActivity(ForumTextEditActivity.class).setup().get();
        ((RichEditor) editor.findViewById(R.id.etInput)).setHtml("周末<b>爬山</b>，有人一起吗");
        editor.findViewById(R.id.btnComplete).performClick();
        Intent publish = next(ForumTextPublishActivity.class);

        Activity screen = Robolectric.buildActivity(ForumTextPublishActivity.class, publish).setup().get();
        ((EditText) screen.findViewById(R.id.etTitle)).setText("约爬山");
        Publishing.pause();
        screen.findViewById(R.id.btnComplete).performClick();
        Screens.idleUntil("the post to be published", () -> "发布成功".equals(ShadowToast.getTextOfLatestToast()));

        JSONObject post = backend.data().getJSONArray("dynamics").getJSONObject(1);
        assertEquals("约爬山", post.getString("title"));
        assertEquals("周末<b>爬山</b>，有人一起吗", post.getString("text_content"));
        assertEquals("1", post.getString("dynamic_type"));
        assertEquals("110105", post.getString("area_id"));

        // FP2: it is listed under my name on my own page (opened with no member id) and in my area's feed
        Intent mine = next(ForumProfileActivity.class);
        assertEquals("1001", mine.getStringExtra("userId"));
        Activity page = Robolectric.buildActivity(ForumProfileActivity.class, mine).setup().get();
        Screens.idleUntil("my post on my page", () -> Screens.texts(page).contains("约爬山 | 张三"));
        assertFalse(Screens.texts(page).contains("别处的帖子"));
        ForumListFragment feed = ForumListFragment.newInstance("region");
        feed.setUserVisibleHint(true); // as the forum tab's pager shows the page
        FragmentActivity main = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, feed).commitNow();
        Screens.idleUntil("my post in the region feed", () -> Screens.texts(main).contains("约爬山 | 张三"));
        assertTrue(Screens.texts(main), Screens.texts(main).contains("有人一起吗")); // a member's post (type 0) shows its text
    }

    @Test
    public void anEmptyEditorAsksForText() throws Exception {
        Publishing.signIn();
        Activity editor = Robolectric.buildActivity(ForumTextEditActivity.class).setup().get();
        editor.findViewById(R.id.btnComplete).performClick();
        assertEquals("请输入文字", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(editor).getNextStartedActivity());
    }
}
