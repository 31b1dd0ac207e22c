package com.cyrevik.app.carpool.pfc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import backend.Backend;
import com.alibaba.fastjson.JSONObject;
import com.cyrevik.app.R;
import com.cyrevik.app.Screens;
import com.cyrevik.app.carpool.Passenger;
import com.cyrevik.app.ui.pay.PayCarMesgActivity;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class PerSonForCarActivityTest {
    private Backend backend;
    private static final TimeZone ZONE = TimeZone.getDefault();

    @After
    public void tearDown() {
        if (backend != null) backend.stop();
        TimeZone.setDefault(ZONE);
    }

    /**
     * 发布 > 人找车 (an Intent without extras): the post is kept and, as it is not paid, the cashier opens for the fee; opened by
     * its id (as once paid), it is the poster's own: 取消/分享 only, its route, the departure picked and its passengers, not topped.
     */
    @Test
    public void publishedPassengerPostGoesToTheCashier() throws Exception {
        backend = Screens.backend("{" + Passenger.BOUND + ",\"pfc\":[],\"price\":[{\"cates\":\"1\",\"price\":\"5\"}]}");
        Passenger.signInBound();
        PerSonForCarActivity screen = Robolectric.buildActivity(PerSonForCarActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PerSonForCarActivity.class)).setup().get();
        Screens.idleUntil("the fee", () -> Screens.texts(screen).contains("5元"));
        ((TextView) screen.findViewById(R.id.et_start)).setText("钟楼");
        ((TextView) screen.findViewById(R.id.et_end)).setText("咸阳机场");
        ((TextView) screen.findViewById(R.id.tv_time)).setText("2030-05-01 08:30");
        ((EditText) screen.findViewById(R.id.et_content)).setText("两个箱子");
        screen.findViewById(R.id.iv_count_add).performClick(); // two passengers
        screen.findViewById(R.id.btn_publish).performClick();

        Screens.idleUntil("the cashier", () -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent pay = shadowOf(screen).getNextStartedActivity();
        assertEquals(PayCarMesgActivity.class.getName(), pay.getComponent().getClassName());
        JSONObject post = backend.data().getJSONArray("pfc").getJSONObject(0);
        assertEquals(post.getString("infoid"), pay.getStringExtra("infoid"));
        assertEquals("5", pay.getStringExtra("money"));
        assertEquals(post.getString("ordersn"), pay.getStringExtra("order"));
        assertEquals("13800000007", post.getString("telephone"));

        PersonForCarDetailActivity own = Robolectric.buildActivity(PersonForCarDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                PersonForCarDetailActivity.class).putExtra("id", post.getString("infoid"))).setup().get();
        Screens.idleUntil("its route", () -> Screens.texts(own).contains("里程"));
        assertEquals(View.GONE, own.findViewById(R.id.ll_1).getVisibility());
        assertEquals(View.VISIBLE, own.findViewById(R.id.ll_2).getVisibility());
        assertEquals("2030-05-01 08:30", ((TextView) own.findViewById(R.id.tv_start_time)).getText().toString());
        assertEquals("2人", ((TextView) own.findViewById(R.id.tv_type)).getText().toString());
        assertTrue(Screens.texts(own), !Screens.texts(own).contains("置顶"));
    }

    /** A harmless mistake: publishing without a departure time names the missing field and sends nothing. */
    @Test
    public void missingTimeIsNamed() throws Exception {
        backend = Screens.backend("{\"pfc\":[],\"price\":[{\"cates\":\"1\",\"price\":\"5\"}]}");
        Passenger.signIn();
        PerSonForCarActivity screen = Robolectric.buildActivity(PerSonForCarActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PerSonForCarActivity.class)).setup().get();
        ((TextView) screen.findViewById(R.id.et_start)).setText("钟楼");
        ((TextView) screen.findViewById(R.id.et_end)).setText("咸阳机场");
        screen.findViewById(R.id.btn_publish).performClick();
        assertEquals("请选择出发时间", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        Screens.idleUntil("nothing sent", Screens::answered);
        assertTrue(backend.data().getJSONArray("pfc").isEmpty());
    }

    /** Publishing rule: a wrong phone number is refused before anything is sent. */
    @Test
    public void wrongPhoneIsRefused() throws Exception {
        backend = Screens.backend("{\"pfc\":[],\"price\":[{\"cates\":\"1\",\"price\":\"5\"}]}");
        Passenger.signIn();
        PerSonForCarActivity screen = Robolectric.buildActivity(PerSonForCarActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PerSonForCarActivity.class)).setup().get();
        ((TextView) screen.findViewById(R.id.et_start)).setText("钟楼");
        ((TextView) screen.findViewById(R.id.et_end)).setText("咸阳机场");
        ((TextView) screen.findViewById(R.id.tv_time)).setText("2030-05-01 08:30");
        ((EditText) screen.findViewById(R.id.et_phone)).setText("12345");
        screen.findViewById(R.id.btn_publish).performClick();
        assertEquals("请填写正确的电话号码", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        Screens.idleUntil("nothing sent", Screens::answered);
        assertTrue(backend.data().getJSONArray("pfc").isEmpty());
    }

    /** Opened at 23:20, the time picker starts on tomorrow (today has no hour left): confirmed as it opens, tomorrow is taken. */
    @Test
    public void lateEveningPickTakesTomorrow() throws Exception {
        backend = Screens.backend("{\"pfc\":[],\"price\":[{\"cates\":\"1\",\"price\":\"5\"}]}");
        Passenger.signIn();
        Calendar at = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        at.set(Calendar.HOUR_OF_DAY, 23);
        at.set(Calendar.MINUTE, 20);
        // the device's local time: today 23:20 (Calendar.getInstance() reads it through the default zone)
        TimeZone.setDefault(new SimpleTimeZone((int) (at.getTimeInMillis() - System.currentTimeMillis()), "23:20"));
        PerSonForCarActivity screen = Robolectric.buildActivity(PerSonForCarActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PerSonForCarActivity.class)).setup().get();
        screen.findViewById(R.id.re_time).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_myinfo_sure).performClick();
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(tomorrow.getTime()) + " 23:00",
                ((TextView) screen.findViewById(R.id.tv_time)).getText().toString());
    }
}
