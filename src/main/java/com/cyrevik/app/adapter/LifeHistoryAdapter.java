/*
 * Lists history entries held as maps, showing each map's "title" as the row text; tapping that
 * text opens LifeHistoryDetailActivity with the whole map in its extras. Rows reuse inflated views
 * through a holder kept in each view's tag.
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
import com.cyrevik.app.ui.life.LifeHistoryDetailActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class LifeHistoryAdapter extends BaseAdapter {

    private Context context;
    /**
     * The empty starting list is replaced by the constructor argument, so the adapter reads the
     * caller's list itself, and changes to it appear once the caller notifies the adapter.
     */
    private ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();

    public LifeHistoryAdapter(Context context, ArrayList<HashMap<String, Object>> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        // Both branches yield list.size(), so an empty list simply gives zero rows.
        return list.size() == 0 ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LifeHistoryViewHolder mHolder;
        // A recycled view already carries its holder in its tag, so inflation and the view lookup
        // happen only for new rows.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_life_cook, null);
            mHolder = new LifeHistoryViewHolder(convertView);
            convertView.setTag(mHolder);
        } else {
            mHolder = (LifeHistoryViewHolder) convertView.getTag();
        }
        final HashMap<String, Object> item = list.get(position);
        mHolder.content.setText(com.mob.tools.utils.R.toString(item.get("title")));
        // The listener is set again on every bind, so a recycled row opens the map for its current
        // position, not the one it first showed.
        mHolder.content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // HashMap is Serializable, so the whole map travels under the key "data".
                bundle.putSerializable("data", item);
                context.startActivity(new Intent(context, LifeHistoryDetailActivity.class).putExtras(bundle));
            }
        });
        return convertView;
    }

    class LifeHistoryViewHolder {
        TextView content;

        public LifeHistoryViewHolder(View view) {
            content = (TextView) view.findViewById(R.id.tv_content);
        }
    }
}
