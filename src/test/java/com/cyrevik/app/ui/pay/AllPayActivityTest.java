package com.cyrevik.app.ui.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import backend.Backend;
import com.cyrevik.app.MYApplication;
import com.cyrevik.app.R;
import com.cyrevik.app.Screens;
import com.cyrevik.app.ui.user.UserInfoCache;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AllPayActivityTest {
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = Screens.backend("{\"members\":[{\"member_id\":\"1\",\"key\":\"k1\",\"money\":\"88.50\",\"yibi_usable\":\"9000\"}],"
                + "\"orders\":[{\"info\":\"I1\",\"ordersn\":\"SN1\",\"order_state\":\"10\",\"partnerid\":\"1900000109\","
                + "\"prepayid\":\"wx201410272009395522657a690389285100\",\"noncestr\":\"5K8264ILTKCH16CQ2502SI8ZNMTM67VS\","
                + "\"timestamp\":\"1412000000\",\"package\":\"Sign=WXPay\",\"sign\":\"C380BEC2BFD727A4B6845133519F3AD6\"}],"
                + "\"payments\":[]}");
        UserInfoCache.getInstance(RuntimeEnvironment.getApplication()).setUserInfo("key", "k1");
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** As GeneralNewPublishActivity opens it for a paid local-info post. */
    private AllPayActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AllPayActivity.class).putExtra("money", "5")
                .putExtra("info", "I1").putExtra("type", "111").putExtra("id", "7").putExtra("order", "SN1")
                .putExtra("ordername", "本地信息");
        AllPayActivity screen = Robolectric.buildActivity(AllPayActivity.class, intent).setup().get();
        Screens.idleUntil("the order", () -> Screens.texts(screen).contains("¥ 5"));
        return screen;
    }

    private void pay(AllPayActivity screen, int option) {
        screen.findViewById(option).performClick();
        screen.findViewById(R.id.btnPay).performClick();
    }

    /**
     * WeChat is the preset choice; the order's prepay parameters go to WeChat and the cashier closes, the pay
     * type and item kept for the WeChat callback (WXPayEntryActivity). WeChat itself pays nothing here.
     */
    @Test
    public void handsTheOrderToWechat() {
        AllPayActivity screen = open();
        assertTrue(Screens.texts(screen).contains("SN1"));
        screen.findViewById(R.id.btnPay).performClick();
        Screens.idleUntil("the cashier to close", screen::isFinishing);
        assertEquals("111", MYApplication.getInstance().getPayType());
        assertEquals("7", MYApplication.getInstance().getInfoId());
        assertEquals("10", backend.data().getJSONArray("orders").getJSONObject(0).getString("order_state"));
    }

    /**
     * The pay-type branches: Alipay reports the payment failed (its SDK pays nothing), balance and yibi are refused
     * while the order is unpaid; once the payment has been taken (the test records it) balance reports success.
     */
    @Test
    public void paymentBranchesStayUnpaidUntilThePaymentIsTaken() {
        AllPayActivity screen = open();
        pay(screen, R.id.rb2);
        Screens.idleUntil("Alipay's answer", () -> "支付失败".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        pay(screen, R.id.rb3);
        Screens.idleUntil("balance refused", () -> "记录不存在".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        ShadowToast.reset();
        pay(screen, R.id.rb4);
        Screens.idleUntil("yibi refused", () -> "记录不存在".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertFalse(screen.isFinishing());

        backend.data().getJSONArray("payments").add(com.alibaba.fastjson.JSON.parseObject("{\"info\":\"I1\",\"way\":\"balance\"}"));
        pay(screen, R.id.rb3);
        Screens.idleUntil("支付成功", () -> "支付成功".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertTrue(screen.isFinishing());
    }

    /** PingCarPayActivity (orphan; AllPayActivity under its callers' name) started with String extras: paid with yibi. */
    @Test
    public void pingCarPayTakesYibi() {
        backend.data().getJSONArray("payments").add(com.alibaba.fastjson.JSON.parseObject("{\"info\":\"I1\",\"way\":\"yibi\"}"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PingCarPayActivity.class).putExtra("money", "5")
                .putExtra("info", "I1").putExtra("type", "444").putExtra("infoid", "3").putExtra("order", "SN1")
                .putExtra("ordername", "车找人");
        PingCarPayActivity screen = Robolectric.buildActivity(PingCarPayActivity.class, intent).setup().get();
        screen.findViewById(R.id.rb4).performClick();
        screen.findViewById(R.id.btnPay).performClick();
        Screens.idleUntil("支付成功", () -> "支付成功".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertTrue(screen.isFinishing());
        assertEquals("3", MYApplication.getInstance().getInfoId());
    }
}
