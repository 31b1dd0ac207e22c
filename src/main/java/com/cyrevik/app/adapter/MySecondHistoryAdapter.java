/*
 * Binds each JSON history record to an item_mysecond_history row. createBaseViewHolder returns the
 * nested ViewHolder, which finds its views once. convert casts to that holder and passes it to
 * fillHistory. fillHistory sets the texts, the image and the three button click ids each time a
 * row is shown or reused.
 */
package com.cyrevik.app.adapter;

import android.graphics.PointF;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.cyrevik.app.R;

import java.util.List;

public class MySecondHistoryAdapter extends BaseQuickAdapter{

    public MySecondHistoryAdapter(List data) {
        super(R.layout.item_mysecond_history, data);
    }

    public static class ViewHolder extends BaseViewHolder {
        private TextView timeView;
        private TextView titleView;
        private TextView typeView;
        private TextView visitorCountView;
        private Button deleteButton;
        private Button resButton;
        private Button topButton;
        /**
         * Applied to the image hierarchy in the constructor. With focus-crop scaling, Fresco keeps
         * this point in view: the horizontal centre, a fifth of the way down.
         */
        private PointF focusPoint = new PointF(0.5f, 0.2f);
        private SimpleDraweeView imageView;
        public ViewHolder(View view) {
            super(view);
            timeView = view.findViewById(R.id.tvTime);
            titleView = view.findViewById(R.id.tvTitle);
            typeView = view.findViewById(R.id.tvType);
            imageView = view.findViewById(R.id.ivCenterImg1);
            imageView.getHierarchy().setActualImageFocusPoint(focusPoint);
            visitorCountView = view.findViewById(R.id.tvVisitorCount);
            deleteButton = view.findViewById(R.id.btnDelete);
            resButton = view.findViewById(R.id.btnRes);
            topButton = view.findViewById(R.id.btnTop);
        }

    }

    protected void fillHistory(MySecondHistoryAdapter.ViewHolder holder, JSONObject item) {
        // Any failure while binding is only printed and leaves the row partly filled.
        try {
            holder.timeView.setText(item.getString("addtime"));
            holder.typeView.setText(item.getString("class_name_v"));
            holder.visitorCountView.setText(item.getString("page_view"));
            // fastjson returns null for a missing key, and TextUtils.isEmpty treats null like an
            // empty string, so a record without content hides the title.
            if (!TextUtils.isEmpty(item.getString("content"))) {
                holder.titleView.setText(item.getString("content"));
                // Visibility is set in both branches because a recycled row may still be GONE from
                // an earlier record.
                holder.titleView.setVisibility(View.VISIBLE);
            } else {
                holder.titleView.setVisibility(View.GONE);
            }

            holder.imageView.setImageURI(item.getString("img_url"));
            // Registers child view ids so that taps on delete, res and top reach the adapter's
            // item-child click listener.
            holder.addOnClickListener(R.id.btnDelete);
            holder.addOnClickListener(R.id.btnRes);
            holder.addOnClickListener(R.id.btnTop);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected BaseViewHolder createBaseViewHolder(View view) {
        return new ViewHolder(view);
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {

        // The cast holds only because createBaseViewHolder returns this class's ViewHolder; every
        // item must be a fastjson JSONObject.
        fillHistory((ViewHolder) helper, (JSONObject) item);
    }
}
