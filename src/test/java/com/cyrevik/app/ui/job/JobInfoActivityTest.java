package com.cyrevik.app.ui.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;
import backend.Backend;
import com.alibaba.fastjson.JSONArray;
import com.cyrevik.app.R;
import com.cyrevik.app.Screens;
import com.cyrevik.app.ui.user.UserInfoCache;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class JobInfoActivityTest {
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = JobData.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
    }

    @After
    public void tearDown() throws Exception {
        backend.stop();
        JobData.freshBroadcasts();
    }

    /** A job from the list shows its page; the phone button dials the contact; 收藏 collects it, reopened it shows
     *  已收藏 (我的招聘 counts its views and collections) and a tap there cancels. */
    @Test
    public void readsAJobDialsAndCollectsIt() throws Exception {
        JobInfoActivity a = open();
        JobData.pause();
        a.findViewById(R.id.btn_phone).performClick();
        Intent dial = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13800000001", dial.getDataString());

        a.findViewById(R.id.re_collect).performClick();
        Screens.idleUntil("collected", () -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        JSONArray collects = backend.data().getJSONArray("collects");
        assertEquals(1, collects.size());
        assertEquals("1", collects.getJSONObject(0).getString("info_id"));
        assertEquals("162", collects.getJSONObject(0).getString("category_id"));
        assertEquals("7", collects.getJSONObject(0).getString("member_id"));
        a.finish();

        JobInfoActivity again = open();
        Screens.idleUntil("the heart full", () -> Screens.texts(again).contains("已收藏"));
        MyJobsActivity mine = Robolectric.buildActivity(MyJobsActivity.class).setup().get();
        android.widget.ListView online = ((com.handmark.pulltorefresh.library.PullToRefreshListView) mine.getSupportFragmentManager()
                .getFragments().get(0).getView().findViewById(R.id.pull_refresh_list)).getRefreshableView();
        Screens.idleUntil("my ads", () -> !JobData.titles(online).isEmpty());
        android.view.View row = online.getAdapter().getView(online.getHeaderViewsCount(), null, online);
        assertEquals("2人", ((TextView) row.findViewById(R.id.tv_visitor)).getText().toString());
        assertEquals("1人", ((TextView) row.findViewById(R.id.tv_collector)).getText().toString());

        JobData.pause();
        again.findViewById(R.id.re_collect).performClick();
        Screens.idleUntil("uncollected", () -> "取消成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(backend.data().getJSONArray("collects").isEmpty());
        assertTrue(Screens.texts(again).contains("收藏") && !Screens.texts(again).contains("已收藏"));
    }

    /** Back on a job I collected after switching to another account, it shows 收藏 again and a tap collects it for that account. */
    @Test
    public void anotherAccountFindsTheJobNotCollected() throws Exception {
        ActivityController<JobInfoActivity> screen = opened();
        JobInfoActivity a = screen.get();
        JobData.pause();
        a.findViewById(R.id.re_collect).performClick();
        Screens.idleUntil("collected", () -> Screens.texts(a).contains("已收藏"));

        screen.pause();
        UserInfoCache.getInstance(a).setUserInfo("key", "k-20");
        screen.resume();
        Screens.idleUntil("the heart empty", () -> Screens.answered() && !Screens.texts(a).contains("已收藏"));
        JobData.pause();
        a.findViewById(R.id.re_collect).performClick();
        Screens.idleUntil("collected for member 20", () -> backend.data().getJSONArray("collects").size() == 2);
        assertEquals("20", backend.data().getJSONArray("collects").getJSONObject(1).getString("member_id"));
    }

    /** Job 1 as the list opens it, once its page has loaded. */
    private static JobInfoActivity open() {
        return opened().get();
    }

    private static ActivityController<JobInfoActivity> opened() {
        ActivityController<JobInfoActivity> screen = Robolectric.buildActivity(JobInfoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), JobInfoActivity.class).putExtra("jobId", "1")).setup();
        WebView page = screen.get().findViewById(R.id.webview);
        Screens.idleUntil("the job's page", () -> "https://jobs.example/wap/job/1".equals(shadowOf(page).getLastLoadedUrl()));
        return screen;
    }
}
