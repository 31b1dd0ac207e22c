package com.cyrevik.app.carpool.acutill;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PoliceActivityTest {
    private Backend backend;

    @After
    public void tearDown() {
        if (backend != null) backend.stop();
    }

    /** 报警 on the running trip: the passenger sets an emergency contact, then raises the alert for the trip. */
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

    /** From the app's start: 出行 > 报警 (no trip passed) takes the running trip of the member the device is bound to. */
    @Test
    public void theAlertIsForTheBoundMembersRunningTrip() throws Exception {
        backend = Screens.backend("{\"members\":[{\"member_id\":\"7\",\"password\":\"pw7\"},{\"member_id\":\"9\",\"password\":\"pw9\"}],"
                + "\"cvu_current\":[{\"info_id\":\"21\",\"member_id\":\"9\",\"cates\":\"4\",\"status\":\"1\",\"origin\":\"鼓楼\",\"destination\":\"咸阳机场\"},"
                + "{\"info_id\":\"22\",\"member_id\":\"7\",\"cates\":\"4\",\"status\":\"2\",\"origin\":\"钟楼\",\"destination\":\"西安北站\"}],"
                + "\"txi_current\":[{\"info_id\":\"23\",\"member_id\":\"7\",\"cates\":\"8\",\"status\":\"1\",\"origin\":\"小寨\",\"destination\":\"大雁塔\"}],"
                + "\"police_alerts\":[]}");
        Passenger.startApp("pw7");
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(34.26);
        here.setLongitude(108.94);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        PoliceActivity screen = Robolectric.buildActivity(PoliceActivity.class).setup().get();
        // 分享行程 answers 暂无行程 until the trip is loaded (after the location fix); then it shows the trip
        Screens.idleUntil("the trip to share", () -> {
            screen.findViewById(R.id.rl_share).performClick();
            return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
        });
        assertTrue(Screens.texts(ShadowDialog.getLatestDialog()).contains("大雁塔"));
        assertTrue(Screens.texts(ShadowDialog.getLatestDialog()).contains("小寨"));
        ShadowDialog.getLatestDialog().dismiss();
        screen.findViewById(R.id.rl_police).performClick();
        assertEquals("23", shadowOf(screen).getNextStartedActivity().getStringExtra("id"));
    }

    /** A changed contact replaces the member's one; 报警 reopened shows the new number. */
    @Test
    public void aChangedContactIsTheOneShownWhenReopened() throws Exception {
        backend = Screens.backend("{\"emergency_contacts\":[{\"contact_id\":\"1\",\"member_id\":\"7\",\"mobile\":\"13700000001\"}]}");
        Passenger.signIn();
        PoliceActivity screen = Robolectric.buildActivity(PoliceActivity.class).setup().get();
        Screens.idleUntil("the saved contact", () -> "13700000001".equals(((EditText) screen.findViewById(R.id.et_tel)).getText().toString()));
        ((EditText) screen.findViewById(R.id.et_tel)).setText("13700000002");
        screen.findViewById(R.id.tv_chage).performClick();
        Screens.idleUntil("the contact to be saved", () -> "紧急联系人保存成功!".equals(ShadowToast.getTextOfLatestToast()));

        PoliceActivity again = Robolectric.buildActivity(PoliceActivity.class).setup().get();
        Screens.idleUntil("the new contact", () -> "13700000002".equals(((EditText) again.findViewById(R.id.et_tel)).getText().toString()));
        assertEquals(1, backend.data().getJSONArray("emergency_contacts").size());
    }

    /** Rules of 报警: the contact is saved only as an 11-digit number; sharing and the alert need a trip. */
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

    /** 报警 on the running trip while the network is gone: the alert panel says the alert was not sent. */
    @Test
    public void anAlertThatFailsIsToldToThePassenger() throws Exception {
        backend = Screens.backend("{\"emergency_contacts\":[],\"police_alerts\":[]}");
        Passenger.signIn();
        PoliceActivity screen = Robolectric.buildActivity(PoliceActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PoliceActivity.class).putExtra("id", "4").putExtra("cate", "4")
                        .putExtra("origin", "钟楼").putExtra("destination", "西安北站")).setup().get();
        Screens.idleUntil("the contact", Screens::answered);
        screen.findViewById(R.id.rl_police).performClick();
        Screens.offline(backend);
        StartPoliceActivity panel = Robolectric.buildActivity(StartPoliceActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        Screens.idleUntil("the alert to fail", Screens::answered);
        assertEquals("报警信息发送失败，请直接拨打电话报警", ShadowToast.getTextOfLatestToast());
    }
}
