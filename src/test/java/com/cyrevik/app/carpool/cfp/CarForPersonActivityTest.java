package com.cyrevik.app.carpool.cfp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;
import backend.Backend;
import com.alibaba.fastjson.JSONObject;
import com.cyrevik.app.R;
import com.cyrevik.app.Screens;
import com.cyrevik.app.carpool.Passenger;
import com.cyrevik.app.ui.pay.PayCarMesgActivity;
import com.cyrevik.app.utils.ThrottledClickListener;
import java.lang.reflect.Field;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** A one-off 车找人 post: its publishing and its page. */
@RunWith(RobolectricTestRunner.class)
public class CarForPersonActivityTest {
    private Backend backend;

    @After
    public void tearDown() {
        if (backend != null) backend.stop();
    }

    /**
     * A post with a top-time option is kept where its page reads it, and the cashier opens for the fee and the option; its page
     * (as once paid) shows the departure picked, and shares it with when it was posted.
     */
    @Test
    public void publishedPostWithTopTimeGoesToTheCashier() throws Exception {
        backend = Screens.backend("{\"edc_current\":[],\"price\":[{\"cates\":\"2\",\"price\":\"5\"}],"
                + "\"stickies\":[{\"id\":\"81\",\"duration\":\"1\",\"name\":\"置顶1天\",\"price\":\"10\",\"addtime\":\"\"}]}");
        Passenger.signIn();
        CarForPersonActivity screen = Robolectric.buildActivity(CarForPersonActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CarForPersonActivity.class)).setup().get();
        ((TextView) screen.findViewById(R.id.tv_time)).setText("2030-05-01 08:30");
        ((TextView) screen.findViewById(R.id.et_start)).setText("钟楼");
        ((TextView) screen.findViewById(R.id.et_end)).setText("咸阳机场");
        ((EditText) screen.findViewById(R.id.et_content)).setText("顺路带两人");
        screen.findViewById(R.id.re_topTime).performClick();
        Screens.idleUntil("the top-time options", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().getListView() != null);
        AlertDialog options = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(options).clickOnItem(0);
        screen.findViewById(R.id.btn_publish).performClick();

        Screens.idleUntil("the cashier", () -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent pay = shadowOf(screen).getNextStartedActivity();
        assertEquals(PayCarMesgActivity.class.getName(), pay.getComponent().getClassName());
        JSONObject post = backend.data().getJSONArray("edc_current").getJSONObject(0);
        assertEquals(post.getString("info_id"), pay.getStringExtra("infoid"));
        assertEquals("15", pay.getStringExtra("money"));
        assertEquals(post.getString("ordersn"), pay.getStringExtra("order"));

        CarForPersonDetailActivity page = Robolectric.buildActivity(CarForPersonDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CarForPersonDetailActivity.class).putExtra("id", post.getString("info_id"))).setup().get();
        Screens.idleUntil("the post", () -> Screens.texts(page).contains("咸阳机场"));
        assertEquals("2030-05-01 08:30", ((TextView) page.findViewById(R.id.tv_start_time)).getText().toString());
        assertTrue(Screens.texts(page), !Screens.texts(page).contains("置顶")); // its top unpaid
        page.findViewById(R.id.btn_share).performClick();
        String title = shadowOf(page).getNextStartedActivity().getStringExtra("title");
        assertTrue(title, title.matches("\\[车找人],\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d 从钟楼-->咸阳机场"));
    }

    /** A post without the optional description still pays the fee: the cashier opens for it. */
    @Test
    public void postWithoutDescriptionGoesToTheCashier() throws Exception {
        backend = Screens.backend("{\"edc_current\":[],\"price\":[{\"cates\":\"2\",\"price\":\"5\"}],\"stickies\":[]}");
        Passenger.signIn();
        CarForPersonActivity screen = Robolectric.buildActivity(CarForPersonActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CarForPersonActivity.class)).setup().get();
        ((TextView) screen.findViewById(R.id.tv_time)).setText("2030-05-02 09:00");
        ((TextView) screen.findViewById(R.id.et_start)).setText("大雁塔");
        ((TextView) screen.findViewById(R.id.et_end)).setText("北客站");
        screen.findViewById(R.id.btn_publish).performClick();
        Screens.idleUntil("the cashier", () -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent pay = shadowOf(screen).getNextStartedActivity();
        assertEquals(PayCarMesgActivity.class.getName(), pay.getComponent().getClassName());
        JSONObject post = backend.data().getJSONArray("edc_current").getJSONObject(0);
        assertEquals("5", pay.getStringExtra("money"));
        assertEquals(post.getString("info_id"), pay.getStringExtra("infoid"));
        assertEquals(post.getString("ordersn"), pay.getStringExtra("order"));
    }

    /** The post's page (as the 出行 map opens a 车找人 marker) dials its poster. */
    @Test
    public void postPageCallsThePoster() throws Exception {
        backend = Screens.backend("{\"edc_current\":[{\"info_id\":\"5\",\"contacts\":\"孙师傅\",\"tips\":\"车找人\",\"origin\":\"钟楼\","
                + "\"destination\":\"咸阳机场\",\"olng\":\"108.948\",\"olat\":\"34.262\",\"dlng\":\"108.752\",\"dlat\":\"34.447\","
                + "\"departure\":\"1900000000\",\"top\":\"0\",\"seats\":\"3\",\"costs\":\"0\",\"browse\":\"1\",\"telephone\":\"13900000041\"}],"
                + "\"comments\":[]}");
        Passenger.signIn();
        Field last = ThrottledClickListener.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        last.setLong(null, 0L);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        CarForPersonDetailActivity page = Robolectric.buildActivity(CarForPersonDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CarForPersonDetailActivity.class).putExtra("id", "5")).setup().get();
        Screens.idleUntil("the post", () -> Screens.texts(page).contains("孙师傅"));
        page.findViewById(R.id.btn_phone).performClick();
        Screens.idleUntil("the dialer", () -> shadowOf(page).peekNextStartedActivity() != null);
        assertEquals("tel:13900000041", shadowOf(page).getNextStartedActivity().getDataString());
    }

    /** A comment on the post's page is kept and shown, under my name and its time, when the comments reload. */
    @Test
    public void commentOnThePostIsShown() throws Exception {
        backend = Screens.backend("{\"edc_current\":[{\"info_id\":\"6\",\"contacts\":\"吴师傅\",\"tips\":\"车找人\",\"origin\":\"钟楼\","
                + "\"destination\":\"咸阳机场\",\"olng\":\"108.948\",\"olat\":\"34.262\",\"dlng\":\"108.752\",\"dlat\":\"34.447\","
                + "\"departure\":\"1900000000\",\"top\":\"0\",\"seats\":\"2\",\"costs\":\"0\",\"browse\":\"1\"}],\"comments\":[]," + Passenger.BOUND + "}");
        Passenger.signInBound();
        CarForPersonDetailActivity page = Robolectric.buildActivity(CarForPersonDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CarForPersonDetailActivity.class).putExtra("id", "6")).setup().get();
        Screens.idleUntil("the post", () -> Screens.texts(page).contains("吴师傅"));
        page.findViewById(R.id.btn_send).performClick();
        ((EditText) page.findViewById(R.id.etComment)).setText("车很干净");
        page.findViewById(R.id.btn_sendpinlun).performClick();
        Screens.idleUntil("the comment", () -> Screens.texts(page).contains("车很干净")
                && "评论成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("2", backend.data().getJSONArray("comments").getJSONObject(0).getString("cates"));
        String shown = Screens.texts(page);
        assertTrue(shown, shown.contains("李乘客:") && shown.matches("(?s).*\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d.*"));
    }

    /** Nine comments on the post's page; two more sent make two pages, and scrolling down brings the second. */
    @Test
    public void commentsSentPastOnePageCanBeScrolledTo() throws Exception {
        StringBuilder comments = new StringBuilder();
        for (int i = 1; i <= 9; i++) {
            comments.append(i == 1 ? "" : ",").append("{\"id\":\"").append(i).append("\",\"info_id\":\"6\",\"cates\":\"2\",\"parent\":\"0\",")
                    .append("\"content\":\"评论").append(i).append("\",\"member_id\":\"9\",\"member_name\":\"乘客\",\"head_icon\":\"\",")
                    .append("\"time\":\"2030-05-01 08:00\",\"sub\":[]}");
        }
        backend = Screens.backend("{\"edc_current\":[{\"info_id\":\"6\",\"contacts\":\"吴师傅\",\"tips\":\"车找人\",\"origin\":\"钟楼\","
                + "\"destination\":\"咸阳机场\",\"olng\":\"108.948\",\"olat\":\"34.262\",\"dlng\":\"108.752\",\"dlat\":\"34.447\","
                + "\"departure\":\"1900000000\",\"top\":\"0\",\"seats\":\"2\",\"costs\":\"0\",\"browse\":\"1\"}],\"comments\":[" + comments + "]," + Passenger.BOUND + "}");
        Passenger.signInBound();
        CarForPersonDetailActivity page = Robolectric.buildActivity(CarForPersonDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CarForPersonDetailActivity.class).putExtra("id", "6")).setup().get();
        android.widget.ExpandableListView list = page.findViewById(R.id.expandable_list);
        Screens.idleUntil("the nine", () -> list.getExpandableListAdapter().getGroupCount() == 9 && Screens.answered());
        for (String text : new String[]{"车很干净", "司机很准时"}) {
            page.findViewById(R.id.btn_send).performClick();
            ((EditText) page.findViewById(R.id.etComment)).setText(text);
            page.findViewById(R.id.btn_sendpinlun).performClick();
            Screens.idleUntil("the comment sent and the list reloaded", () -> "评论成功".equals(ShadowToast.getTextOfLatestToast()) && Screens.answered());
            ShadowToast.reset();
        }
        assertEquals(11, backend.data().getJSONArray("comments").size());
        page.onScrollBottomListener(true); // as the page's scroll view tells it at the bottom
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1500));
        Screens.idleUntil("the next page", Screens::answered);
        assertEquals(11, list.getExpandableListAdapter().getGroupCount());
    }
}
