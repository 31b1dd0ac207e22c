package com.cyrevik.app.carpool.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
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
import com.cyrevik.app.carpool.cvu.CvuDetailActivty;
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

    /** As 出行 > 快车 > 终点 opens it: the trip from 钟楼 to 西安北站. */
    private static CallDriverActivity open() {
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
        return Robolectric.buildActivity(CallDriverActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CallDriverActivity.class).putExtra("callDriverBean", trip)).setup().get();
    }

    /** Calling a listed driver publishes the trip (no fee for 快车 here) and sends it to him; the trip shows when it was called and its departure time. */
    @Test
    public void callingAListedDriverSendsHimTheTrip() throws Exception {
        backend = Screens.backend("{\"cvu_driver\":[{\"user_id\":\"21\",\"avatar\":\"https://img.example/21.png\",\"nickname\":\"王师傅\",\"vintage\":\"白色捷达\","
                + "\"plates\":\"陕A12345\",\"score\":\"4.5\",\"position\":[108.95,34.27]}],\"cvu_current\":[],\"price\":[{\"cates\":\"4\",\"price\":\"0\"}]}");
        Passenger.signIn();
        CallDriverActivity screen = open();
        Screens.idleUntil("the nearby driver", () -> Screens.texts(screen).contains("王师傅"));
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.recyclerView);
        ((CarNewAdapter) list.getAdapter()).getViewByPosition(list, 0, R.id.tv_cvucall).performClick();

        Screens.idleUntil("the waiting screen", () -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(UserCallSpecialActivity.class.getName(), next.getComponent().getClassName());
        JSONObject order = backend.data().getJSONArray("cvu_current").getJSONObject(0);
        assertEquals("钟楼", order.getString("origin"));
        assertEquals("21", order.getString("userid"));
        assertEquals(order.getString("infoid"), next.getStringExtra("infoid"));

        String today = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
        String departure = order.getString("departure"); // as the app sent it: yyyy-MM-dd HH:mm, ten minutes ahead
        CvuDetailActivty trip = Robolectric.buildActivity(CvuDetailActivty.class, new Intent(RuntimeEnvironment.getApplication(),
                CvuDetailActivty.class).putExtra("id", order.getString("info_id")).putExtra("status", "0").putExtra("cate", "cvu")).setup().get();
        Screens.idleUntil("the trip's times", () -> Screens.texts(trip).contains(departure.substring(11)));
        assertTrue(Screens.texts(trip), Screens.texts(trip).contains(today));
    }

    /** Calling through a partner: 曹操 opens the partner's page for this user and this trip. */
    @Test
    public void partnerPageIsForTheUserAndTheTrip() throws Exception {
        backend = Screens.backend("{\"cvu_driver\":[],\"partner_caocao\":[{\"url\":\"https://h5.caocao.example/index\"}]}");
        Passenger.signIn();
        CallDriverActivity screen = open();
        screen.findViewById(R.id.btn_caocao).performClick();
        Screens.idleUntil("the partner page", () -> shadowOf(screen).peekNextStartedActivity() != null);
        assertEquals("https://h5.caocao.example/index?ext_user_phone=13800000007&ext_user_id=7&olng=108.947&olat=34.261"
                + "&dlng=108.939&dlat=34.376", shadowOf(screen).getNextStartedActivity().getStringExtra("url"));
    }
}
