package com.cyrevik.app.ui.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import backend.Backend;
import com.cyrevik.app.Account;
import com.cyrevik.app.R;
import com.cyrevik.app.Screens;
import com.cyrevik.app.ui.pay.PayAgentActivity;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** G7: the agent fee order (after applying, no extras) and its WeChat payment, which the server leaves unpaid. */
@RunWith(RobolectricTestRunner.class)
public class AgentOrderActivityTest {
    private Backend backend;

    @After
    public void tearDown() {
        if (backend != null) backend.stop();
    }

    @Test
    public void theOrderGoesToTheAgentCashierAndStaysUnpaid() throws Exception {
        backend = Screens.backend("{\"agent_order\":{\"info\":\"AG71\",\"order_info\":{\"order_sn\":\"AG710001\",\"goods_price\":\"6999\"},"
                + "\"agent_info\":{\"id\":\"7\",\"area\":\"浙江省 宁波市 鄞州区\",\"grade\":\"2\",\"apply_name\":\"王芳\","
                + "\"apply_phone\":\"13800138071\",\"gain_sharing\":\"40\"}},"
                + "\"orders\":[{\"id\":\"AG71\",\"order_state\":\"10\",\"partnerid\":\"p1\",\"prepayid\":\"wx71\",\"noncestr\":\"n\","
                + "\"timestamp\":\"1700000000\",\"package\":\"Sign=WXPay\",\"sign\":\"s\"}]}");
        Account.signedIn("k71", "71", "unionid", "u71");
        AgentOrderActivity order = Robolectric.buildActivity(AgentOrderActivity.class).setup().get();
        Screens.idleUntil("the order", () -> Screens.texts(order).contains("王芳"));
        assertTrue(Screens.texts(order).contains("2级") && Screens.texts(order).contains("40%"));

        order.findViewById(R.id.btn_publish).performClick();
        Intent cashier = shadowOf(order).getNextStartedActivity();
        assertEquals(PayAgentActivity.class.getName(), cashier.getComponent().getClassName());
        assertEquals("AG710001", cashier.getStringExtra("order"));
        PayAgentActivity pay = Robolectric.buildActivity(PayAgentActivity.class, cashier).setup().get();
        assertTrue(Screens.texts(pay).contains("¥ 6999"));
        pay.findViewById(R.id.btnPay).performClick();
        Screens.idleUntil("the hand-over to WeChat", pay::isFinishing);
        assertEquals("10", backend.data().getJSONArray("orders").getJSONObject(0).getString("order_state"));
    }
}
