/*
 * Draws a row of selectable title tabs from JSONObjects holding a "value" text. One stored
 * position is drawn highlighted, with a coloured title and a visible underline view. Other
 * positions get the default colour and a hidden line. setSeclection only changes that position, so
 * the tabs change only when rows are bound again.
 */
package com.cyrevik.app.adapter;

import android.content.Context;
import android.graphics.PointF;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cyrevik.app.R;

import java.util.List;

public class ShareTitleAdapter extends BaseQuickAdapter {
    /**
     * Starts at 0, so the first row is highlighted until setSeclection is called.
     */
    private int selectedPosition = 0;
    private Context context;

    public ShareTitleAdapter(Context context,List<JSONObject> data) {
        super(R.layout.title_item,data);
        this.context = context;
    }

    protected void bindItem(ShareTitleAdapter.ViewHolder holder, JSONObject item) {
        holder.titleView.setText(item.getString("value"));

        // getAdapterPosition includes header views, so selectedPosition must be an adapter
        // position, not a data index.
        if (selectedPosition == holder.getAdapterPosition()) {
            holder.titleView.setTextColor(context.getResources().getColor(R.color.text_green));
            holder.lineView.setVisibility(View.VISIBLE);
        } else {
            holder.titleView.setTextColor(context.getResources().getColor(R.color.defcolor0));
            holder.lineView.setVisibility(View.GONE);
        }

    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        // A holder not built by createBaseViewHolder, or an item that is not a JSONObject, makes
        // this cast throw.
        ViewHolder holder = (ViewHolder)helper;
        bindItem(holder,(JSONObject) item);
    }

    @Override
    protected BaseViewHolder createBaseViewHolder(View view) {
        return new ViewHolder(view);
    }

    public static class ViewHolder extends BaseViewHolder {

        private TextView titleView;
        private View lineView;

        private PointF anchorPoint = new PointF(.5f, .2f);

        public ViewHolder (final View itemView) {
            super(itemView);
            titleView = (TextView)itemView.findViewById(R.id.tv_1);
            lineView = itemView.findViewById(R.id.vline);
        }

    }

    //重新设置当前选中位置
    public void setSeclection(int position) {
        // Only stores the position. The caller must trigger a rebind, such as
        // notifyDataSetChanged, for the highlight to move.
        this.selectedPosition = position;
    }

}
