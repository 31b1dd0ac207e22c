package com.cyrevik.app.ui.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import backend.Backend;
import com.alibaba.fastjson.JSONObject;
import com.cyrevik.app.Account;
import com.cyrevik.app.R;
import com.cyrevik.app.Screens;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Apply to be an area agent (我的 > 代理 for a member who is not an agent; no extras). */
@RunWith(RobolectricTestRunner.class)
public class AgentApplicationActivityTest {
    private Backend backend;

    @After
    public void tearDown() {
        if (backend != null) backend.stop();
    }

    private AgentApplicationActivity open() throws Exception {
        backend = Screens.backend("{\"orders\":[],\"agent_grades\":["
                + "{\"grade\":\"1\",\"name\":\"县级代理\",\"old_price\":\"3000\",\"present_price\":\"1999\",\"gain_sharing\":\"30\"},"
                + "{\"grade\":\"2\",\"name\":\"市级代理\",\"old_price\":\"9000\",\"present_price\":\"6999\",\"gain_sharing\":\"40\"}]}");
        Account.signedIn("k61", "61", "unionid", "u61", "is_agent", "0");
        return Robolectric.buildActivity(AgentApplicationActivity.class).setup().get();
    }

    @Test
    public void applyForACityAgencyAndGoToTheOrder() throws Exception {
        AgentApplicationActivity screen = open();
        RecyclerView grades = screen.findViewById(R.id.recyclerView);
        Screens.idleUntil("the grades", () -> grades.getAdapter().getItemCount() == 2);
        grades.measure(0, 0);
        grades.layout(0, 0, 1080, 1920);
        assertTrue(Screens.texts(screen).contains("市级代理"));
        grades.getChildAt(1).findViewById(R.id.rb1).performClick();

        screen.findViewById(R.id.re_location).performClick();
        Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
        Intent place = new Intent().putExtra("Provincename", "浙江省").putExtra("CityName", "宁波市").putExtra("DistrictName", "鄞州区");
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, place);
        shadowOf(screen).clearNextStartedActivities(); // the pick is in the plain started list too
        ((EditText) screen.findViewById(R.id.et_name)).setText("王芳");
        ((EditText) screen.findViewById(R.id.et_number)).setText("13800138061");
        screen.findViewById(R.id.btn_publish).performClick();

        Screens.idleUntil("the order screen", () -> shadowOf(screen).peekNextStartedActivity() != null);
        assertEquals(AgentOrderActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        JSONObject agent = backend.data().getJSONArray("orders").getJSONObject(0);
        assertEquals("王芳", agent.getString("username"));
        assertEquals("浙江省 宁波市 鄞州区", agent.getString("area"));
        assertEquals("2", agent.getString("grade"));
    }

    /** A city name over five characters is only shortened on screen: the application keeps the whole name. */
    @Test
    public void aLongCityNameIsAppliedForWhole() throws Exception {
        AgentApplicationActivity screen = open();
        RecyclerView grades = screen.findViewById(R.id.recyclerView);
        Screens.idleUntil("the grades", () -> grades.getAdapter().getItemCount() == 2);
        screen.findViewById(R.id.re_location).performClick();
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("Provincename", "贵州省").putExtra("CityName", "黔东南苗族侗族自治州").putExtra("DistrictName", "凯里市"));
        shadowOf(screen).clearNextStartedActivities();
        ((EditText) screen.findViewById(R.id.et_name)).setText("王芳");
        ((EditText) screen.findViewById(R.id.et_number)).setText("13800138061");
        screen.findViewById(R.id.btn_publish).performClick();
        Screens.idleUntil("the order screen", () -> shadowOf(screen).peekNextStartedActivity() != null);
        assertEquals("贵州省 黔东南苗族侗族自治州 凯里市", backend.data().getJSONArray("orders").getJSONObject(0).getString("area"));
    }

    @Test
    public void anEmptyNameIsPointedOut() throws Exception {
        AgentApplicationActivity screen = open();
        ((EditText) screen.findViewById(R.id.et_number)).setText("13800138061");
        screen.findViewById(R.id.btn_publish).performClick();
        assertTrue(Screens.texts(ShadowDialog.getLatestDialog()).contains("姓名不能为空"));
        assertEquals(0, backend.data().getJSONArray("orders").size());
    }
}
