/*
 * Lists 亿币 balance records from JSON objects: description, formatted add time, amount with the 亿币
 * unit, and a sign for the direction.
 */
package com.cyrevik.app.adapter;

import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cyrevik.app.R;
import com.cyrevik.app.utils.DateUtils2;

import java.util.List;

public class YiBiAdapter extends BaseQuickAdapter {
    public YiBiAdapter(List datas) {
        super(R.layout.item_yibijilu, datas);
    }

    protected void bind(final ViewHolder holder, JSONObject data) {
        holder.userNameText.setText(data.getString("desc"));
        holder.timeText.setText(DateUtils2.getTime(data.getString("addtime")));
        holder.yibiText.setText(data.getString("yibi_num") + "亿币");

        // yibi_type "add" shows "+" and "reduce" shows "-". Any other value leaves the sign the
        // recycled row had.
        if ("add".equals(data.getString("yibi_type"))) {
            holder.typeText.setText("+");
        } else if ("reduce".equals(data.getString("yibi_type"))) {
            holder.typeText.setText("-");
        }
    }

    @Override
    protected void convert(BaseViewHolder holder, Object item) {
        // A fresh ViewHolder wraps the library holder's itemView on each bind, so the four
        // findViewById lookups run every time a row is bound. This is why no createBaseViewHolder
        // override is needed here.
        bind(new ViewHolder(holder.itemView), (JSONObject) item);
    }

    public static class ViewHolder extends BaseViewHolder {
        private TextView userNameText;
        private TextView timeText;
        private TextView yibiText;
        private TextView typeText;

        public ViewHolder(View view) {
            super(view);
            userNameText = (TextView) view.findViewById(R.id.tvUserName);
            timeText = (TextView) view.findViewById(R.id.tv_time);
            yibiText = (TextView) view.findViewById(R.id.tv_yibi);
            typeText = (TextView) view.findViewById(R.id.tv_type);
        }
    }
}
