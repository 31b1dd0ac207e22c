// Stand-in for ShareSDK (Mob): not served by Maven Central, and the real one signs in and shares through the vendors' servers and apps.
package cn.sharesdk.wechat.utils;

import android.app.Activity;
import android.os.Bundle;

/**
 * The screen WeChat opens in the app. With no WeChat here no message ever arrives, so it closes
 * at once; subclasses override the two message hooks.
 */
public class WechatHandlerActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }

    public void onGetMessageFromWXReq(WXMediaMessage msg) {
    }

    public void onShowMessageFromWXReq(WXMediaMessage msg) {
    }
}
