package com.cyrevik.app.ui.advertisting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import backend.Backend;
import com.cyrevik.app.Account;
import com.cyrevik.app.Publishing;
import com.cyrevik.app.R;
import com.cyrevik.app.Screens;
import com.cyrevik.app.utils.ThrottledClickListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import java.lang.reflect.Field;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** An ad of the type it was opened for (AdvHotPublishActivity with typeId / typeName), published free. */
@RunWith(RobolectricTestRunner.class)
public class AdvHotPublishActivityTest {
    private static final String DATA = "{\"members\": [{\"member_id\": \"1001\", \"key\": \"k1001\", \"member_avatar\": \"\", \"privilege_num\": \"2\"}],"
            + " \"advers\": [{\"id\": 3, \"adver_memberid\": \"2002\", \"adver_content\": \"别人的广告\", \"adver_img\": []}],"
            + " \"adver_prices\": [{\"id\": \"9\", \"adver_longtime\": \"7天\", \"adver_price\": \"0\", \"privilege_num\": \"0\", \"type\": \"0\"}]}";
    private Backend backend;

    @After
    public void tearDown() {
        if (backend != null) backend.stop();
    }

    /** The form opened for the type 招商加盟, filled in and published free: my ads (投放历史) open next. */
    private void publishFreeAd() throws Exception {
        backend = Screens.backend(DATA);
        Account.signedIn("k1001", "1001", "username", "张三", "tel", "13800138000");
        Field lastClick = ThrottledClickListener.class.getDeclaredField("lastClickTime");
        lastClick.setAccessible(true);
        lastClick.setLong(null, 0L);
        Activity form = Robolectric.buildActivity(AdvHotPublishActivity.class,
                new Intent().putExtra("typeId", "4").putExtra("typeName", "招商加盟")).setup().get();
        ((EditText) form.findViewById(R.id.et_content)).setText("海曙区奶茶店招商加盟");
        form.findViewById(R.id.re_advTime).performClick();
        Screens.idleUntil("the durations", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        Publishing.chooseInDialog(0);
        form.findViewById(R.id.btn_publish).performClick();
        Screens.idleUntil("my ads to open", form::isFinishing);
    }

    /** The screen reads the member's info without a failure, and the ad published is listed among my ads, which open next. */
    @Test
    public void aFreeAdIsPublishedAndListedAmongMyAds() throws Exception {
        publishFreeAd();
        assertFalse(ShadowToast.showedToast("服务器访问失败"));

        Activity mine = Robolectric.buildActivity(AdvertHistoryActivity.class, Publishing.next(AdvertHistoryActivity.class)).setup().get();
        Screens.idleUntil("my ad", () -> Screens.texts(mine).contains("海曙区奶茶店招商加盟"));
        assertFalse(Screens.texts(mine).contains("别人的广告"));
    }

    /** The free ad (全国) is listed among the national ads, and its detail shares it under the national title. */
    @Test
    public void aFreeAdIsANationalAdAndItsDetailSharesIt() throws Exception {
        publishFreeAd();
        Publishing.next(AdvertHistoryActivity.class);
        AdvertistingActivity ads = Robolectric.buildActivity(AdvertistingActivity.class).setup().get();
        Screens.idleUntil("the national ads", () -> Screens.texts(ads).contains("海曙区奶茶店招商加盟"));
        Fragment all = ((FragmentStatePagerAdapter) ((ViewPager) ads.findViewById(R.id.vp)).getAdapter()).getItem(0);
        ((PullToRefreshListView) all.getView().findViewById(R.id.pull_refresh_list)).getRefreshableView().performItemClick(null, 1, 0);
        assertEquals("全国信息推广平台【招商加盟】", Publishing.shareToWeChat(AdverDetailActivity2.class).get("title"));
    }
}
