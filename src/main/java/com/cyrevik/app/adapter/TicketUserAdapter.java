/*
 * Binds ticket records held as JSON objects into rows of the ticket history layout through
 * BaseQuickAdapter. createBaseViewHolder builds the custom ViewHolder, so convert can cast to it
 * and hand each item to bind. bind shows the buttons and hides the update and data panels. It
 * shows a date header only on the first row of each departure date, then fills status, times,
 * route, ticket number, order number and price. Last, it registers three child views for the
 * library's child click callback.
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

public class TicketUserAdapter extends BaseQuickAdapter {
    /**
     * Holds the date of the last row bound. It starts as a fixed seed.
     */
    private String lastDate="2018-04-03";
    private int lastPosition = 0;

    private List<Object> positions = new ArrayList<Object>();

    public TicketUserAdapter(List datas) {
        super(R.layout.item_tickethistory, datas);
    }

    /**
     * Header choice follows list order: a row is compared with the item before it in the data.
     */
    protected void bind(final ViewHolder holder, JSONObject data) {
        String status = data.getString("ticket_status");
        int postion = holder.getAdapterPosition();
        DateUtils2.compare_date(DateUtils2.getTime(data.getString("departure")));

        // These visibilities are reset on every bind because holders are recycled between rows.
        holder.updateLayout.setVisibility(View.GONE);
        holder.buttonLayout.setVisibility(View.VISIBLE);
        holder.dateText.setVisibility(View.VISIBLE);
        holder.dataLayout.setVisibility(View.GONE);

        try {
            // Only show the date header when the date differs from the previous item
            int index = postion - getHeaderLayoutCount();
            // Subtracting the header count turns the adapter position into an index into
            // getData(). The first data row, index 0, has no previous item, so previousDate stays
            // null and the header is shown.
            String previousDate = index > 0
                    ? DateUtils2.getDate2(((JSONObject) getData().get(index - 1)).getString("departure"))
                    : null;
            // The match uses contains, so the header is hidden when the current date string
            // contains the previous one, e.g. two departures on the same day.
            if (previousDate != null && DateUtils2.getDate2(data.getString("departure")).contains(previousDate)) {
                DateUtils2.getDate2(data.getString("departure"));
                holder.dateText.setVisibility(View.GONE);
            }else{
                holder.dateText.setVisibility(View.VISIBLE);
                holder.dateText.setText(DateUtils2.getDate2(data.getString("departure")));
            }

            // Status "1" reads 未出行 (not yet travelled), "3" reads 已退款 (refunded) and "2" reads 已上车
            // (boarded). Any other value leaves whatever text the recycled view had.
            if (status.equals("1")) {
                holder.statusText.setText("未出行");
            } else if (status.equals("3")) {
                holder.statusText.setText("已退款");
            } else if (status.equals("2")) {
                holder.statusText.setText("已上车");
            }

            // This rewrites the header text on every row; the visibility chosen above still
            // decides whether it is seen.
            holder.dateText.setText(DateUtils2.getDate2(data.getString("departure")));
            holder.startTimeText.setText(DateUtils2.getTime2(data.getString("departure")));
            holder.originText.setText(data.getString("origin"));
            holder.destinationText.setText(data.getString("destination"));
            // Single-character ticket numbers get a leading zero, e.g. "7" becomes "07". Longer
            // values are shown as they are.
            if (data.getString("ticket_number").length() == 1) {
                holder.ticketNumberText.setText("0" + data.getString("ticket_number"));
            } else {
                holder.ticketNumberText.setText(data.getString("ticket_number"));
            }
            holder.orderSnText.setText("订单编号: " + data.getString("ordersn"));
            // The price is stored in hundredths and divided to two decimal places, e.g. "2550"
            // shows 25.50元.
            holder.moneyText.setText("价钱: " + BigDecimalUtils.div(data.getString("price"), "100", 2) + "元");
            // These ids are reported through the adapter's child click callback, where callers can
            // tell the row body apart from the refundButton and sureButton views.
            holder.addOnClickListener(R.id.ll_datas);
            holder.addOnClickListener(R.id.tv_tuikuan);
            holder.addOnClickListener(R.id.tv_sure);
            lastDate = DateUtils2.getDate2(data.getString("departure"));
            lastPosition = postion;
        }catch (Exception e){
            e.printStackTrace();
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
     * Looks up every child view once per holder, so bind only sets values.
     */
    public static class ViewHolder extends BaseViewHolder {
        private PointF pivot;
        private TextView dateText;
        private TextView updateText;
        private TextView startTimeText;
        private TextView originText;
        private TextView destinationText;
        private TextView ticketNumberText;
        private TextView moneyText;
        private TextView refundFeeText;
        private TextView orderSnText;
        private TextView statusText;
        private RelativeLayout updateLayout;
        private LinearLayout dataLayout;
        private RelativeLayout buttonLayout;
        private TextView refundButton;
        private TextView sureButton;

        public ViewHolder(View view) {
            super(view);
            pivot = new PointF(0.5f, 0.2f);
            dateText = (TextView) view.findViewById(R.id.tv_data);
            updateText = (TextView) view.findViewById(R.id.tv_update);
            startTimeText = (TextView) view.findViewById(R.id.tv_busstart_time);
            originText = (TextView) view.findViewById(R.id.tvbus_start);
            destinationText = (TextView) view.findViewById(R.id.tvbus_end);
            ticketNumberText = (TextView) view.findViewById(R.id.tv_ticket_number);
            moneyText = (TextView) view.findViewById(R.id.tv_money);
            refundFeeText = (TextView) view.findViewById(R.id.tv_refund_fee);
            orderSnText = (TextView) view.findViewById(R.id.tv_ticket_count);
            statusText = (TextView) view.findViewById(R.id.tv_status);
            updateLayout = (RelativeLayout) view.findViewById(R.id.rl_update);
            dataLayout = (LinearLayout) view.findViewById(R.id.ll_datas);
            buttonLayout = (RelativeLayout) view.findViewById(R.id.rl_btn);
            refundButton = (TextView) view.findViewById(R.id.tv_tuikuan);
            sureButton = (TextView) view.findViewById(R.id.tv_sure);
        }
    }
}
