package com.cyrevik.app.ui.car;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import backend.Backend;
import com.cyrevik.app.R;
import com.cyrevik.app.Screens;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import java.util.Collections;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CarHistoryDetailActivityTest {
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

    /** My own post on the board opens my post's page; deleting it there removes it from the board as well. */
    @Test
    public void deletingMyPostFromItsPageRemovesItFromTheBoard() {
        CarListActivity board = Robolectric.buildActivity(CarListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CarListActivity.class).putExtra("generalId", "155")).setup().get();
        ListView list = ((PullToRefreshListView) board.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        Screens.idleUntil("the board", () -> CarData.routes(list).size() == 2);
        int row = CarData.row(list, "浙大玉泉");
        list.performItemClick(null, row, row);
        Intent open = shadowOf(board).getNextStartedActivity();
        assertEquals(CarHistoryDetailActivity.class.getName(), open.getComponent().getClassName());

        CarHistoryDetailActivity mine = Robolectric.buildActivity(CarHistoryDetailActivity.class, open).setup().get();
        WebView page = mine.findViewById(R.id.webView);
        Screens.idleUntil("my post's page", () -> "https://car.example/wap/car/2".equals(shadowOf(page).getLastLoadedUrl()));
        mine.findViewById(R.id.btn_right).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.idleUntil("deleted", () -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(mine.isFinishing());
        assertEquals(3, backend.data().getJSONArray("car_pools").size());
        assertEquals(Collections.singletonList("西湖文化广场→杭州东站"), CarData.routes(list));
    }
}
