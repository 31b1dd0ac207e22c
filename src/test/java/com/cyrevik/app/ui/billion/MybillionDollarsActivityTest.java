package com.cyrevik.app.ui.billion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import backend.Backend;
import com.cyrevik.app.Account;
import com.cyrevik.app.R;
import com.cyrevik.app.Screens;
import com.cyrevik.app.ui.pay.AllPayActivity;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp") // room for the log below the account
public class MybillionDollarsActivityTest {
    private Backend backend;

    @After
    public void tearDown() {
        if (backend != null) backend.stop();
    }

    private MybillionDollarsActivity account(String shows) {
        MybillionDollarsActivity screen = Robolectric.buildActivity(MybillionDollarsActivity.class).setup().get();
        Screens.idleUntil(shows, () -> Screens.texts(screen).contains(shows));
        return screen;
    }

    /**
     * 我的 > 亿币 shows the count with its value in 元, the national rank, today's figures and the usage log, all
     * worked out from the records; a withdrawal of 5000 lowers them and shows in the log, and the cashier then has too few
     * yibi for a 1.00 order.
     */
    @Test
    public void showsYibiRankAndLogAndAWithdrawalLowersThem() throws Exception {
        long now = System.currentTimeMillis() / 1000;
        backend = Screens.backend("{\"yibi_tiers\":[{\"id\":\"3\",\"yibi_num\":\"5000\",\"price\":\"5.00\"}],\"yibi_withdrawals\":[],"
                + "\"members\":[{\"member_id\":\"1\",\"unionid\":\"u1\",\"key\":\"k1\",\"member_nickname\":\"小明\",\"yibi_usable\":\"5600\","
                + "\"yibi_earnings\":\"12345\"},{\"member_id\":\"2\",\"unionid\":\"u2\",\"yibi_earnings\":\"20000\"},"
                + "{\"member_id\":\"3\",\"unionid\":\"u3\",\"yibi_earnings\":\"100\"}],"
                + "\"yibi_log\":[{\"unionid\":\"u1\",\"desc\":\"分享得亿币\",\"addtime\":\"" + now + "\",\"yibi_num\":\"100\",\"yibi_type\":\"add\"},"
                + "{\"unionid\":\"u1\",\"desc\":\"签到\",\"addtime\":\"1700000000\",\"yibi_num\":\"50\",\"yibi_type\":\"add\"},"
                + "{\"unionid\":\"u1\",\"desc\":\"置顶\",\"addtime\":\"" + now + "\",\"yibi_num\":\"30\",\"yibi_type\":\"reduce\"},"
                + "{\"unionid\":\"u2\",\"desc\":\"别人的记录\",\"addtime\":\"" + now + "\",\"yibi_num\":\"5\",\"yibi_type\":\"add\"}]}");
        Account.signedIn("k1", "1", "unionid", "u1", "openid", "wx-open-1");
        MybillionDollarsActivity screen = account("分享得亿币");
        String shown = Screens.texts(screen);
        assertTrue(shown, shown.contains("全国排名：2"));
        assertTrue(shown, shown.contains("5600个=5.60元"));
        assertTrue(shown, shown.contains("12345个=12.35元"));
        assertTrue(shown, shown.contains("100亿币=0.10元"));
        assertTrue(shown, shown.contains("30亿币=0.03元"));
        assertTrue(shown, !shown.contains("别人的记录"));

        // 兑换 > 微信提现: the 5000 tier
        screen.findViewById(R.id.tv_tixian).performClick();
        BillionMoneyActivity exchange = Robolectric.buildActivity(BillionMoneyActivity.class,
                shadowOf(screen).getNextStartedActivity()).setup().get();
        exchange.findViewById(R.id.re_tixian).performClick();
        WeChatTixianActivity withdraw = Robolectric.buildActivity(WeChatTixianActivity.class,
                shadowOf(exchange).getNextStartedActivity()).setup().get();
        Screens.idleUntil("the tiers", () -> "确认提现".equals(((android.widget.TextView) withdraw.findViewById(R.id.tv_tixian)).getText().toString()));
        withdraw.findViewById(R.id.tv_tixian).performClick();
        Screens.idleUntil("提现成功", () -> "提现成功".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));

        MybillionDollarsActivity after = account("微信提现");
        Screens.idleUntil("the account", () -> Screens.texts(after).contains("600个=0.60元"));
        shown = Screens.texts(after);
        assertTrue(shown, shown.contains("5000亿币"));
        assertTrue(shown, shown.contains("5000个=5元"));
        assertTrue(shown, shown.contains("5030亿币=5.03元"));

        // a 1.00 order at the cashier: 600 yibi (0.60 元) are too few
        AllPayActivity cashier = Robolectric.buildActivity(AllPayActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                AllPayActivity.class).putExtra("money", "1.00").putExtra("info", "I9").putExtra("type", "111").putExtra("order", "SN9"))
                .setup().get();
        Screens.idleUntil("亿币不足", () -> Screens.texts(cashier).contains("亿币不足，剩余600个亿币"));
        assertEquals(android.view.View.GONE, cashier.findViewById(R.id.rb4).getVisibility());
    }
}
