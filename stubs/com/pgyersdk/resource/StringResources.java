// Stand-in for the Pgyer SDK (com.pgyersdk): not served by Maven Central, and the real one reports to the maker's servers.
package com.pgyersdk.resource;

/** The SDK's texts by number, in the language LocaleManager picked. */
public class StringResources {
    public static String getString(int id) {
        switch (id) {
            case 1056: return LocaleManager.chinese ? "反馈已取消" : "Feedback discarded";
            case 1058: return LocaleManager.chinese ? "反馈已提交" : "Feedback sent";
            case 1059: return LocaleManager.chinese ? "反馈提交失败" : "Feedback could not be sent";
            case 1060: return LocaleManager.chinese ? "无法使用加速度传感器，摇一摇反馈不可用" : "No accelerometer: shake feedback is unavailable";
            case 1061: return LocaleManager.chinese ? "正在提交反馈..." : "Sending feedback...";
            default: return "";
        }
    }
}
