package com.cyrevik.app.ui.spread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.widget.RadioButton;
import android.widget.TextView;
import backend.Backend;
import com.cyrevik.app.Account;
import com.cyrevik.app.R;
import com.cyrevik.app.Screens;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** G2: forward-to-earn home, opened from MainActivity's dialog, 出行 and 我的 (no extras). */
@RunWith(RobolectricTestRunner.class)
public class SpreadHomeActivityTest {
    private static final String DATA = "{\"promoters\":[{\"member_id\":\"31\",\"member_nickname\":\"小林\",\"member_avatar\":\"\","
            + "\"promotion_num\":\"5\",\"promoter\":\"0\"}],"
            + "\"award_count\":{\"count\":\"200\"},"
            + "\"awards\":[{\"member_id\":\"31\",\"award_flg\":\"1\",\"member_name\":\"阿青\",\"member_avatar\":\"a.png\","
            + "\"award_time\":\"1700000000\",\"award\":\"200\"}],"
            + "\"award_cashes\":[{\"member_id\":\"31\",\"member_name\":\"小林\",\"addtime\":\"1700000000\",\"withdraw_amount\":\"5000\"}]}";
    private Backend backend;

    @After
    public void tearDown() {
        if (backend != null) backend.stop();
    }

    private SpreadHomeActivity open() throws Exception {
        backend = Screens.backend(DATA);
        Account.signedIn("k31", "31");
        return Robolectric.buildActivity(SpreadHomeActivity.class).setup().get();
    }

    @Test
    public void homeShowsRewardsInviteesAndRecords() throws Exception {
        SpreadHomeActivity screen = open();
        TextView total = screen.findViewById(R.id.tv_yball);
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        Screens.idleUntil("the figures", () -> total.getText().toString().startsWith("400个")
                && list.getAdapter().getItemCount() == 1 && Screens.texts(screen).contains("成功提现5元"));
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        String texts = Screens.texts(screen);
        assertTrue(texts, texts.contains("小林") && texts.contains("推广员") && texts.contains("推广：5人")
                && texts.contains("400个=0.40元") && texts.contains("阿青") && texts.contains("+200"));
    }

    @Test
    public void aPlainPromoterOnTheCommissionTabIsOfferedTheManagerPlan() throws Exception {
        SpreadHomeActivity screen = open();
        TextView type = screen.findViewById(R.id.tv_type);
        Screens.idleUntil("the promoter", () -> "推广员".equals(type.getText().toString()));
        ((RadioButton) screen.findViewById(R.id.rb2)).setChecked(true);
        assertTrue(Screens.texts(screen).contains("您还不是推广经理，暂无提成收益"));
        screen.findViewById(R.id.btn_zhuanfa).performClick();
        assertEquals(SpreadManager.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
