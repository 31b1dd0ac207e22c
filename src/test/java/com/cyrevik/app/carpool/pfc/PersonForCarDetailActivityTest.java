package com.cyrevik.app.carpool.pfc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import backend.Backend;
import com.alibaba.fastjson.JSONObject;
import com.cyrevik.app.R;
import com.cyrevik.app.Screens;
import com.cyrevik.app.carpool.Passenger;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PersonForCarDetailActivityTest {
    static final String POSTS = "\"pfc\":["
            + "{\"id\":\"21\",\"infoid\":\"21\",\"member_id\":\"8\",\"telephone\":\"13900000021\",\"contacts\":\"周女士\",\"tips\":\"2人\",\"origin\":\"钟楼\",\"destination\":\"咸阳机场\","
            + "\"oname\":\"西安市钟楼\",\"dname\":\"咸阳国际机场\",\"olng\":\"108.948\",\"olat\":\"34.262\",\"dlng\":\"108.752\",\"dlat\":\"34.447\","
            + "\"departure\":\"1900000000\",\"description\":\"两个箱子\",\"top\":\"0\",\"avatar\":\"\"},"
            + "{\"id\":\"22\",\"infoid\":\"22\",\"member_id\":\"9\",\"contacts\":\"吴先生\",\"tips\":\"1人\",\"tag\":\"\",\"types\":\"1\",\"origin\":\"南门\","
            + "\"destination\":\"咸阳机场T3\",\"olng\":\"108.94\",\"olat\":\"34.25\",\"dlng\":\"108.753\",\"dlat\":\"34.446\",\"duration\":\"0\","
            + "\"departure\":\"1900000000\",\"top\":\"1\",\"avatar\":\"\"}]";
    private Backend backend;

    @After
    public void tearDown() {
        if (backend != null) backend.stop();
    }

    private PersonForCarDetailActivity open(String id) {
        return Robolectric.buildActivity(PersonForCarDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PersonForCarDetailActivity.class).putExtra("id", id)).setup().get();
    }

    /** A 人找车 post (the id its list puts) shows its route and details, and posts on the same route below it (not one going elsewhere), a topped one marked 置顶. */
    @Test
    public void showsThePostAndSameRoutePosts() throws Exception {
        backend = Screens.backend("{" + POSTS.replace("}]", "},{\"id\":\"23\",\"infoid\":\"23\",\"contacts\":\"郑先生\",\"origin\":\"钟楼\","
                + "\"destination\":\"上海虹桥\",\"olng\":\"108.948\",\"olat\":\"34.262\",\"dlng\":\"121.32\",\"dlat\":\"31.19\",\"top\":\"0\"}]") + "}");
        Passenger.signIn();
        PersonForCarDetailActivity screen = open("21");
        Screens.idleUntil("the recommendation", () -> Screens.texts(screen).contains("吴先生"));
        String shown = Screens.texts(screen);
        assertTrue(shown, shown.contains("周女士") && shown.contains("钟楼") && shown.contains("咸阳机场") && shown.contains("两个箱子"));
        assertTrue(shown, !shown.contains("郑先生"));
        assertTrue(shown, shown.indexOf("置顶") > shown.indexOf("周女士") && shown.indexOf("置顶") == shown.lastIndexOf("置顶")); // 吴先生's, topped
    }

    /** Someone else's post: 电话 opens the dialer with the poster's number; 举报 files a report of the chosen kind. */
    @Test
    public void callsAndReportsThePoster() throws Exception {
        backend = Screens.backend("{" + POSTS + ",\"reports\":[],"
                + "\"rptypes\":[{\"id\":\"3\",\"name\":\"虚假信息\",\"classify\":\"1\"},{\"id\":\"4\",\"name\":\"广告\",\"classify\":\"2\"}]}");
        Passenger.signIn();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        PersonForCarDetailActivity screen = open("21");
        Screens.idleUntil("the post", () -> Screens.texts(screen).contains("周女士"));
        screen.findViewById(R.id.tv_call).performClick();
        Screens.idleUntil("the dialer", () -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent dial = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13900000021", dial.getDataString());

        screen.findViewById(R.id.re_jubao).performClick();
        Screens.idleUntil("the report kinds", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().getListView() != null);
        AlertDialog kinds = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(1, kinds.getListView().getCount());
        shadowOf(kinds).clickOnItem(0);
        Screens.idleUntil("the report", () -> "举报成功".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject report = backend.data().getJSONArray("reports").getJSONObject(0);
        assertEquals("21", report.getString("info_id"));
        assertEquals("3", report.getString("type"));
    }

    /** The poster deletes their own post: it leaves the backend and the screen closes. */
    @Test
    public void posterDeletesOwnPost() throws Exception {
        backend = Screens.backend("{" + POSTS + "}");
        Passenger.signIn();
        com.cyrevik.app.ui.user.UserInfoCache.getInstance(RuntimeEnvironment.getApplication()).setUserInfo("fxid", "8");
        PersonForCarDetailActivity screen = open("21");
        Screens.idleUntil("the post", () -> Screens.texts(screen).contains("周女士"));
        screen.findViewById(R.id.btn_quxiao).performClick();
        Screens.idleUntil("the screen to close", screen::isFinishing);
        assertEquals(1, backend.data().getJSONArray("pfc").size());
        assertEquals("22", backend.data().getJSONArray("pfc").getJSONObject(0).getString("infoid"));
    }
}
