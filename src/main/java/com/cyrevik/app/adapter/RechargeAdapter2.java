/*
 * Shows recharge choices, each with a description and an optional money label, and keeps one
 * Boolean per item that switches its row between an active look and a greyed look. changeState
 * turns every row on or off together. Only active rows respond to taps, opening AllPayActivity
 * with the item's content plus the phone, pay type and recharge type held by the adapter. The
 * caller sets phone and pay type through setters, and they are read when a row is tapped, not when
 * it is bound.
 */
package com.cyrevik.app.adapter;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrevik.app.R;
import com.cyrevik.app.domain.ContentMoneyItem;
import com.cyrevik.app.ui.pay.AllPayActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * 充值适配器
 */
public class RechargeAdapter2 extends SingleLayoutAdapter {
    private Activity activity;
    private List<ContentMoneyItem> items = new ArrayList<ContentMoneyItem>();
    /**
     * One flag per item; bindViewHolder and changeState index it by item position, so it must have
     * at least as many entries as items.
     */
    private Vector<Boolean> selections = new Vector<>();
    private LayoutInflater inflater;
    private com.loopj.android.http.AsyncHttpClient httpClient;
    private int payType;
    private int rechargeType;
    private String phone;





    public RechargeAdapter2(Activity activity, List<ContentMoneyItem> items, int rechargeType) {
        super(activity);
        this.activity = activity;
        this.items = items;
        this.rechargeType = rechargeType;
        this.httpClient = new com.loopj.android.http.AsyncHttpClient();

        inflater = LayoutInflater.from(activity);
        // Flags start false, so every row is greyed and untappable until changeState(true) is
        // called.
        for (int i=0; i<items.size(); i++){
            selections.add(false);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_recharge;
    }

    @Override
    protected SingleLayoutViewHolder createViewHolder(View convertView) {
        RechargeViewHolder holder = new RechargeViewHolder();

        holder.container = (LinearLayout) convertView.findViewById(R.id.layout);
        holder.tagView = (TextView) convertView.findViewById(R.id.tv_tag);
        holder.moneyView = (TextView) convertView.findViewById(R.id.tv_money);
        return holder;
    }

    @Override
    @TargetApi(16)
    protected void bindViewHolder(View convertView, Object item, SingleLayoutViewHolder holder0, final int position) {
        // The item is read from this adapter's own list by position, not from the item parameter.
        RechargeViewHolder holder = (RechargeViewHolder) holder0;
        holder.item = items.get(position);
        holder.tagView.setText(items.get(position).getDesc());

        // The money label is hidden when the money is empty or null, so a choice with only a
        // description shows just that text.
        if (TextUtils.isEmpty(items.get(position).getMoney())) {
            holder.moneyView.setVisibility(View.GONE);
        } else {
            holder.moneyView.setVisibility(View.VISIBLE);
            holder.moneyView.setText(items.get(position).getMoney());
        }

        if (selections.elementAt(position)) {
            // setBackground needs API 16, hence the TargetApi annotation on this method.
            holder.container.setBackground(activity.getResources().getDrawable(R.drawable.tag_bg_selector));
            holder.tagView.setTextColor(activity.getResources().getColor(R.color.lightgreen));
            holder.moneyView.setTextColor(activity.getResources().getColor(R.color.lightgreen));

            // The listener reads payType and phone at tap time, so setters called after binding
            // still apply; payType is sent as a string and rechargeType as an int.
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.startActivity(new Intent(activity,AllPayActivity.class)
                            .putExtra("money",items.get(position).getContent()).putExtra("phone",phone)
                            .putExtra("type",payType+"").putExtra("recharge",rechargeType));
                }
            });
        } else {
            holder.container.setBackground(activity.getResources().getDrawable(R.drawable.tag_bg_unenabled));
            // Clearing the listener matters because rows are recycled: a row that was once active
            // would otherwise keep opening the payment screen.
            holder.container.setOnClickListener(null);
            holder.tagView.setTextColor(activity.getResources().getColor(R.color.text_light_grey));
            holder.moneyView.setTextColor(activity.getResources().getColor(R.color.text_light_grey));
        }
    }

    /**
     * Sets every flag to isOpen and refreshes; Vector.setElementAt throws if selections is shorter
     * than items.
     */
    public void changeState(boolean isOpen){
        for(int i=0;i<items.size();i++){
            selections.setElementAt(isOpen,i);
        }
        notifyDataSetChanged();
    }
    @Override
    public int getCount() {
        return items.size();
    }

    public void setPayType(int payType) {
        this.payType = payType;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }



    private class RechargeViewHolder extends SingleLayoutViewHolder{
        private LinearLayout container;
        private TextView tagView;
        private TextView moneyView;

        private ContentMoneyItem item;
    }

    /**
     * Rebuilds the flags as all false, one per entry of the given list; it neither replaces items
     * nor refreshes the view, so the list passed should be the one the adapter displays.
     */
    public void setVector(List<ContentMoneyItem> items) {
        selections.clear();
        for (int i=0; i<items.size(); i++){
            selections.add(false);
        }
    }

    public int getPayType() {
        return payType;
    }

    public String getPhone() {
        return phone;
    }
}
