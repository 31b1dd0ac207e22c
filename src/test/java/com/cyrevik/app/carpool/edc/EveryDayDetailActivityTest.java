package com.cyrevik.app.carpool.edc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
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

@RunWith(RobolectricTestRunner.class)
public class EveryDayDetailActivityTest {
    private Backend backend;

    @After
    public void tearDown() {
        if (backend != null) backend.stop();
    }

    /**
     * A daily 车找人 line shows its details; 约车 books a seat, the driver is shown, and the booking can be cancelled;
     * 我的订单 shows when it ended.
     */
    @Test
    public void booksASeatOnADailyLineAndCancels() throws Exception {
        backend = Screens.backend("{" + Passenger.BOUND + ",\"edc\":[{\"id\":\"11\",\"user_id\":\"41\",\"member_id\":\"41\",\"types\":\"5\",\"tips\":\"车找人\","
                + "\"tag\":\"顺路\",\"contacts\":\"孙师傅\",\"avatar\":\"\",\"origin\":\"钟楼\",\"destination\":\"咸阳机场\",\"oname\":\"西安市钟楼\","
                + "\"dname\":\"咸阳国际机场\",\"olng\":\"108.948\",\"olat\":\"34.262\",\"dlng\":\"108.752\",\"dlat\":\"34.447\",\"duration\":\"1\","
                + "\"dptime\":\"08:30\",\"departure\":\"1900000000\",\"price\":\"3500\",\"top\":\"0\"}],\"edc_current\":[],"
                + "\"edc_driver\":[{\"user_id\":\"41\",\"name\":\"孙师傅\",\"plates\":\"陕A12345\",\"vintage\":\"驾龄8年\",\"score\":\"4.5\","
                + "\"member_avatar\":\"\"}]}");
        Passenger.signInBound();
        EveryDayDetailActivity detail = Robolectric.buildActivity(EveryDayDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), EveryDayDetailActivity.class).putExtra("id", "11")).setup().get();
        Screens.idleUntil("the line", () -> Screens.texts(detail).contains("孙师傅"));
        assertTrue(Screens.texts(detail), Screens.texts(detail).contains("每天 08:30") && Screens.texts(detail).contains("¥:35.00元"));
        detail.findViewById(R.id.tv_edccall).performClick();
        Intent wait = shadowOf(detail).getNextStartedActivity();
        assertEquals(WaiteDriverActivity.class.getName(), wait.getComponent().getClassName());

        WaiteDriverActivity waiting = Robolectric.buildActivity(WaiteDriverActivity.class, wait).setup().get();
        Screens.idleUntil("the booking", () -> "约单成功，请耐心等待".equals(ShadowToast.getTextOfLatestToast())
                && Screens.texts(waiting).contains("陕A12345"));
        JSONObject booking = backend.data().getJSONArray("edc_current").getJSONObject(0);
        assertEquals("0", booking.getString("status")); // waiting for the driver to accept
        assertEquals("咸阳机场", booking.getString("destination"));

        waiting.findViewById(R.id.tv_cancel).performClick();
        Screens.idleUntil("the cancel", () -> "取消订单".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("-1", backend.data().getJSONArray("edc_current").getJSONObject(0).getString("status"));

        com.cyrevik.app.ui.user.UserInfoCache.getInstance(RuntimeEnvironment.getApplication()).setUserInfo("menus",
                "{\"code\":0,\"data\":[{\"name\":\"2\",\"value\":\"顺风车\"}]}"); // as 我的 caches them
        com.cyrevik.app.carpool.user.MyOrderListActivity orders = Robolectric.buildActivity(com.cyrevik.app.carpool.user.MyOrderListActivity.class).setup().get();
        Screens.idleUntil("the cancelled booking", () -> Screens.texts(orders).contains("咸阳机场"));
        String today = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
        assertTrue(Screens.texts(orders), Screens.texts(orders).contains("结束时间: | 钟楼 | " + today));
    }

    /** Scrolling down 25 lines on the same route (this one among them) brings the second ten, then the last five. */
    @Test
    public void scrollingDownShowsEveryPageOfSameRouteLines() throws Exception {
        StringBuilder lines = new StringBuilder();
        for (int i = 11; i <= 35; i++) {
            lines.append(i == 11 ? "" : ",").append("{\"id\":\"").append(i).append("\",\"user_id\":\"41\",\"member_id\":\"41\",\"types\":\"5\",")
                    .append("\"lines\":\"1\",\"origin\":\"钟楼\",\"destination\":\"咸阳机场\",\"olng\":\"108.948\",\"olat\":\"34.262\",")
                    .append("\"dlng\":\"108.752\",\"dlat\":\"34.447\",\"duration\":\"1\",\"dptime\":\"08:30\",\"departure\":\"1900000000\",\"price\":\"3500\"}");
        }
        backend = Screens.backend("{" + Passenger.BOUND + ",\"edc\":[" + lines + "]}");
        Passenger.signInBound();
        EveryDayDetailActivity detail = Robolectric.buildActivity(EveryDayDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), EveryDayDetailActivity.class).putExtra("id", "11")).setup().get();
        Screens.idleUntil("the first ten", () -> detail.items.size() == 10 && Screens.answered());
        for (int shown : new int[]{20, 25}) {
            detail.onScrollBottomListener(true); // as the page's scroll view tells it at the bottom
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1500));
            Screens.idleUntil("the next page", Screens::answered);
            assertEquals(shown, detail.items.size());
        }
    }
}
