/*
 * Formatting helpers for player time labels and whole-number percentage strings.
 */
package com.cyrevik.app.player.utils;

import com.google.android.exoplayer2.util.Util;

import java.text.NumberFormat;
import java.util.Formatter;
import java.util.Locale;

public class FormatUtil {

    /**
     * 格式化时间
     */
    public static String onFormatTime(long milliseconds){
        StringBuilder formatBuilder = new StringBuilder();
        Formatter formatter = new Formatter(formatBuilder, Locale.getDefault());
        // Delegates to ExoPlayer's Util.getStringForTime with a fresh builder and formatter on
        // each call, so calls share no state.
        return Util.getStringForTime(formatBuilder, formatter, milliseconds);
    }


    /**
     * 计算百分比
     * @param current 当前要分配的值
     * @param total 总数
     */
    public static String onPercentage(int current,int total){
        NumberFormat numberFormat = NumberFormat.getInstance();
        numberFormat.setMaximumFractionDigits(0);
        // Rounds to a whole number in the default locale: 1 of 3 gives "33". A total of 0 throws
        // nothing, because float division yields infinity or NaN, which is then formatted.
        return numberFormat.format((float) current / total * 100);
    }




}
