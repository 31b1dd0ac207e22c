package com.cyrevik.app.ui.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import com.cyrevik.app.MYApplication;
import com.cyrevik.app.R;
import com.cyrevik.app.Screens;
import com.cyrevik.app.ui.secondsell.SecondInfoActivity2;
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
}
