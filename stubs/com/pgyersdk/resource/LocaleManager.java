// Stand-in for the Pgyer SDK (com.pgyersdk): not served by Maven Central, and the real one reports to the maker's servers.
package com.pgyersdk.resource;

import android.content.Context;

import java.util.Locale;

/** Remembers the device language; StringResources answers in Chinese for zh, else in English. */
public class LocaleManager {
    static volatile boolean chinese = Locale.getDefault().getLanguage().equals("zh");

    public static void init(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        chinese = locale != null && "zh".equals(locale.getLanguage());
    }
}
