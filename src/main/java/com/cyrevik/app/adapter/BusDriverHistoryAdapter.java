/*
 * Binds a driver's order history into a list where a month header, showing the month, order count
 * and earnings, is visible only on the first row of each month. The monthly totals come from a
 * separate history list given to the constructor and are matched to each row by its departure
 * date. createBaseViewHolder makes the local ViewHolder, so convert can cast to it and call
 * bindHistory. The lastMonth field is shared across bind calls, but for every row after the first
 * it is reset from the previous data row before it is compared.
 */
package com.cyrevik.app.adapter;

import android.graphics.PointF;
import android.view.View;
import android.widget.LinearLayout;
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

public class BusDriverHistoryAdapter extends
        BaseQuickAdapter<JSONObject,BaseViewHolder> {
    /**
     * Month of the previous row in the list. The header is hidden when the current row falls in the
     * same month.
     */
    private String lastMonth="2018年03月";
    /**
     * Monthly summaries, each read for total_month, ticket_fee, refund_fee and counts; the
     * constructor replaces this empty list with the caller's list.
     */
    private List<JSONObject> history=new ArrayList<>();
    public BusDriverHistoryAdapter(List<JSONObject> list,List<JSONObject> history) {
        super(R.layout.item_busdriverhistory, list);
        this.history=history;
    }
    protected void bindHistory(ViewHolder holder, JSONObject data) {
        String m = data.getString("departure");
        // The adapter position counts header views, so it is adjusted before it is used as a data
        // index.
        int po=holder.getAdapterPosition();
        // Every matching history entry rewrites the header, so the last match wins. With no match,
        // the count and profit texts are left empty.
        holder.monthText.setText(DateUtils2.getDate3(m));
        holder.countText.setText("");
        holder.profitText.setText("");
        for(int i=0;i<history.size();i++){
            JSONObject jo=history.get(i);
            // A summary matches when its total_month contains the departure date formatted by
            // getDate33.
            if(jo.getString("total_month").contains(DateUtils2.getDate33(data.getString("departure")))){
                String ticket_fee=jo.getString("ticket_fee");
                String refund_fee=jo.getString("refund_fee");
                String counts=jo.getString("counts");
                holder.monthText.setText(DateUtils2.getDate3(data.getString("departure")));
                holder.countText.setText("订单数:"+counts+"单");
                // Fees are divided by 100 at two decimals, so ticket_fee 1500 and refund_fee 300
                // show (1500 - 300) / 100 = 12.00元.
                holder.profitText.setText("收益:"+BigDecimalUtils.div(BigDecimalUtils.sub(ticket_fee,refund_fee),"100",2)+"元");
            }
        }

        // Maps the adapter position to an index into getData(); with one header, position 3 is
        // data index 2, and the previous row is index 1.
        int idx=po-getHeaderLayoutCount();
        if(idx>0){
            lastMonth=DateUtils2.getDate3(getData().get(idx-1).getString("departure"));
        }
        // The header is hidden only when this row's month text contains the previous row's month;
        // data index 0 always shows it, because no previous row is compared.
        if(idx>0&&DateUtils2.getDate3(m).contains(lastMonth)){
            holder.dataLayout.setVisibility(View.GONE);
        }else{
            holder.dataLayout.setVisibility(View.VISIBLE);
        }
        // Position 0 is forced visible; with no header views it is the same row as index 0.
        if(po==0){
            holder.dataLayout.setVisibility(View.VISIBLE);
        }
        holder.timeText.setText(DateUtils2.getTime(data.getString("update_time")));
        holder.orderText.setText(data.getString("ordersn"));
        holder.buyText.setText(BigDecimalUtils.div(data.getString("ticket_fee"),"100",2)+"元");
        holder.refundText.setText(BigDecimalUtils.div(data.getString("refund_fee"),"100",2)+"元");
        String ticketstatus=data.getString("ticket_status");
        // Only statuses 1 and 3 show the refund block. Any other status leaves the status text and
        // refund visibility as they were on the recycled view.
        if(ticketstatus.equals("1")){
            holder.statusText.setText("已过期");
            holder.refundLayout.setVisibility(View.VISIBLE);
        }else if(ticketstatus.equals("2")){
            holder.statusText.setText("已出发");
            holder.refundLayout.setVisibility(View.GONE);
        }else if(ticketstatus.equals("3")){
            holder.statusText.setText("退票");
            holder.refundLayout.setVisibility(View.VISIBLE);
        }
        // This records this row's month after the header decision.
        lastMonth=DateUtils2.getDate3(data.getString("departure"));
        // Taps on rl_data reach the adapter's child-click listener.
        holder.addOnClickListener(R.id.rl_data);
    }
    public static class ViewHolder extends BaseViewHolder {
        private PointF pivot = new PointF(0.5f, 0.2f);
        private RelativeLayout dataLayout;
        private LinearLayout refundLayout;
        private TextView monthText,countText,profitText,timeText,orderText,buyText,refundText,statusText;
        public ViewHolder(View rootView) {
            super(rootView);
            this.dataLayout=rootView.findViewById(R.id.rl_data);
            this.refundLayout=rootView.findViewById(R.id.ll_tuipiao);

            this.monthText=rootView.findViewById(R.id.tv_mouth);
            this.countText=rootView.findViewById(R.id.tv_dindannum);
            this.profitText=rootView.findViewById(R.id.tv_shouyi);

            this.timeText=rootView.findViewById(R.id.tv_time);
            this.orderText=rootView.findViewById(R.id.tv_order);
            this.buyText=rootView.findViewById(R.id.tv_goupiao);
            this.refundText=rootView.findViewById(R.id.tv_tuipiao);
            this.statusText=rootView.findViewById(R.id.tv_zhuangtai);

        }
    }
    @Override
    protected BaseViewHolder createBaseViewHolder(View view) {
        return new ViewHolder(view);
    }
    @Override
    protected void convert(BaseViewHolder viewHolder, JSONObject data) {
        BusDriverHistoryAdapter.ViewHolder holder = (BusDriverHistoryAdapter.ViewHolder) viewHolder;
        bindHistory(holder, data);
    }
}
