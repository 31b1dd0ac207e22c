package com.cyrevik.app.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import backend.Backend;
import com.cyrevik.app.Account;
import com.cyrevik.app.R;
import com.cyrevik.app.Screens;
import com.cyrevik.app.widget.ShareDialog;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Orphan FxWebViewActivity: a shared page in the app, with a share button fed by the share info of the page. */
@RunWith(RobolectricTestRunner.class)
public class FxWebViewActivityTest {
    private Backend backend;

    @After
    public void tearDown() {
        if (backend != null) backend.stop();
    }

    @Test
    public void openAPageAndShareIt() throws Exception {
        backend = Screens.backend("{\"share_info_adver\":[{\"msg_type\":\"1000\",\"id\":\"8\",\"title\":\"春季招聘会\","
                + "\"imgurl\":\"https://img.example/8.jpg\",\"content\":\"三月十日会展中心\",\"detail\":\"https://web.example/wap/8.html\","
                + "\"share_id\":\"2\",\"share_status\":\"0\",\"weixin_detail\":\"https://web.example/wx/8?a=1\"}]}");
        Account.signedIn("k14", "14");
        FxWebViewActivity page = Robolectric.buildActivity(FxWebViewActivity.class,
                new Intent().putExtra("url", "https://web.example/wap/8.html")).setup().get();
        WebView web = page.findViewById(R.id.mwebview);
        assertEquals("https://web.example/wap/8.html", shadowOf(web).getLastLoadedUrl());
        Screens.idleUntil("the share sheet", () -> {
            page.findViewById(R.id.tv_fx).performClick();
            return !page.getSupportFragmentManager().getFragments().isEmpty();
        });
        assertEquals(ShareDialog.class, page.getSupportFragmentManager().getFragments().get(0).getClass());
    }
}
