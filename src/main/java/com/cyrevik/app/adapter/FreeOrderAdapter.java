/*
 * Binds order JSON rows into item_free_order and puts a month summary strip (rl_data) at the top
 * of each month's rows. The summary data comes from a second list of monthly rows given to the
 * constructor. For each row, bindItem finds the monthly entry whose "total_month" contains the
 * row's month and copies its count and amount into the strip. It then shows the strip only where
 * the month differs from the row above it. convert relies on createBaseViewHolder building this
 * file's ViewHolder, and any exception during a bind is printed, so the remaining views of that
 * row keep what a recycled view last showed.
 */
package com.cyrevik.app.adapter;

import android.graphics.PointF;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cyrevik.app.R;
import com.cyrevik.app.utils.BigDecimalUtils;
import com.cyrevik.app.utils.DateUtils2;

import java.util.ArrayList;
import java.util.List;

public class FreeOrderAdapter extends BaseQuickAdapter {
    /**
     * Month label of the last row bound. It changes with every bind.
     */
    private String lw = "2018年03月";
    /**
     * Monthly summary rows, read for "total_month", "counts" and "price". The constructor replaces
     * this initial empty list with the caller's list and holds it by reference. A null list makes
     * size() throw inside the try in bindItem, which stops that row's bind.
     */
    private List<JSONObject> mouthdato = new ArrayList<>();

    public FreeOrderAdapter(List<JSONObject> data, List<JSONObject> mouh) {
        super(R.layout.item_free_order, data);
        this.mouthdato = mouh;
    }

    protected void bindItem(final FreeOrderAdapter.ViewHolder holder, final JSONObject item) {
        //月份
        String ordert = item.getString("ordert");
        int position = holder.getAdapterPosition();
        try {
            // Every matching entry overwrites the strip texts, so the last match wins. If no entry
            // matches, the strip keeps whatever text the recycled view held before.
            for (int i = 0; i < mouthdato.size(); i++) {
                if (mouthdato.get(i).getString("total_month").contains(DateUtils2.getDate33(item.getString("ordert")))) {
                    JSONObject jsonObject = mouthdato.get(i);
                    holder.tv_mouthdata.setText(DateUtils2.getDate3(item.getString("ordert")));
                    holder.tv_dingdan.setText("订单数:" + jsonObject.getString("counts") + "单");
                    holder.tv_shouyi.setText("金额:" + BigDecimalUtils.div(jsonObject.getString("price"), "100", 2) + "元");
                }
            }
            // The header is hidden when this month matches the row directly above in the data.
            int index = getData().indexOf(item);
            // indexOf matches by equals and returns the first equal element, so a duplicate row is
            // compared with the row above its first copy. The first row (index 0) has no previous
            // month, which leaves the strip visible.
            String prevMonth = index > 0 ? DateUtils2.getDate3(((JSONObject) getData().get(index - 1)).getString("ordert")) : null;
            if (prevMonth != null && DateUtils2.getDate3(ordert).contains(prevMonth)) {
                holder.rl_data.setVisibility(View.GONE);
            } else {
                holder.rl_data.setVisibility(View.VISIBLE);
            }
            // position is the holder's adapter position, not the indexOf result, so the two checks
            // are separate; a holder at adapter position 0 always shows the strip.
            if (position == 0) {
                holder.rl_data.setVisibility(View.VISIBLE);
            }
            holder.tv_time.setText(DateUtils2.getTime(item.getString("ordert")));
            holder.tv_orderdata.setText(item.getString("ordersn"));
            holder.tv_goupiao.setText(BigDecimalUtils.div(item.getString("price"), "100", 2) + "元");
            // Records the month of the row just bound.
            lw = DateUtils2.getDate3(item.getString("ordert"));
            // Routes clicks on the strip to the adapter's item-child click listener, so the screen
            // that sets that listener handles them.
            holder.addOnClickListener(R.id.rl_data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected BaseViewHolder createBaseViewHolder(View view) {
        // Building this subclass here is what lets convert cast the holder to
        // FreeOrderAdapter.ViewHolder.
        return new FreeOrderAdapter.ViewHolder(view);
    }

    @Override
    protected void convert(BaseViewHolder holder, Object item) {
        bindItem((FreeOrderAdapter.ViewHolder) holder, (JSONObject) item);
    }

    public static class ViewHolder extends BaseViewHolder {
        private PointF pivot = new PointF(0.5f, 0.2f);
        private RelativeLayout rl_data;
        private TextView tv_mouthdata, tv_dingdan, tv_shouyi;
        private TextView tv_time, tv_orderdata, tv_goupiao;


        public ViewHolder(View view) {
            super(view);
            rl_data = (RelativeLayout) view.findViewById(R.id.rl_data);
            tv_mouthdata = (TextView) view.findViewById(R.id.tv_mouth);
            tv_dingdan = (TextView) view.findViewById(R.id.tv_dindannum);
            tv_shouyi = (TextView) view.findViewById(R.id.tv_shouyi);
            tv_time = (TextView) view.findViewById(R.id.tv_time);//时间
            tv_orderdata = (TextView) view.findViewById(R.id.tv_order);//订单编号
            tv_goupiao = (TextView) view.findViewById(R.id.tv_goupiao);//收益
        }
    }
}
