package com.cyrevik.app.ui.forum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.widget.EditText;
import backend.Backend;
import com.alibaba.fastjson.JSONObject;
import com.cyrevik.app.R;
import com.cyrevik.app.Screens;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ForumCommentActivityTest {
    private Backend backend;

    @After
    public void tearDown() {
        if (backend != null) backend.stop();
    }

    /** As a post row's comment button opens it (ForumAdapter rows in the profile and search lists). */
    private ForumCommentActivity open() throws Exception {
        backend = ForumData.backend();
        ForumData.login();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ForumCommentActivity.class).putExtra("articleId", 1);
        return Robolectric.buildActivity(ForumCommentActivity.class, intent).setup().get();
    }

    @Test
    public void emptyCommentIsRefused() throws Exception {
        ForumCommentActivity page = open();
        page.findViewById(R.id.btn_send).performClick();
        assertEquals("评论或回复不可为空", ShadowToast.getTextOfLatestToast());
        assertNull(backend.data().getJSONArray("dynamics").getJSONObject(0).get("data"));
    }

    @Test
    public void commentIsKeptAndListed() throws Exception {
        ForumCommentActivity page = open();
        ((EditText) page.findViewById(R.id.etComment)).setText("我也去了");
        page.findViewById(R.id.btn_send).performClick();
        Screens.idleUntil("the comment kept", () -> "评论发布成功".equals(ShadowToast.getTextOfLatestToast()));
        // the box is emptied, so the text now shows only in the reloaded list
        Screens.idleUntil("the comment listed", () -> Screens.texts(page).contains("我也去了"));
        JSONObject post = backend.data().getJSONArray("dynamics").getJSONObject(0);
        assertEquals("我也去了", post.getJSONArray("data").getJSONObject(0).getString("content"));
        assertEquals(2, post.getIntValue("comments"));
    }
}
