package com.cyrevik.app.ui.billion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;
import backend.Backend;
import com.alibaba.fastjson.JSONObject;
import com.cyrevik.app.R;
import com.cyrevik.app.Screens;
import com.cyrevik.app.ui.AuthorizeActivity;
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
public class WeChatTixianActivityTest {
    private static final String TIERS = "\"yibi_tiers\":[{\"id\":\"2\",\"yibi_num\":\"10000\",\"price\":\"10.00\"},"
            + "{\"id\":\"1\",\"yibi_num\":\"1000\",\"price\":\"1.00\"}]";
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = Screens.backend("{" + TIERS + ",\"members\":[{\"member_id\":\"1\",\"unionid\":\"u1\",\"yibi_usable\":\"1500\"}],\"yibi_withdrawals\":[]}");
        UserInfoCache cache = UserInfoCache.getInstance(RuntimeEnvironment.getApplication());
        cache.setUserInfo("unionid", "u1");
        cache.setUserInfo("mobile_bind", "1");
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** 亿币 > 兑换 as MybillionDollarsActivity opens it: the usable yibi; its value in 元 goes on as "kmoney". */
    private Intent exchange(String yibiUsable) {
        BillionMoneyActivity screen = Robolectric.buildActivity(BillionMoneyActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BillionMoneyActivity.class).putExtra("yibi_usable", yibiUsable))
                .setup().get();
        screen.findViewById(R.id.re_tixian).performClick();
        return shadowOf(screen).getNextStartedActivity();
    }

    /** With WeChat authorised, 1500 yibi (1.50 元) cash out the cheapest denomination; the 500 left buy none. */
    @Test
    public void cashesOutYibiToWechat() {
        UserInfoCache.getInstance(RuntimeEnvironment.getApplication()).setUserInfo("openid", "wx-open-1");
        Intent next = exchange("1500");
        assertEquals(WeChatTixianActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1.50", next.getStringExtra("kmoney"));
        WeChatTixianActivity screen = Robolectric.buildActivity(WeChatTixianActivity.class, next).setup().get();
        TextView submit = screen.findViewById(R.id.tv_tixian);
        Screens.idleUntil("denominations", () -> "确认提现".equals(submit.getText().toString()));
        assertTrue(Screens.texts(screen).contains("需要1000个亿币"));
        submit.performClick();
        Screens.idleUntil("提现成功", () -> "提现成功".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        JSONObject request = backend.data().getJSONArray("yibi_withdrawals").getJSONObject(0);
        assertEquals("1", request.getString("id"));
        assertEquals("1000", request.getString("yibi_num"));
        assertEquals("1.00", request.getString("price"));
        assertEquals("500", backend.data().getJSONArray("members").getJSONObject(0).getString("yibi_usable"));
        Screens.idleUntil("亿币不足", () -> "亿币不足".equals(submit.getText().toString()));
    }

    /** The withdrawal takes the yibi and price of the tier its id names now, not the figures the screen was shown before. */
    @Test
    public void theTierItsIdNamesSetsTheWithdrawal() {
        UserInfoCache.getInstance(RuntimeEnvironment.getApplication()).setUserInfo("openid", "wx-open-1");
        WeChatTixianActivity screen = Robolectric.buildActivity(WeChatTixianActivity.class, exchange("1500")).setup().get();
        TextView submit = screen.findViewById(R.id.tv_tixian);
        Screens.idleUntil("denominations", () -> "确认提现".equals(submit.getText().toString()));
        JSONObject tier = backend.data().getJSONArray("yibi_tiers").getJSONObject(1);
        tier.put("yibi_num", "1200");
        tier.put("price", "1.20");
        submit.performClick();
        Screens.idleUntil("提现成功", () -> "提现成功".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        JSONObject request = backend.data().getJSONArray("yibi_withdrawals").getJSONObject(0);
        assertEquals("1200 1.20", request.getString("yibi_num") + " " + request.getString("price"));
        assertEquals("300", backend.data().getJSONArray("members").getJSONObject(0).getString("yibi_usable"));
    }

    /** After a withdrawal of the second denomination the tiers reload on the first: the grid marks the one the hint names. */
    @Test
    public void afterAWithdrawalTheMarkedTierIsTheOneToBeSent() {
        backend.data().getJSONArray("members").getJSONObject(0).put("yibi_usable", "25000");
        UserInfoCache.getInstance(RuntimeEnvironment.getApplication()).setUserInfo("openid", "wx-open-1");
        WeChatTixianActivity screen = Robolectric.buildActivity(WeChatTixianActivity.class, exchange("25000")).setup().get();
        TextView submit = screen.findViewById(R.id.tv_tixian);
        Screens.idleUntil("denominations", () -> "确认提现".equals(submit.getText().toString()));
        GridView grid = screen.findViewById(R.id.gridView);
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        submit.performClick();
        Screens.idleUntil("提现成功", () -> "提现成功".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        Screens.idleUntil("the tiers again, on the first", () -> Screens.answered() && Screens.texts(screen).contains("需要1000个亿币"));
        assertEquals("15000", backend.data().getJSONArray("members").getJSONObject(0).getString("yibi_usable"));
        assertEquals(R.drawable.agent_background, shadowOf(marked(grid, 0).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.agent_defutebackground, shadowOf(marked(grid, 1).getBackground()).getCreatedFromResId());
    }

    private static TextView marked(GridView grid, int position) {
        return grid.getAdapter().getView(position, null, grid).findViewById(R.id.tvPrice);
    }

    /** A denomination above the balance cannot be sent; without an openid the exchange asks for authorisation first. */
    @Test
    public void denominationAboveBalanceIsRefusedAndAuthorisationComesFirst() {
        UserInfoCache.getInstance(RuntimeEnvironment.getApplication()).setUserInfo("openid", "");
        Intent next = exchange("5000");
        assertEquals(AuthorizeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("2", next.getStringExtra("type"));
        WeChatTixianActivity screen = Robolectric.buildActivity(WeChatTixianActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WeChatTixianActivity.class).putExtra("kmoney", "5.00")).setup().get();
        TextView submit = screen.findViewById(R.id.tv_tixian);
        Screens.idleUntil("denominations", () -> submit.getText().length() > 0);
        GridView grid = screen.findViewById(R.id.gridView);
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        assertEquals("亿币不足", submit.getText().toString());
        assertFalse(submit.isClickable());
        assertTrue(Screens.texts(screen).contains("需要10000个亿币"));
    }
}
