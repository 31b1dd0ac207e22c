/*
 * Binds the rows of a user's posts to item_myhistory: time, class name, page views, an optional
 * content title, a cover image, and a status label with action buttons that match it. The whole
 * bind runs inside a try block, so an exception leaves the rest of the row as the recycled view
 * last had it. The delete, res and top buttons are registered as child clicks for the screen that
 * sets the listener. createBaseViewHolder supplies the ViewHolder that convert casts to.
 */
package com.cyrevik.app.adapter;

import android.graphics.Color;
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

public class MyHistoryAdapter extends BaseQuickAdapter {
    public MyHistoryAdapter(List data) {
        super(R.layout.item_myhistory, data);
    }

    @Override
    protected BaseViewHolder createBaseViewHolder(View view) {
        return new ViewHolder(view);
    }

    protected void bindItem(ViewHolder holder, JSONObject item) {
        try {
            holder.timeText.setText(item.getString("addtime"));
            holder.typeText.setText(item.getString("class_name_v"));
            holder.visitorCountText.setText(item.getString("page_view"));
            // Null or empty content hides the title completely, so the layout closes the gap. Text
            // is set only when the title is shown.
            if (!TextUtils.isEmpty(item.getString("content"))) {
                holder.titleText.setText(item.getString("content"));
                holder.titleText.setVisibility(View.VISIBLE);
            } else {
                holder.titleText.setVisibility(View.GONE);
            }
            String imgUrl = item.getString("img_url");
            // A missing image url gives the drawee a null URI instead of passing null to
            // Uri.parse.
            holder.coverImage.setImageURI(imgUrl == null ? null : Uri.parse(imgUrl));
            String status = item.getString("status");
            // Only statuses "1" and "2" are handled. Any other value clears the status text
            // and hides the res and top buttons.
            if ("1".equals(status)) {
                // Status "1": published label in green, with only the top button shown.
                holder.stateText.setText("已发布");
                holder.resButton.setVisibility(View.GONE);
                holder.topButton.setVisibility(View.VISIBLE);
                holder.stateText.setTextColor(Color.parseColor("#66ffcc"));
            } else if ("2".equals(status)) {
                // Status "2": ended label in red, with only the res button shown.
                holder.stateText.setText("已结束");
                holder.resButton.setVisibility(View.VISIBLE);
                holder.topButton.setVisibility(View.GONE);
                holder.stateText.setTextColor(Color.parseColor("#F71B3F"));
            } else {
                holder.stateText.setText("");
                holder.resButton.setVisibility(View.GONE);
                holder.topButton.setVisibility(View.GONE);
            }

            // The delete button is registered for every status, while res and top are only visible
            // for the status that shows them.
            holder.addOnClickListener(R.id.btnDelete);
            holder.addOnClickListener(R.id.btnRes);
            holder.addOnClickListener(R.id.btnTop);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void convert(BaseViewHolder holder, Object item) {
        bindItem((ViewHolder) holder, (JSONObject) item);
    }

    public static class ViewHolder extends BaseViewHolder {
        private PointF pivot = new PointF(0.5f, 0.2f);
        private TextView stateText, timeText, titleText, typeText, visitorCountText;//状态，时间，标题，类型，浏览量
        private SimpleDraweeView coverImage;//封面
        private Button deleteButton, resButton, topButton;

        public ViewHolder(View view) {
            super(view);
            stateText = (TextView) view.findViewById(R.id.tv_state);
            timeText = (TextView) view.findViewById(R.id.tvTime);
            titleText = (TextView) view.findViewById(R.id.tvTitle);
            typeText = (TextView) view.findViewById(R.id.tvType);
            coverImage = (SimpleDraweeView) view.findViewById(R.id.ivCenterImg1);
            visitorCountText = (TextView) view.findViewById(R.id.tvVisitorCount);
            //按钮
            deleteButton = (Button) view.findViewById(R.id.btnDelete);
            resButton = (Button) view.findViewById(R.id.btnRes);
            topButton = (Button) view.findViewById(R.id.btnTop);
        }
    }
}
