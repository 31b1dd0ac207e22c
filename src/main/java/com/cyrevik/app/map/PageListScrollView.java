package com.cyrevik.app.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * ScrollView that tells its listener after each scroll whether the bottom of the content has been
 * reached, so a screen can load its next page.
 */
public class PageListScrollView extends ScrollView {

    private OnScrollToBottomListener onScrollToBottomListener;

    public interface OnScrollToBottomListener {
        void onScrollBottomListener(boolean isBottom);
    }

    public PageListScrollView(Context context) {
        super(context);
    }

    public PageListScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PageListScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnScrollToBottomListener(OnScrollToBottomListener listener) {
        this.onScrollToBottomListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (onScrollToBottomListener != null && getChildCount() > 0) {
            View content = getChildAt(0);
            boolean isBottom = t + getHeight() - getPaddingBottom() >= content.getBottom();
            onScrollToBottomListener.onScrollBottomListener(isBottom);
        }
    }
}
