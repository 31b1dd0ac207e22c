package com.cyrevik.app.ui.advertisting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;
import backend.Backend;
import com.cyrevik.app.Account;
import com.cyrevik.app.Publishing;
import com.cyrevik.app.R;
import com.cyrevik.app.Screens;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AdvertHistoryActivityTest {
    private static final String ADS = "{\"members\":[{\"member_id\":\"1001\",\"key\":\"k1001\"}],\"advers\":["
            + "{\"id\":21,\"adver_memberid\":\"1001\",\"adver_content\":\"家电清洗八折\",\"adver_membername\":\"张三\",\"adver_time\":\"1764547200\",\"adver_detail\":\"https://ads.example/21\",\"adver_longtime\":\"7天\",\"adver_img\":[],\"adc_type\":\"1\",\"adver_mobile\":\"13800138000\"},"
            + "{\"id\":22,\"adver_memberid\":\"1001\",\"adver_content\":\"钢琴培训招生\",\"adver_membername\":\"张三\",\"adver_time\":\"1764633600\",\"adver_detail\":\"https://ads.example/22\",\"adver_longtime\":\"7天\",\"adver_img\":[],\"adc_type\":\"1\",\"adver_mobile\":\"13800138000\"},"
            + "{\"id\":23,\"adver_memberid\":\"2002\",\"adver_content\":\"别人的广告\",\"adver_img\":[]}],"
            + "\"collects\":[{\"collect_id\":1,\"info_id\":\"22\",\"category_id\":\"103\",\"member_id\":\"1001\"}],"
            + "\"adver_classes\":[{\"id\":\"1\",\"adc_type\":\"家政服务\"}]}";
    private Backend backend;

    @After
    public void tearDown() {
        if (backend != null) backend.stop();
    }

    /** 投放历史 lists my ads; a row opens its detail (collected: 已收藏), shared to WeChat with its page and type, where 删除 removes the ad
     *  and the history reloads without it. */
    @Test
    public void myAdOpensAndIsDeletedFromItsDetail() throws Exception {
        backend = Screens.backend(ADS);
        Account.signedIn("k1001", "1001");
        AdvertHistoryActivity history = Robolectric.buildActivity(AdvertHistoryActivity.class).setup().get();
        Screens.idleUntil("my ads", () -> Screens.texts(history).contains("家电清洗八折"));
        assertFalse(Screens.texts(history).contains("别人的广告"));

        ListView list = ((com.handmark.pulltorefresh.library.PullToRefreshListView) history.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        list.performItemClick(null, 1, 1);
        Intent open = Publishing.next(AdvertMyDetailActivity.class);
        assertEquals("22", open.getStringExtra("id"));

        AdvertMyDetailActivity detail = Robolectric.buildActivity(AdvertMyDetailActivity.class, open).setup().get();
        android.webkit.WebView page = detail.findViewById(R.id.webview);
        Screens.idleUntil("the ad detail", () -> "https://ads.example/22".equals(org.robolectric.Shadows.shadowOf(page).getLastLoadedUrl()));
        assertEquals("已收藏", ((android.widget.TextView) detail.findViewById(R.id.tv_collect)).getText().toString());
        // 微信好友 and 朋友圈 get the ad's page, as it has no WeChat link of its own, titled by its type
        for (int item : new int[]{2, 3}) {
            Publishing.pause();
            java.util.Map<String, Object> card = Publishing.share(detail.getSupportFragmentManager(), detail.findViewById(R.id.btn_share), item);
            assertEquals("https://ads.example/22", card.get("url"));
            assertEquals("即时信息-家政服务", card.get("title"));
        }
        Publishing.pause();
        detail.findViewById(R.id.btn_delete).performClick();
        Publishing.confirmDialog();
        Screens.idleUntil("the ad deleted", detail::isFinishing);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals(2, backend.data().getJSONArray("advers").size());
        Screens.idleUntil("the history reloaded", () -> !Screens.texts(history).contains("钢琴培训招生"));
        assertTrue(Screens.texts(history).contains("家电清洗八折"));
    }

    /** An ad whose text has the word "error" lists among my ads, and its detail opens. */
    @Test
    public void anAdWhoseTextSaysErrorListsAndOpens() throws Exception {
        backend = Screens.backend(ADS.replace("家电清洗八折", "打印机报error，上门维修"));
        Account.signedIn("k1001", "1001");
        AdvertHistoryActivity history = Robolectric.buildActivity(AdvertHistoryActivity.class).setup().get();
        Screens.idleUntil("my ads", () -> Screens.texts(history).contains("打印机报error，上门维修"));
        ListView list = ((com.handmark.pulltorefresh.library.PullToRefreshListView) history.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        list.performItemClick(null, 2, 2);
        AdvertMyDetailActivity detail = Robolectric.buildActivity(AdvertMyDetailActivity.class, Publishing.next(AdvertMyDetailActivity.class)).setup().get();
        android.webkit.WebView page = detail.findViewById(R.id.webview);
        Screens.idleUntil("the ad detail", () -> "https://ads.example/21".equals(org.robolectric.Shadows.shadowOf(page).getLastLoadedUrl()));
    }

    /** 清空 removes my ended ads (已结束: its 7 days over); my running ad (started yesterday) and another member's ended ad stay. */
    @Test
    public void clearRemovesMyEndedAds() throws Exception {
        backend = Screens.backend("{\"members\":[{\"member_id\":\"1001\",\"key\":\"k1001\"}],\"advers\":["
                + "{\"id\":21,\"adver_memberid\":\"1001\",\"adver_content\":\"家电清洗八折\",\"adver_time\":\"1764547200\",\"adver_longtime\":\"7天\",\"adver_img\":[]},"
                + "{\"id\":22,\"adver_memberid\":\"1001\",\"adver_content\":\"钢琴培训招生\",\"adver_time\":\"" + (System.currentTimeMillis() / 1000 - 86400) + "\",\"adver_longtime\":\"7天\",\"adver_img\":[]},"
                + "{\"id\":23,\"adver_memberid\":\"2002\",\"adver_content\":\"别人的广告\",\"adver_time\":\"1764547200\",\"adver_longtime\":\"7天\",\"adver_img\":[]}]}");
        Account.signedIn("k1001", "1001");
        AdvertHistoryActivity history = Robolectric.buildActivity(AdvertHistoryActivity.class).setup().get();
        Screens.idleUntil("my ads", () -> Screens.texts(history).contains("已结束") && Screens.texts(history).contains("投放中"));
        history.findViewById(R.id.btn_clean).performClick();
        Screens.idleUntil("the ended ad cleared", () -> !Screens.texts(history).contains("家电清洗八折"));
        assertTrue(Screens.texts(history).contains("钢琴培训招生"));
        assertEquals("[22, 23]", backend.data().getJSONArray("advers").stream().map(a -> ((com.alibaba.fastjson.JSONObject) a).getString("id")).collect(java.util.stream.Collectors.toList()).toString());
    }

    /** Tapping 删除 before the detail has loaded only asks the user to wait. */
    @Test
    public void deleteBeforeTheDetailLoadedAsksToWait() throws Exception {
        backend = Screens.backend("{\"advers\":[]}");
        Account.signedIn("k1001", "1001");
        AdvertMyDetailActivity detail = Robolectric.buildActivity(AdvertMyDetailActivity.class,
                new Intent().putExtra("id", "99").putExtra("isPullto", true)).setup().get();
        detail.findViewById(R.id.btn_delete).performClick();
        assertEquals("数据正在加载，请稍后...", ShadowToast.getTextOfLatestToast());
    }
}
