/*
 * Shows one row per month with the month label and a total amount, both taken directly from each
 * JSONObject item. convert casts the item and passes it to bindItem, which overwrites both texts
 * on every bind, so nothing carries over between recycled holders.
 */
package com.cyrevik.app.ui.agent.adapter;

import android.graphics.PointF;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cyrevik.app.R;

import java.util.List;

public class MonthlyearningAdapter extends BaseQuickAdapter {
    public MonthlyearningAdapter(List datas) {
        super(R.layout.item_monthyearn, datas);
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
        holder.monthText.setText(item.getString("month"));
        // totalmoney gets the unit suffix appended; a missing key shows as "null" followed by the
        // suffix.
        holder.moneyText.setText(item.getString("totalmoney")+"元");

    }
    public static class ViewHolder extends BaseViewHolder {
        private PointF hotSpot = new PointF(0.5f, 0.2f);

        private TextView monthText;
        private TextView moneyText;
        /**
         * Both views are found once per holder and reused on every later bind.
         */
        public ViewHolder(View itemView) {
            super(itemView);

            monthText = (TextView) itemView.findViewById(R.id.tv_data);
            moneyText = (TextView) itemView.findViewById(R.id.tv_money);
        }
    }
}
