package com.cyrevik.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import com.cyrevik.app.Account;
import com.cyrevik.app.R;
import com.cyrevik.app.utils.NativeWebBridge;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Open an H5 page in the app (e.g. 常见问题 > 支付疑惑) and let the page use the app's bridge. */
@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    @Test
    public void aHelpPageOpensAndCanAskForTheKeyAndGoBackToTheMeTab() throws Exception {
        Account.signedIn("k1", "1");
        QuestionActivity help = Robolectric.buildActivity(QuestionActivity.class).setup().get();
        help.findViewById(R.id.re_pay).performClick();
        Intent intent = shadowOf(help).getNextStartedActivity();
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        WebView web = page.findViewById(R.id.mwebview);
        assertEquals("https://web.appsite.example/wap/about/me_paymentproblems_c.html", shadowOf(web).getLastLoadedUrl());

        NativeWebBridge bridge = (NativeWebBridge) shadowOf(web).getJavascriptInterface("YiJia");
        assertEquals("k1", bridge.getMemberKey());
        bridge.xfgoBack("my");
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals("com.cyrevik.app.BACK_RECEIVED_ACTION", sent.get(sent.size() - 1).getAction());
        assertEquals("my", sent.get(sent.size() - 1).getStringExtra("goBack"));
        assertTrue(page.isFinishing());
    }

    /** A phone link tapped on a device with no app to take it leaves the page open. */
    @Test
    public void aPhoneLinkWithNoAppToTakeItLeavesThePageOpen() throws Exception {
        Account.signedIn("k1", "1");
        QuestionActivity help = Robolectric.buildActivity(QuestionActivity.class).setup().get();
        help.findViewById(R.id.re_pay).performClick();
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, shadowOf(help).getNextStartedActivity()).setup().get();
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        WebView web = page.findViewById(R.id.mwebview);
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tel:4001234567"));
        assertFalse(page.isFinishing());
    }
}
