package com.cyrevik.app.ui.general;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyrevik.app.R;
import com.cyrevik.app.domain.SectionItem;

import java.util.List;

/**
 * Rows of the section menu of the search screen: the name of each section in menu_list_item.
 */
public class GeneralResultAdapter extends BaseAdapter {

    private final Context context;
    private final List<SectionItem> items;

    public GeneralResultAdapter(Context context, List<SectionItem> items) {
        this.context = context;
        this.items = items;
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
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.menu_list_item, parent, false);
        }
        TextView title = (TextView) convertView.findViewById(R.id.tv_menu_item);
        title.setText(items.get(position).getItemName());
        convertView.findViewById(R.id.iv_menu_select).setVisibility(View.GONE);
        return convertView;
    }
}
