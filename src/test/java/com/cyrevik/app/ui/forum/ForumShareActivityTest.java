package com.cyrevik.app.ui.forum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.GridView;
import backend.Backend;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cyrevik.app.R;
import com.cyrevik.app.Screens;
import com.cyrevik.app.widget.ShareDialog;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ForumShareActivityTest {
    private Backend backend;

    @After
    public void tearDown() {
        if (backend != null) backend.stop();
    }

    @Test
    public void repostIsAddedToMyFeed() throws Exception {
        backend = ForumData.backend();
        ForumData.login();
        // the extras ShareDialog puts when "互动" is chosen for a local-info post
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ForumShareActivity.class)
                .putExtra("shareId", "88").putExtra("shareImg", "").putExtra("shareTxt", "二手自行车出售")
                .putExtra("shareType", 1);
        ForumShareActivity share = Robolectric.buildActivity(ForumShareActivity.class, intent).setup().get();
        ((EditText) share.findViewById(R.id.etContent)).setText("帮朋友转一下");
        ForumData.unhurried();
        share.findViewById(R.id.btnComplete).performClick();
        Screens.idleUntil("the repost", () -> "发布成功".equals(ShadowToast.getTextOfLatestToast()));

        JSONArray posts = backend.data().getJSONArray("dynamics");
        JSONObject repost = posts.getJSONObject(posts.size() - 1);
        assertEquals("帮朋友转一下", repost.getString("text_content"));
        assertEquals("88", repost.getString("share_id"));
        assertEquals("1", repost.getString("resource_type"));
        assertEquals("6", repost.getString("dynamic_type"));
        assertEquals(ForumProfileActivity.class.getName(),
                shadowOf(share).getNextStartedActivity().getComponent().getClassName());
    }

    /** My page, which the app opens after a repost, shows the card of the post it shares. */
    @Test
    @Config(qualifiers = "h2400dp")
    public void repostOfAPostShowsItsCardOnMyPage() throws Exception {
        backend = ForumData.backend();
        ForumData.login();
        // the extras ShareDialog puts when "互动" is chosen for member 2's text post 3 (no picture: the app's logo)
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ForumShareActivity.class)
                .putExtra("shareId", "3").putExtra("shareImg", "https://www.shop.example/data/upload/delivery/logo.png")
                .putExtra("shareTxt", "断桥残雪").putExtra("shareType", 6);
        ForumShareActivity share = Robolectric.buildActivity(ForumShareActivity.class, intent).setup().get();
        ((EditText) share.findViewById(R.id.etContent)).setText("雪景真美");
        ForumData.unhurried();
        share.findViewById(R.id.btnComplete).performClick();
        Screens.idleUntil("the repost", () -> "发布成功".equals(ShadowToast.getTextOfLatestToast()));

        ForumProfileActivity mine = Robolectric.buildActivity(ForumProfileActivity.class, shadowOf(share).getNextStartedActivity()).setup().get();
        Screens.idleUntil("my repost", () -> Screens.texts(mine).contains("雪景真美"));
        assertTrue(Screens.texts(mine), Screens.texts(mine).contains("断桥残雪")); // the shared post's card
    }

    /** A repost published from ForumShareActivity is listed in 圈子, where the other posts are not, and stays in the region feed. */
    @Test
    @Config(qualifiers = "h2400dp")
    public void aRepostIsListedInCirclesAndStaysInTheRegionFeed() throws Exception {
        backend = ForumData.backend();
        ForumData.login();
        // the extras ShareDialog puts when "互动" is chosen for member 2's text post 3
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ForumShareActivity.class)
                .putExtra("shareId", "3").putExtra("shareImg", "").putExtra("shareTxt", "断桥残雪").putExtra("shareType", 6);
        ForumShareActivity share = Robolectric.buildActivity(ForumShareActivity.class, intent).setup().get();
        ((EditText) share.findViewById(R.id.etContent)).setText("雪景真美");
        ForumData.unhurried();
        share.findViewById(R.id.btnComplete).performClick();
        Screens.idleUntil("the repost", () -> "发布成功".equals(ShadowToast.getTextOfLatestToast()));

        FragmentActivity circles = page("circles");
        Screens.idleUntil("the repost in 圈子", () -> Screens.texts(circles).contains("雪景真美"));
        assertFalse(Screens.texts(circles), Screens.texts(circles).contains("西湖边今天人很多"));
        FragmentActivity region = page("region");
        Screens.idleUntil("the repost and the other posts in the region feed",
                () -> Screens.texts(region).contains("雪景真美") && Screens.texts(region).contains("西湖边今天人很多"));
    }

    /** A page of the 互动 tab (its channel), as the tab's pager adds and shows it. */
    private static FragmentActivity page(String channel) {
        ForumListFragment page = ForumListFragment.newInstance(channel);
        page.setUserVisibleHint(true);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        return host;
    }

    /** A repost from the post page's 分享 > 互动 shows the post's card on my page too, and a tap on it opens the post. */
    @Test
    @Config(qualifiers = "h2400dp")
    public void repostFromThePostPageShowsItsCardOnMyPage() throws Exception {
        backend = ForumData.backend();
        ForumData.login();
        ForumDetailActivity2 detail = Robolectric.buildActivity(ForumDetailActivity2.class, new Intent(RuntimeEnvironment.getApplication(),
                ForumDetailActivity2.class).putExtra("articleId", 1).putExtra("postion", "0").putExtra("dynamic_type", "1")).setup().get();
        Screens.idleUntil("the post", () -> Screens.texts(detail).contains("西湖边今天人很多"));
        detail.findViewById(R.id.btnShare).performClick();
        Screens.idleUntil("the share sheet", () -> detail.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof ShareDialog && ((ShareDialog) f).getDialog() != null));
        ShareDialog sheet = (ShareDialog) detail.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof ShareDialog).findFirst().get();
        ((GridView) sheet.getDialog().findViewById(R.id.share_gridView)).performItemClick(null, 6, 6);
        ForumShareActivity share = Robolectric.buildActivity(ForumShareActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        ForumData.unhurried();
        share.findViewById(R.id.btnComplete).performClick();
        Screens.idleUntil("the repost", () -> "发布成功".equals(ShadowToast.getTextOfLatestToast()));

        ForumProfileActivity mine = Robolectric.buildActivity(ForumProfileActivity.class, shadowOf(share).getNextStartedActivity()).setup().get();
        Screens.idleUntil("my repost with the post's card", () -> Screens.texts(mine).contains("西湖边今天人很多"));
        ((RecyclerView) mine.findViewById(R.id.recyclerView)).getChildAt(1).performClick(); // the repost opens the post it shares
        Intent opened = shadowOf(mine).getNextStartedActivity();
        assertEquals(ForumDetailActivity2.class.getName(), opened.getComponent().getClassName());
        assertEquals(1, opened.getIntExtra("articleId", 0));
    }
}
