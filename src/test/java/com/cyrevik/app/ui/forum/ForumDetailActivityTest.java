package com.cyrevik.app.ui.forum;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;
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
public class ForumDetailActivityTest {
    private Backend backend;

    @After
    public void tearDown() {
        if (backend != null) backend.stop();
    }

    @Test
    public void collectFromTheWebDetailIsKept() throws Exception {
        backend = ForumData.backend();
        ForumData.login();
        // as the notice and collection lists open a post
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ForumDetailActivity.class).putExtra("articleId", 1);
        ForumDetailActivity detail = Robolectric.buildActivity(ForumDetailActivity.class, intent).setup().get();
        TextView likes = detail.findViewById(R.id.btnLike);
        Screens.idleUntil("the post loaded", () -> "2".contentEquals(likes.getText()));
        detail.findViewById(R.id.ivMore).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.re_item1).performClick();
        Screens.idleUntil("collected", () -> "收藏成功!".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject kept = backend.data().getJSONArray("dynamic_collects").getJSONObject(0);
        assertEquals("1", kept.getString("dynamic_id"));
        assertEquals("1", kept.getString("member_id"));
    }

    /** A post whose title holds the word error loads like any other. */
    @Test
    public void aPostTitledWithErrorLoads() throws Exception {
        backend = ForumData.backend();
        backend.data().getJSONArray("dynamics").getJSONObject(0).put("title", "相机报error了怎么办");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ForumDetailActivity.class).putExtra("articleId", 1);
        ForumDetailActivity detail = Robolectric.buildActivity(ForumDetailActivity.class, intent).setup().get();
        TextView likes = detail.findViewById(R.id.btnLike);
        Screens.idleUntil("the post loaded", () -> "2".contentEquals(likes.getText()));
    }
}
