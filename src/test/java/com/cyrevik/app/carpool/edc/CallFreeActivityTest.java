package com.cyrevik.app.carpool.edc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;
import backend.Backend;
import com.alibaba.fastjson.JSONObject;
import com.cyrevik.app.R;
import com.cyrevik.app.Screens;
import com.cyrevik.app.carpool.Passenger;
import static org.robolectric.Shadows.shadowOf;
import com.cyrevik.app.carpool.freecar.TravelDetailActivity;
import com.cyrevik.app.carpool.pfc.PersonForCarDetailActivity;
import java.time.Duration;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class CallFreeActivityTest {
    private Backend backend;

    @After
    public void tearDown() {
        if (backend != null) backend.stop();
    }

    /**
     * 出行 > 顺风车 > 去 … > 约车 opens this screen with the trip; the drivers whose running lines start and end where it does are
     * offered and told of it, whatever they name the places; the trip (as 我的订单 opens it) shows its departure.
     */
    @Test
    public void sharedRideIsPublishedAndDriversOnTheLineAreNotified() throws Exception {
        String line = "\"types\":\"5\",\"tips\":\"车找人\",\"tag\":\"顺路\",\"avatar\":\"\",\"origin\":\"钟楼\",\"olng\":\"108.948\","
                + "\"olat\":\"34.262\",\"duration\":\"1\",\"dptime\":\"08:30\",\"price\":\"3500\",\"top\":\"0\",\"lines\":\"1\"";
        String airport = ",\"dlng\":\"108.752\",\"dlat\":\"34.447\"";
        backend = Screens.backend("{\"edc\":[{\"id\":\"11\",\"user_id\":\"41\",\"contacts\":\"孙师傅\",\"destination\":\"咸阳国际机场\"," + line + airport + "},"
                + "{\"id\":\"13\",\"user_id\":\"43\",\"contacts\":\"钱师傅\",\"destination\":\"咸阳机场\"," + line + airport + "},"
                + "{\"id\":\"14\",\"user_id\":\"44\",\"contacts\":\"吴师傅\",\"destination\":\"西安北站\"," + line
                + ",\"dlng\":\"108.939\",\"dlat\":\"34.376\"},"
                + "{\"id\":\"15\",\"user_id\":\"45\",\"contacts\":\"郑师傅\",\"destination\":\"咸阳机场\"," + line.replace("\"lines\":\"1\"", "\"lines\":\"0\"") + airport + "},"
                + "{\"id\":\"16\",\"user_id\":\"46\",\"contacts\":\"冯师傅\",\"destination\":\"咸阳机场\"," + line.replace("\"olng\":\"108.948\"", "\"olng\":\"109.010\"") + airport + "}],"
                + "\"edc_current\":[]}");
        Passenger.signIn();
        Intent trip = new Intent(RuntimeEnvironment.getApplication(), CallFreeActivity.class)
                .putExtra("LngA", "108.947").putExtra("LatA", "34.261").putExtra("LngB", "108.754").putExtra("LatB", "34.446")
                .putExtra("origin", "钟楼").putExtra("destination", "咸阳国际机场").putExtra("oname", "西安市碑林区钟楼")
                .putExtra("dname", "咸阳市渭城区咸阳国际机场").putExtra("time", "2030-05-01 08:30");
        CallFreeActivity screen = Robolectric.buildActivity(CallFreeActivity.class, trip).setup().get();

        Screens.idleUntil("drivers to be notified", () -> Screens.texts(screen).contains("平台已通知给") && Screens.answered());
        assertTrue(Screens.texts(screen), Screens.texts(screen).contains("平台已通知给2名司机"));
        // offered the running lines on its route only: not 吴师傅's to 西安北站, nor 郑师傅's, paused, nor 冯师傅's from 5.8 km away
        assertTrue(Screens.texts(screen).contains("孙师傅") && Screens.texts(screen).contains("钱师傅"));
        assertFalse(Screens.texts(screen), Screens.texts(screen).contains("吴师傅") || Screens.texts(screen).contains("郑师傅")
                || Screens.texts(screen).contains("冯师傅"));
        JSONObject published = backend.data().getJSONArray("edc_current").getJSONObject(0);
        assertEquals("咸阳国际机场", published.getString("destination"));
        TravelDetailActivity booked = Robolectric.buildActivity(TravelDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                TravelDetailActivity.class).putExtra("id", published.getString("info_id"))).setup().get();
        Screens.idleUntil("the trip", () -> Screens.texts(booked).contains("咸阳国际机场"));
        assertEquals("2030-05-01 08:30", ((TextView) booked.findViewById(R.id.tv_start_time)).getText().toString());
    }

    /** Rule of booking a 顺风车: with no driver posting on the line, the trip is published as a 人找车 post and its page opens. */
    @Test
    public void withoutDriversOnTheLineThePassengerPostIsPublished() throws Exception {
        backend = Screens.backend("{\"edc\":[{\"id\":\"12\",\"types\":\"1\",\"tips\":\"人找车\",\"contacts\":\"周女士\","
                + "\"avatar\":\"https://img.example/42.png\",\"origin\":\"钟楼\",\"destination\":\"咸阳机场\",\"olng\":\"108.948\","
                + "\"olat\":\"34.262\",\"departure\":\"1900000000\",\"duration\":\"0\",\"top\":\"0\"}],\"edc_current\":[],\"pfc\":[]}");
        Passenger.signIn();
        CallFreeActivity screen = Robolectric.buildActivity(CallFreeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CallFreeActivity.class)
                        .putExtra("LngA", "108.947").putExtra("LatA", "34.261").putExtra("LngB", "108.754").putExtra("LatB", "34.446")
                        .putExtra("origin", "钟楼").putExtra("destination", "咸阳国际机场").putExtra("oname", "西安市碑林区钟楼")
                        .putExtra("dname", "咸阳市渭城区咸阳国际机场").putExtra("time", "2030-05-01 08:30")).setup().get();
        Screens.idleUntil("the passenger post page", () -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent post = shadowOf(screen).getNextStartedActivity();
        assertEquals(PersonForCarDetailActivity.class.getName(), post.getComponent().getClassName());
        JSONObject published = backend.data().getJSONArray("pfc").getJSONObject(0);
        assertEquals(published.getString("infoid"), post.getStringExtra("id"));
        assertEquals("咸阳国际机场", published.getString("destination"));
        assertTrue(backend.data().getJSONArray("edc_current").isEmpty());
    }

    /** Once the passenger post is published and the screen has closed, its two-minute fallback publishes no second one. */
    @Test
    public void aClosedScreenPublishesNoSecondPassengerPost() throws Exception {
        backend = Screens.backend("{\"edc\":[],\"edc_current\":[],\"pfc\":[]}");
        Passenger.signIn();
        ActivityController<CallFreeActivity> call = bellTowerToAirport();
        Screens.idleUntil("the passenger post page", () -> call.get().isFinishing());
        call.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2).plusSeconds(1));
        Screens.idleUntil("the requests sent", Screens::answered);
        assertEquals(1, backend.data().getJSONArray("pfc").size());
    }

    /** Opened by the accept push (jpush.PushMessageReceiver, screen not on top), 呼叫司机 dials the driver who accepted. */
    @Test
    public void screenOpenedByTheAcceptPushDialsTheDriver() throws Exception {
        backend = Screens.backend("{\"edc\":[],\"edc_current\":[]}");
        Passenger.signIn();
        CallFreeActivity screen = Robolectric.buildActivity(CallFreeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CallFreeActivity.class).putExtra("channel", "Edc-Accept")
                        .putExtra("extras", "{\"carpool\":{\"id\":\"7\",\"olng\":\"108.947\",\"olat\":\"34.261\",\"dlng\":\"108.754\","
                                + "\"dlat\":\"34.446\",\"origin\":\"钟楼\",\"destination\":\"咸阳国际机场\",\"departure\":\"1903900000\",\"price\":\"35\"},"
                                + "\"driver\":{\"mobile\":\"13900000041\",\"member_avatar\":\"https://img.example/41.png\",\"name\":\"孙师傅\","
                                + "\"plates\":\"陕A54321\",\"score\":\"4.9\",\"vintage\":\"白色捷达\"}}")).setup().get();
        assertTrue(Screens.texts(screen), Screens.texts(screen).contains("孙师傅"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CALL_PHONE);
        screen.findViewById(R.id.tv_calldriver).performClick();
        Screens.idleUntil("the dialer", () -> shadowOf(screen).peekNextStartedActivity() != null);
        assertEquals("tel:13900000041", shadowOf(screen).getNextStartedActivity().getDataString());
    }

    /** A closed screen releases its map: the trip's route is no longer held on it. */
    @Test
    public void aClosedScreenReleasesItsMap() throws Exception {
        backend = Screens.backend("{\"edc\":[],\"edc_current\":[],\"pfc\":[]}");
        Passenger.signIn();
        ActivityController<CallFreeActivity> call = bellTowerToAirport();
        com.amap.api.maps.AMap map = ((com.amap.api.maps.MapView) call.get().findViewById(R.id.mapView)).getMap();
        Screens.idleUntil("the route on the map", () -> Screens.answered() && !map.getMapScreenMarkers().isEmpty());
        call.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(map.getMapScreenMarkers().isEmpty());
    }

    /** This screen opened for a 顺风车 from 钟楼 to 咸阳国际机场, as 出行 > 顺风车 > 约车 opens it. */
    private static ActivityController<CallFreeActivity> bellTowerToAirport() {
        return Robolectric.buildActivity(CallFreeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CallFreeActivity.class)
                        .putExtra("LngA", "108.947").putExtra("LatA", "34.261").putExtra("LngB", "108.754").putExtra("LatB", "34.446")
                        .putExtra("origin", "钟楼").putExtra("destination", "咸阳国际机场").putExtra("time", "2030-05-01 08:30")).setup();
    }
}
