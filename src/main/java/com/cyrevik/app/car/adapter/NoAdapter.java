/*
 * Binds review-status records to RecyclerView rows built from item_no_adapter through the
 * BaseQuickAdapter library. createBaseViewHolder is overridden to return the nested ViewHolder,
 * which caches the title and status TextViews. convert then casts each holder and item and hands
 * them to bindStatus. Each item is a fastjson JSONObject: its "name" picks the title for one of
 * six service codes, and its "value" chooses between pending and failed.
 */
package com.cyrevik.app.car.adapter;

import android.graphics.PointF;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cyrevik.app.R;

import java.util.List;

public class NoAdapter extends BaseQuickAdapter {
    public NoAdapter(List data) {
        super(R.layout.item_no_adapter, data);
    }
    /**
     * Both keys must be present, because type.equals and status.equals are called on the values
     * themselves. Value "0" shows the pending text; any other value, for example "1" or "2", shows
     * the failure text. A code outside the six sets neither view.
     */
    protected void bindStatus(NoAdapter.ViewHolder holder, JSONObject item) {
        String type =item.getString("name");
        String status =item.getString("value");
        if(type.equals("cvu")){
            holder.titleView.setText("快车入驻");
            if(status.equals("0")){
                holder.statusView.setText("待审核");
            }else{
                holder.statusView.setText("审核失败");
            }
        }else if(type.equals("txi")){
            holder.titleView.setText("出租车入驻");
            if(status.equals("0")){
                holder.statusView.setText("待审核");
            }else{
                holder.statusView.setText("审核失败");
            }
        }else if(type.equals("cdd")){
            holder.titleView.setText("代驾入驻");
            if(status.equals("0")){
                holder.statusView.setText("待审核");
            }else{
                holder.statusView.setText("审核失败");
            }
        }else if(type.equals("rbs")){
            holder.titleView.setText("客车入驻");
            if(status.equals("0")){
                holder.statusView.setText("待审核");
            }else{
                holder.statusView.setText("审核失败");
            }
        }else if(type.equals("gds")){
            holder.titleView.setText("货车入驻");
            if(status.equals("0")){
                holder.statusView.setText("待审核");
            }else{
                holder.statusView.setText("审核失败");
            }
        }else if(type.equals("edc")){
            holder.titleView.setText("顺风车入驻");
            if(status.equals("0")){
                holder.statusView.setText("待审核");
            }else{
                holder.statusView.setText("审核失败");
            }
        }
    }

    @Override
    protected BaseViewHolder createBaseViewHolder(View view) {
        // The cast in convert depends on this override; the helper passed there is the ViewHolder
        // created here.
        return new ViewHolder(view);
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        // Every element of the raw data list must be a JSONObject, since each item is cast here
        // before binding.
        bindStatus((ViewHolder) helper, (JSONObject)item);
    }

    public static class ViewHolder extends BaseViewHolder {
        private TextView titleView;
        private TextView statusView;
        private PointF anchor = new PointF(0.5f, 0.2f);
        public ViewHolder(View view) {
            super(view);
            // Both ids must exist in item_no_adapter; otherwise findViewById yields null, and the
            // setText calls in bindStatus would throw NullPointerException.
            titleView = (TextView) view.findViewById(R.id.tv_carname);
            statusView = (TextView) view.findViewById(R.id.tv_data);
        }
    }
}
