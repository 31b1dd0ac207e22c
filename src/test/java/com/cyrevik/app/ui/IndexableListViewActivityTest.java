package com.cyrevik.app.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import com.cyrevik.app.Account;
import com.cyrevik.app.R;
import com.cyrevik.app.db.AreaInfoDao;
import com.cyrevik.app.db.DbManager;
import com.cyrevik.app.domain.RegionEntry;
import com.cyrevik.app.ui.user.UserInfoCache;
import java.lang.reflect.Field;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A12: choose my city or district (本地 > region label > IndexableListViewActivity, tag HomeCity). */
@RunWith(RobolectricTestRunner.class)
public class IndexableListViewActivityTest {

    /** The region table as the app fills it from its area list (AreaLoader), on this test's database. */
    static void regionTable() throws Exception {
        Field instance = DbManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        AreaInfoDao dao = DbManager.getInstance().getDaoSession().getAreaInfoDao();
        String[][] rows = {{"330000", "浙江省", "0", "1"}, {"320000", "江苏省", "0", "1"},
                {"330100", "杭州市", "330000", "2"}, {"330200", "宁波市", "330000", "2"}, {"320100", "南京市", "320000", "2"},
                {"330106", "西湖区", "330100", "3"}, {"330102", "上城区", "330100", "3"}, {"320102", "玄武区", "320100", "3"}};
        for (int i = 0; i < rows.length; i++) {
            dao.insertOrReplace(new RegionEntry((long) i, rows[i][0], rows[i][1], rows[i][2], rows[i][3], null));
        }
        UserInfoCache cache = UserInfoCache.getInstance(null);
        cache.setBooleanValue("isLoadArea", true);
        cache.setUserInfo("city", "杭州市");
        cache.setUserInfo("cityCode", "330100");
        cache.setUserInfo("regionType", "2");
    }

    static void search(Activity picker, String words) {
        EditText box = picker.findViewById(R.id.et_search);
        box.requestFocus();
        shadowOf(picker).setCurrentFocus(box); // Robolectric keeps the activity's focus apart from the window's
        box.setText(words);
        picker.findViewById(R.id.ivSearch).performClick();
        PopupWindow found = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((ListView) found.getContentView().findViewById(R.id.lv_menu)).performItemClick(null, 0, 0);
    }

    private static Intent homeCityPicker() {
        return new Intent().putExtra("tag", "HomeCity");
    }

    @Test
    public void pickACityFromTheListOrADistrictBySearch() throws Exception {
        UserInfoCache cache = Account.fresh();
        regionTable();
        IndexableListViewActivity picker = Robolectric.buildActivity(IndexableListViewActivity.class, homeCityPicker()).setup().get();
        ListView cities = picker.findViewById(R.id.listView);
        assertEquals("杭州市", ((RegionEntry) cities.getItemAtPosition(1)).getName());
        cities.performItemClick(null, 2, 2);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals("南京市", shadowOf(picker).getResultIntent().getStringExtra("cityList"));
        assertEquals("320100/2", cache.getUserInfo("cityCode") + "/" + cache.getUserInfo("regionType"));

        picker = Robolectric.buildActivity(IndexableListViewActivity.class, homeCityPicker()).setup().get();
        search(picker, "西湖");
        assertEquals("西湖区", shadowOf(picker).getResultIntent().getStringExtra("cityList"));
        assertEquals("杭州市/西湖区/330106/3", cache.getUserInfo("city") + "/" + cache.getUserInfo("district") + "/"
                + cache.getUserInfo("districtCode") + "/" + cache.getUserInfo("regionType"));
    }
}
