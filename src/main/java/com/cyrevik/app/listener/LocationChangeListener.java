/*
 * Callback receiving the new location as a single string.
 */
package com.cyrevik.app.listener;

public interface LocationChangeListener {
    void onLocationChange(String locationweizhi);
}
