package com.cyrevik.app.ui.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import backend.Backend;
import com.cyrevik.app.R;
import com.cyrevik.app.Screens;
import com.cyrevik.app.ui.user.UserInfoCache;
import java.util.Arrays;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class JobActivityTest {
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = JobData.start();
    }

    @After
    public void tearDown() throws Exception {
        backend.stop();
        JobData.freshBroadcasts();
    }

    /** 本地 > tile 162 opens the hot positions over the job list; a job opens its detail, a hot tile its category. */
    @Test
    public void showsHotPositionsOverTheJobList() {
        JobActivity a = Robolectric.buildActivity(JobActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), JobActivity.class).putExtra("generalId", "162")).setup().get();
        ListView list = JobData.list(a);
        Screens.idleUntil("hot grid and list", () -> Screens.texts(a).contains("服务员") && JobData.titles(list).size() == 3);
        assertEquals(Arrays.asList("货车司机", "商场服务员", "后厨厨师"), JobData.titles(list));

        JobData.tap(list, "后厨厨师");
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(JobInfoActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("1", detail.getStringExtra("jobId"));

        GridView hot = a.findViewById(R.id.gridView);
        hot.performItemClick(null, 1, 1);
        Intent category = shadowOf(a).getNextStartedActivity();
        assertEquals(JobHotActivity.class.getName(), category.getComponent().getClassName());
        assertEquals("13", category.getStringExtra("hotId"));
    }

    /** A tap on the list's header (its blank space, around the search box and the buttons) opens nothing. */
    @Test
    public void aTapOnTheHeaderOpensNothing() {
        JobActivity a = Robolectric.buildActivity(JobActivity.class).setup().get();
        ListView list = JobData.list(a);
        Screens.idleUntil("the job list", () -> JobData.titles(list).size() == 3);
        list.performItemClick(null, 1, 0);
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    /** A job whose description says "error" is listed like any other, here and under its hot position, and opens its page. */
    @Test
    public void aJobWhoseDescriptionSaysErrorIsListedAndOpens() {
        backend.data().getJSONArray("jobs").getJSONObject(1).put("description", "导购与收银，会处理收银机 error 提示");
        JobActivity a = Robolectric.buildActivity(JobActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), JobActivity.class).putExtra("generalId", "162")).setup().get();
        ListView list = JobData.list(a);
        Screens.idleUntil("hot grid and list", () -> Screens.texts(a).contains("服务员") && JobData.titles(list).size() == 3);

        ((GridView) a.findViewById(R.id.gridView)).performItemClick(null, 1, 1);
        JobHotActivity hot = Robolectric.buildActivity(JobHotActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        ListView rows = JobData.list(hot);
        Screens.idleUntil("the category's jobs", () -> JobData.titles(rows).size() == 1);

        JobData.tap(rows, "商场服务员");
        JobInfoActivity info = Robolectric.buildActivity(JobInfoActivity.class, shadowOf(hot).getNextStartedActivity()).setup().get();
        WebView page = info.findViewById(R.id.webview);
        Screens.idleUntil("the job's page", () -> "https://jobs.example/wap/job/2".equals(shadowOf(page).getLastLoadedUrl()));
    }

    /** 发布 asks for my company: without one the company form opens first, with one the job form opens under it. */
    @Test
    public void publishOpensTheCompanyFormUntilIHaveACompany() throws Exception {
        JobActivity a = Robolectric.buildActivity(JobActivity.class).setup().get();
        UserInfoCache.getInstance(a).setUserInfo("key", "k-20");
        a.findViewById(R.id.tv_publish).performClick();
        Screens.idleUntil("the company form", () -> shadowOf(a).peekNextStartedActivity() != null);
        Intent first = shadowOf(a).getNextStartedActivity();
        assertEquals(JobCompanyActivity.class.getName(), first.getComponent().getClassName());
        assertTrue(first.getBooleanExtra("isPublish", false));

        UserInfoCache.getInstance(a).setUserInfo("key", "k-7");
        a.findViewById(R.id.tv_publish).performClick();
        Screens.idleUntil("the job form", () -> shadowOf(a).peekNextStartedActivity() != null);
        Intent form = shadowOf(a).getNextStartedActivity();
        assertEquals(JobPublishActivity.class.getName(), form.getComponent().getClassName());
        assertEquals("1", form.getStringExtra("companyId"));
        assertEquals("西湖餐饮", form.getStringExtra("companyName"));
    }
}
