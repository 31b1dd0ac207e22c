/*
 * Binds vehicle order history records to item_mainadapter rows. convert casts each holder and item
 * and passes them to bindItem, which fills the trip fields and maps the status key to one of three
 * labels. No clicks are registered here.
 */
package com.cyrevik.app.adapter;

import android.graphics.PointF;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.cyrevik.app.R;
import com.cyrevik.app.utils.DateUtils2;

import java.util.List;

public class OrderVehicleHistoryAdapter extends BaseQuickAdapter {
    public OrderVehicleHistoryAdapter(List data) {
        // The list must hold JSONObjects, because convert casts each element.
        super(R.layout.item_mainadapter, data);
    }

    protected void bindItem(OrderVehicleHistoryAdapter.ViewHolder holder, JSONObject item) {
        holder.avatarView.setImageURI(item.getString("avatar"));
        holder.usernameView.setText(item.getString("nickname"));
        holder.startView.setText(item.getString("origin"));
        holder.endView.setText(item.getString("destination"));
        // The shown time comes from publish_time, formatted by DateUtils2.getTime.
        holder.startTimeView.setText(DateUtils2.getTime(item.getString("publish_time")));
        // Each path writes statusView, so a recycled row never shows a stale label.
        String status = item.getString("status");
        if ("0".equals(status)) {//未开始
            holder.statusView.setText("未开始");
        } else if ("1".equals(status)) {//行程中
            holder.statusView.setText("行程中");
        } else {//已结束
            holder.statusView.setText("已结束");
        }

    }

    @Override
    protected BaseViewHolder createBaseViewHolder(View view) {
        return new ViewHolder(view);
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        ViewHolder holder = (ViewHolder) helper;
        bindItem(holder, (JSONObject) item);
    }

    public static class ViewHolder extends BaseViewHolder {
        private SimpleDraweeView avatarView;
        private TextView usernameView;
        private TextView startView;
        private TextView endView;
        private TextView startTimeView;
        private TextView statusView;

        private PointF anchorPoint = new PointF(.5f, .2f);

        public ViewHolder(final View itemView) {
            super(itemView);
            avatarView = (SimpleDraweeView) itemView.findViewById(R.id.iv_avatar);
            usernameView = (TextView) itemView.findViewById(R.id.tv_username);
            startView = (TextView) itemView.findViewById(R.id.tv_start);
            endView = (TextView) itemView.findViewById(R.id.tv_end);
            startTimeView = (TextView) itemView.findViewById(R.id.tv_start_time);
            statusView = (TextView) itemView.findViewById(R.id.tv_status);
        }

    }
}
