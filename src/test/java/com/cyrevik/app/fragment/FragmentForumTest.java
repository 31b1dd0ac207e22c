package com.cyrevik.app.fragment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;
import backend.Backend;
import com.cyrevik.app.R;
import com.cyrevik.app.Screens;
import com.cyrevik.app.ui.forum.ChannelDialogFragment;
import com.cyrevik.app.ui.forum.ForumData;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FragmentForumTest {
    private Backend backend;

    @After
    public void tearDown() {
        if (backend != null) backend.stop();
    }

    /** MainActivity shows the tab as a page of its pager; here the page is shown alone, as the pager adds it. */
    static FragmentActivity host(Fragment tab) {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        return activity;
    }

    @Test
    public void forumTabShowsTheRegionFeedThenAnotherChannel() throws Exception {
        backend = ForumData.backend();
        ForumData.login();
        FragmentActivity main = host(new FragmentForum());
        Screens.idleUntil("the region feed", () -> Screens.texts(main).contains("西湖边今天人很多"));
        String shown = Screens.texts(main);
        // signed in, the member's own channel (旅游) follows the fixed four
        assertTrue(shown, shown.contains("地区头条 | 圈子 | 旅游"));
        assertFalse(shown, shown.contains("灵隐寺的素面好吃"));

        ((ViewPager) main.findViewById(R.id.vp)).setCurrentItem(4);
        Screens.idleUntil("the 旅游 channel's posts", () -> Screens.texts(main).contains("灵隐寺的素面好吃"));
    }

    @Test
    public void channelAddedInTheDialogBecomesATabAndIsSaved() throws Exception {
        backend = ForumData.backend();
        ForumData.login();
        FragmentForum forum = new FragmentForum();
        FragmentActivity main = host(forum);
        Screens.idleUntil("the channels", () -> Screens.texts(main).contains("旅游"));
        main.findViewById(R.id.icon_category).performClick();
        Screens.idleUntil("the channel dialog", () -> forum.getChildFragmentManager().findFragmentByTag("CHANNEL") != null);
        ChannelDialogFragment dialog = (ChannelDialogFragment) forum.getChildFragmentManager().findFragmentByTag("CHANNEL");
        RecyclerView grid = dialog.getView().findViewById(R.id.recyclerView);
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView name = grid.getChildAt(i).findViewById(R.id.tvChannel);
            if (name != null && "美食".contentEquals(name.getText())) {
                grid.getChildAt(i).performClick();
                break;
            }
        }
        dialog.getView().findViewById(R.id.icon_collapse).performClick();
        Screens.idleUntil("the channels saved", () -> !backend.data().getJSONArray("forum_member_channels").isEmpty());
        assertTrue(backend.data().getJSONArray("forum_member_channels").getJSONObject(0).containsValue("21"));
        String tabs = Screens.texts(main);
        assertTrue(tabs, tabs.contains("圈子 | 旅游 | 美食"));
    }
}
