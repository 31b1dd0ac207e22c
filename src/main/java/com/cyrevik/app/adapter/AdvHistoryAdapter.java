/*
 * Binds a list of Advertising records to item_adv_history rows, each showing the ad image, its
 * content, a formatted time and a delivery-state label. The constructor keeps the caller's list by
 * reference, so the caller changes that list and then notifies the adapter. getView recycles rows
 * by storing a ViewHolder as each row's tag and reading it back on reuse.
 */
package com.cyrevik.app.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.cyrevik.app.R;
import com.cyrevik.app.domain.Advertising;
import com.cyrevik.app.utils.DateUtils2;

import java.util.ArrayList;
import java.util.List;

/**
 * 广告记录列表的Adapter
 *
 */

public class AdvHistoryAdapter extends BaseAdapter{

    private Context context;
    /**
     * The constructor replaces this with the caller's list, so the initial empty list never
     * reaches getView.
     */
    private List<Advertising> advertisements = new ArrayList<>();

    public AdvHistoryAdapter(Context context, List<Advertising> advertisements) {
        this.context = context;
        this.advertisements = advertisements;
    }

    /**
     * Caches the four child views so a recycled row skips the findViewById lookups.
     */
    private static class ViewHolder {
        SimpleDraweeView avatar;
        TextView contentView;
        TextView timeView;
        TextView stateView;      // 广告状态
    }

    @Override
    public int getCount() {
        return advertisements.size();
    }

    @Override
    public Object getItem(int position) {
        return advertisements.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_adv_history, null);
            holder.avatar = (SimpleDraweeView) convertView.findViewById(R.id.iv_avatar);
            holder.contentView = (TextView) convertView.findViewById(R.id.tv_content);
            holder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
            holder.stateView = (TextView) convertView.findViewById(R.id.tv_state);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Advertising advertising = advertisements.get(position);
        // A null or empty image string clears the picture with a null Uri, so a recycled row does
        // not keep the previous ad's image.
        if(!TextUtils.isEmpty(advertising.getImg())) {
            holder.avatar.setImageURI(Uri.parse(advertising.getImg()));
        } else {
            holder.avatar.setImageURI((Uri) null);
        }
        holder.contentView.setText(advertising.getContent());
        holder.timeView.setText(DateUtils2.getDate2(advertising.getTime()));
        // Only states 0 and 1 set the label. Any other value leaves the text and color a recycled
        // row last showed, or the layout defaults on a fresh row.
        if(advertising.getState() == 0){        // 0,非投放状态
            holder.stateView.setTextColor(context.getResources().getColor(R.color.money_red_light));
            holder.stateView.setText("已结束");
        }else if(advertising.getState() == 1) { // 1 ,投放广告状态
            holder.stateView.setTextColor(context.getResources().getColor(R.color.text_green));
            holder.stateView.setText("投放中");
        }
        return convertView;
    }

}
