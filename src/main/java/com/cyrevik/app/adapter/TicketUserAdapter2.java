/*
 * Binds past ticket records held as JSON objects into the ticket history layout through
 * BaseQuickAdapter. The status texts cover expired, refunded and boarded tickets.
 * createBaseViewHolder supplies the custom ViewHolder, and convert casts to it and calls bind.
 * bind decides the month header from the row above and writes a status line with its time, plus
 * the refunded amount for refunds. It then fills route, ticket number, order number and price.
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

/**
 * History variant with the update panel shown instead of the buttons and one month header per
 * group, decided by the row above. There is no try here, so a null status or ticket_number throws
 * out of bind.
 */
public class TicketUserAdapter2 extends BaseQuickAdapter {
    /**
     * Holds the month string of the last row bound. It starts as a fixed seed.
     */
    private String lastDate="2018年01月";
    private int lastPosition = 0;

    private List<Object> positions = new ArrayList<Object>();

    public TicketUserAdapter2(List datas) {
        super(R.layout.item_tickethistory, datas);
    }

    protected void bind(final ViewHolder holder, JSONObject data) {
        String status = data.getString("ticket_status");
        int postion = holder.getAdapterPosition();
        DateUtils2.compare_date(DateUtils2.getTime(data.getString("departure")));

        // Visibilities are set on every bind because holders are recycled. dataLayout is set again
        // by the header check below.
        holder.updateLayout.setVisibility(View.VISIBLE);
        holder.buttonLayout.setVisibility(View.GONE);
        holder.dataLayout.setVisibility(View.VISIBLE);

        // A row shows the month header when it is first or its month differs from the row above
        int index = postion - getHeaderLayoutCount();
        if (index > 0 && DateUtils2.getDate3(((JSONObject) getData().get(index - 1)).getString("departure"))
                .equals(DateUtils2.getDate3(data.getString("departure")))) {
            holder.dataLayout.setVisibility(View.GONE);
        } else {
            holder.dataLayout.setVisibility(View.VISIBLE);
        }

        // Status "1" shows 已过期 (expired) with the departure as the time and hides the refund line.
        // "3" shows 已退款 (refunded) with update_time and refund_fee in hundredths, e.g. "1200"
        // gives 12.00元. "2" shows 已上车 (boarded) with update_time. Other statuses leave the
        // recycled texts in place.
        if (status.equals("1")) {
            holder.statusText.setText("已过期");
            holder.updateText.setText("过期时间：" + DateUtils2.getTime(data.getString("departure")));
            holder.refundFeeText.setVisibility(View.GONE);
        } else if (status.equals("3")) {
            holder.statusText.setText("已退款");
            holder.updateText.setText("退款时间：" + DateUtils2.getTime(data.getString("update_time")));
            holder.refundFeeText.setVisibility(View.VISIBLE);
            holder.refundFeeText.setText("退款金额：" + BigDecimalUtils.div(data.getString("refund_fee"), "100", 2) + "元");
        } else if (status.equals("2")) {
            holder.statusText.setText("已上车");
            holder.updateText.setText("上车时间：" + DateUtils2.getTime(data.getString("update_time")));
            holder.refundFeeText.setVisibility(View.GONE);
        }
        // The month string is written on every row, whatever the header check decided for
        // dataLayout.
        holder.dateText.setText(DateUtils2.getDate3(data.getString("departure")));
        lastDate = DateUtils2.getDate3(data.getString("departure"));
        holder.startTimeText.setText(DateUtils2.getTime2(data.getString("departure")));
        holder.originText.setText(data.getString("origin"));
        holder.destinationText.setText(data.getString("destination"));
        // A one-character ticket_number gets a leading zero, e.g. "5" becomes "05".
        if (data.getString("ticket_number").length() == 1) {
            holder.ticketNumberText.setText("0" + data.getString("ticket_number"));
        } else {
            holder.ticketNumberText.setText(data.getString("ticket_number"));
        }
        holder.orderSnText.setText("订单编号: " + data.getString("ordersn"));
        // The price is stored in hundredths and divided to two decimal places, e.g. "800" gives
        // 8.00元.
        holder.moneyText.setText("价钱: " + BigDecimalUtils.div(data.getString("price"), "100", 2) + "元");
        // The same three child views as in TicketUserAdapter are registered for the library's
        // child click callback.
        holder.addOnClickListener(R.id.ll_datas);
        holder.addOnClickListener(R.id.tv_tuikuan);
        holder.addOnClickListener(R.id.tv_sure);
        lastPosition = postion;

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
     * Caches each child view once per holder. Because createBaseViewHolder makes the library build
     * this type, the cast in convert holds.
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
