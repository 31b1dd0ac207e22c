package com.cyrevik.app.ui.car;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import backend.Backend;
import com.cyrevik.app.R;
import com.cyrevik.app.Screens;
import com.cyrevik.app.domain.Car;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import java.util.Collections;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CarStrokeActivityTest {
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = CarData.start();
    }

    @After
    public void tearDown() throws Exception {
        backend.stop();
        CarData.freshBroadcasts();
    }

    private static ListView page(CarStrokeActivity a, int index) {
        View view = a.getSupportFragmentManager().getFragments().get(index).getView();
        return ((PullToRefreshListView) view.findViewById(R.id.pull_refresh_list)).getRefreshableView();
    }

    /** Taps 更多 on the list's first post and then the menu entry (tv_content1 修改发布, tv_content2 删除). */
    private static void more(ListView list, int entry) {
        list.getAdapter().getView(list.getHeaderViewsCount(), null, list).findViewById(R.id.btn_more).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(entry).performClick();
    }

    /** 拼车 > 我的行程 lists my posts as driver and as passenger; 修改发布 opens the filled form, 删除 removes a post. */
    @Test
    public void listsEditsAndDeletesMyPosts() {
        CarStrokeActivity a = Robolectric.buildActivity(CarStrokeActivity.class).setup().get();
        ListView driver = page(a, 0);
        ListView passenger = page(a, 1);
        Screens.idleUntil("my posts", () -> !CarData.routes(driver).isEmpty() && !CarData.routes(passenger).isEmpty());
        assertEquals(Collections.singletonList("杭州→宁波"), CarData.routes(driver));
        assertEquals(Collections.singletonList("浙大玉泉→萧山机场"), CarData.routes(passenger));

        more(driver, R.id.tv_content1);
        Screens.idleUntil("the form", () -> shadowOf(a).peekNextStartedActivity() != null);
        Intent edit = shadowOf(a).getNextStartedActivity();
        assertEquals(CarPublishActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("宁波", ((Car) edit.getSerializableExtra("data")).getEnd());
        CarPublishActivity form = Robolectric.buildActivity(CarPublishActivity.class, edit).setup().get();
        assertEquals("杭州", ((EditText) form.findViewById(R.id.et_start)).getText().toString());
        assertEquals("绍兴", ((EditText) form.findViewById(R.id.et_pass1)).getText().toString());

        more(passenger, R.id.tv_content2);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.idleUntil("deleted", () -> "删除成功".equals(ShadowToast.getTextOfLatestToast()) && CarData.routes(passenger).isEmpty());
        assertTrue(backend.data().getJSONArray("car_pools").stream().noneMatch(p -> "2".equals(((com.alibaba.fastjson.JSONObject) p).getString("id"))));
        assertEquals(Collections.singletonList("杭州→宁波"), CarData.routes(driver));
    }

    /** My post whose description has the word error in it opens its page and its 修改发布 form all the same. */
    @Test
    public void aPostMentioningErrorOpensItsPageAndItsForm() {
        backend.data().getJSONArray("car_pools").getJSONObject(2).put("description", "走杭甬高速，导航报error不用管");
        CarStrokeActivity a = Robolectric.buildActivity(CarStrokeActivity.class).setup().get();
        ListView driver = page(a, 0);
        Screens.idleUntil("my posts", () -> !CarData.routes(driver).isEmpty());

        driver.getAdapter().getView(driver.getHeaderViewsCount(), null, driver).performClick();
        CarHistoryDetailActivity mine = Robolectric.buildActivity(CarHistoryDetailActivity.class,
                shadowOf(a).getNextStartedActivity()).setup().get();
        WebView page = mine.findViewById(R.id.webView);
        Screens.idleUntil("my post's page", () -> "https://car.example/wap/car/3".equals(shadowOf(page).getLastLoadedUrl()));

        more(driver, R.id.tv_content1);
        Screens.idleUntil("the form", () -> shadowOf(a).peekNextStartedActivity() != null);
        Car car = (Car) shadowOf(a).getNextStartedActivity().getSerializableExtra("data");
        assertEquals("走杭甬高速，导航报error不用管", car.getDescribe());
    }

    /** My new ride is in 我的行程 (车主) with its departure. */
    @Test
    public void aNewRideIsInMyTripsWithItsTime() throws Exception {
        CarData.postARideInCity();
        CarStrokeActivity a = Robolectric.buildActivity(CarStrokeActivity.class).setup().get();
        ListView driver = page(a, 0);
        Screens.idleUntil("my rides", () -> CarData.routes(driver).size() == 2);
        int row = CarData.row(driver, "西溪湿地");
        String shown = Screens.texts(driver.getAdapter().getView(row, null, driver));
        assertTrue(shown, shown.contains("2030-05-01 07:47"));
    }
}
