package com.cyrevik.app.wheelview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Base wheel adapter that shows getItemText(index) in a text view. The item at currentIndex is
 * drawn at maxTextSize, all others at minTextSize. Every text view handed out is kept, so
 * getTestViews lets the popups resize them once the selection moves.
 */
public abstract class AbstractTextWheelAdapter {

    protected Context context;
    protected LayoutInflater inflater;
    /** item layout; 0 makes a plain TextView */
    protected int itemResourceId;
    /** id of the text view in the item layout; 0 means the item itself is the text view */
    protected int itemTextResourceId;
    protected int currentIndex;
    protected int maxTextSize;
    protected int minTextSize;
    private ArrayList<View> textViews = new ArrayList<View>();

    protected AbstractTextWheelAdapter(Context context, int itemResource, int itemTextResource,
                                       int currentIndex, int maxTextSize, int minTextSize) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.itemResourceId = itemResource;
        this.itemTextResourceId = itemTextResource;
        this.currentIndex = currentIndex;
        this.maxTextSize = maxTextSize;
        this.minTextSize = minTextSize;
    }

    public abstract int getItemsCount();

    protected abstract CharSequence getItemText(int index);

    public void setItemTextResource(int itemTextResourceId) {
        this.itemTextResourceId = itemTextResourceId;
    }

    public ArrayList<View> getTestViews() {
        return textViews;
    }

    public View getItem(int index, View cachedView, ViewGroup parent) {
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        View view = cachedView;
        if (view == null) {
            if (itemResourceId == 0) {
                TextView text = new TextView(context);
                text.setGravity(android.view.Gravity.CENTER);
                text.setPadding(0, 12, 0, 12);
                view = text;
            } else {
                view = inflater.inflate(itemResourceId, parent, false);
            }
        }
        View found = itemTextResourceId == 0 ? view : view.findViewById(itemTextResourceId);
        if (found instanceof TextView) {
            TextView textView = (TextView) found;
            CharSequence text = getItemText(index);
            textView.setText(text == null ? "" : text);
            textView.setTextSize(index == currentIndex ? maxTextSize : minTextSize);
            if (!textViews.contains(textView)) {
                textViews.add(textView);
            }
        }
        return view;
    }
}
