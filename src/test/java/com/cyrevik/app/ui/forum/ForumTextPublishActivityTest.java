package com.cyrevik.app.ui.forum;

import static com.cyrevik.app.Publishing.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import backend.Backend;
import cn.sharesdk.framework.ShareSDK;
import com.alibaba.fastjson.JSONObject;
import com.cyrevik.app.Publishing;
import com.cyrevik.app.R;
import com.cyrevik.app.Screens;
import com.cyrevik.app.widget.ShareDialog;
import jp.wasabeef.richeditor.RichEditor;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Write a text post in the editor and publish it. */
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

        // It is listed under my name on my own page (opened with no member id) and in my area's feed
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
        // a member's post (type 0) shows its text, styled in the editor, as its words, here and on my page
        assertTrue(Screens.texts(main), Screens.texts(main).contains("周末爬山，有人一起吗"));
        assertTrue(Screens.texts(page), Screens.texts(page).contains("周末爬山，有人一起吗"));

        // the post page, opened from my page, shows it styled and sends its words to WeChat (分享 > 微信好友)
        ((RecyclerView) page.findViewById(R.id.recyclerView)).getChildAt(1).performClick();
        ForumDetailActivity2 detail = Robolectric.buildActivity(ForumDetailActivity2.class, shadowOf(page).getNextStartedActivity()).setup().get();
        TextView content = detail.findViewById(R.id.tvContent);
        Screens.idleUntil("the post page", () -> "周末爬山，有人一起吗".equals(content.getText().toString()) && Screens.answered());
        assertEquals(1, ((Spanned) content.getText()).getSpans(2, 4, StyleSpan.class).length); // 爬山 in bold
        ShareSDK.shares.clear();
        detail.findViewById(R.id.btnShare).performClick();
        Screens.idleUntil("the share sheet", () -> detail.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof ShareDialog && ((ShareDialog) f).getDialog() != null));
        ShareDialog sheet = (ShareDialog) detail.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof ShareDialog).findFirst().get();
        ((GridView) sheet.getDialog().findViewById(R.id.share_gridView)).performItemClick(null, 2, 2);
        assertEquals("周末爬山，有人一起吗", ShareSDK.shares.get(0).get("text"));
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
