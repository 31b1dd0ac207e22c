package com.cyrevik.app.carpool.call;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import backend.Backend;
import com.alibaba.fastjson.JSONObject;
import com.cyrevik.app.AppConfig;
import com.cyrevik.app.R;
import com.cyrevik.app.Screens;
import com.cyrevik.app.adapter.CarNewAdapter;
import com.cyrevik.app.bean.CallDriverBean;
import com.cyrevik.app.carpool.Passenger;
import com.cyrevik.app.carpool.cvu.UserCallSpecialActivity;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CallDriverActivityTest {
    private Backend backend;

    @After
    public void tearDown() {
        if (backend != null) backend.stop();
    }

    /** T3: 出行 > 快车 > 终点 opens this screen with the trip; calling a listed driver publishes the trip and sends it to him. */
    @Test
    public void callingAListedDriverSendsHimTheTrip() throws Exception {
        backend = Screens.backend("{\"cvu_driver\":[{\"user_id\":\"21\",\"avatar\":\"https://img.example/21.png\",\"nickname\":\"王师傅\",\"vintage\":\"白色捷达\","
                + "\"plates\":\"陕A12345\",\"score\":\"4.5\",\"position\":[108.95,34.27]}],\"cvu\":[]}");
        Passenger.signIn();
        AppConfig.currentCate = "cvu";
        CallDriverBean trip = new CallDriverBean();
        trip.setOrigin("钟楼");
        trip.setOlng(108.947);
        trip.setOlat(34.261);
        trip.setDestination("西安北站");
        trip.setDlng(108.939);
        trip.setDlat(34.376);
        trip.setOname("西安市碑林区钟楼");
        trip.setDname("西安市未央区西安北站");
        CallDriverActivity screen = Robolectric.buildActivity(CallDriverActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CallDriverActivity.class).putExtra("callDriverBean", trip)).setup().get();
        Screens.idleUntil("the nearby driver", () -> Screens.texts(screen).contains("王师傅"));
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.recyclerView);
        ((CarNewAdapter) list.getAdapter()).getViewByPosition(list, 0, R.id.tv_cvucall).performClick();

        Screens.idleUntil("the waiting screen", () -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(UserCallSpecialActivity.class.getName(), next.getComponent().getClassName());
        JSONObject order = backend.data().getJSONArray("cvu").getJSONObject(0);
        assertEquals("钟楼", order.getString("origin"));
        assertEquals("21", order.getString("userid"));
        assertEquals(order.getString("infoid"), next.getStringExtra("infoid"));
    }
}
