package com.cyrevik.app.carpool.edc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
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
import com.cyrevik.app.carpool.comeon.FreeCarAddLineActivity;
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

    /**
     * 发布 > 车找人, one-way: type, route, tomorrow's time and the fee for the type; the line is kept with the board's lines under its
     * poster and his avatar, and the cashier opens for the fee; its page (as once paid) shows the time picked and its kind, 车找人.
     */
    @Test
    public void publishedDriverLineGoesToTheCashier() throws Exception {
        CarDayPinActivity screen = publish("0", 0);
        Intent pay = shadowOf(screen).getNextStartedActivity();
        assertEquals(PayCarMesgActivity.class.getName(), pay.getComponent().getClassName());
        JSONObject line = backend.data().getJSONArray("edc").getJSONObject(0);
        assertEquals(line.getString("id"), pay.getStringExtra("infoid"));
        assertEquals("30", pay.getStringExtra("money"));
        assertEquals(line.getString("ordersn"), pay.getStringExtra("order"));
        assertEquals("1", line.getString("types"));
        assertEquals("1", line.getString("duration"));
        assertEquals("7 ", line.getString("member_id") + " " + line.getString("avatar")); // its poster, whose avatar 出行 reads
        EveryDayDetailActivity page = Robolectric.buildActivity(EveryDayDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                EveryDayDetailActivity.class).putExtra("id", line.getString("id"))).setup().get();
        Screens.idleUntil("the line's page", () -> Screens.texts(page).contains("咸阳机场"));
        assertEquals(((TextView) screen.findViewById(R.id.tv_time)).getText().toString(),
                ((TextView) page.findViewById(R.id.tv_start_time)).getText().toString());
        assertEquals("车找人", ((TextView) page.findViewById(R.id.tv_type)).getText().toString()); // its kind
    }

    /** With a new-user publish fee: the post's advance is kept and the cashier opens for the discounted fee. */
    @Test
    public void lineWithANewUserPublishFeeIsAdvancedThenPaid() throws Exception {
        CarDayPinActivity screen = publish("30", 0);
        Intent pay = shadowOf(screen).getNextStartedActivity();
        assertEquals(PayCarMesgActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("29", pay.getStringExtra("money"));
        JSONObject advance = backend.data().getJSONArray("publish_advances").getJSONObject(0);
        assertEquals(backend.data().getJSONArray("edc").getJSONObject(0).getString("id"), advance.getString("info_id"));
    }

    /** 车找人 and 线路: a daily 上下班 line keeps its time of day and return time: its page shows 每天 and both, 线路 its 出发时间 and 暂停线路. */
    @Test
    public void dailyLineShowsItsTimesOnItsPageAndInTheLines() throws Exception {
        CarDayPinActivity screen = publish("0", 1);
        String time = ((TextView) screen.findViewById(R.id.tv_time)).getText().toString();
        String back = ((TextView) screen.findViewById(R.id.tv_backtime)).getText().toString();
        EveryDayDetailActivity page = Robolectric.buildActivity(EveryDayDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                EveryDayDetailActivity.class).putExtra("id", backend.data().getJSONArray("edc").getJSONObject(0).getString("id"))).setup().get();
        Screens.idleUntil("the line's page", () -> Screens.texts(page).contains("咸阳机场"));
        assertTrue(Screens.texts(page), Screens.texts(page).contains("每天 " + time) && Screens.texts(page).contains(back));

        FreeCarAddLineActivity lines = Robolectric.buildActivity(FreeCarAddLineActivity.class, new Intent()
                .putExtra("user_id", "7").putExtra("username", "李乘客").putExtra("tel", "13800000007")).setup().get();
        Screens.idleUntil("the lines", () -> Screens.texts(lines).contains("咸阳机场"));
        assertTrue(Screens.texts(lines), Screens.texts(lines).contains("出发时间:" + time) && Screens.texts(lines).contains("暂停线路"));
    }

    /** A time in the past, picked after a valid one, is refused, and the line keeps the valid time that the form shows. */
    @Test
    public void refusedPastTimeIsNotPublished() throws Exception {
        CarDayPinActivity screen = publish("0", 0, true);
        EveryDayDetailActivity page = Robolectric.buildActivity(EveryDayDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                EveryDayDetailActivity.class).putExtra("id", backend.data().getJSONArray("edc").getJSONObject(0).getString("id"))).setup().get();
        Screens.idleUntil("the line's page", () -> Screens.texts(page).contains("咸阳机场"));
        assertEquals(((TextView) screen.findViewById(R.id.tv_time)).getText().toString(),
                ((TextView) page.findViewById(R.id.tv_start_time)).getText().toString());
    }

    private CarDayPinActivity publish(String publishFee, int type) throws Exception {
        return publish(publishFee, type, false);
    }

    /**
     * Fills in and publishes a line of the type at that place (0 单程 with tomorrow's time, 1 上下班 with a time and a return time
     * half an hour later in the hour) as the member of this device with that new-user publish fee, when asked then opening the
     * time picker again and confirming its default (this hour today, past); waits for the next screen.
     */
    private CarDayPinActivity publish(String publishFee, int type, boolean pastTimeAfter) throws Exception {
        backend = Screens.backend("{" + Passenger.BOUND + ",\"edc\":[],\"marks\":[{\"member_id\":\"7\",\"publish_fee\":\"" + publishFee + "\"}],\"edc_prices\":["
                + "{\"id\":\"61\",\"types\":\"1\",\"duration\":\"1\",\"price\":\"30\"},{\"id\":\"62\",\"types\":\"2\",\"duration\":\"30\",\"price\":\"90\"}]}");
        Passenger.signInBound();
        UserInfoCache.getInstance(RuntimeEnvironment.getApplication()).setUserInfo("edctype",
                "{\"code\":0,\"data\":[{\"name\":\"1\",\"value\":\"单程\"},{\"name\":\"2\",\"value\":\"上下班\"}]}");
        CarDayPinActivity screen = Robolectric.buildActivity(CarDayPinActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CarDayPinActivity.class)).setup().get();
        Screens.idleUntil("the types", () -> Screens.texts(screen).contains("单程"));
        Screens.idleUntil("the prices", () -> Screens.texts(screen).contains("30元"));
        RecyclerView types = screen.findViewById(R.id.recyclerview_tophorizontal);
        types.scrollToPosition(type);
        types.measure(0, 0);
        types.layout(0, 0, 1080, 200);
        types.findViewHolderForAdapterPosition(type).itemView.performClick();
        Screens.idleUntil("the fee", () -> Screens.texts(screen).contains(type == 0 ? "30元" : "90元/30天"));
        ((TextView) screen.findViewById(R.id.et_start)).setText("钟楼");
        ((TextView) screen.findViewById(R.id.et_end)).setText("咸阳机场");
        screen.findViewById(R.id.re_time).performClick();
        PopupWindow picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((com.cyrevik.app.wheelview.WheelView) picker.getContentView().findViewById(R.id.wv_date_day)).setCurrentItem(1);
        picker.getContentView().findViewById(R.id.btn_myinfo_sure).performClick();
        if (pastTimeAfter) {
            screen.findViewById(R.id.re_time).performClick();
            shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_myinfo_sure).performClick();
            assertEquals("不可选择已过期时间", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        }
        if (type == 1) {
            screen.findViewById(R.id.re_backtime).performClick();
            PopupWindow backPicker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            ((com.cyrevik.app.wheelview.WheelView) backPicker.getContentView().findViewById(R.id.wv_date_minute)).setCurrentItem(3);
            backPicker.getContentView().findViewById(R.id.btn_myinfo_sure).performClick();
        }
        screen.findViewById(R.id.btn_publish).performClick();

        Screens.idleUntil("the cashier", () -> shadowOf(screen).peekNextStartedActivity() != null);
        return screen;
    }
}
