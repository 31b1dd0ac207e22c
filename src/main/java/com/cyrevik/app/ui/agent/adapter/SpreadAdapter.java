/*
 * Shows withdrawal records with an amount, a time and a status text, one row per JSONObject item.
 * bindItem derives the displayed amount through BigDecimalUtils.div. It maps status "1" to one
 * label and every other value to another.
 */
package com.cyrevik.app.ui.agent.adapter;

import android.graphics.PointF;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cyrevik.app.R;
import com.cyrevik.app.utils.BigDecimalUtils;
import com.cyrevik.app.utils.DateUtils2;

import java.util.List;

public class SpreadAdapter extends BaseQuickAdapter {
    public SpreadAdapter(List data) {
        super(R.layout.item_spread, data);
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
        // withdraw_amount is passed to BigDecimalUtils.div with "1000" and 2, and the result is
        // shown after a minus sign.
        holder.amountText.setText("-"+BigDecimalUtils.div(item.getString("withdraw_amount"), "1000", 2));
        // addtime is formatted through DateUtils2.getTime before display.
        holder.timeText.setText(DateUtils2.getTime(item.getString("addtime")));
        // The literal comes first in the equals call, so a missing status does not throw and falls
        // through to the else label.
        if ("1".equals(item.getString("status"))) {
            holder.statusText.setText("成功");
        } else {
            holder.statusText.setText("打款中");
        }
    }
    public static class ViewHolder extends BaseViewHolder {
        private PointF hotSpot = new PointF(0.5f, 0.2f);

        private TextView amountText;
        private TextView timeText;
        private TextView statusText;

        /**
         * The three views are resolved once here, so each bind only sets text.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            amountText = (TextView) itemView.findViewById(R.id.tv_txmoney);
            timeText = (TextView) itemView.findViewById(R.id.tv_tixiantime);
            statusText = (TextView) itemView.findViewById(R.id.tv_status);
        }

    }
}
