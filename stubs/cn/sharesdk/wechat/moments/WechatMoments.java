// Stand-in for ShareSDK (Mob): not served by Maven Central, and the real one signs in and shares through the vendors' servers and apps.
package cn.sharesdk.wechat.moments;

import cn.sharesdk.framework.Platform;

public class WechatMoments extends Platform {
    public static final String NAME = "WechatMoments";

    public WechatMoments() {
        super(NAME, "com.tencent.mm");
    }

    public static class ShareParams extends Platform.ShareParams {
    }
}
