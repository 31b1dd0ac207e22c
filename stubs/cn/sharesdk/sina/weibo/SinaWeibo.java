// Stand-in for ShareSDK (Mob): not served by Maven Central, and the real one signs in and shares through the vendors' servers and apps.
package cn.sharesdk.sina.weibo;

import cn.sharesdk.framework.Platform;

public class SinaWeibo extends Platform {
    public static final String NAME = "SinaWeibo";

    public SinaWeibo() {
        super(NAME, "com.sina.weibo");
    }

    public static class ShareParams extends Platform.ShareParams {
    }
}
