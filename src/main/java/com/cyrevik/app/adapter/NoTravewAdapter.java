/*
 * Binds JSON trip records to item_noxinchen rows: origin, destination, a type label, a time with
 * its caption, and a status. convert casts the holder from createBaseViewHolder and calls
 * bindNoTravel. bindNoTravel picks the type text, the time field and the caption from the string
 * cates.
 */
package com.cyrevik.app.adapter;

import android.graphics.PointF;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cyrevik.app.R;
import com.cyrevik.app.utils.DateUtils2;

import java.util.List;

public class NoTravewAdapter extends BaseQuickAdapter {

    public NoTravewAdapter(List data) {
        super(R.layout.item_noxinchen, data);
    }

    @Override
    protected BaseViewHolder createBaseViewHolder(View view) {
        return new ViewHolder(view);
    }


    public static class ViewHolder extends BaseViewHolder {
        private TextView startView;
        private TextView endView;
        private TextView startTimeView;
        private TextView typeView;
        private TextView statusView;
        private TextView timeNameView;
        private PointF focusPoint = new PointF(0.5f, 0.2f);

        public ViewHolder(View view) {
            super(view);
            startView = view.findViewById(R.id.tv_start);
            endView = view.findViewById(R.id.tv_end);
            startTimeView = view.findViewById(R.id.tv_start_time);
            typeView = view.findViewById(R.id.tv_type);
            statusView = view.findViewById(R.id.tv_status);
            timeNameView = view.findViewById(R.id.time_name);
        }
    }

    /**
     * Cates 8, 4, 5 and 2 show publish_time under 接单时间：. Cates 1, 3, 6 and 7 show finish_time
     * under 出发时间：. Any other cates, null included, leaves type, time and caption as the layout or
     * the previously bound record left them.
     */
    protected void bindNoTravel(NoTravewAdapter.ViewHolder holder, JSONObject startend2) {
        holder.startView.setText(startend2.getString("origin"));
        holder.endView.setText(startend2.getString("destination"));
        String cates = startend2.getString("cates");
        String status = startend2.getString("status");
        // Every row gets 未出发 here, whatever the record's status.
        holder.statusView.setText("未出发");
        // The literal comes first in each comparison, so a missing cates (null) falls through
        // every branch without throwing.
        if ("8".equals(cates)) {
            // Unlike MyXinchenAdapter, the times here are not checked for emptiness; the raw value
            // goes straight to DateUtils2.getTime.
            holder.startTimeView.setText(DateUtils2.getTime(startend2.getString("publish_time")));
            holder.timeNameView.setText("接单时间：");
            holder.typeView.setText("出租车");
        } else if ("4".equals(cates)) {
            holder.typeView.setText("快车");
            holder.startTimeView.setText(DateUtils2.getTime(startend2.getString("publish_time")));
            holder.timeNameView.setText("接单时间：");
        } else if ("5".equals(cates)) {
            holder.typeView.setText("代驾");
            holder.startTimeView.setText(DateUtils2.getTime(startend2.getString("publish_time")));
            holder.timeNameView.setText("接单时间：");
        } else if ("1".equals(cates)) {
            holder.typeView.setText("人找车");
            holder.startTimeView.setText(DateUtils2.getTime(startend2.getString("finish_time")) );
            holder.timeNameView.setText("出发时间：");
        } else if ("2".equals(cates)) {
            holder.typeView.setText("顺风车");
            holder.startTimeView.setText(DateUtils2.getTime(startend2.getString("publish_time")));
            holder.timeNameView.setText("接单时间：");
        } else if ("3".equals(cates)) {
            holder.typeView.setText("车找人");
            holder.startTimeView.setText(DateUtils2.getTime(startend2.getString("finish_time")));
            holder.timeNameView.setText("出发时间：");
        } else if ("6".equals(cates)) {
            holder.typeView.setText("车找货");
            holder.startTimeView.setText(DateUtils2.getTime(startend2.getString("finish_time")));
            holder.timeNameView.setText("出发时间：");
        } else if ("7".equals(cates)) {
            holder.typeView.setText("货找车");
            holder.startTimeView.setText(DateUtils2.getTime(startend2.getString("finish_time")));
            holder.timeNameView.setText("出发时间：");
        }
    }


    @Override
    protected void convert(BaseViewHolder helper, Object itemx) {
        JSONObject item = (JSONObject) itemx;
        // The cast holds because createBaseViewHolder returns NoTravewAdapter.ViewHolder; every
        // item must be a fastjson JSONObject.
        bindNoTravel((ViewHolder) helper, item);
    }
}
