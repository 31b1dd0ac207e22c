/*
 * LinearLayoutManager whose vertical scrolling can be switched off at runtime.
 */
package com.cyrevik.app.player.utils;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

public class NoScrollLinearManager extends LinearLayoutManager {
    public NoScrollLinearManager(Context context) {
        super(context);
    }

    private boolean isScrollEnabled = true;

    @Override
    public boolean canScrollVertically() {
        // Vertical scrolling is allowed only while the flag, which starts true, is set and the
        // parent's orientation permits it.
        return isScrollEnabled && super.canScrollVertically();
    }

    public void setScrollEnabled(boolean flag) {
        this.isScrollEnabled = flag;
    }
}
