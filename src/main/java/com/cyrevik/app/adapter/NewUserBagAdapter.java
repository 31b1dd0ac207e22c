/*
 * Turns IncomeRecord entries into bonus rows in item_newuserbag: a name, an amount, a description
 * and one action button whose text depends on the record. convert casts to the nested ViewHolder
 * made by createBaseViewHolder and calls bindItem. The holder keeps the button's layout background
 * so that bindItem can undo a grey background left by an earlier row.
 */
package com.cyrevik.app.adapter;

import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cyrevik.app.R;
import com.cyrevik.app.domain.IncomeRecord;
import com.cyrevik.app.utils.DateUtils2;
import com.cyrevik.app.utils.StringUtils;

import java.util.List;

public class NewUserBagAdapter extends BaseQuickAdapter {

    public NewUserBagAdapter(List data) {
        super(R.layout.item_newuserbag, data);
    }

    @Override
    protected BaseViewHolder createBaseViewHolder(View view) {
        return new ViewHolder(view);
    }

    @Override
    protected void convert(BaseViewHolder helper, Object itemx) {
        IncomeRecord itemm = (IncomeRecord) itemx;
        bindItem((ViewHolder) helper, itemm);
    }


    public static class ViewHolder extends BaseViewHolder {
        private TextView nameView;
        private TextView moneyView;
        private TextView contentView;
        private TextView payView;
        private TextView readCountView;
        /**
         * Taken once from the inflated layout in the constructor and restored at the start of
         * every bind.
         */
        private Drawable payBackground;
        private PointF focusPoint = new PointF(0.5f, 0.2f);

        public ViewHolder(View view) {
            super(view);
            this.nameView = view.findViewById(R.id.tv_name);
            this.payView = view.findViewById(R.id.tv_zf);
            this.payBackground = this.payView.getBackground();
            this.moneyView = view.findViewById(R.id.tv_money);
            this.contentView = view.findViewById(R.id.tv_content);
            this.readCountView = view.findViewById(R.id.tv_read);
        }
    }

    /**
     * Only cates newcate, cfp and edc fill the row. Any other cate binds nothing but the default
     * button background and the click listener.
     */
    protected void bindItem(ViewHolder holder, IncomeRecord itemm) {
        // Must run first. The edc expired case replaces the background with defcolor2, and a
        // recycled row would otherwise keep that colour for a later record.
        holder.payView.setBackground(holder.payBackground);
        if ("newcate".equals(itemm.getCate())) {
            // Set back to visible because the cfp and edc branches hide the read count on shared
            // rows.
            holder.readCountView.setVisibility(View.VISIBLE);
            holder.nameView.setText("用户注册");
            holder.moneyView.setText("3元");
            holder.contentView.setText("转发50人阅读,即可提现");
            holder.payView.setText("转发");
            holder.readCountView.setText("已阅读" + itemm.getReadcount() + "人");
            // An empty read count keeps 转发. Otherwise the string is parsed: for example "49" keeps
            // 转发, while "50" or more switches to 提现.
            if (StringUtils.isEmpty(itemm.getReadcount())) {
                holder.payView.setText("转发");
            } else {
                int readCount = Integer.valueOf(itemm.getReadcount());
                if (readCount < 50) {
                    holder.payView.setText("转发");
                } else {
                    holder.payView.setText("提现");
                }
            }
        } else if ("cfp".equals(itemm.getCate())) {
            holder.nameView.setText("车辆入驻");
            holder.moneyView.setText("30元");
            holder.contentView.setText("成功发布车找人行程，每单可获得1元抵扣");
            holder.readCountView.setVisibility(View.GONE);
            // Money is compared as the exact string "0"; any other value, including null or
            // "0.00", counts as not used up.
            if ("0".equals(itemm.getMoney())) {
                holder.payView.setText("已使用完");
            } else {
                holder.payView.setText("发布");
            }
        } else if ("edc".equals(itemm.getCate())) {
            holder.nameView.setText("乘顺风车");
            holder.moneyView.setText("25元");
            holder.contentView.setText("每单抵扣1-10元；有效期30天，用完再领");
            holder.readCountView.setVisibility(View.GONE);
            if ("0".equals(itemm.getMoney())) {
                holder.payView.setText("已使用完");
            } else {
                String time = DateUtils2.getTime(itemm.getFinishtime());
                // The formatted finish time is compared with the current time by
                // DateUtils2.compare_date2. Only a result of 1 keeps the button as 使用; every other
                // result shows 已过期 with the defcolor2 background.
                int d = DateUtils2.compare_date2(time, DateUtils2.getNowtime());
                if (d != 1) {
                    holder.payView.setText("已过期");
                    holder.payView.setBackgroundResource(R.color.defcolor2);
                } else {
                    holder.payView.setText("使用");
                }
            }
        }

        // Registered for every record whatever its cate, so taps on the button reach the adapter's
        // item-child click listener.
        holder.addOnClickListener(R.id.tv_zf);

    }
}
