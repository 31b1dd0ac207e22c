package com.cyrevik.app.carpool.cvu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import backend.Backend;
import com.cyrevik.app.Screens;
import com.cyrevik.app.R;
import com.cyrevik.app.carpool.Passenger;
import com.cyrevik.app.ui.pay.PayCarMesgActivity;
import android.view.View;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TravelCvuDetailActivityTest {
    private Backend backend;

    @After
    public void tearDown() {
        if (backend != null) backend.stop();
    }

    /**
     * The unpaid-fare banner on 出行 opens the finished 快车 trip; 支付 hands the fare in yuan to the cashier, whose 微信 finds
     * the ride's order and hands it to WeChat (the cashier closes); the fare stays unpaid.
     */
    @Test
    public void unpaidFareGoesToTheCashierInYuan() throws Exception {
        backend = Screens.backend("{\"members\":[],\"payments\":[],\"cvu_current\":[{\"info_id\":\"4\",\"ordersn\":\"1700000004\",\"user_id\":\"21\",\"orderst\":\"0\","
                + "\"orderprice\":\"2350\",\"origin\":\"钟楼\",\"destination\":\"西安北站\",\"contacts\":\"李乘客\",\"departure\":\"1900000000\","
                + "\"olng\":\"108.947\",\"olat\":\"34.261\",\"dlng\":\"108.939\",\"dlat\":\"34.376\"}],\"cvu_driver\":[]}");
        Passenger.signIn();
        TravelCvuDetailActivity screen = Robolectric.buildActivity(TravelCvuDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TravelCvuDetailActivity.class).putExtra("id", "4")).setup().get();
        Screens.idleUntil("the fare", () -> Screens.texts(screen).contains("¥23.50"));

        screen.findViewById(R.id.btn_publish).performClick();
        Intent pay = shadowOf(screen).getNextStartedActivity();
        assertEquals(PayCarMesgActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("23.50", pay.getStringExtra("money"));
        assertEquals("1700000004", pay.getStringExtra("order"));
        assertEquals("cvutravel", pay.getStringExtra("type"));

        PayCarMesgActivity cashier = Robolectric.buildActivity(PayCarMesgActivity.class, pay).setup().get();
        cashier.findViewById(R.id.btnPay).performClick();
        Screens.idleUntil("the order handed to WeChat", cashier::isFinishing);
        assertEquals("0", backend.data().getJSONArray("cvu_current").getJSONObject(0).getString("orderst"));
    }

    /** A trip screen the passenger left no longer reloads on a payment push for the trip. */
    @Test
    public void leftTripIgnoresThePaymentPush() throws Exception {
        backend = Screens.backend("{\"cvu_current\":[{\"info_id\":\"4\",\"user_id\":\"0\",\"orderst\":\"1\",\"orderprice\":\"2350\",\"origin\":\"钟楼\","
                + "\"destination\":\"西安北站\",\"olng\":\"108.947\",\"olat\":\"34.261\",\"dlng\":\"108.939\",\"dlat\":\"34.376\",\"departure\":\"1900000000\"}],\"cvu_driver\":[]}");
        Passenger.signIn();
        org.robolectric.android.controller.ActivityController<TravelCvuDetailActivity> left = Robolectric.buildActivity(TravelCvuDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TravelCvuDetailActivity.class).putExtra("id", "4")).setup();
        Screens.idleUntil("the trip", () -> Screens.texts(left.get()).contains("西安北站") && Screens.answered());
        left.pause().stop().destroy();
        backend.data().getJSONArray("cvu_current").getJSONObject(0).put("destination", "咸阳机场");
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.cyrevik.app.CVUPAYMESSAGERECEIVED_ACTION")
                .putExtra("channel", "Cvu-Pay").putExtra("extras", "{\"info_id\":\"4\"}"));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Screens.idleUntil("what the push sent", Screens::answered);
        org.junit.Assert.assertFalse(Screens.texts(left.get()), Screens.texts(left.get()).contains("咸阳机场"));
    }

    /** Trip rule: a finished, priced trip (state 1) asks for a rating; a trip without a fare yet waits. */
    @Test
    public void orderStateDecidesBetweenRatingAndWaiting() throws Exception {
        backend = Screens.backend("{\"cvu_current\":[{\"info_id\":\"4\",\"user_id\":\"0\",\"orderst\":\"1\",\"orderprice\":\"2350\",\"origin\":\"钟楼\","
                + "\"destination\":\"西安北站\",\"olng\":\"108.947\",\"olat\":\"34.261\",\"dlng\":\"108.939\",\"dlat\":\"34.376\"},"
                + "{\"info_id\":\"6\",\"user_id\":\"0\",\"orderst\":\"0\",\"orderprice\":\"0\",\"origin\":\"小寨\",\"destination\":\"大雁塔\","
                + "\"olng\":\"108.947\",\"olat\":\"34.224\",\"dlng\":\"108.964\",\"dlat\":\"34.219\"}],\"cvu_driver\":[]}");
        Passenger.signIn();
        TravelCvuDetailActivity finished = Robolectric.buildActivity(TravelCvuDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TravelCvuDetailActivity.class).putExtra("id", "4")).setup().get();
        Screens.idleUntil("the finished trip", () -> Screens.texts(finished).contains("西安北站"));
        assertEquals(View.VISIBLE, finished.findViewById(R.id.ll_pinglun).getVisibility());
        assertEquals(View.GONE, finished.findViewById(R.id.rl_pay).getVisibility());

        TravelCvuDetailActivity unpriced = Robolectric.buildActivity(TravelCvuDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TravelCvuDetailActivity.class).putExtra("id", "6")).setup().get();
        Screens.idleUntil("the unpriced trip", () -> Screens.texts(unpriced).contains("大雁塔"));
        assertEquals(View.VISIBLE, unpriced.findViewById(R.id.ll_xinchen).getVisibility());
        assertEquals(View.GONE, unpriced.findViewById(R.id.rl_pay).getVisibility());
        assertEquals(View.GONE, unpriced.findViewById(R.id.ll_pinglun).getVisibility());
    }

    /** 举报 dials the fixed report line; 电话 tapped after it still calls the driver's mobile. */
    @Test
    public void callAfterReportDialsTheDriver() throws Exception {
        backend = Screens.backend("{\"cvu_current\":[{\"info_id\":\"4\",\"user_id\":\"21\",\"orderst\":\"1\",\"orderprice\":\"0\",\"origin\":\"钟楼\","
                + "\"destination\":\"西安北站\",\"olng\":\"108.947\",\"olat\":\"34.261\",\"dlng\":\"108.939\",\"dlat\":\"34.376\",\"departure\":\"1900000000\"}],"
                + "\"cvu_driver\":[{\"user_id\":\"21\",\"name\":\"王师傅\",\"vintage\":\"白色捷达\",\"plates\":\"陕A12345\",\"score\":\"4.5\",\"mobile\":\"13900000021\"}]}");
        Passenger.signIn();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CALL_PHONE);
        TravelCvuDetailActivity screen = Robolectric.buildActivity(TravelCvuDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TravelCvuDetailActivity.class).putExtra("id", "4")).setup().get();
        Screens.idleUntil("the driver", () -> Screens.texts(screen).contains("王师傅"));

        screen.findViewById(R.id.tv_jubao).performClick();
        Screens.idleUntil("the report line", () -> shadowOf(screen).peekNextStartedActivity() != null);
        assertEquals("tel:02900000000", shadowOf(screen).getNextStartedActivity().getDataString());
        screen.findViewById(R.id.btn_phone).performClick();
        Screens.idleUntil("the dialler", () -> shadowOf(screen).peekNextStartedActivity() != null);
        assertEquals("tel:13900000021", shadowOf(screen).getNextStartedActivity().getDataString());
    }

    /** A driver not rated yet (his record holds no score) still shows his name and plate on the trip. */
    @Test
    public void unratedDriverShowsHisCar() throws Exception {
        backend = Screens.backend("{\"cvu_current\":[{\"info_id\":\"4\",\"user_id\":\"21\",\"orderst\":\"1\",\"orderprice\":\"0\",\"origin\":\"钟楼\","
                + "\"destination\":\"西安北站\",\"olng\":\"108.947\",\"olat\":\"34.261\",\"dlng\":\"108.939\",\"dlat\":\"34.376\",\"departure\":\"1900000000\"}],"
                + "\"cvu_driver\":[{\"user_id\":\"21\",\"name\":\"王师傅\",\"vintage\":\"白色捷达\",\"plates\":\"陕A12345\",\"mobile\":\"13900000021\"}]}");
        Passenger.signIn();
        TravelCvuDetailActivity screen = Robolectric.buildActivity(TravelCvuDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TravelCvuDetailActivity.class).putExtra("id", "4")).setup().get();
        Screens.idleUntil("the trip and its driver", () -> Screens.texts(screen).contains("西安北站") && Screens.answered());
        String shown = Screens.texts(screen);
        org.junit.Assert.assertTrue(shown, shown.contains("王师傅") && shown.contains("车牌号 ： 陕A12345"));
    }
}
