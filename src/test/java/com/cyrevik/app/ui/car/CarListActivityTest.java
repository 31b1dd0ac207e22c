package com.cyrevik.app.ui.car;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import backend.Backend;
import com.alibaba.fastjson.JSON;
import com.cyrevik.app.R;
import com.cyrevik.app.Screens;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import java.util.Arrays;
import java.util.Collections;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CarListActivityTest {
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

    /** 本地 > banner 155 lists the in-city posts of my district (车找人 and 人找车), 城际拼车 the intercity ones; a post opens its detail. */
    @Test
    public void listsInCityAndIntercityPosts() {
        CarListActivity a = Robolectric.buildActivity(CarListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CarListActivity.class).putExtra("generalId", "155")).setup().get();
        ListView list = ((PullToRefreshListView) a.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        Screens.idleUntil("the in-city posts, every load answered", () -> CarData.routes(list).size() == 2 && Screens.answered());
        assertEquals(Arrays.asList("浙大玉泉→萧山机场", "西湖文化广场→杭州东站"), CarData.routes(list));

        int row = CarData.row(list, "西湖文化广场");
        list.performItemClick(null, row, row);
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(CarDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("1", detail.getStringExtra("id"));

        a.findViewById(R.id.rb2).performClick();
        Screens.idleUntil("the intercity posts", () -> CarData.routes(list).size() == 1);
        assertEquals(Collections.singletonList("杭州→宁波"), CarData.routes(list));
    }

    /** A shared post lists with what its campaign has left after the payouts. */
    @Test
    public void aSharedPostShowsWhatItsCampaignHasLeft() {
        backend.data().getJSONArray("car_pools").getJSONObject(0).put("share_id", "8");
        backend.data().put("yibi_infos", JSON.parseArray("[{\"id\": \"1\", \"type\": \"2\", \"share_id\": \"8\", \"yibi_num\": \"30\","
                + " \"share_span\": \"2倍\", \"share_status\": \"1\"}]"));
        backend.data().put("yibi_log", JSON.parseArray("[{\"share_id\": \"8\", \"yibi_num\": \"3\", \"yibi_type\": \"add\"}]"));
        CarListActivity a = Robolectric.buildActivity(CarListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CarListActivity.class).putExtra("generalId", "155")).setup().get();
        ListView list = ((PullToRefreshListView) a.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        Screens.idleUntil("the in-city posts", () -> CarData.routes(list).size() == 2);
        String shared = Screens.rows(list).lines().filter(r -> r.contains("西湖文化广场")).findFirst().get();
        assertTrue(shared, shared.contains(" 2倍 ") && shared.contains("剩余27亿币"));
        assertFalse(Screens.rows(list), Screens.rows(list).lines().filter(r -> r.contains("浙大玉泉")).findFirst().get().contains("剩余"));
    }

    /** A post whose description has the word error in it is listed all the same. */
    @Test
    public void aPostMentioningErrorIsListed() {
        backend.data().getJSONArray("car_pools").getJSONObject(0).put("description", "准时出发，导航报error不用管");
        CarListActivity a = Robolectric.buildActivity(CarListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CarListActivity.class).putExtra("generalId", "155")).setup().get();
        ListView list = ((PullToRefreshListView) a.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        Screens.idleUntil("the in-city posts", () -> CarData.routes(list).size() == 2);
        assertEquals(Arrays.asList("浙大玉泉→萧山机场", "西湖文化广场→杭州东站"), CarData.routes(list));
    }

    /** A board that failed to load without a network loads on the next pull once the network is back. */
    @Test
    public void aFailedLoadLetsTheNextPullLoad() throws Exception {
        String data = backend.data().toJSONString();
        Screens.offline(backend);
        CarListActivity a = Robolectric.buildActivity(CarListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CarListActivity.class).putExtra("generalId", "155")).setup().get();
        Screens.idleUntil("the failed load answered", Screens::answered);
        backend = Screens.backend(data);
        PullToRefreshListView pull = a.findViewById(R.id.pull_refresh_list);
        pull.setRefreshing();
        Screens.idleUntil("the in-city posts", () -> CarData.routes(pull.getRefreshableView()).size() == 2);
    }

    /** My new 市内 ride is listed on the board of my district, at its time, and opens its own page. */
    @Test
    public void aNewInCityRideIsListedAndOpensItsPage() throws Exception {
        CarData.postARideInCity();
        CarListActivity a = Robolectric.buildActivity(CarListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CarListActivity.class).putExtra("generalId", "155")).setup().get();
        ListView list = ((PullToRefreshListView) a.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        Screens.idleUntil("the in-city posts, every load answered", () -> CarData.routes(list).size() == 3 && Screens.answered());
        int row = CarData.row(list, "西溪湿地");
        String shown = Screens.texts(list.getAdapter().getView(row, null, list));
        assertTrue(shown, shown.contains("2030-05-01 07:47"));
        list.performItemClick(null, row, row);
        CarHistoryDetailActivity mine = Robolectric.buildActivity(CarHistoryDetailActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        String id = backend.data().getJSONArray("car_pools").getJSONObject(4).getString("id");
        android.webkit.WebView page = mine.findViewById(R.id.webView);
        Screens.idleUntil("its page", () -> ("https://car.example/wap/car/" + id).equals(shadowOf(page).getLastLoadedUrl()));
    }
}
