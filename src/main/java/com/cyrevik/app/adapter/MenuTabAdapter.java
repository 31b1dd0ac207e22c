package com.cyrevik.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.cyrevik.app.R;

import java.util.List;

/**
 * Menu entries ({"name": category, "value": label}) as tab labels; each row shows the value.
 */
public class MenuTabAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private final List<JSONObject> menus;

    public MenuTabAdapter(Context context, List<JSONObject> menus) {
        this.inflater = LayoutInflater.from(context);
        this.menus = menus;
    }

    @Override
    public int getCount() {
        return menus == null ? 0 : menus.size();
    }

    @Override
    public Object getItem(int position) {
        return menus.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_menu_tab, parent, false);
        }
        TextView tabText = (TextView) convertView.findViewById(R.id.tv_tab);
        tabText.setText(menus.get(position).getString("value"));
        return convertView;
    }
}
