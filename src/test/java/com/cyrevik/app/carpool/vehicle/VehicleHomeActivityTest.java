package com.cyrevik.app.carpool.vehicle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.ExpandableListView;
import backend.Backend;
import com.alibaba.fastjson.JSON;
import com.cyrevik.app.carpool.driver.OrderDriverDetailActivity;
import com.cyrevik.app.carpool.driver.UserDriverHistory;
import com.cyrevik.app.R;
import com.cyrevik.app.Screens;
import java.time.Duration;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The express-car driver's home (workbench > 车主主页) and the trip history it opens. */
@RunWith(RobolectricTestRunner.class)
public class VehicleHomeActivityTest {
    private Backend backend;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // the device (token t7) is bound to member 7, the driver; member 8 drives too
        backend = Screens.backend("{\"devices\":[{\"token\":\"t7\",\"member_id\":\"7\"}],"
                + "\"cvu_driver\":[{\"user_id\":\"8\",\"member_nickname\":\"别的师傅\",\"member_avatar\":\"\"},{\"user_id\":\"7\",\"member_nickname\":\"钱师傅\",\"member_avatar\":\"\"}],"
                + "\"cvu_current\":[{\"info_id\":\"69\",\"id\":\"69\",\"user_id\":\"8\",\"cates\":\"4\",\"status\":\"2\",\"nickname\":\"李女士\",\"avatar\":\"\","
                + "\"origin\":\"别人的起点\",\"destination\":\"城站\",\"publish_time\":\"1767230000\",\"price\":\"5000\"},"
                + "{\"info_id\":\"70\",\"id\":\"70\",\"user_id\":\"7\",\"cates\":\"4\",\"status\":\"2\",\"nickname\":\"赵女士\",\"avatar\":\"\","
                + "\"origin\":\"武林广场\",\"destination\":\"城站\",\"publish_time\":\"1767240000\",\"price\":\"1200\"},"
                + "{\"info_id\":\"71\",\"id\":\"71\",\"user_id\":\"7\",\"cates\":\"4\",\"status\":\"2\",\"nickname\":\"孙先生\",\"avatar\":\"\",\"origin\":\"黄龙体育中心\","
                + "\"destination\":\"西湖文化广场\",\"publish_time\":\"1767250800\",\"price\":\"2350\"},"
                + "{\"info_id\":\"72\",\"id\":\"72\",\"user_id\":\"7\",\"cates\":\"4\",\"status\":\"1\",\"nickname\":\"钱先生\",\"avatar\":\"\",\"origin\":\"滨江\","
                + "\"destination\":\"萧山\",\"publish_time\":\"1767260000\",\"price\":\"900\"}],"
                + "\"cdd_current\":[{\"id\":\"91\",\"member_id\":\"7\",\"cates\":\"5\",\"nickname\":\"周女士\",\"avatar\":\"\",\"origin\":\"湖滨\","
                + "\"destination\":\"滨江\",\"publish_time\":\"1767250800\",\"status\":\"2\"}],"
                + "\"comments\":[{\"id\":\"1\",\"info_id\":\"71\",\"cates\":\"4\",\"parent\":\"0\",\"content\":\"准时到达\",\"member_id\":\"9\","
                + "\"member_name\":\"孙先生\",\"sub\":[]},{\"id\":\"2\",\"info_id\":\"91\",\"cates\":\"5\",\"parent\":\"0\","
                + "\"content\":\"代驾开得很稳\",\"member_id\":\"8\",\"member_name\":\"周女士\",\"sub\":[]}]}");
        com.cyrevik.app.AppConfig.accessToken = "t7";
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** The driver's own profile, and totals over his own finished trips (not the one under way, nor another driver's). */
    @Test
    public void showsTheDriverAndTheOrderTotals() {
        VehicleHomeActivity home = Robolectric.buildActivity(VehicleHomeActivity.class).setup().get();
        Screens.idleUntil("the profile and totals", () -> Screens.texts(home).contains("钱师傅")
                && Screens.texts(home).contains("累计接单:2次"));
        assertTrue(Screens.texts(home), Screens.texts(home).contains("累计收益:35.50元") && !Screens.texts(home).contains("别的师傅"));
    }

    @Test
    public void listsPastTripsAndOpensOneWithItsFare() {
        VehicleHomeActivity home = Robolectric.buildActivity(VehicleHomeActivity.class).setup().get();
        home.findViewById(R.id.re_history).performClick();
        Intent history = shadowOf(app).getNextStartedActivity();
        OrderVehiclerHistory list = Robolectric.buildActivity(OrderVehiclerHistory.class, history).setup().get();
        Screens.idleUntil("the history", () -> Screens.texts(list).contains("黄龙体育中心"));
        assertTrue(Screens.texts(list).contains("已结束") && !Screens.texts(list).contains("别人的起点"));

        RecyclerView rows = (RecyclerView) list.findViewById(R.id.recyclerView);
        rows.measure(0, 0);
        rows.layout(0, 0, 1080, 1920);
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent detail = shadowOf(app).getNextStartedActivity();
        OrderVehicleDetailActivity trip = Robolectric.buildActivity(OrderVehicleDetailActivity.class, detail).setup().get();
        Screens.idleUntil("the trip's comment", () -> Screens.texts(trip).contains("准时到达"));
        String shown = Screens.texts(trip);
        assertTrue(shown, shown.contains("快车") && shown.contains("23.50元") && shown.contains("孙先生"));
    }

    /** A driver's 代驾 trips (as the driver's page opens them) list the trip's places. */
    @Test
    public void driverTripHistoryListsItsTrips() {
        UserDriverHistory list = Robolectric.buildActivity(UserDriverHistory.class,
                new Intent(app, UserDriverHistory.class).putExtra("userid", "7")).setup().get();
        Screens.idleUntil("the trip", () -> Screens.texts(list).contains("湖滨"));
        assertTrue(Screens.texts(list).contains("周女士") && Screens.texts(list).contains("滨江"));
    }

    /** 代驾 history: a past trip (as OrderDriverHistory opens it) shows its comments. */
    @Test
    public void designatedDriverTripShowsItsComments() {
        OrderDriverDetailActivity trip = Robolectric.buildActivity(OrderDriverDetailActivity.class, new Intent(app, OrderDriverDetailActivity.class)
                .putExtra("stritem", "{\"id\":\"91\",\"nickname\":\"周女士\",\"avatar\":\"\",\"origin\":\"湖滨\",\"destination\":\"滨江\","
                        + "\"publish_time\":\"1767250800\",\"status\":\"2\"}")).setup().get();
        Screens.idleUntil("the trip's comment", () -> Screens.texts(trip).contains("代驾开得很稳"));
        assertTrue(Screens.texts(trip).contains("滨江"));
    }

    /** Scrolling down a past trip's 25 comments brings the second page of ten, then the last five. */
    @Test
    public void scrollingDownATripShowsEveryPageOfComments() {
        for (int i = 2; i <= 25; i++) {
            backend.data().getJSONArray("comments").add(JSON.parseObject("{\"id\":\"" + (100 + i) + "\",\"info_id\":\"71\",\"cates\":\"4\","
                    + "\"parent\":\"0\",\"content\":\"评论" + i + "\",\"member_id\":\"9\",\"member_name\":\"孙先生\",\"sub\":[]}"));
        }
        OrderVehiclerHistory history = Robolectric.buildActivity(OrderVehiclerHistory.class,
                new Intent(app, OrderVehiclerHistory.class).putExtra("cate", "cvu")).setup().get();
        Screens.idleUntil("the history", () -> Screens.texts(history).contains("黄龙体育中心"));
        RecyclerView rows = (RecyclerView) history.findViewById(R.id.recyclerView);
        rows.measure(0, 0);
        rows.layout(0, 0, 1080, 1920);
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        OrderVehicleDetailActivity trip = Robolectric.buildActivity(OrderVehicleDetailActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        ExpandableListView list = trip.findViewById(R.id.expandable_list);
        Screens.idleUntil("the first ten", () -> list.getExpandableListAdapter().getGroupCount() == 10 && Screens.answered());
        for (int shown : new int[]{20, 25}) {
            trip.onScrollBottomListener(true); // as the page's scroll view tells it at the bottom
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
            Screens.idleUntil("the next page", Screens::answered);
            assertEquals(shown, list.getExpandableListAdapter().getGroupCount());
        }
    }

    /** A driver's page opens his trip history (by the user id it puts), not the signed-in member's. */
    @Test
    public void aDriversHistoryShowsHisTrips() {
        UserVehiclelHistory history = Robolectric.buildActivity(UserVehiclelHistory.class,
                new Intent(app, UserVehiclelHistory.class).putExtra("userid", "8")).setup().get();
        Screens.idleUntil("his trips", () -> Screens.answered() && Screens.texts(history).contains("别人的起点"));
        assertTrue(!Screens.texts(history).contains("黄龙体育中心"));
    }
}
