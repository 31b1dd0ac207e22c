package com.cyrevik.app.carpool.acutill;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import backend.Backend;
import com.alibaba.fastjson.JSONObject;
import com.cyrevik.app.R;
import com.cyrevik.app.Screens;
import com.cyrevik.app.carpool.Passenger;
import static org.junit.Assert.assertFalse;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PoliceActivityTest {
    private Backend backend;

    @After
    public void tearDown() {
        if (backend != null) backend.stop();
    }

    /** T9: 报警 on the running trip: the passenger sets an emergency contact, then raises the alert for the trip. */
    @Test
    public void passengerSetsAContactAndRaisesAnAlertForTheTrip() throws Exception {
        backend = Screens.backend("{\"emergency_contacts\":[],\"police_alerts\":[]}");
        Passenger.signIn();
        // as CvuDetailActivty's 报警 opens it
        PoliceActivity screen = Robolectric.buildActivity(PoliceActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PoliceActivity.class).putExtra("id", "4").putExtra("cate", "4")
                        .putExtra("origin", "钟楼").putExtra("destination", "西安北站")).setup().get();
        ((EditText) screen.findViewById(R.id.et_tel)).setText("13700000001");
        screen.findViewById(R.id.tv_chage).performClick();
        Screens.idleUntil("the contact to be saved", () -> "紧急联系人保存成功!".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject contact = backend.data().getJSONArray("emergency_contacts").getJSONObject(0);
        assertEquals("7", contact.getString("member_id"));
        assertEquals("13700000001", contact.getString("mobile"));

        screen.findViewById(R.id.rl_police).performClick();
        Intent alert = shadowOf(screen).getNextStartedActivity();
        assertEquals(StartPoliceActivity.class.getName(), alert.getComponent().getClassName());
        StartPoliceActivity panel = Robolectric.buildActivity(StartPoliceActivity.class, alert).setup().get();
        Screens.idleUntil("the alert answer", () -> Screens.texts(panel).contains("请保持电话畅通"));
        assertTrue(Screens.texts(panel).contains("平台客服正在处理\n请保持电话畅通"));
        assertEquals("4", backend.data().getJSONArray("police_alerts").getJSONObject(0).getString("tinerariesid"));
    }

    /** Rules of T9: the contact is saved only as an 11-digit number; sharing and the alert need a trip. */
    @Test
    public void contactNeedsElevenDigitsAndTheAlertNeedsATrip() throws Exception {
        backend = Screens.backend("{\"emergency_contacts\":[{\"contact_id\":\"1\",\"member_id\":\"7\",\"mobile\":\"13700000001\"}]}");
        Passenger.signIn();
        // as the 出行 tab's 一键报警 opens it: no trip passed, none located yet
        PoliceActivity screen = Robolectric.buildActivity(PoliceActivity.class).setup().get();
        Screens.idleUntil("the saved contact", () -> "13700000001".equals(((EditText) screen.findViewById(R.id.et_tel)).getText().toString()));
        assertFalse(screen.findViewById(R.id.tv_chage).isEnabled());
        ((EditText) screen.findViewById(R.id.et_tel)).setText("1370000000");
        assertFalse(screen.findViewById(R.id.tv_chage).isEnabled());
        ((EditText) screen.findViewById(R.id.et_tel)).setText("13700000002");
        assertTrue(screen.findViewById(R.id.tv_chage).isEnabled());

        screen.findViewById(R.id.rl_police).performClick();
        assertEquals("暂无行程", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(screen).getNextStartedActivity());
    }
}
