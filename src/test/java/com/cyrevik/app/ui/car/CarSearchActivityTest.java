package com.cyrevik.app.ui.car;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;
import backend.Backend;
import com.cyrevik.app.R;
import com.cyrevik.app.Screens;
import com.cyrevik.app.ui.general.DropDownMenu;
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
public class CarSearchActivityTest {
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

    /** 🔍 > 拼车 finds the posts whose route or text holds the keyword, narrowed to 城际拼车; my own post opens my post's page. */
    @Test
    public void searchesPostsByKeyword() {
        CarSearchActivity a = Robolectric.buildActivity(CarSearchActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CarSearchActivity.class)
                        .putExtra("keyword", "杭州").putExtra("generalId", "155")).setup().get();
        ListView list = ((PullToRefreshListView) a.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        Screens.idleUntil("the results", () -> CarData.routes(list).size() == 2);
        assertEquals(Arrays.asList("杭州→宁波", "西湖文化广场→杭州东站"), CarData.routes(list));

        DropDownMenu menu = a.findViewById(R.id.menu);
        menu.getChildAt(1).performClick();
        ListView rows = (ListView) ((ViewGroup) shadowOf(RuntimeEnvironment.getApplication())
                .getLatestPopupWindow().getContentView()).getChildAt(0);
        rows.performItemClick(null, 1, 1);
        Screens.idleUntil("the intercity results", () -> CarData.routes(list).size() == 1);
        assertEquals(Collections.singletonList("杭州→宁波"), CarData.routes(list));

        int row = CarData.row(list, "杭州");
        list.performItemClick(null, row, row);
        Intent mine = shadowOf(a).getNextStartedActivity();
        assertEquals(CarHistoryDetailActivity.class.getName(), mine.getComponent().getClassName());
        assertEquals("3", mine.getStringExtra("id"));
        assertTrue(mine.getBooleanExtra("isHistory", false));
    }
}
