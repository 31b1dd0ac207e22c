/*
 * Binds each SectionItem of a list to a category row, showing its image URL in a Fresco drawee
 * view and its item name as text. The list passed to the constructor is held by reference, so the
 * count and the items at each position follow that list's current contents.
 */
package com.cyrevik.app.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.cyrevik.app.R;
import com.cyrevik.app.domain.SectionItem;

import java.util.ArrayList;
import java.util.List;

public class CategoryAdapter extends BaseAdapter {
    private List<SectionItem> dataList = new ArrayList<>();
    private LayoutInflater inflater;

    public CategoryAdapter(Context context, List<SectionItem> data) {
        inflater = LayoutInflater.from(context);
        this.dataList = data;
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Each call inflates a new item_category row with no parent and looks up the icon and name
        // views in it; the incoming convertView is replaced rather than reused.
        convertView = inflater.inflate(R.layout.item_category, null, false);
        SectionItem city = dataList.get(position);
        SimpleDraweeView iconView = (SimpleDraweeView) convertView.findViewById(R.id.iv_icon);
        TextView nameView = (TextView) convertView.findViewById(R.id.tv_content);
        iconView.setImageURI(Uri.parse(city.getImg()));
        nameView.setText(city.getItemName());
        return convertView;
    }
}
