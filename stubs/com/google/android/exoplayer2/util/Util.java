// Stand-in for ExoPlayer's Util.getStringForTime (com.google.android.exoplayer2.util); the one method
// the app calls, instead of exoplayer-common and its guava dependency.
package com.google.android.exoplayer2.util;

import java.util.Formatter;

public final class Util {
    private Util() {
    }

    /** "mm:ss", or "h:mm:ss" from one hour on; a negative time counts as 0. Reuses builder. */
    public static String getStringForTime(StringBuilder builder, Formatter formatter, long timeMs) {
        long totalSeconds = Math.max(0, timeMs) / 1000;
        long seconds = totalSeconds % 60;
        long minutes = (totalSeconds / 60) % 60;
        long hours = totalSeconds / 3600;
        builder.setLength(0);
        return hours > 0 ? formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString()
                : formatter.format("%02d:%02d", minutes, seconds).toString();
    }
}
