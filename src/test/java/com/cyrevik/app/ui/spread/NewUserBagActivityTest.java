package com.cyrevik.app.ui.spread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import backend.Backend;
import com.alibaba.fastjson.JSONObject;
import com.cyrevik.app.Account;
import com.cyrevik.app.R;
import com.cyrevik.app.Screens;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The new-user gift, opened from MainActivity's red-packet dialog (no extras). */
@RunWith(RobolectricTestRunner.class)
public class NewUserBagActivityTest {
    private Backend backend;

    @After
    public void tearDown() {
        if (backend != null) backend.stop();
    }

    private static RecyclerView listOf(NewUserBagActivity screen) {
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        Screens.idleUntil("the three gift rows", () -> screen.adapter.getItemCount() == 3);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    @Test
    public void giftRowsShowAndForwardOpensTheShareScreen() throws Exception {
        backend = Screens.backend("{\"marks\":[{\"id\":1,\"member_id\":\"21\",\"promoter_fee\":\"3\",\"publish_fee\":\"30\","
                + "\"carpool_fee\":\"25\",\"carpool_time\":\"1900000000\"}],"
                + "\"share_reads\":[{\"info_id\":\"0\",\"smid\":\"21\"},{\"info_id\":\"5\",\"smid\":\"21\"},{\"info_id\":\"5\",\"smid\":\"22\"}]}");
        Account.signedIn("k21", "21");
        NewUserBagActivity screen = Robolectric.buildActivity(NewUserBagActivity.class).setup().get();
        RecyclerView list = listOf(screen);
        String texts = Screens.texts(screen);
        assertTrue(texts, texts.contains("用户注册") && texts.contains("已阅读2人") && texts.contains("车辆入驻") && texts.contains("使用"));
        list.getChildAt(0).findViewById(R.id.tv_zf).performClick();
        assertEquals(SpreadSharedActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aFirstVisitAsksTheServerToMakeTheTasks() throws Exception {
        backend = Screens.backend("{\"marks\":[]}");
        Account.signedIn("k22", "22");
        NewUserBagActivity screen = Robolectric.buildActivity(NewUserBagActivity.class).setup().get();
        listOf(screen);
        JSONObject made = backend.data().getJSONArray("marks").getJSONObject(0);
        assertEquals("22", made.getString("member_id"));
        assertTrue(Screens.texts(screen).contains("已阅读0人"));
        // the 顺风车 coupon runs 30 days from now: 使用, not 已过期
        assertTrue(Screens.texts(screen), Screens.texts(screen).contains("使用") && !Screens.texts(screen).contains("已过期"));
    }
}
