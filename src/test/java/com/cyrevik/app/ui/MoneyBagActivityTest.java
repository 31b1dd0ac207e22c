package com.cyrevik.app.ui;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import backend.Backend;
import com.cyrevik.app.Account;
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

@RunWith(RobolectricTestRunner.class)
public class MoneyBagActivityTest {
    private Backend backend;

    @After
    public void tearDown() {
        if (backend != null) backend.stop();
    }

    /** 我的 > 我的钱包 shows the balance and the member's fund log. */
    @Test
    public void showsBalanceAndLog() throws Exception {
        backend = Screens.backend("{\"members\":[{\"member_id\":\"1\",\"key\":\"k1\",\"money\":\"88.50\",\"noMey\":\"0.00\"},"
                + "{\"member_id\":\"2\",\"key\":\"k2\",\"money\":\"5.00\"}],"
                + "\"pd_log\":[{\"member_id\":\"1\",\"lg_av_amount\":\"-20.00\",\"lg_desc\":\"提现到微信\",\"lg_add_time\":\"1700000000\"},"
                + "{\"member_id\":\"2\",\"lg_av_amount\":\"9.00\",\"lg_desc\":\"别人的记录\",\"lg_add_time\":\"1700000001\"}]}");
        UserInfoCache.getInstance(RuntimeEnvironment.getApplication()).setUserInfo("key", "k1");
        MoneyBagActivity screen = Robolectric.buildActivity(MoneyBagActivity.class).setup().get();
        Screens.idleUntil("balance and log", () -> Screens.texts(screen).contains("￥88.50")
                && Screens.texts(screen).contains("提现到微信"));
        assertTrue(Screens.texts(screen).contains("-20.00"));
        assertTrue(!Screens.texts(screen).contains("别人的记录"));
    }

    /**
     * A withdrawal to WeChat (WithWxPayActivity, opened with the balance) shows in the wallet's log beside the older entries;
     * the balance left and the amount logged read with two places, as theirs do.
     */
    @Test
    public void aWithdrawalShowsInTheLog() throws Exception {
        backend = Screens.backend("{\"members\":[{\"member_id\":\"1\",\"key\":\"k1\",\"unionid\":\"u1\",\"money\":\"88.50\"}],"
                + "\"pd_log\":[{\"member_id\":\"1\",\"lg_av_amount\":\"100.00\",\"lg_desc\":\"充值\",\"lg_add_time\":\"1700000000\"}]}");
        Account.signedIn("k1", "1", "unionid", "u1");
        WithWxPayActivity withdraw = Robolectric.buildActivity(WithWxPayActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                WithWxPayActivity.class).putExtra("money", "88.50")).setup().get();
        ((EditText) withdraw.findViewById(R.id.et_money)).setText("52.5");
        withdraw.findViewById(R.id.btn_ok).performClick();
        Screens.idleUntil("提现成功", () -> "提现成功".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        MoneyBagActivity screen = Robolectric.buildActivity(MoneyBagActivity.class).setup().get();
        Screens.idleUntil("the withdrawal in the log and the balance", () -> Screens.texts(screen).contains("提现到微信") && Screens.answered());
        String shown = Screens.texts(screen);
        assertTrue(shown, shown.contains("￥36.00") && shown.contains("-52.50") && shown.contains("充值")); // two places, as the older entries
    }
}
