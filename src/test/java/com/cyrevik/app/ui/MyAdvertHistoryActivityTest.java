package com.cyrevik.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import backend.Backend;
import com.cyrevik.app.Account;
import com.cyrevik.app.Publishing;
import com.cyrevik.app.R;
import com.cyrevik.app.Screens;
import com.cyrevik.app.ui.advertisting.PushAdvNewActivity;
import com.cyrevik.app.ui.pay.AllPayActivity;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MyAdvertHistoryActivityTest {
    private Backend backend;

    @After
    public void tearDown() {
        if (backend != null) backend.stop();
    }

    /** 我的 > 我的推广 lists my ads; pin one at its area level, publish an ended one again (刷新), delete one. */
    @Test
    public void myAdsCanBePinnedEditedAndDeleted() throws Exception {
        // 开业大酬宾 was booked for 7 days today, 周末特价 for 7 days a month ago
        long now = System.currentTimeMillis() / 1000;
        backend = Screens.backend("{\"members\":[{\"member_id\":\"1001\",\"key\":\"k1001\"}],\"advers\":["
                + "{\"id\":11,\"type\":\"1\",\"status\":\"1\",\"adver_time\":\"" + now + "\",\"adver_longtime\":\"7天\",\"adver_memberid\":\"1001\",\"adver_content\":\"开业大酬宾\",\"adver_areapid\":\"33\",\"adver_areacid\":\"0\",\"adver_areaxid\":\"0\",\"adver_img\":[]},"
                + "{\"id\":12,\"type\":\"1\",\"status\":\"1\",\"adver_time\":\"" + (now - 30 * 86400) + "\",\"adver_longtime\":\"7天\",\"adver_memberid\":\"1001\",\"adver_content\":\"周末特价\",\"adver_areapid\":\"0\",\"adver_areacid\":\"0\",\"adver_areaxid\":\"0\",\"adver_img\":[]},"
                + "{\"id\":13,\"type\":\"1\",\"adver_memberid\":\"2002\",\"adver_content\":\"别人的广告\",\"adver_areapid\":\"0\",\"adver_areacid\":\"0\",\"adver_areaxid\":\"0\",\"adver_img\":[]}],"
                + "\"orders\":[],\"top_pricing\":["
                + "{\"id\":1,\"goods_id\":\"1\",\"area_type\":\"1\",\"name\":\"全国一周\",\"price\":\"99\"},"
                + "{\"id\":2,\"goods_id\":\"1\",\"area_type\":\"2\",\"name\":\"全省一周\",\"price\":\"29\"}]}");
        Account.signedIn("k1001", "1001");
        MyAdvertHistoryActivity screen = Robolectric.buildActivity(MyAdvertHistoryActivity.class).setup().get();
        Screens.idleUntil("my ads", () -> Screens.texts(screen).contains("周末特价"));
        assertFalse(Screens.texts(screen).contains("别人的广告"));

        // 开业大酬宾 (newest first: row 0 is id 12, row 1 id 11) covers a province only: the province prices are offered
        MyHistoryActivityTest.tapInRow(screen, 1, R.id.btnTop);
        Screens.idleUntil("the province prices", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(1, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems().length);
        assertEquals("29/全省一周", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()[0].toString());
        Publishing.chooseInDialog(0);
        Screens.idleUntil("the payment screen", () -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent pay = Publishing.next(AllPayActivity.class);
        assertEquals("333", pay.getStringExtra("type"));
        assertEquals("11", pay.getStringExtra("id"));
        assertEquals("29", pay.getStringExtra("money"));

        // 周末特价's 7 days have passed: it reads 已结束, and its button publishes it again
        assertTrue(Screens.texts(screen), Screens.texts(screen).contains("周末特价 | 已结束 | 删除 | 刷新"));
        MyHistoryActivityTest.tapInRow(screen, 0, R.id.btnRes);
        assertEquals("12", Publishing.next(PushAdvNewActivity.class).getStringExtra("id"));

        MyHistoryActivityTest.tapInRow(screen, 0, R.id.btnDelete);
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        Screens.idleUntil("the ad removed", () -> !Screens.texts(screen).contains("周末特价"));
        assertTrue(Screens.texts(screen).contains("开业大酬宾"));
        assertEquals("11", backend.data().getJSONArray("advers").getJSONObject(0).getString("id"));
        assertEquals(2, backend.data().getJSONArray("advers").size());
    }

    /** Scrolled down past my ended ads, my published ad shows in a row that showed an ended one, with its 置顶. */
    @Test
    public void aPublishedAdShownInAnEndedAdsRowCanBePinned() throws Exception {
        StringBuilder ads = new StringBuilder("{\"id\":1,\"type\":\"1\",\"status\":\"1\",\"adver_time\":\"" + System.currentTimeMillis() / 1000
                + "\",\"adver_longtime\":\"7天\",\"adver_memberid\":\"1001\",\"adver_content\":\"开业大酬宾\",\"adver_img\":[]}");
        for (int id = 2; id <= 9; id++) {
            ads.append(",{\"id\":").append(id).append(",\"type\":\"1\",\"status\":\"2\",\"adver_memberid\":\"1001\",\"adver_content\":\"旧广告")
                    .append(id).append("\",\"adver_img\":[]}");
        }
        backend = Screens.backend("{\"members\":[{\"member_id\":\"1001\",\"key\":\"k1001\"}],\"advers\":[" + ads + "]}");
        Account.signedIn("k1001", "1001");
        MyAdvertHistoryActivity screen = Robolectric.buildActivity(MyAdvertHistoryActivity.class).setup().get();
        Screens.idleUntil("my ads", () -> Screens.texts(screen).contains("旧广告9"));
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        list.scrollBy(0, 100000);
        RecyclerView.ViewHolder last = list.findViewHolderForAdapterPosition(8);
        assertTrue(Screens.texts(list), last != null && Screens.texts(last.itemView).contains("开业大酬宾 | 已发布 | 删除 | 置顶"));
    }
}
