package com.cyrevik.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import backend.Backend;
import com.cyrevik.app.LocalUser;
import com.cyrevik.app.R;
import com.cyrevik.app.Screens;
import com.cyrevik.app.widget.ShareDialog;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ShareMoneyActivityTest {
    static final String DATA = """
            {"share_adv": [{"share_id": "9", "member_img": "", "member_name": "亿币官方",
                            "share_span": "3倍", "content": "转发广告赚亿币", "detail_url": "", "img": []}],
             "yibi_infos": [
              {"id": "31", "type": "1", "img": "", "member_img": "", "member_name": "赵六", "addtime": "01-01 10:00", "detail_url": "",
               "top": "0", "class_name": "招商加盟", "areax_name": "西湖区", "content": "快餐店加盟，转发得亿币", "areapid": "330000",
               "areacid": "330100", "areaxid": "330106", "share_id": "5", "yibi_num": "60", "class_id": "61",
               "share_span": "2倍", "share_status": "1"}],
             "share_browses": [{"info_id": "31", "info_type": "1", "member_id": "7", "update_time": "1767225600"},
                               {"info_id": "32", "info_type": "1", "member_id": "8", "update_time": "1767312000"}],
             "share_reads": [{"info_id": "31", "info_type": "1"}, {"info_id": "31", "info_type": "1"}, {"info_id": "32", "info_type": "1"}],
             "yibi_log": [{"unionid": "u-1001", "share_id": "5", "yibi_num": "4", "yibi_type": "add"},
                          {"unionid": "u-1001", "share_id": "5", "yibi_num": "6", "yibi_type": "add"},
                          {"unionid": "u-1001", "share_id": "6", "yibi_num": "7", "yibi_type": "add"}],
             "members": [{"member_id": "7", "unionid": "u-1001", "member_nickname": "小王", "member_avatar": ""},
                         {"member_id": "8", "member_nickname": "老李", "member_avatar": ""}]}
            """;
    private Backend backend;

    @After
    public void tearDown() {
        if (backend != null) backend.stop();
    }

    /** 分享赚钱 lists the ads that pay yibi (剩余 after the payouts, no 置顶 on one not topped); its header opens what the user earned (counts from the share records), whose 更多 lists the sharers, and sharing from there. */
    @Test
    public void listsTheAdsThatPayAndSharesFromTheEarnings() throws Exception {
        backend = Screens.backend(DATA);
        LocalUser.signIn(RuntimeEnvironment.getApplication());
        ShareMoneyActivity a = Robolectric.buildActivity(ShareMoneyActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ShareMoneyActivity.class)).setup().get();
        ListView list = ((PullToRefreshListView) a.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        Screens.idleUntil("the ads", () -> Screens.texts(a).contains("转发广告赚亿币") && Screens.texts(a).contains("已有2人参与")
                && list.getAdapter().getCount() == list.getHeaderViewsCount() + 1 + list.getFooterViewsCount());
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        assertTrue(((TextView) row.findViewById(R.id.tv_conent)).getText().toString().contains("快餐店加盟，转发得亿币"));
        assertTrue(Screens.texts(row), Screens.texts(row).contains("剩余50亿币"));
        assertFalse(Screens.texts(row), Screens.texts(row).contains("置顶")); // not topped (top 0)

        a.findViewById(R.id.ll_head).performClick();
        Intent earnings = shadowOf(a).getNextStartedActivity();
        assertEquals(ShareDetailActivity.class.getName(), earnings.getComponent().getClassName());
        ShareDetailActivity detail = Robolectric.buildActivity(ShareDetailActivity.class, earnings).setup().get();
        Screens.idleUntil("the earnings", () -> Screens.texts(detail).contains("阅读得亿币3人 推广得亿币2人"));
        detail.findViewById(R.id.tv_more).performClick();
        MoreShareActivity more = Robolectric.buildActivity(MoreShareActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        Screens.idleUntil("the sharers", () -> Screens.texts(more).contains("老李") && Screens.texts(more).contains("小王"));
        detail.findViewById(R.id.tv_share).performClick();
        Screens.idleUntil("the share dialog", () -> detail.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof ShareDialog));
    }

    /** An ad that pays yibi across its province reads 全省推广, and one across its city 全市推广. */
    @Test
    public void showsHowFarEachAdIsPromoted() throws Exception {
        String city = "{\"id\": \"32\", \"type\": \"1\", \"img\": \"\", \"member_img\": \"\", \"member_name\": \"钱七\", \"addtime\": \"01-02 10:00\", \"detail_url\": \"\","
                + " \"top\": \"0\", \"class_name\": \"房屋出租\", \"areax_name\": \"\", \"content\": \"整租两室，转发得亿币\", \"areapid\": \"330000\", \"areacid\": \"330100\", \"areaxid\": \"0\","
                + " \"share_id\": \"6\", \"yibi_num\": \"30\", \"class_id\": \"62\", \"share_span\": \"2倍\", \"share_status\": \"1\"},";
        backend = Screens.backend(DATA.replace("\"areacid\": \"330100\", \"areaxid\": \"330106\"", "\"areacid\": \"0\", \"areaxid\": \"0\"")
                .replace("\"yibi_infos\": [", "\"yibi_infos\": [" + city));
        LocalUser.signIn(RuntimeEnvironment.getApplication());
        ShareMoneyActivity a = Robolectric.buildActivity(ShareMoneyActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ShareMoneyActivity.class)).setup().get();
        ListView list = ((PullToRefreshListView) a.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        Screens.idleUntil("the ads", () -> list.getAdapter().getCount() == list.getHeaderViewsCount() + 2 + list.getFooterViewsCount());
        String rows = Screens.rows(list);
        assertTrue(rows, java.util.Arrays.stream(rows.split("\n")).anyMatch(r -> r.contains("整租两室") && r.contains("全市推广")));
        assertTrue(rows, java.util.Arrays.stream(rows.split("\n")).anyMatch(r -> r.contains("快餐店加盟") && r.contains("全省推广")));
    }
}
