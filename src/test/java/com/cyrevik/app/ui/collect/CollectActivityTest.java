package com.cyrevik.app.ui.collect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import backend.Backend;
import com.cyrevik.app.Account;
import com.cyrevik.app.Publishing;
import com.cyrevik.app.R;
import com.cyrevik.app.Screens;
import java.util.Map;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CollectActivityTest {
    private static final String DATA = "{\"collects\":["
            + "{\"collect_id\":1,\"category_id\":\"-1\",\"member_id\":\"1001\",\"id\":\"5\",\"content\":\"出租两室一厅\",\"member_name\":\"李四\",\"member_img\":\"\",\"addtime\":\"1764547200\",\"updatetime\":\"1764547200\",\"img\":[]},"
            + "{\"collect_id\":2,\"category_id\":\"-1\",\"member_id\":\"1001\",\"id\":\"6\",\"content\":\"转让奶茶店\",\"member_name\":\"王五\",\"member_img\":\"\",\"addtime\":\"1764547200\",\"updatetime\":\"1764547200\",\"img\":[]},"
            + "{\"collect_id\":3,\"category_id\":\"126\",\"member_id\":\"1001\",\"id\":\"9\",\"content\":\"九成新自行车\",\"member_img\":\"\",\"addtime\":\"1764547200\",\"updatetime\":\"1764547200\",\"img\":[]}],"
            + "\"dynamics\":[{\"id\":31,\"member_id\":\"2\",\"dynamic_type\":1,\"member_avatar\":\"\",\"member_nickname\":\"老周\",\"dynamic_content\":{\"text_content\":\"西湖边的晚霞\"},\"detail_wechat_link\":\"https://web.forum.example/v?id=31\"},"
            + "{\"id\":32,\"member_id\":\"2\",\"dynamic_type\":1,\"member_avatar\":\"\",\"member_nickname\":\"老周\",\"dynamic_content\":{\"text_content\":\"没收藏的帖子\"}}],"
            + "\"members\":[{\"member_id\":\"1001\",\"key\":\"k1001\"}],\"dynamic_collects\":[{\"dynamic_id\":\"31\",\"member_id\":\"1001\"}],"
            + "\"dynamic_like_rel\":[{\"dynamic_id\":\"31\",\"member_id\":\"1001\"}],\"dynamic_comments\":[{\"id\":1,\"dynamic_id\":\"31\"},{\"id\":2,\"dynamic_id\":\"31\"}]}";
    private Backend backend;

    @After
    public void tearDown() {
        if (backend != null) backend.stop();
    }

    private CollectActivity open() throws Exception {
        backend = Screens.backend(DATA);
        Account.signedIn("k1001", "1001");
        CollectActivity screen = Robolectric.buildActivity(CollectActivity.class).setup().get();
        Screens.idleUntil("my local-info collections", () -> Screens.texts(screen).contains("转让奶茶店"));
        return screen;
    }

    private static RecyclerView generalList(CollectActivity screen) {
        ViewPager pager = screen.findViewById(R.id.vp);
        RecyclerView list = pager.getChildAt(0).findViewById(R.id.recyclerView);
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        return list;
    }

    /** 我的 > 我的收藏 shows my collections by tab, none marked 置顶, a forum post with its comments and my like, shared from
     *  its tab with its WeChat link; in edit mode a checked one is removed. */
    @Test
    public void checkedCollectionIsRemovedInEditMode() throws Exception {
        CollectActivity screen = open();
        Screens.idleUntil("my forum collections", () -> Screens.texts(screen).contains("西湖边的晚霞"));
        assertFalse(Screens.texts(screen).contains("没收藏的帖子"));
        assertFalse(Screens.texts(screen), Screens.texts(screen).contains("置顶")); // none of the collected posts is topped
        // the collected post shared from the 互动 tab to 微信好友: the share completes
        ForumCollectFragment forum = (ForumCollectFragment) screen.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof ForumCollectFragment).findFirst().get();
        RecyclerView posts = forum.getView().findViewById(R.id.recyclerView);
        posts.measure(0, 0);
        posts.layout(0, 0, 480, 2000);
        assertEquals("2", ((TextView) posts.getChildAt(0).findViewById(R.id.btnComment)).getText().toString());
        assertEquals(screen.getResources().getColor(R.color.text_green), ((TextView) posts.getChildAt(0).findViewById(R.id.btnLike)).getCurrentTextColor());
        Map<String, Object> shared = Publishing.shareToWeChat(forum.getChildFragmentManager(), posts.getChildAt(0).findViewById(R.id.btnShare));
        assertEquals("西湖边的晚霞", shared.get("text"));
        assertEquals("https://web.forum.example/v?id=31&smid=1001&agent_id=", shared.get("url"));

        screen.findViewById(R.id.tvEdit).performClick();
        RecyclerView list = generalList(screen);
        CheckBox first = list.getChildAt(0).findViewById(R.id.checkBox);
        assertEquals(View.VISIBLE, first.getVisibility());
        first.setChecked(true);
        ((View) list.getParent().getParent()).findViewById(R.id.btnCancel).performClick();
        Screens.idleUntil("the collection removed", () -> !Screens.texts(screen).contains("转让奶茶店"));
        assertEquals("取消成功", ShadowToast.getTextOfLatestToast());
        assertEquals("编辑", ((android.widget.TextView) screen.findViewById(R.id.tvEdit)).getText().toString());
        Screens.idleUntil("the other collection", () -> Screens.texts(screen).contains("出租两室一厅"));
        assertEquals(2, backend.data().getJSONArray("collects").size());
    }

    /** Removing with nothing checked sends no id: the server's message is shown and the collections stay. */
    @Test
    public void removingWithNothingCheckedShowsTheMessage() throws Exception {
        CollectActivity screen = open();
        screen.findViewById(R.id.tvEdit).performClick();
        RecyclerView list = generalList(screen);
        ((View) list.getParent().getParent()).findViewById(R.id.btnCancel).performClick();
        Screens.idleUntil("the message", () -> "缺少参数 id".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(3, backend.data().getJSONArray("collects").size());
    }

    /** A collected local post whose text holds the word error is listed like any other. */
    @Test
    public void aCollectionMentioningErrorIsListed() throws Exception {
        backend = Screens.backend("{\"members\":[{\"member_id\":\"1001\",\"key\":\"k1001\"}],\"collects\":["
                + "{\"collect_id\":1,\"category_id\":\"-1\",\"member_id\":\"1001\",\"id\":\"5\",\"content\":\"打印机亮error灯，求维修\",\"member_name\":\"李四\",\"member_img\":\"\",\"addtime\":\"1764547200\",\"img\":[]}]}");
        Account.signedIn("k1001", "1001");
        CollectActivity screen = Robolectric.buildActivity(CollectActivity.class).setup().get();
        Screens.idleUntil("my local-info collections", () -> Screens.answered());
        assertTrue(Screens.texts(screen), Screens.texts(screen).contains("打印机亮error灯，求维修"));
    }

    /** After scrolling down, the checked collection is the one removed, not the one at the top of the list. */
    @Test
    public void theCheckedCollectionIsRemovedAfterScrolling() throws Exception {
        StringBuilder collects = new StringBuilder();
        for (int i = 1; i <= 10; i++) {
            collects.append(i == 1 ? "" : ",").append("{\"collect_id\":").append(i).append(",\"category_id\":\"-1\",\"member_id\":\"1001\",\"id\":\"")
                    .append(i).append("\",\"content\":\"收藏的第").append(i).append("条\",\"member_name\":\"李四\",\"member_img\":\"\",\"addtime\":\"1764547200\",\"img\":[]}");
        }
        backend = Screens.backend("{\"members\":[{\"member_id\":\"1001\",\"key\":\"k1001\"}],\"collects\":[" + collects + "]}");
        Account.signedIn("k1001", "1001");
        CollectActivity screen = Robolectric.buildActivity(CollectActivity.class).setup().get();
        Screens.idleUntil("my local-info collections", () -> Screens.texts(screen).contains("收藏的第10条"));
        screen.findViewById(R.id.tvEdit).performClick();
        RecyclerView list = ((ViewPager) screen.findViewById(R.id.vp)).getChildAt(0).findViewById(R.id.recyclerView);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 400);
        list.scrollBy(0, 2000);
        assertTrue(list.getChildAdapterPosition(list.getChildAt(0)) > 0);
        View row = list.getChildAt(0);
        String checked = ((TextView) row.findViewById(R.id.tv_content)).getText().toString();
        ((CheckBox) row.findViewById(R.id.checkBox)).setChecked(true);
        ((View) list.getParent().getParent()).findViewById(R.id.btnCancel).performClick();
        Screens.idleUntil("the collection removed", () -> "取消成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(9, backend.data().getJSONArray("collects").size());
        assertFalse(backend.data().getJSONArray("collects").toString().contains(checked));
    }

    /** 拼车 tab: a collected 车找人 post (an in-city one, carp_type 2) is labelled by its kind, 车找人, with its price. */
    @Test
    public void aCollectedDriverPostShowsItsKindAndPrice() throws Exception {
        backend = Screens.backend("{\"members\":[{\"member_id\":\"1001\",\"key\":\"k1001\"}],"
                + "\"collects\":[{\"collect_id\":1,\"category_id\":\"155\",\"member_id\":\"1001\",\"info_id\":\"1\"}],"
                + "\"car_pools\":[{\"id\":1,\"info_type\":\"1\",\"carp_type\":\"2\",\"origin\":\"西湖文化广场\",\"destination\":\"杭州东站\","
                + "\"departure_time\":\"1798732800\",\"seat_num\":\"3\",\"price\":\"15\",\"member_id\":\"9\",\"member_name\":\"王师傅\",\"member_img\":\"\",\"img\":[]}]}");
        Account.signedIn("k1001", "1001");
        CollectActivity screen = Robolectric.buildActivity(CollectActivity.class).setup().get();
        ((ViewPager) screen.findViewById(R.id.vp)).setCurrentItem(5);
        Screens.idleUntil("my carpool collections", () -> Screens.texts(screen).contains("杭州东站"));
        assertTrue(Screens.texts(screen), Screens.texts(screen).contains("车找人") && Screens.texts(screen).contains("¥15/人"));
    }
}
