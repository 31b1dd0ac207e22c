package com.cyrevik.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyrevik.app.R;
import com.cyrevik.app.domain.TypedRecord;

import java.util.List;

/**
 * Saved search words: each row shows a record's text (temp) in tv_content, which the search
 * screens read back when a row is tapped.
 */
public class SearchHistoryAdapter extends BaseAdapter {

    private final List<TypedRecord> records;
    private final LayoutInflater inflater;

    public SearchHistoryAdapter(List<TypedRecord> records, Context context) {
        this.records = records;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return records == null ? 0 : records.size();
    }

    @Override
    public Object getItem(int position) {
        return records.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_search_history, parent, false);
        }
        TextView contentText = (TextView) convertView.findViewById(R.id.tv_content);
        contentText.setText(records.get(position).getTemp());
        return convertView;
    }
}
