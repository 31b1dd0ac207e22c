package com.cyrevik.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import backend.Backend;
import com.cyrevik.app.LocalUser;
import com.cyrevik.app.R;
import com.cyrevik.app.Screens;
import com.cyrevik.app.domain.RegionEntry;
import com.cyrevik.app.fragment.FragmentHome;
import com.cyrevik.app.ui.life.LifeChildActivity;
import com.cyrevik.app.ui.user.UserInfoCache;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * Choose my city or district (本地 > region label > IndexableListViewActivity, tag HomeCity), from the
 * region table the app fills at its start.
 */
@RunWith(RobolectricTestRunner.class)
public class IndexableListViewActivityTest {
    private Backend backend;

    @After
    public void tearDown() {
        if (backend != null) backend.stop();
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

    /** Taps the 本地 tab's region label, lets the picker it starts act, and hands its answer back. */
    private static void pick(LifeChildActivity home, java.util.function.Consumer<IndexableListViewActivity> act) {
        home.findViewById(R.id.tv_region).performClick();
        ShadowActivity.IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(IndexableListViewActivity.class.getName(), request.intent.getComponent().getClassName());
        IndexableListViewActivity picker = Robolectric.buildActivity(IndexableListViewActivity.class, request.intent).setup().get();
        act.accept(picker);
        shadowOf(home).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    private static String feed(LifeChildActivity home) {
        ListView list = ((PullToRefreshListView) home.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        StringBuilder sb = new StringBuilder();
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            sb.append(list.getAdapter().getItem(i)).append('\n');
        }
        return sb.toString();
    }

    /** A tap on the header row's blank space keeps the picker open, and coming back to it keeps one letter index. */
    @Test
    public void theHeaderRowAndTheLetterIndexStayAsTheyAre() throws Exception {
        backend = Screens.backend("{}");
        LocalUser.inXihu(RuntimeEnvironment.getApplication());
        IndexableListViewActivity picker = Robolectric.buildActivity(IndexableListViewActivity.class, new android.content.Intent(
                RuntimeEnvironment.getApplication(), IndexableListViewActivity.class).putExtra("tag", "HomeCity")).setup().get();
        ListView cities = picker.findViewById(R.id.listView);
        cities.performItemClick(null, 0, 0);
        assertFalse(picker.isFinishing());

        picker.onWindowFocusChanged(false);
        picker.onWindowFocusChanged(true);
        assertEquals(26, ((android.view.ViewGroup) picker.findViewById(R.id.layout)).getChildCount());
    }

    @Test
    public void pickACityFromTheListOrADistrictBySearch() throws Exception {
        backend = Screens.backend("{\"generals\": ["
                + "{\"id\": 1, \"type\": \"4\", \"cate_type\": \"3\", \"content\": \"西湖边民宿\", \"areapid\": \"330000\", \"areacid\": \"330100\", \"img\": []},"
                + "{\"id\": 2, \"type\": \"4\", \"cate_type\": \"3\", \"content\": \"宁波海鲜批发\", \"areapid\": \"330000\", \"areacid\": \"330200\", \"img\": []}]}");
        UserInfoCache cache = UserInfoCache.getInstance(RuntimeEnvironment.getApplication());
        LocalUser.inXihu(RuntimeEnvironment.getApplication());
        LifeChildActivity home = Robolectric.buildActivity(LifeChildActivity.class).setup().get();
        home.getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, new FragmentHome()).commitNow();
        Screens.idleUntil("the 杭州 feed", () -> feed(home).contains("西湖边民宿"));

        pick(home, picker -> {
            ListView cities = picker.findViewById(R.id.listView);
            for (int i = cities.getHeaderViewsCount(); i < cities.getCount(); i++) {
                if ("宁波市".equals(((RegionEntry) cities.getItemAtPosition(i)).getName())) {
                    cities.performItemClick(null, i, i);
                    return;
                }
            }
        });
        Screens.idleUntil("the 宁波 feed", () -> feed(home).contains("宁波海鲜批发") && !feed(home).contains("西湖边民宿"));
        assertEquals("宁波市", ((TextView) home.findViewById(R.id.tv_region)).getText().toString());
        assertEquals("330000/330200//2", cache.getUserInfo("province") + "/" + cache.getUserInfo("cityCode") + "/"
                + cache.getUserInfo("district") + "/" + cache.getUserInfo("regionType"));

        pick(home, picker -> search(picker, "西湖"));
        assertEquals("西湖区", ((TextView) home.findViewById(R.id.tv_region)).getText().toString());
        assertEquals("杭州市/330100/西湖区/330106/3", cache.getUserInfo("city") + "/" + cache.getUserInfo("cityCode") + "/"
                + cache.getUserInfo("district") + "/" + cache.getUserInfo("districtCode") + "/" + cache.getUserInfo("regionType"));
        Screens.idleUntil("the 杭州 feed again", () -> feed(home).contains("西湖边民宿"));
        assertFalse(feed(home).contains("宁波海鲜批发"));
    }
}
