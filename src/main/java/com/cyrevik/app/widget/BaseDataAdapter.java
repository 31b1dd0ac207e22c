/*
 * Holds the items behind a banner view and has subclasses create each child view from the
 * container and bind an item to it. setData swaps the list and then calls the observer, so
 * setDataObserver must run first.
 */
package com.cyrevik.app.widget;

import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class BaseDataAdapter<T>{
	interface DataChangeListener {
		public void onChanged();
	}
	private DataChangeListener dataObserver; // 数据观察者

	void notifyDataChanged() {
		dataObserver.onChanged();
	}
	void setDataObserver(DataChangeListener observer) {
		dataObserver = observer;
	}

    private List<T> items;

    /**
     * Arrays.asList is copied into a new ArrayList, so later writes to the array don't reach the
     * adapter.
     */
    public BaseDataAdapter(T[] objects) {
        items = new ArrayList<T>(Arrays.asList(objects));
    }


    /**
     * Keeps the caller's list instance rather than a copy, and throws for a null or empty list.
     */
    public BaseDataAdapter(List<T> objects) {
        items = objects;
        if (items == null || items.isEmpty()) {
            throw new RuntimeException("nothing to show");
        }
    }

    public int getCount() {
        return items==null?0:items.size();
    }

    public T getItem(int position) {
        return items.get(position);
    }

    public abstract View getView(HorizomtalBannerView container);

    public abstract void setItem(View childView,T item);

    public void setData(List<T> objects){
        items = objects;
        notifyDataChanged();
    }
}
