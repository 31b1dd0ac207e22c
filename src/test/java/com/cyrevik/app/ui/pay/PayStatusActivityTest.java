package com.cyrevik.app.ui.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import backend.Backend;
import com.cyrevik.app.MYApplication;
import com.cyrevik.app.R;
import com.cyrevik.app.Screens;
import com.cyrevik.app.carpool.freecar.TravelDetailActivity;
import com.cyrevik.app.ui.secondsell.SecondInfoActivity2;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PayStatusActivityTest {

    /** Payment result (orphan screen): after a second-hand post was paid, OK opens the post. */
    @Test
    public void okOpensThePaidPost() {
        MYApplication.getInstance().setPayType("222");
        MYApplication.getInstance().setInfoId("5");
        PayStatusActivity screen = Robolectric.buildActivity(PayStatusActivity.class).setup().get();
        assertTrue(Screens.texts(screen).contains("支付成功"));
        screen.findViewById(R.id.btn_ok).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(SecondInfoActivity2.class.getName(), next.getComponent().getClassName());
        assertEquals("5", next.getStringExtra("id"));
        assertTrue(screen.isFinishing());
    }

    /** After a private-car trip was paid, OK answers at once, with no frozen screen, and the trip opens two seconds later. */
    @Test
    public void okOpensAPaidTripWithoutFreezingTheScreen() {
        MYApplication.getInstance().setPayType("travel");
        MYApplication.getInstance().setInfoId("9");
        PayStatusActivity screen = Robolectric.buildActivity(PayStatusActivity.class).setup().get();
        long start = System.currentTimeMillis();
        screen.findViewById(R.id.btn_ok).performClick();
        assertTrue(System.currentTimeMillis() - start < 1500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(TravelDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("9", next.getStringExtra("id"));
    }

    /** After a 快车 order for a chosen driver was paid, OK confirms the order with that driver. */
    @Test
    public void okConfirmsAPaidRideWithItsDriver() throws Exception {
        Backend backend = Screens.backend("{\"cvu_current\":[{\"info_id\":\"4\",\"ordersn\":\"1700000004\",\"userid\":\"0\"}]}");
        try {
            MYApplication.getInstance().setPayType("cvu");
            PayStatusActivity screen = Robolectric.buildActivity(PayStatusActivity.class,
                    new Intent().putExtra("userid", "21").putExtra("order", "1700000004")).setup().get();
            screen.findViewById(R.id.btn_ok).performClick();
            assertNull(shadowOf(screen).getNextStartedActivity());
            Screens.idleUntil("the driver on the order", () -> "21".equals(backend.data().getJSONArray("cvu_current").getJSONObject(0).getString("userid")));
        } finally {
            backend.stop();
        }
    }
}
