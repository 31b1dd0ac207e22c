package com.cyrevik.app.adapter;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds a list of T for the ListView it is bound to; each row is one layout whose LouHolder the
 * subclass fills in convert. Also drives the list's multi-choice mode: list positions count the
 * list's header views, adapter indexes do not.
 */
public abstract class LouAdapter<T> extends BaseAdapter {

    private Context context;
    private ListView listView;
    private int layoutId;
    private List<T> list = new ArrayList<T>();

    public LouAdapter(Context context, ListView listView, int layoutId) {
        this.context = context;
        this.listView = listView;
        this.layoutId = layoutId;
    }

    protected abstract void convert(LouHolder holder, T t);

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public T getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LouHolder holder = LouHolder.getInstance(context, layoutId, convertView);
        convert(holder, list.get(position));
        return holder.getConvertView();
    }

    public List<T> getList() {
        return list;
    }

    public ListView getBindListView() {
        return listView;
    }

    public void addItem(T t) {
        list.add(t);
    }

    public void clear() {
        list.clear();
    }

    public void updateChange() {
        notifyDataSetChanged();
    }

    public void setChoiceMode(int choiceMode) {
        listView.setChoiceMode(choiceMode);
    }

    /** Unchecks every row and leaves multi-choice mode. */
    public void clearChoice() {
        listView.clearChoices();
        listView.setChoiceMode(ListView.CHOICE_MODE_NONE);
        notifyDataSetChanged();
    }

    /**
     * Removes the checked rows' items and leaves multi-choice mode. A removed row's view is marked
     * so that it is not reused for another item.
     */
    public void deleteChoicedItem() {
        SparseBooleanArray checked = listView.getCheckedItemPositions();
        int headers = listView.getHeaderViewsCount();
        // Keys ascend, so walking backwards keeps the lower indexes valid while removing.
        for (int i = checked.size() - 1; i >= 0; i--) {
            int index = checked.keyAt(i) - headers;
            if (!checked.valueAt(i) || index < 0 || index >= list.size()) {
                continue;
            }
            View row = listView.getChildAt(checked.keyAt(i) - listView.getFirstVisiblePosition());
            if (row != null && row.getTag() instanceof LouHolder) {
                ((LouHolder) row.getTag()).state = LouHolder.MARK.DELETE;
            }
            list.remove(index);
        }
        clearChoice();
    }
}
