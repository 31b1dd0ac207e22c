package com.cyrevik.app.carpool.cdd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;
import backend.Backend;
import com.cyrevik.app.R;
import com.cyrevik.app.Screens;
import com.cyrevik.app.carpool.Passenger;
import java.time.Duration;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class UserCallCddActivityTest {
    private Backend backend;

    @After
    public void tearDown() {
        if (backend != null) backend.stop();
    }

    /** 出行 > 代驾 > 呼叫代驾 opens this screen; the platform calls drivers, and after three rounds shows the nearby ones. */
    @Test
    public void designatedDriverCallShowsNearbyDriversWhenNoneAccepts() throws Exception {
        backend = Screens.backend("{\"cdd_current\":[{\"info_id\":\"5\",\"infoid\":\"5\",\"ordersn\":\"1700000005\",\"origin\":\"钟楼\",\"destination\":\"曲江池\"}],"
                + "\"cdd_driver\":[{\"user_id\":\"31\",\"avatar\":\"https://img.example/31.png\",\"nickname\":\"赵代驾\",\"score\":\"4.9\","
                + "\"mobile\":\"13900000031\",\"position\":[108.950,34.262]},{\"user_id\":\"32\",\"avatar\":\"https://img.example/32.png\","
                + "\"nickname\":\"远方代驾\",\"score\":\"4.0\",\"mobile\":\"13900000032\",\"position\":[109.950,35.262]}]}");
        Passenger.signIn();
        Intent call = new Intent(RuntimeEnvironment.getApplication(), UserCallCddActivity.class)
                .putExtra("order", "1700000005").putExtra("infoid", "5")
                .putExtra("LatA", "34.261").putExtra("LngA", "108.947").putExtra("LngB", "108.985").putExtra("LatB", "34.213");
        UserCallCddActivity screen = Robolectric.buildActivity(UserCallCddActivity.class, call).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Screens.idleUntil("the platform to call drivers",
                () -> "1".equals(backend.data().getJSONArray("cdd_current").getJSONObject(0).getString("step")));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3).plusSeconds(1));
        Screens.idleUntil("the nearby drivers", () -> Screens.texts(screen).contains("附近司机繁忙，请直接电话联系"));
        String shown = Screens.texts(screen);
        assertTrue(shown, shown.indexOf("赵代驾") < shown.indexOf("远方代驾") && shown.contains("297M") && shown.contains("144.17KM"));
        assertEquals("取消行程", ((TextView) screen.findViewById(R.id.tv_comexinchen)).getText().toString()); // the tap cancels the call
    }

    /** Opening the call answers at once, with no frozen screen, and the platform is asked to call drivers two seconds later. */
    @Test
    public void callOpensWithoutFreezingTheScreen() throws Exception {
        backend = Screens.backend("{\"cdd_current\":[{\"info_id\":\"5\",\"infoid\":\"5\",\"ordersn\":\"1700000005\"}]}");
        Passenger.signIn();
        ActivityController<UserCallCddActivity> call = Robolectric.buildActivity(UserCallCddActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UserCallCddActivity.class).putExtra("order", "1700000005")
                        .putExtra("infoid", "5").putExtra("LatA", "34.261").putExtra("LngA", "108.947")
                        .putExtra("LngB", "108.985").putExtra("LatB", "34.213"));
        long start = System.currentTimeMillis();
        call.setup();
        assertTrue(System.currentTimeMillis() - start < 1500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Screens.idleUntil("the platform to call drivers",
                () -> "1".equals(backend.data().getJSONArray("cdd_current").getJSONObject(0).getString("step")));
    }

    /** Each queue push asks the platform for the next step of the call: the second push as well as the first. */
    @Test
    public void eachQueuePushAsksForTheNextStep() throws Exception {
        backend = Screens.backend("{\"cdd_current\":[{\"info_id\":\"5\",\"infoid\":\"5\",\"ordersn\":\"1700000005\"}]}");
        Passenger.signIn();
        UserCallCddActivity screen = Robolectric.buildActivity(UserCallCddActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UserCallCddActivity.class).putExtra("order", "1700000005")
                        .putExtra("infoid", "5").putExtra("LatA", "34.261").putExtra("LngA", "108.947")
                        .putExtra("LngB", "108.985").putExtra("LatB", "34.213")).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Screens.idleUntil("the platform to call drivers",
                () -> "1".equals(backend.data().getJSONArray("cdd_current").getJSONObject(0).getString("step")) && Screens.answered());
        for (String step : new String[]{"1", "2"}) {
            // what jpush.PushMessageReceiver broadcasts to this screen when a round of the queue is done
            screen.sendBroadcast(new Intent("com.cyrevik.app.CALLCDDMESSAGERECEIVED_ACTION").putExtra("channel", "Cdd-Push-Queue")
                    .putExtra("extras", "{\"step\":\"" + step + "\",\"count\":\"2\"}"));
            String next = String.valueOf(Integer.parseInt(step) + 1);
            // the round is run by a timer thread, and the request goes out two seconds after it
            Screens.idleUntil("step " + next, () -> {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
                return next.equals(backend.data().getJSONArray("cdd_current").getJSONObject(0).getString("step"));
            });
        }
    }

    /** Before any driver is matched, the back arrow only closes the screen, with no cancel dialog. */
    @Test
    public void backBeforeAnyMatchClosesTheScreen() throws Exception {
        backend = Screens.backend("{\"cdd_current\":[{\"info_id\":\"5\",\"infoid\":\"5\",\"ordersn\":\"1700000005\"}]}");
        Passenger.signIn();
        UserCallCddActivity screen = Robolectric.buildActivity(UserCallCddActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UserCallCddActivity.class).putExtra("order", "1700000005")
                        .putExtra("infoid", "5").putExtra("LatA", "34.261").putExtra("LngA", "108.947")
                        .putExtra("LngB", "108.985").putExtra("LatB", "34.213")).setup().get();
        screen.findViewById(R.id.iv_back).performClick();
        assertTrue(screen.isFinishing());
    }

    /** A closed call screen releases its map: the trip's route is no longer held on it. */
    @Test
    public void aClosedScreenReleasesItsMap() throws Exception {
        backend = Screens.backend("{\"cdd_current\":[{\"info_id\":\"5\",\"infoid\":\"5\",\"ordersn\":\"1700000005\"}]}");
        Passenger.signIn();
        ActivityController<UserCallCddActivity> call = Robolectric.buildActivity(UserCallCddActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UserCallCddActivity.class).putExtra("order", "1700000005")
                        .putExtra("infoid", "5").putExtra("LatA", "34.261").putExtra("LngA", "108.947")
                        .putExtra("LngB", "108.985").putExtra("LatB", "34.213")).setup();
        com.amap.api.maps.AMap map = ((com.amap.api.maps.MapView) call.get().findViewById(R.id.route_map)).getMap();
        Screens.idleUntil("the route on the map", () -> Screens.answered() && !map.getMapScreenMarkers().isEmpty());
        call.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(map.getMapScreenMarkers().isEmpty());
    }
}
