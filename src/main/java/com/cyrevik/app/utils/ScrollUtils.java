package com.cyrevik.app.utils;

import android.widget.EditText;

/**
 * Scroll checks for views.
 */
public class ScrollUtils {

    private ScrollUtils() {
    }

    /**
     * Whether the text of the EditText is taller than its visible area, so it can scroll
     * vertically by itself.
     */
    public static boolean canVerticalScroll(EditText editText) {
        if (editText.getLayout() == null) {
            return false;
        }
        int scrollY = editText.getScrollY();
        int scrollRange = editText.getLayout().getHeight()
                - (editText.getHeight() - editText.getCompoundPaddingTop() - editText.getCompoundPaddingBottom());
        if (scrollRange <= 0) {
            return false;
        }
        return scrollY > 0 || scrollY < scrollRange - 1;
    }
}
