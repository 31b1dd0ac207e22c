package com.cyrevik.app.ui.billion;

import static org.junit.Assert.assertTrue;

import backend.Backend;
import com.cyrevik.app.Screens;
import com.cyrevik.app.ui.user.UserInfoCache;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp") // room for the log below the account
public class MybillionDollarsActivityTest {
    private Backend backend;

    @After
    public void tearDown() {
        if (backend != null) backend.stop();
    }

    /** W4: 我的 > 亿币 shows the count with its value in 元, the national rank and the usage log. */
    @Test
    public void showsYibiRankAndLog() throws Exception {
        backend = Screens.backend("{\"members\":[{\"member_id\":\"1\",\"member_nickname\":\"小明\",\"yibi_usable\":\"2500\","
                + "\"yibi_earnings\":\"12345\",\"yibi_withdraw\":\"3\",\"nationwide_sort\":\"35\",\"yibi_today\":\"100\","
                + "\"yibi_today_reduce\":\"0\"}],"
                + "\"yibi_log\":[{\"unionid\":\"u1\",\"desc\":\"分享得亿币\",\"addtime\":\"1700000000\",\"yibi_num\":\"100\",\"yibi_type\":\"add\"},"
                + "{\"unionid\":\"u2\",\"desc\":\"别人的记录\",\"addtime\":\"1700000001\",\"yibi_num\":\"5\",\"yibi_type\":\"add\"}]}");
        UserInfoCache cache = UserInfoCache.getInstance(RuntimeEnvironment.getApplication());
        cache.setUserInfo("fxid", "1");
        cache.setUserInfo("unionid", "u1");
        MybillionDollarsActivity screen = Robolectric.buildActivity(MybillionDollarsActivity.class).setup().get();
        Screens.idleUntil("account and log", () -> Screens.texts(screen).contains("全国排名：35")
                && Screens.texts(screen).contains("分享得亿币"));
        String shown = Screens.texts(screen);
        assertTrue(shown, shown.contains("2500个=2.50元"));
        assertTrue(shown, shown.contains("12345个=12.35元"));
        assertTrue(shown, shown.contains("3000个=3元"));
        assertTrue(shown, shown.contains("100亿币"));
        assertTrue(shown, !shown.contains("别人的记录"));
    }
}
