package com.cyrevik.app.carpool.bus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import backend.Backend;
import com.cyrevik.app.R;
import com.cyrevik.app.Screens;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The coach operator's lines, from his home (workbench 客车 > 车主主页 > 线路). */
@RunWith(RobolectricTestRunner.class)
public class ChangeBuslineActivityTest {
    private Backend backend;

    @After
    public void tearDown() {
        if (backend != null) backend.stop();
    }

    @Test
    public void stopsARunAfterTheRules() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        backend = Screens.backend("{\"coach_driver\":[{\"user_id\":\"11\",\"member_nickname\":\"冯师傅\",\"member_avatar\":\"\",\"coachtype\":\"大巴\",\"plates\":\"浙A·B100\"}],"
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
}
