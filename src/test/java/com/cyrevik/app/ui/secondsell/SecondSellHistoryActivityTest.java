package com.cyrevik.app.ui.secondsell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import backend.Backend;
import com.cyrevik.app.Account;
import com.cyrevik.app.Publishing;
import com.cyrevik.app.R;
import com.cyrevik.app.Screens;
import com.cyrevik.app.ui.MyHistoryActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import java.util.ArrayList;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SecondSellHistoryActivityTest {
    static final String DATA = "{\"members\":[{\"member_id\":\"1001\",\"key\":\"k1001\"}],\"publish_defaults\":[{\"listing_days\":\"30\"}],\"second_hands\":["
            + "{\"id\":1,\"member_id\":\"1001\",\"member_img\":\"\",\"addtime\":\"1764547200\",\"status\":\"1\",\"title\":\"九成新自行车\",\"content\":\"骑了半年\",\"img\":[]},"
            + "{\"id\":2,\"member_id\":\"1001\",\"member_img\":\"\",\"addtime\":\"1764547200\",\"status\":\"2\",\"title\":\"旧书一箱\",\"content\":\"搬家处理\",\"img\":[]},"
            + "{\"id\":3,\"member_id\":\"2002\",\"member_img\":\"\",\"addtime\":\"1764547200\",\"status\":\"1\",\"title\":\"别人的冰箱\",\"content\":\"别人的冰箱\",\"img\":[]}]}";
    private Backend backend;

    @After
    public void tearDown() {
        if (backend != null) backend.stop();
    }

    /** 二手 > 我的 shows my items on sale (出售中) and taken off (已下架). */
    @Test
    public void myItemsAreSplitIntoOnSaleAndTakenOff() throws Exception {
        backend = Screens.backend(DATA);
        Account.signedIn("k1001", "1001");
        Robolectric.buildActivity(SecondSellActivity.class, new android.content.Intent(org.robolectric.RuntimeEnvironment.getApplication(), SecondSellActivity.class).putExtra("generalId", "126")).setup().get().findViewById(R.id.tv_history).performClick();
        SecondSellHistoryActivity screen = Robolectric.buildActivity(SecondSellHistoryActivity.class,
                Publishing.next(SecondSellHistoryActivity.class)).setup().get();
        Screens.idleUntil("the item on sale", () -> Screens.texts(screen).contains("九成新自行车"));
        assertFalse(Screens.texts(screen).contains("别人的冰箱"));
        ((ViewPager) screen.findViewById(R.id.vp)).setCurrentItem(1);
        Screens.idleUntil("the item taken off", () -> Screens.texts(screen).contains("旧书一箱"));
        assertEquals(2, ((ViewPager) screen.findViewById(R.id.vp)).getAdapter().getCount());
    }

    /** An item taken off sale (更多 > 下架) leaves the goods of 二手 (as the one taken off before it); 我的二手 still lists it. */
    @Test
    public void anItemTakenOffSaleLeavesTheGoodsAndStaysInMyItems() throws Exception {
        backend = Screens.backend(DATA);
        Account.signedIn("k1001", "1001");
        SecondSellHistoryActivity screen = Robolectric.buildActivity(SecondSellHistoryActivity.class).setup().get();
        Screens.idleUntil("the item on sale", () -> Screens.texts(screen).contains("九成新自行车"));
        ArrayList<View> more = new ArrayList<>();
        screen.getWindow().getDecorView().findViewsWithText(more, "更多", View.FIND_VIEWS_WITH_TEXT);
        more.get(0).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_content2).performClick();
        Publishing.confirmDialog();
        Screens.idleUntil("the item taken off", () -> "2".equals(backend.data().getJSONArray("second_hands").getJSONObject(0).getString("status")));

        Activity goods = Robolectric.buildActivity(SecondSellActivity.class, new Intent().putExtra("generalId", "126")).setup().get();
        ListView shown = ((PullToRefreshListView) goods.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        Screens.idleUntil("the goods", () -> Screens.rows(shown).contains("别人的冰箱"));
        assertFalse(Screens.rows(shown), Screens.rows(shown).contains("骑了半年") || Screens.rows(shown).contains("搬家处理"));
        Activity mine = Robolectric.buildActivity(MyHistoryActivity.class, new Intent().putExtra("type", "3")).setup().get();
        Screens.idleUntil("我的二手", () -> Screens.texts(mine).contains("骑了半年"));
    }
}
