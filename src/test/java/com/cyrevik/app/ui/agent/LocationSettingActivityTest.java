package com.cyrevik.app.ui.agent;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.RadioGroup;
import backend.Backend;
import com.alibaba.fastjson.JSONObject;
import com.cyrevik.app.Account;
import com.cyrevik.app.R;
import com.cyrevik.app.Screens;
import com.cyrevik.app.ui.advertisting.PushDialogActivity;
import com.cyrevik.app.ui.user.UserInfoCache;
import com.cyrevik.app.wheelview.WheelView;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The agent sets the agency's location from the area picker (agent centre > 位置设置, no extras). */
@RunWith(RobolectricTestRunner.class)
public class LocationSettingActivityTest {
    private Backend backend;

    @After
    public void tearDown() {
        if (backend != null) backend.stop();
    }

    @Test
    public void pickTheAgencyAreaAndSaveIt() throws Exception {
        backend = Screens.backend("{\"agent_locations\":[]}");
        UserInfoCache user = Account.signedIn("k111", "111", "unionid", "u111");
        LocationSettingActivity screen = Robolectric.buildActivity(LocationSettingActivity.class).setup().get();
        screen.findViewById(R.id.re_location).performClick();
        Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("Provincename", "浙江省")
                .putExtra("CityName", "宁波市").putExtra("DistrictName", "鄞州区")
                .putExtra("id1", "11").putExtra("id2", "1102").putExtra("id3", "110212"));
        screen.findViewById(R.id.btn_publish).performClick();
        Screens.idleUntil("the saved location", screen::isFinishing);
        JSONObject place = backend.data().getJSONArray("agent_locations").getJSONObject(0);
        assertEquals("浙江", place.getString("provincename"));
        assertEquals("110212", place.getString("areaid"));
        assertEquals("1", place.getString("location_type"));
        assertEquals("宁波市", user.getUserInfo("cityset"));
    }

    /** 定位 reopened (its saved names only) asks for their ids, and 提交 saves the place again with them. */
    @Test
    public void aReopenedLocationIsSavedAgainWithItsIds() throws Exception {
        // 鼓楼区 is a district of 南京市 and of 徐州市: the one picked is 徐州市's
        String areas = "[{\"name\":\"江苏省\",\"code\":\"320000\",\"sub\":[{\"name\":\"南京市\",\"code\":\"320100\",\"sub\":"
                + "[{\"name\":\"鼓楼区\",\"code\":\"320106\"}]},{\"name\":\"徐州市\",\"code\":\"320300\",\"sub\":"
                + "[{\"name\":\"鼓楼区\",\"code\":\"320302\"}]}]},{\"name\":\"浙江省\",\"code\":\"330000\",\"sub\":"
                + "[{\"name\":\"杭州市\",\"code\":\"330100\",\"sub\":[{\"name\":\"西湖区\",\"code\":\"330106\"}]}]},"
                + "{\"name\":\"香港特别行政区\",\"code\":\"810000\",\"sub\":[]},{\"name\":\"澳门特别行政区\",\"code\":\"820000\",\"sub\":[]}]";
        backend = Screens.backend("{\"areas\":" + areas + ",\"agent_locations\":[]}");
        Account.signedIn("k111", "111", "unionid", "u111", "jsons", "{\"code\":200,\"datas\":" + areas + "}");
        LocationSettingActivity screen = Robolectric.buildActivity(LocationSettingActivity.class).setup().get();
        screen.findViewById(R.id.re_location).performClick();
        Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
        PushDialogActivity wheels = Robolectric.buildActivity(PushDialogActivity.class, picker).setup().get();
        ((WheelView) wheels.findViewById(R.id.id_city)).setCurrentItem(1);
        wheels.findViewById(R.id.tv_sure).performClick();
        shadowOf(screen).receiveResult(picker, shadowOf(wheels).getResultCode(), shadowOf(wheels).getResultIntent());
        screen.findViewById(R.id.btn_publish).performClick();
        Screens.idleUntil("the saved location", screen::isFinishing);

        LocationSettingActivity reopened = Robolectric.buildActivity(LocationSettingActivity.class).setup().get();
        Screens.idleUntil("the ids of the saved place", Screens::answered);
        reopened.findViewById(R.id.btn_publish).performClick();
        Screens.idleUntil("the location saved again", reopened::isFinishing);
        JSONObject place = backend.data().getJSONArray("agent_locations").getJSONObject(1);
        assertEquals("320000/320300/320302", place.getString("provinceid") + "/" + place.getString("cityid") + "/" + place.getString("areaid"));
    }

    /** 当前位置 after a picked area: a located place whose ids aren't found is not saved under the picked area's ids. */
    @Test
    public void aLocatedPlaceIsNotSavedWithThePickedAreasIds() throws Exception {
        backend = Screens.backend("{\"areas\":[{\"name\":\"浙江省\",\"code\":\"330000\",\"sub\":[{\"name\":\"杭州市\",\"code\":\"330100\",\"sub\":"
                + "[{\"name\":\"西湖区\",\"code\":\"330106\"}]}]}],\"agent_locations\":[],\"pois\":[{\"title\":\"钟楼\",\"snippet\":\"东大街\","
                + "\"province\":\"陕西省\",\"city\":\"西安市\",\"adname\":\"碑林区\",\"lng\":108.947,\"lat\":34.261}]}");
        Account.signedIn("k111", "111", "unionid", "u111");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(34.261);
        here.setLongitude(108.947);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        LocationSettingActivity screen = Robolectric.buildActivity(LocationSettingActivity.class).setup().get();
        screen.findViewById(R.id.re_location).performClick();
        Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("Provincename", "浙江省")
                .putExtra("CityName", "杭州市").putExtra("DistrictName", "西湖区")
                .putExtra("id1", "330000").putExtra("id2", "330100").putExtra("id3", "330106"));
        ((RadioGroup) screen.findViewById(R.id.radiogroup)).check(R.id.rb2);
        Screens.idleUntil("the located place and its id lookup", () -> Screens.texts(screen).contains("碑林区") && Screens.answered());
        screen.findViewById(R.id.btn_publish).performClick();
        Screens.idleUntil("the submit", Screens::answered);
        assertEquals(0, backend.data().getJSONArray("agent_locations").size());
    }
}
