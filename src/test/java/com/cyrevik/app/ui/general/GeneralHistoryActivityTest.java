package com.cyrevik.app.ui.general;

import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import backend.Backend;
import com.cyrevik.app.Account;
import com.cyrevik.app.R;
import com.cyrevik.app.Screens;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GeneralHistoryActivityTest {
    private Backend backend;

    @After
    public void tearDown() {
        if (backend != null) backend.stop();
    }

    /** M6: 本地 > 招聘 > 我的 shows my posts of that category as 已发布 and 已关闭. */
    @Test
    public void myPostsAreSplitByStatus() throws Exception {
        backend = Screens.backend("{\"generals\":["
                + "{\"id\":1,\"owner_key\":\"k1001\",\"category_id\":\"1\",\"status\":\"1\",\"content\":\"招聘厨师\",\"soldout_day\":\"5\",\"img\":[]},"
                + "{\"id\":2,\"owner_key\":\"k1001\",\"category_id\":\"1\",\"status\":\"2\",\"content\":\"招聘服务员\",\"soldout_day\":\"0\",\"img\":[]},"
                + "{\"id\":3,\"owner_key\":\"k1001\",\"category_id\":\"2\",\"status\":\"1\",\"content\":\"出租车位\",\"img\":[]},"
                + "{\"id\":4,\"owner_key\":\"k2002\",\"category_id\":\"1\",\"status\":\"1\",\"content\":\"别人的招聘\",\"img\":[]}]}");
        Account.signedIn("k1001", "1001");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GeneralHistoryActivity.class)
                .putExtra("generalId", "1").putExtra("recordTag", "招聘");
        GeneralHistoryActivity screen = Robolectric.buildActivity(GeneralHistoryActivity.class, intent).setup().get();
        Screens.idleUntil("the published post", () -> Screens.texts(screen).contains("招聘厨师 | "));
        ((ViewPager) screen.findViewById(R.id.vp)).setCurrentItem(1);
        Screens.idleUntil("the closed post", () -> Screens.texts(screen).contains("招聘服务员"));
        assertFalse(Screens.texts(screen).contains("出租车位"));
        assertFalse(Screens.texts(screen).contains("别人的招聘"));
    }
}
