package com.cyrevik.app.ui.job;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import backend.Backend;
import com.cyrevik.app.R;
import com.cyrevik.app.Screens;
import com.cyrevik.app.ui.general.DropDownMenu;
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
public class HotMoreActivityTest {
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

    private HotMoreActivity more() {
        HotMoreActivity a = Robolectric.buildActivity(HotMoreActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HotMoreActivity.class).putExtra("generalId", "162")).setup().get();
        Screens.idleUntil("the categories", () -> Screens.texts(a).contains("服务生"));
        return a;
    }

    /** 招工 > 更多 > a hot position lists that category's jobs in my city, then narrowed by district (my city's, from the app's region table) and salary. */
    @Test
    public void aHotPositionListsItsJobsNarrowedBySalary() throws Exception {
        HotMoreActivity a = more();
        JobData.click(a.getWindow().getDecorView(), "服务员");
        Intent hot = shadowOf(a).getNextStartedActivity();
        assertEquals("13", hot.getStringExtra("hotId"));

        JobHotActivity list = Robolectric.buildActivity(JobHotActivity.class, hot).setup().get();
        ListView rows = JobData.list(list);
        Screens.idleUntil("the category's jobs", () -> JobData.titles(rows).size() == 1);
        assertEquals(Collections.singletonList("商场服务员"), JobData.titles(rows));

        JobData.choose(list.findViewById(R.id.menu), 0, "西湖区");
        Screens.idleUntil("the district filter", () -> JobData.titles(rows).isEmpty());
        JobData.choose(list.findViewById(R.id.menu), 0, "上城区");
        Screens.idleUntil("the job's district", () -> JobData.titles(rows).size() == 1);
        JobData.choose(list.findViewById(R.id.menu), 2, "5000-8000");
        Screens.idleUntil("the salary filter", () -> JobData.titles(rows).isEmpty());
    }

    /** A category outside the hot section opens the job search filtered by that category (typeId). */
    @Test
    public void anOtherCategoryOpensTheSearchFilteredByIt() throws Exception {
        HotMoreActivity a = more();
        JobData.click(a.getWindow().getDecorView(), "服务生");
        Intent search = shadowOf(a).getNextStartedActivity();
        assertEquals(JobSearchActivity.class.getName(), search.getComponent().getClassName());

        JobSearchActivity list = Robolectric.buildActivity(JobSearchActivity.class, search).setup().get();
        ListView rows = JobData.list(list);
        Screens.idleUntil("the category's jobs", () -> !JobData.titles(rows).isEmpty());
        assertEquals(Arrays.asList("商场服务员"), JobData.titles(rows));
    }
}
