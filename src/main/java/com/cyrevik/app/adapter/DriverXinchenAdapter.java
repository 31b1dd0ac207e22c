/*
 * Shows driver trip listings: for each row, convert casts the item to a JSONObject and
 * bindDriverXinchen fills the avatar, nickname, origin, destination and publish time from it. The
 * custom ViewHolder caches these views when the row is inflated, and createBaseViewHolder supplies
 * that subclass so the cast in convert holds. This adapter registers no click targets.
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

public class DriverXinchenAdapter extends BaseQuickAdapter {
    public DriverXinchenAdapter(List list) {
        super(R.layout.item_driverxinchen, list);
    }

    protected void bindDriverXinchen(ViewHolder holder, JSONObject item) {
        holder.avatarView.setImageURI(item.getString("avatar"));
        holder.nameText.setText(item.getString("nickname"));
        holder.startText.setText(item.getString("origin"));
        holder.endText.setText(item.getString("destination"));
        // The "publish_time" string is passed to DateUtils2.getTime as it is, and the formatted
        // result is shown as the start time.
        holder.startTimeText.setText(DateUtils2.getTime(item.getString("publish_time")));
    }

    /**
     * Without this override the library would build a plain BaseViewHolder, and the cast in
     * convert would throw.
     */
    @Override
    protected BaseViewHolder createBaseViewHolder(View view) {
        return new ViewHolder(view);
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        bindDriverXinchen((ViewHolder) helper,(JSONObject) item);
    }


    /**
     * Caches the row's five views from item_driverxinchen, so binding only sets the image and
     * text.
     */
    public static class ViewHolder extends BaseViewHolder {
        private PointF pivotPoint = new PointF(0.5f, 0.2f);
        private SimpleDraweeView avatarView;
        private TextView nameText;
        private TextView startText;
        private TextView endText;
        private TextView startTimeText;

        public ViewHolder(View view) {
            super(view);
            avatarView= (SimpleDraweeView) view.findViewById(R.id.iv_avatar);
            nameText= (TextView) view.findViewById(R.id.tv_username);
            startText= (TextView) view.findViewById(R.id.tv_start);
            endText= (TextView) view.findViewById(R.id.tv_end);
            startTimeText= (TextView) view.findViewById(R.id.tv_start_time);
        }
    }
}
