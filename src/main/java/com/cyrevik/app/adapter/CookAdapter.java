/*
 * Shows a list of map-based items as text rows, each displaying the item's "name" entry. Tapping a
 * row's text opens CookDetailActivity with the whole map as the "data" extra. The adapter reads
 * whatever list the caller passed in and keeps no other state.
 */
package com.cyrevik.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyrevik.app.R;
import com.cyrevik.app.ui.life.CookDetailActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class CookAdapter extends BaseAdapter {

    private Context context;
    /**
     * The constructor replaces this empty list with the caller's list, which is shared, not
     * copied, so changes the caller makes show up on the next bind.
     */
    private ArrayList<HashMap<String,Object>> items = new ArrayList<HashMap<String, Object>>();

    public CookAdapter(Context context, ArrayList<HashMap<String,Object>> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size() == 0 ? 0 : items.size();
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
    public View getView(int position, View view, ViewGroup parent) {
        CookViewHolder holder;
        if (null == view) {
            // Rows are inflated without a parent, so the item layout's root layout params are not
            // applied.
            view = LayoutInflater.from(context).inflate(R.layout.item_life_cook, null);
            holder = new CookViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (CookViewHolder) view.getTag();
        }
        // Final so the click listener can capture it. A new listener is attached on every bind, so
        // a recycled row opens the item it currently shows, not the one it was created for.
        final HashMap item = items.get(position);
        holder.content.setText(com.mob.tools.utils.R.toString(item.get("name")));
        holder.content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // The whole map travels as the "data" extra. HashMap is Serializable, but every
                // value in it must be serializable too for the bundle to be written.
                bundle.putSerializable("data",item);
                context.startActivity(new Intent(context, CookDetailActivity.class).putExtras(bundle));
            }
        });
        return view;
    }

    class CookViewHolder {

        TextView content;

        public CookViewHolder (View view) {
            content = (TextView) view.findViewById(R.id.tv_content);
        }
    }
}
