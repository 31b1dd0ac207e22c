/*
 * Shows lottery prize rows built from maps, filling four texts per row from the keys "awards",
 * "awardNumber", "awardPrice" and "type". The number and price pass through formatValue so
 * floating values appear as whole numbers. Rows reuse inflated views through a holder kept in each
 * view's tag.
 */
package com.cyrevik.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mob.tools.utils.R;

import java.util.ArrayList;
import java.util.HashMap;

public class LotteryAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();

    public LotteryAdapter(Context context, ArrayList<HashMap<String, Object>> list) {
        this.context = context;
        this.list = list;
    }

    /**
     * Rounds Double and Float values to the nearest whole number before turning them into text, so
     * 1200.0 shows as 1200 and 3.5 as 4. Any other type, such as an integer or a string, goes to
     * the text conversion unchanged.
     */
    private String formatValue(Object value) {
        if (value instanceof Double) {
            return R.toString(Math.round((Double) value));
        } else if (value instanceof Float) {
            return R.toString(Math.round((Float) value));
        } else {
            return R.toString(value);
        }
    }

    @Override
    public int getCount() {
        return list.size();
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
        LotteryViewHolder mHolder;
        // Only new rows are inflated and searched for their four text views; recycled rows take
        // the holder back from their tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(com.cyrevik.app.R.layout.item_life_lottery, null);
            mHolder = new LotteryViewHolder(convertView);
            convertView.setTag(mHolder);
        } else {
            mHolder = (LotteryViewHolder) convertView.getTag();
        }
        HashMap<String, Object> item = list.get(position);
        mHolder.title.setText(R.toString(item.get("awards")));
        mHolder.num.setText(formatValue(item.get("awardNumber")));
        mHolder.money.setText(formatValue(item.get("awardPrice")));
        Object type = item.get("type");
        // A null result from the conversion is shown as an empty string instead.
        String typeString = R.toString(type);
        mHolder.type.setText(typeString == null ? "" : typeString);
        return convertView;
    }

    class LotteryViewHolder {
        TextView title;
        TextView num;
        TextView money;
        TextView type;

        public LotteryViewHolder(View view) {
            title = (TextView) view.findViewById(com.cyrevik.app.R.id.tv_title);
            num = (TextView) view.findViewById(com.cyrevik.app.R.id.tv_num);
            money = (TextView) view.findViewById(com.cyrevik.app.R.id.tv_money);
            type = (TextView) view.findViewById(com.cyrevik.app.R.id.tv_type);
        }
    }
}
