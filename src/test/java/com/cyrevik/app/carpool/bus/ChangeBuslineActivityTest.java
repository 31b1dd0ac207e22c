package com.cyrevik.app.carpool.bus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;
import backend.Backend;
import com.alibaba.fastjson.JSONObject;
import com.cyrevik.app.R;
import com.cyrevik.app.Screens;
import com.cyrevik.app.carpool.Passenger;
import com.cyrevik.app.carpool.comeon.ApplyCar;
import com.cyrevik.app.domain.Bus_bean;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The coach operator's lines, from his home (workbench 客车 > 车主主页 > 线路). */
@RunWith(RobolectricTestRunner.class)
public class ChangeBuslineActivityTest {
    private Backend backend;

    @org.junit.Before
    public void setUp() {
        com.cyrevik.app.AppConfig.accessToken = "t11";
    }

    @After
    public void tearDown() {
        if (backend != null) backend.stop();
    }

    /** The operator, member 11, whose device (token t11) is bound to him. */
    private static final String OPERATOR = "\"devices\":[{\"token\":\"t11\",\"member_id\":\"11\"}],\"coach_driver\":[{\"user_id\":\"11\",\"member_nickname\":\"冯师傅\",\"member_avatar\":\"\","
            + "\"coachtype\":\"大巴\",\"plates\":\"浙A·B100\"}]";

    /** Fills the line form (BusLineActivity or BusLineDetailActivity) with a route and a departure. */
    private static void route(android.app.Activity form) {
        ((TextView) form.findViewById(R.id.et_start)).setText("杭州汽车北站");
        ((TextView) form.findViewById(R.id.et_end)).setText("绍兴客运中心");
        ((TextView) form.findViewById(R.id.tv_time)).setText("08:30");
        ((TextView) form.findViewById(R.id.et_xctime)).setText("90");
        ((TextView) form.findViewById(R.id.et_money)).setText("35");
    }

    /** Applying to drive a 客车: the application (BusComeActivity's form, then the line) is audited and its line published under the applicant's id. */
    @Test
    public void coachApplicationPublishesItsLine() throws Exception {
        backend = Screens.backend("{\"audits\":[],\"coach_lines\":[],\"members\":[{\"member_id\":\"7\",\"password\":\"pw7\"}]}");
        Passenger.startApp("pw7");
        Bus_bean bus = new Bus_bean();
        bus.setName("冯师傅");
        bus.setMobile("13900000011");
        bus.setPlates("浙A·B100");
        bus.setCoachtype("大巴");
        BusLineActivity form = Robolectric.buildActivity(BusLineActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                BusLineActivity.class).putExtra("classtype", "1").putExtra("bus_bean", bus)).setup().get();
        route(form);
        form.findViewById(R.id.btn_publish).performClick();
        Screens.idleUntil("the applications page", () -> shadowOf(form).peekNextStartedActivity() != null);
        assertEquals(ApplyCar.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());
        assertEquals("线路发布成功", ShadowToast.getTextOfLatestToast());
        JSONObject line = backend.data().getJSONArray("coach_lines").getJSONObject(0);
        assertEquals("7", line.getString("user_id"));
        assertEquals("7", backend.data().getJSONArray("audits").getJSONObject(0).getString("user_id"));
        assertEquals("杭州汽车北站", line.getString("origin"));
    }

    /**
     * 车主主页 > 发布线路 opens the new-line form for this operator; the line is published under his id. Published without stops,
     * 线路 lists the run at its time, and its 编辑 (after pausing the run) opens the form with that time, no stops and 删除; its page
     * shows him as its driver, with his coach type.
     */
    @Test
    public void publishesALineFromTheHome() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        backend = Screens.backend("{" + OPERATOR + ",\"coach_lines\":[]}");
        BusHomeActivity home = Robolectric.buildActivity(BusHomeActivity.class).setup().get();
        Screens.idleUntil("the operator", () -> Screens.texts(home).contains("冯师傅"));
        home.findViewById(R.id.re_publish).performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(BusLineDetailActivity.class.getName(), open.getComponent().getClassName());

        BusLineDetailActivity form = Robolectric.buildActivity(BusLineDetailActivity.class, open).setup().get();
        route(form);
        form.findViewById(R.id.btn_publish).performClick();
        Screens.idleUntil("the line added", () -> "线路添加成功".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject line = backend.data().getJSONArray("coach_lines").getJSONObject(0);
        assertEquals("11", line.getString("user_id"));
        assertEquals("绍兴客运中心", line.getString("destination"));

        home.findViewById(R.id.re_line).performClick();
        ChangeBuslineActivity lines = Robolectric.buildActivity(ChangeBuslineActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        Screens.idleUntil("the run", () -> Screens.texts(lines).contains("暂停班次"));
        assertTrue(Screens.texts(lines), Screens.texts(lines).contains("08:30"));
        RecyclerView rows = (RecyclerView) lines.findViewById(R.id.recyclerView);
        rows.measure(0, 0);
        rows.layout(0, 0, 1080, 1920);
        rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_changeway).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        Screens.idleUntil("the form", () -> shadowOf(lines).peekNextStartedActivity() != null);
        BusLineDetailActivity edit = Robolectric.buildActivity(BusLineDetailActivity.class, shadowOf(lines).getNextStartedActivity()).setup().get();
        assertEquals(android.view.View.VISIBLE, edit.findViewById(R.id.tv_delete).getVisibility());
        assertEquals(0, ((android.widget.GridView) edit.findViewById(R.id.gridview)).getAdapter().getCount());
        assertEquals("08:30", ((TextView) edit.findViewById(R.id.tv_time)).getText().toString());

        BusDetailActivity page = Robolectric.buildActivity(BusDetailActivity.class, new Intent(app, BusDetailActivity.class)
                .putExtra("id", line.getString("id"))).setup().get(); // as 出行 > 客车 opens it
        Screens.idleUntil("its driver", () -> Screens.texts(page).contains("冯师傅"));
        assertTrue(Screens.texts(page), Screens.texts(page).contains("大巴"));
    }

    @Test
    public void stopsARunAfterTheRules() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        backend = Screens.backend("{" + OPERATOR + ","
                + "\"rules\":[{\"id\":\"105\",\"title\":\"停运须知\",\"content\":\"已购票乘客将全额退款\"}],"
                + "\"coach_lines\":[{\"id\":\"101\",\"user_id\":\"11\",\"origin\":\"杭州汽车北站\",\"destination\":\"绍兴客运中心\",\"dptime\":\"08:30\","
                + "\"operation\":\"1\",\"olng\":\"120.16\",\"olat\":\"30.31\",\"dlng\":\"120.58\",\"dlat\":\"30.01\",\"waystation\":[]}]}");
        BusHomeActivity home = Robolectric.buildActivity(BusHomeActivity.class).setup().get();
        Screens.idleUntil("the operator", () -> Screens.texts(home).contains("冯师傅"));
        home.findViewById(R.id.re_line).performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals("11", open.getStringExtra("user_id"));

        ChangeBuslineActivity lines = Robolectric.buildActivity(ChangeBuslineActivity.class, open).setup().get();
        Screens.idleUntil("the runs", () -> Screens.texts(lines).contains("暂停班次"));
        assertTrue(Screens.texts(lines).contains("杭州汽车北站"));
        RecyclerView rows = (RecyclerView) lines.findViewById(R.id.recyclerView);
        rows.measure(0, 0);
        rows.layout(0, 0, 1080, 1920);
        rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_goway).performClick();
        Screens.idleUntil("the rules", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog rules = ShadowDialog.getLatestDialog();
        assertEquals("已购票乘客将全额退款", ((android.widget.TextView) rules.findViewById(R.id.tv_content)).getText().toString());
        rules.findViewById(R.id.btn_left).performClick();
        Screens.idleUntil("the run stopped", () -> Screens.texts(lines).contains("恢复班次"));
        assertEquals("0", backend.data().getJSONArray("coach_lines").getJSONObject(0).getString("operation"));
    }

    /** 线路 (as his home opens it) holding his paused run 101, once listed. */
    private ActivityController<ChangeBuslineActivity> linesWithAPausedRun() throws Exception {
        backend = Screens.backend("{" + OPERATOR + ",\"coach_lines\":[{\"id\":\"101\",\"user_id\":\"11\",\"origin\":\"杭州汽车北站\","
                + "\"destination\":\"绍兴客运中心\",\"dptime\":\"08:30\",\"operation\":\"0\",\"olng\":\"120.16\",\"olat\":\"30.31\",\"dlng\":\"120.58\","
                + "\"dlat\":\"30.01\",\"waystation\":[\"\"],\"waytime\":\"90\",\"wayprice\":\"35\"}]}");
        ActivityController<ChangeBuslineActivity> lines = Robolectric.buildActivity(ChangeBuslineActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ChangeBuslineActivity.class).putExtra("user_id", "11")).setup();
        Screens.idleUntil("the run", () -> Screens.texts(lines.get()).contains("恢复班次"));
        return lines;
    }

    /** The form 编辑 opens on the first run of 线路. */
    private static BusLineDetailActivity edit(ChangeBuslineActivity lines) {
        RecyclerView rows = (RecyclerView) lines.findViewById(R.id.recyclerView);
        rows.measure(0, 0);
        rows.layout(0, 0, 1080, 1920);
        rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_changeway).performClick();
        return Robolectric.buildActivity(BusLineDetailActivity.class, shadowOf(lines).getNextStartedActivity()).setup().get();
    }

    /** A run edited (编辑, a new time) is that run changed: back on 线路 it is listed once, at the new time. */
    @Test
    public void editingARunChangesIt() throws Exception {
        ActivityController<ChangeBuslineActivity> lines = linesWithAPausedRun();
        BusLineDetailActivity form = edit(lines.get());
        ((TextView) form.findViewById(R.id.tv_time)).setText("09:10");
        form.findViewById(R.id.btn_publish).performClick();
        Screens.idleUntil("the run saved", () -> "线路信息修改成功".equals(ShadowToast.getTextOfLatestToast()));
        lines.pause().resume();
        Screens.idleUntil("the run at its new time", () -> Screens.texts(lines.get()).contains("09:10") && Screens.answered());
        String shown = Screens.texts(lines.get());
        assertTrue(shown, !shown.contains("08:30") && shown.indexOf("杭州汽车北站") == shown.lastIndexOf("杭州汽车北站"));
    }

    /** 删除 in a run's form removes it: back on 线路 it is listed no more. */
    @Test
    public void deletedRunIsListedNoMore() throws Exception {
        ActivityController<ChangeBuslineActivity> lines = linesWithAPausedRun();
        edit(lines.get()).findViewById(R.id.tv_delete).performClick();
        Screens.idleUntil("the run deleted", () -> "线路删除成功".equals(ShadowToast.getTextOfLatestToast()));
        lines.pause().resume();
        Screens.idleUntil("线路 reloaded", () -> !Screens.texts(lines.get()).contains("杭州汽车北站") && Screens.answered());
        assertTrue(backend.data().getJSONArray("coach_lines").isEmpty());
    }

    /** 编辑 on a running run, confirmed while the network is gone: 线路 stays open, no form opens. */
    @Test
    public void editingARunWithoutNetworkKeepsTheLines() throws Exception {
        backend = Screens.backend("{" + OPERATOR + ",\"coach_lines\":[{\"id\":\"101\",\"user_id\":\"11\",\"origin\":\"杭州汽车北站\","
                + "\"destination\":\"绍兴客运中心\",\"dptime\":\"08:30\",\"operation\":\"1\",\"olng\":\"120.16\",\"olat\":\"30.31\",\"dlng\":\"120.58\","
                + "\"dlat\":\"30.01\",\"waystation\":[]}]}");
        ChangeBuslineActivity lines = Robolectric.buildActivity(ChangeBuslineActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ChangeBuslineActivity.class).putExtra("user_id", "11")).setup().get();
        Screens.idleUntil("the run", () -> Screens.texts(lines).contains("暂停班次"));
        RecyclerView rows = (RecyclerView) lines.findViewById(R.id.recyclerView);
        rows.measure(0, 0);
        rows.layout(0, 0, 1080, 1920);
        rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_changeway).performClick();
        Screens.offline(backend);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        Screens.idleUntil("the request to fail", Screens::answered);
        assertTrue(!lines.isFinishing() && Screens.texts(lines).contains("杭州汽车北站"));
        assertEquals(null, shadowOf(lines).getNextStartedActivity());
    }
}
