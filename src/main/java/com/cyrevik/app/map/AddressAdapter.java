package com.cyrevik.app.map;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyrevik.app.R;

import java.util.ArrayList;

/**
 * Rows of the place list under BMapActivity's map: each POI's name above its address.
 */
public class AddressAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private ArrayList<AddressBean> items;

    public AddressAdapter(Context context, ArrayList<AddressBean> items) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
    }

    public void refreshData(ArrayList<AddressBean> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_address, parent, false);
            holder = new ViewHolder();
            holder.titleText = (TextView) convertView.findViewById(R.id.tv_title);
            holder.addressText = (TextView) convertView.findViewById(R.id.tv_address);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        AddressBean bean = items.get(position);
        holder.titleText.setText(bean.getTitle());
        holder.addressText.setText(bean.getAddress());
        return convertView;
    }

    private static class ViewHolder {
        TextView titleText;
        TextView addressText;
    }
}
