package com.cyrevik.app.carpool.cdd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;
import backend.Backend;
import com.cyrevik.app.R;
import com.cyrevik.app.Screens;
import com.cyrevik.app.carpool.Passenger;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class CddDetailActivityTest {
    private Backend backend;

    @After
    public void tearDown() {
        if (backend != null) backend.stop();
    }

    /** 呼叫 on the passenger's 代驾 trip dials the driver's mobile, not the number he called with. */
    @Test
    public void callDialsTheDriver() throws Exception {
        backend = Screens.backend("{\"cdd_current\":[{\"info_id\":\"5\",\"driver_id\":\"31\",\"member_id\":\"7\",\"telephone\":\"13800000007\",\"cate\":\"5\","
                + "\"origin\":\"钟楼\",\"destination\":\"曲江池\",\"olng\":\"108.947\",\"olat\":\"34.261\",\"dlng\":\"108.985\",\"dlat\":\"34.213\"}],"
                + "\"cdd_driver\":[{\"user_id\":\"30\",\"mobile\":\"13900000030\"},{\"user_id\":\"31\",\"member_nickname\":\"赵代驾\",\"score\":\"4.9\",\"mobile\":\"13900000031\"}]}");
        Passenger.signIn();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CALL_PHONE);
        CddDetailActivity screen = Robolectric.buildActivity(CddDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CddDetailActivity.class).putExtra("id", "5")).setup().get();
        Screens.idleUntil("the trip", () -> Screens.texts(screen).contains("曲江池"));

        screen.findViewById(R.id.btn_phone).performClick();
        Screens.idleUntil("the dialler", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertEquals("tel:13900000031", String.valueOf(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getData()));
    }

    /** Empty field: rating a 代驾 trip without choosing any star asks for one and sends nothing. */
    @Test
    public void ratingWithoutStarsAsksForOne() throws Exception {
        backend = Screens.backend("{\"cdd_current\":[{\"info_id\":\"5\",\"driver_id\":\"31\",\"cate\":\"5\",\"origin\":\"钟楼\",\"destination\":\"曲江池\","
                + "\"olng\":\"108.947\",\"olat\":\"34.261\",\"dlng\":\"108.985\",\"dlat\":\"34.213\",\"dptime\":\"21:30\"}],"
                + "\"cdd_driver\":[{\"user_id\":\"31\",\"member_nickname\":\"赵代驾\",\"score\":\"4.9\",\"mobile\":\"13900000031\"}]}");
        Passenger.signIn();
        // as 出行 > 行程 opens a running 代驾 trip
        CddDetailActivity screen = Robolectric.buildActivity(CddDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CddDetailActivity.class).putExtra("id", "5")).setup().get();
        Screens.idleUntil("the trip", () -> Screens.texts(screen).contains("曲江池"));
        assertEquals("取消行程", ((TextView) screen.findViewById(R.id.btn_backxc)).getText().toString()); // the tap cancels the trip

        screen.findViewById(R.id.btn_publish).performClick();
        assertEquals("请选择五角星为司机", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(backend.data().getJSONArray("cdd_current").getJSONObject(0).containsKey("score"));
    }

    /** A driver not rated yet (his record holds no score) shows on the 代驾 trip with no stars. */
    @Test
    public void unratedDriverShowsWithoutStars() throws Exception {
        backend = Screens.backend("{\"cdd_current\":[{\"info_id\":\"5\",\"driver_id\":\"31\",\"cate\":\"5\",\"origin\":\"钟楼\",\"destination\":\"曲江池\","
                + "\"olng\":\"108.947\",\"olat\":\"34.261\",\"dlng\":\"108.985\",\"dlat\":\"34.213\"}],"
                + "\"cdd_driver\":[{\"user_id\":\"31\",\"member_nickname\":\"赵代驾\",\"mobile\":\"13900000031\"}]}");
        Passenger.signIn();
        CddDetailActivity screen = Robolectric.buildActivity(CddDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CddDetailActivity.class).putExtra("id", "5")).setup().get();
        Screens.idleUntil("the driver", () -> Screens.texts(screen).contains("赵代驾"));
        assertEquals(0f, ((android.widget.RatingBar) screen.findViewById(R.id.ratingbar_cdd)).getRating(), 0f);
    }
}
