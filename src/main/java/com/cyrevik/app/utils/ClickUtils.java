/*
 * Reports a call as a fast repeat when it comes within 600 ms of the last accepted call; all
 * callers share one static timestamp.
 */
package com.cyrevik.app.utils;

public class ClickUtils {
    private static long lastClickTime;

    public static boolean isFastDoubleClick(){
        long time = System.currentTimeMillis();
        long delatTime = time - lastClickTime;
        // A zero or negative gap, e.g. after the clock moves back, counts as a fresh click.
        if(0L < delatTime && delatTime < 600){
            return true;
        } else{
            lastClickTime = time;
            return false;
        }
    }
}
