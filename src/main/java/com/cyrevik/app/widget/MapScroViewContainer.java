package com.cyrevik.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

/**
 * Holds a map inside a scrolling parent: while a finger is on the map the scrolling parent is told
 * not to take the touch, so dragging pans the map instead of scrolling the page.
 */
public class MapScroViewContainer extends RelativeLayout {

    private ViewGroup scrollView;

    public MapScroViewContainer(Context context) {
        super(context);
    }

    public MapScroViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapScroViewContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setScrollView(ViewGroup scrollView) {
        this.scrollView = scrollView;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (scrollView != null) {
            int action = ev.getAction();
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                scrollView.requestDisallowInterceptTouchEvent(false);
            } else {
                scrollView.requestDisallowInterceptTouchEvent(true);
            }
        }
        return false;
    }
}
