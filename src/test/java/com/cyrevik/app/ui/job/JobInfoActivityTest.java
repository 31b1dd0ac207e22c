package com.cyrevik.app.ui.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.webkit.WebView;
import backend.Backend;
import com.alibaba.fastjson.JSONArray;
import com.cyrevik.app.R;
import com.cyrevik.app.Screens;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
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

    /** J5: a job from the list shows its page; the phone button dials the contact; 收藏 collects it and a second tap cancels. */
    @Test
    public void readsAJobDialsAndCollectsIt() throws Exception {
        JobInfoActivity a = Robolectric.buildActivity(JobInfoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), JobInfoActivity.class).putExtra("jobId", "1")).setup().get();
        WebView page = a.findViewById(R.id.webview);
        Screens.idleUntil("the job's page", () -> shadowOf(page).getLastLoadedUrl() != null);
        assertEquals("https://jobs.example/wap/job/1", shadowOf(page).getLastLoadedUrl());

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
        assertTrue(Screens.texts(a).contains("已收藏"));

        a.findViewById(R.id.re_collect).performClick();
        Screens.idleUntil("uncollected", () -> "取消成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(backend.data().getJSONArray("collects").isEmpty());
    }
}
