package com.cyrevik.app.carpool.comeon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import backend.Backend;
import com.sun.net.httpserver.HttpServer;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cyrevik.app.Publishing;
import com.cyrevik.app.R;
import com.cyrevik.app.Screens;
import com.cyrevik.app.carpool.DriverActiivity;
import com.cyrevik.app.ui.MainActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** 出行 > 司机 opens ApplyCar: the services the user may drive for and the state of each application. */
@RunWith(RobolectricTestRunner.class)
public class ApplyCarTest {
    private Backend backend;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        backend = Screens.backend("{\"members\":[{\"member_id\":\"7\",\"password\":\"pw7\"}],"
                + "\"enter\":[{\"name\":\"cvu\",\"value\":\"2\",\"names\":\"快车\",\"service\":\"vehicle\"},"
                + "{\"name\":\"txi\",\"value\":\"2\",\"names\":\"出租车\",\"service\":\"taxi\"}],"
                + "\"audits\":[{\"id\":1,\"service\":\"vehicle\",\"status\":\"0\",\"user_id\":\"7\"},"
                + "{\"id\":2,\"service\":\"taxi\",\"status\":\"0\",\"user_id\":\"8\"}]}");
        com.cyrevik.app.carpool.Passenger.startApp("pw7");
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private ApplyCar open() {
        ApplyCar apply = Robolectric.buildActivity(ApplyCar.class).setup().get();
        Screens.idleUntil("the services", () -> Screens.texts(apply).contains("待入驻"));
        return apply;
    }

    /** A tap on a service; the grid ignores a tap within a second of the last one, so the user pauses first. */
    private static void pick(ApplyCar apply, int position) throws Exception {
        Publishing.pause();
        GridView grid = (GridView) apply.findViewById(R.id.grideview);
        View item = grid.getAdapter().getView(position, null, grid);
        grid.performItemClick(item, position, position);
    }

    private TaxiComeActivity taxiForm(ApplyCar apply) throws Exception {
        pick(apply, 1);
        Intent form = shadowOf(app).getNextStartedActivity();
        assertEquals(TaxiComeActivity.class.getName(), form.getComponent().getClassName());
        return Robolectric.buildActivity(TaxiComeActivity.class, form).setup().get();
    }

    @Test
    public void appliesToDriveATaxiWhileTheExpressApplicationIsUnderReview() throws Exception {
        ApplyCar apply = open();
        String shown = Screens.texts(apply);
        assertTrue(shown, shown.contains("快车 | 审核中") || shown.contains("审核中 | 快车"));
        pick(apply, 0);
        assertEquals("快车入驻资料正在审核中", ShadowToast.getTextOfLatestToast());

        TaxiComeActivity form = taxiForm(apply);
        ((EditText) form.findViewById(R.id.et_name)).setText("赵师傅");
        ((EditText) form.findViewById(R.id.et_phone)).setText("13900000002");
        ((EditText) form.findViewById(R.id.et_plates)).setText("浙A·T1234");
        ((EditText) form.findViewById(R.id.et_vintage)).setText("6");
        form.findViewById(R.id.btn_publish).performClick();
        Screens.idleUntil("the application sent", form::isFinishing);
        assertEquals("提交成功，请等待审核", ShadowToast.getTextOfLatestToast());
        JSONObject sent = backend.data().getJSONArray("audits").getJSONObject(2);
        assertEquals("taxi", sent.getString("service"));
        assertEquals("赵师傅", sent.getString("name"));
        assertEquals("浙A·T1234", sent.getString("plates"));

        ApplyCar again = Robolectric.buildActivity(ApplyCar.class).setup().get(); // the application is his, under review
        Screens.idleUntil("taxi under review", () -> Screens.texts(again).contains("快车 | 审核中")
                && Screens.texts(again).replace("快车 | 审核中", "").contains("审核中"));
        assertTrue(Screens.texts(again), !Screens.texts(again).contains("待入驻"));
    }

    @Test
    public void anEmptyApplicationFieldIsAskedFor() throws Exception {
        TaxiComeActivity form = taxiForm(open());
        ((EditText) form.findViewById(R.id.et_name)).setText("赵师傅");
        form.findViewById(R.id.btn_publish).performClick();
        assertEquals("请填写完整的入驻信息", ShadowToast.getTextOfLatestToast());
        assertEquals(2, backend.data().getJSONArray("audits").size());
    }

    /** 二手车商家 tapped by a user who has opened no service leaves him on the screen. */
    @Test
    public void secondHandMerchantTapWithoutOpenedServices() throws Exception {
        ApplyCar apply = open();
        apply.findViewById(R.id.tv_seconedcarshangjia).performClick();
        assertTrue(!apply.isFinishing());
    }

    /**
     * A driver admitted for 快车 and 出租车 with a 快车 trip running taps 快车; the 快车 check answers a second after the
     * 出租车 one (which has none): the driver page opens once, with the 快车 trip.
     */
    @Test
    public void aLateAnswerWithTheRunningTripOpensTheDriverPageOnce() throws Exception {
        backend.data().put("audits", JSON.parseArray("[{\"id\":1,\"service\":\"vehicle\",\"status\":\"1\",\"user_id\":\"7\"},"
                + "{\"id\":2,\"service\":\"taxi\",\"status\":\"1\",\"user_id\":\"7\"}]"));
        backend.data().put("cvu_current", JSON.parseArray("[{\"info_id\":3,\"user_id\":\"7\",\"status\":\"1\"}]"));
        ApplyCar apply = Robolectric.buildActivity(ApplyCar.class).setup().get();
        Screens.idleUntil("both services open", () -> ((GridView) apply.findViewById(R.id.grideview)).getCount() == 2);
        HttpServer slow = Screens.slowAt(backend, "/mobile/vehicle/current");
        pick(apply, 0);
        Screens.idleUntil("both checks answered", () -> apply.isFinishing() && Screens.answered());
        slow.stop(0);
        Intent driver = shadowOf(app).getNextStartedActivity();
        assertEquals(DriverActiivity.class.getName(), driver.getComponent().getClassName());
        assertEquals("cvu", driver.getStringExtra("cate"));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** Back leaves the screen for Main, closing it; a volume key is left to the system. */
    @Test
    public void backClosesTheScreenAndVolumeKeysPassOn() throws Exception {
        ApplyCar apply = open();
        assertFalse(apply.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        apply.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(apply.isFinishing());
    }

    /** The back arrow in the title bar, as the back key: Main, and the screen closed. */
    @Test
    public void backArrowClosesTheScreen() throws Exception {
        ApplyCar apply = open();
        apply.findViewById(R.id.iv_back).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(apply.isFinishing());
    }
}
