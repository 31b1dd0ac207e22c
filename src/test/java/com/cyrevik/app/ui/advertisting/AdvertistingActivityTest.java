package com.cyrevik.app.ui.advertisting;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import backend.Backend;
import com.cyrevik.app.LocalUser;
import com.cyrevik.app.R;
import com.cyrevik.app.Screens;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdvertistingActivityTest {
    static final String DATA = """
            {"adver_classes": [{"id": "61", "adc_type": "招商加盟", "type": "0"}, {"id": "62", "adc_type": "本地商家", "type": "1"}],
             "advers": [
              {"id": 21, "type": "1", "adc_type": "61", "adver_content": "全国招商：连锁奶茶店", "adver_time": "1767225600",
               "adver_membername": "王五", "adver_memberimg": "", "adver_areapid": "0", "adver_areacid": "0",
               "adver_areaxid": "0", "adver_class_name": "招商加盟", "top": "0", "page_view": "9", "adver_img": []},
              {"id": 31, "type": "1", "adc_type": "61", "adver_content": "快餐店加盟，总部扶持", "adver_time": "1767225600",
               "adver_membername": "赵六", "adver_memberimg": "", "adver_areapid": "330000", "adver_areacid": "330100",
               "adver_areaxid": "330106", "adver_class_name": "招商加盟", "top": "0", "page_view": "4", "adver_img": []},
              {"id": 32, "type": "1", "adc_type": "62", "adver_content": "本地水果店开业", "adver_time": "1767225600",
               "adver_membername": "钱七", "adver_memberimg": "", "adver_areapid": "330000", "adver_areacid": "330100",
               "adver_areaxid": "330106", "adver_class_name": "本地商家", "top": "0", "page_view": "1", "adver_img": []}]}
            """;
    private Backend backend;

    @After
    public void tearDown() {
        if (backend != null) backend.stop();
    }

    private static ListView list(Fragment page) {
        return ((PullToRefreshListView) page.getView().findViewById(R.id.pull_refresh_list)).getRefreshableView();
    }

    /** The notice strip opens the national ads: the 全部 page, then the page of one type. */
    @Test
    public void browsesNationalAdsByType() throws Exception {
        backend = Screens.backend(DATA);
        LocalUser.inXihu(RuntimeEnvironment.getApplication());
        AdvertistingActivity a = Robolectric.buildActivity(AdvertistingActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AdvertistingActivity.class)).setup().get();
        Screens.idleUntil("the 全部 page", () -> Screens.texts(a).contains("全国招商：连锁奶茶店"));
        assertFalse(Screens.texts(a).contains("本地商家"));

        ViewPager pager = (ViewPager) a.findViewById(R.id.vp);
        pager.setCurrentItem(1);
        Fragment page = ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(1);
        Screens.idleUntil("the 招商加盟 page, a national ad of the type too", () -> page.getView() != null
                && Screens.rows(list(page)).contains("快餐店加盟，总部扶持") && Screens.rows(list(page)).contains("全国招商：连锁奶茶店"));
        assertFalse(Screens.texts(a).contains("本地水果店开业"));
    }

    /** A shared ad lists with what its campaign has left after the payouts. */
    @Test
    public void aSharedAdShowsWhatItsCampaignHasLeft() throws Exception {
        backend = Screens.backend(DATA.replace("\"advers\": [", "\"yibi_infos\": [{\"id\": \"31\", \"type\": \"1\", \"share_id\": \"8\", \"yibi_num\": \"30\","
                + " \"share_span\": \"2倍\", \"share_status\": \"1\"}], \"yibi_log\": [{\"share_id\": \"8\", \"yibi_num\": \"3\", \"yibi_type\": \"add\"}],"
                + " \"advers\": [").replace("\"adver_content\": \"快餐店加盟，总部扶持\",", "\"adver_content\": \"快餐店加盟，总部扶持\", \"share_id\": \"8\","));
        LocalUser.inXihu(RuntimeEnvironment.getApplication());
        AdvertistingActivity a = Robolectric.buildActivity(AdvertistingActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AdvertistingActivity.class)).setup().get();
        ViewPager pager = (ViewPager) a.findViewById(R.id.vp);
        Screens.idleUntil("the types' pages", () -> pager.getAdapter() != null && pager.getAdapter().getCount() > 1);
        pager.setCurrentItem(1);
        Fragment page = ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(1);
        Screens.idleUntil("the 招商加盟 page", () -> page.getView() != null && Screens.rows(list(page)).contains("快餐店加盟，总部扶持"));
        String shared = Screens.rows(list(page)).lines().filter(r -> r.contains("快餐店加盟")).findFirst().get();
        assertTrue(shared, shared.contains(" 2倍 ") && shared.contains("剩余27亿币"));
    }
}
