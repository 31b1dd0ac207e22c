package com.cyrevik.app.ui.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import backend.Backend;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cyrevik.app.R;
import com.cyrevik.app.Screens;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import java.util.Arrays;
import java.util.Collections;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MyJobsActivityTest {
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

    private static ListView page(MyJobsActivity a, int index) {
        View view = a.getSupportFragmentManager().getFragments().get(index).getView();
        return ((PullToRefreshListView) view.findViewById(R.id.pull_refresh_list)).getRefreshableView();
    }

    /** 招工 > 我的招聘 lists my online and offline ads; 更多 > 关闭 takes one offline; 公司信息 shows my company. */
    @Test
    public void managesMyAdsAndShowsMyCompany() throws Exception {
        backend.data().getJSONArray("jobs").getJSONObject(0).put("addtime", String.valueOf(System.currentTimeMillis() / 1000 - 10 * 86400));
        MyJobsActivity a = Robolectric.buildActivity(MyJobsActivity.class).setup().get();
        ListView online = page(a, 0);
        ListView offline = page(a, 1);
        Screens.idleUntil("both lists", () -> !JobData.titles(online).isEmpty() && !JobData.titles(offline).isEmpty());
        assertEquals(Collections.singletonList("后厨厨师"), JobData.titles(online));
        assertEquals(Collections.singletonList("夜班保安"), JobData.titles(offline));

        int row = online.getHeaderViewsCount();
        View item = online.getAdapter().getView(row, null, online);
        assertEquals("20天后下架", ((TextView) item.findViewById(R.id.tv_time)).getText().toString());
        item.findViewById(R.id.btn_more).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.tv_content2).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.idleUntil("taken offline", () -> "关闭成功".equals(ShadowToast.getTextOfLatestToast())
                && JobData.titles(offline).size() == 2);
        assertEquals("2", backend.data().getJSONArray("jobs").getJSONObject(0).getString("status"));
        assertTrue(JobData.titles(online).isEmpty());
        assertEquals(Arrays.asList("夜班保安", "后厨厨师"), JobData.titles(offline));

        JobData.pause();
        a.findViewById(R.id.btn_info).performClick();
        Screens.idleUntil("my company", () -> shadowOf(a).peekNextStartedActivity() != null);
        Intent company = shadowOf(a).getNextStartedActivity();
        assertEquals(JobCompanyInfoActivity.class.getName(), company.getComponent().getClassName());
        assertTrue(company.getStringExtra("companyData").contains("西湖餐饮"));
    }

    /** 更多 > 编辑 opens my ad in the job form, filled; publishing it there saves the edit to the same ad, listed with the edit's date. */
    @Test
    public void editsMyAd() throws Exception {
        MyJobsActivity a = Robolectric.buildActivity(MyJobsActivity.class).setup().get();
        ListView online = page(a, 0);
        Screens.idleUntil("my ads", () -> !JobData.titles(online).isEmpty());
        online.getAdapter().getView(online.getHeaderViewsCount(), null, online).findViewById(R.id.btn_more).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.tv_content1).performClick();
        Screens.idleUntil("the job form", () -> shadowOf(a).peekNextStartedActivity() != null);

        JobPublishActivity form = Robolectric.buildActivity(JobPublishActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        EditText title = form.findViewById(R.id.et_jobName);
        assertEquals("后厨厨师", title.getText().toString());
        title.setText("后厨主厨");
        JobData.pause();
        form.findViewById(R.id.btn_publish).performClick();
        Screens.idleUntil("edited", () -> "编辑成功".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject ad = backend.data().getJSONArray("jobs").getJSONObject(0);
        assertEquals("后厨主厨", ad.getString("name"));
        assertEquals("3", ad.getString("compensation"));
        assertEquals("1", ad.getString("welfare"));
        assertEquals(4, backend.data().getJSONArray("jobs").size());
        String today = new java.text.SimpleDateFormat("MM/dd").format(new java.util.Date());
        Screens.idleUntil("the ad at its edit's date", () -> Screens.rows(online).contains("后厨主厨") && Screens.rows(online).contains(today));
    }

    /** 更多 > 编辑 opens my ad in the job form also when its description holds the word error. */
    @Test
    public void editsMyAdWhoseDescriptionSaysError() throws Exception {
        backend.data().getJSONArray("jobs").getJSONObject(0).put("description", "会用收银机，能看懂屏幕上的error提示");
        MyJobsActivity a = Robolectric.buildActivity(MyJobsActivity.class).setup().get();
        ListView online = page(a, 0);
        Screens.idleUntil("my ads", () -> !JobData.titles(online).isEmpty());
        online.getAdapter().getView(online.getHeaderViewsCount(), null, online).findViewById(R.id.btn_more).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.tv_content1).performClick();
        Screens.idleUntil("the job form", () -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(JobPublishActivity.class.getName(), shadowOf(a).peekNextStartedActivity().getComponent().getClassName());
        JobPublishActivity form = Robolectric.buildActivity(JobPublishActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        assertEquals("后厨厨师", ((EditText) form.findViewById(R.id.et_jobName)).getText().toString());
    }

    /** 更多 > 关闭 takes offline also my ad whose description holds the word error. */
    @Test
    public void closesMyAdWhoseDescriptionSaysError() throws Exception {
        backend.data().getJSONArray("jobs").getJSONObject(0).put("description", "会用收银机，能看懂屏幕上的error提示");
        MyJobsActivity a = Robolectric.buildActivity(MyJobsActivity.class).setup().get();
        ListView online = page(a, 0);
        Screens.idleUntil("my ads", () -> !JobData.titles(online).isEmpty());
        online.getAdapter().getView(online.getHeaderViewsCount(), null, online).findViewById(R.id.btn_more).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.tv_content2).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.idleUntil("taken offline", () -> "关闭成功".equals(ShadowToast.getTextOfLatestToast())
                && JobData.titles(page(a, 1)).size() == 2);
    }

    /** A pull-up on 招聘中 that failed while offline is asked again at the next pull-up: my ads of page 2 are not skipped. */
    @Test
    public void aPullUpAfterAFailedOneLoadsMyNextAds() throws Exception {
        JSONArray jobs = backend.data().getJSONArray("jobs");
        for (int id = 5; id <= 14; id++) {
            jobs.add(((JSONObject) jobs.getJSONObject(0).clone()).fluentPut("id", id).fluentPut("name", "帮厨" + id));
        }
        MyJobsActivity a = Robolectric.buildActivity(MyJobsActivity.class).setup().get();
        ListView online = page(a, 0);
        Screens.idleUntil("my ads", () -> JobData.titles(online).size() == 10);
        String data = backend.data().toJSONString();
        Screens.offline(backend);
        Screens.pullUp((PullToRefreshListView) online.getParent());
        Screens.idleUntil("the failed pull-up", Screens::answered);
        backend = Screens.backend(data);
        Screens.pullUp((PullToRefreshListView) online.getParent());
        Screens.idleUntil("page 2", Screens::answered);
        assertEquals(Collections.singletonList("后厨厨师"), JobData.titles(online).subList(10, JobData.titles(online).size()));
    }
}
