/*
 * Shows a title for each item and the price of its default option, taken from the item's nested
 * data array. bindItem sets the title, then scans the array and writes the price of the first
 * entry marked as default.
 */
package com.cyrevik.app.ui.agent.adapter;

import android.graphics.PointF;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cyrevik.app.R;

import java.util.List;

public class PriceAdapter extends BaseQuickAdapter {
    public PriceAdapter(List datas) {
        super(R.layout.item_price, datas);
    }

    @Override
    protected BaseViewHolder createBaseViewHolder(View view) {
        return new ViewHolder(view);
    }

    @Override
    protected void convert(BaseViewHolder holder, Object item) {
        ViewHolder viewHolder = (ViewHolder) holder;
        JSONObject node = (JSONObject) item;
        bindItem(viewHolder, node);
    }

    protected void bindItem(ViewHolder holder , JSONObject item) {
        holder.titleText.setText(item.getString("title"));
        // A null or empty array skips the scan and leaves priceText unchanged, so a recycled
        // holder keeps the previous row's price; the same happens when no entry has is_default
        // "1".
        JSONArray array = item.getJSONArray("data");
        if (array != null && array.size() != 0) {
            for (int i = 0; i < array.size(); i++){
                JSONObject jsonObject = array.getJSONObject(i);
                // Example: data [{is_default "0", price "10"}, {is_default "1", price "20"}] shows
                // 20 with the unit suffix; the return stops at the first match, so any later
                // default entry is ignored.
                if ("1".equals(jsonObject.getString("is_default"))) {
                    holder.priceText.setText(jsonObject.getString("price") +"元");
                    return;
                }
            }
        }
    }

    public static class ViewHolder extends BaseViewHolder {
        private PointF hotSpot = new PointF(0.5f, 0.2f);

        private TextView titleText;
        private TextView priceText;

        public ViewHolder(View itemView) {
            super(itemView);

            titleText = (TextView) itemView.findViewById(R.id.tvType);
            priceText = (TextView) itemView.findViewById(R.id.tvPrice);

        }
    }
}
