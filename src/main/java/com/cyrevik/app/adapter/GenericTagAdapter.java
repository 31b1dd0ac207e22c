/*
 * Shows tag labels from a list the adapter owns, which callers fill through clearAndAddAll or
 * onlyAddAll; both end by refreshing the data set. Each row inflates item_tag afresh and gets a
 * label only when its item is a SectionItem. As a SelectionChecker, it reports no position as
 * selected.
 */
package com.cyrevik.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyrevik.app.R;
import com.cyrevik.app.domain.SectionItem;
import com.cyrevik.app.widget.SelectionChecker;

import java.util.ArrayList;
import java.util.List;

public class GenericTagAdapter<T> extends BaseAdapter implements SelectionChecker{
    private final Context context;
    private final List<T> items;

    public GenericTagAdapter(Context context) {
        this.context = context;
        this.items = new ArrayList<>();
    }

    /**
     * Clearing first leaves the list holding exactly newItems; onlyAddAll then does the refresh.
     */
    public void clearAndAddAll(List<T> newItems) {
        this.items.clear();
        onlyAddAll(newItems);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        // A new row is inflated on every call, ignoring the recycled view; with a null parent, the
        // layout's root layout parameters are not applied.
        View inflate = LayoutInflater.from(context).inflate(R.layout.item_tag, null);
        TextView textView = (TextView) inflate.findViewById(R.id.tv_tag);
        T item = items.get(position);
        // Items of other types keep whatever text item_tag defines.
        if (item instanceof SectionItem) {
            SectionItem tmp = (SectionItem) item;
            textView.setText(tmp.getItemName());
        }

        return inflate;
    }

    public void onlyAddAll(List<T> items) {
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public boolean isSelectedPosition(int position) {
        return false;
    }
}
