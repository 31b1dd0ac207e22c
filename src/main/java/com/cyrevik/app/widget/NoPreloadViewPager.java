package com.cyrevik.app.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Pager that builds only the page being shown: unlike ViewPager it never instantiates the
 * neighbouring pages ahead of time. Pages are switched with setCurrentItem (the bottom tabs do
 * this); the adapter's destroyItem is called for the page left behind.
 */
public class NoPreloadViewPager extends FrameLayout {

    public interface PageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }

    private PagerAdapter adapter;
    private PageChangeListener pageChangeListener;
    private int currentItem = -1;
    private Object currentPage;

    public NoPreloadViewPager(Context context) {
        super(context);
    }

    public NoPreloadViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(PagerAdapter adapter) {
        if (this.adapter != null && currentPage != null) {
            this.adapter.startUpdate(this);
            this.adapter.destroyItem(this, currentItem, currentPage);
            this.adapter.finishUpdate(this);
        }
        this.adapter = adapter;
        currentItem = -1;
        currentPage = null;
        if (adapter != null && adapter.getCount() > 0) {
            showPage(0);
        }
    }

    public void setOnPageChangeListener(PageChangeListener listener) {
        this.pageChangeListener = listener;
    }

    public void setCurrentItem(int item) {
        if (adapter == null || item < 0 || item >= adapter.getCount() || item == currentItem) {
            return;
        }
        showPage(item);
        if (pageChangeListener != null) {
            pageChangeListener.onPageSelected(item);
        }
    }

    private void showPage(int item) {
        adapter.startUpdate(this);
        if (currentPage != null) {
            adapter.destroyItem(this, currentItem, currentPage);
        }
        currentPage = adapter.instantiateItem(this, item);
        currentItem = item;
        adapter.setPrimaryItem(this, item, currentPage);
        adapter.finishUpdate(this);
    }
}
