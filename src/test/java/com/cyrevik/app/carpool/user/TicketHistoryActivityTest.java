package com.cyrevik.app.carpool.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import backend.Backend;
import com.alibaba.fastjson.JSONObject;
import com.cyrevik.app.R;
import com.cyrevik.app.Screens;
import com.cyrevik.app.carpool.Passenger;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TicketHistoryActivityTest {
    private Backend backend;

    @After
    public void tearDown() {
        if (backend != null) backend.stop();
    }

    /** 我的 > 我的车票: my current ticket is listed (not another passenger's); confirming boarding moves it to the history with its time. */
    @Test
    public void confirmsBoarding() throws Exception {
        backend = Screens.backend("{" + Passenger.BOUND + ",\"trmenus\":[{\"id\":\"1\",\"value\":\"我的车票\"}],\"tickets\":["
                + "{\"id\":\"51\",\"member_id\":\"7\",\"types\":\"1\",\"ticket_status\":\"1\",\"train_number\":\"K31\",\"departure\":\"1900000000\",\"origin\":\"城西客运站\","
                + "\"destination\":\"户县汽车站\",\"ticket_number\":\"7\",\"ordersn\":\"T20300501001\",\"price\":\"1200\",\"paytype\":\"balance\",\"refund_fee\":\"0\"},"
                + "{\"id\":\"52\",\"member_id\":\"8\",\"types\":\"1\",\"ticket_status\":\"1\",\"train_number\":\"K31\",\"departure\":\"1900000000\","
                + "\"origin\":\"城西客运站\",\"destination\":\"户县汽车站\",\"ticket_number\":\"8\",\"ordersn\":\"T20300501002\",\"price\":\"1200\"},"
                + "{\"id\":\"50\",\"member_id\":\"7\",\"types\":\"2\",\"ticket_status\":\"3\",\"update_time\":\"1799990000\",\"train_number\":\"K30\",\"departure\":\"1800000000\",\"origin\":\"户县汽车站\","
                + "\"destination\":\"城西客运站\",\"ticket_number\":\"12\",\"ordersn\":\"T20270115001\",\"price\":\"1200\",\"paytype\":\"balance\",\"refund_fee\":\"0\"}]}");
        Passenger.signInBound();
        TicketHistoryActivity screen = Robolectric.buildActivity(TicketHistoryActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TicketHistoryActivity.class)).setup().get();
        Screens.idleUntil("both tickets", () -> Screens.texts(screen).contains("T20300501001") && Screens.texts(screen).contains("已退款"));
        assertTrue(Screens.texts(screen).contains("未出行") && !Screens.texts(screen).contains("T20300501002"));

        RecyclerView current = screen.findViewById(R.id.recyclerView);
        current.getChildAt(0).findViewById(R.id.tv_sure).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        Screens.idleUntil("the boarding", () -> "您已确认上车".equals(ShadowToast.getTextOfLatestToast())
                && Screens.texts(screen).contains("已上车"));
        JSONObject ticket = backend.data().getJSONArray("tickets").getJSONObject(0);
        assertEquals("2", ticket.getString("ticket_status"));
        assertTrue(Screens.texts(screen), Screens.texts(screen).matches("(?s).*上车时间：\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d.*"));
    }

    /** Two tickets for the same day: the day shows above the first only, and still does when the list reloads on coming back. */
    @Test
    public void theDayShowsAboveTheFirstTicketOfIt() throws Exception {
        backend = Screens.backend("{" + Passenger.BOUND + ",\"tickets\":["
                + "{\"id\":\"51\",\"member_id\":\"7\",\"types\":\"1\",\"ticket_status\":\"1\",\"train_number\":\"K31\",\"departure\":\"1900000000\",\"origin\":\"城西客运站\","
                + "\"destination\":\"户县汽车站\",\"ticket_number\":\"7\",\"ordersn\":\"T20300501001\",\"price\":\"1200\"},"
                + "{\"id\":\"53\",\"member_id\":\"7\",\"types\":\"1\",\"ticket_status\":\"1\",\"train_number\":\"K33\",\"departure\":\"1900003600\",\"origin\":\"城西客运站\","
                + "\"destination\":\"户县汽车站\",\"ticket_number\":\"9\",\"ordersn\":\"T20300501003\",\"price\":\"1200\"}]}");
        Passenger.signInBound();
        org.robolectric.android.controller.ActivityController<TicketHistoryActivity> controller = Robolectric.buildActivity(TicketHistoryActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TicketHistoryActivity.class)).setup();
        TicketHistoryActivity screen = controller.get();
        Screens.idleUntil("the tickets", () -> Screens.texts(screen).contains("T20300501001") && Screens.answered());
        RecyclerView current = screen.findViewById(R.id.recyclerView);
        current.measure(0, 0);
        current.layout(0, 0, 480, 2000);
        assertEquals(2, current.getChildCount());
        assertTrue(Screens.texts(current), Screens.texts(current.getChildAt(0)).contains("2030-03-17"));
        assertTrue(Screens.texts(current), !Screens.texts(current.getChildAt(1)).contains("2030-03-17"));

        controller.pause().resume();
        Screens.idleUntil("the reload", Screens::answered);
        current.measure(0, 0);
        current.layout(0, 0, 480, 2000);
        assertTrue(Screens.texts(current), Screens.texts(current.getChildAt(0)).contains("2030-03-17"));
        assertTrue(Screens.texts(current), !Screens.texts(current.getChildAt(1)).contains("2030-03-17"));
    }
}
