/*
 * Binds JSON rows to item_mainadapter, copying the "contacts", "origin", "destination",
 * "create_time" and "passengers" values as text. createBaseViewHolder builds this file's
 * ViewHolder so that convert's cast holds. The two buttons are registered as child clicks, so the
 * screen that owns the adapter handles them.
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

public class MainCaeAdapter extends BaseQuickAdapter {
    public MainCaeAdapter(List data) {
        super(R.layout.item_mainadapter, data);
    }

    protected void bindItem(ViewHolder holder, JSONObject item) {
        // getString returns null for a missing key, and a TextView shows null text as empty.
        holder.usernameText.setText(item.getString("contacts"));
        holder.startText.setText(item.getString("origin"));
        holder.endText.setText(item.getString("destination"));
        holder.startTimeText.setText(item.getString("create_time"));
        holder.passengerText.setText(item.getString("passengers"));
        // These register the two button ids with the adapter's item-child click listener, and the
        // position and id reach whoever sets that listener.
        holder.addOnClickListener(R.id.tv_callorder);
        holder.addOnClickListener(R.id.tv_startorder);
    }

    @Override
    protected BaseViewHolder createBaseViewHolder(View view) {
        return new ViewHolder(view);
    }

    @Override
    protected void convert(BaseViewHolder holder, Object item) {
        bindItem((MainCaeAdapter.ViewHolder) holder, (JSONObject) item);
    }

    public static class ViewHolder extends BaseViewHolder {
        private PointF pivot = new PointF(0.5f, 0.2f);
        private SimpleDraweeView avatar;
        private TextView usernameText, startText, endText, startTimeText, passengerText;//（用户昵称，始发地，目的地，起始时间，乘车人数）
        private TextView callOrderButton, startOrderButton;

        public ViewHolder(View view) {
            super(view);
            avatar = (SimpleDraweeView) view.findViewById(R.id.iv_avatar);
            usernameText = (TextView) view.findViewById(R.id.tv_username);
            startText = (TextView) view.findViewById(R.id.tv_start);
            endText = (TextView) view.findViewById(R.id.tv_end);
            startTimeText = (TextView) view.findViewById(R.id.tv_start_time);
            passengerText = (TextView) view.findViewById(R.id.tv_number);
            //按钮
            callOrderButton = (TextView) view.findViewById(R.id.tv_callorder);
            startOrderButton = (TextView) view.findViewById(R.id.tv_startorder);
        }
    }
}
