package com.cyrevik.app.carpool.dialogactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import backend.Backend;
import com.alibaba.fastjson.JSONObject;
import com.cyrevik.app.R;
import com.cyrevik.app.Screens;
import com.cyrevik.app.carpool.DriverActiivity;
import com.cyrevik.app.ui.user.UserInfoCache;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The fare dialog, opened from the workbench's express-car trip that has not started. */
@RunWith(RobolectricTestRunner.class)
public class TravelCvuActivityTest {
    /** The driver's device (token t5) bound to member 5, the passenger's (t7) to member 7, and the trip he accepted: a 快车 ride of passenger 7, fare not set. */
    private static final String TRIP = "{\"devices\":[{\"token\":\"t5\",\"member_id\":\"5\"},{\"token\":\"t7\",\"member_id\":\"7\"}],\"cvu_current\":[{\"info_id\":\"41\",\"status\":\"0\",\"cates\":\"4\","
            + "\"user_id\":\"5\",\"member_id\":\"7\",\"ordersn\":\"1700000041\",\"orderst\":\"0\",\"orderprice\":\"0\",\"nickname\":\"乘客乙\",\"avatar\":\"\","
            + "\"origin\":\"武林广场\",\"destination\":\"萧山机场\",\"publish_time\":\"1767250800\",\"olng\":\"120.16\",\"olat\":\"30.27\","
            + "\"dlng\":\"120.43\",\"dlat\":\"30.24\"}],\"cvu_driver\":[],\"pfc\":[],"
            + "\"pfc_conf\":{\"zoom\":\"15\",\"maxdistance\":\"5000\"}}";
    private Backend backend;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(30.26);
        here.setLongitude(120.13);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        UserInfoCache.getInstance(app).setBooleanValue("login", true);
        UserInfoCache.getInstance(app).setUserInfo("drivercates", "{\"code\":0,\"data\":[{\"name\":\"cvu\",\"value\":\"1\",\"names\":\"快车\"}]}");
        backend = Screens.backend(TRIP);
        com.cyrevik.app.AppConfig.accessToken = "t5";
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** The workbench with the trip shown; tapping "点击开始行程" asks for the fare. */
    private Intent askFare(DriverActiivity workbench) {
        Screens.idleUntil("the current trip", () -> Screens.texts(workbench).contains("点击开始行程"));
        RecyclerView list = (RecyclerView) workbench.findViewById(R.id.recyclerView);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_order).performClick();
        return shadowOf(workbench).getNextStartedActivityForResult().intent;
    }

    @Test
    public void fareStartsTheTripAndTheWorkbenchShowsItRunning() throws Exception {
        DriverActiivity workbench = Robolectric.buildActivity(DriverActiivity.class,
                new Intent(app, DriverActiivity.class).putExtra("cate", "cvu").putExtra("startservername", "cvu")).setup().get();
        Intent ask = askFare(workbench);
        assertEquals(TravelCvuActivity.class.getName(), ask.getComponent().getClassName());

        TravelCvuActivity fare = Robolectric.buildActivity(TravelCvuActivity.class, ask).setup().get();
        ((EditText) fare.findViewById(R.id.etMoney)).setText("25.5");
        fare.findViewById(R.id.btn_sure).performClick();
        Screens.idleUntil("the fare accepted", fare::isFinishing);
        assertEquals("接到乘客开始行程", ShadowToast.getTextOfLatestToast());
        JSONObject trip = backend.data().getJSONArray("cvu_current").getJSONObject(0);
        assertEquals("2550", trip.getString("price")); // kept in fen
        assertEquals(100, shadowOf(fare).getResultCode());

        shadowOf(workbench).receiveResult(ask, 100, new Intent());
        Screens.idleUntil("the running trip", () -> Screens.texts(workbench).contains("点击结束行程"));

        // the passenger's trip shows the fare to pay, in 元
        com.cyrevik.app.carpool.cvu.TravelCvuDetailActivity passenger = Robolectric.buildActivity(com.cyrevik.app.carpool.cvu.TravelCvuDetailActivity.class,
                new Intent(app, com.cyrevik.app.carpool.cvu.TravelCvuDetailActivity.class).putExtra("id", "41")).setup().get();
        Screens.idleUntil("the fare to pay", () -> Screens.texts(passenger).contains("¥25.50"));

        // the passenger's 我的订单 shows when the ride started
        String today = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
        com.cyrevik.app.carpool.Passenger.signInBound();
        UserInfoCache.getInstance(app).setUserInfo("menus", "{\"code\":0,\"data\":[{\"name\":\"4\",\"value\":\"快车\"}]}");
        com.cyrevik.app.carpool.user.MyOrderListActivity mine = Robolectric.buildActivity(com.cyrevik.app.carpool.user.MyOrderListActivity.class).setup().get();
        Screens.idleUntil("the ride under way", () -> Screens.texts(mine).contains("萧山机场"));
        assertTrue(Screens.texts(mine), Screens.texts(mine).contains("出发时间:") && Screens.texts(mine).contains(today));
    }

    @Test
    public void emptyFareIsAskedForAndNothingIsSent() {
        Intent ask = new Intent(app, TravelCvuActivity.class).putExtra("id", "41").putExtra("cate", "cvu");
        TravelCvuActivity fare = Robolectric.buildActivity(TravelCvuActivity.class, ask).setup().get();
        fare.findViewById(R.id.btn_sure).performClick();
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("请输入行程费用", shadowOf(shown).getMessage().toString());
        assertFalse(fare.isFinishing());
        assertEquals("0", backend.data().getJSONArray("cvu_current").getJSONObject(0).getString("status"));
    }

    /** Without a network the fare is not sent: the dialog stays open and says so. */
    @Test
    public void fareWithoutANetworkKeepsTheDialogOpen() throws Exception {
        Intent ask = new Intent(app, TravelCvuActivity.class).putExtra("id", "41").putExtra("cate", "cvu");
        TravelCvuActivity fare = Robolectric.buildActivity(TravelCvuActivity.class, ask).setup().get();
        ((EditText) fare.findViewById(R.id.etMoney)).setText("25.5");
        Screens.offline(backend);
        fare.findViewById(R.id.btn_sure).performClick();
        Screens.idleUntil("the failure shown", () -> ShadowToast.getTextOfLatestToast() != null);
        assertFalse(fare.isFinishing());
    }

    @Test
    public void fareBelowTheFiveYuanStartIsRefused() throws Exception {
        Intent ask = new Intent(app, TravelCvuActivity.class).putExtra("id", "41").putExtra("cate", "cvu");
        TravelCvuActivity fare = Robolectric.buildActivity(TravelCvuActivity.class, ask).setup().get();
        ((EditText) fare.findViewById(R.id.etMoney)).setText("4.9");
        fare.findViewById(R.id.btn_sure).performClick();
        assertEquals("起步价5元", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        Screens.idleUntil("nothing sent", Screens::answered);
        assertTrue(backend.data().getJSONArray("cvu_current").getJSONObject(0).get("price") == null);
    }
}
