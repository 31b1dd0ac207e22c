package com.cyrevik.app.utils;

import android.view.View;

/**
 * 3秒内只响应一次点击（所有实例共用同一计时）
 *
 * Usage:
 *
 * view.setOnClickListener(new ThrottledClickListener() {
 *     public void onMultiClick(View v) {
 *         //your click event logic code.
 *     }
 * });
 *
 */
public abstract class ThrottledClickListener implements View.OnClickListener {
    private static long lastClickTime=0;

    @Override
    public void onClick(View v) {
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastClickTime >=3000) {
            lastClickTime = currentTime;
            this.onMultiClick(v);
        }

    }

    public abstract void onMultiClick(View v);

}
