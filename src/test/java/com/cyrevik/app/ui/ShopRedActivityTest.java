package com.cyrevik.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import backend.Backend;
import com.cyrevik.app.R;
import com.cyrevik.app.Screens;
import com.cyrevik.app.ui.user.UserInfoCache;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ShopRedActivityTest {
    private Backend backend;

    @After
    public void tearDown() {
        if (backend != null) backend.stop();
    }

    /** Orphan 红包 > 明细: the member's shopping red packets with their state; unclaimed ones show the most they give. */
    @Test
    public void listsMyRedPackets() throws Exception {
        backend = Screens.backend("{\"members\":[{\"member_id\":\"1\",\"key\":\"k1\"}],\"redpackets\":["
                + "{\"member_id\":\"1\",\"rpacket_price\":\"5.00\",\"rpacket_maxprice\":\"5.00\",\"rpacket_state\":\"2\",\"rpacket_start_date\":\"1700000000\"},"
                + "{\"member_id\":\"1\",\"rpacket_price\":\"0\",\"rpacket_maxprice\":\"20.00\",\"rpacket_state\":\"0\",\"rpacket_start_date\":\"1700000100\"},"
                + "{\"member_id\":\"2\",\"rpacket_price\":\"99.00\",\"rpacket_maxprice\":\"99.00\",\"rpacket_state\":\"2\",\"rpacket_start_date\":\"1700000200\"}]}");
        UserInfoCache.getInstance(RuntimeEnvironment.getApplication()).setUserInfo("key", "k1");
        RedBagActivity redBag = Robolectric.buildActivity(RedBagActivity.class).setup().get();
        redBag.findViewById(R.id.tv_history).performClick();
        Intent next = shadowOf(redBag).getNextStartedActivity();
        assertEquals(ShopRedActivity.class.getName(), next.getComponent().getClassName());
        ShopRedActivity screen = Robolectric.buildActivity(ShopRedActivity.class, next).setup().get();
        Screens.idleUntil("the packets", () -> Screens.texts(screen).contains("已完成"));
        String shown = Screens.texts(screen);
        assertTrue(shown, shown.contains("+5.00"));
        assertTrue(shown, shown.contains("待领取"));
        assertTrue(shown, shown.contains("+20.00"));
        assertTrue(shown, !shown.contains("99.00"));
    }
}
