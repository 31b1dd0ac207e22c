package com.cyrevik.app.ui.general;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import backend.Backend;
import com.cyrevik.app.Account;
import com.cyrevik.app.R;
import com.cyrevik.app.Screens;
import com.cyrevik.app.ui.MyHistoryActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GeneralHistoryActivityTest {
    private Backend backend;

    @After
    public void tearDown() {
        if (backend != null) backend.stop();
    }

    /** 本地 > 招聘 > 我的 shows my posts of that category as 已发布 and 已关闭. */
    @Test
    public void myPostsAreSplitByStatus() throws Exception {
        GeneralHistoryActivity screen = open();
        ((ViewPager) screen.findViewById(R.id.vp)).setCurrentItem(1);
        Screens.idleUntil("the closed post", () -> Screens.texts(screen).contains("招聘服务员"));
        assertFalse(Screens.texts(screen).contains("出租车位"));
        assertFalse(Screens.texts(screen).contains("别人的招聘"));
    }

    /** A published post shows the days left of the fixed listing period (7 天) from when it was published (3 days ago). */
    @Test
    public void aPublishedPostShowsTheDaysBeforeItIsTakenDown() throws Exception {
        assertTrue(Screens.texts(open()).contains("4天后下架"));
    }

    /** 更多 > 关闭 on a published post closes it on the server and takes it off the 已发布 list. */
    @Test
    public void closingAPublishedPostTakesItOffTheList() throws Exception {
        GeneralHistoryActivity screen = closeFirstPost();
        ViewPager pages = screen.findViewById(R.id.vp);
        Screens.idleUntil("the post moved to 已关闭", () -> shows(pages.getChildAt(1), "招聘厨师") && !shows(pages.getChildAt(0), "招聘厨师"));
    }

    /** The closed post leaves its category's list (as the one closed before it); 我发布的 still lists it. */
    @Test
    public void aClosedPostLeavesItsCategorysListAndStaysInMyPosts() throws Exception {
        closeFirstPost();
        Activity list = Robolectric.buildActivity(GeneralListActivity.class, new Intent().putExtra("generalId", "1")).setup().get();
        ListView shown = ((PullToRefreshListView) list.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        Screens.idleUntil("the category's list", () -> Screens.rows(shown).contains("别人的招聘"));
        assertFalse(Screens.rows(shown), Screens.rows(shown).contains("招聘厨师") || Screens.rows(shown).contains("招聘服务员"));
        Activity posts = Robolectric.buildActivity(MyHistoryActivity.class, new Intent().putExtra("type", "4")).setup().get();
        RecyclerView rows = posts.findViewById(R.id.recyclerView);
        Screens.idleUntil("我发布的, down to the closed post", () -> {
            rows.measure(0, 0);
            rows.layout(0, 0, 480, 4000);
            return Screens.texts(rows).contains("招聘厨师");
        });
    }

    /** The user closes the first published post with 更多 > 关闭. */
    private GeneralHistoryActivity closeFirstPost() throws Exception {
        GeneralHistoryActivity screen = open();
        java.util.ArrayList<android.view.View> more = new java.util.ArrayList<>();
        screen.getWindow().getDecorView().findViewsWithText(more, "更多", android.view.View.FIND_VIEWS_WITH_TEXT);
        more.get(0).performClick();
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.tv_content2).performClick();
        com.cyrevik.app.Publishing.confirmDialog();
        Screens.idleUntil("the post closed", () -> "2".equals(backend.data().getJSONArray("generals").getJSONObject(0).getString("status")));
        return screen;
    }

    private static boolean shows(android.view.View page, String text) {
        java.util.ArrayList<android.view.View> found = new java.util.ArrayList<>();
        page.findViewsWithText(found, text, android.view.View.FIND_VIEWS_WITH_TEXT);
        return !found.isEmpty();
    }

    private GeneralHistoryActivity open() throws Exception {
        backend = Screens.backend("{\"members\":[{\"member_id\":\"1001\",\"key\":\"k1001\"}],\"publish_defaults\":[{\"listing_days\":\"7\"}],\"generals\":["
                + "{\"id\":1,\"member_id\":\"1001\",\"category_id\":\"1\",\"status\":\"1\",\"content\":\"招聘厨师\",\"content_share\":\"招聘厨师\",\"member_img\":\"\",\"addtime\":\"" + (System.currentTimeMillis() / 1000 - 3 * 86400) + "\",\"img\":[]},"
                + "{\"id\":2,\"member_id\":\"1001\",\"category_id\":\"1\",\"status\":\"2\",\"content\":\"招聘服务员\",\"content_share\":\"招聘服务员\",\"member_img\":\"\",\"addtime\":\"1764547200\",\"img\":[]},"
                + "{\"id\":3,\"member_id\":\"1001\",\"category_id\":\"2\",\"status\":\"1\",\"content\":\"出租车位\",\"img\":[]},"
                + "{\"id\":4,\"member_id\":\"2002\",\"category_id\":\"1\",\"status\":\"1\",\"content\":\"别人的招聘\",\"content_share\":\"别人的招聘\",\"member_img\":\"\",\"addtime\":\"1764547200\",\"img\":[]}]}");
        Account.signedIn("k1001", "1001");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GeneralHistoryActivity.class)
                .putExtra("generalId", "1").putExtra("recordTag", "招聘");
        GeneralHistoryActivity screen = Robolectric.buildActivity(GeneralHistoryActivity.class, intent).setup().get();
        Screens.idleUntil("the published post", () -> Screens.texts(screen).contains("招聘厨师 | "));
        return screen;
    }
}
