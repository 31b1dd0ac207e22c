package com.cyrevik.app.carpool.user;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.TabLayout;
import backend.Backend;
import com.cyrevik.app.R;
import com.cyrevik.app.Screens;
import com.cyrevik.app.carpool.Passenger;
import com.cyrevik.app.ui.user.UserInfoCache;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyOrderListActivityTest {
    private Backend backend;

    @After
    public void tearDown() {
        if (backend != null) backend.stop();
    }

    /** From the app's start, 我的 > 我的订单 shows the trips of the member the device is bound to, by category tab. */
    @Test
    public void ordersAreShownPerCategoryTab() throws Exception {
        backend = Screens.backend("{\"members\":[{\"member_id\":\"7\",\"password\":\"pw7\"},{\"member_id\":\"9\",\"password\":\"pw9\"}],"
                + "\"cvu_current\":["
                + "{\"info_id\":\"4\",\"member_id\":\"7\",\"cates\":\"4\",\"status\":\"2\",\"origin\":\"钟楼\",\"destination\":\"西安北站\",\"publish_time\":\"1900000000\"},"
                + "{\"info_id\":\"5\",\"member_id\":\"9\",\"cates\":\"4\",\"status\":\"2\",\"origin\":\"鼓楼\",\"destination\":\"咸阳机场\",\"publish_time\":\"1900000200\"}],"
                + "\"txi_current\":[{\"info_id\":\"3\",\"member_id\":\"7\",\"cates\":\"8\",\"status\":\"2\",\"origin\":\"小寨\",\"destination\":\"大雁塔\",\"publish_time\":\"1900000100\"}]}");
        Passenger.startApp("pw7");
        // the menus FragmentPersonal caches from /mobile/info/itmenus before it opens this screen
        UserInfoCache.getInstance(RuntimeEnvironment.getApplication()).setUserInfo("menus",
                "{\"code\":0,\"data\":[{\"name\":\"4\",\"value\":\"快车\"},{\"name\":\"8\",\"value\":\"出租车\"}]}");
        MyOrderListActivity screen = Robolectric.buildActivity(MyOrderListActivity.class).setup().get();
        Screens.idleUntil("the express-car orders", () -> Screens.texts(screen).contains("西安北站"));
        assertFalse(Screens.texts(screen).contains("大雁塔"));
        assertFalse(Screens.texts(screen).contains("咸阳机场"));

        ((TabLayout) screen.findViewById(R.id.tl_menu)).getTabAt(1).select();
        Screens.idleUntil("the taxi orders", () -> Screens.texts(screen).contains("大雁塔"));
        assertFalse(Screens.texts(screen).contains("西安北站"));
        assertTrue(Screens.texts(screen).contains("出租车"));
    }

    /** With no menus cached yet (我的订单 opened before FragmentPersonal's itmenus answer), the fetched menus become tabs and the first one's orders show. */
    @Test
    public void menusFetchedOnFirstOpenBecomeTabsAndLoadOrders() throws Exception {
        backend = Screens.backend("{\"members\":[{\"member_id\":\"7\",\"password\":\"pw7\"}],"
                + "\"itmenus\":[{\"name\":\"4\",\"value\":\"快车\"},{\"name\":\"8\",\"value\":\"出租车\"}],"
                + "\"cvu_current\":[{\"info_id\":\"4\",\"member_id\":\"7\",\"cates\":\"4\",\"status\":\"2\",\"origin\":\"钟楼\",\"destination\":\"西安北站\",\"publish_time\":\"1900000000\"}],"
                + "\"txi_current\":[{\"info_id\":\"3\",\"member_id\":\"7\",\"cates\":\"8\",\"status\":\"2\",\"origin\":\"小寨\",\"destination\":\"大雁塔\",\"publish_time\":\"1900000100\"}]}");
        Passenger.startApp("pw7");
        MyOrderListActivity screen = Robolectric.buildActivity(MyOrderListActivity.class).setup().get();
        Screens.idleUntil("the express-car orders", () -> Screens.texts(screen).contains("西安北站"));
        assertTrue(Screens.texts(screen).contains("快车") && Screens.texts(screen).contains("出租车"));
        assertFalse(Screens.texts(screen).contains("大雁塔"));
    }
}
