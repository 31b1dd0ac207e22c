// Stand-in for ShareSDK (Mob): not served by Maven Central, and the real one signs in and shares through the vendors' servers and apps.
package cn.sharesdk.wechat.utils;

public class WXAppExtendObject {
    public String extInfo;
}
