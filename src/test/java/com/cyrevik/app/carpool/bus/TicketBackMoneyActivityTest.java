package com.cyrevik.app.carpool.bus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import backend.Backend;
import com.cyrevik.app.R;
import com.cyrevik.app.Screens;
import com.cyrevik.app.carpool.Passenger;
import com.cyrevik.app.carpool.user.TicketHistoryActivity;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TicketBackMoneyActivityTest {
    private Backend backend;

    @After
    public void tearDown() {
        if (backend != null) backend.stop();
    }

    private TicketBackMoneyActivity openRefund(String departure) throws Exception {
        backend = Screens.backend("{" + Passenger.BOUND + ",\"trmenus\":[],\"rules\":[{\"id\":\"102\",\"content\":\"发车前可退票，收取10%手续费\"}],"
                + "\"refund_rates\":[{\"before\":\"7200\",\"rate\":\"0.9\"},{\"before\":\"0\",\"rate\":\"0.8\"}],\"tickets\":["
                + "{\"id\":\"51\",\"member_id\":\"7\",\"types\":\"1\",\"ticket_status\":\"1\",\"train_number\":\"K31\",\"departure\":\"" + departure + "\","
                + "\"origin\":\"城西客运站\",\"destination\":\"户县汽车站\",\"ticket_number\":\"7\",\"ordersn\":\"T20300501001\",\"price\":\"1200\","
                + "\"ticket_fee\":\"1200\",\"paytype\":\"2\"}]}");
        Passenger.signInBound();
        TicketHistoryActivity tickets = Robolectric.buildActivity(TicketHistoryActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TicketHistoryActivity.class)).setup().get();
        Screens.idleUntil("the ticket", () -> Screens.texts(tickets).contains("T20300501001"));
        ((RecyclerView) tickets.findViewById(R.id.recyclerView)).getChildAt(0).findViewById(R.id.tv_tuikuan).performClick();
        Intent refund = shadowOf(tickets).getNextStartedActivity();
        assertEquals(TicketBackMoneyActivity.class.getName(), refund.getComponent().getClassName());
        TicketBackMoneyActivity screen = Robolectric.buildActivity(TicketBackMoneyActivity.class, refund).setup().get();
        Screens.idleUntil("the refund rules", () -> Screens.texts(screen).contains("收取10%手续费"));
        return screen;
    }

    /** 我的车票 > 退票 on a ticket paid from the balance, months ahead: 90% comes back, kept on the ticket and shown. */
    @Test
    public void refundsABalanceTicket() throws Exception {
        RefundTicketScuessActivity result = refund("1900000000");
        assertTrue(Screens.texts(result), Screens.texts(result).contains("退票金额：10.80") && Screens.texts(result).contains("购票金额：12")
                && Screens.texts(result).contains("发车前2小时外退票"));
        assertEquals("1080", backend.data().getJSONArray("tickets").getJSONObject(0).getString("refund_fee"));
    }

    /** Refund rule: within 2 hours of departure the lower rate applies. */
    @Test
    public void refundWithinTwoHoursGetsTheLowerRate() throws Exception {
        RefundTicketScuessActivity result = refund(String.valueOf(System.currentTimeMillis() / 1000 + 3600));
        assertTrue(Screens.texts(result), Screens.texts(result).contains("退票金额：9.60") && Screens.texts(result).contains("发车前2小时内退票"));
    }

    private RefundTicketScuessActivity refund(String departure) throws Exception {
        TicketBackMoneyActivity screen = openRefund(departure);
        screen.findViewById(R.id.btn_sure).performClick();
        Screens.idleUntil("the refund result", () -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent done = shadowOf(screen).getNextStartedActivity();
        assertEquals(RefundTicketScuessActivity.class.getName(), done.getComponent().getClassName());
        assertEquals("3", backend.data().getJSONArray("tickets").getJSONObject(0).getString("ticket_status"));
        assertTrue(backend.data().getJSONArray("tickets").getJSONObject(0).getLongValue("update_time") > 0); // 退款时间 in the history
        return Robolectric.buildActivity(RefundTicketScuessActivity.class, done).setup().get();
    }

    /** Refund rule: after departure a ticket cannot be refunded: nothing is sent and the no-refund notice opens. */
    @Test
    public void noRefundAfterDeparture() throws Exception {
        TicketBackMoneyActivity screen = openRefund("1600000000");
        screen.findViewById(R.id.btn_sure).performClick();
        assertEquals(RefundTicketNoActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertEquals("1", backend.data().getJSONArray("tickets").getJSONObject(0).getString("ticket_status"));
    }
}
