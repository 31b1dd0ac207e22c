package com.cyrevik.app.carpool.bus;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import backend.Backend;
import com.alibaba.fastjson.JSONObject;
import com.cyrevik.app.R;
import com.cyrevik.app.Screens;
import com.cyrevik.app.carpool.Passenger;
import com.cyrevik.app.dialogactivity.CalenDateActivity2;
import com.cyrevik.app.ui.pay.PayTicketActivity;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BuyTicketActivityTest {
    private Backend backend;

    @After
    public void tearDown() {
        if (backend != null) backend.stop();
    }

    /**
     * Line > 购票: a date and two tickets make an unpaid order, and the ticket cashier opens for twice the fare; its 微信支付
     * finds the order and hands it to WeChat (the cashier closes); the order stays unpaid.
     */
    @Test
    public void ordersTicketsAndOpensTheCashier() throws Exception {
        backend = Screens.backend("{" + BusDetailActivityTest.LINES + ",\"comments\":[],\"ticket_orders\":[]}");
        Passenger.signIn();
        BusDetailActivity line = Robolectric.buildActivity(BusDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BusDetailActivity.class).putExtra("id", "31")).setup().get();
        Screens.idleUntil("the line", () -> Screens.texts(line).contains("秦岭客运"));
        line.findViewById(R.id.tv_buyticket).performClick();
        Intent buy = shadowOf(line).getNextStartedActivity();
        assertEquals(BuyTicketActivity.class.getName(), buy.getComponent().getClassName());

        BuyTicketActivity screen = Robolectric.buildActivity(BuyTicketActivity.class, buy).setup().get();
        screen.findViewById(R.id.re_data).performClick();
        Intent pick = shadowOf(screen).getNextStartedActivity();
        assertEquals(CalenDateActivity2.class.getName(), pick.getComponent().getClassName());
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("data", "2030-05-01"));
        screen.findViewById(R.id.iv_count_add).performClick();
        screen.findViewById(R.id.btn_pay).performClick();

        Screens.idleUntil("the cashier", () -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent pay = shadowOf(screen).getNextStartedActivity();
        assertEquals(PayTicketActivity.class.getName(), pay.getComponent().getClassName());
        JSONObject order = backend.data().getJSONArray("ticket_orders").getJSONObject(0);
        assertEquals(order.getString("ordersn"), pay.getStringExtra("order"));
        assertEquals("24", pay.getStringExtra("money"));
        assertEquals("31", order.getString("train_number"));
        assertEquals("2030-05-01 07:30", order.getString("departure"));
        assertEquals("2", order.getString("ticket_count"));
        assertEquals("2030-05-01", pay.getStringExtra("strdata"));

        PayTicketActivity cashier = Robolectric.buildActivity(PayTicketActivity.class, pay).setup().get();
        cashier.findViewById(R.id.btnPay).performClick();
        Screens.idleUntil("the order handed to WeChat", cashier::isFinishing);
        assertEquals("0", order.getString("charged"));
    }

    /** A count typed past any number (twelve digits) in 购票 reads as the most tickets one order takes, 50. */
    @Test
    public void aHugeTypedCountIsTheMostTickets() throws Exception {
        backend = Screens.backend("{" + BusDetailActivityTest.LINES + ",\"comments\":[]}");
        Passenger.signIn();
        BusDetailActivity line = Robolectric.buildActivity(BusDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BusDetailActivity.class).putExtra("id", "31")).setup().get();
        Screens.idleUntil("the line", () -> Screens.texts(line).contains("秦岭客运"));
        line.findViewById(R.id.tv_buyticket).performClick();
        BuyTicketActivity screen = Robolectric.buildActivity(BuyTicketActivity.class, shadowOf(line).getNextStartedActivity()).setup().get();
        ((EditText) screen.findViewById(R.id.et_count)).setText("100000000000");
        assertEquals("50", ((EditText) screen.findViewById(R.id.et_count)).getText().toString());
    }
}
