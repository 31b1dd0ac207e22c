package com.cyrevik.app.carpool.gfc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import backend.Backend;
import com.cyrevik.app.R;
import com.cyrevik.app.Screens;
import com.cyrevik.app.carpool.Passenger;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GoodsForCarDetailTest {
    private Backend backend;

    @After
    public void tearDown() {
        if (backend != null) backend.stop();
    }

    /** A 货找车 post (the id its list puts) with its route, a post to the same place, and 电话 to its poster. */
    @Test
    public void showsTheCargoPostAndCallsItsPoster() throws Exception {
        backend = Screens.backend("{\"gfc\":["
                + "{\"id\":\"81\",\"infoid\":\"81\",\"member_id\":\"9\",\"telephone\":\"13900000081\",\"contacts\":\"冯老板\",\"tips\":\"2吨\",\"tag\":\"\",\"types\":\"7\","
                + "\"origin\":\"纺织城\",\"destination\":\"咸阳北站\",\"olng\":\"109.06\",\"olat\":\"34.27\",\"dlng\":\"108.71\",\"dlat\":\"34.36\","
                + "\"departure\":\"1900000000\",\"description\":\"建材\",\"top\":\"0\",\"avatar\":\"\",\"duration\":\"0\"},"
                + "{\"id\":\"82\",\"infoid\":\"82\",\"member_id\":\"10\",\"contacts\":\"卫女士\",\"tips\":\"1吨\",\"tag\":\"\",\"types\":\"7\","
                + "\"origin\":\"三桥\",\"destination\":\"咸阳北站东\",\"olng\":\"108.85\",\"olat\":\"34.28\",\"dlng\":\"108.712\",\"dlat\":\"34.361\","
                + "\"departure\":\"1900000000\",\"top\":\"0\",\"avatar\":\"\",\"duration\":\"0\"}]}");
        Passenger.signIn();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        GoodsForCarDetail screen = Robolectric.buildActivity(GoodsForCarDetail.class,
                new Intent(RuntimeEnvironment.getApplication(), GoodsForCarDetail.class).putExtra("id", "81")).setup().get();
        Screens.idleUntil("the same-place post", () -> Screens.texts(screen).contains("卫女士"));
        String shown = Screens.texts(screen);
        assertTrue(shown, shown.contains("冯老板") && shown.contains("纺织城") && shown.contains("建材"));

        screen.findViewById(R.id.tv_call).performClick();
        Screens.idleUntil("the dialer", () -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent dial = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13900000081", dial.getDataString());
    }

    /** With a map app on the phone and the network down: 起点导航 on a post that could not load says so (it closed the app). */
    @Test
    public void navigationOnAPostNotLoadedIsTold() throws Exception {
        backend = Screens.backend("{}");
        Screens.offline(backend); // no network: the post never comes
        Passenger.signIn();
        android.content.pm.PackageInfo amap = new android.content.pm.PackageInfo();
        amap.packageName = "com.autonavi.minimap";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(amap);
        GoodsForCarDetail screen = Robolectric.buildActivity(GoodsForCarDetail.class,
                new Intent(RuntimeEnvironment.getApplication(), GoodsForCarDetail.class).putExtra("id", "81")).setup().get();
        screen.findViewById(R.id.tv_startNav).performClick();
        Screens.idleUntil("the tap answered", () -> ShadowToast.showedToast("地图加载失败"));
        assertEquals(null, shadowOf(screen).getNextStartedActivity());
    }
}
