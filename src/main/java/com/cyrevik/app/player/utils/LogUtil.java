/*
 * Writes debug-level log lines tagged with a fixed prefix plus the caller class's simple name.
 */
package com.cyrevik.app.player.utils;

import android.util.Log;

public class LogUtil {

    /**
     * debug日志
     */
    public static void i(Class clazz, String value){
        Log.d("|acodePlayer|"+clazz.getSimpleName(),value);
    }

}
