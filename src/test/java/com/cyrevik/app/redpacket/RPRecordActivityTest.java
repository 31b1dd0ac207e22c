package com.cyrevik.app.redpacket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;
import backend.Backend;
import com.cyrevik.app.R;
import com.cyrevik.app.Screens;
import com.cyrevik.app.ui.user.UserInfoCache;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class RPRecordActivityTest {
    private Backend backend;

    @After
    public void tearDown() {
        if (backend != null) backend.stop();
    }

    /** Orphan 红包记录: the packets received, then (记录 > 发出的) the packets sent, with their counts and sums. */
    @Test
    public void showsReceivedThenSentPackets() throws Exception {
        backend = Screens.backend("{\"members\":[{\"member_id\":\"1\",\"key\":\"k1\"}],\"bonus\":[{\"member_id\":\"1\",\"bonus_in\":{\"list\":[{\"bonus_owner_name\":\"王五\","
                + "\"bonus_gettype\":0,\"logs_price\":\"2.50\",\"logs_time\":\"1700000000\"},{\"bonus_owner_name\":\"赵六\","
                + "\"bonus_gettype\":0,\"logs_price\":\"1.20\",\"logs_time\":\"1700000100\"}]},"
                + "\"bonus_out\":{\"list\":[{\"bonus_gettype\":1,\"bonus_price\":\"10.00\",\"bonus_start_date\":\"1700000000\","
                + "\"bonus_nums\":\"3\"},{\"bonus_gettype\":1,\"bonus_price\":\"5\",\"bonus_start_date\":\"1700000200\","
                + "\"bonus_nums\":\"2\"}]}}]}");
        UserInfoCache cache = UserInfoCache.getInstance(RuntimeEnvironment.getApplication());
        cache.setUserInfo("key", "k1");
        cache.setUserInfo("username", "小明");
        RPRecordActivity screen = Robolectric.buildActivity(RPRecordActivity.class).setup().get();
        Screens.idleUntil("packets received", () -> Screens.texts(screen).contains("王五"));
        // the count and sum worked out from the packets received: 2, 2.50 + 1.20
        assertTrue(Screens.texts(screen), Screens.texts(screen).contains("3.70元"));
        assertEquals("2", ((TextView) screen.findViewById(R.id.tv_received_count)).getText().toString());

        ((View) findText(screen.findViewById(R.id.title_bar), "记录").getParent()).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.tv_choose_send).performClick();
        Screens.idleUntil("packets sent", () -> Screens.texts(screen).contains("已发出3"));
        assertTrue(Screens.texts(screen), Screens.texts(screen).contains("15.00元"));
        assertEquals("2", ((TextView) screen.findViewById(R.id.tv_send_money_count)).getText().toString());
    }

    /** The user leaves 红包记录 (home) before the list has come; back on the screen, the packets received are shown. */
    @Test
    public void leavingBeforeTheAnswerThenComingBackShowsThePackets() throws Exception {
        backend = Screens.backend("{\"members\":[{\"member_id\":\"1\",\"key\":\"k1\"}],\"bonus\":[{\"member_id\":\"1\",\"bonus_in\":{\"list\":[{\"bonus_owner_name\":\"王五\","
                + "\"bonus_gettype\":0,\"logs_price\":\"2.50\",\"logs_time\":\"1700000000\"}]},\"bonus_out\":{\"list\":[]}}]}");
        UserInfoCache.getInstance(RuntimeEnvironment.getApplication()).setUserInfo("key", "k1");
        // shown without running the main looper, so the answer waits there until the user has left
        ActivityController<RPRecordActivity> controller = Robolectric.buildActivity(RPRecordActivity.class).create().start().resume();
        controller.pause().saveInstanceState(new Bundle()).stop();
        Screens.idleUntil("the answer", Screens::answered);
        controller.restart().start().resume().visible();
        Screens.idleUntil("packets received", () -> Screens.texts(controller.get()).contains("王五"));
    }

    private static TextView findText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
