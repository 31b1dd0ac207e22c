package com.cyrevik.app.jpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import backend.Backend;
import com.cyrevik.app.R;
import com.cyrevik.app.Screens;
import com.cyrevik.app.carpool.DriverActiivity;
import com.cyrevik.app.carpool.comeon.ApplyCar;
import com.cyrevik.app.carpool.dialogactivity.VehcleOrderTalkActicity;
import com.cyrevik.app.carpool.freecar.FreeOrderCancelActivity;
import com.cyrevik.app.carpool.vehicle.VehicleOrderActivity;
import com.cyrevik.app.ui.MainActivity;
import java.util.Collections;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** Pushes arrive as the broadcast the JPush host delivers to PushMessageReceiver. */
@RunWith(RobolectricTestRunner.class)
public class PushMessageReceiverTest {
    private Backend backend;
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        onTop("com.cyrevik.app.ui.MainActivity");
        // The host decodes the app's notification sounds (res/raw/*.wav); Robolectric's player is told their length.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        com.cyrevik.app.AppConfig.accessToken = "t5"; // this device's token, bound to the driver, member 5
    }

    /** The device of the token t5 bound to member 5, the driver. */
    private static final String BOUND = "\"devices\":[{\"token\":\"t5\",\"member_id\":\"5\"}],";

    @After
    public void tearDown() {
        if (backend != null) backend.stop();
    }

    /** What the host reports as the top activity of the app's task. */
    private void onTop(String activity) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, activity);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
    }

    private void push(int id, String extras) {
        Intent push = new Intent("cn.jpush.android.intent.NOTIFICATION_RECEIVED").addCategory("com.cyrevik.app")
                .setPackage(app.getPackageName())
                .putExtra("cn.jpush.android.NOTIFICATION_ID", id).putExtra("cn.jpush.android.EXTRA", extras);
        app.sendBroadcast(push);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void acceptsABookedExpressOrder() throws Exception {
        backend = Screens.backend("{" + BOUND + "\"cvu_current\":[{\"info_id\":\"51\",\"status\":\"0\",\"user_id\":\"0\",\"origin\":\"西湖文化广场\",\"destination\":\"杭州东站\"}]}");
        push(7, "{\"dotype\":\"cabs\",\"channel\":\"Vehicle-Destine\",\"information\":{\"id\":\"51\",\"source\":\"app\","
                + "\"origin\":\"西湖文化广场\",\"destination\":\"杭州东站\",\"dptime\":\"今天 18:30\",\"contacts\":\"张女士\",\"avatar\":\"\"}}");
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(VehicleOrderActivity.class.getName(), started.getComponent().getClassName());

        VehicleOrderActivity order = Robolectric.buildActivity(VehicleOrderActivity.class, started).setup().get();
        String shown = Screens.texts(order);
        assertTrue(shown, shown.contains("乘客行程-快车") && shown.contains("张女士") && shown.contains("杭州东站"));
        order.findViewById(R.id.btn_start).performClick();
        Screens.idleUntil("the order accepted", order::isFinishing);
        assertEquals("接单成功", ShadowToast.getTextOfLatestToast());
        assertEquals("5", backend.data().getJSONArray("cvu_current").getJSONObject(0).getString("user_id"));
        Intent workbench = shadowOf(app).getNextStartedActivity();
        assertEquals(DriverActiivity.class.getName(), workbench.getComponent().getClassName());
        assertEquals("cvu", workbench.getStringExtra("cate"));
    }

    private static final String TAXI_CALL = "{\"dotype\":\"cabs\",\"channel\":\"Taxi-Push\",\"information\":{\"id\":\"61\",\"source\":\"app\","
            + "\"dlat\":\"30.27\",\"dlng\":\"120.15\",\"origin\":\"湖滨银泰\",\"destination\":\"城站\",\"dptime\":\"现在\",\"contacts\":\"李先生\",\"avatar\":\"\"}}";

    private VehcleOrderTalkActicity grabDialog() {
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(VehcleOrderTalkActicity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(VehcleOrderTalkActicity.class, started).setup().get();
    }

    @Test
    public void grabsABroadcastTaxiOrderOnceOnly() throws Exception {
        backend = Screens.backend("{" + BOUND + "\"txi_current\":[{\"info_id\":\"61\",\"status\":\"0\",\"user_id\":\"0\",\"origin\":\"湖滨银泰\"}]}");
        onTop("com.cyrevik.app.carpool.DriverActiivity");
        push(8, TAXI_CALL);
        VehcleOrderTalkActicity first = grabDialog();
        assertTrue(Screens.texts(first).contains("乘客行程-出租车"));
        push(9, TAXI_CALL);
        VehcleOrderTalkActicity second = grabDialog();

        first.findViewById(R.id.btn_start).performClick();
        Screens.idleUntil("the grab", first::isFinishing);
        assertEquals("抢单成功", ShadowToast.getTextOfLatestToast());
        assertEquals("5", backend.data().getJSONArray("txi_current").getJSONObject(0).getString("user_id"));
        Intent toWorkbench = shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> "com.cyrevik.app.DRIVERMESSAGERECEIVED_ACTION".equals(i.getAction())).findFirst().get();
        assertEquals("txi", toWorkbench.getStringExtra("cate"));

        second.findViewById(R.id.btn_start).performClick();
        Screens.idleUntil("the late grab", second::isFinishing);
        assertEquals("该行程已被抢单 ", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void passengerCancellationIsShownAndLeadsBackToTheWorkbench() {
        push(10, "{\"dotype\":\"cabs\",\"channel\":\"Vehicle-Cancel\",\"information\":{\"origin\":\"西溪湿地\",\"destination\":\"杭州南站\","
                + "\"dptime\":\"今天 19:00\",\"contacts\":\"王女士\",\"avatar\":\"\"}}");
        Intent started = shadowOf(app).getNextStartedActivity();
        FreeOrderCancelActivity notice = Robolectric.buildActivity(FreeOrderCancelActivity.class, started).setup().get();
        String shown = Screens.texts(notice);
        assertTrue(shown, shown.contains("乘客取消行程-快车") && shown.contains("王女士") && shown.contains("杭州南站"));

        notice.findViewById(R.id.btn_right).performClick();
        Intent workbench = shadowOf(app).getNextStartedActivity();
        assertEquals(DriverActiivity.class.getName(), workbench.getComponent().getClassName());
        assertEquals("cvu", workbench.getStringExtra("cate"));
    }

    @Test
    public void aPushForTheScreenOnTopIsBroadcastToItInsteadOfStackingAnother() throws Exception {
        backend = Screens.backend("{" + BOUND + "\"enter\":[{\"name\":\"txi\",\"value\":\"2\",\"service\":\"taxi\"}],"
                + "\"audits\":[{\"id\":1,\"service\":\"taxi\",\"status\":\"0\",\"user_id\":\"5\"}]}");
        ApplyCar apply = Robolectric.buildActivity(ApplyCar.class).setup().get();
        Screens.idleUntil("the application states", () -> Screens.texts(apply).contains("审核中"));
        backend.data().getJSONArray("audits").getJSONObject(0).put("status", "1"); // the platform approves it

        onTop(ApplyCar.class.getName());
        push(11, "{\"dotype\":\"cabs\",\"channel\":\"Taxi-Audits\"}");
        assertNull(shadowOf(app).getNextStartedActivity());
        Screens.idleUntil("the audit result", () -> !Screens.texts(apply).contains("审核中"));
    }

    /** A push that starts the app's process finds no task of the app; its screen opens all the same. */
    @Test
    public void aPushArrivingWithNoTaskOfTheAppOpensItsScreen() {
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.emptyList());
        push(15, "{\"dotype\":\"cabs\",\"channel\":\"Vehicle-Cancel\",\"information\":{\"origin\":\"西溪湿地\",\"destination\":\"杭州南站\","
                + "\"dptime\":\"今天 19:00\",\"contacts\":\"王女士\",\"avatar\":\"\"}}");
        assertEquals(FreeOrderCancelActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pushesWithoutACabsChannelOpenNothing() {
        push(12, "{\"dotype\":\"cabs\"}");
        push(13, "{\"dotype\":\"news\",\"channel\":\"Vehicle-Destine\"}");
        push(14, "{}");
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void aTappedPushOpensItsScreenAndAnUnlistedOneOpensMain() {
        Intent tap = new Intent("cn.jpush.android.intent.NOTIFICATION_OPENED").addCategory("com.cyrevik.app").setPackage(app.getPackageName());
        app.sendBroadcast(new Intent(tap).putExtra("cn.jpush.android.EXTRA", "{\"dotype\":\"cabs\",\"channel\":\"Taxi-Destine\"}"));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(VehicleOrderActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        app.sendBroadcast(new Intent(tap).putExtra("cn.jpush.android.EXTRA", "{\"dotype\":\"cabs\",\"channel\":\"Edc-Accept\"}"));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
