package com.cyrevik.app.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import cn.sharesdk.wechat.utils.WXAppExtendObject;
import cn.sharesdk.wechat.utils.WXMediaMessage;
import com.cyrevik.app.activity.SplashActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** WXEntryActivity, the screen WeChat opens: it shows the message's extra info, or brings the app forward. */
@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

    @Test
    public void showsAnAppMessageAndOpensTheApp() {
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        assertTrue(entry.isFinishing());
        WXAppExtendObject ext = new WXAppExtendObject();
        ext.extInfo = "来自微信的拼车分享";
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = ext;
        entry.onShowMessageFromWXReq(msg);
        assertEquals("来自微信的拼车分享", ShadowToast.getTextOfLatestToast());
        entry.onGetMessageFromWXReq(msg);
        Intent launch = shadowOf(entry).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
    }
}
