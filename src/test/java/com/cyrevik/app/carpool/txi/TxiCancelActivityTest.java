package com.cyrevik.app.carpool.txi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import backend.Backend;
import com.cyrevik.app.R;
import com.cyrevik.app.Screens;
import com.cyrevik.app.ui.MainActivity;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Quitting the taxi service from the taxi driver's home (车主主页 > 注销). */
@RunWith(RobolectricTestRunner.class)
public class TxiCancelActivityTest {
    private Backend backend;

    @After
    public void tearDown() {
        if (backend != null) backend.stop();
    }

    @Test
    public void quitsTheTaxiServiceAfterReadingTheRules() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the driver, member 9, on his device (token t9); his taxi application was approved
        backend = Screens.backend("{\"devices\":[{\"token\":\"t9\",\"member_id\":\"9\"}],\"txi_driver\":[{\"user_id\":\"9\",\"member_nickname\":\"周师傅\",\"member_avatar\":\"\"}],\"txi_current\":[],"
                + "\"rules\":[{\"id\":\"807\",\"title\":\"出租车注销规则\",\"content\":\"注销后需重新提交资料审核\"}],"
                + "\"enter\":[{\"name\":\"txi\",\"value\":\"2\",\"service\":\"taxi\"}],"
                + "\"audits\":[{\"id\":1,\"service\":\"taxi\",\"status\":\"1\",\"user_id\":\"9\"}]}");
        com.cyrevik.app.AppConfig.accessToken = "t9";
        TxiHomeActivity home = Robolectric.buildActivity(TxiHomeActivity.class).setup().get();
        Screens.idleUntil("the driver", () -> Screens.texts(home).contains("周师傅"));
        home.findViewById(R.id.re_logout).performClick();
        Intent quit = shadowOf(app).getNextStartedActivity();
        assertEquals("9", quit.getStringExtra("user_id"));

        TxiCancelActivity cancel = Robolectric.buildActivity(TxiCancelActivity.class, quit).setup().get();
        Screens.idleUntil("the rules", () -> Screens.texts(cancel).contains("注销后需重新提交资料审核"));
        cancel.findViewById(R.id.btn_publish).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.btn_left).performClick();
        Screens.idleUntil("the service quit", cancel::isFinishing);
        assertEquals("注销成功", ShadowToast.getTextOfLatestToast());
        assertEquals(0, backend.data().getJSONArray("txi_driver").size());
        assertEquals(0, backend.data().getJSONArray("audits").size()); // the driver centre offers the service again
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
