package com.cyrevik.app.ui.spread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.widget.RadioButton;
import android.widget.TextView;
import backend.Backend;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.cyrevik.app.Account;
import com.cyrevik.app.Publishing;
import com.cyrevik.app.R;
import com.cyrevik.app.Screens;
import java.io.FileInputStream;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Forward-to-earn home, opened from MainActivity's dialog, 出行 and 我的 (no extras). */
@RunWith(RobolectricTestRunner.class)
public class SpreadHomeActivityTest {
    private static final String DATA = "{\"members\":[{\"member_id\":\"31\",\"member_nickname\":\"小林\",\"member_avatar\":\"\","
            + "\"promoter\":\"0\"},{\"member_id\":\"35\",\"smid\":\"31\"},{\"member_id\":\"36\",\"smid\":\"31\"},{\"member_id\":\"37\",\"smid\":\"35\"}],"
            + "\"awards\":[{\"member_id\":\"31\",\"award_flg\":\"1\",\"member_name\":\"阿青\",\"member_avatar\":\"a.png\","
            + "\"award_time\":\"1700000000\",\"award\":\"200\"},{\"member_id\":\"31\",\"award_flg\":\"0\",\"member_name\":\"阿明\","
            + "\"member_avatar\":\"\",\"award_time\":\"1700000100\",\"award\":\"150\"},{\"member_id\":\"32\",\"award_flg\":\"0\",\"award\":\"90\"}],"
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
        Screens.idleUntil("the figures", () -> total.getText().toString().startsWith("350个")
                && list.getAdapter().getItemCount() == 1 && Screens.texts(screen).contains("成功提现5元"));
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        String texts = Screens.texts(screen);
        assertTrue(texts, texts.contains("小林") && texts.contains("推广员") && texts.contains("推广：2人")
                && texts.contains("350个=0.35元") && texts.contains("阿青") && texts.contains("+200"));
    }

    @Test
    public void postersAreListedAndTheChosenOneIsMadeForTheShareLink() throws Exception {
        backend = Screens.backend(DATA.substring(0, DATA.length() - 1) + ",\"share_copies\":[{\"type\":\"yrcx_share_copy\",\"share_url\":\"https://s.example\"},"
                + "{\"type\":\"promoter_bgimg\",\"name\":\"bg1\",\"value\":\"https://img.example/bg1.jpg\"},"
                + "{\"type\":\"promoter_bgimg\",\"name\":\"bg2\",\"value\":\"content://posters/bg2.jpg\"}]}");
        // as FragmentPersonal leaves an agent's code
        Account.signedIn("k31", "31", "agent_id", "A031");
        SpreadHomeActivity screen = Robolectric.buildActivity(SpreadHomeActivity.class).setup().get();
        screen.findViewById(R.id.btn_tg).performClick();
        Screens.idleUntil("the posters", () -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent start = Publishing.next(ErCodeActivity.class);
        assertEquals("https://s.example/share/?smid=31&agent_id=A031", start.getStringExtra("url_data"));
        ErCodeActivity posters = Robolectric.buildActivity(ErCodeActivity.class, start).setup().get();
        RecyclerView list = posters.findViewById(R.id.recyclerView);
        Screens.idleUntil("the backgrounds", () -> ((BaseQuickAdapter) list.getAdapter()).getData().size() == 2);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        // the device can fetch the poster made for the second background and the member's share link
        shadowOf(posters.getContentResolver()).registerInputStream(Uri.parse("content://posters/bg2.jpg?qrcode=" + start.getStringExtra("url_data")),
                new FileInputStream(Publishing.photo("poster.jpg")));
        list.getChildAt(1).findViewById(R.id.tv_bc).performClick();
        Screens.idleUntil("the poster saved", () -> "已成功自动保存到相册".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** With no share_url in the share copy, the poster link falls back to the fixed host, as the share sheet does. */
    @Test
    public void aShareCopyWithoutShareUrlGivesThePostersTheFallbackLink() throws Exception {
        backend = Screens.backend(DATA.substring(0, DATA.length() - 1) + ",\"share_copies\":[{\"type\":\"yrcx_share_copy\"}]}");
        Account.signedIn("k31", "31", "agent_id", "A031");
        SpreadHomeActivity screen = Robolectric.buildActivity(SpreadHomeActivity.class).setup().get();
        screen.findViewById(R.id.btn_tg).performClick();
        Screens.idleUntil("the posters", () -> shadowOf(screen).peekNextStartedActivity() != null);
        assertEquals("https://web.app.example/share/?smid=31&agent_id=A031", Publishing.next(ErCodeActivity.class).getStringExtra("url_data"));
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
