/*
 * Binds member JSON rows whose layout holds an income section and a dated section, and shows one
 * of them per row. convert casts each item to JSONObject and hands it to bindItem, which fills the
 * avatar and name in every case and then fills only the chosen section. ViewHolder resolves all
 * child views once, so each bind only sets images, texts and visibility.
 */
package com.cyrevik.app.ui.agent.adapter;

import android.graphics.PointF;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.cyrevik.app.AppConfig;
import com.cyrevik.app.R;

import java.util.List;

/**
 * Row content depends on AppConfig.incomeType, read at bind time for every row. "shouyi" and
 * "ticheng" share one section and differ only in their labels. Any other value shows the dated
 * section.
 */
public class MsgAdapter extends BaseQuickAdapter {
    /**
     * Items must be JSONObject, because convert casts each one without a check.
     */
    public MsgAdapter(List datas) {
        super(R.layout.item_msg, datas);
    }

    /**
     * Returning the subclass holder is what lets convert's cast to ViewHolder succeed.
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

    protected void bindItem(ViewHolder holder , JSONObject item) {
        // incomeType must be non-null, since equals is called on it.
        if (AppConfig.incomeType.equals("shouyi")) {
            // Each branch sets both containers' visibility, so a holder reused after incomeType
            // changes does not keep the other section showing.
            holder.typeContainer.setVisibility(View.VISIBLE);
            holder.typeLayout.setVisibility(View.GONE);
            // Avatar and name are set in all three branches, so a row always shows the current
            // member whichever section is visible.
            holder.avatar.setImageURI(item.getString("member_avatar"));
            holder.userName.setText(item.getString("member_name"));
            // apply_phone follows a fixed label; a missing value shows as the text null after it.
            holder.typeText.setText("联系电话："+item.getString("apply_phone"));
            holder.totalTypeText.setText("累计收益");
            holder.monthTypeText.setText("本月收益");
            holder.yesterdayTypeText.setText("昨日收益");

            // The three amounts take totalmoney, monthmoney and daymoney unchanged and append the
            // unit suffix; for example, totalmoney "12.5" shows as 12.5 followed by the suffix.
            holder.totalMoney.setText(item.getString("totalmoney")+"元");
            holder.monthMoney.setText(item.getString("monthmoney")+"元");
            holder.yesterdayMoney.setText(item.getString("daymoney")+"元");
        } else if (AppConfig.incomeType.equals("ticheng")) {
            holder.typeContainer.setVisibility(View.VISIBLE);
            holder.typeLayout.setVisibility(View.GONE);
            holder.avatar.setImageURI(item.getString("member_avatar"));
            holder.userName.setText(item.getString("member_name"));
            holder.typeText.setText("联系电话："+item.getString("apply_phone"));
            // Only these three label texts differ from the "shouyi" branch; the keys read from the
            // item are the same.
            holder.totalTypeText.setText("累计提成");
            holder.monthTypeText.setText("本月提成");
            holder.yesterdayTypeText.setText("昨日提成");
            holder.totalMoney.setText(item.getString("totalmoney")+"元");
            holder.monthMoney.setText(item.getString("monthmoney")+"元");
            holder.yesterdayMoney.setText(item.getString("daymoney")+"元");
        } else {
            // The dated section gets only addtime, shown as received with no date formatting; the
            // hidden income views keep any text from an earlier bind.
            holder.typeContainer.setVisibility(View.GONE);
            holder.typeLayout.setVisibility(View.VISIBLE);
            holder.avatar.setImageURI(item.getString("member_avatar"));
            holder.userName.setText(item.getString("member_name"));
            holder.dateText.setText(item.getString("addtime"));
        }
    }

    /**
     * typeContainer and typeLayout are the two containers bindItem toggles; the other views are
     * looked up once for reuse across binds.
     */
    public static class ViewHolder extends BaseViewHolder {
        private PointF hotSpot = new PointF(0.5f, 0.2f);

        private SimpleDraweeView avatar;
        private TextView userName;
        private TextView typeText;

        private TextView totalTypeText;
        private TextView totalMoney;

        private TextView monthTypeText;
        private TextView monthMoney;

        private TextView yesterdayTypeText;
        private TextView yesterdayMoney;

        private TextView dateText;
        private TextView rebateText;

        private LinearLayout typeLayout;
        private RelativeLayout typeContainer;

        /**
         * Each cast must match the widget type in item_msg, or construction throws
         * ClassCastException.
         */
        public ViewHolder(View itemView) {
            super(itemView);

            avatar = (SimpleDraweeView) itemView.findViewById(R.id.iv_avatar);
            userName = (TextView) itemView.findViewById(R.id.tvUserName);
            typeText = (TextView) itemView.findViewById(R.id.tvType);

            totalTypeText = (TextView) itemView.findViewById(R.id.tv_totaltype);
            totalMoney = (TextView) itemView.findViewById(R.id.tv_total_money);

            monthTypeText = (TextView) itemView.findViewById(R.id.tv_monthtype);
            monthMoney = (TextView) itemView.findViewById(R.id.tv_month_money);

            yesterdayTypeText = (TextView) itemView.findViewById(R.id.tv_yesterdaytype);
            yesterdayMoney = (TextView) itemView.findViewById(R.id.tv_yesterdaymoney);

            dateText = (TextView) itemView.findViewById(R.id.tv_data);
            rebateText = (TextView) itemView.findViewById(R.id.tv_fanli);
            typeLayout = (LinearLayout) itemView.findViewById(R.id.ll_type);
            typeContainer = (RelativeLayout) itemView.findViewById(R.id.rl_type);
        }

    }
}
