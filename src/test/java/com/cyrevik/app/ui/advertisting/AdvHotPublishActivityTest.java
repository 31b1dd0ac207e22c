package com.cyrevik.app.ui.advertisting;

import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import backend.Backend;
import com.cyrevik.app.Account;
import com.cyrevik.app.Publishing;
import com.cyrevik.app.R;
import com.cyrevik.app.Screens;
import com.cyrevik.app.utils.ThrottledClickListener;
import java.lang.reflect.Field;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** N3: an ad of the type it was opened for (AdvHotPublishActivity with typeId / typeName), published free. */
@RunWith(RobolectricTestRunner.class)
public class AdvHotPublishActivityTest {
    private static final String DATA = "{\"members\": [{\"member_id\": \"1001\", \"key\": \"k1001\", \"privilege_num\": \"2\"}],"
            + " \"advers\": [{\"id\": 3, \"adver_memberid\": \"2002\", \"adver_content\": \"别人的广告\", \"adver_img\": []}],"
            + " \"adver_prices\": [{\"id\": \"9\", \"adver_longtime\": \"7天\", \"adver_price\": \"0\", \"privilege_num\": \"0\", \"type\": \"0\"}]}";
    private Backend backend;

    @After
    public void tearDown() {
        if (backend != null) backend.stop();
    }

    /** The screen reads the member's info without a failure, and the ad published is listed among my ads, which open next. */
    @Test
    public void aFreeAdIsPublishedAndListedAmongMyAds() throws Exception {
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
        assertFalse(ShadowToast.showedToast("服务器访问失败"));

        Activity mine = Robolectric.buildActivity(AdvertHistoryActivity.class, Publishing.next(AdvertHistoryActivity.class)).setup().get();
        Screens.idleUntil("my ad", () -> Screens.texts(mine).contains("海曙区奶茶店招商加盟"));
        assertFalse(Screens.texts(mine).contains("别人的广告"));
    }
}
