package com.cyrevik.app.carpool.edc;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.PopupWindow;
import android.widget.TextView;
import backend.Backend;
import com.alibaba.fastjson.JSONObject;
import com.cyrevik.app.R;
import com.cyrevik.app.Screens;
import com.cyrevik.app.carpool.Passenger;
import com.cyrevik.app.ui.pay.PayCarMesgActivity;
import com.cyrevik.app.ui.user.UserInfoCache;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CarDayPinActivityTest {
    private Backend backend;

    @After
    public void tearDown() {
        if (backend != null) backend.stop();
    }

    /** R2: 发布 > 车找人, one-way: type, route, tomorrow's time and the fee for the type; the line is kept with the board's lines and the cashier opens for the fee. */
    @Test
    public void publishedDriverLineGoesToTheCashier() throws Exception {
        CarDayPinActivity screen = publish("0");
        Intent pay = shadowOf(screen).getNextStartedActivity();
        assertEquals(PayCarMesgActivity.class.getName(), pay.getComponent().getClassName());
        JSONObject line = backend.data().getJSONArray("edc").getJSONObject(0);
        assertEquals(line.getString("id"), pay.getStringExtra("infoid"));
        assertEquals("30", pay.getStringExtra("money"));
        assertEquals(line.getString("ordersn"), pay.getStringExtra("order"));
        assertEquals("1", line.getString("types"));
        assertEquals("1", line.getString("duration"));
        assertEquals(((TextView) screen.findViewById(R.id.tv_time)).getText().toString(), line.getString("departure"));
    }

    /** R2 with a new-user publish fee: the post's advance is kept and the cashier opens for the discounted fee. */
    @Test
    public void lineWithANewUserPublishFeeIsAdvancedThenPaid() throws Exception {
        CarDayPinActivity screen = publish("30");
        Intent pay = shadowOf(screen).getNextStartedActivity();
        assertEquals(PayCarMesgActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("29", pay.getStringExtra("money"));
        JSONObject advance = backend.data().getJSONArray("publish_advances").getJSONObject(0);
        assertEquals(backend.data().getJSONArray("edc").getJSONObject(0).getString("id"), advance.getString("info_id"));
    }

    /** Fills in and publishes a one-way line as a member with that new-user publish fee; waits for the next screen. */
    private CarDayPinActivity publish(String publishFee) throws Exception {
        backend = Screens.backend("{\"edc\":[],\"marks\":[{\"member_id\":\"7\",\"publish_fee\":\"" + publishFee + "\"}],\"edc_prices\":["
                + "{\"id\":\"61\",\"types\":\"1\",\"duration\":\"1\",\"price\":\"30\"},{\"id\":\"62\",\"types\":\"2\",\"duration\":\"30\",\"price\":\"90\"}]}");
        Passenger.signIn();
        UserInfoCache.getInstance(RuntimeEnvironment.getApplication()).setUserInfo("edctype",
                "{\"code\":0,\"data\":[{\"name\":\"1\",\"value\":\"单程\"},{\"name\":\"2\",\"value\":\"上下班\"}]}");
        CarDayPinActivity screen = Robolectric.buildActivity(CarDayPinActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CarDayPinActivity.class)).setup().get();
        Screens.idleUntil("the types", () -> Screens.texts(screen).contains("单程"));
        Screens.idleUntil("the prices", () -> Screens.texts(screen).contains("30元"));
        ((RecyclerView) screen.findViewById(R.id.recyclerview_tophorizontal)).getChildAt(0).performClick();
        Screens.idleUntil("the fee", () -> Screens.texts(screen).contains("30元"));
        ((TextView) screen.findViewById(R.id.et_start)).setText("钟楼");
        ((TextView) screen.findViewById(R.id.et_end)).setText("咸阳机场");
        screen.findViewById(R.id.re_time).performClick();
        PopupWindow picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((com.cyrevik.app.wheelview.WheelView) picker.getContentView().findViewById(R.id.wv_date_day)).setCurrentItem(1);
        picker.getContentView().findViewById(R.id.btn_myinfo_sure).performClick();
        screen.findViewById(R.id.btn_publish).performClick();

        Screens.idleUntil("the cashier", () -> shadowOf(screen).peekNextStartedActivity() != null);
        return screen;
    }
}
