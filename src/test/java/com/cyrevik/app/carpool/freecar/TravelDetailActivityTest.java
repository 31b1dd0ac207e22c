package com.cyrevik.app.carpool.freecar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;
import backend.Backend;
import com.alibaba.fastjson.JSONObject;
import com.cyrevik.app.AppConfig;
import com.cyrevik.app.R;
import com.cyrevik.app.Screens;
import com.cyrevik.app.carpool.Passenger;
import com.cyrevik.app.carpool.edc.CallFreeActivity;
import com.cyrevik.app.ui.pay.PayCarMesgActivity;
import java.util.Collections;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** A passenger's 顺风车 trip, as 我的订单 opens it. */
@RunWith(RobolectricTestRunner.class)
public class TravelDetailActivityTest {
    private Backend backend;

    @After
    public void tearDown() {
        if (backend != null) backend.stop();
    }

    /** With the new-user advance: the unpaid trip shows the same fare, discount and amount due each time it is opened. */
    @Test
    public void reopenedTripShowsTheSameFare() throws Exception {
        backend = Screens.backend("{\"edc_current\":[{\"info_id\":\"52\",\"status\":\"2\",\"orderst\":\"0\",\"orderprice\":\"3000\","
                + "\"ordersn\":\"E52\",\"user_id\":\"41\",\"contacts\":\"孙师傅\",\"avatar\":\"\",\"origin\":\"钟楼\",\"destination\":\"咸阳机场\","
                + "\"olng\":\"108.948\",\"olat\":\"34.262\",\"dlng\":\"108.752\",\"dlat\":\"34.447\",\"departure\":\"1900000000\"}],"
                + "\"marks\":[{\"member_id\":\"7\",\"carpool_fee\":\"300\",\"carpool_time\":\"1900000000\",\"carpool_rate\":\"0.05\"}]}");
        Passenger.signIn();
        for (int open = 0; open < 2; open++) {
            TravelDetailActivity trip = Robolectric.buildActivity(TravelDetailActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), TravelDetailActivity.class).putExtra("id", "52")).setup().get();
            Screens.idleUntil("the fare", () -> backend.data().getJSONArray("carpool_advances") != null && Screens.texts(trip).contains(" ¥30.00")
                    && Screens.texts(trip).contains("1.50元") && Screens.texts(trip).contains(" ¥28.50"));
        }
    }

    /** The ended trip shows (its order's discount is kept), and the passenger rates it. */
    @Test
    public void endedTripIsRated() throws Exception {
        backend = Screens.backend("{\"edc_current\":[{\"info_id\":\"51\",\"status\":\"2\",\"orderst\":\"1\",\"orderprice\":\"1250\","
                + "\"ordersn\":\"E51\",\"user_id\":\"41\",\"contacts\":\"孙师傅\",\"avatar\":\"\",\"origin\":\"钟楼\",\"destination\":\"咸阳机场\","
                + "\"olng\":\"108.948\",\"olat\":\"34.262\",\"dlng\":\"108.752\",\"dlat\":\"34.447\",\"departure\":\"1900000000\"}],"
                + "\"edc_driver\":[{\"user_id\":\"41\",\"nickname\":\"孙师傅\",\"vintage\":\"白色捷达\",\"plates\":\"陕A10041\",\"score\":\"5\"}]}");
        Passenger.signIn();
        TravelDetailActivity trip = Robolectric.buildActivity(TravelDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TravelDetailActivity.class).putExtra("id", "51")).setup().get();
        Screens.idleUntil("the trip and its order's advance", () -> Screens.texts(trip).contains("咸阳机场")
                && backend.data().getJSONArray("carpool_advances") != null);
        assertEquals("51", backend.data().getJSONArray("carpool_advances").getJSONObject(0).getString("info_id"));
        assertEquals("取消行程", ((TextView) trip.findViewById(R.id.btn_backxc)).getText().toString()); // the tap cancels the trip

        ((RatingBar) trip.findViewById(R.id.ratingbar_pinfen)).setRating(4);
        ((EditText) trip.findViewById(R.id.et_content)).setText("准时安全");
        trip.findViewById(R.id.btn_pinlun).performClick();
        Screens.idleUntil("the rating", () -> "评分成功".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject rated = backend.data().getJSONArray("edc_current").getJSONObject(0);
        assertEquals("准时安全", rated.getString("it_content"));
        assertEquals(4.0, rated.getDoubleValue("score"), 0);
    }

    /** A trip screen the passenger left no longer reloads on a payment push for the trip. */
    @Test
    public void leftTripIgnoresThePaymentPush() throws Exception {
        backend = Screens.backend("{\"edc_current\":[{\"info_id\":\"51\",\"status\":\"2\",\"orderst\":\"1\",\"orderprice\":\"1250\",\"user_id\":\"41\","
                + "\"origin\":\"钟楼\",\"destination\":\"咸阳机场\",\"olng\":\"108.948\",\"olat\":\"34.262\",\"dlng\":\"108.752\",\"dlat\":\"34.447\",\"departure\":\"1900000000\"}]}");
        Passenger.signIn();
        Application app = RuntimeEnvironment.getApplication();
        org.robolectric.android.controller.ActivityController<TravelDetailActivity> left = Robolectric.buildActivity(TravelDetailActivity.class,
                new Intent(app, TravelDetailActivity.class).putExtra("id", "51")).setup();
        Screens.idleUntil("the trip", () -> Screens.texts(left.get()).contains("咸阳机场") && Screens.answered());
        left.pause().stop().destroy();
        backend.data().getJSONArray("edc_current").getJSONObject(0).put("destination", "西安北站");
        app.sendBroadcast(new Intent("com.cyrevik.app.EDCPAYMESSAGERECEIVED_ACTION").putExtra("channel", "Edc-Pay").putExtra("extras", "{\"info_id\":\"51\"}"));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Screens.idleUntil("what the push sent", Screens::answered);
        assertFalse(Screens.texts(left.get()), Screens.texts(left.get()).contains("西安北站"));
    }

    /**
     * A trip booked on 出行, once a driver took it at his fare, hands the cashier its order on 立即支付; paid by WeChat, the
     * order is handed over and stays unpaid.
     */
    @Test
    public void bookedTripIsPaidByItsOrder() throws Exception {
        backend = Screens.backend("{" + Passenger.BOUND.replace("\"7\"}]", "\"7\"},{\"id\":2,\"deviceid\":\"d5\",\"token\":\"t5\",\"member_id\":\"5\"}]")
                + ",\"edc\":[{\"id\":\"11\",\"user_id\":\"5\",\"types\":\"5\",\"lines\":\"1\",\"contacts\":\"孙师傅\",\"origin\":\"钟楼\",\"destination\":\"咸阳机场\","
                + "\"olng\":\"108.948\",\"olat\":\"34.262\",\"dlng\":\"108.752\",\"dlat\":\"34.447\",\"duration\":\"1\",\"dptime\":\"08:30\",\"price\":\"1250\"}],"
                + "\"edc_current\":[]}");
        Passenger.signInBound();
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(CallFreeActivity.class, new Intent(app, CallFreeActivity.class)
                .putExtra("LngA", "108.947").putExtra("LatA", "34.261").putExtra("LngB", "108.754").putExtra("LatB", "34.446")
                .putExtra("origin", "钟楼").putExtra("destination", "咸阳机场").putExtra("oname", "西安市碑林区钟楼")
                .putExtra("dname", "咸阳市渭城区咸阳国际机场").putExtra("time", "2030-05-01 08:30")).setup();
        Screens.idleUntil("the trip booked", () -> !backend.data().getJSONArray("edc_current").isEmpty() && Screens.answered());
        JSONObject booked = backend.data().getJSONArray("edc_current").getJSONObject(0);

        AppConfig.accessToken = "t5"; // the driver's phone gets the booking and takes it at 12.50元
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, "com.cyrevik.app.ui.MainActivity");
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        FreeOrderActivity order = Robolectric.buildActivity(FreeOrderActivity.class, new Intent(app, FreeOrderActivity.class).putExtra("cate", "edc")
                .putExtra("channel", "Carpool-Destine").putExtra("extras", "{\"price\":\"1250\",\"information\":{\"id\":\"" + booked.getString("info_id")
                        + "\",\"source\":\"app\",\"origin\":\"钟楼\",\"destination\":\"咸阳机场\",\"contacts\":\"李乘客\",\"avatar\":\"\","
                        + "\"olng\":\"108.947\",\"olat\":\"34.261\",\"dlng\":\"108.754\",\"dlat\":\"34.446\"}}")).setup().get();
        order.findViewById(R.id.btn_start).performClick();
        Screens.idleUntil("the trip taken", order::isFinishing);

        AppConfig.accessToken = "t7";
        TravelDetailActivity trip = Robolectric.buildActivity(TravelDetailActivity.class,
                new Intent(app, TravelDetailActivity.class).putExtra("id", booked.getString("info_id"))).setup().get();
        Screens.idleUntil("the fare", () -> Screens.texts(trip).contains("¥12.50") && Screens.answered());
        trip.findViewById(R.id.btn_publish).performClick();
        Intent cashier = shadowOf(trip).getNextStartedActivity();
        assertEquals(PayCarMesgActivity.class.getName(), cashier.getComponent().getClassName());
        PayCarMesgActivity pay = Robolectric.buildActivity(PayCarMesgActivity.class, cashier).setup().get();
        assertEquals(booked.getString("ordersn"), ((TextView) pay.findViewById(R.id.tv_number)).getText().toString());
        pay.findViewById(R.id.btnPay).performClick();
        Screens.idleUntil("the hand-over to WeChat", pay::isFinishing);
        assertEquals("0", booked.getString("orderst"));
    }
}
