package com.cyrevik.app.carpool.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import backend.Backend;
import com.cyrevik.app.R;
import com.cyrevik.app.Screens;
import com.cyrevik.app.carpool.Passenger;
import com.cyrevik.app.carpool.cvu.CvuDetailActivty;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NoTravelActivityTest {
    private Backend backend;

    @After
    public void tearDown() {
        if (backend != null) backend.stop();
    }

    /** 出行 > 行程 with several trips lists the passenger's trips not yet started; a taxi trip opens its detail. */
    @Test
    public void listsMyUnstartedTripsAndOpensOne() throws Exception {
        backend = Screens.backend("{\"txi_current\":["
                + "{\"member_id\":\"7\",\"info_id\":\"3\",\"cates\":\"8\",\"status\":\"1\",\"origin\":\"小寨\",\"destination\":\"大雁塔\",\"publish_time\":\"1900000100\"}],"
                + "\"cvu_current\":[{\"member_id\":\"7\",\"info_id\":\"4\",\"cates\":\"4\",\"status\":\"0\",\"origin\":\"钟楼\",\"destination\":\"西安北站\",\"publish_time\":\"1900000200\"},"
                + "{\"member_id\":\"7\",\"info_id\":\"6\",\"cates\":\"4\",\"status\":\"2\",\"origin\":\"结束的起点\",\"destination\":\"结束的终点\",\"publish_time\":\"1900000050\"},"
                + "{\"member_id\":\"8\",\"info_id\":\"9\",\"cates\":\"4\",\"status\":\"1\",\"origin\":\"别人的起点\",\"destination\":\"别人的终点\",\"publish_time\":\"1900000200\"}]}");
        Passenger.signIn();
        NoTravelActivity screen = Robolectric.buildActivity(NoTravelActivity.class).setup().get();
        Screens.idleUntil("my trips", () -> Screens.texts(screen).contains("大雁塔"));
        assertFalse(Screens.texts(screen).contains("别人的终点") || Screens.texts(screen).contains("结束的终点"));

        RecyclerView list = (RecyclerView) screen.findViewById(R.id.recyclerView);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent detail = shadowOf(screen).getNextStartedActivity();
        assertEquals(CvuDetailActivty.class.getName(), detail.getComponent().getClassName());
        assertEquals("3", detail.getStringExtra("id"));
        assertEquals("txi", detail.getStringExtra("cate"));
    }
}
