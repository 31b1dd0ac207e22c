/*
 * Shows a list of QR code images: each item's "value" string is parsed as a Uri and loaded into a
 * SimpleDraweeView. Its save control, tv_bc, is registered as a child-click target for the host
 * screen's listener.
 */
package com.cyrevik.app.adapter;

import android.graphics.PointF;
import android.net.Uri;
import android.view.View;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.cyrevik.app.R;

import java.util.List;

/**
 * 二维码列表
 */
public class ErCodeAdapter extends BaseQuickAdapter {
    public ErCodeAdapter(List list) {
        super(R.layout.item_ercode, list);
    }

    protected void bindErCode(ViewHolder holder, JSONObject item) {
        // Uri.parse does not check the string, so a bad "value" only shows up when the image fails
        // to load.
        holder.codeView.setImageURI(Uri.parse(item.getString("value")));
        holder.addOnClickListener(R.id.tv_bc);
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        bindErCode((ViewHolder) helper,(JSONObject) item);
    }

    /**
     * Builds the custom holder that the cast in convert requires.
     */
    @Override
    protected BaseViewHolder createBaseViewHolder(View view) {
        return new ViewHolder(view);
    }


    public static class ViewHolder extends BaseViewHolder {
        private PointF pivotPoint = new PointF(0.5f, 0.2f);
        private SimpleDraweeView codeView;
        private RelativeLayout barcodeLayout;

        public ViewHolder(View view) {
            super(view);
            codeView= (SimpleDraweeView) view.findViewById(R.id.iv_code);
            // The view with id tv_bc must be a RelativeLayout in item_ercode, or this cast throws
            // when the row is created.
            barcodeLayout= (RelativeLayout) view.findViewById(R.id.tv_bc);
        }
    }
}
