/*
 * Binds JSON rows into one row layout whose three sections share a holder, and shows one section
 * per row according to a global tab value. convert casts the holder and item and passes them to
 * bindItem. bindItem reads AppConfig.currentTab, toggles the three section layouts and fills only
 * the matching section's views. ViewHolder looks up every child view once, so binding only sets
 * text, images and visibility. Because the tab is global state, every row follows whichever value
 * it holds when that row is bound.
 */
package com.cyrevik.app.ui.agent.adapter;

import android.graphics.PointF;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.cyrevik.app.AppConfig;
import com.cyrevik.app.R;
import com.cyrevik.app.utils.DateUtils2;

import java.util.List;

/**
 * One row layout holds three sections (client order, reward, withdrawal).
 * AppConfig.currentTab picks the section for every row at bind time, so it must be set
 * before the list is bound or refreshed.
 */
public class ClientJiaoyiAdapter extends BaseQuickAdapter {
    /**
     * The list goes to BaseQuickAdapter as the row data; each element must be a JSONObject,
     * because convert casts each one without a check.
     */
    public ClientJiaoyiAdapter(List datas) {
        super(R.layout.item_client_jiaoyi, datas);
    }

    /**
     * Returning this subclass makes the library build this class's ViewHolder, which is what lets
     * the cast in convert succeed.
     */
    @Override
    protected BaseViewHolder createBaseViewHolder(View view) {
        return new ViewHolder(view);
    }

    @Override
    protected void convert(BaseViewHolder holder, Object item) {
        ViewHolder viewHolder = (ViewHolder) holder;
        JSONObject node = (JSONObject) item;
        bindItem(viewHolder, node);
    }

    /**
     * A currentTab value that matches none of the three branches leaves the recycled row showing
     * whatever it was last bound with.
     */
    protected void bindItem(ViewHolder holder , JSONObject item) {
        // currentTab must be non-null, since equals is called on it.
        if (AppConfig.currentTab.equals("client")) {
            // Every branch sets all three layouts, since a recycled row may still show the section
            // from the previous tab.
            holder.clientLayout.setVisibility(View.VISIBLE);
            holder.rewardLayout.setVisibility(View.GONE);
            holder.withdrawLayout.setVisibility(View.GONE);
            holder.avatar.setImageURI(item.getString("member_avatar"));
            holder.userName.setText(item.getString("member_name"));
            holder.phone.setText(item.getString("member_mobile"));
            // A missing order_amount shows as the text null followed by the suffix, because Java
            // string concatenation turns null into "null".
            holder.money.setText(item.getString("order_amount")+"元");
            // Client payment times use DateUtils2.getTime, while the other two sections format
            // addtime with DateUtils2.getDate2.
            holder.time.setText(DateUtils2.getTime(item.getString("payment_time")));
            // Taps on the delete and share views are reported with the row position to the
            // adapter's child-click listener; they are registered only for client rows.
            holder.addOnClickListener(R.id.tv_delete);
            holder.addOnClickListener(R.id.tv_share);
        } else if (AppConfig.currentTab.equals("jiangli")) {
            holder.clientLayout.setVisibility(View.GONE);
            holder.withdrawLayout.setVisibility(View.GONE);
            holder.rewardLayout.setVisibility(View.VISIBLE);
            holder.rewardName.setText(item.getString("name"));
            holder.rewardMoney.setText(item.getString("price")+"元");
            holder.rewardTime.setText(DateUtils2.getDate2(item.getString("addtime")));
        } else if (AppConfig.currentTab.equals("tixian")) {
            holder.clientLayout.setVisibility(View.GONE);
            holder.rewardLayout.setVisibility(View.GONE);
            holder.withdrawLayout.setVisibility(View.VISIBLE);
            // Only a status of exactly "1" gets the second label; any other value, including a
            // missing status, gets the first, and the literal-first equals avoids a null check.
            if (!"1".equals(item.getString("status"))) {
                holder.status.setText("打款失败 ");
            } else {
                holder.status.setText("已打款 ");
            }
            holder.withdrawTime.setText(DateUtils2.getDate2(item.getString("addtime")));
            holder.withdrawMoney.setText(item.getString("withdraw_amount")+"元");
            holder.balanceMoney.setText(item.getString("withdraw_amount_after")+"元");
        }

    }

    /**
     * Holds the views of all three sections; ids are resolved in the constructor so that each bind
     * skips the lookups.
     */
    public static class ViewHolder extends BaseViewHolder {
        private PointF hotSpot = new PointF(0.5f, 0.2f);

        private SimpleDraweeView avatar;
        private TextView userName;
        private TextView phone;
        private TextView date;
        private TextView time;
        private TextView money;

        private TextView deleteButton;
        private TextView shareButton;

        private TextView withdrawTime;
        private TextView withdrawDate;
        private TextView withdrawMoney;
        private TextView balanceMoney;
        private TextView status;

        private TextView rewardName;
        private TextView rewardMoney;
        private TextView rewardTime;

        private LinearLayout clientLayout;
        private LinearLayout withdrawLayout;
        private LinearLayout rewardLayout;

        /**
         * Each lookup is cast to the type the bind code uses, so an id bound to a different widget
         * type in the layout fails here with ClassCastException.
         */
        public ViewHolder(View itemView) {
            super(itemView);

            avatar = (SimpleDraweeView) itemView.findViewById(R.id.ivAvatar);
            userName = (TextView) itemView.findViewById(R.id.tvUserName);
            phone = (TextView) itemView.findViewById(R.id.tv_phone);
            date = (TextView) itemView.findViewById(R.id.tv_data);
            time = (TextView) itemView.findViewById(R.id.tv_time);
            money = (TextView) itemView.findViewById(R.id.tv_money);

            deleteButton = (TextView) itemView.findViewById(R.id.tv_delete);
            shareButton = (TextView) itemView.findViewById(R.id.tv_share);

            withdrawTime = (TextView) itemView.findViewById(R.id.tv_tixiantime);
            withdrawDate = (TextView) itemView.findViewById(R.id.tv_tixiandata);
            withdrawMoney = (TextView) itemView.findViewById(R.id.tv_tixian_money);
            balanceMoney = (TextView) itemView.findViewById(R.id.tv_yuemoney);
            status = (TextView) itemView.findViewById(R.id.tv_zhuangtai);

            rewardName = (TextView) itemView.findViewById(R.id.tv_jlname);
            rewardMoney = (TextView) itemView.findViewById(R.id.tv_jl_money);
            rewardTime = (TextView) itemView.findViewById(R.id.tv_jltime);

            // bindItem toggles these three containers to choose which section a row shows.
            clientLayout = (LinearLayout) itemView.findViewById(R.id.ll_client);
            withdrawLayout = (LinearLayout) itemView.findViewById(R.id.ll_tixian);
            rewardLayout = (LinearLayout) itemView.findViewById(R.id.ll_jiangli);
        }

    }
}
