package com.cyrevik.app.ui.job;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;
import backend.Backend;
import com.cyrevik.app.Screens;
import java.util.Arrays;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class JobNearByActivityTest {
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

    private ListView open(int type) {
        JobNearByActivity a = Robolectric.buildActivity(JobNearByActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), JobNearByActivity.class).putExtra("type", type)).setup().get();
        ListView rows = JobData.list(a);
        Screens.idleUntil("the jobs", () -> !JobData.titles(rows).isEmpty());
        return rows;
    }

    /** J3: 招工 > 附近 lists the open jobs of my district; 五险一金 lists the jobs offering that welfare; 高薪 lists the best paid first. */
    @Test
    public void listsJobsNearbyAndByWelfare() {
        assertEquals(Arrays.asList("后厨厨师"), JobData.titles(open(1)));
        assertEquals(Arrays.asList("货车司机", "后厨厨师"), JobData.titles(open(2)));
        assertEquals(Arrays.asList("后厨厨师", "货车司机", "商场服务员"), JobData.titles(open(3)));
    }
}
