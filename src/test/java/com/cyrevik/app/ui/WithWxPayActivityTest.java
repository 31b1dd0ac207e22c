package com.cyrevik.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import backend.Backend;
import com.alibaba.fastjson.JSONObject;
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
public class WithWxPayActivityTest {
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = Screens.backend("{\"members\":[{\"member_id\":\"1\",\"key\":\"k1\",\"unionid\":\"u1\",\"money\":\"88.50\"}],\"pd_withdrawals\":[]}");
        UserInfoCache cache = UserInfoCache.getInstance(RuntimeEnvironment.getApplication());
        cache.setUserInfo("key", "k1");
        cache.setUserInfo("unionid", "u1");
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** Started as MoneyBagActivity starts it once the openid is known: the balance as "money". */
    private WithWxPayActivity open(String balance) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WithWxPayActivity.class).putExtra("money", balance);
        return Robolectric.buildActivity(WithWxPayActivity.class, intent).setup().get();
    }

    private void withdraw(WithWxPayActivity screen, String amount) {
        ((EditText) screen.findViewById(R.id.et_money)).setText(amount);
        ((Button) screen.findViewById(R.id.btn_ok)).performClick();
    }

    /** An amount within the balance and the limits becomes a withdrawal request, taken from the balance. */
    @Test
    public void withdrawsToWechat() {
        WithWxPayActivity screen = open("88.50");
        withdraw(screen, "50");
        Screens.idleUntil("提现成功", () -> "提现成功".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        JSONObject request = backend.data().getJSONArray("pd_withdrawals").getJSONObject(0);
        assertEquals("50", request.getString("price"));
        assertEquals("u1", request.getString("unionid"));
        assertEquals("38.50", backend.data().getJSONArray("members").getJSONObject(0).getString("money"));
        assertTrue(screen.isFinishing());
    }

    /** A second tap on 提现 before the first answer comes sends no second withdrawal. */
    @Test
    public void aSecondTapBeforeTheAnswerWithdrawsOnce() {
        WithWxPayActivity screen = open("88.50");
        withdraw(screen, "20");
        screen.findViewById(R.id.btn_ok).performClick();
        Screens.idleUntil("提现成功 and every request answered", () -> Screens.answered()
                && "提现成功".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertEquals(1, backend.data().getJSONArray("pd_withdrawals").size());
        assertEquals("68.50", backend.data().getJSONArray("members").getJSONObject(0).getString("money"));
    }

    /** The server holds the balance: more than it (a screen opened with an older balance) is refused and nothing is taken. */
    @Test
    public void moreThanTheBalanceIsRefused() {
        WithWxPayActivity screen = open("150");
        withdraw(screen, "100");
        Screens.idleUntil("余额不足", () -> "余额不足".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertTrue(backend.data().getJSONArray("pd_withdrawals").isEmpty());
        assertEquals("88.50", backend.data().getJSONArray("members").getJSONObject(0).getString("money"));
        assertFalse(screen.isFinishing());
    }

    /** The empty amount is caught before any request. */
    @Test
    public void emptyAmountIsRefused() {
        WithWxPayActivity screen = open("88.50");
        withdraw(screen, "");
        assertEquals("未填写提现金额", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
    }

    /** The amount rules: within the balance, 1 to 200 元, at most two decimals; "0" becomes "1". */
    @Test
    public void amountRules() {
        WithWxPayActivity screen = open("300");
        withdraw(screen, "300.01");
        assertEquals("您的余额不足！", ShadowToast.getTextOfLatestToast());
        withdraw(screen, "250");
        assertEquals("提现金额不能大于200元", ShadowToast.getTextOfLatestToast());
        withdraw(screen, "0.5");
        assertEquals("提现金额不能少于1元", ShadowToast.getTextOfLatestToast());
        EditText amount = screen.findViewById(R.id.et_money);
        amount.setText("12.345");
        assertEquals("12.34", amount.getText().toString());
        assertEquals("只能输入两位小数", ShadowToast.getTextOfLatestToast());
        amount.setText("0");
        assertEquals("1", amount.getText().toString());
        assertTrue(backend.data().getJSONArray("pd_withdrawals").isEmpty());
    }
}
