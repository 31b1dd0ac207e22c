package com.cyrevik.app.ui.spread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;
import backend.Backend;
import java.net.HttpURLConnection;
import java.net.URL;
import com.cyrevik.app.Account;
import com.cyrevik.app.R;
import com.cyrevik.app.Screens;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Withdraw promotion rewards (spread home > 提现, no extras). */
@RunWith(RobolectricTestRunner.class)
public class SpreadTixianActivityTest {
    private Backend backend;

    @After
    public void tearDown() {
        if (backend != null) backend.stop();
    }

    private SpreadTixianActivity open(String shows) {
        SpreadTixianActivity screen = Robolectric.buildActivity(SpreadTixianActivity.class).setup().get();
        TextView balance = screen.findViewById(R.id.tv_ybsy);
        GridView grid = screen.findViewById(R.id.gridView);
        Screens.idleUntil("balance and amounts", () -> balance.getText().toString().equals(shows)
                && grid.getAdapter().getCount() == 2);
        return screen;
    }

    private SpreadTixianActivity open() throws Exception {
        backend = Screens.backend("{\"members\":[{\"member_id\":\"41\",\"key\":\"k41\",\"member_nickname\":\"小周\",\"promoter\":\"0\"}],\"awards\":[{\"member_id\":\"41\",\"award\":\"3000\",\"award_money\":\"300\"}],"
                + "\"award_items\":[{\"id\":1,\"money\":\"1\",\"yibi_num\":\"1000\"},{\"id\":2,\"money\":\"5\",\"yibi_num\":\"5000\"}],"
                + "\"award_cashes\":[{\"member_id\":\"41\",\"withdraw_amount\":\"1000\",\"money\":\"100\",\"addtime\":\"1700000000\"}]}");
        Account.signedIn("k41", "41");
        return open("2000个 = 2.00元");
    }

    /** A withdrawal is taken from the balance; 提现 opened again shows what is left and the withdrawal in its records. */
    @Test
    public void withdrawOneYuan() throws Exception {
        SpreadTixianActivity screen = open();
        GridView grid = screen.findViewById(R.id.gridView);
        grid.performItemClick(null, 0, 0);
        screen.findViewById(R.id.tv_tixian).performClick();
        Screens.idleUntil("the result", () -> ShadowDialog.getLatestDialog() != null);
        assertTrue(Screens.texts(ShadowDialog.getLatestDialog()).contains("提现成功"));

        SpreadTixianActivity again = open("1000个 = 1.00元");
        assertTrue(Screens.texts(again).contains("2000个 = 2.00元")); // withdrawn so far
        RecyclerView records = again.findViewById(R.id.recyclerView);
        Screens.idleUntil("the withdrawal record", () -> records.getAdapter().getItemCount() == 2);
        records.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        records.layout(0, 0, 1080, 1920);
        assertTrue(Screens.texts(again), Screens.texts(again).contains("-1.00"));
    }

    @Test
    public void anAmountAboveTheBalanceIsRefused() throws Exception {
        SpreadTixianActivity screen = open();
        ((GridView) screen.findViewById(R.id.gridView)).performItemClick(null, 1, 1);
        assertEquals("亿币余额不足", ShadowToast.getTextOfLatestToast());
        assertTrue(!screen.findViewById(R.id.tv_tixian).isClickable());

        // the server refuses too: the balance went elsewhere (two 1元 withdrawals from another device) after it was shown
        for (int i = 0; i < 2; i++) {
            HttpURLConnection other = (HttpURLConnection) new URL(backend.url() + "/mobile/mark/awardcash").openConnection();
            other.setDoOutput(true);
            other.getOutputStream().write("member_id=41&money=100&spfi=1".getBytes("UTF-8"));
            assertEquals(200, other.getResponseCode());
        }
        ((GridView) screen.findViewById(R.id.gridView)).performItemClick(null, 0, 0);
        screen.findViewById(R.id.tv_tixian).performClick();
        Screens.idleUntil("the answer", Screens::answered);
        assertEquals(null, ShadowDialog.getLatestDialog());
        assertEquals(3, backend.data().getJSONArray("award_cashes").size());
    }

    /** After a withdrawal the same screen shows the balance left. */
    @Test
    public void aWithdrawalLowersTheBalanceShown() throws Exception {
        SpreadTixianActivity screen = open();
        ((GridView) screen.findViewById(R.id.gridView)).performItemClick(null, 0, 0);
        screen.findViewById(R.id.tv_tixian).performClick();
        Screens.idleUntil("the result", () -> ShadowDialog.getLatestDialog() != null);
        Screens.idleUntil("the reload", Screens::answered);
        assertEquals("1000个 = 1.00元", ((TextView) screen.findViewById(R.id.tv_ybsy)).getText().toString());
    }

    /** With no amounts offered, 提现 sends nothing and the screen stays. */
    @Test
    public void withdrawWithNoAmountsSendsNothing() throws Exception {
        backend = Screens.backend("{\"members\":[{\"member_id\":\"41\",\"key\":\"k41\",\"promoter\":\"0\"}],"
                + "\"awards\":[{\"member_id\":\"41\",\"award\":\"3000\",\"award_money\":\"300\"}],\"award_cashes\":[]}");
        Account.signedIn("k41", "41");
        SpreadTixianActivity screen = Robolectric.buildActivity(SpreadTixianActivity.class).setup().get();
        Screens.idleUntil("the balance", () -> Screens.texts(screen).contains("3000个 = 3.00元") && Screens.answered());
        screen.findViewById(R.id.tv_tixian).performClick();
        Screens.idleUntil("the answer", Screens::answered);
        assertEquals(null, ShadowDialog.getLatestDialog());
        assertEquals(0, backend.data().getJSONArray("award_cashes").size());
    }
}
