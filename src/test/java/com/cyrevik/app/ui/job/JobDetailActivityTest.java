package com.cyrevik.app.ui.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.Button;
import backend.Backend;
import com.cyrevik.app.R;
import com.cyrevik.app.Screens;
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
public class JobDetailActivityTest {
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

    /** ORPHAN my-job detail, started as a host would: 关闭 takes my ad offline, then 删除 deletes it. */
    @Test
    public void closesThenDeletesMyAd() throws Exception {
        JobDetailActivity a = Robolectric.buildActivity(JobDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), JobDetailActivity.class)
                        .putExtra("jobId", "1").putExtra("isSell", true)).setup().get();
        WebView page = a.findViewById(R.id.webView);
        Screens.idleUntil("the ad's page", () -> "https://jobs.example/wap/job/1".equals(shadowOf(page).getLastLoadedUrl()));

        Button left = a.findViewById(R.id.btn_left);
        left.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.idleUntil("closed", () -> "删除".equals(left.getText().toString()));
        assertEquals("2", backend.data().getJSONArray("jobs").getJSONObject(0).getString("status"));

        JobData.pause();
        left.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.idleUntil("deleted", () -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(3, backend.data().getJSONArray("jobs").size());
        assertTrue(a.isFinishing());
    }
}
