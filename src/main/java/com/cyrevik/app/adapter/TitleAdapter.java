/*
 * Shows a row of titles from the names field of JSON objects and marks one as selected with green
 * text and a visible underline. The others get the default color and no line. The selected index
 * is held in selectedPosition and compared with each holder's adapter position in bind.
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

public class TitleAdapter extends BaseQuickAdapter {

    private Context context;

    /**
     * Starts at 0, so the first adapter position is highlighted until setSeclection changes it.
     */
    private int selectedPosition = 0;

    public TitleAdapter(Context context, List<JSONObject> datas) {
        super(R.layout.title_item, datas);
        this.context = context;
    }

    protected void bind(final ViewHolder holder, JSONObject data) {
        holder.nameText.setText(data.getString("names"));

        // The comparison uses the adapter position, which counts any header rows the library adds.
        if (selectedPosition == holder.getAdapterPosition()) {
            holder.nameText.setTextColor(context.getResources().getColor(R.color.text_green));
            holder.lineView.setVisibility(View.VISIBLE);
        } else {
            holder.nameText.setTextColor(context.getResources().getColor(R.color.defcolor0));
            holder.lineView.setVisibility(View.GONE);
        }
    }

    @Override
    protected BaseViewHolder createBaseViewHolder(View view) {
        return new ViewHolder(view);
    }

    @Override
    protected void convert(BaseViewHolder holder, Object item) {
        bind((ViewHolder) holder, (JSONObject) item);
    }

    /**
     * Only stores the index. Rows already bound keep their colors until the caller triggers a
     * rebind, such as notifyDataSetChanged.
     */
    public void setSeclection(int positoin) {
        selectedPosition = positoin;
    }

    public static class ViewHolder extends BaseViewHolder {
        private PointF pivot;
        private TextView nameText;
        private View lineView;

        public ViewHolder(View view) {
            super(view);
            pivot = new PointF(0.5f, 0.2f);
            nameText = (TextView) view.findViewById(R.id.tv_1);
            lineView = view.findViewById(R.id.vline);
        }
    }
}
