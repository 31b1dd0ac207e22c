package com.cyrevik.app.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import backend.Backend;
import com.alibaba.fastjson.JSON;
import com.cyrevik.app.Account;
import com.cyrevik.app.Publishing;
import com.cyrevik.app.R;
import com.cyrevik.app.Screens;
import com.cyrevik.app.ui.LoginActivity;
import com.cyrevik.app.ui.MainActivity;
import com.cyrevik.app.ui.MyAdvertHistoryActivity;
import com.cyrevik.app.ui.MyHistoryActivity;
import com.cyrevik.app.ui.agent.AgentApplicationActivity;
import com.cyrevik.app.ui.agent.AgentOrderActivity;
import com.cyrevik.app.ui.spread.SpreadHomeActivity;
import com.cyrevik.app.ui.user.UserInfoCache;
import java.nio.file.Files;
import java.nio.file.Paths;
import org.junit.After;
import com.cyrevik.app.ui.collect.CollectActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FragmentPersonalTest {
    private Backend backend;
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        if (backend != null) backend.stop();
    }

    /** The 我的 tab of Main, shown once its yibi count has loaded; the screens Main started on the way are dropped. */
    private View personalTab(String shows) throws Exception {
        backend = Screens.backend(new String(Files.readAllBytes(Paths.get("stubs/backend/sample-data.json")), "UTF-8"));
        backend.data().getJSONArray("members").add(JSON.parseObject("{\"id\":7,\"member_id\":\"1001\",\"unionid\":\"u1001\","
                + "\"yibi_earnings\":\"88\",\"is_agent\":\"0\",\"promoter\":\"1\"}"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.re_profile).performClick();
        Screens.idleUntil(shows, () -> Screens.texts(main).contains(shows));
        while (shadowOf(app).getNextStartedActivity() != null) {
            // drop what the other tabs started
        }
        return main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof FragmentPersonal).findFirst().get().getView();
    }

    private Intent tap(View tab, int id) throws Exception {
        Publishing.pause();
        tab.findViewById(id).performClick();
        Screens.idleUntil("the next screen", () -> shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).getNextStartedActivity();
    }

    /** 我的 shows the yibi count and rank; its links open my posts, my ads, 推广大户 and 代理中心 as the member's state says. */
    @Test
    public void overviewShowsYibiAndLinksOpenTheSubAreas() throws Exception {
        Account.signedIn("k1001", "1001", "unionid", "u1001", "username", "张三");
        View tab = personalTab("亿币数量:88");
        // the rank worked out: below the sample member's 120
        assertEquals("亿币排名:2", ((android.widget.TextView) tab.findViewById(R.id.tv_paiming)).getText().toString());

        Intent mine = tap(tab, R.id.re_publish);
        assertEquals(MyHistoryActivity.class.getName(), mine.getComponent().getClassName());
        assertEquals("4", mine.getStringExtra("type"));
        assertEquals("3", tap(tab, R.id.re_secondpublish).getStringExtra("type"));
        assertEquals(MyAdvertHistoryActivity.class.getName(), tap(tab, R.id.re_jppublish).getComponent().getClassName());
        assertEquals(CollectActivity.class.getName(), tap(tab, R.id.re_collect).getComponent().getClassName());
        assertEquals(SpreadHomeActivity.class.getName(), tap(tab, R.id.ll_tg).getComponent().getClassName());
        assertEquals(AgentApplicationActivity.class.getName(), tap(tab, R.id.re_agent).getComponent().getClassName());
        assertEquals("0", UserInfoCache.getInstance(app).getUserInfo("is_agent"));
    }

    /** Once the member has applied to be an agent (an order of theirs), 代理 opens the order screen, not the form. */
    @Test
    public void anApplicantIsSentToTheAgentOrder() throws Exception {
        Account.signedIn("k1001", "1001", "unionid", "u1001", "username", "张三");
        View tab = personalTab("亿币数量:88");
        backend.data().put("orders", JSON.parseArray("[{\"info\":1,\"unionid\":\"u1001\",\"grade\":\"1\",\"area\":\"浙江省 宁波市 鄞州区\"}]"));
        assertEquals(AgentOrderActivity.class.getName(), tap(tab, R.id.re_agent).getComponent().getClassName());
    }

    /** Signed out, the counters are hidden and a link leads to the login screen. */
    @Test
    public void signedOutLinksLeadToLogin() throws Exception {
        Account.fresh();
        View tab = personalTab("设置");
        assertEquals(View.GONE, tab.findViewById(R.id.tv_number).getVisibility());
        assertEquals(LoginActivity.class.getName(), tap(tab, R.id.re_publish).getComponent().getClassName());
    }
}
