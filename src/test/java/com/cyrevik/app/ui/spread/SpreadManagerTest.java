package com.cyrevik.app.ui.spread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import backend.Backend;
import com.alibaba.fastjson.JSONObject;
import com.cyrevik.app.Account;
import com.cyrevik.app.R;
import com.cyrevik.app.Screens;
import com.cyrevik.app.ui.pay.PayCarMesgActivity;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Become a promotion manager (spread > 加入推广经理, 提现成功 > 加入, no extras): the order placed goes to the cashier. */
@RunWith(RobolectricTestRunner.class)
public class SpreadManagerTest {
    private Backend backend;

    @After
    public void tearDown() {
        if (backend != null) backend.stop();
    }

    @Test
    public void joiningPlacesTheManagerOrderAndOpensTheCashierWithIt() throws Exception {
        backend = Screens.backend("{\"members\":[{\"member_id\":\"51\",\"key\":\"k51\",\"promoter\":\"0\"}],\"orders\":[],"
                + "\"price\":[{\"cates\":\"1\",\"price\":\"5\"},{\"cates\":\"promoter\",\"price\":\"99\"}]}");
        Account.signedIn("k51", "51");
        // as SpreadTixianActivity's 加入 (and 我的 for a promoter) starts it
        SpreadManager screen = Robolectric.buildActivity(SpreadManager.class).setup().get();
        screen.findViewById(R.id.iv_come).performClick();
        Screens.idleUntil("the cashier", () -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent start = shadowOf(screen).getNextStartedActivity();
        assertEquals(PayCarMesgActivity.class.getName(), start.getComponent().getClassName());
        JSONObject order = backend.data().getJSONArray("orders").getJSONObject(0);
        assertEquals("51 promoter 99", order.getString("member_id") + " " + order.getString("cates") + " " + order.getString("amount"));
        assertTrue(order.getString("ordersn"), order.getString("ordersn").matches("\\d{18}"));
        PayCarMesgActivity cashier = Robolectric.buildActivity(PayCarMesgActivity.class, start).setup().get();
        String shown = Screens.texts(cashier);
        assertTrue(shown, shown.contains("¥ 99元") && shown.contains(order.getString("ordersn")) && shown.contains("推广经理"));
    }
}
