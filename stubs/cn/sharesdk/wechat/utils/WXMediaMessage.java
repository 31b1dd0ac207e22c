// Stand-in for ShareSDK (Mob): not served by Maven Central, and the real one signs in and shares through the vendors' servers and apps.
package cn.sharesdk.wechat.utils;

/** A message WeChat hands to the app; mediaObject is e.g. a WXAppExtendObject. */
public class WXMediaMessage {
    public Object mediaObject;
}
