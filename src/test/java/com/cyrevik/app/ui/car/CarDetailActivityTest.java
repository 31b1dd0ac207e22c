package com.cyrevik.app.ui.car;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ImageView;
import backend.Backend;
import com.alibaba.fastjson.JSONArray;
import com.cyrevik.app.Publishing;
import com.cyrevik.app.R;
import com.cyrevik.app.Screens;
import com.cyrevik.app.widget.ShareDialog;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CarDetailActivityTest {
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = CarData.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
    }

    @After
    public void tearDown() throws Exception {
        backend.stop();
        CarData.freshBroadcasts();
    }

    /** A post from the board shows its page; the phone button dials the driver; the heart collects, reopened it is full
     *  and a tap uncollects; share to WeChat completes. */
    @Test
    public void readsAPostCallsCollectsAndShares() throws Exception {
        CarDetailActivity a = open();
        a.findViewById(R.id.btn_phone).performClick();
        Intent dial = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13800001111", dial.getDataString());

        a.findViewById(R.id.iv_heart).performClick();
        Screens.idleUntil("collected", () -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        JSONArray collects = backend.data().getJSONArray("collects");
        assertEquals("1", collects.getJSONObject(0).getString("info_id"));
        assertEquals("155", collects.getJSONObject(0).getString("category_id"));
        assertEquals("7", collects.getJSONObject(0).getString("member_id"));
        a.finish();

        CarDetailActivity again = open();
        ImageView heart = again.findViewById(R.id.iv_heart);
        Screens.idleUntil("the heart full", () -> shadowOf(heart.getDrawable()).getCreatedFromResId() == R.drawable.icon_car_heart);
        heart.performClick();
        Screens.idleUntil("uncollected", () -> "取消成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(backend.data().getJSONArray("collects").isEmpty());
        assertEquals(R.drawable.icon_car_unheart, shadowOf(heart.getDrawable()).getCreatedFromResId());

        // shared to 微信好友 (its content sets no share_status): reported done, the sheet closes
        assertEquals("Wechat", Publishing.shareToWeChat(again.getSupportFragmentManager(), again.findViewById(R.id.iv_share)).get("platform"));
        assertTrue(again.getSupportFragmentManager().getFragments().stream().noneMatch(f -> f instanceof ShareDialog && f.isAdded()));
    }

    /** Post 1 as the board opens it, once its page has loaded. */
    private static CarDetailActivity open() {
        CarDetailActivity a = Robolectric.buildActivity(CarDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CarDetailActivity.class).putExtra("id", "1")).setup().get();
        WebView page = a.findViewById(R.id.webview);
        Screens.idleUntil("the post's page", () -> "https://car.example/wap/car/1".equals(shadowOf(page).getLastLoadedUrl()));
        return a;
    }
}
