package com.cyrevik.app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;
import backend.Backend;
import com.alibaba.fastjson.JSON;
import com.cyrevik.app.R;
import com.cyrevik.app.Screens;
import com.cyrevik.app.ui.forum.ChannelDialogFragment;
import com.cyrevik.app.ui.forum.ForumData;
import com.cyrevik.app.ui.forum.ForumDetailActivity2;
import com.cyrevik.app.ui.forum.ForumListFragment;
import java.time.Duration;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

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
        assertTrue(backend.data().getJSONArray("forum_member_channels").getJSONObject(0).getJSONArray("dynamic_category_id").contains("21"));
        String tabs = Screens.texts(main);
        assertTrue(tabs, tabs.contains("圈子 | 旅游 | 美食"));

        // Reopening the tab shows the saved channels in their order, not the default set
        FragmentActivity again = host(new FragmentForum());
        Screens.idleUntil("the saved channels", () -> Screens.texts(again).contains("圈子 | 旅游 | 美食"));
    }

    /** The texts of one channel's page of the 互动 tab (the pager lays out every page). */
    private static String page(FragmentForum forum, String channel) {
        for (Fragment page : forum.getChildFragmentManager().getFragments()) {
            if (channel.equals(page.getArguments().getString("data"))) return Screens.texts(((ForumListFragment) page).recyclerView);
        }
        return "";
    }

    /** The 互动 tab opened by the member, once its region feed shows and then its 旅游 page. */
    private static FragmentForum forumTab(int member) {
        ForumData.login(member);
        FragmentForum forum = new FragmentForum();
        FragmentActivity main = host(forum);
        Screens.idleUntil("the region feed", () -> page(forum, "region").contains("西湖醋鱼"));
        ((ViewPager) main.findViewById(R.id.vp)).setCurrentItem(4);
        Screens.idleUntil("the 旅游 page", () -> page(forum, "22").contains("西湖醋鱼"));
        return forum;
    }

    /**
     * Member 2's 隐私 post shows only to member 2, its 好友圈 post also to member 1 (whom 2 follows) but not to member 3;
     * a region post given the category 旅游 is under that tab too.
     */
    @Test
    @Config(qualifiers = "h3000dp")
    public void postsShowOnlyToTheMembersTheirVisibilityAllows() throws Exception {
        backend = ForumData.backend();
        String[][] posts = {{"4", "0", "只给自己看"}, {"5", "2", "好友才能看"}, {"6", "1", "西湖醋鱼"}};
        for (String[] p : posts) {
            backend.data().getJSONArray("dynamics").add(JSON.parseObject("{\"id\": " + p[0] + ", \"uid\": 2, \"member_nickname\": \"阿花\", \"member_avatar\": \"\","
                    + " \"type\": \"0\", \"dynamic_type\": \"1\", \"channel\": \"region\", \"cate_id\": \"22\", \"show_type\": \"" + p[1] + "\","
                    + " \"dynamic_content\": {\"share_text\": \"" + p[2] + "\"}}"));
        }
        FragmentForum author = forumTab(2);
        assertTrue(page(author, "region"), page(author, "region").contains("只给自己看") && page(author, "region").contains("好友才能看"));
        assertTrue(page(author, "22"), page(author, "22").contains("只给自己看") && page(author, "22").contains("西湖醋鱼"));
        FragmentForum friend = forumTab(1);
        assertTrue(page(friend, "region"), !page(friend, "region").contains("只给自己看") && page(friend, "region").contains("好友才能看"));
        FragmentForum other = forumTab(3);
        String region = page(other, "region"), travel = page(other, "22");
        assertTrue(region, !region.contains("只给自己看") && !region.contains("好友才能看") && region.contains("西湖醋鱼"));
        assertTrue(travel, !travel.contains("只给自己看") && !travel.contains("好友才能看") && travel.contains("西湖醋鱼"));
    }

    /** A post its author deletes on the detail page leaves the feed: the detail hands back the row it was opened from. */
    @Test
    public void postDeletedOnItsPageLeavesTheFeed() throws Exception {
        backend = ForumData.backend();
        ForumData.login(2);
        FragmentForum forum = new FragmentForum();
        FragmentActivity main = host(forum);
        Screens.idleUntil("the region feed", () -> Screens.texts(main).contains("断桥残雪"));
        RecyclerView feed = null;
        for (Fragment page : forum.getChildFragmentManager().getFragments()) {
            if ("region".equals(page.getArguments().getString("data"))) feed = ((ForumListFragment) page).recyclerView;
        }
        feed.getChildAt(0).performClick();
        Intent open = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(3, open.getIntExtra("articleId", 0));

        ActivityController<ForumDetailActivity2> detail = Robolectric.buildActivity(ForumDetailActivity2.class, open).setup();
        Screens.idleUntil("the post", () -> Screens.texts(detail.get()).contains("断桥残雪"));
        detail.get().findViewById(R.id.ivMore).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.re_item3).performClick();
        Screens.idleUntil("deleted", () -> detail.get().isFinishing());
        shadowOf(main).receiveResult(open, shadowOf(detail.get()).getResultCode(), shadowOf(detail.get()).getResultIntent());
        Screens.idleUntil("the row removed", () -> !Screens.texts(main).contains("断桥残雪"));
        assertTrue(Screens.texts(main).contains("西湖边今天人很多"));
    }

    /** A post whose words hold "error" is listed in the region feed like any other. */
    @Test
    public void aPostThatSaysErrorIsListed() throws Exception {
        backend = ForumData.backend();
        backend.data().getJSONArray("dynamics").add(JSON.parseObject("{\"id\": 7, \"uid\": 2, \"member_nickname\": \"阿花\", \"member_avatar\": \"\","
                + " \"type\": \"0\", \"dynamic_type\": \"1\", \"channel\": \"region\", \"dynamic_content\": {\"share_text\": \"手机一直报error怎么办\"}}"));
        ForumData.login();
        FragmentForum forum = new FragmentForum();
        host(forum);
        Screens.idleUntil("the region feed", () -> Screens.answered() && !page(forum, "region").isEmpty());
        assertTrue(page(forum, "region"), page(forum, "region").contains("手机一直报error怎么办"));
    }

    /** A channel with no posts says so. */
    @Test
    public void aChannelWithNoPostsSaysSo() throws Exception {
        backend = ForumData.backend();
        ForumData.login();
        FragmentForum forum = new FragmentForum();
        FragmentActivity main = host(forum);
        Screens.idleUntil("the region feed", () -> page(forum, "region").contains("西湖边今天人很多"));
        ((ViewPager) main.findViewById(R.id.vp)).setCurrentItem(1);
        Screens.idleUntil("the 视频 page", Screens::answered);
        assertEquals("暂时没有相关文章哦，切换别的频道看看", page(forum, "video"));
    }

    /** The user scrolls the 互动 tab's region feed to its end and waits the time the list takes to ask for more. */
    private static void scrollToTheEnd(FragmentForum forum) {
        for (Fragment page : forum.getChildFragmentManager().getFragments()) {
            if ("region".equals(page.getArguments().getString("data"))) {
                RecyclerView list = ((ForumListFragment) page).recyclerView;
                list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            }
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    /** A page of the feed that failed to load (no network) comes with the next load, once the network is back. */
    @Test
    public void aFeedPageThatFailedToLoadComesLater() throws Exception {
        backend = ForumData.backend();
        for (int i = 10; i < 32; i++) {
            backend.data().getJSONArray("dynamics").add(JSON.parseObject("{\"id\": " + i + ", \"uid\": 2, \"member_nickname\": \"阿花\", \"member_avatar\": \"\","
                    + " \"type\": \"0\", \"dynamic_type\": \"1\", \"channel\": \"region\", \"dynamic_content\": {\"share_text\": \"第" + i + "条\"}}"));
        }
        String data = backend.data().toJSONString();
        ForumData.login();
        FragmentForum forum = new FragmentForum();
        host(forum);
        Screens.idleUntil("the first page of the region feed", () -> page(forum, "region").contains("第31条") && Screens.answered());
        Screens.offline(backend);
        scrollToTheEnd(forum);
        Screens.idleUntil("the next page failed", () -> "服务器访问失败".equals(ShadowToast.getTextOfLatestToast()) && Screens.answered());
        backend = Screens.backend(data);
        Screens.idleUntil("the next page", () -> {
            scrollToTheEnd(forum);
            return Screens.answered() && (page(forum, "region").contains("西湖边今天人很多") || page(forum, "region").contains("没有更多数据了"));
        });
        assertTrue(page(forum, "region"), page(forum, "region").contains("西湖边今天人很多"));
    }

    /** With the channels not loaded (no network), the signed-in member's tap on the channel button and its closing leave the tab as it is. */
    @Test
    public void channelButtonBeforeTheChannelsLoadedLeavesTheTab() throws Exception {
        backend = ForumData.backend();
        ForumData.login();
        Screens.offline(backend);
        FragmentForum forum = new FragmentForum();
        FragmentActivity main = host(forum);
        Screens.idleUntil("the failed channel request", Screens::answered);
        main.findViewById(R.id.icon_category).performClick();
        Screens.idleUntil("the tap handled", Screens::answered);
        ChannelDialogFragment dialog = (ChannelDialogFragment) forum.getChildFragmentManager().findFragmentByTag("CHANNEL");
        if (dialog != null) {
            dialog.getView().findViewById(R.id.icon_collapse).performClick();
            Screens.idleUntil("the dialog closed", Screens::answered);
        }
        assertFalse(main.isFinishing());
        assertTrue(Screens.texts(main), Screens.texts(main).contains("搜索"));
    }
}
