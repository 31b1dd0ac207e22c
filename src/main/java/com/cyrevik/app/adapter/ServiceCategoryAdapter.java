package com.cyrevik.app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyrevik.app.R;
import com.cyrevik.app.domain.SectionItem;

import java.util.List;

/**
 * Left-hand list of service categories; the row chosen with changeSelected is highlighted.
 */
public class ServiceCategoryAdapter extends BaseAdapter {

    private static final int SELECTED_COLOR = 0xff04c138;
    private static final int NORMAL_COLOR = 0xff3e3e3e;

    private final LayoutInflater inflater;
    private final List<SectionItem> categories;
    private int selectedPosition = -1;

    public ServiceCategoryAdapter(Context context, List<SectionItem> categories) {
        this.inflater = LayoutInflater.from(context);
        this.categories = categories;
    }

    public void changeSelected(int position) {
        if (position != selectedPosition) {
            selectedPosition = position;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return categories == null ? 0 : categories.size();
    }

    @Override
    public Object getItem(int position) {
        return categories.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_service_category, parent, false);
        }
        TextView nameText = (TextView) convertView.findViewById(R.id.tv_name);
        nameText.setText(categories.get(position).getItemName());
        boolean selected = position == selectedPosition;
        nameText.setTextColor(selected ? SELECTED_COLOR : NORMAL_COLOR);
        convertView.setBackgroundColor(selected ? Color.WHITE : 0xfff5f5f5);
        return convertView;
    }
}
