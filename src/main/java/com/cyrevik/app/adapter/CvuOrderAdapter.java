/*
 * Lists orders grouped by month: each row shows one order's time, order number and amount, plus a
 * month header with that month's order count and total. The totals come from the separate orders
 * list given at construction, matched to the row by the month of its "ordert". A header is shown
 * only on the first row or when the row's month differs from the previous item's. Any exception
 * during binding is caught and printed, so a row can end up only partly filled.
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

public class CvuOrderAdapter extends BaseQuickAdapter{
    /**
     * Holds the month of the last row bound. Every bind overwrites it; headers are decided from
     * the preceding item in the data instead.
     */
    private String currentMonth="2018年03月";
    /**
     * Monthly summary rows, each read for "total_month", "counts" and "price". This list is kept
     * apart from the adapter's own row data.
     */
    private List<JSONObject> orders=new ArrayList<>();
    public CvuOrderAdapter(List<JSONObject> data, List<JSONObject> datas) {
        super(R.layout.item_free_order, data);
        orders=datas;
    }

    /**
     * Reads the adapter position from the holder to find the previous item in getData().
     */
    protected void bindOrder(ViewHolder holder, final JSONObject item) {
        String month=item.getString("ordert");
        int position=holder.getAdapterPosition();
        try {
            // Every summary whose "total_month" contains the row's month writes the header texts,
            // so when several match, the last one wins. Prices go through BigDecimalUtils.div with
            // "100" and scale 2.
            for (int i = 0; i < orders.size(); i++) {
                if (orders.get(i).getString("total_month").contains(DateUtils2.getDate33(item.getString("ordert")))){
                    JSONObject jsonObject=orders.get(i);
                    holder.monthText.setText(DateUtils2.getDate3(item.getString("ordert")));
                    holder.orderCountText.setText("订单数:"+jsonObject.getString("counts")+"单");
                    holder.incomeText.setText("金额:"+BigDecimalUtils.div(jsonObject.getString("price"),"100",2)+"元");
                }
            }
            // Show the month header only when the month changes from the previous item
            String previousMonth=null;
            // Header views added to the adapter shift positions, so their count is subtracted to
            // get the index into the data. Index 0 has no previous item and leaves previousMonth
            // null.
            int index=position-getHeaderLayoutCount();
            if (index>0&&index<=getData().size()){
                previousMonth=DateUtils2.getDate3(((JSONObject) getData().get(index-1)).getString("ordert"));
            }
            if (previousMonth!=null&&DateUtils2.getDate3(month).contains(previousMonth)){
                holder.dataLayout.setVisibility(View.GONE);
            }else {
                holder.dataLayout.setVisibility(View.VISIBLE);
            }
            // The first position always shows its header, whatever the comparison above decided.
            if (position==0){
                holder.dataLayout.setVisibility(View.VISIBLE);
            }
            holder.timeText.setText(DateUtils2.getTime(item.getString("ordert")));
            holder.orderSnText.setText(item.getString("ordersn"));
            holder.ticketText.setText(BigDecimalUtils.div(item.getString("price"),"100",2)+"元");
            // Records the month of the row just bound.
            currentMonth=DateUtils2.getDate3(item.getString("ordert"));
            holder.addOnClickListener(R.id.rl_data);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Returning this subclass is what lets convert cast the holder to ViewHolder. Without it, the
     * cast fails.
     */
    @Override
    protected BaseViewHolder createBaseViewHolder(View view) {
        return new ViewHolder(view);
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        bindOrder((ViewHolder) helper,(JSONObject) item);
    }


    /**
     * Looks up its child views once, when the row is created, so each bind only sets text and
     * visibility.
     */
    public static class ViewHolder extends BaseViewHolder {
        private PointF pivotPoint = new PointF(0.5f, 0.2f);

        private RelativeLayout dataLayout;
        private TextView monthText;
        private TextView orderCountText;
        private TextView incomeText;
        private TextView timeText;
        private TextView orderSnText;
        private TextView ticketText;

        public ViewHolder(View view) {
            super(view);
            dataLayout= (RelativeLayout) view.findViewById(R.id.rl_data);
            monthText= (TextView) view.findViewById(R.id.tv_mouth);
            orderCountText= (TextView) view.findViewById(R.id.tv_dindannum);
            incomeText= (TextView) view.findViewById(R.id.tv_shouyi);
            timeText= (TextView) view.findViewById(R.id.tv_time);
            orderSnText= (TextView) view.findViewById(R.id.tv_order);
            ticketText= (TextView) view.findViewById(R.id.tv_goupiao);
        }
    }
}
