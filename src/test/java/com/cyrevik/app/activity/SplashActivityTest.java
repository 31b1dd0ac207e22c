package com.cyrevik.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import backend.Backend;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cyrevik.app.AppConfig;
import com.cyrevik.app.Screens;
import com.cyrevik.app.carpool.DriverActiivity;
import com.cyrevik.app.ui.MainActivity;
import com.cyrevik.app.ui.user.TypeListCache;
import com.cyrevik.app.ui.user.UserInfoCache;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    private Backend backend;
    private Application app;

    @Before
    public void setUp() throws Exception {
        Screens.clearCaches();
        backend = Screens.backend(new String(Files.readAllBytes(Paths.get("stubs/backend/sample-data.json")), "UTF-8"));
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private Intent launch() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        Screens.idleUntil("the next screen", () -> shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void launcherRegistersTheDeviceAndOpensMain() {
        Intent next = launch();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        JSONObject device = backend.data().getJSONArray("devices").getJSONObject(0);
        assertEquals(AppConfig.accessToken, device.getString("token"));
        assertEquals(UserInfoCache.getInstance(app).getUserInfo("imei"), device.getString("deviceid"));
        assertEquals("Android", device.getString("platform"));
        assertTrue(UserInfoCache.getInstance(app).getUserInfo("cates").contains("顺风车"));
    }

    /** Starting the app with the server out of reach: no device token comes back, and the splash still moves on to Main. */
    @Test
    public void withoutTheServerTheLauncherStillOpensMain() {
        Screens.offline(backend);
        Intent next = launch();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    /** An admitted driver (member 5, this device bound to him) lands on the workbench with his running trip and the service he started. */
    @Test
    public void admittedDriverLandsOnTheWorkbenchWithTheRunningTrip() {
        driverOnThisDevice();
        backend.data().put("edc_current", JSON.parseArray("[{\"info_id\":7,\"user_id\":\"5\",\"status\":\"1\",\"origin\":\"西湖文化广场\",\"destination\":\"宁波南站\"}]"));

        Intent next = launch();
        assertEquals(DriverActiivity.class.getName(), next.getComponent().getClassName());
        assertEquals("edc", next.getStringExtra("cate"));
        assertEquals("txi", next.getStringExtra("startservername"));
        assertTrue(TypeListCache.getInstance(app).getcurrenList().contains("edc"));
    }

    /** Per member: another driver's trip and started service are not his; the workbench opens without a trip or service. */
    @Test
    public void anotherDriversTripAndServiceAreNotHis() {
        driverOnThisDevice();
        backend.data().put("edc_current", JSON.parseArray("[{\"info_id\":7,\"user_id\":\"9\",\"status\":\"1\",\"origin\":\"西湖文化广场\",\"destination\":\"宁波南站\"}]"));
        backend.data().getJSONArray("txi_service").getJSONObject(1).put("status", "0");

        Intent next = launch();
        assertEquals(DriverActiivity.class.getName(), next.getComponent().getClassName());
        assertEquals(null, next.getStringExtra("cate"));
        assertEquals(null, next.getStringExtra("startservername"));
    }

    /** Signed in as member 5, a 顺风车 driver, on the device d5 bound to him; he started 出租车 service, member 9 快车. */
    private void driverOnThisDevice() {
        UserInfoCache user = UserInfoCache.getInstance(app);
        user.setBooleanValue("login", true);
        user.setBooleanValue("bind", true);
        user.setUserInfo("fxid", "5");
        user.setUserInfo("key", "k5");
        user.setUserInfo("imei", "d5");
        user.setUserInfo("mobile_bind", "1");
        TypeListCache.getInstance(app).saveenterList(Collections.singletonList("edc"));
        backend.data().put("enter", JSON.parseArray("[{\"name\":\"edc\",\"value\":\"1\"}]"));
        backend.data().put("devices", JSON.parseArray("[{\"deviceid\":\"d5\",\"member_id\":\"5\"}]"));
        backend.data().put("cvu_service", JSON.parseArray("[{\"user_id\":\"9\",\"status\":\"1\",\"cate\":\"cvu\"}]"));
        backend.data().put("txi_service", JSON.parseArray("[{\"user_id\":\"9\",\"status\":\"0\"},{\"user_id\":\"5\",\"status\":\"1\",\"cate\":\"txi\"}]"));
        backend.data().put("cdd_service", JSON.parseArray("[]"));
    }
}
