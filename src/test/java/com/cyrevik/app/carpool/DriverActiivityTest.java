package com.cyrevik.app.carpool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import backend.Backend;
import com.alibaba.fastjson.JSONObject;
import com.cyrevik.app.R;
import com.cyrevik.app.Screens;
import com.cyrevik.app.carpool.service.LocationService;
import com.cyrevik.app.ui.user.UserInfoCache;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The driver workbench, started as SplashActivity starts it for an admitted driver. */
@RunWith(RobolectricTestRunner.class)
public class DriverActiivityTest {
    private Backend backend;
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(30.26);
        here.setLongitude(120.13);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        UserInfoCache.getInstance(app).setBooleanValue("login", true);
        UserInfoCache.getInstance(app).setUserInfo("mobile_bind", "1");
        com.cyrevik.app.AppConfig.accessToken = "t5"; // this device's token, bound to the driver, member 5
    }

    /** The device of the token t5 bound to member 5, the driver. */
    private static final String BOUND = "\"devices\":[{\"token\":\"t5\",\"member_id\":\"5\"}],";

    @After
    public void tearDown() {
        if (backend != null) backend.stop();
    }

    private DriverActiivity open(String cates, Intent intent) {
        UserInfoCache.getInstance(app).setUserInfo("drivercates", "{\"code\":0,\"data\":" + cates + "}");
        return Robolectric.buildActivity(DriverActiivity.class, intent).setup().get();
    }

    @Test
    public void startsAndStopsTakingExpressOrdersWithLocationUpload() throws Exception {
        backend = Screens.backend("{" + BOUND + "\"cvu_service\":[{\"cate\":\"cvu\",\"user_id\":\"9\",\"status\":\"0\"},{\"cate\":\"cvu\",\"user_id\":\"5\",\"status\":\"0\"}],\"cvu_current\":[],\"pfc\":[],"
                + "\"pfc_conf\":{\"zoom\":\"15\",\"maxdistance\":\"5000\"}}");
        DriverActiivity a = open("[{\"name\":\"cvu\",\"value\":\"1\",\"names\":\"快车\"}]",
                new Intent(app, DriverActiivity.class).putExtra("startservername", ""));
        Screens.idleUntil("the workbench", () -> Screens.texts(a).contains("快车行程"));

        a.findViewById(R.id.tv_start).performClick();
        Screens.idleUntil("service started", () -> "已开启快车服务".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject service = backend.data().getJSONArray("cvu_service").getJSONObject(1);
        assertEquals("1", service.getString("status"));
        assertEquals(View.VISIBLE, a.findViewById(R.id.rl_stop).getVisibility());
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(LocationService.class.getName(), started.getComponent().getClassName());

        service.put("lng", "");
        Robolectric.buildService(LocationService.class, started).create();
        Screens.idleUntil("the location upload", () -> "120.13".equals(service.getString("lng")));

        a.findViewById(R.id.tv_stop).performClick();
        Screens.idleUntil("service stopped", () -> "已停止快车服务".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("0", service.getString("status"));
        assertEquals(View.VISIBLE, a.findViewById(R.id.rl_start).getVisibility());
    }

    /** Driver 5's workbench with his 快车 service admitted and not started, as the app opens it. */
    private DriverActiivity expressWorkbench() throws Exception {
        backend = Screens.backend("{" + BOUND + "\"cvu_service\":[{\"cate\":\"cvu\",\"user_id\":\"5\",\"status\":\"0\"}],\"cvu_current\":[],\"pfc\":[],"
                + "\"pfc_conf\":{\"zoom\":\"15\",\"maxdistance\":\"5000\"}}");
        DriverActiivity a = open("[{\"name\":\"cvu\",\"value\":\"1\",\"names\":\"快车\"}]",
                new Intent(app, DriverActiivity.class).putExtra("startservername", ""));
        Screens.idleUntil("the workbench", () -> Screens.texts(a).contains("快车行程") && Screens.answered());
        return a;
    }

    /** With the network down: starting the express service tells him it failed, shows it paused and uploads his place nowhere. */
    @Test
    public void expressServiceStartedWhileOfflineStaysPaused() throws Exception {
        DriverActiivity a = expressWorkbench();
        Screens.offline(backend); // no network: the start gets no answer
        a.findViewById(R.id.tv_start).performClick();
        Screens.idleUntil("the failed start", Screens::answered);
        android.widget.GridView services = (android.widget.GridView) a.findViewById(R.id.hgridview);
        assertEquals("(暂停中) | 快车", Screens.texts(services.getAdapter().getView(0, null, services)));
        assertEquals("", com.cyrevik.app.AppConfig.collectionUrl);
        assertEquals("开启服务失败", ShadowToast.getTextOfLatestToast());
    }

    /** With the network down: stopping the started express service tells him it failed, and it stays in service with its place uploaded. */
    @Test
    public void expressServiceStoppedWhileOfflineStaysInService() throws Exception {
        DriverActiivity a = expressWorkbench();
        a.findViewById(R.id.tv_start).performClick();
        Screens.idleUntil("service started", () -> "已开启快车服务".equals(ShadowToast.getTextOfLatestToast()) && Screens.answered());
        Screens.offline(backend); // no network: the stop gets no answer
        a.findViewById(R.id.tv_stop).performClick();
        Screens.idleUntil("the failed stop", Screens::answered);
        android.widget.GridView services = (android.widget.GridView) a.findViewById(R.id.hgridview);
        assertEquals("(服务中) | 快车", Screens.texts(services.getAdapter().getView(0, null, services)));
        assertEquals("https://cabs.carpool.example/mobile/vehicle/collection", com.cyrevik.app.AppConfig.collectionUrl);
        assertEquals("停止服务失败", ShadowToast.getTextOfLatestToast());
    }

    /** An order screen opened by its push that uploaded the driver's place once, left (destroyed): its timer's next round uploads no more. */
    private void leftOrderScreenUploadsNoMore(Class<? extends android.app.Activity> screen, String push, String services, int timerSeconds) throws Exception {
        backend = Screens.backend("{" + BOUND + "\"" + services + "\":[{\"user_id\":\"5\",\"status\":\"1\",\"lng\":\"\"}]}");
        JSONObject service = backend.data().getJSONArray(services).getJSONObject(0);
        org.robolectric.android.controller.ActivityController<?> left = Robolectric.buildActivity(screen, new Intent(app, screen).putExtra("channel", push).putExtra("extras",
                "{\"information\":{\"id\":\"61\",\"origin\":\"西湖文化广场\",\"destination\":\"火车东站\",\"olng\":\"120.13\",\"olat\":\"30.26\"}}")).setup();
        Screens.idleUntil("the location upload", () -> "120.13".equals(service.getString("lng")) && Screens.answered());
        left.pause().stop().destroy();
        service.put("lng", "");
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(timerSeconds + 1));
        long until = System.currentTimeMillis() + 3000; // room for the place's address and an upload
        Screens.idleUntil("the timer's next round", () -> System.currentTimeMillis() > until && Screens.answered());
        assertEquals("", service.getString("lng"));
    }

    @Test
    public void leftDesignatedDriverOrderScreenUploadsNoMore() throws Exception {
        leftOrderScreenUploadsNoMore(com.cyrevik.app.carpool.driver.DriverCallOrderActivity.class, "Driver-Push", "cdd_service", 10);
    }

    @Test
    public void leftTaxiOrderScreenUploadsNoMore() throws Exception {
        leftOrderScreenUploadsNoMore(com.cyrevik.app.carpool.txi.TaxiCallOrderActivity.class, "Vehicle-Push", "txi_service", 50);
    }

    @Test
    public void leftExpressOrderScreenUploadsNoMore() throws Exception {
        leftOrderScreenUploadsNoMore(com.cyrevik.app.carpool.vehicle.VehicleCallOrderActivity.class, "Vehicle-Push", "cvu_service", 50);
    }

    /** An order push's trip, as the order screens read it from their intent. */
    private static final String ORDER_PUSH = "{\"information\":{\"id\":\"61\",\"contacts\":\"乘客丙\",\"origin\":\"西湖文化广场\","
            + "\"destination\":\"火车东站\",\"create_time\":\"现在\",\"passengers\":\"1\",\"olng\":\"120.13\",\"olat\":\"30.26\"}}";

    /** The view of the order screen's first row. */
    private static View orderRow(android.app.Activity a, int id) {
        return ((android.support.v7.widget.RecyclerView) a.findViewById(R.id.recyclerView)).findViewHolderForAdapterPosition(0).itemView.findViewById(id);
    }

    /** An order screen opened by its match-success push shows the matched trip ready to start, its accept button gone. */
    private void matchedOrderScreenOffersTheStart(Class<? extends android.app.Activity> screen, String push) throws Exception {
        backend = Screens.backend("{" + BOUND + "}");
        android.app.Activity a = Robolectric.buildActivity(screen, new Intent(app, screen).putExtra("channel", push).putExtra("extras", ORDER_PUSH)).setup().get();
        Screens.idleUntil("the matched trip", () -> Screens.texts(a).contains("火车东站") && Screens.answered());
        assertEquals(View.GONE, orderRow(a, R.id.tv_callorder).getVisibility());
        assertEquals(View.VISIBLE, orderRow(a, R.id.tv_startorder).getVisibility());
    }

    @Test
    public void matchedDesignatedDriverOrderScreenOffersTheStart() throws Exception {
        matchedOrderScreenOffersTheStart(com.cyrevik.app.carpool.driver.DriverCallOrderActivity.class, "Driver-Match-Success");
    }

    @Test
    public void matchedTaxiOrderScreenOffersTheStart() throws Exception {
        matchedOrderScreenOffersTheStart(com.cyrevik.app.carpool.txi.TaxiCallOrderActivity.class, "Vehicle-Match-Success");
    }

    @Test
    public void matchedExpressOrderScreenOffersTheStart() throws Exception {
        matchedOrderScreenOffersTheStart(com.cyrevik.app.carpool.vehicle.VehicleCallOrderActivity.class, "Vehicle-Match-Success");
    }

    /** A new order accepted on the screen its push opened, then started with the passenger aboard: that trip is under way. */
    private void acceptedOrderStartsFromItsScreen(Class<? extends android.app.Activity> screen, String trips) throws Exception {
        backend = Screens.backend("{" + BOUND + "\"" + trips + "\":[{\"info_id\":\"61\",\"status\":\"0\",\"user_id\":\"0\",\"member_id\":\"7\","
                + "\"origin\":\"西湖文化广场\",\"destination\":\"火车东站\"}]}");
        android.app.Activity a = Robolectric.buildActivity(screen, new Intent(app, screen).putExtra("channel", "Vehicle-Push").putExtra("extras", ORDER_PUSH)).setup().get();
        Screens.idleUntil("the new order", () -> Screens.texts(a).contains("火车东站") && Screens.answered());
        orderRow(a, R.id.tv_callorder).performClick();
        Screens.idleUntil("the order accepted", () -> "接单成功".equals(ShadowToast.getTextOfLatestToast()) && Screens.answered());
        orderRow(a, R.id.tv_startorder).performClick();
        Screens.idleUntil("the start answered", Screens::answered);
        JSONObject trip = backend.data().getJSONArray(trips).getJSONObject(0);
        assertEquals("5 1", trip.getString("user_id") + " " + trip.getString("status"));
        assertEquals("接到乘客开始行程", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void acceptedTaxiOrderStartsFromItsScreen() throws Exception {
        acceptedOrderStartsFromItsScreen(com.cyrevik.app.carpool.txi.TaxiCallOrderActivity.class, "txi_current");
    }

    @Test
    public void acceptedExpressOrderStartsFromItsScreen() throws Exception {
        acceptedOrderStartsFromItsScreen(com.cyrevik.app.carpool.vehicle.VehicleCallOrderActivity.class, "cvu_current");
    }

    /** A new order pushed to the open order screen, accepted there and started with the passenger aboard: that trip is under way. */
    private void pushedOrderStartsFromTheOpenScreen(Class<? extends android.app.Activity> screen, String trips) throws Exception {
        backend = Screens.backend("{" + BOUND + "\"" + trips + "\":[{\"info_id\":\"62\",\"status\":\"0\",\"user_id\":\"0\",\"member_id\":\"7\","
                + "\"origin\":\"武林广场\",\"destination\":\"萧山机场\"}]}");
        android.app.Activity a = Robolectric.buildActivity(screen, new Intent(app, screen).putExtra("channel", "Vehicle-Push").putExtra("extras", ORDER_PUSH)).setup().get();
        app.sendBroadcast(new Intent("com.cyrevik.app.CALLVEHMESSAGERECEIVED_ACTION").putExtra("channel", "Vehicle-Push").putExtra("extras",
                ORDER_PUSH.replace("61", "62").replace("西湖文化广场", "武林广场").replace("火车东站", "萧山机场")));
        Screens.idleUntil("the pushed order", () -> Screens.texts(a).contains("萧山机场") && Screens.answered());
        orderRow(a, R.id.tv_callorder).performClick();
        Screens.idleUntil("the order accepted", () -> "接单成功".equals(ShadowToast.getTextOfLatestToast()) && Screens.answered());
        orderRow(a, R.id.tv_startorder).performClick();
        Screens.idleUntil("the start answered", Screens::answered);
        JSONObject trip = backend.data().getJSONArray(trips).getJSONObject(0);
        assertEquals("5 1", trip.getString("user_id") + " " + trip.getString("status"));
    }

    @Test
    public void pushedTaxiOrderStartsFromTheOpenScreen() throws Exception {
        pushedOrderStartsFromTheOpenScreen(com.cyrevik.app.carpool.txi.TaxiCallOrderActivity.class, "txi_current");
    }

    @Test
    public void pushedExpressOrderStartsFromTheOpenScreen() throws Exception {
        pushedOrderStartsFromTheOpenScreen(com.cyrevik.app.carpool.vehicle.VehicleCallOrderActivity.class, "cvu_current");
    }

    /** The app in the foreground on Main, as when a driver's order push arrives. */
    private void mainOnTop() {
        android.app.ActivityManager.RunningTaskInfo task = new android.app.ActivityManager.RunningTaskInfo();
        task.topActivity = new android.content.ComponentName(app, "com.cyrevik.app.ui.MainActivity");
        shadowOf((android.app.ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(java.util.Collections.singletonList(task));
    }

    private static View row(DriverActiivity a, int id) {
        android.support.v7.widget.RecyclerView list = (android.support.v7.widget.RecyclerView) a.findViewById(R.id.recyclerView);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(0).itemView.findViewById(id);
    }

    @Test
    public void runsTheCurrentTaxiTripFromStartToEnd() throws Exception {
        backend = Screens.backend("{" + BOUND + "\"txi_current\":[{\"info_id\":\"31\",\"status\":\"0\",\"user_id\":\"5\",\"nickname\":\"乘客甲\",\"avatar\":\"\","
                + "\"origin\":\"西湖文化广场\",\"destination\":\"火车东站\",\"publish_time\":\"1767250800\"}],\"pfc\":[],"
                + "\"pfc_conf\":{\"zoom\":\"15\",\"maxdistance\":\"5000\"}}");
        DriverActiivity a = open("[{\"name\":\"txi\",\"value\":\"1\",\"names\":\"出租车\"}]",
                new Intent(app, DriverActiivity.class).putExtra("cate", "txi").putExtra("startservername", "txi"));
        Screens.idleUntil("the current trip", () -> Screens.texts(a).contains("点击开始行程"));
        assertTrue(Screens.texts(a).contains("火车东站"));

        row(a, R.id.tv_order).performClick();
        Screens.idleUntil("the trip started", () -> Screens.texts(a).contains("点击结束行程"));
        assertEquals("接到乘客开始行程", ShadowToast.getTextOfLatestToast());

        row(a, R.id.tv_order).performClick();
        android.app.Dialog sure = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        sure.findViewById(R.id.btn_right).performClick();
        Screens.idleUntil("the trip ended", () -> "结束行程".equals(ShadowToast.getTextOfLatestToast())
                && !Screens.texts(a).contains("火车东站"));
        assertEquals("2", backend.data().getJSONArray("txi_current").getJSONObject(0).getString("status"));
        com.cyrevik.app.carpool.vehicle.OrderVehiclerHistory history = Robolectric.buildActivity(com.cyrevik.app.carpool.vehicle.OrderVehiclerHistory.class,
                new Intent(app, com.cyrevik.app.carpool.vehicle.OrderVehiclerHistory.class).putExtra("cate", "txi")).setup().get();
        Screens.idleUntil("the ended trip in the history", () -> Screens.texts(history).contains("火车东站"));
    }

    /** With the network down: starting the current taxi trip tells him it failed and keeps the trip to start. */
    @Test
    public void taxiTripStartedWhileOfflineIsTold() throws Exception {
        backend = Screens.backend("{" + BOUND + "\"txi_current\":[{\"info_id\":\"31\",\"status\":\"0\",\"user_id\":\"5\",\"nickname\":\"乘客甲\",\"avatar\":\"\","
                + "\"origin\":\"西湖文化广场\",\"destination\":\"火车东站\",\"publish_time\":\"1767250800\"}],\"pfc\":[],"
                + "\"pfc_conf\":{\"zoom\":\"15\",\"maxdistance\":\"5000\"}}");
        DriverActiivity a = open("[{\"name\":\"txi\",\"value\":\"1\",\"names\":\"出租车\"}]",
                new Intent(app, DriverActiivity.class).putExtra("cate", "txi").putExtra("startservername", "txi"));
        Screens.idleUntil("the current trip", () -> Screens.texts(a).contains("点击开始行程") && Screens.answered());
        Screens.offline(backend); // no network: the start gets no answer
        row(a, R.id.tv_order).performClick();
        Screens.idleUntil("the failure told", () -> ShadowToast.getTextOfLatestToast() != null && Screens.answered());
        assertTrue(Screens.texts(a), Screens.texts(a).contains("点击开始行程"));
    }

    /** A booked 代驾 order accepted from its push is the driver's trip on the workbench; one the passenger cancelled is not. */
    @Test
    public void acceptedDesignatedDriverOrderIsOnTheWorkbenchButNotACancelledOne() throws Exception {
        backend = Screens.backend("{" + BOUND + "\"cdd_current\":[{\"info_id\":\"51\",\"status\":\"0\",\"driver_id\":\"0\",\"member_id\":\"7\","
                + "\"nickname\":\"乘客丙\",\"avatar\":\"\",\"origin\":\"钟楼\",\"destination\":\"曲江池\",\"publish_time\":\"1767250800\"},"
                + "{\"info_id\":\"52\",\"status\":\"-1\",\"driver_id\":\"5\",\"member_id\":\"8\",\"nickname\":\"乘客丁\",\"avatar\":\"\","
                + "\"origin\":\"小寨\",\"destination\":\"大雁塔\",\"publish_time\":\"1767250000\"}],\"pfc\":[],"
                + "\"pfc_conf\":{\"zoom\":\"15\",\"maxdistance\":\"5000\"}}");
        mainOnTop();
        com.cyrevik.app.carpool.driver.DriverOrderActivity order = Robolectric.buildActivity(com.cyrevik.app.carpool.driver.DriverOrderActivity.class,
                new Intent(app, com.cyrevik.app.carpool.driver.DriverOrderActivity.class).putExtra("channel", "Driver-Destine").putExtra("extras",
                        "{\"information\":{\"id\":\"51\",\"source\":\"app\",\"origin\":\"钟楼\",\"destination\":\"曲江池\",\"dptime\":\"现在\","
                        + "\"contacts\":\"乘客丙\",\"avatar\":\"\"}}")).setup().get();
        order.findViewById(R.id.btn_start).performClick();
        Screens.idleUntil("the order accepted", order::isFinishing);
        assertEquals("接单成功", ShadowToast.getTextOfLatestToast());

        DriverActiivity a = open("[{\"name\":\"cdd\",\"value\":\"1\",\"names\":\"代驾\"}]", shadowOf(app).getNextStartedActivity());
        Screens.idleUntil("the accepted trip", () -> Screens.texts(a).contains("曲江池"));
        assertTrue(Screens.texts(a), !Screens.texts(a).contains("大雁塔"));
    }

    /**
     * For 顺风车: a booking accepted from its push becomes his trip at its fare, on his workbench (not another
     * driver's trip); a second driver accepting it once under way is told it is taken.
     */
    @Test
    public void acceptedCarpoolBookingIsHisAndRefusedToASecondDriver() throws Exception {
        backend = Screens.backend("{\"devices\":[{\"token\":\"t5\",\"member_id\":\"5\"},{\"token\":\"t6\",\"member_id\":\"6\"}],"
                + "\"edc_current\":[{\"info_id\":\"41\",\"status\":\"0\",\"user_id\":\"0\",\"userid\":\"5\",\"member_id\":\"7\",\"nickname\":\"乘客乙\","
                + "\"avatar\":\"\",\"origin\":\"西湖文化广场\",\"destination\":\"宁波南站\",\"publish_time\":\"1767250800\"},{\"info_id\":\"42\",\"status\":\"0\","
                + "\"user_id\":\"9\",\"member_id\":\"8\",\"nickname\":\"乘客丁\",\"avatar\":\"\",\"origin\":\"武林广场\",\"destination\":\"萧山机场\","
                + "\"publish_time\":\"1767250000\"}],\"pfc\":[],\"pfc_conf\":{\"zoom\":\"15\",\"maxdistance\":\"5000\"}}");
        mainOnTop();
        Intent push = new Intent(app, com.cyrevik.app.carpool.freecar.FreeOrderActivity.class).putExtra("cate", "edc")
                .putExtra("channel", "Carpool-Destine").putExtra("extras", "{\"price\":\"1250\",\"information\":{\"id\":\"41\","
                        + "\"source\":\"app\",\"origin\":\"西湖文化广场\",\"destination\":\"宁波南站\",\"departure\":\"1767250800\",\"contacts\":\"乘客乙\","
                        + "\"avatar\":\"\",\"olng\":\"120.13\",\"olat\":\"30.26\",\"dlng\":\"121.55\",\"dlat\":\"29.86\"}}");
        com.cyrevik.app.carpool.freecar.FreeOrderActivity order = Robolectric.buildActivity(
                com.cyrevik.app.carpool.freecar.FreeOrderActivity.class, push).setup().get();
        order.findViewById(R.id.btn_start).performClick();
        Screens.idleUntil("the booking accepted", order::isFinishing);
        assertEquals("接单成功", ShadowToast.getTextOfLatestToast());
        Intent workbench = shadowOf(app).getNextStartedActivity();
        JSONObject ride = backend.data().getJSONArray("edc_current").getJSONObject(0);
        assertEquals("5 1250", ride.getString("user_id") + " " + ride.getString("orderprice"));

        com.cyrevik.app.AppConfig.accessToken = "t5";
        DriverActiivity a = open("[{\"name\":\"edc\",\"value\":\"1\",\"names\":\"顺风车\"}]", workbench);
        Screens.idleUntil("his trip", () -> Screens.texts(a).contains("宁波南站"));
        assertTrue(Screens.texts(a), !Screens.texts(a).contains("萧山机场"));
        row(a, R.id.tv_order).performClick(); // the passenger aboard: the trip is under way
        Screens.idleUntil("the trip started", () -> Screens.texts(a).contains("点击结束行程"));

        com.cyrevik.app.AppConfig.accessToken = "t6"; // another driver's phone got the push too
        com.cyrevik.app.carpool.freecar.FreeOrderActivity late = Robolectric.buildActivity(
                com.cyrevik.app.carpool.freecar.FreeOrderActivity.class, push).setup().get();
        late.findViewById(R.id.btn_start).performClick();
        Screens.idleUntil("the refusal", late::isFinishing);
        assertEquals("已有司机接单!", ShadowToast.getTextOfLatestToast());
        assertEquals("5", ride.getString("user_id"));
    }

    /** With the network down: accepting a 顺风车 booking from its push tells him it failed and keeps the booking on screen. */
    @Test
    public void carpoolBookingAcceptedWhileOfflineIsTold() throws Exception {
        backend = Screens.backend("{" + BOUND + "\"edc_current\":[]}");
        Screens.offline(backend); // no network: the accept gets no answer
        com.cyrevik.app.carpool.freecar.FreeOrderActivity order = Robolectric.buildActivity(com.cyrevik.app.carpool.freecar.FreeOrderActivity.class,
                new Intent(app, com.cyrevik.app.carpool.freecar.FreeOrderActivity.class).putExtra("cate", "edc").putExtra("channel", "Carpool-Destine")
                        .putExtra("extras", "{\"price\":\"1250\",\"information\":{\"id\":\"41\",\"source\":\"app\",\"origin\":\"西湖文化广场\","
                                + "\"destination\":\"宁波南站\",\"departure\":\"1767250800\",\"contacts\":\"乘客乙\",\"avatar\":\"\"}}")).setup().get();
        order.findViewById(R.id.btn_start).performClick();
        Screens.idleUntil("the failure told", () -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(!order.isFinishing());
    }

    /** A booking pushed to him while a group order's push is on screen is the one 拒绝 refuses, and the server is told. */
    @Test
    public void bookingPushedOverAGroupOrderIsRefused() throws Exception {
        backend = Screens.backend("{" + BOUND + "\"edc_current\":[{\"info_id\":\"41\",\"status\":\"0\",\"user_id\":\"0\",\"userid\":\"5\",\"member_id\":\"7\","
                + "\"origin\":\"西湖文化广场\",\"destination\":\"宁波南站\",\"publish_time\":\"1767250800\"}]}");
        String info = "\"source\":\"app\",\"origin\":\"西湖文化广场\",\"destination\":\"宁波南站\",\"departure\":\"1767250800\",\"avatar\":\"\",\"contacts\":";
        com.cyrevik.app.carpool.freecar.FreeOrderActivity order = Robolectric.buildActivity(com.cyrevik.app.carpool.freecar.FreeOrderActivity.class,
                new Intent(app, com.cyrevik.app.carpool.freecar.FreeOrderActivity.class).putExtra("cate", "edc").putExtra("channel", "Carpool-Group-Destine")
                        .putExtra("extras", "{\"price\":\"1250\",\"information\":{\"id\":\"40\"," + info + "\"乘客丙\"}}")).setup().get();
        // the booking's push while the group order is on top, as PushMessageReceiver sends it
        app.sendBroadcast(new Intent("com.cyrevik.app.CALLFREEECEIVED_ACTION_ACTION").putExtra("cate", "edc").putExtra("channel", "Carpool-Destine")
                .putExtra("extras", "{\"price\":\"1250\",\"information\":{\"id\":\"41\"," + info + "\"乘客乙\"}}"));
        Screens.idleUntil("the booking shown", () -> Screens.texts(order).contains("乘客乙"));
        order.findViewById(R.id.btn_right).performClick();
        Screens.idleUntil("the refusal", order::isFinishing);
        assertEquals("已拒绝", ShadowToast.getTextOfLatestToast());
        assertEquals("refused", backend.data().getJSONArray("edc_current").getJSONObject(0).getString("state"));
    }

    /** For 出租车: a call he took from its push and started is, for a second driver accepting it late, no longer open: his screen closes. */
    @Test
    public void startedTaxiCallClosesForALateDriver() throws Exception {
        backend = Screens.backend("{\"devices\":[{\"token\":\"t5\",\"member_id\":\"5\"},{\"token\":\"t6\",\"member_id\":\"6\"}],"
                + "\"txi_current\":[{\"info_id\":\"31\",\"status\":\"0\",\"user_id\":\"0\",\"member_id\":\"7\",\"nickname\":\"乘客甲\",\"avatar\":\"\","
                + "\"origin\":\"西湖文化广场\",\"destination\":\"火车东站\",\"publish_time\":\"1767250800\"}],\"pfc\":[],"
                + "\"pfc_conf\":{\"zoom\":\"15\",\"maxdistance\":\"5000\"}}");
        mainOnTop();
        Intent push = new Intent(app, com.cyrevik.app.carpool.vehicle.VehicleOrderActivity.class).putExtra("cate", "txi").putExtra("channel", "Taxi-Destine")
                .putExtra("extras", "{\"information\":{\"id\":\"31\",\"source\":\"app\",\"origin\":\"西湖文化广场\",\"destination\":\"火车东站\","
                        + "\"dptime\":\"现在\",\"contacts\":\"乘客甲\",\"avatar\":\"\"}}");
        com.cyrevik.app.carpool.vehicle.VehicleOrderActivity order = Robolectric.buildActivity(
                com.cyrevik.app.carpool.vehicle.VehicleOrderActivity.class, push).setup().get();
        order.findViewById(R.id.btn_start).performClick();
        Screens.idleUntil("the call taken", order::isFinishing);
        DriverActiivity a = open("[{\"name\":\"txi\",\"value\":\"1\",\"names\":\"出租车\"}]", shadowOf(app).getNextStartedActivity());
        Screens.idleUntil("his trip", () -> Screens.texts(a).contains("点击开始行程"));
        row(a, R.id.tv_order).performClick();
        Screens.idleUntil("the trip started", () -> Screens.texts(a).contains("点击结束行程"));

        com.cyrevik.app.AppConfig.accessToken = "t6"; // another driver's phone got the push too
        com.cyrevik.app.carpool.vehicle.VehicleOrderActivity late = Robolectric.buildActivity(
                com.cyrevik.app.carpool.vehicle.VehicleOrderActivity.class, push).setup().get();
        late.findViewById(R.id.btn_start).performClick();
        Screens.idleUntil("the screen closed", late::isFinishing);
        assertEquals("用户已取消呼叫", ShadowToast.getTextOfLatestToast());
        assertEquals("5", backend.data().getJSONArray("txi_current").getJSONObject(0).getString("user_id"));
    }

    /**
     * A 顺风车 trip ended on the workbench leaves it and stays in the trip history, whose detail shows the route, the fare
     * and the passenger's rating with his name; the passenger's 我的订单 shows when it ended.
     */
    @Test
    public void endedCarpoolTripIsInTheHistoryWithItsFare() throws Exception {
        backend = Screens.backend("{" + BOUND.replace("}]", "},{\"token\":\"t7\",\"member_id\":\"7\"}]") + "\"edc_current\":[{\"info_id\":\"41\",\"status\":\"1\",\"user_id\":\"5\",\"member_id\":\"7\",\"cates\":\"2\","
                + "\"origin\":\"西湖文化广场\",\"destination\":\"宁波南站\",\"publish_time\":\"1767250800\",\"departure\":\"1767250800\",\"dptime\":\"08:00\","
                + "\"orderprice\":\"1250\",\"score\":\"0\",\"olng\":\"120.13\",\"olat\":\"30.26\",\"dlng\":\"121.55\",\"dlat\":\"29.86\"}],"
                + "\"members\":[{\"member_id\":\"7\",\"member_nickname\":\"乘客乙\",\"member_avatar\":\"\"}],"
                + "\"pfc\":[],\"pfc_conf\":{\"zoom\":\"15\",\"maxdistance\":\"5000\"}}");
        DriverActiivity a = open("[{\"name\":\"edc\",\"value\":\"1\",\"names\":\"顺风车\"}]",
                new Intent(app, DriverActiivity.class).putExtra("cate", "edc").putExtra("startservername", "edc"));
        Screens.idleUntil("the current trip", () -> Screens.texts(a).contains("点击结束行程"));
        row(a, R.id.tv_order).performClick();
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        Screens.idleUntil("the trip ended", () -> "结束行程".equals(ShadowToast.getTextOfLatestToast())
                && !Screens.texts(a).contains("宁波南站"));
        com.cyrevik.app.carpool.freecar.TravelDetailActivity rated = Robolectric.buildActivity(com.cyrevik.app.carpool.freecar.TravelDetailActivity.class,
                new Intent(app, com.cyrevik.app.carpool.freecar.TravelDetailActivity.class).putExtra("id", "41")).setup().get(); // the passenger's
        Screens.idleUntil("the ended trip", () -> Screens.texts(rated).contains("宁波南站"));
        ((android.widget.RatingBar) rated.findViewById(R.id.ratingbar_pinfen)).setRating(4);
        ((android.widget.EditText) rated.findViewById(R.id.et_content)).setText("准时安全");
        rated.findViewById(R.id.btn_pinlun).performClick();
        Screens.idleUntil("the rating", () -> "准时安全".equals(backend.data().getJSONArray("edc_current").getJSONObject(0).getString("it_content")));

        com.cyrevik.app.carpool.freecar.OrderCarPoorHistory history =
                Robolectric.buildActivity(com.cyrevik.app.carpool.freecar.OrderCarPoorHistory.class).setup().get();
        Screens.idleUntil("the history", () -> Screens.texts(history).contains("宁波南站"));
        android.support.v7.widget.RecyclerView rows = (android.support.v7.widget.RecyclerView) history.findViewById(R.id.recyclerView);
        rows.measure(0, 0);
        rows.layout(0, 0, 1080, 1920);
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        com.cyrevik.app.carpool.freecar.OrderCarPoorDetailActivity trip =
                Robolectric.buildActivity(com.cyrevik.app.carpool.freecar.OrderCarPoorDetailActivity.class, open).setup().get();
        Screens.idleUntil("the trip and its fare", () -> Screens.texts(trip).contains("12.50元"));
        assertTrue(Screens.texts(trip), Screens.texts(trip).contains("西湖文化广场") && Screens.texts(trip).contains("乘客乙")
                && Screens.texts(trip).contains("准时安全"));

        String today = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
        Passenger.signInBound();
        UserInfoCache.getInstance(app).setUserInfo("menus", "{\"code\":0,\"data\":[{\"name\":\"2\",\"value\":\"顺风车\"}]}");
        com.cyrevik.app.carpool.user.MyOrderListActivity mine = Robolectric.buildActivity(com.cyrevik.app.carpool.user.MyOrderListActivity.class).setup().get();
        Screens.idleUntil("the ended trip", () -> Screens.texts(mine).contains("宁波南站"));
        assertTrue(Screens.texts(mine), Screens.texts(mine).contains("结束时间:") && Screens.texts(mine).contains(today));
    }

    @Test
    public void browsesPassengersAndGoodsNearbyAndOffersToPublish() throws Exception {
        String person = "{\"id\":\"95\",\"cate\":\"1\",\"olng\":\"120.131\",\"olat\":\"30.261\",\"origin\":\"文三路\",\"destination\":\"宁波东站\","
                + "\"nickname\":\"吴女士\",\"avatar\":\"\",\"tips\":\"2人\",\"departure\":\"1893456000\",\"telephone\":\"13900000095\"}";
        String goods = "{\"id\":\"96\",\"cate\":\"15\",\"olng\":\"120.132\",\"olat\":\"30.262\",\"origin\":\"九堡\",\"destination\":\"义乌\","
                + "\"contacts\":\"陈老板\",\"avatar\":\"\",\"tips\":\"家具2吨\",\"dptime\":\"明天 09:00\"}";
        backend = Screens.backend("{" + BOUND + "\"edc_current\":[],\"pfc\":[" + person + "],\"gfc\":[" + goods + "],"
                + "\"pfc_conf\":{\"zoom\":\"15\",\"maxdistance\":\"5000\"}}");
        DriverActiivity a = open("[{\"name\":\"edc\",\"value\":\"1\",\"names\":\"顺风车\"},{\"name\":\"gds\",\"value\":\"1\",\"names\":\"货车\"}]",
                new Intent(app, DriverActiivity.class).putExtra("startservername", ""));
        Screens.idleUntil("passengers nearby", () -> Screens.texts(a).contains("宁波东站"));
        assertTrue(Screens.texts(a).contains("吴女士"));
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        row(a, R.id.iv_pfccall).performClick();
        Screens.idleUntil("the dialler", () -> shadowOf(app).peekNextStartedActivity() != null);
        Intent dial = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL + " tel:13900000095", dial.getAction() + " " + dial.getData());
        a.findViewById(R.id.tv_sendcfp).performClick();
        assertEquals(com.cyrevik.app.carpool.edc.CarDayPinActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        android.widget.GridView services = (android.widget.GridView) a.findViewById(R.id.hgridview);
        services.performItemClick(services.getAdapter().getView(1, null, services), 1, 1);
        Screens.idleUntil("goods nearby", () -> Screens.texts(a).contains("义乌"));
        assertTrue(Screens.texts(a).contains("陈老板") && Screens.texts(a).contains("发布车找货"));
        a.findViewById(R.id.tv_sendcfp).performClick();
        assertEquals(com.cyrevik.app.carpool.cfg.CarForGoodsActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /** Member 7 (the passenger or shipper, device t7) and the driver's device t5, with the fees of 人找车 and 货找车 posts. */
    private static final String POSTERS = Passenger.BOUND.replace("\"7\"}]", "\"7\"},{\"id\":2,\"token\":\"t5\",\"member_id\":\"5\"}]")
            + ",\"price\":[{\"cates\":\"1\",\"price\":\"5\"},{\"cates\":\"7\",\"price\":\"8\"}],\"edc_current\":[],\"pfc\":[],\"gfc\":[],"
            + "\"pfc_conf\":{\"zoom\":\"15\",\"maxdistance\":\"5000\"}";

    /** A 人找车 post a passenger just made is listed near the driver under the passenger's name, as a seeded one. */
    @Test
    public void aNewPassengerPostShowsItsPoster() throws Exception {
        backend = Screens.backend("{" + POSTERS + "}");
        Passenger.signInBound();
        com.cyrevik.app.carpool.pfc.PerSonForCarActivity post = Robolectric.buildActivity(com.cyrevik.app.carpool.pfc.PerSonForCarActivity.class,
                new Intent(app, com.cyrevik.app.carpool.pfc.PerSonForCarActivity.class).putExtra("startplace", "文二路")
                        .putExtra("startlongitude", 120.13).putExtra("startlatitude", 30.26).putExtra("endplace", "杭州东站")).setup().get();
        ((android.widget.TextView) post.findViewById(R.id.tv_time)).setText("2030-05-01 08:30");
        post.findViewById(R.id.btn_publish).performClick();
        Screens.idleUntil("the post kept", () -> shadowOf(post).peekNextStartedActivity() != null);
        com.cyrevik.app.AppConfig.accessToken = "t5";
        DriverActiivity a = open("[{\"name\":\"edc\",\"value\":\"1\",\"names\":\"顺风车\"}]",
                new Intent(app, DriverActiivity.class).putExtra("startservername", ""));
        Screens.idleUntil("the post nearby", () -> Screens.texts(a).contains("文二路"));
        assertEquals("李乘客", ((android.widget.TextView) row(a, R.id.tv_pfcusername)).getText().toString());
    }

    /** A 货找车 post a shipper just made, with no description, shows on the 货车 tab with its departure and no "null". */
    @Test
    public void aNewCargoPostShowsItsDeparture() throws Exception {
        backend = Screens.backend("{" + POSTERS + "}");
        Passenger.signInBound();
        com.cyrevik.app.carpool.gfc.GoodsForCarActivity post = Robolectric.buildActivity(com.cyrevik.app.carpool.gfc.GoodsForCarActivity.class,
                new Intent(app, com.cyrevik.app.carpool.gfc.GoodsForCarActivity.class).putExtra("startplace", "九堡")
                        .putExtra("startlongitude", 120.13).putExtra("startlatitude", 30.26).putExtra("endplace", "义乌")).setup().get();
        Screens.idleUntil("the fee", () -> Screens.texts(post).contains("8"));
        ((android.widget.TextView) post.findViewById(R.id.tv_time)).setText("2030-05-02 09:00");
        post.findViewById(R.id.btn_publish).performClick();
        Screens.idleUntil("the post kept", () -> shadowOf(post).peekNextStartedActivity() != null);
        com.cyrevik.app.AppConfig.accessToken = "t5";
        DriverActiivity a = open("[{\"name\":\"edc\",\"value\":\"1\",\"names\":\"顺风车\"},{\"name\":\"gds\",\"value\":\"1\",\"names\":\"货车\"}]",
                new Intent(app, DriverActiivity.class).putExtra("startservername", ""));
        Screens.idleUntil("the workbench", () -> Screens.texts(a).contains("附近人找车") && Screens.answered());
        android.widget.GridView services = (android.widget.GridView) a.findViewById(R.id.hgridview);
        services.performItemClick(services.getAdapter().getView(1, null, services), 1, 1);
        Screens.idleUntil("the post nearby", () -> Screens.texts(a).contains("义乌"));
        assertTrue(Screens.texts(a), Screens.texts(a).contains("2030-05-02 09:00") && !Screens.texts(a).contains("null"));
    }

    /** Coach driver: the run of his own line (not another operator's) and its tickets, with the day's counts worked out from them (by the tickets each order bought). */
    @Test
    public void coachDriverSeesThePassengerTicketsOfHisRun() throws Exception {
        backend = Screens.backend("{" + BOUND + "\"coach_lines\":[{\"id\":\"100\",\"user_id\":\"9\",\"origin\":\"别人的车站\",\"destination\":\"绍兴客运中心\","
                + "\"olng\":\"120.16\",\"olat\":\"30.31\",\"dlng\":\"120.58\",\"dlat\":\"30.01\",\"dptime\":\"07:00\"},{\"id\":\"101\",\"user_id\":\"5\",\"origin\":\"杭州汽车北站\",\"destination\":\"绍兴客运中心\","
                + "\"olng\":\"120.16\",\"olat\":\"30.31\",\"dlng\":\"120.58\",\"dlat\":\"30.01\",\"dptime\":\"08:30\"}],"
                + "\"tickets\":[{\"id\":\"1\",\"train_number\":\"101\",\"name\":\"林先生\",\"avatar\":\"\",\"ticket_number\":\"7\","
                + "\"ticket_count\":\"2\",\"ticket_fee\":\"2550\",\"ticket_status\":\"1\",\"departure\":\"1893470400\",\"mobile\":\"13900000005\"},"
                + "{\"id\":\"3\",\"train_number\":\"101\",\"name\":\"周女士\",\"avatar\":\"\",\"ticket_number\":\"8\",\"ticket_count\":\"1\","
                + "\"ticket_fee\":\"2550\",\"ticket_status\":\"2\",\"departure\":\"1893470400\",\"mobile\":\"\"},"
                + "{\"id\":\"4\",\"train_number\":\"101\",\"name\":\"吴先生\",\"avatar\":\"\",\"ticket_number\":\"9\",\"ticket_count\":\"1\","
                + "\"ticket_fee\":\"2550\",\"ticket_status\":\"3\",\"departure\":\"1893470400\",\"mobile\":\"\"},"
                + "{\"id\":\"2\",\"train_number\":\"102\",\"name\":\"别的班次\",\"avatar\":\"\",\"ticket_number\":\"1\",\"ticket_count\":\"1\","
                + "\"ticket_fee\":\"2550\",\"ticket_status\":\"1\",\"departure\":\"1893470400\",\"mobile\":\"\"}]}");
        DriverActiivity a = open("[{\"name\":\"rbs\",\"value\":\"1\",\"names\":\"客车\"}]",
                new Intent(app, DriverActiivity.class).putExtra("startservername", ""));
        Screens.idleUntil("the tickets", () -> Screens.texts(a).contains("林先生"));
        String shown = Screens.texts(a);
        assertTrue(shown, shown.contains("08:30班次") && shown.contains("杭州汽车北站") && shown.contains("乘客人数:2人")
                && shown.contains("票价:25.50元") && shown.contains("购票数:4") && shown.contains("未上车:2") && shown.contains("已上车:1")
                && shown.contains("退票:1"));
        assertTrue(shown, !shown.contains("别的班次") && !shown.contains("别人的车站"));
    }

    /** A passenger's boarding of his 3 tickets (我的车票 > 确认上车) shows in his coach driver's counts. */
    @Test
    public void coachCountsFollowThePassengersBoarding() throws Exception {
        backend = Screens.backend("{" + Passenger.BOUND.replace("\"7\"}]", "\"7\"},{\"id\":2,\"deviceid\":\"d41\",\"token\":\"t41\",\"member_id\":\"41\"}]")
                + ",\"trmenus\":[{\"id\":\"1\",\"value\":\"我的车票\"}],\"coach_lines\":[{\"id\":\"101\",\"user_id\":\"41\",\"origin\":\"杭州汽车北站\","
                + "\"destination\":\"绍兴客运中心\",\"olng\":\"120.16\",\"olat\":\"30.31\",\"dlng\":\"120.58\",\"dlat\":\"30.01\",\"dptime\":\"08:30\"}],\"tickets\":[{\"id\":\"1\",\"member_id\":\"7\",\"types\":\"1\","
                + "\"train_number\":\"101\",\"name\":\"李乘客\",\"avatar\":\"\",\"ticket_number\":\"7\",\"ticket_count\":\"3\",\"ticket_status\":\"1\","
                + "\"departure\":\"1893470400\",\"origin\":\"杭州汽车北站\",\"destination\":\"绍兴客运中心\",\"ordersn\":\"T1\",\"price\":\"7650\"}]}");
        Passenger.signInBound();
        com.cyrevik.app.carpool.user.TicketHistoryActivity mine = Robolectric.buildActivity(com.cyrevik.app.carpool.user.TicketHistoryActivity.class,
                new Intent(app, com.cyrevik.app.carpool.user.TicketHistoryActivity.class)).setup().get();
        Screens.idleUntil("my ticket", () -> Screens.texts(mine).contains("T1"));
        ((android.support.v7.widget.RecyclerView) mine.findViewById(R.id.recyclerView)).getChildAt(0).findViewById(R.id.tv_sure).performClick();
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        Screens.idleUntil("the boarding", () -> "您已确认上车".equals(ShadowToast.getTextOfLatestToast()));

        com.cyrevik.app.AppConfig.accessToken = "t41"; // the coach driver's phone
        DriverActiivity a = open("[{\"name\":\"rbs\",\"value\":\"1\",\"names\":\"客车\"}]",
                new Intent(app, DriverActiivity.class).putExtra("startservername", ""));
        Screens.idleUntil("the counts", () -> Screens.texts(a).contains("已上车:3"));
        assertTrue(Screens.texts(a), Screens.texts(a).contains("购票数:3") && Screens.texts(a).contains("未上车:0"));
    }

    /** A tap on the driver's own spot on the map (a marker with no post behind it) opens nothing. */
    @Test
    public void tappingTheOwnSpotOnTheMapOpensNothing() throws Exception {
        backend = Screens.backend("{" + BOUND + "\"edc_current\":[],\"pfc\":[],\"pfc_conf\":{\"zoom\":\"15\",\"maxdistance\":\"5000\"}}");
        DriverActiivity a = open("[{\"name\":\"edc\",\"value\":\"1\",\"names\":\"顺风车\"}]",
                new Intent(app, DriverActiivity.class).putExtra("startservername", ""));
        Screens.idleUntil("the driver's spot", () -> a.myMarker != null && Screens.answered());
        shadowOf(app).clearNextStartedActivities();
        // the stand-in map draws nothing to tap: its tap goes to the listener the workbench gave it
        java.lang.reflect.Field tap = com.amap.api.maps.AMap.class.getDeclaredField("markerClickListener");
        tap.setAccessible(true);
        ((com.amap.api.maps.AMap.OnMarkerClickListener) tap.get(((com.amap.api.maps.MapView) a.findViewById(R.id.mapView)).getMap()))
                .onMarkerClick(a.myMarker);
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }
}
