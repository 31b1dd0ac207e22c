// Stand-in for the Easemob 2.x SDK's com.easemob.util.TextFormater, not served by Maven Central.
package com.easemob.util;

import java.text.DecimalFormat;

public class TextFormater {

    /** A size in bytes for display: "512B", "1.50KB", "2.00MB", "1.00GB". */
    public static String getDataSize(long size) {
        DecimalFormat format = new DecimalFormat("0.00");
        if (size < 1024) {
            return size + "B";
        }
        if (size < 1024 * 1024) {
            return format.format(size / 1024d) + "KB";
        }
        if (size < 1024 * 1024 * 1024) {
            return format.format(size / (1024d * 1024)) + "MB";
        }
        return format.format(size / (1024d * 1024 * 1024)) + "GB";
    }
}
