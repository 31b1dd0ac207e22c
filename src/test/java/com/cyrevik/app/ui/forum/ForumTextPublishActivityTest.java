package com.cyrevik.app.ui.forum;

import static com.cyrevik.app.Publishing.next;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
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
import org.robolectric.shadows.ShadowToast;

/** FP2: write a text post in the editor and publish it. */
@RunWith(RobolectricTestRunner.class)
public class ForumTextPublishActivityTest {
    private Backend backend;

    @After
    public void tearDown() {
        if (backend != null) backend.stop();
    }

    @Test
    public void textWrittenInTheEditorIsPublishedAsAForumPost() throws Exception {
        backend = Screens.backend("{\"dynamics\": []}");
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

        JSONObject post = backend.data().getJSONArray("dynamics").getJSONObject(0);
        assertEquals("约爬山", post.getString("title"));
        assertEquals("周末<b>爬山</b>，有人一起吗", post.getString("text_content"));
        assertEquals("1", post.getString("dynamic_type"));
        assertEquals("110105", post.getString("area_id"));
        assertEquals("1001", next(ForumProfileActivity.class).getStringExtra("userId"));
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
