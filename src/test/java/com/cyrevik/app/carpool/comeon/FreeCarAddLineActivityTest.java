package com.cyrevik.app.carpool.comeon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import backend.Backend;
import com.cyrevik.app.R;
import com.cyrevik.app.Screens;
import com.cyrevik.app.carpool.Passenger;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/** The carpool driver's lines (workbench > 线路), as the workbench opens them from /mobile/carpool/index. */
@RunWith(RobolectricTestRunner.class)
public class FreeCarAddLineActivityTest {
    static final String DRIVER = "\"members\":[{\"member_id\":\"7\",\"password\":\"pw7\",\"member_avatar\":\"\"}]";
    private Backend backend;
    private static final TimeZone ZONE = TimeZone.getDefault();

    @After
    public void tearDown() {
        if (backend != null) backend.stop();
        TimeZone.setDefault(ZONE);
    }

    /** The driver sees his own lines only, and removes one. */
    @Test
    public void removesAOneWayLine() throws Exception {
        backend = Screens.backend("{" + DRIVER + ",\"edc\":[{\"id\":\"81\",\"user_id\":\"7\",\"origin\":\"余杭塘路\",\"destination\":\"宁波南站\","
                + "\"duration\":\"0\",\"lines\":\"1\",\"departure\":\"1767250800\",\"dptime\":\"08:00\",\"price\":\"6000\"},"
                + "{\"id\":\"83\",\"user_id\":\"8\",\"origin\":\"文三路\",\"destination\":\"绍兴北站\",\"duration\":\"1\",\"lines\":\"1\","
                + "\"dptime\":\"09:00\",\"price\":\"2000\"}]}");
        Passenger.startApp("pw7");
        FreeCarAddLineActivity lines = Robolectric.buildActivity(FreeCarAddLineActivity.class,
                new android.content.Intent().putExtra("user_id", "7").putExtra("username", "钱师傅").putExtra("tel", "13900000003"))
                .setup().get();
        Screens.idleUntil("the lines", () -> Screens.texts(lines).contains("宁波南站"));
        assertTrue(Screens.texts(lines), Screens.texts(lines).contains("¥:60.00元") && !Screens.texts(lines).contains("绍兴北站"));

        RecyclerView rows = (RecyclerView) lines.findViewById(R.id.recyclerView);
        rows.measure(0, 0);
        rows.layout(0, 0, 1080, 1920);
        rows.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_goway).performClick();
        Screens.idleUntil("the line removed", () -> !Screens.texts(lines).contains("宁波南站"));
        assertEquals("83", backend.data().getJSONArray("edc").getJSONObject(0).getString("id"));
    }

    /**
     * A new daily line from 发布线路 is listed with its departure time and price, running (暂停线路 offered); 修改线路 opens it with
     * that time; saved again, it is listed on 出行 and its page is his own, with its route and its kind (车找人); paused, 出行 no
     * longer offers it.
     */
    @Test
    public void aNewDailyLineShowsItsTimeAndPrice() throws Exception {
        backend = Screens.backend("{" + DRIVER + ",\"edc\":[],\"pois\":[{\"title\":\"余杭塘路\",\"province\":\"浙江省\",\"city\":\"杭州市\","
                + "\"adname\":\"拱墅区\",\"lng\":120.10,\"lat\":30.30}]}");
        Passenger.startApp("pw7");
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        FreeLineActivity form = Robolectric.buildActivity(FreeLineActivity.class, new android.content.Intent()
                .putExtra("user_id", "7").putExtra("username", "钱师傅").putExtra("tel", "13900000003")).setup().get();
        form.findViewById(R.id.rl_v1).performClick();
        String[][] places = {{"余杭塘路", "120.10", "30.30"}, {"杭州东站", "120.21", "30.29"}};
        int[] pickers = {R.id.re_start, R.id.re_end};
        for (int i = 0; i < 2; i++) {
            form.findViewById(pickers[i]).performClick();
            android.content.Intent pick = org.robolectric.Shadows.shadowOf(form).getNextStartedActivityForResult().intent;
            org.robolectric.Shadows.shadowOf(form).receiveResult(pick, 0, new android.content.Intent().putExtra("data", new com.cyrevik.app.map.AddressBean(
                    Double.parseDouble(places[i][1]), Double.parseDouble(places[i][2]), places[i][0], "", places[i][0])));
        }
        form.findViewById(R.id.re_time).performClick();
        org.robolectric.Shadows.shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.btn_myinfo_sure).performClick();
        String time = ((android.widget.TextView) form.findViewById(R.id.tv_time)).getText().toString();
        ((android.widget.EditText) form.findViewById(R.id.et_money)).setText("15");
        com.cyrevik.app.Publishing.pause();
        form.findViewById(R.id.btn_publish).performClick();
        Screens.idleUntil("the line published", form::isFinishing);

        FreeCarAddLineActivity lines = Robolectric.buildActivity(FreeCarAddLineActivity.class,
                org.robolectric.Shadows.shadowOf(app).getNextStartedActivity()).setup().get();
        Screens.idleUntil("the new line", () -> Screens.texts(lines).contains("杭州东站"));
        String shown = Screens.texts(lines);
        assertTrue(shown, shown.contains("出发时间:" + time) && shown.contains("¥:15.00元") && shown.contains("暂停线路"));

        RecyclerView rows = (RecyclerView) lines.findViewById(R.id.recyclerView);
        rows.measure(0, 0);
        rows.layout(0, 0, 1080, 1920);
        rows.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_changeway).performClick();
        FreeLineActivity edit = Robolectric.buildActivity(FreeLineActivity.class, org.robolectric.Shadows.shadowOf(lines).getNextStartedActivity()).setup().get();
        assertEquals(time, ((android.widget.TextView) edit.findViewById(R.id.tv_time)).getText().toString());
        com.cyrevik.app.Publishing.pause();
        edit.findViewById(R.id.btn_publish).performClick();
        Screens.idleUntil("the line saved", edit::isFinishing);

        // 出行 lists it near its start; its page (as 出行 opens it) shows its route and his own buttons
        android.location.Location here = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        here.setLatitude(30.30);
        here.setLongitude(120.10);
        org.robolectric.Shadows.shadowOf((android.location.LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE))
                .setLastKnownLocation(android.location.LocationManager.GPS_PROVIDER, here);
        com.cyrevik.app.ui.MainActivity main = Robolectric.buildActivity(com.cyrevik.app.ui.MainActivity.class).setup().get();
        Screens.idleUntil("the line on 出行", () -> Screens.texts(main).contains("杭州东站"));
        assertTrue(Screens.texts(main), Screens.texts(main).contains("钱师傅 | 车找人 | 余杭塘路 | 杭州东站")); // its kind
        // kept as a 顺风车 line (cate 3), which its marker on 出行's map carries and opens its page by (the stand-in map draws no
        // marker here: its icon never loads)
        assertEquals("3", backend.data().getJSONArray("edc").getJSONObject(0).getString("cate"));
        com.cyrevik.app.carpool.edc.EveryDayDetailActivity page = Robolectric.buildActivity(com.cyrevik.app.carpool.edc.EveryDayDetailActivity.class,
                new android.content.Intent(app, com.cyrevik.app.carpool.edc.EveryDayDetailActivity.class)
                        .putExtra("id", backend.data().getJSONArray("edc").getJSONObject(0).getString("id")).putExtra("type", "1")).setup().get();
        Screens.idleUntil("its route", () -> Screens.texts(page).contains("杭州东站"));
        assertEquals(android.view.View.VISIBLE, page.findViewById(R.id.ll_2).getVisibility());
        assertEquals(android.view.View.GONE, page.findViewById(R.id.ll_1).getVisibility());
        assertEquals("车找人", ((android.widget.TextView) page.findViewById(R.id.tv_type)).getText().toString());

        // paused (暂停线路), it is no longer offered on 出行
        rows.measure(0, 0);
        rows.layout(0, 0, 1080, 1920);
        rows.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_goway).performClick();
        Screens.idleUntil("the line paused", () -> Screens.texts(lines).contains("开启线路"));
        com.cyrevik.app.ui.MainActivity after = Robolectric.buildActivity(com.cyrevik.app.ui.MainActivity.class).setup().get();
        Screens.idleUntil("出行's lines near the located start", () -> Screens.texts(after).contains("杭州-拱墅") && Screens.answered());
        assertFalse(Screens.texts(after), Screens.texts(after).contains("杭州东站"));
    }

    /** 修改线路 with a new price saves it to that line: 线路 lists it once, at the new price. */
    @Test
    public void editingALineChangesIt() throws Exception {
        backend = Screens.backend("{" + DRIVER + ",\"edc\":[{\"id\":\"82\",\"user_id\":\"7\",\"types\":\"5\",\"origin\":\"余杭塘路\",\"destination\":\"杭州东站\","
                + "\"olng\":\"120.10\",\"olat\":\"30.30\",\"dlng\":\"120.21\",\"dlat\":\"30.29\",\"duration\":\"1\",\"lines\":\"1\","
                + "\"departure\":\"1767250800\",\"dptime\":\"15:00\",\"price\":\"1500\",\"contacts\":\"钱师傅\",\"telephone\":\"13900000003\"}]}");
        Passenger.startApp("pw7");
        FreeCarAddLineActivity lines = Robolectric.buildActivity(FreeCarAddLineActivity.class,
                new android.content.Intent().putExtra("user_id", "7").putExtra("username", "钱师傅").putExtra("tel", "13900000003"))
                .setup().get();
        Screens.idleUntil("the line", () -> Screens.texts(lines).contains("杭州东站"));
        RecyclerView rows = (RecyclerView) lines.findViewById(R.id.recyclerView);
        rows.measure(0, 0);
        rows.layout(0, 0, 1080, 1920);
        rows.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_changeway).performClick();
        FreeLineActivity form = Robolectric.buildActivity(FreeLineActivity.class, org.robolectric.Shadows.shadowOf(lines).getNextStartedActivity()).setup().get();
        ((android.widget.EditText) form.findViewById(R.id.et_money)).setText("20");
        com.cyrevik.app.Publishing.pause();
        form.findViewById(R.id.btn_publish).performClick();
        Screens.idleUntil("the line saved", form::isFinishing);

        FreeCarAddLineActivity again = Robolectric.buildActivity(FreeCarAddLineActivity.class,
                org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        Screens.idleUntil("the line at its new price", () -> Screens.texts(again).contains("¥:20.00元"));
        assertTrue(Screens.texts(again), Screens.texts(again).indexOf("杭州东站") == Screens.texts(again).lastIndexOf("杭州东站"));
    }

    /** A daily line is paused, then resumed; the list shows the state the backend keeps. */
    @Test
    public void pausesAndResumesADailyLine() throws Exception {
        backend = Screens.backend("{" + DRIVER + ",\"edc\":[{\"id\":\"82\",\"user_id\":\"7\",\"origin\":\"余杭塘路\",\"destination\":\"杭州东站\","
                + "\"duration\":\"1\",\"lines\":\"1\",\"dptime\":\"08:00\",\"price\":\"1500\"}]}");
        Passenger.startApp("pw7");
        FreeCarAddLineActivity lines = Robolectric.buildActivity(FreeCarAddLineActivity.class,
                new android.content.Intent().putExtra("user_id", "7").putExtra("username", "钱师傅").putExtra("tel", "13900000003"))
                .setup().get();
        Screens.idleUntil("the line", () -> Screens.texts(lines).contains("暂停线路"));
        RecyclerView rows = (RecyclerView) lines.findViewById(R.id.recyclerView);
        rows.measure(0, 0);
        rows.layout(0, 0, 1080, 1920);
        rows.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_goway).performClick();
        Screens.idleUntil("the line paused", () -> Screens.texts(lines).contains("开启线路"));
        assertEquals("0", backend.data().getJSONArray("edc").getJSONObject(0).getString("lines"));

        rows.measure(0, 0);
        rows.layout(0, 0, 1080, 1920);
        rows.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_goway).performClick();
        Screens.idleUntil("the line resumed", () -> Screens.texts(lines).contains("暂停线路"));
        assertEquals("1", backend.data().getJSONArray("edc").getJSONObject(0).getString("lines"));
    }

    /** After 23:00 on a month's last day, a round trip's departure confirmed as the picker opens is the 1st, 05:00. */
    @Test
    public void aDepartureTakenLateOnAMonthsLastDayIsTheFirst() throws Exception {
        backend = Screens.backend("{" + DRIVER + ",\"edc\":[]}");
        Passenger.signIn();
        Calendar at = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        at.set(Calendar.DATE, at.get(Calendar.DATE) < 16 ? 0 : at.getActualMaximum(Calendar.DATE)); // the nearest month end
        at.set(Calendar.HOUR_OF_DAY, 23);
        at.set(Calendar.MINUTE, 20);
        // the device's local time (Calendar.getInstance() reads it through the default zone)
        TimeZone.setDefault(new SimpleTimeZone((int) (at.getTimeInMillis() - System.currentTimeMillis()), "month end"));
        FreeLineActivity form = Robolectric.buildActivity(FreeLineActivity.class, new android.content.Intent()
                .putExtra("user_id", "7").putExtra("username", "钱师傅").putExtra("tel", "13900000003")).setup().get();
        form.findViewById(R.id.rl_v2).performClick();
        form.findViewById(R.id.re_time).performClick();
        org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.btn_myinfo_sure).performClick();
        Calendar first = Calendar.getInstance();
        first.add(Calendar.DATE, 1);
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(first.getTime()) + " 05:00",
                ((android.widget.TextView) form.findViewById(R.id.tv_time)).getText().toString());
    }
}
