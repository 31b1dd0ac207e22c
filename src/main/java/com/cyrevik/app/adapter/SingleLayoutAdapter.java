package com.cyrevik.app.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * Adapter whose rows all use one layout (getLayoutId). A row view is inflated once, its holder
 * made by createViewHolder and kept in the view's tag; bindViewHolder fills it for each position.
 * Subclasses keep their own items and give getCount.
 */
public abstract class SingleLayoutAdapter extends BaseAdapter {

    private LayoutInflater inflater;

    public SingleLayoutAdapter(Activity activity) {
        this.inflater = LayoutInflater.from(activity);
    }

    protected abstract int getLayoutId();

    protected abstract SingleLayoutViewHolder createViewHolder(View convertView);

    protected abstract void bindViewHolder(View convertView, Object item, SingleLayoutViewHolder holder, int position);

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SingleLayoutViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(getLayoutId(), parent, false);
            holder = createViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (SingleLayoutViewHolder) convertView.getTag();
        }
        bindViewHolder(convertView, getItem(position), holder, position);
        return convertView;
    }
}
