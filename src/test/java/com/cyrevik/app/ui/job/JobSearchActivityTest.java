package com.cyrevik.app.ui.job;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;
import backend.Backend;
import com.cyrevik.app.R;
import com.cyrevik.app.Screens;
import com.cyrevik.app.widget.expandtabview.ExpandTabView;
import java.util.Arrays;
import java.util.Collections;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class JobSearchActivityTest {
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

    /** 本地 > 🔍 > 招聘 finds the open jobs whose title or description holds the keyword in my city, narrowed by district and salary. */
    @Test
    public void searchesJobsNarrowedByDistrictCategoryAndSalary() {
        JobSearchActivity a = Robolectric.buildActivity(JobSearchActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), JobSearchActivity.class)
                        .putExtra("keyword", "杭州").putExtra("generalId", "162")).setup().get();
        ListView rows = JobData.list(a);
        Screens.idleUntil("the results", () -> JobData.titles(rows).size() == 2);
        assertEquals(Arrays.asList("商场服务员", "后厨厨师"), JobData.titles(rows));
        ExpandTabView tabs = a.findViewById(R.id.expandtab_view);

        JobData.pick(tabs, 0, R.id.listView, "西湖区");
        Screens.idleUntil("the district's jobs", () -> JobData.titles(rows).size() == 1);
        assertEquals(Collections.singletonList("后厨厨师"), JobData.titles(rows));
        assertEquals("西湖区", tabs.getTitle(0));

        JobData.pick(tabs, 2, R.id.listView, "3000-5000");
        Screens.idleUntil("the salary filter", () -> JobData.titles(rows).isEmpty());
    }

    /** A job whose description holds the word error is found like any other. */
    @Test
    public void findsAJobWhoseDescriptionSaysError() {
        backend.data().getJSONArray("jobs").getJSONObject(0).put("description", "杭州西湖边，能看懂屏幕上的error提示");
        ListView rows = JobData.list(Robolectric.buildActivity(JobSearchActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), JobSearchActivity.class).putExtra("keyword", "杭州")).setup().get());
        Screens.idleUntil("the results", Screens::answered);
        assertEquals(Arrays.asList("商场服务员", "后厨厨师"), JobData.titles(rows));
    }
}
