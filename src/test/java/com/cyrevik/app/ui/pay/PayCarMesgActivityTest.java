package com.cyrevik.app.ui.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import backend.Backend;
import com.cyrevik.app.R;
import com.cyrevik.app.Screens;
import com.cyrevik.app.carpool.edc.EveryDayDetailActivity;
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
public class PayCarMesgActivityTest {
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = Screens.backend("{\"members\":[{\"member_id\":\"1\",\"key\":\"k1\",\"money\":\"12.5\",\"yibi_usable\":\"30000\"}],"
                + "\"payments\":[]}");
        UserInfoCache.getInstance(RuntimeEnvironment.getApplication()).setUserInfo("key", "k1");
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** As CarDayPinActivity opens it for a carpool post's fee ("edc"). */
    private PayCarMesgActivity open(String money) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PayCarMesgActivity.class).putExtra("money", money)
                .putExtra("order", "SN9").putExtra("ordername", "拼车信息").putExtra("infoid", "9").putExtra("type", "edc");
        return Robolectric.buildActivity(PayCarMesgActivity.class, intent).setup().get();
    }

    /** An option whose balance is short of the order is replaced by what is left: 12.5 元 of 20. */
    @Test
    public void shortBalanceHidesItsOption() {
        PayCarMesgActivity screen = open("20");
        Screens.idleUntil("balance check", () -> Screens.texts(screen).contains("余额不足，剩余12.5元"));
        assertEquals(View.GONE, screen.findViewById(R.id.rb3).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.rb4).getVisibility());
        assertTrue(Screens.texts(screen).contains("¥ 20元"));
    }

    /** Balance and yibi are refused while the order is unpaid, and the user reads the backend's reason. */
    @Test
    public void unpaidOrderShowsTheRefusal() {
        PayCarMesgActivity screen = open("10");
        for (int option : new int[]{R.id.rb3, R.id.rb4}) {
            ShadowToast.reset();
            screen.findViewById(option).performClick();
            screen.findViewById(R.id.btnPay).performClick();
            Screens.idleUntil("the refusal", () -> "记录不存在".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        }
        assertEquals(null, shadowOf(screen).getNextStartedActivity());
    }

    /** Paid with yibi (the payment taken, as the test records it), an "edc" fee returns to the carpool post. */
    @Test
    public void paidFeeReturnsToThePost() {
        PayCarMesgActivity screen = open("10");
        backend.data().getJSONArray("payments").add(com.alibaba.fastjson.JSON.parseObject("{\"ordersn\":\"SN9\",\"way\":\"score\"}"));
        screen.findViewById(R.id.rb4).performClick();
        screen.findViewById(R.id.btnPay).performClick();
        Screens.idleUntil("支付成功", () -> "支付成功".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(EveryDayDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("9", next.getStringExtra("id"));
    }
}
