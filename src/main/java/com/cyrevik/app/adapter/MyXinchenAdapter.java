/*
 * Shows one route per JSON record in item_myxinchen: origin, destination, a time with its caption,
 * a tip and a status text. convert casts the holder built by createBaseViewHolder and passes it to
 * bindRoute. bindRoute branches on the string fields cates and status. Every date shown is first
 * formatted by DateUtils2.getTime.
 */
package com.cyrevik.app.adapter;

import android.graphics.PointF;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cyrevik.app.R;
import com.cyrevik.app.utils.DateUtils2;
import com.cyrevik.app.utils.StringUtils;

import java.util.List;

public class MyXinchenAdapter extends BaseQuickAdapter {

    public MyXinchenAdapter(List data) {
        super(R.layout.item_myxinchen, data);
    }

    @Override
    protected BaseViewHolder createBaseViewHolder(View view) {
        return new ViewHolder(view);
    }

    @Override
    protected void convert(BaseViewHolder helper, Object itemx) {
        JSONObject item = (JSONObject) itemx;
        bindRoute((ViewHolder) helper, item);
    }

    public static class ViewHolder extends BaseViewHolder {
        private TextView startView;
        private TextView endView;
        private TextView startTimeView;
        private TextView tipView;
        private TextView statusView;
        private TextView nameTimeView;
        private PointF focusPoint = new PointF(0.5f, 0.2f);

        public ViewHolder(View view) {
            super(view);
            startView = view.findViewById(R.id.tv_start);
            endView = view.findViewById(R.id.tv_end);
            startTimeView = view.findViewById(R.id.tv_start_time);
            tipView = view.findViewById(R.id.tv_tip);
            statusView = view.findViewById(R.id.tv_status);
            nameTimeView = view.findViewById(R.id.tv_nametime);
        }
    }

    protected void bindRoute(MyXinchenAdapter.ViewHolder holder, JSONObject data) {

        holder.startView.setText(data.getString("origin"));
        holder.endView.setText(data.getString("destination"));
        // cates and status are compared as strings with the literal on the left, so a missing key
        // (null) matches no branch instead of throwing.
        String cates = data.getString("cates");
        String status = data.getString("status");
        // First group: cates 1, 3, 6 and 7 share the departure caption and take their time from
        // finish_time. Every other value, null included, goes to the else branch.
        if ("1".equals(cates) || "3".equals(cates)
                || "6".equals(cates) || "7".equals(cates)) {
            holder.nameTimeView.setText("出发时间:");
            holder.statusView.setVisibility(View.VISIBLE);
            if (!StringUtils.isEmpty(data.getString("finish_time"))) {
                String time = DateUtils2.getTime(data.getString("finish_time"));
                holder.startTimeView.setText(time);
            }
            // Only cates 3 shows a tip, filled from the record's tag. The explicit GONE in the
            // else branch keeps a reused row from showing an earlier tag.
            if ("3".equals(cates)) {
                String tag = data.getString("tag");
                holder.tipView.setVisibility(View.VISIBLE);
                holder.tipView.setText(tag);
            } else {
                holder.tipView.setVisibility(View.GONE);
            }
            // Status 1 chooses between two texts from DateUtils2.iSsize on the formatted finish
            // time: a result of 0 gives 未出发 and any other result gives 已出发. Every status other
            // than 1 gives 已结束.
            if ("1".equals(status)) {
                int i = DateUtils2.iSsize(DateUtils2.getTime(data.getString("finish_time")));
                if (i == 0) {
                    holder.statusView.setText("未出发");
                } else {
                    holder.statusView.setText("已出发");
                }
            } else {
                holder.statusView.setText("已结束");
            }
        } else {
            // Second group: the time field and its caption follow status. Example: cates 4, status
            // 1 and a start_time give the 出发时间 caption, the formatted start_time, no tip and
            // status 已出发. With status 0 the caption becomes 接单时间, but only when publish_time is
            // non-empty.
            if ("2".equals(cates) || "4".equals(cates)) {
                if ("0".equals(status)) {
                    if (!StringUtils.isEmpty(data.getString("publish_time"))) {
                        holder.nameTimeView.setText("接单时间:");
                        String time = DateUtils2.getTime(data.getString("publish_time"));
                        holder.startTimeView.setText(time);
                    }
                } else if ("1".equals(status)) {
                    holder.nameTimeView.setText("出发时间:");
                    if (!StringUtils.isEmpty(data.getString("start_time"))) {
                        String time = DateUtils2.getTime(data.getString("start_time"));
                        holder.startTimeView.setText(time);
                    }
                } else {
                    holder.nameTimeView.setText("结束时间:");
                    if (!StringUtils.isEmpty(data.getString("finish_time"))) {
                        String time = DateUtils2.getTime(data.getString("finish_time"));
                        holder.startTimeView.setText(time);
                    }
                }
            } else {
                // Any cates outside both groups, such as 5, 8 or a missing value, shows
                // publish_time under the departure caption whatever the status.
                holder.nameTimeView.setText("出发时间:");
                if (!StringUtils.isEmpty(data.getString("publish_time"))) {
                    String time = DateUtils2.getTime(data.getString("publish_time"));
                    holder.startTimeView.setText(time);
                }
            }
            // The 平台认证 tip appears for cates 2 only, so cates 4 and all remaining values hide it.
            if ("2".equals(cates)) {
                holder.tipView.setVisibility(View.VISIBLE);
                holder.tipView.setText("平台认证");
            } else {
                holder.tipView.setVisibility(View.GONE);
            }
            // Unlike the first group, status maps straight to text here, with no date check: 0, 1
            // and anything else each get their own label.
            if ("0".equals(status)) {
                holder.statusView.setText("未出发");
            } else if ("1".equals(status)) {
                holder.statusView.setText("已出发");
            } else {
                holder.statusView.setText("已结束");
            }
        }
    }
}
