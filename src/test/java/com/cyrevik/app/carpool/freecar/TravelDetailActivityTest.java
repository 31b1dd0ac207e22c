package com.cyrevik.app.carpool.freecar;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;
import backend.Backend;
import com.alibaba.fastjson.JSONObject;
import com.cyrevik.app.R;
import com.cyrevik.app.Screens;
import com.cyrevik.app.carpool.Passenger;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** A passenger's 顺风车 trip (T8), as 我的订单 opens it. */
@RunWith(RobolectricTestRunner.class)
public class TravelDetailActivityTest {
    private Backend backend;

    @After
    public void tearDown() {
        if (backend != null) backend.stop();
    }

    /** T8 with the new-user advance: the unpaid trip shows the same fare, discount and amount due each time it is opened. */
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

    /** T8: the ended trip shows (its order's discount is kept), and the passenger rates it. */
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
}
