package com.cyrevik.app.ui.spread;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import backend.Backend;
import com.cyrevik.app.Account;
import com.cyrevik.app.R;
import com.cyrevik.app.Screens;
import com.cyrevik.app.ui.pay.PayCarMesgActivity;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** G5: become a promotion manager (spread > 加入推广经理, no extras): the order goes to the cashier. */
@RunWith(RobolectricTestRunner.class)
public class SpreadManagerTest {
    private Backend backend;

    @After
    public void tearDown() {
        if (backend != null) backend.stop();
    }

    @Test
    public void joiningOpensTheCashierWithTheManagerOrder() throws Exception {
        backend = Screens.backend("{\"payawards\":[{\"member_id\":\"51\",\"cates\":\"promoter\",\"amount\":\"99.00\","
                + "\"ordersn\":\"PA510001\",\"name\":\"推广经理\"}]}");
        Account.signedIn("k51", "51");
        SpreadManager screen = Robolectric.buildActivity(SpreadManager.class).setup().get();
        screen.findViewById(R.id.iv_come).performClick();
        Screens.idleUntil("the cashier", () -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent cashier = shadowOf(screen).getNextStartedActivity();
        assertEquals(PayCarMesgActivity.class.getName(), cashier.getComponent().getClassName());
        assertEquals("PA510001", cashier.getStringExtra("order"));
        assertEquals("99.00", cashier.getStringExtra("money"));
        assertEquals("promoter", cashier.getStringExtra("type"));
    }
}
