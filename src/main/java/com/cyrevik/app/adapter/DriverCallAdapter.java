/*
 * Shows ride-request rows: convert casts each item to a JSONObject and bindDriverCall writes its
 * "origin" and "destination" into two text views. It also registers the two order buttons as
 * child-click targets, so the host screen's item-child click listener receives their taps with the
 * row position. The custom ViewHolder, created by createBaseViewHolder, caches the row's views
 * once.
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

import java.util.List;

/**
 * 叫车列表
 */
public class DriverCallAdapter extends BaseQuickAdapter{
    public DriverCallAdapter(List list) {
        super(R.layout.item_drivercall, list);
    }

    protected void bindDriverCall(ViewHolder holder, JSONObject item) {
        holder.startText.setText(item.getString("origin"));
        holder.endText.setText(item.getString("destination"));
        // Both buttons are registered on every bind, so a recycled row keeps routing taps to its
        // current position.
        holder.addOnClickListener(R.id.tv_callorder);
        holder.addOnClickListener(R.id.tv_startorder);
    }

    /**
     * The cast to ViewHolder in convert only holds because this override builds that subclass.
     */
    @Override
    protected BaseViewHolder createBaseViewHolder(View view) {
        return new ViewHolder(view);
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        bindDriverCall((ViewHolder) helper,(JSONObject) item);
    }


    public static class ViewHolder extends BaseViewHolder {
        private PointF pivotPoint = new PointF(0.5f, 0.2f);
        private SimpleDraweeView avatarView;
        private TextView nameText;
        private TextView startText;
        private TextView endText;
        private TextView callOrderText;
        private TextView startOrderText;

        /**
         * findViewById runs once per inflated row from item_drivercall, not once per bind.
         */
        public ViewHolder(View view) {
            super(view);
            avatarView= (SimpleDraweeView) view.findViewById(R.id.iv_avatar);
            nameText= (TextView) view.findViewById(R.id.tv_username);
            startText= (TextView) view.findViewById(R.id.tv_start);
            endText= (TextView) view.findViewById(R.id.tv_end);
            callOrderText= (TextView) view.findViewById(R.id.tv_callorder);
            startOrderText= (TextView) view.findViewById(R.id.tv_startorder);
        }
    }
}
