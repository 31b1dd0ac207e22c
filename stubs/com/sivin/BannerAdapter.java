// Stand-in for the sivin Banner library (com.sivin), not served by Maven Central.
package com.sivin;

import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

/** Binds the items of a Banner: each page's image and the tip text shown under the current page. */
public abstract class BannerAdapter<T> {
    private final List<T> data;

    public BannerAdapter(List<T> data) {
        this.data = data;
    }

    /** Fills the tip text of this item. */
    protected abstract void bindTips(TextView tv, T item);

    public abstract void bindImage(ImageView imageView, T item);

    int getCount() {
        return data == null ? 0 : data.size();
    }

    void bindTipsAt(TextView tv, int position) {
        bindTips(tv, data.get(position));
    }

    void bindImageAt(ImageView imageView, int position) {
        bindImage(imageView, data.get(position));
    }
}
