package com.cyrevik.app.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import com.cyrevik.app.MYApplication;
import com.cyrevik.app.R;
import com.cyrevik.app.Screens;
import com.cyrevik.app.carpool.freecar.TravelDetailActivity;
import com.cyrevik.app.ui.general.GeneralDetailActivity2;
import com.tencent.mm.opensdk.modelpay.PayResp;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * WeChat opens this screen with the payment result. WeChat's signed intent can't be made here, so each test
 * hands the result to the screen's IWXAPIEventHandler itself, as the SDK does from that intent.
 */
@RunWith(RobolectricTestRunner.class)
public class WXPayEntryActivityTest {

    private WXPayEntryActivity paid(int errCode, String errStr) {
        WXPayEntryActivity screen = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        resp.errStr = errStr;
        screen.onResp(resp);
        return screen;
    }

    /** A paid local-info post (the cashier kept type "111" and the post's id) shows success, then the post. */
    @Test
    public void paidPostOpensItsDetail() {
        MYApplication.getInstance().setPayType("111");
        MYApplication.getInstance().setInfoId("7");
        WXPayEntryActivity screen = paid(0, null);
        assertTrue(Screens.texts(screen).contains("支付成功"));
        screen.findViewById(R.id.btn_ok).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(GeneralDetailActivity2.class.getName(), next.getComponent().getClassName());
        assertEquals("7", next.getStringExtra("id"));
        assertEquals("4", next.getStringExtra("info_type"));
    }

    /** A paid private-car trip: OK answers at once, with no frozen screen, and the trip opens two seconds later. */
    @Test
    public void paidTripOpensWithoutFreezingTheScreen() {
        MYApplication.getInstance().setPayType("travel");
        MYApplication.getInstance().setInfoId("9");
        WXPayEntryActivity screen = paid(0, null);
        long start = System.currentTimeMillis();
        screen.findViewById(R.id.btn_ok).performClick();
        assertTrue(System.currentTimeMillis() - start < 1500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(TravelDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("9", next.getStringExtra("id"));
        assertEquals("1", next.getStringExtra("typeback"));
    }

    /** A cancelled payment shows WeChat's words and leads nowhere. */
    @Test
    public void cancelledPaymentLeadsNowhere() {
        MYApplication.getInstance().setPayType("111");
        WXPayEntryActivity screen = paid(-2, "用户取消");
        assertTrue(Screens.texts(screen).contains("用户取消"));
        screen.findViewById(R.id.btn_ok).performClick();
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertTrue(screen.isFinishing());
    }
}
