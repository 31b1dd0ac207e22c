package com.cyrevik.app.ui.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;
import backend.Backend;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class JobCompanyActivityTest {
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

    /** The form, once its scale and nature options have loaded (the progress dialog it shows meanwhile has closed). */
    private static JobCompanyActivity form(Intent intent) {
        JobCompanyActivity a = Robolectric.buildActivity(JobCompanyActivity.class, intent).setup().get();
        Dialog loading = ShadowDialog.getLatestDialog();
        Screens.idleUntil("the options", () -> !loading.isShowing());
        return a;
    }

    /**
     * 发布 > 招聘 with no company yet: the company form saves a new company and goes on to the job form with it; in 我的招聘 the
     * new company shows its own page and its 修改 form names its scale and nature.
     */
    @Test
    public void createsMyCompanyAndGoesOnToPublish() throws Exception {
        UserInfoCache.getInstance(RuntimeEnvironment.getApplication()).setUserInfo("key", "k-20");
        JobCompanyActivity a = form(new Intent(RuntimeEnvironment.getApplication(), JobCompanyActivity.class).putExtra("isPublish", true));
        ((EditText) a.findViewById(R.id.et_name)).setText("湖畔茶馆");
        a.findViewById(R.id.re_scale).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        a.findViewById(R.id.re_nature).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ((EditText) a.findViewById(R.id.et_address)).setText("杭州市西湖区北山路9号");
        ((EditText) a.findViewById(R.id.et_profile)).setText("临湖老茶馆");
        a.findViewById(R.id.btn_save).performClick();
        Screens.idleUntil("the job form", () -> shadowOf(a).peekNextStartedActivity() != null);

        JSONArray companies = backend.data().getJSONArray("companies");
        JSONObject saved = companies.getJSONObject(companies.size() - 1);
        assertEquals("湖畔茶馆", saved.getString("company_name"));
        assertEquals("1", saved.getString("company_scale"));
        assertEquals("2", saved.getString("company_nature"));
        assertEquals("杭州市西湖区北山路9号", saved.getString("company_address"));
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(JobPublishActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(saved.getString("id"), next.getStringExtra("companyId"));
        assertEquals("湖畔茶馆", next.getStringExtra("companyName"));

        // Under 我的招聘 > 公司信息 it shows its own page, and its 修改 form names its scale and nature
        MyJobsActivity mine = Robolectric.buildActivity(MyJobsActivity.class).setup().get();
        JobData.pause();
        mine.findViewById(R.id.btn_info).performClick();
        Screens.idleUntil("my company", () -> shadowOf(mine).peekNextStartedActivity() != null);
        JobCompanyInfoActivity info = Robolectric.buildActivity(JobCompanyInfoActivity.class, shadowOf(mine).getNextStartedActivity()).setup().get();
        WebView page = info.findViewById(R.id.webview);
        assertEquals("https://jobs.example/wap/company/" + saved.getString("id"), shadowOf(page).getLastLoadedUrl());
        JobData.pause();
        info.findViewById(R.id.btn_update).performClick();
        JobCompanyActivity edit = form(shadowOf(info).getNextStartedActivity());
        assertEquals("20人以下", ((TextView) edit.findViewById(R.id.tv_scale)).getText().toString());
        assertEquals("国企", ((TextView) edit.findViewById(R.id.tv_nature)).getText().toString());
    }

    /** 我的招聘 > 公司信息 > 修改: the company form opens filled with its name locked, and saves the changes to my company. */
    @Test
    public void editsMyCompany() throws Exception {
        String company = backend.data().getJSONArray("companies").getJSONObject(0).toJSONString();
        JobCompanyInfoActivity info = Robolectric.buildActivity(JobCompanyInfoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), JobCompanyInfoActivity.class).putExtra("companyData", company)).setup().get();
        info.findViewById(R.id.btn_update).performClick();
        JobCompanyActivity a = form(shadowOf(info).getNextStartedActivity());
        EditText name = a.findViewById(R.id.et_name);
        assertEquals("西湖餐饮", name.getText().toString());
        assertFalse(name.isEnabled());
        ((EditText) a.findViewById(R.id.et_address)).setText("杭州市西湖区文三路88号");
        a.findViewById(R.id.btn_save).performClick();
        Screens.idleUntil("saved", () -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));

        JSONObject saved = backend.data().getJSONArray("companies").getJSONObject(0);
        assertEquals("杭州市西湖区文三路88号", saved.getString("company_address"));
        assertEquals("2", saved.getString("company_scale"));
        assertTrue(a.isFinishing());
    }
}
