package com.cyrevik.app.ui.secondsell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.support.v4.view.ViewPager;
import backend.Backend;
import com.cyrevik.app.Account;
import com.cyrevik.app.Publishing;
import com.cyrevik.app.R;
import com.cyrevik.app.Screens;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SecondSellHistoryActivityTest {
    private Backend backend;

    @After
    public void tearDown() {
        if (backend != null) backend.stop();
    }

    /** M7: 二手 > 我的 shows my items on sale (出售中) and taken off (已下架). */
    @Test
    public void myItemsAreSplitIntoOnSaleAndTakenOff() throws Exception {
        backend = Screens.backend("{\"members\":[{\"member_id\":\"1001\",\"key\":\"k1001\"}],\"publish_defaults\":[{\"listing_days\":\"30\"}],\"second_hands\":["
                + "{\"id\":1,\"member_id\":\"1001\",\"member_img\":\"\",\"addtime\":\"1764547200\",\"status\":\"1\",\"title\":\"九成新自行车\",\"content\":\"骑了半年\",\"img\":[]},"
                + "{\"id\":2,\"member_id\":\"1001\",\"member_img\":\"\",\"addtime\":\"1764547200\",\"status\":\"2\",\"title\":\"旧书一箱\",\"content\":\"搬家处理\",\"img\":[]},"
                + "{\"id\":3,\"member_id\":\"2002\",\"member_img\":\"\",\"addtime\":\"1764547200\",\"status\":\"1\",\"title\":\"别人的冰箱\",\"img\":[]}]}");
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
}
