package com.cyrevik.app.wheelview;

/**
 * Told when the user starts dragging a WheelView and when the wheel settles again.
 */
public interface OnWheelScrollListener {
    void onScrollingStarted(WheelView wheel);

    void onScrollingFinished(WheelView wheel);
}
