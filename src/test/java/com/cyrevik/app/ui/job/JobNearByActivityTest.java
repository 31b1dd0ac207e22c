package com.cyrevik.app.ui.job;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;
import backend.Backend;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cyrevik.app.Screens;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import java.util.Arrays;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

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

    /** 招工 > 附近 lists the open jobs of my district; 五险一金 lists the jobs offering that welfare; 高薪 lists the best paid first. */
    @Test
    public void listsJobsNearbyAndByWelfare() {
        assertEquals(Arrays.asList("后厨厨师"), JobData.titles(open(1)));
        assertEquals(Arrays.asList("货车司机", "后厨厨师"), JobData.titles(open(2)));
        assertEquals(Arrays.asList("后厨厨师", "货车司机", "商场服务员"), JobData.titles(open(3)));
    }

    /** 五险一金 lists a job whose description holds the word error like any other. */
    @Test
    public void listsAJobWhoseDescriptionSaysError() {
        backend.data().getJSONArray("jobs").getJSONObject(0).put("description", "会用收银机，能看懂屏幕上的error提示");
        assertEquals(Arrays.asList("货车司机", "后厨厨师"), JobData.titles(open(2)));
    }

    /** A pull-up that failed while offline is asked again at the next pull-up: the jobs of page 2 are not skipped. */
    @Test
    public void aPullUpAfterAFailedOneLoadsTheNextPage() throws Exception {
        JSONArray jobs = backend.data().getJSONArray("jobs");
        for (int id = 5; id <= 14; id++) {
            jobs.add(((JSONObject) jobs.getJSONObject(1).clone()).fluentPut("id", id).fluentPut("name", "理货员" + id));
        }
        ListView rows = open(0);
        String data = backend.data().toJSONString();
        Screens.offline(backend);
        Screens.pullUp((PullToRefreshListView) rows.getParent());
        Screens.idleUntil("the failed pull-up", () -> "访问服务器失败".equals(ShadowToast.getTextOfLatestToast()));
        backend = Screens.backend(data);
        Screens.pullUp((PullToRefreshListView) rows.getParent());
        Screens.idleUntil("page 2", Screens::answered);
        assertEquals(Arrays.asList("货车司机", "商场服务员", "后厨厨师"), JobData.titles(rows).subList(10, JobData.titles(rows).size()));
    }
}
