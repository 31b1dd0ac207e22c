package com.cyrevik.app.widg.adapters;

import android.content.Context;

import com.cyrevik.app.wheelview.AbstractTextWheelAdapter;

/**
 * Wheel adapter over an array; each item shows its toString().
 */
public class WheelArrayAdapter<T> extends AbstractTextWheelAdapter {

    private T[] items;

    public WheelArrayAdapter(Context context, T[] items) {
        super(context, 0, 0, -1, 16, 16);
        this.items = items;
    }

    @Override
    protected CharSequence getItemText(int index) {
        if (index >= 0 && index < items.length) {
            T item = items[index];
            return item == null ? "" : item.toString();
        }
        return null;
    }

    @Override
    public int getItemsCount() {
        return items.length;
    }
}
