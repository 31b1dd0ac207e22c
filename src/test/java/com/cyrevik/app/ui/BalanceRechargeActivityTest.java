package com.cyrevik.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import backend.Backend;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cyrevik.app.R;
import com.cyrevik.app.Screens;
import com.cyrevik.app.ui.pay.AllPayActivity;
import com.cyrevik.app.ui.user.UserInfoCache;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Orphan wallet screens around the balance: BalanceRechargeActivity and BalanceDetailActivity. */
@RunWith(RobolectricTestRunner.class)
public class BalanceRechargeActivityTest {
    private Backend backend;

    @After
    public void tearDown() {
        if (backend != null) backend.stop();
    }

    /** A top-up of 0 < amount <= 10000 becomes a recharge order, paid at the cashier (type 6). */
    @Test
    public void rechargeOrderGoesToTheCashier() throws Exception {
        backend = Screens.backend("{\"members\":[{\"member_id\":\"1\",\"key\":\"k1\"}],\"pd_recharges\":[]}");
        UserInfoCache.getInstance(RuntimeEnvironment.getApplication()).setUserInfo("key", "k1");
        BalanceRechargeActivity screen = Robolectric.buildActivity(BalanceRechargeActivity.class).setup().get();
        EditText amount = screen.findViewById(R.id.et_money);
        amount.setText("10000.5");
        assertFalse(screen.findViewById(R.id.btn_pay).isEnabled());
        amount.setText("50");
        assertTrue(screen.findViewById(R.id.btn_pay).isEnabled());
        screen.findViewById(R.id.btn_pay).performClick();
        Screens.idleUntil("the cashier", () -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(AllPayActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("50", next.getStringExtra("money"));
        assertEquals(6, next.getIntExtra("type", 0));
        String order = backend.data().getJSONArray("pd_recharges").getJSONObject(0).getString("info");
        assertEquals(order, next.getStringExtra("info"));
        assertEquals("50", backend.data().getJSONArray("pd_recharges").getJSONObject(0).getString("pdr_amount"));
    }

    /**
     * 余额充值 of 150: the cashier shows the order's number and 微信 sends it (the cashier closes, handed to WeChat); what
     * 微信 and 支付宝 are answered for a top-up order: WeChat's prepay fields, the order itself (unpaid).
     */
    @Test
    public void cashierShowsAndPaysTheTopUpOrder() throws Exception {
        backend = Screens.backend("{\"members\":[{\"member_id\":\"1\",\"key\":\"k1\"}],\"orders\":[{\"info\":\"1\",\"order_sn\":\"A1\"}],"
                + "\"pd_recharges\":[]}");
        UserInfoCache.getInstance(RuntimeEnvironment.getApplication()).setUserInfo("key", "k1");
        BalanceRechargeActivity screen = Robolectric.buildActivity(BalanceRechargeActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.et_money)).setText("150");
        screen.findViewById(R.id.btn_pay).performClick();
        Screens.idleUntil("the cashier", () -> shadowOf(screen).peekNextStartedActivity() != null);
        AllPayActivity cashier = Robolectric.buildActivity(AllPayActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        JSONObject order = backend.data().getJSONArray("pd_recharges").getJSONObject(0);
        String sn = order.getString("ordersn");
        assertTrue(Screens.texts(cashier), Screens.texts(cashier).contains("¥ 150") && Screens.texts(cashier).contains(sn));
        cashier.findViewById(R.id.btnPay).performClick();
        Screens.idleUntil("the cashier to close", cashier::isFinishing);

        JSONObject wechat = ask("GET", "/mobile/order/payment/wechat?ordersn=" + sn).getJSONObject("data");
        assertEquals("150", wechat.getString("pdr_amount"));
        for (String field : new String[]{"partnerid", "prepayid", "noncestr", "timestamp", "package", "sign"}) {
            assertFalse(field, wechat.getString(field) == null || wechat.getString(field).isEmpty());
        }
        JSONObject alipay = ask("POST", "/xfapi/index.php?act=voucher_payment&op=order_pay&key=k1&info=" + order.getString("info"));
        assertEquals(sn, alipay.getJSONObject("datas").getString("ordersn"));
    }

    /** An answer of the stand-in backend to a request sent as the cashier sends it. */
    private JSONObject ask(String method, String path) throws Exception {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(backend.url() + path).openConnection();
        c.setRequestMethod(method);
        try (java.io.InputStream in = c.getInputStream()) {
            return JSON.parseObject(new String(in.readAllBytes(), "UTF-8"));
        }
    }

    /** The balance log, or its empty notice when the member has none. */
    @Test
    public void balanceDetailListsTheLog() throws Exception {
        backend = Screens.backend("{\"members\":[{\"member_id\":\"1\",\"key\":\"k1\"},{\"member_id\":\"2\",\"key\":\"k2\"}],"
                + "\"pd_log\":[{\"member_id\":\"1\",\"lg_av_amount\":\"50.00\",\"lg_desc\":\"充值\",\"lg_add_time\":\"1700000000\"}]}");
        UserInfoCache.getInstance(RuntimeEnvironment.getApplication()).setUserInfo("key", "k1");
        BalanceDetailActivity screen = Robolectric.buildActivity(BalanceDetailActivity.class).setup().get();
        Screens.idleUntil("the log", () -> Screens.texts(screen).contains("充值"));
        assertTrue(Screens.texts(screen).contains("50.00"));
        UserInfoCache.getInstance(RuntimeEnvironment.getApplication()).setUserInfo("key", "k2");
        BalanceDetailActivity empty = Robolectric.buildActivity(BalanceDetailActivity.class).setup().get();
        Screens.idleUntil("the empty notice", () -> Screens.texts(empty).contains("暂无余额明细"));
    }
}
