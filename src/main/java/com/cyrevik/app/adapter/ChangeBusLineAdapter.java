/*
 * Binds bus schedule rows of item_changebusline from fastjson JSONObjects. convert casts each
 * item, and bindChangeBusLineItem writes dptime, origin and destination, then labels the tv_goway
 * button from the operation field. Both buttons are registered as child click ids after the try
 * block, so taps reach the adapter's child-click listener.
 */
package com.cyrevik.app.adapter;

import android.graphics.PointF;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cyrevik.app.R;

import java.util.List;

public class ChangeBusLineAdapter extends BaseQuickAdapter {
    public ChangeBusLineAdapter(List data) {
        super(R.layout.item_changebusline, data);
    }

    /**
     * The schedule fields are written first; a failure in any of them is printed and skips the
     * rest.
     */
    protected void bindChangeBusLineItem(final ViewHolder holder, JSONObject item) {
        try {
            holder.startTime.setText(item.getString("dptime"));
            holder.busStart.setText(item.getString("origin"));
            holder.busEnd.setText(item.getString("destination"));
            // operation "1" labels the button 暂停班次 (pause the run). Any other value labels it 恢复班次
            // (resume). A null operation throws into the catch block and leaves the previous
            // label.
            if (item.getString("operation").equals("1")) {
                holder.goWay.setText("暂停班次");
            } else {
                holder.goWay.setText("恢复班次");
            }

        }catch (Exception e){
            e.printStackTrace();
        }
        holder.addOnClickListener(R.id.tv_goway);
        holder.addOnClickListener(R.id.tv_changeway);
    }

    @Override
    protected BaseViewHolder createBaseViewHolder(View view) {
        return new ViewHolder(view);
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        bindChangeBusLineItem((ViewHolder) helper, (JSONObject) item);
    }

    /**
     * Looks up the five row views once per inflated item_changebusline.
     */
    public static class ViewHolder extends BaseViewHolder {
        private PointF anchor = new PointF(0.5f, 0.2f);

        private TextView startTime;
        private TextView busStart;
        private TextView busEnd;
        private TextView changeWay;
        private TextView goWay;

        public ViewHolder(View itemView) {
            super(itemView);
            startTime = itemView.findViewById(R.id.tv_busstart_time);
            busStart = itemView.findViewById(R.id.tvbus_start);
            busEnd = itemView.findViewById(R.id.tvbus_end);
            changeWay = itemView.findViewById(R.id.tv_changeway);
            goWay = itemView.findViewById(R.id.tv_goway);

        }
    }
}
