/*
 * Feeds a grid of price options from a list of JSON objects, showing each "price" with a "元"
 * suffix and a checked or unchecked radio icon. One selected position is shared by setData,
 * setSeclection and getView: until setSeclection is called, a row whose "is_default" is "1" takes
 * the selection, and afterwards the user's pick sticks. setData must run before the grid renders,
 * since the count and every row read the list directly.
 */
package com.cyrevik.app.ui.agent.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.cyrevik.app.R;

import java.util.List;

public class PriceGridAdapter extends BaseAdapter {

    private Context context;
    /**
     * Index of the row drawn with the checked icon; getView compares each position against it, so
     * a value outside the list leaves every row unchecked.
     */
    private int selectedPosition;
    /**
     * Set to true by the first setSeclection call and never reset, which stops default rows from
     * overriding the user's choice.
     */
    private Boolean userSelected = false;
    private List<JSONObject> prices;

    public PriceGridAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return prices.size();
    }

    @Override
    public Object getItem(int position) {
        return prices.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Child views are looked up once per inflated row and cached in the tag, so recycled rows
        // skip findViewById.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.pricegridview_item, null);
            viewHolder.priceText = (TextView) convertView.findViewById(R.id.tv_gridview);
            viewHolder.checkIcon = (ImageView) convertView.findViewById(R.id.rb1);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        String text = prices.get(position).getString("price") + "元";
        viewHolder.priceText.setText(text);
        // The default item is selected until the user picks one
        if ("1".equals(prices.get(position).getString("is_default"))) {
            if (!userSelected) {
                selectedPosition = position;
            }
        }
        if (selectedPosition == position) {
            viewHolder.checkIcon.setBackgroundResource(R.drawable.icon_car_radio_checked);
        } else {
            viewHolder.checkIcon.setBackgroundResource(R.drawable.icon_car_radio_uncheck);
        }
        return convertView;
    }

    class ViewHolder {
        private TextView priceText;
        private ImageView checkIcon;
    }

    public void setData(List<JSONObject> prices, int position) {
        this.prices = prices;
        // The passed position is only a fallback: with no user pick yet, the last row whose
        // "is_default" is "1" replaces it, e.g. defaults at rows 1 and 3 leave 3 selected.
        selectedPosition = position;
        if (!userSelected && prices != null) {
            for (int i = 0; i < prices.size(); i++) {
                if ("1".equals(prices.get(i).getString("is_default"))) {
                    selectedPosition = i;
                }
            }
        }
    }

    /**
     * Callers must call notifyDataSetChanged afterwards for the icons to redraw.
     */
    public void setSeclection(int position) {
        selectedPosition = position;
        userSelected = true;
    }
}
