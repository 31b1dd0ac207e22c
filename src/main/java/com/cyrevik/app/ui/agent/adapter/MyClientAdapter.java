/*
 * Binds JSON rows into a layout with a client section and a monthly-count section, and shows one
 * at a time. convert casts each item and calls bindItem, which chooses the section from the global
 * AppConfig.clientListType when each row binds. That value must be set before the list binds or
 * refreshes. ViewHolder finds the views once for reuse.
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

import java.util.List;

/**
 * Row content depends on AppConfig.clientListType. "myclient" lists clients, and "addclient" lists
 * the number of clients added per month.
 */
public class MyClientAdapter extends BaseQuickAdapter  {
    /**
     * The list goes to BaseQuickAdapter as the row data; each element must be a JSONObject,
     * because convert casts it.
     */
    public MyClientAdapter(List data) {
        super(R.layout.item_myclient, data);
    }

    /**
     * Building this subclass holder is what lets the cast in convert succeed.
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
     * clientListType must be non-null. A value matching neither branch leaves the recycled row as it
     * was last bound.
     */
    protected void bindItem(ViewHolder holder , JSONObject item) {
        if (AppConfig.clientListType.equals("myclient")) {
            // Both branches set both containers' visibility, so a recycled holder does not show
            // the section left from a previous list type.
            holder.clientLayout.setVisibility(View.VISIBLE);
            holder.monthLayout.setVisibility(View.GONE);
            // member_avatar is passed to the image view as a URI string, and member_time is shown
            // as received, without the DateUtils2 formatting used in other adapters.
            holder.avatar.setImageURI(item.getString("member_avatar"));
            holder.nicknameText.setText(item.getString("member_nickname"));
            holder.timeText.setText(item.getString("member_time"));
        } else if (AppConfig.clientListType.equals("addclient")) {
            holder.clientLayout.setVisibility(View.GONE);
            holder.monthLayout.setVisibility(View.VISIBLE);
            // month and totals are set as text without parsing, so they appear exactly as the
            // server sends them.
            holder.monthText.setText(item.getString("month"));
            holder.addCountText.setText(item.getString("totals"));
        }
    }

    public static class ViewHolder extends BaseViewHolder {
        private PointF hotSpot = new PointF(0.5f, 0.2f);

        private SimpleDraweeView avatar;
        private TextView nicknameText;
        private TextView timeText;

        private TextView monthText;
        private TextView addCountText;

        private LinearLayout clientLayout;
        private LinearLayout monthLayout;

        /**
         * Both sections' views exist in every row and are resolved once here, whatever the list
         * type.
         */
        public ViewHolder(View itemView) {
            super(itemView);

            avatar = (SimpleDraweeView) itemView.findViewById(R.id.ivAvatar);
            nicknameText = (TextView) itemView.findViewById(R.id.tvUserName);
            timeText = (TextView) itemView.findViewById(R.id.tv_data);

            monthText = (TextView) itemView.findViewById(R.id.tv_monthdata);
            addCountText = (TextView) itemView.findViewById(R.id.tv_addnumber);

            clientLayout = (LinearLayout) itemView.findViewById(R.id.ll_client);
            monthLayout = (LinearLayout) itemView.findViewById(R.id.ll_month);
        }
    }
}
