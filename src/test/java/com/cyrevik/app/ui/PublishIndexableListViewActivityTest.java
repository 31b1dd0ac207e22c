package com.cyrevik.app.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;
import com.cyrevik.app.Account;
import com.cyrevik.app.LocalUser;
import com.cyrevik.app.R;
import com.cyrevik.app.domain.RegionEntry;
import com.cyrevik.app.ui.user.UserInfoCache;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Orphan PublishIndexableListViewActivity: the region picker of the publish forms, kept apart from the home
 * region (the "p" keys); it starts from the home region while none was picked for publishing.
 */
@RunWith(RobolectricTestRunner.class)
public class PublishIndexableListViewActivityTest {

    @Test
    public void pickTheRegionToPublishIn() throws Exception {
        UserInfoCache cache = Account.fresh();
        LocalUser.inXihu(RuntimeEnvironment.getApplication());
        PublishIndexableListViewActivity picker = Robolectric.buildActivity(PublishIndexableListViewActivity.class,
                new Intent().putExtra("tag", "PublishCity")).setup().get();
        assertEquals("杭州市-西湖区", ((TextView) picker.findViewById(R.id.txt_city)).getText().toString());
        GridView districts = picker.findViewById(R.id.gridView);
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < districts.getAdapter().getCount(); i++) {
            names.append(i == 0 ? "" : " | ").append(((RegionEntry) districts.getAdapter().getItem(i)).getName());
        }
        assertEquals("全市 | 上城区 | 下城区 | 江干区 | 拱墅区 | 西湖区 | 滨江区 | 萧山区 | 余杭区 | 富阳区 | 临安区 | 桐庐县 | 淳安县 | 建德市",
                names.toString());

        IndexableListViewActivityTest.search(picker, "宁波");
        assertEquals("宁波市", shadowOf(picker).getResultIntent().getStringExtra("cityList"));
        assertEquals("宁波市/330200/2", cache.getUserInfo("pcity") + "/" + cache.getUserInfo("pcityCode") + "/" + cache.getUserInfo("pregionType"));
        assertEquals("杭州市", cache.getUserInfo("city"));
    }

    /** 全市 picked before any publishing region was: the home city is picked, as the picker shows it. */
    @Test
    public void theWholeHomeCityIsPickedFirstTime() throws Exception {
        UserInfoCache cache = Account.fresh();
        LocalUser.inXihu(RuntimeEnvironment.getApplication());
        PublishIndexableListViewActivity picker = Robolectric.buildActivity(PublishIndexableListViewActivity.class,
                new Intent().putExtra("tag", "PublishCity")).setup().get();
        GridView districts = picker.findViewById(R.id.gridView);
        districts.getAdapter().getView(0, null, districts).findViewById(R.id.rb_district).performClick();
        assertEquals("杭州市", shadowOf(picker).getResultIntent().getStringExtra("cityList"));
        assertEquals("杭州市/330100/330000", cache.getUserInfo("pcity") + "/" + cache.getUserInfo("pcityCode") + "/" + cache.getUserInfo("pprovince"));
    }
}
