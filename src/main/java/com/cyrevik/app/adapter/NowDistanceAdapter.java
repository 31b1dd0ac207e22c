/*
 * Shows a list of JSONObject trip records, with four row layouts inside one inflated row.
 * createBaseViewHolder makes the custom ViewHolder, and convert casts to it and hands each item to
 * bindItem. On every bind, bindItem reads the global AppConfig.serviceType and infoType, so
 * changing them affects only rows bound afterwards. For the rbs type it also reads the previous
 * data item, to group rows by departure date, and the caller-supplied ticketList, for per-day
 * counts. bindItem catches and prints any exception, so views set before the failure keep their
 * new values and the rest keep what they held.
 */
package com.cyrevik.app.adapter;

import android.graphics.PointF;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.phillipcalvin.iconbutton.IconButton;
import com.cyrevik.app.AppConfig;
import com.cyrevik.app.MYApplication;
import com.cyrevik.app.R;
import com.cyrevik.app.utils.BigDecimalUtils;
import com.cyrevik.app.utils.DateUtils2;
import com.cyrevik.app.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Binds one of four row layouts chosen by AppConfig.serviceType and infoType. Each branch sets all
 * four layouts' visibility, so a recycled row never shows a layout left over from another branch.
 */
public class NowDistanceAdapter extends BaseQuickAdapter {
    // departure date of the most recently bound item
    private String lastDepartureDate = "20180103";

    /**
     * Each entry is expected to carry a "total_day" string and a "ticket_status" object keyed "1",
     * "2" and "3". The constructor replaces this empty default with the caller's list reference,
     * so later changes the caller makes to that list show on rows bound after them.
     */
    private List<JSONObject> ticketList = new ArrayList<>();

    /**
     * Every row inflates item_now_distance, which holds all four layouts; bindItem only toggles
     * their visibility.
     */
    public NowDistanceAdapter(List<JSONObject> data, List<JSONObject> ticketList) {
        super(R.layout.item_now_distance, data);
        this.ticketList = ticketList;
    }

    /**
     * If serviceType or infoType is null, the equals call throws and the catch ends the bind with
     * nothing changed. A serviceType outside the listed values matches no branch, so a recycled
     * row keeps whatever it last displayed.
     */
    protected void bindItem(NowDistanceAdapter.ViewHolder holder, JSONObject item) {
        try {
            // These four serviceType values share one branch, where infoType alone picks the pfc
            // layout or the order layout.
            if (AppConfig.serviceType.equals("cdd") || AppConfig.serviceType.equals("txi") || AppConfig.serviceType.equals("cvu") || AppConfig.serviceType.equals("edc")) {
                    if (AppConfig.infoType.equals("pfc")) {
                        holder.orderInfoLayout.setVisibility(View.GONE);
                        holder.pfcLayout.setVisibility(View.VISIBLE);
                        holder.infoLayout.setVisibility(View.GONE);
                        holder.rbsLayout.setVisibility(View.GONE);

                        holder.pfcAvatarView.setImageURI(item.getString("avatar"));
                        holder.pfcUsernameView.setText(item.getString("nickname"));
                        holder.pfcStartView.setText(item.getString("origin"));
                        holder.pfcEndView.setText(item.getString("destination"));
                        holder.pfcStartTimeView.setText(DateUtils2.getTime(item.getString("departure")));
                        holder.pfcTypeView.setText(item.getString("tips"));

                        // breakView is shown for every compare_date2 result except 1, so any other
                        // return value also shows it.
                        int i = DateUtils2.compare_date2(DateUtils2.getTime(item.getString("departure")), DateUtils2.getNowtime());
                        // startTimeView gets the same formatted departure time that
                        // pfcStartTimeView received above.
                        holder.startTimeView.setText(DateUtils2.getTime(item.getString("departure")));
                        if (i!=1){
                            holder.breakView.setVisibility(View.VISIBLE);
                        }else {
                            holder.breakView.setVisibility(View.GONE);
                        }
                        // Child clicks registered here reach the adapter's child-click listener,
                        // which must tell them apart by view id.
                        holder.addOnClickListener(R.id.iv_pfccall);
                        holder.addOnClickListener(R.id.tv_share);

                    } else {
                        holder.orderInfoLayout.setVisibility(View.VISIBLE);
                        holder.pfcLayout.setVisibility(View.GONE);
                        holder.infoLayout.setVisibility(View.GONE);
                        holder.rbsLayout.setVisibility(View.GONE);
                        holder.avatarView.setImageURI(item.getString("avatar"));
                        holder.usernameView.setText(item.getString("nickname"));
                        holder.startView.setText(item.getString("origin"));
                        holder.endView.setText(item.getString("destination"));
                        // Unlike the pfc branch, this time comes from publish_time, not departure.
                        holder.startTimeView.setText(DateUtils2.getTime(item.getString("publish_time")));
                        // For a status other than "0" or "1", orderView is not written, so a
                        // recycled row keeps the text from its earlier item.
                        if ("0".equals(item.getString("status"))) {
                            holder.orderView.setText("  点击开始行程  ");
                        } else if ("1".equals(item.getString("status"))) {
                            holder.orderView.setText("  点击结束行程  ");
                        }
                        holder.addOnClickListener(R.id.tv_order);
                        holder.addOnClickListener(R.id.btn_ngstart);
                        holder.addOnClickListener(R.id.btn_ngend);
                        holder.addOnClickListener(R.id.btn_phone);
                    }


            } else if (AppConfig.serviceType.equals("gds")) {
                holder.infoLayout.setVisibility(View.VISIBLE);
                holder.orderInfoLayout.setVisibility(View.GONE);
                holder.pfcLayout.setVisibility(View.GONE);
                holder.rbsLayout.setVisibility(View.GONE);
                holder.infoAvatarView.setImageURI(item.getString("avatar"));
                holder.infoUsernameView.setText(item.getString("contacts"));
                holder.infoStartView.setText(item.getString("origin"));
                holder.infoEndView.setText(item.getString("destination"));
                holder.infoTypeView.setText(" " + item.getString("tips") + " ");
                holder.infoStartTimeView.setText(item.getString("dptime"));
                holder.addOnClickListener(R.id.iv_call);
            } else if (AppConfig.serviceType.equals("rbs")) {
                holder.rbsLayout.setVisibility(View.VISIBLE);
                holder.pfcLayout.setVisibility(View.GONE);
                holder.orderInfoLayout.setVisibility(View.GONE);
                holder.infoLayout.setVisibility(View.GONE);
                // The date and stats views are hidden when this row's date matches the row before
                // it in the list.
                int dataIndex = holder.getAdapterPosition() - getHeaderLayoutCount();
                // getAdapterPosition counts header views but getData() does not, so the header
                // count is subtracted first. For example, with one header, adapter position 3 is
                // data index 2, and the previous item is data index 1. A negative index, such as
                // from RecyclerView.NO_POSITION, gives a null previousDate, which keeps the date
                // shown.
                String previousDate = dataIndex > 0 ? DateUtils2.getDate2(((JSONObject) getData().get(dataIndex - 1)).getString("departure")) : null;
                // contains rather than equals decides the match, so the row is grouped when its
                // formatted date includes the previous row's formatted date.
                if (previousDate != null && DateUtils2.getDate2(item.getString("departure")).contains(previousDate)) {
                    holder.rbsDateView.setVisibility(View.GONE);
                    holder.statsLayout.setVisibility(View.GONE);
                } else {
                    holder.rbsDateView.setVisibility(View.VISIBLE);
                    holder.statsLayout.setVisibility(View.VISIBLE);
                }
                // Forces the header block on adapter position 0. A data index of 0 already gets a
                // null previousDate and so is shown anyway.
                if (holder.getAdapterPosition() == 0) {
                    holder.rbsDateView.setVisibility(View.VISIBLE);
                    holder.statsLayout.setVisibility(View.VISIBLE);
                }

                // Every ticketList entry whose total_day contains this date overwrites the counts,
                // so the last match wins. With no match, the four count views show zero.
                holder.ticketNumView.setText("购票数:0");
                holder.boardedView.setText("已上车:0");
                holder.notBoardedView.setText("未上车:0");
                holder.refundView.setText("退票:0");
                // Every entry is checked without stopping early. An entry with a null total_day or
                // a missing ticket_status throws, and the catch ends the bind with the counts
                // reset above.
                for (int i = 0; i < ticketList.size(); i++) {
                    if (ticketList.get(i).getString("total_day").contains(DateUtils2.getDate2(item.getString("departure")))) {
                        JSONObject item2 = ticketList.get(i).getJSONObject("ticket_status");
                        String boardingCnt = item2.getString("1");//未上车
                        String boardedCnt = item2.getString("2");//已上车
                        String exitCnt = item2.getString("3");//已退票

                        // A count that StringUtils.isEmpty treats as empty becomes "0". This
                        // covers a missing key, for which fastjson's getString returns null.
                        if (StringUtils.isEmpty(boardingCnt)) {
                            boardingCnt = "0";
                        }
                        if (StringUtils.isEmpty(boardedCnt)) {
                            boardedCnt = "0";
                        }
                        if (StringUtils.isEmpty(exitCnt)) {
                            exitCnt = "0";
                        }

                        // Combines the three counts with two BigDecimalUtils.add calls; the result
                        // is the number shown by ticketNumView.
                        String tickNum = BigDecimalUtils.add(BigDecimalUtils.add(boardingCnt, boardedCnt), exitCnt);
                        holder.ticketNumView.setText("购票数:" + tickNum);

                        holder.boardedView.setText("已上车:" + boardedCnt);
                        holder.notBoardedView.setText("未上车:" + boardingCnt);
                        holder.refundView.setText("退票:" + exitCnt);
                    }
                }

                // The date text is written even when rbsDateView was hidden above, so it is
                // correct if that view is shown again.
                holder.rbsDateView.setText(DateUtils2.getDate2(item.getString("departure")));

                holder.rbsAvatarView.setImageURI(item.getString("avatar"));
                holder.rbsUsernameView.setText(item.getString("name"));
                // A one-character ticket_number gets a leading zero: "7" shows as "07", while "12"
                // is unchanged. A null ticket_number throws, and the catch ends the bind.
                if (item.getString("ticket_number").length() == 1) {
                    holder.rbsNumberView.setText("0" + item.getString("ticket_number"));
                } else {
                    holder.rbsNumberView.setText(item.getString("ticket_number"));
                }
                holder.rbsPeopleView.setText("乘客人数:" + item.getString("ticket_count") + "人");
                // The fee is divided by 100 through BigDecimalUtils.div, with 2 passed as its
                // third argument.
                holder.rbsFareView.setText("票价:" + BigDecimalUtils.div(item.getString("ticket_fee"), "100", 2) + "元");
                String status = item.getString("ticket_status");
                // For a status other than "1", "2" or "3", rbsStateView and the number colour are
                // not written and keep their earlier values. A null status throws here, and the
                // catch ends the bind.
                if (status.equals("1")) {
                    holder.rbsStateView.setText("未上车");
                    holder.rbsStateView.setBackgroundResource(R.drawable.ride_redbackground);
                    // Colours are resolved through the application instance's Resources, not
                    // through a view or activity context.
                    holder.rbsNumberView.setTextColor(MYApplication.getInstance().getResources().getColor(R.color.red_color));
                } else if (status.equals("2")) {
                    holder.rbsStateView.setText("已上车");
                    holder.rbsStateView.setBackgroundResource(R.drawable.ride_background);
                    holder.rbsNumberView.setTextColor(MYApplication.getInstance().getResources().getColor(R.color.text_green));
                } else if (status.equals("3")) {
                    holder.rbsStateView.setText("已退票");
                    holder.rbsStateView.setBackgroundResource(R.drawable.ride_bluebackground);
                    holder.rbsNumberView.setTextColor(MYApplication.getInstance().getResources().getColor(R.color.text_blue2));
                }

                // Records the date of this row. If an exception ends the bind first, it is not
                // updated.
                lastDepartureDate = DateUtils2.getDate2(item.getString("departure"));
                holder.addOnClickListener(R.id.iv_rbscall);

            }
        } catch (Exception e) {
            // Only the stack trace is printed; the caller gets no signal that the row was left
            // partly bound.
            e.printStackTrace();
        }
    }

    /**
     * BaseQuickAdapter calls this to build each holder. convert relies on it, because it casts
     * every holder to this ViewHolder.
     */
    @Override
    protected BaseViewHolder createBaseViewHolder(View view) {
        return new ViewHolder(view);
    }

    /**
     * The cast to JSONObject sits outside bindItem's try, so a data entry of any other type throws
     * a ClassCastException from here.
     */
    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        ViewHolder holder = (ViewHolder) helper;
        bindItem(holder, (JSONObject) item);
    }

    /**
     * Looks up the views of all four layouts once per inflated row. bindItem then only fills and
     * toggles them, so any id missing from the layout leaves its field null.
     */
    public static class ViewHolder extends BaseViewHolder {
        private RelativeLayout orderInfoLayout;
        private SimpleDraweeView avatarView;
        private TextView usernameView;
        private TextView startView;
        private TextView endView;
        private TextView startTimeView;
        private TextView orderView;
        private RelativeLayout infoLayout;
        private SimpleDraweeView infoAvatarView;
        private TextView infoUsernameView;
        private TextView infoTypeView;
        private TextView infoStartView;
        private TextView infoEndView;
        private TextView infoStartTimeView;
        private ImageView callView;
        private LinearLayout rbsLayout;
        private SimpleDraweeView rbsAvatarView;
        private TextView rbsUsernameView;
        private TextView rbsDateView;
        private TextView rbsNumberView;
        private TextView rbsPeopleView;
        private TextView rbsFareView;
        private TextView rbsStateView;
        private ImageView rbsCallView;
        private IconButton ngStartButton;
        private IconButton ngEndButton;
        private IconButton phoneButton;
        private LinearLayout statsLayout;
        private TextView ticketNumView;
        private TextView boardedView;
        private TextView notBoardedView;
        private TextView refundView;

        private RelativeLayout pfcLayout;
        private SimpleDraweeView pfcAvatarView;
        private ImageView pfcCallView;
        private ImageView breakView;
        private TextView pfcUsernameView;
        private TextView pfcTypeView;
        private TextView pfcStartView;
        private TextView pfcEndView;
        private TextView pfcStartTimeView;
        private TextView shareView;

        private PointF anchorPoint = new PointF(.5f, .2f);

        public ViewHolder(final View itemView) {
            super(itemView);
            pfcLayout = (RelativeLayout)itemView.findViewById(R.id.rl_pfc);
            pfcAvatarView =(SimpleDraweeView)itemView.findViewById(R.id.iv_pfcavatar);
            pfcCallView = (ImageView)itemView.findViewById(R.id.iv_pfccall);
            breakView = (ImageView)itemView.findViewById(R.id.ivBreak);
            pfcUsernameView = (TextView)itemView.findViewById(R.id.tv_pfcusername);
            pfcTypeView =(TextView)itemView.findViewById(R.id.tv_pfctype);
            pfcStartView = (TextView)itemView.findViewById(R.id.tv_pfcstart);
            pfcEndView = (TextView) itemView.findViewById(R.id.tv_pfcend);
            pfcStartTimeView = (TextView)itemView.findViewById(R.id.tvpfc_start_time);
            shareView = (TextView)itemView.findViewById(R.id.tv_share);

            orderInfoLayout = itemView.findViewById(R.id.rl_orderinfo);
            avatarView = (SimpleDraweeView) itemView.findViewById(R.id.iv_avatar);
            usernameView = (TextView) itemView.findViewById(R.id.tv_username);
            startView = (TextView) itemView.findViewById(R.id.tv_start);
            endView = (TextView) itemView.findViewById(R.id.tv_end);
            startTimeView = (TextView) itemView.findViewById(R.id.tv_start_time);
            orderView = (TextView) itemView.findViewById(R.id.tv_order);
            ngStartButton = (IconButton) itemView.findViewById(R.id.btn_ngstart);
            ngEndButton = (IconButton) itemView.findViewById(R.id.btn_ngend);
            phoneButton = (IconButton) itemView.findViewById(R.id.btn_phone);
            infoLayout = itemView.findViewById(R.id.rl_info);
            callView = itemView.findViewById(R.id.iv_call);
            infoAvatarView = itemView.findViewById(R.id.iv_infoavatar);
            infoUsernameView = itemView.findViewById(R.id.tv_infousername);
            infoTypeView = itemView.findViewById(R.id.tv_infotype);
            infoStartView = itemView.findViewById(R.id.tv_infostart);
            infoEndView = itemView.findViewById(R.id.tv_infoend);
            infoStartTimeView = itemView.findViewById(R.id.tvinfo_start_time);
            rbsLayout = itemView.findViewById(R.id.ll_rbs);
            rbsCallView = itemView.findViewById(R.id.iv_rbscall);
            rbsAvatarView = itemView.findViewById(R.id.iv_rbsavatar);
            rbsDateView = itemView.findViewById(R.id.tv_rbsdata);
            rbsUsernameView = itemView.findViewById(R.id.tv_rbsusername);
            rbsNumberView = itemView.findViewById(R.id.tv_rbsnumber);
            rbsPeopleView = itemView.findViewById(R.id.tv_rbspeoplenumber);
            rbsFareView = itemView.findViewById(R.id.tv_rbsmoney);
            rbsStateView = itemView.findViewById(R.id.tv_rbsstate);

            // These views make up the per-date header block that bindItem hides or shows as one
            // group with rbsDateView.
            ticketNumView = itemView.findViewById(R.id.ticketnum);
            refundView = itemView.findViewById(R.id.tv_tuipiao);
            notBoardedView = itemView.findViewById(R.id.tv_weishangche);
            boardedView = itemView.findViewById(R.id.tv_yishangche);
            statsLayout = itemView.findViewById(R.id.ll_tongji);
        }

    }
}
