package com.cyrevik.app.ui.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import backend.Backend;
import com.alibaba.fastjson.JSONObject;
import com.cyrevik.app.R;
import com.cyrevik.app.Screens;
import com.cyrevik.app.ui.user.UserInfoCache;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Orphan top-up screens: phone credit (RechargeActivity) and fixed line (FixedlineBroadbandActivity). */
@RunWith(RobolectricTestRunner.class)
public class RechargeActivityTest {
    /** The numbers' prefixes: the carrier and province of a number. */
    private static final String PREFIXES = "\"tel_prefixes\":[{\"prefix\":\"1380000\",\"province\":\"广东\",\"carrier\":\"移动\"},"
            + "{\"prefix\":\"1860571\",\"province\":\"浙江\",\"carrier\":\"联通\"}]";
    private Backend backend;

    @After
    public void tearDown() {
        if (backend != null) backend.stop();
    }

    private static Intent tapFirstTile(Activity screen) {
        GridView grid = screen.findViewById(R.id.gridview_recharge);
        grid.getChildAt(0).findViewById(R.id.layout).performClick();
        return shadowOf(screen).peekNextStartedActivity();
    }

    /**
     * Phone credit: a full number fetches what is on sale for it; the picked product goes to the cashier, which places
     * the top-up order, shows its number and pays it like any other (balance: unpaid here, as the backend answers;
     * WeChat: handed the order number).
     */
    @Test
    public void phoneCreditGoesToTheCashier() throws Exception {
        backend = Screens.backend("{" + PREFIXES + ",\"tel_prices\":[{\"type\":\"1\",\"carrier\":\"移动\",\"denomination\":["
                + "{\"denomination\":\"10\",\"desc\":\"10元\",\"price\":\"9.98\"},{\"denomination\":\"20\",\"desc\":\"20元\",\"price\":\"19.96\"}]}],"
                + "\"tel_products\":[{\"type\":\"1\",\"cardnum\":\"10\",\"carrier\":\"移动\",\"pid\":\"0\"},{\"type\":\"1\",\"cardnum\":\"20\",\"carrier\":\"移动\",\"pid\":\"8\"}],"
                + "\"members\":[{\"member_id\":\"1\",\"key\":\"k1\",\"money\":\"50\"}],\"pd_recharges\":[]}");
        UserInfoCache.getInstance(RuntimeEnvironment.getApplication()).setUserInfo("key", "k1");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RechargeActivity.class).putExtra("payType", 1);
        RechargeActivity screen = Robolectric.buildActivity(RechargeActivity.class, intent).setup().get();
        ((EditText) screen.findViewById(R.id.et_phone)).setText("13800000001");
        Screens.idleUntil("what is on sale", () -> Screens.texts(screen).contains("售价9.98元"));
        assertTrue(Screens.texts(screen).contains("广东移动"));
        tapFirstTile(screen);
        Screens.idleUntil("the cashier", () -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(AllPayActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("9.98", next.getStringExtra("money"));
        assertEquals("10", next.getStringExtra("payMoney"));
        assertEquals("13800000001", next.getStringExtra("phone"));
        assertEquals(1, next.getIntExtra("type", 0));

        AllPayActivity cashier = Robolectric.buildActivity(AllPayActivity.class, next).setup().get();
        assertTrue(Screens.texts(cashier).contains("¥ 9.98"));
        Screens.idleUntil("the top-up order", () -> cashier.payInfo != null);
        JSONObject order = backend.data().getJSONArray("pd_recharges").getJSONObject(0);
        assertEquals("9.98", order.getString("pdr_amount"));
        assertEquals("13800000001", order.getString("phone"));
        assertEquals("10", order.getString("payMoney"));
        assertEquals("1", order.getString("member_id"));
        assertTrue(Screens.texts(cashier).contains(order.getString("ordersn")));
        cashier.findViewById(R.id.rb3).performClick();
        cashier.findViewById(R.id.btnPay).performClick();
        Screens.idleUntil("the backend's answer", () -> "记录不存在".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertFalse(cashier.isFinishing());
        // 微信 with the order's number: handed to WeChat, the cashier closes
        cashier.findViewById(R.id.rb1).performClick();
        cashier.findViewById(R.id.btnPay).performClick();
        Screens.idleUntil("the cashier to close", cashier::isFinishing);
    }

    /** Each number is offered what its carrier sells, under its province and carrier (by the number's prefix), and gets its carrier's product. */
    @Test
    public void pricesAreThoseOfTheNumbersCarrier() throws Exception {
        backend = Screens.backend("{" + PREFIXES + ",\"tel_prices\":[{\"type\":\"1\",\"carrier\":\"移动\",\"denomination\":"
                + "[{\"denomination\":\"10\",\"desc\":\"10元\",\"price\":\"9.98\"}]},{\"type\":\"1\",\"carrier\":\"联通\","
                + "\"denomination\":[{\"denomination\":\"30\",\"desc\":\"30元\",\"price\":\"29.95\"}]}],"
                + "\"tel_products\":[{\"type\":\"1\",\"cardnum\":\"30\",\"carrier\":\"移动\",\"pid\":\"5\"},{\"type\":\"1\",\"cardnum\":\"30\",\"carrier\":\"联通\",\"pid\":\"6\"}],"
                + "\"members\":[{\"member_id\":\"1\",\"key\":\"k1\"}]}");
        UserInfoCache.getInstance(RuntimeEnvironment.getApplication()).setUserInfo("key", "k1");
        RechargeActivity screen = Robolectric.buildActivity(RechargeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RechargeActivity.class).putExtra("payType", 1)).setup().get();
        ((EditText) screen.findViewById(R.id.et_phone)).setText("18605710001");
        Screens.idleUntil("联通's prices", () -> Screens.texts(screen).contains("售价29.95元"));
        assertTrue(Screens.texts(screen), Screens.texts(screen).contains("浙江联通") && !Screens.texts(screen).contains("9.98"));
        tapFirstTile(screen);
        Screens.idleUntil("the cashier", () -> shadowOf(screen).peekNextStartedActivity() != null);
        assertEquals("6", shadowOf(screen).getNextStartedActivity().getStringExtra("pID"));
        ((EditText) screen.findViewById(R.id.et_phone)).setText("13800000001");
        Screens.idleUntil("移动's prices", () -> Screens.texts(screen).contains("售价9.98元"));
        assertTrue(Screens.texts(screen), Screens.texts(screen).contains("广东移动") && !Screens.texts(screen).contains("29.95"));
    }

    /** Fixed line: area code and an 8-digit number open the tiles; the carrier picked (联通 = 4) goes as the type. */
    @Test
    public void fixedLineBillGoesToTheCashier() {
        FixedlineBroadbandActivity screen = Robolectric.buildActivity(FixedlineBroadbandActivity.class).setup().get();
        screen.findViewById(R.id.btn1).performClick();
        screen.findViewById(R.id.btn2).performClick();
        ((EditText) screen.findViewById(R.id.et_code)).setText("010");
        ((EditText) screen.findViewById(R.id.et_phone)).setText("12345678");
        Screens.idleUntil("the tiles", () -> ((GridView) screen.findViewById(R.id.gridview_recharge)).getChildCount() > 0);
        Intent next = tapFirstTile(screen);
        assertEquals(AllPayActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("50", next.getStringExtra("money"));
        assertEquals("010-12345678", next.getStringExtra("phone"));
        assertEquals("4", next.getStringExtra("type"));
    }

    /** Fixed line: the carrier switched to 联通 after the number is typed goes as the type (4), not the one shown before. */
    @Test
    public void aCarrierSwitchedAfterTheNumberGoesToTheCashier() {
        FixedlineBroadbandActivity screen = Robolectric.buildActivity(FixedlineBroadbandActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.et_code)).setText("010");
        ((EditText) screen.findViewById(R.id.et_phone)).setText("12345678");
        screen.findViewById(R.id.btn1).performClick();
        screen.findViewById(R.id.btn2).performClick();
        Screens.idleUntil("the tiles", () -> ((GridView) screen.findViewById(R.id.gridview_recharge)).getChildCount() > 0);
        assertEquals("4", tapFirstTile(screen).getStringExtra("type"));
    }

    /** Phone credit: a number corrected before the first answer arrives shows what is on sale once, not twice. */
    @Test
    public void aNumberCorrectedQuicklyShowsEachPriceOnce() throws Exception {
        backend = Screens.backend("{" + PREFIXES + ",\"tel_prices\":[{\"type\":\"1\",\"carrier\":\"移动\",\"denomination\":"
                + "[{\"denomination\":\"10\",\"desc\":\"10元\",\"price\":\"9.98\"}]}],\"members\":[{\"member_id\":\"1\",\"key\":\"k1\"}]}");
        UserInfoCache.getInstance(RuntimeEnvironment.getApplication()).setUserInfo("key", "k1");
        RechargeActivity screen = Robolectric.buildActivity(RechargeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RechargeActivity.class).putExtra("payType", 1)).setup().get();
        ((EditText) screen.findViewById(R.id.et_phone)).setText("13800000001");
        ((EditText) screen.findViewById(R.id.et_phone)).setText("13800000002");
        Screens.idleUntil("both answers", () -> Screens.answered() && Screens.texts(screen).contains("售价9.98元"));
        assertEquals(Screens.texts(screen), 1, Screens.texts(screen).split("售价9.98元", -1).length - 1);
    }

    /** Phone credit: a tile tapped while the server cannot be reached says so in a toast; the screen stays and no cashier opens. */
    @Test
    public void aTileTappedWithoutAConnectionSaysSo() throws Exception {
        backend = Screens.backend("{" + PREFIXES + ",\"tel_prices\":[{\"type\":\"1\",\"carrier\":\"移动\",\"denomination\":"
                + "[{\"denomination\":\"10\",\"desc\":\"10元\",\"price\":\"9.98\"}]}],\"members\":[{\"member_id\":\"1\",\"key\":\"k1\"}]}");
        UserInfoCache.getInstance(RuntimeEnvironment.getApplication()).setUserInfo("key", "k1");
        RechargeActivity screen = Robolectric.buildActivity(RechargeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RechargeActivity.class).putExtra("payType", 1)).setup().get();
        ((EditText) screen.findViewById(R.id.et_phone)).setText("13800000001");
        Screens.idleUntil("what is on sale", () -> Screens.texts(screen).contains("售价9.98元"));
        Screens.offline(backend);
        backend = null;
        int toasts = ShadowToast.shownToastCount();
        tapFirstTile(screen);
        Screens.idleUntil("the failure", () -> ShadowToast.shownToastCount() > toasts);
        assertEquals(null, shadowOf(screen).peekNextStartedActivity());
        assertFalse(screen.isFinishing());
    }

    /** Fixed line: once the number is cut short again the tiles are greyed, and a tap on one opens no cashier. */
    @Test
    public void aGreyedTileOpensNoCashier() {
        FixedlineBroadbandActivity screen = Robolectric.buildActivity(FixedlineBroadbandActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.et_code)).setText("010");
        ((EditText) screen.findViewById(R.id.et_phone)).setText("12345678");
        Screens.idleUntil("the tiles", () -> ((GridView) screen.findViewById(R.id.gridview_recharge)).getChildCount() > 0);
        ((EditText) screen.findViewById(R.id.et_phone)).setText("1234567");
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertEquals(null, tapFirstTile(screen));
    }
}
