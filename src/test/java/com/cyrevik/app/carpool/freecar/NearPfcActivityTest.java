package com.cyrevik.app.carpool.freecar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.ListView;
import android.widget.TextView;
import backend.Backend;
import com.alibaba.fastjson.JSONObject;
import com.cyrevik.app.R;
import com.cyrevik.app.Screens;
import com.cyrevik.app.carpool.DriverActiivity;
import com.cyrevik.app.carpool.Passenger;
import com.cyrevik.app.carpool.pfc.PerSonForCarActivity;
import com.cyrevik.app.map.AddressBean;
import com.cyrevik.app.ui.user.UserInfoCache;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Workbench > 附近人找车: passengers looking for a car near the driver. */
@RunWith(RobolectricTestRunner.class)
public class NearPfcActivityTest {
    private Backend backend;

    @After
    public void tearDown() {
        if (backend != null) backend.stop();
    }

    /** Listed near the driver: seeded passengers and a 人找车 post just made in the app, whose call dials its poster. */
    @Test
    public void listsPassengersNearTheDriver() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        backend = Screens.backend("{" + Passenger.BOUND + ",\"price\":[{\"cates\":\"1\",\"price\":\"5\"}],\"edc_current\":[],"
                + "\"pfc_conf\":{\"zoom\":\"15\",\"maxdistance\":\"5000\"},\"pfc\":["
                + "{\"id\":\"91\",\"cate\":\"1\",\"types\":\"1\",\"olng\":\"120.131\",\"olat\":\"30.261\",\"dlng\":\"121.55\",\"dlat\":\"29.87\","
                + "\"origin\":\"文三路\",\"destination\":\"宁波东站\",\"contacts\":\"吴女士\",\"avatar\":\"\",\"tips\":\"2人\",\"tag\":\"\",\"top\":\"0\","
                + "\"departure\":\"1893456000\",\"price\":\"0\",\"duration\":\"0\"},"
                + "{\"id\":\"92\",\"cate\":\"1\",\"types\":\"1\",\"olng\":\"121.0\",\"olat\":\"31.0\",\"dlng\":\"121.4\",\"dlat\":\"31.2\","
                + "\"origin\":\"远处\",\"destination\":\"上海\",\"contacts\":\"郑先生\",\"avatar\":\"\",\"tips\":\"1人\",\"tag\":\"\",\"top\":\"0\","
                + "\"departure\":\"1893456000\",\"price\":\"0\",\"duration\":\"0\"}]}");
        Passenger.signInBound();
        PerSonForCarActivity post = Robolectric.buildActivity(PerSonForCarActivity.class, new Intent(app, PerSonForCarActivity.class)).setup().get();
        post.findViewById(R.id.et_start).performClick();
        shadowOf(post).receiveResult(shadowOf(post).getNextStartedActivity(), 0, new Intent().putExtra("data", new AddressBean(120.132, 30.262, "文二路", "", "")));
        ((TextView) post.findViewById(R.id.et_end)).setText("杭州东站");
        ((TextView) post.findViewById(R.id.tv_time)).setText("2030-05-01 08:30");
        post.findViewById(R.id.btn_publish).performClick();
        Screens.idleUntil("the post kept", () -> shadowOf(post).peekNextStartedActivity() != null);
        shadowOf(app).clearNextStartedActivities(); // its cashier
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(30.26);
        here.setLongitude(120.13);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        UserInfoCache.getInstance(app).setUserInfo("drivercates", "{\"code\":0,\"data\":[{\"name\":\"edc\",\"value\":\"1\",\"names\":\"顺风车\"}]}");
        DriverActiivity workbench = Robolectric.buildActivity(DriverActiivity.class,
                new Intent(app, DriverActiivity.class).putExtra("startservername", "")).setup().get();
        Screens.idleUntil("the workbench", () -> Screens.texts(workbench).contains("附近人找车"));
        workbench.findViewById(R.id.rl_nearpfc).performClick();
        Intent near = shadowOf(app).getNextStartedActivity();
        assertEquals(NearPfcActivity.class.getName(), near.getComponent().getClassName());

        NearPfcActivity page = Robolectric.buildActivity(NearPfcActivity.class, near).setup().get();
        Screens.idleUntil("the passengers", () -> Screens.texts(page).contains("宁波东站"));
        String shown = Screens.texts(page);
        assertTrue(shown, shown.contains("吴女士") && shown.contains("文三路") && shown.contains("文二路"));

        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        ListView list = page.findViewById(R.id.listview);
        int row = 0;
        while (!"文二路".equals(((JSONObject) list.getAdapter().getItem(row)).getString("origin"))) row++;
        list.getAdapter().getView(row, null, list).findViewById(R.id.tv_call).performClick();
        Screens.idleUntil("the dialer", () -> shadowOf(page).peekNextStartedActivity() != null);
        assertEquals("tel:13800000007", shadowOf(page).getNextStartedActivity().getDataString());
    }

    /** A start picked in 在哪儿 lists the passengers nearest it first. */
    @Test
    public void aPickedStartListsThePassengersNearIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        backend = Screens.backend("{" + Passenger.BOUND + ",\"pfc_conf\":{\"zoom\":\"15\",\"maxdistance\":\"5000\"},\"pfc\":["
                + "{\"id\":\"91\",\"cate\":\"1\",\"types\":\"1\",\"olng\":\"120.131\",\"olat\":\"30.261\",\"dlng\":\"121.55\",\"dlat\":\"29.87\","
                + "\"origin\":\"文三路\",\"destination\":\"宁波东站\",\"contacts\":\"吴女士\",\"avatar\":\"\",\"tips\":\"2人\",\"tag\":\"\",\"top\":\"0\","
                + "\"departure\":\"1893456000\",\"price\":\"0\",\"duration\":\"0\"},"
                + "{\"id\":\"92\",\"cate\":\"1\",\"types\":\"1\",\"olng\":\"121.321\",\"olat\":\"31.195\",\"dlng\":\"121.4\",\"dlat\":\"31.2\","
                + "\"origin\":\"虹桥站\",\"destination\":\"外滩\",\"contacts\":\"郑先生\",\"avatar\":\"\",\"tips\":\"1人\",\"tag\":\"\",\"top\":\"0\","
                + "\"departure\":\"1893456000\",\"price\":\"0\",\"duration\":\"0\"}]}");
        Passenger.signInBound();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(30.26);
        here.setLongitude(120.13);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        NearPfcActivity page = Robolectric.buildActivity(NearPfcActivity.class).setup().get();
        ListView list = page.findViewById(R.id.listview);
        Screens.idleUntil("the passengers near the driver", () -> list.getAdapter().getCount() - list.getFooterViewsCount() == 2 && Screens.answered());
        assertEquals("文三路", ((JSONObject) list.getAdapter().getItem(0)).getString("origin"));

        page.findViewById(R.id.et_start).performClick();
        shadowOf(page).receiveResult(shadowOf(page).getNextStartedActivity(), 0,
                new Intent().putExtra("data", new AddressBean(121.32, 31.194, "虹桥站", "", "上海市闵行区申贵路")));
        Screens.idleUntil("the passengers near the picked start", () -> "虹桥站".equals(((JSONObject) list.getAdapter().getItem(0)).getString("origin")));
    }
}
