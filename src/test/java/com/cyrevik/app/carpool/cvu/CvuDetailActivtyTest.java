package com.cyrevik.app.carpool.cvu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.Intent;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;
import backend.Backend;
import com.alibaba.fastjson.JSONObject;
import com.cyrevik.app.R;
import com.cyrevik.app.Screens;
import com.cyrevik.app.carpool.Passenger;
import static org.robolectric.Shadows.shadowOf;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CvuDetailActivtyTest {
    private Backend backend;

    @After
    public void tearDown() {
        if (backend != null) backend.stop();
    }

    /** 出行 > 行程 opens the running 快车 trip; the passenger sees the driver, calls him and rates the trip. */
    @Test
    public void expressTripShowsTheDriverAndTakesARating() throws Exception {
        backend = Screens.backend("{\"cvu_current\":[{\"info_id\":\"4\",\"ordersn\":\"1700000004\",\"user_id\":\"21\",\"orderst\":\"1\",\"status\":\"2\","
                + "\"orderprice\":\"2350\",\"tips\":\"快车\",\"cate\":\"4\",\"origin\":\"钟楼\",\"destination\":\"西安北站\","
                + "\"olng\":\"108.947\",\"olat\":\"34.261\",\"dlng\":\"108.939\",\"dlat\":\"34.376\",\"dptime\":\"08:30\","
                + "\"create_time\":\"2030-05-01 08:20:00\"}],"
                + "\"cvu_driver\":[{\"user_id\":\"21\",\"name\":\"王师傅\",\"vintage\":\"白色捷达\",\"plates\":\"陕A12345\",\"score\":\"4.5\","
                + "\"mobile\":\"13900000021\",\"member_avatar\":\"https://img.example/21.png\"}]}");
        Passenger.signIn();
        CvuDetailActivty screen = Robolectric.buildActivity(CvuDetailActivty.class,
                new Intent(RuntimeEnvironment.getApplication(), CvuDetailActivty.class).putExtra("id", "4").putExtra("cate", "cvu"))
                .setup().get();
        Screens.idleUntil("the driver", () -> Screens.texts(screen).contains("王师傅"));
        String shown = Screens.texts(screen);
        assertTrue(shown, shown.contains("快车行程") && shown.contains("西安北站") && shown.contains("车牌号：陕A12345"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        screen.findViewById(R.id.btn_phone).performClick();
        Screens.idleUntil("the dialer", () -> shadowOf(screen).peekNextStartedActivity() != null);
        assertEquals("tel:13900000021", shadowOf(screen).getNextStartedActivity().getDataString());

        ((RatingBar) screen.findViewById(R.id.ratingbar_pinfen)).setRating(5);
        ((EditText) screen.findViewById(R.id.et_content)).setText("准时，车很干净");
        screen.findViewById(R.id.btn_publish).performClick();
        Screens.idleUntil("the rating to be saved", screen::isFinishing);
        assertEquals("评分成功", ShadowToast.getTextOfLatestToast());
        JSONObject trip = backend.data().getJSONArray("cvu_current").getJSONObject(0);
        assertEquals("5.0", trip.getString("score"));
        assertEquals("准时，车很干净", trip.getString("it_content"));
    }

    /** Trip rule: cancelling a trip marks it cancelled and hands the list screen a result, so it reloads. */
    @Test
    public void cancellingTheTripTellsTheListToReload() throws Exception {
        backend = Screens.backend("{\"txi_current\":[{\"info_id\":\"3\",\"user_id\":\"0\",\"cate\":\"8\",\"origin\":\"小寨\",\"destination\":\"大雁塔\","
                + "\"olng\":\"108.947\",\"olat\":\"34.224\",\"dlng\":\"108.964\",\"dlat\":\"34.219\",\"status\":\"0\"}],\"txi_driver\":[]}");
        Passenger.signIn();
        // as NoTravelActivity opens a taxi trip
        CvuDetailActivty screen = Robolectric.buildActivity(CvuDetailActivty.class,
                new Intent(RuntimeEnvironment.getApplication(), CvuDetailActivty.class).putExtra("id", "3").putExtra("status", "0")
                        .putExtra("cate", "txi")).setup().get();
        Screens.idleUntil("the trip", () -> Screens.texts(screen).contains("大雁塔"));
        assertEquals("取消行程", ((TextView) screen.findViewById(R.id.btn_backxc)).getText().toString()); // the tap cancels the trip
        screen.findViewById(R.id.btn_backxc).performClick();
        Screens.idleUntil("the cancellation", screen::isFinishing);
        assertEquals("-1", backend.data().getJSONArray("txi_current").getJSONObject(0).getString("status"));
        assertEquals(100, shadowOf(screen).getResultCode());
        assertEquals("aaa", shadowOf(screen).getResultIntent().getStringExtra("data"));
    }

    /** Trip rules: a taxi trip under way can be neither cancelled (the screen closes) nor rated before it ends; it stays under way. */
    @Test
    public void aTripUnderWayIsNeitherCancelledNorRated() throws Exception {
        backend = Screens.backend("{\"txi_current\":[{\"info_id\":\"3\",\"user_id\":\"0\",\"cate\":\"8\",\"origin\":\"小寨\",\"destination\":\"大雁塔\","
                + "\"olng\":\"108.947\",\"olat\":\"34.224\",\"dlng\":\"108.964\",\"dlat\":\"34.219\",\"status\":\"1\"}],\"txi_driver\":[]}");
        Passenger.signIn();
        Intent trip = new Intent(RuntimeEnvironment.getApplication(), CvuDetailActivty.class).putExtra("id", "3").putExtra("status", "1")
                .putExtra("cate", "txi");
        CvuDetailActivty rate = Robolectric.buildActivity(CvuDetailActivty.class, trip).setup().get();
        Screens.idleUntil("the trip", () -> Screens.texts(rate).contains("大雁塔"));
        ((RatingBar) rate.findViewById(R.id.ratingbar_pinfen)).setRating(5);
        rate.findViewById(R.id.btn_publish).performClick();
        Screens.idleUntil("the rating refused", () -> "行程未结束，暂不能评分！".equals(ShadowToast.getTextOfLatestToast()));

        CvuDetailActivty cancel = Robolectric.buildActivity(CvuDetailActivty.class, trip).setup().get();
        Screens.idleUntil("the trip", () -> Screens.texts(cancel).contains("大雁塔"));
        cancel.findViewById(R.id.btn_backxc).performClick();
        Screens.idleUntil("the cancel refused", cancel::isFinishing);
        assertEquals("行程已开始，无法取消!", ShadowToast.getTextOfLatestToast());
        JSONObject ride = backend.data().getJSONArray("txi_current").getJSONObject(0);
        assertEquals("1 null", ride.getString("status") + " " + ride.getString("score"));
    }
}
