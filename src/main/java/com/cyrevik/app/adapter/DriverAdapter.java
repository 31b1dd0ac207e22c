/*
 * Shows a list of drivers. For each row, convert hands the JSON item to bindDriver, which loads
 * the "avatar" URL and shows the "nickname" and "mobile" fields. A tap on the call button goes to
 * the adapter's item-child click listener, which the screen uses to act on that row.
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

public class DriverAdapter extends BaseQuickAdapter{

    public DriverAdapter(List list) {
        super(R.layout.item_driver, list);
    }

    /**
     * Items must be fastjson JSONObjects, or the cast in convert throws.
     */
    protected void bindDriver(ViewHolder holder, JSONObject item) {
        holder.avatarView.setImageURI(item.getString("avatar"));
        holder.nameText.setText(item.getString("nickname"));
        holder.numberText.setText(item.getString("mobile"));
        holder.addOnClickListener(R.id.tv_call);

    }

    /**
     * Supplies the custom holder so that bindDriver can reach its cached views. The cast in
     * convert depends on it.
     */
    @Override
    protected BaseViewHolder createBaseViewHolder(View view) {
        return new ViewHolder(view);
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        bindDriver((ViewHolder) helper,(JSONObject) item);
    }


    /**
     * Finds each child view once, when the view is inflated from item_driver.
     */
    public static class ViewHolder extends BaseViewHolder {
        private PointF pivotPoint = new PointF(0.5f, 0.2f);

        private SimpleDraweeView avatarView;
        private TextView nameText;
        private TextView numberText;
        private TextView callText;

        public ViewHolder(View view) {
            super(view);
            avatarView= (SimpleDraweeView) view.findViewById(R.id.iv_avatar);
            nameText= (TextView) view.findViewById(R.id.tv_username);
            numberText= (TextView) view.findViewById(R.id.tv_number);
            callText= (TextView) view.findViewById(R.id.tv_call);
        }
    }
}
