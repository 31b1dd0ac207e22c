/*
 * Binds carpool order history records to item_carpoor_history rows. convert casts each holder and
 * item and passes them to bindItem, which fills the trip fields and maps the status key to a
 * label. A link-style check view appears only for trips that have ended.
 */
package com.cyrevik.app.adapter;

import android.graphics.Paint;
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

public class OrderCarpoolHistoryAdapter extends BaseQuickAdapter {
    public OrderCarpoolHistoryAdapter(List data) {
        // The list must hold JSONObjects, because convert casts each element.
        super(R.layout.item_carpoor_history, data);
    }

    protected void bindItem(OrderCarpoolHistoryAdapter.ViewHolder holder, JSONObject item) {
        holder.avatarView.setImageURI(item.getString("avatar"));
        holder.usernameView.setText(item.getString("nickname"));
        holder.startView.setText(item.getString("origin"));
        holder.endView.setText(item.getString("destination"));
        // The shown time comes from publish_time, formatted by DateUtils2.getTime.
        holder.startTimeView.setText(DateUtils2.getTime(item.getString("publish_time")));
        // Status "0" and "1" have their own labels. Any other value, including null from a missing
        // key, falls to the ended branch.
        String status = item.getString("status");
        if ("0".equals(status)) {//未出发
            holder.statusView.setText("未出发");
            // Every branch sets checkView's visibility, so a recycled row never keeps a visible
            // check view from an ended trip.
            holder.checkView.setVisibility(View.GONE);
        } else if ("1".equals(status)) {//行程中
            holder.statusView.setText("行程中");
            holder.checkView.setVisibility(View.GONE);
        } else {//已结束
            // Paint.setFlags replaces the whole flag set, so any other paint flags on checkView,
            // such as anti-aliasing, are cleared and only the underline remains. The underline is
            // not removed in other branches, but the view is hidden there.
            holder.checkView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            holder.checkView.setVisibility(View.VISIBLE);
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
        private TextView checkView;

        private PointF anchorPoint = new PointF(.5f, .2f);

        public ViewHolder(final View itemView) {
            super(itemView);
            avatarView = (SimpleDraweeView) itemView.findViewById(R.id.iv_avatar);
            usernameView = (TextView) itemView.findViewById(R.id.tv_username);
            startView = (TextView) itemView.findViewById(R.id.tv_start);
            endView = (TextView) itemView.findViewById(R.id.tv_end);
            startTimeView = (TextView) itemView.findViewById(R.id.tv_start_time);
            statusView = (TextView) itemView.findViewById(R.id.tv_status);
            checkView = (TextView) itemView.findViewById(R.id.tv_chankan);
        }

    }
}
