package com.cyrevik.app.ui.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;
import backend.Backend;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cyrevik.app.R;
import com.cyrevik.app.Screens;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class JobPublishActivityTest {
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

    /** Taps the form row, opens the picker it starts for a result, lets the user choose in it, and hands its answer back. */
    private static void pick(Activity form, int row, Chooser chooser) throws Exception {
        JobData.pause();
        form.findViewById(row).performClick();
        ShadowActivity.IntentForResult request = shadowOf(form).getNextStartedActivityForResult();
        Class<? extends Activity> screen = Class.forName(request.intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity picker = Robolectric.buildActivity(screen, request.intent).setup().get();
        chooser.choose(picker);
        shadowOf(form).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    interface Chooser {
        void choose(Activity picker) throws Exception;
    }

    /** A row of a JobListActiity picker (salary, experience or education), once loaded. */
    private static Chooser row(int position) {
        return picker -> {
            ListView list = picker.findViewById(R.id.list);
            Screens.idleUntil("the options", () -> list.getCount() > position);
            list.performItemClick(null, position, position);
        };
    }

    /** 发布 > 招聘 under my company 西湖餐饮: 早班面点师, filled through the form's pickers (厨师, in my district) and published. */
    private static void publishAnAd(String describe) throws Exception {
        JobPublishActivity form = Robolectric.buildActivity(JobPublishActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), JobPublishActivity.class)
                        .putExtra("companyId", "1").putExtra("companyName", "西湖餐饮")).setup().get();
        ((EditText) form.findViewById(R.id.et_jobName)).setText("早班面点师");
        pick(form, R.id.re_money, row(1));
        ((EditText) form.findViewById(R.id.et_people)).setText("3");
        pick(form, R.id.re_type, picker -> {
            ExpandableListView types = picker.findViewById(R.id.expandablelistview);
            Screens.idleUntil("the categories", () -> types.getExpandableListAdapter() != null);
            types.expandGroup(0);
            types.performItemClick(null, 1, 0);
        });
        ((EditText) form.findViewById(R.id.et_jobAddress)).setText("文三路1号");
        ((EditText) form.findViewById(R.id.et_jobPhone)).setText("13900000007");
        pick(form, R.id.re_time, row(1));
        pick(form, R.id.re_history, row(0));
        pick(form, R.id.re_boon, picker -> {
            ViewGroup tags = picker.findViewById(R.id.boon_flow_layout);
            Screens.idleUntil("the welfare tags", () -> tags.getChildCount() == 3);
            tags.getChildAt(0).performClick();
            tags.getChildAt(2).performClick();
            picker.findViewById(R.id.btn_ok).performClick();
        });
        pick(form, R.id.re_describe, picker -> {
            ((EditText) picker.findViewById(R.id.et_content)).setText(describe);
            picker.findViewById(R.id.btn_ok).performClick();
        });
        JobData.pause();
        form.findViewById(R.id.btn_publish).performClick();
        Screens.idleUntil("published", () -> "发布成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** 发布 > 招聘: the job form, filled through its pickers, publishes the ad under my company; the open 招工 board reloads with it. */
    @Test
    public void publishesAJobAd() throws Exception {
        JobActivity board = Robolectric.buildActivity(JobActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), JobActivity.class).putExtra("generalId", "162")).setup().get();
        Screens.idleUntil("the board", () -> JobData.titles(JobData.list(board)).size() == 3);
        publishAnAd("凌晨五点到岗，负责包子馒头");

        JSONArray jobs = backend.data().getJSONArray("jobs");
        JSONObject ad = jobs.getJSONObject(jobs.size() - 1);
        assertEquals("早班面点师", ad.getString("name"));
        assertEquals("1", ad.getString("company_id"));
        assertEquals("3", ad.getString("compensation"));
        assertEquals("3", ad.getString("num_peop"));
        assertEquals("12", ad.getString("job_cate"));
        assertEquals("330106", ad.getString("areaxid"));
        assertEquals("13900000007", ad.getString("contact"));
        assertEquals("2", ad.getString("work_experience"));
        assertEquals("1", ad.getString("education"));
        assertEquals("1,3,", ad.getString("welfare"));
        assertEquals("凌晨五点到岗，负责包子馒头", ad.getString("description"));
        assertEquals("1", ad.getString("status"));
        Screens.idleUntil("the board with the new ad", () -> JobData.titles(JobData.list(board)).contains("早班面点师"));
        ListView list = JobData.list(board);
        int at = 0;
        while (!(list.getItemAtPosition(at) instanceof com.cyrevik.app.domain.Job)
                || !"早班面点师".equals(((com.cyrevik.app.domain.Job) list.getItemAtPosition(at)).getName())) {
            at++;
        }
        String row = Screens.texts(list.getAdapter().getView(at, null, list));
        assertTrue(row, row.contains("5000-8000") && row.contains("西湖餐饮") && row.contains("五险一金") && row.contains("包吃"));
    }

    /**
     * My new ad is in 我的招聘 with its update date, and its 编辑 names its category and district; on the board it opens
     * its own page.
     */
    @Test
    public void aNewAdIsInMyAdsAndOpensItsPage() throws Exception {
        publishAnAd("凌晨五点到岗，负责包子馒头");
        JSONArray jobs = backend.data().getJSONArray("jobs");
        String id = jobs.getJSONObject(jobs.size() - 1).getString("id");
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities(); // the pickers are in the started list too
        MyJobsActivity mine = Robolectric.buildActivity(MyJobsActivity.class).setup().get();
        ListView online = ((PullToRefreshListView) mine.getSupportFragmentManager().getFragments().get(0).getView()
                .findViewById(R.id.pull_refresh_list)).getRefreshableView();
        Screens.idleUntil("my ads", () -> JobData.titles(online).contains("早班面点师"));
        int at = online.getHeaderViewsCount() + JobData.titles(online).indexOf("早班面点师");
        View row = online.getAdapter().getView(at, null, online);
        String updated = ((TextView) row.findViewById(R.id.tv_update)).getText().toString();
        assertTrue(updated, updated.matches("\\d\\d/\\d\\d"));
        row.findViewById(R.id.btn_more).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.tv_content1).performClick();
        Screens.idleUntil("the job form", () -> shadowOf(mine).peekNextStartedActivity() != null);
        JobPublishActivity form = Robolectric.buildActivity(JobPublishActivity.class, shadowOf(mine).getNextStartedActivity()).setup().get();
        assertEquals("厨师", ((TextView) form.findViewById(R.id.tv_jobType)).getText().toString());
        assertEquals("西湖区", ((TextView) form.findViewById(R.id.tv_jobRegion)).getText().toString());

        JobActivity board = Robolectric.buildActivity(JobActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), JobActivity.class).putExtra("generalId", "162")).setup().get();
        Screens.idleUntil("the board", () -> JobData.titles(JobData.list(board)).contains("早班面点师"));
        JobData.tap(JobData.list(board), "早班面点师");
        JobInfoActivity page = Robolectric.buildActivity(JobInfoActivity.class, shadowOf(board).getNextStartedActivity()).setup().get();
        WebView web = page.findViewById(R.id.webview);
        Screens.idleUntil("its page", () -> ("https://jobs.example/wap/job/" + id).equals(shadowOf(web).getLastLoadedUrl()));
    }

    /** Welfare tags picked and then all unpicked leave the form with no welfare. */
    @Test
    public void unpickingEveryWelfareTagLeavesNone() throws Exception {
        JobPublishActivity form = Robolectric.buildActivity(JobPublishActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), JobPublishActivity.class)
                        .putExtra("companyId", "1").putExtra("companyName", "西湖餐饮")).setup().get();
        pick(form, R.id.re_boon, picker -> {
            ViewGroup tags = picker.findViewById(R.id.boon_flow_layout);
            Screens.idleUntil("the welfare tags", () -> tags.getChildCount() == 3);
            tags.getChildAt(0).performClick();
            tags.getChildAt(0).performClick();
            picker.findViewById(R.id.btn_ok).performClick();
        });
        assertEquals("", ((TextView) form.findViewById(R.id.tv_jobBoon)).getText().toString());
    }

    /** An ad whose description holds the word error is published like any other. */
    @Test
    public void publishesAnAdWhoseDescriptionSaysError() throws Exception {
        publishAnAd("会用收银机，能看懂屏幕上的error提示");
    }
}
