package com.cyrevik.app.ui.agent;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import backend.Backend;
import com.alibaba.fastjson.JSONObject;
import com.cyrevik.app.Account;
import com.cyrevik.app.R;
import com.cyrevik.app.Screens;
import com.cyrevik.app.ui.user.UserInfoCache;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** G9: the agent sets the agency's location from the area picker (agent centre > 位置设置, no extras). */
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
}
