// Stand-in for the Easemob 2.x SDK's com.easemob.util.DateUtils, not served by Maven Central.
package com.easemob.util;

import java.util.Locale;

public class DateUtils {

    /** A duration in ms as "mm:ss", e.g. 65000 gives "01:05". */
    public static String toTime(int timeMs) {
        int seconds = Math.max(0, timeMs) / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
