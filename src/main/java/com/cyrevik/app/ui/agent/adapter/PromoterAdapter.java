/*
 * Shows award records in one of two sections, chosen by the global AppConfig.promoterType when
 * each row binds. For "jiangli" rows, the member's name, avatar, award time and amount fill one
 * section; for "ticheng" rows, only the time and amount fill the other. convert casts each item to
 * JSONObject before handing it to bindItem.
 */
package com.cyrevik.app.ui.agent.adapter;

import android.graphics.PointF;
import android.net.Uri;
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

public class PromoterAdapter extends BaseQuickAdapter {
    public PromoterAdapter(List data) {
        super(R.layout.item_promoter, data);
    }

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
        // promoterType must be non-null, because equals is called on it; any value other than the
        // two handled leaves the recycled row exactly as it was last bound.
        if (AppConfig.promoterType.equals("jiangli")) {
            // Both branches set both containers' visibility, so a holder reused after the type
            // changes shows only the section for its own type.
            holder.withdrawLayout.setVisibility(View.GONE);
            holder.rewardLayout.setVisibility(View.VISIBLE);
            holder.rewardNameText.setText(item.getString("member_name"));
            holder.rewardTimeText.setText(DateUtils2.getTime(item.getString("award_time")));
            // The award is shown after a plus sign; for example, award "5" shows as +5.
            holder.rewardAmountText.setText("+"+item.getString("award"));
            // The avatar string is parsed into a Uri before it is set, whereas the other adapters
            // pass the string directly.
            holder.avatar.setImageURI(Uri.parse(item.getString("member_avatar")));
        } else if(AppConfig.promoterType.equals("ticheng")) {
            holder.rewardLayout.setVisibility(View.GONE);
            holder.withdrawLayout.setVisibility(View.VISIBLE);
            // The same award_time and award keys fill the second section, formatted through
            // DateUtils2.getTime like the first.
            holder.timeText.setText(DateUtils2.getTime(item.getString("award_time")));
            holder.amountText.setText("+"+item.getString("award"));
        }
    }

    public static class ViewHolder extends BaseViewHolder {
        private PointF hotSpot = new PointF(0.5f, 0.2f);
        private TextView timeText;
        private TextView amountText;
        private TextView rewardNameText;
        private TextView rewardAmountText;
        private TextView rewardTimeText;
        private SimpleDraweeView avatar;
        private LinearLayout withdrawLayout;
        private LinearLayout rewardLayout;

        /**
         * Views for both sections are found once per holder and reused whichever type later binds
         * into it.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            timeText = (TextView) itemView.findViewById(R.id.tv_tixiantime);
            amountText = (TextView) itemView.findViewById(R.id.tv_tichennumber);
            rewardNameText = (TextView) itemView.findViewById(R.id.tv_jlname);
            rewardAmountText = (TextView) itemView.findViewById(R.id.tv_jlnumber);
            rewardTimeText = (TextView) itemView.findViewById(R.id.tv_jltime);
            avatar = (SimpleDraweeView) itemView.findViewById(R.id.ivAvatar);
            withdrawLayout = (LinearLayout) itemView.findViewById(R.id.ll_tixian);
            rewardLayout = (LinearLayout) itemView.findViewById(R.id.ll_jiangli);
        }
    }
}
