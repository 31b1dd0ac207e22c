/*
 * Binds free-route rows of item_changefreeline from fastjson JSONObjects: convert casts each item,
 * and bindChangeFreeLineItem fills it. The duration field picks between two layouts. Rows whose
 * duration is "0" show a formatted departure and offer only deletion; other rows show dptime, a
 * change button and an open/pause toggle. Price is shown after either case, and both buttons are
 * registered as child click ids after the try block.
 */
package com.cyrevik.app.adapter;

import android.graphics.PointF;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cyrevik.app.R;
import com.cyrevik.app.utils.BigDecimalUtils;
import com.cyrevik.app.utils.DateUtils2;
import com.cyrevik.app.utils.StringUtils;

import java.util.List;

public class ChangeFreeLineAdapter extends BaseQuickAdapter {
    public ChangeFreeLineAdapter(List data) {
        super(R.layout.item_changefreeline, data);
    }

    protected void bindChangeFreeLineItem(final ViewHolder holder, JSONObject item) {
        try {

            holder.start.setText(item.getString("origin"));
            holder.end.setText(item.getString("destination"));
            // When duration is "0", the change button is hidden and tv_goway reads 删除线路 (delete
            // route). The else arm shows the change button again, because a reused holder may have
            // hidden it.
            if(item.getString("duration").equals("0")){
                holder.changeWay.setVisibility(View.GONE);
                holder.goWay.setText("删除线路");
                holder.startTime.setText("出发时间:" +DateUtils2.getTime(item.getString("departure")));
            }else {
                holder.startTime.setText("出发时间:" + item.getString("dptime"));
                holder.changeWay.setVisibility(View.VISIBLE);
                // lines "0" gives the label 开启线路 (open route); any other value gives 暂停线路 (pause
                // route). A null lines value throws into the catch block.
                if(item.getString("lines").equals("0")){
                    holder.goWay.setText("开启线路");
                }else {
                    holder.goWay.setText("暂停线路");
                }
            }
            // price is in hundredths, e.g. "1250" is shown as "¥:12.50元". An empty or "0" price
            // clears the money text.
            if (!StringUtils.isEmpty(item.getString("price")) && !"0".equals(item.getString("price"))) {
                holder.money.setText("¥:" + BigDecimalUtils.div(item.getString("price"), "100", 2) + "元");
            } else {
                holder.money.setText("");
            }


        }catch (Exception e){
            e.printStackTrace();
        }
        // These are registered outside the try block, so they still apply when a field is missing.
        holder.addOnClickListener(R.id.tv_goway);
        holder.addOnClickListener(R.id.tv_changeway);
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        bindChangeFreeLineItem((ViewHolder) helper, (JSONObject) item);
    }

    @Override
    protected BaseViewHolder createBaseViewHolder(View view) {
        return new ViewHolder(view);
    }

    /**
     * Looks up the six row views once per inflated item_changefreeline.
     */
    public static class ViewHolder extends BaseViewHolder {
        private PointF anchor = new PointF(0.5f, 0.2f);

        private TextView startTime;
        private TextView money;
        private TextView start;
        private TextView end;
        private TextView changeWay;
        private TextView goWay;

        public ViewHolder(View itemView) {
            super(itemView);
            startTime = (TextView) itemView.findViewById(R.id.tv_start_time);
            money = (TextView) itemView.findViewById(R.id.tv_money);
            start = itemView.findViewById(R.id.tvfree_start);
            end = itemView.findViewById(R.id.tvfree_end);
            changeWay = itemView.findViewById(R.id.tv_changeway);
            goWay = itemView.findViewById(R.id.tv_goway);

        }
    }
}
