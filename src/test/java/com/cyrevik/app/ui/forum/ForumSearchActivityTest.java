package com.cyrevik.app.ui.forum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import backend.Backend;
import com.cyrevik.app.Publishing;
import com.cyrevik.app.R;
import com.cyrevik.app.Screens;
import com.cyrevik.app.db.SearchHistoryStore;
import com.cyrevik.app.widget.SearchView;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2400dp")
public class ForumSearchActivityTest {
    private Backend backend;

    @After
    public void tearDown() {
        if (backend != null) backend.stop();
    }

    /** The search screen offers the hot words as words. */
    @Test
    public void hotWordsAreShown() throws Exception {
        backend = ForumData.backend();
        ForumSearchActivity search = Robolectric.buildActivity(ForumSearchActivity.class).setup().get();
        Screens.idleUntil("the hot words", () -> Screens.texts(search).contains("西湖 | 素面"));
    }

    /** A keyword finds the posts that hold it; one is shared from the results. */
    @Test
    public void keywordFindsTheMatchingPosts() throws Exception {
        backend = ForumData.backend();
        // the forum tab's search bar opens it with no extras
        ForumSearchActivity search = Robolectric.buildActivity(ForumSearchActivity.class).setup().get();
        EditText input = ((SearchView) search.findViewById(R.id.searchView)).getEtSearch();
        input.setText("西湖");
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        Intent next = shadowOf(search).getNextStartedActivity();
        assertEquals("西湖", next.getStringExtra("keyword"));

        ForumResultActivity results = Robolectric.buildActivity(ForumResultActivity.class, next).setup().get();
        Screens.idleUntil("the matching post", () -> Screens.texts(results).contains("西湖边今天人很多"));
        assertFalse(Screens.texts(results).contains("灵隐寺的素面好吃"));

        // the post shared from the results to 微信好友: the share completes
        android.view.View row = results.recyclerView.getChildAt(0);
        assertEquals("【互动天下-本地】记录美好生活，互动你我他",
                Publishing.shareToWeChat(results.getSupportFragmentManager(), row.findViewById(R.id.btnShare)).get("title"));
    }

    /** 清空 clears the forum's search history and leaves the other searches' history. */
    @Test
    public void clearLeavesOtherSearchesHistory() throws Exception {
        backend = ForumData.backend();
        SearchHistoryStore.insert("西湖", "forum");
        SearchHistoryStore.insert("二手车", "155");
        ForumSearchActivity search = Robolectric.buildActivity(ForumSearchActivity.class).setup().get();
        search.findViewById(R.id.tv_clear).performClick();
        assertTrue(SearchHistoryStore.query("", "forum").isEmpty());
        assertEquals(1, SearchHistoryStore.query("", "155").size());
    }
}
