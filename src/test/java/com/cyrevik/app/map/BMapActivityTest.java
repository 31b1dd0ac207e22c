package com.cyrevik.app.map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import backend.Backend;
import com.cyrevik.app.Account;
import com.cyrevik.app.R;
import com.cyrevik.app.Screens;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Pick a place on the map (出行 > 终点 > BMapActivity "您要去哪儿"), by a keyword search. */
@RunWith(RobolectricTestRunner.class)
public class BMapActivityTest {
    private Backend backend;

    @After
    public void tearDown() {
        if (backend != null) backend.stop();
    }

    @Test
    public void searchAPlaceAndReturnIt() throws Exception {
        backend = Screens.backend("{\"pois\":["
                + "{\"title\":\"西湖文化广场\",\"snippet\":\"中山北路\",\"province\":\"浙江省\",\"city\":\"杭州市\",\"adname\":\"下城区\","
                + "\"lng\":120.165,\"lat\":30.276},"
                + "{\"title\":\"杭州东站\",\"snippet\":\"天城路\",\"province\":\"浙江省\",\"city\":\"杭州市\",\"adname\":\"上城区\","
                + "\"lng\":120.213,\"lat\":30.291}]}");
        Account.fresh().setUserInfo("city", "杭州市");
        BMapActivity map = Robolectric.buildActivity(BMapActivity.class, new Intent().putExtra("typename", "您要去哪儿")).setup().get();
        ListView places = map.findViewById(R.id.lv_address);
        Screens.idleUntil("the places of the city", () -> places.getAdapter().getCount() == 2);

        ((EditText) map.findViewById(R.id.et_search)).setText("西湖");
        Screens.idleUntil("the places found", () -> places.getAdapter().getCount() == 1);
        places.performItemClick(null, 0, 0);
        assertEquals(100, shadowOf(map).getResultCode());
        AddressBean picked = (AddressBean) shadowOf(map).getResultIntent().getSerializableExtra("data");
        assertEquals("西湖文化广场", picked.getTitle());
        assertEquals("浙江省杭州市下城区中山北路", picked.getAddress());
        assertEquals(30.276, picked.getLatitude(), 1e-9);
    }
}
