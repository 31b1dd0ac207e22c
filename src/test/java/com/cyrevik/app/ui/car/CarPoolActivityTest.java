package com.cyrevik.app.ui.car;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import backend.Backend;
import com.cyrevik.app.R;
import com.cyrevik.app.Screens;
import com.cyrevik.app.domain.SectionItem;
import com.cyrevik.app.ui.general.DropDownMenu;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import java.util.Collections;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CarPoolActivityTest {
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

    /** 拼车 > 找车: from and to find the matching in-city posts; the type menu narrows them to 找车主 (车找人). */
    @Test
    public void findsARideByRoute() {
        CarPoolActivity search = Robolectric.buildActivity(CarPoolActivity.class).setup().get();
        ((EditText) search.findViewById(R.id.et_start)).setText("浙大玉泉");
        ((EditText) search.findViewById(R.id.et_end)).setText("萧山机场");
        search.findViewById(R.id.btn_search).performClick();
        Intent next = shadowOf(search).getNextStartedActivity();
        assertEquals(2, next.getIntExtra("type", 0));

        CarPoolListActivity a = Robolectric.buildActivity(CarPoolListActivity.class, next).setup().get();
        ListView list = ((PullToRefreshListView) a.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        Screens.idleUntil("the matches", () -> !CarData.routes(list).isEmpty());
        assertEquals(Collections.singletonList("浙大玉泉→萧山机场"), CarData.routes(list));

        DropDownMenu menu = a.findViewById(R.id.menu);
        menu.getChildAt(0).performClick();
        ListView rows = (ListView) ((android.view.ViewGroup) shadowOf(RuntimeEnvironment.getApplication())
                .getLatestPopupWindow().getContentView()).getChildAt(0);
        assertEquals("找车主", ((SectionItem) rows.getItemAtPosition(0)).getItemName());
        rows.performItemClick(null, 0, 0);
        Screens.idleUntil("no driver offers that route", () -> CarData.routes(list).isEmpty());
    }
}
