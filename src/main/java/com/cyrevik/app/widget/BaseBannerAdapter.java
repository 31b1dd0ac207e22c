package com.cyrevik.app.widget;

import android.view.View;

import java.util.List;

/**
 * Feeds items and child views to a VerticalBannerView. setData replaces the items and tells the
 * banner, which then starts over from the first item.
 */
public abstract class BaseBannerAdapter<T> {

    interface DataChangeListener {
        void onChanged();
    }

    private DataChangeListener dataObserver;
    private List<T> items;

    public BaseBannerAdapter(List<T> items) {
        if (items == null || items.isEmpty()) {
            throw new RuntimeException("nothing to show");
        }
        this.items = items;
    }

    void setDataObserver(DataChangeListener observer) {
        dataObserver = observer;
    }

    public int getCount() {
        return items == null ? 0 : items.size();
    }

    public T getItem(int position) {
        return items.get(position);
    }

    public abstract View getView(VerticalBannerView parent);

    public abstract void setItem(View view, T item);

    public void setData(List<T> items) {
        this.items = items;
        if (dataObserver != null) {
            dataObserver.onChanged();
        }
    }
}
