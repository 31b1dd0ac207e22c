/*
 * Renders ride listings, held as fastjson JSONObjects, into item_recommend rows. Items whose types
 * is "5" get the call button, a price and either a one-off departure time or a daily time. Every
 * other type gets the call icon instead, plus a break marker set by comparing the departure time
 * with now. A static selection value, shared by all instances, decides whether the call button
 * accepts taps. The two listener classes recover the row position from the Integer tag that
 * getView puts on the clicked view.
 */
package com.cyrevik.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.cyrevik.app.AppConfig;
import com.cyrevik.app.R;
import com.cyrevik.app.utils.BigDecimalUtils;
import com.cyrevik.app.utils.DateUtils2;
import com.cyrevik.app.utils.StringUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class RecommendAdapter extends BaseAdapter{

    private Context context;
    private List<JSONObject> items = new ArrayList<JSONObject>();
    /**
     * Because the field is static, setSeclection on any instance changes what every instance sees.
     * Only the value 10 is tested, and it makes the call button unclickable.
     */
    private static  int selection = 100;
    private ItemClickListener itemClickListener;
    private DelClickListener delClickListener;

    /**
     * onClick casts the clicked view's tag to Integer, so it relies on getView having set that tag
     * to the row position, as it does for callButton.
     */
    public static abstract class ItemClickListener implements View.OnClickListener{
        public abstract void myOnClick(int position, View v);
        @Override
        public void onClick(View v) {
            myOnClick((Integer) v.getTag(), v);
        }
    }

    /**
     * Follows the same Integer-tag contract as ItemClickListener and is attached to the call icon.
     */
    public static abstract class DelClickListener implements View.OnClickListener{
        public abstract void delOnClick(int position, View v);
        @Override
        public void onClick(View v) {
            delOnClick((Integer)v.getTag(),v);
        }
    }

    public RecommendAdapter(Context context, List<JSONObject> items, ItemClickListener itemClickListener, DelClickListener delClickListener) {
        this.context = context;
        this.items = items;
        this.itemClickListener = itemClickListener;
        this.delClickListener = delClickListener;
    }

    private static class ViewHolder {
        CircleImageView avatar;
        TextView usernameView;
        TextView typeView;
        TextView tagView;
        TextView topView;        // 置顶标志
        TextView startView;      // 出发地
        TextView endView;        // 目的地
        TextView startTimeView;  // 发车时间
        TextView callButton;     // 一键呼叫
        ImageView callIcon;
        TextView priceView;      // 价格,约车有返回值
        ImageView breakIcon;       // 断单图片
    }

    public static int getSeclection() {
        return selection;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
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
            convertView = LayoutInflater.from(context).inflate(R.layout.item_recommend, null);
            holder.avatar = (CircleImageView) convertView.findViewById(R.id.iv_avatar);
            holder.callIcon = (ImageView) convertView.findViewById(R.id.tv_call);
            holder.breakIcon = (ImageView) convertView.findViewById(R.id.ivBreak);
            holder.callButton = (TextView) convertView.findViewById(R.id.tv_edccall);
            holder.usernameView = (TextView) convertView.findViewById(R.id.tv_username);
            holder.typeView = (TextView) convertView.findViewById(R.id.tv_type);
            holder.tagView = (TextView) convertView.findViewById(R.id.tv_tag);
            holder.topView = (TextView) convertView.findViewById(R.id.tv_top);
            holder.startView = (TextView) convertView.findViewById(R.id.tv_start);
            holder.endView = (TextView) convertView.findViewById(R.id.tv_end);
            holder.startTimeView = (TextView) convertView.findViewById(R.id.tv_start_time);
            holder.priceView = (TextView) convertView.findViewById(R.id.tv_price);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        JSONObject item = items.get(position);
        AppConfig.imageLoader.displayImage(item.getString("avatar"), holder.avatar);
        if("5".equals(item.getString("types"))){//约车
            holder.callButton.setVisibility(View.VISIBLE);
            holder.callIcon.setVisibility(View.GONE);
            holder.breakIcon.setVisibility(View.GONE);
            holder.priceView.setVisibility(View.VISIBLE);
            // A null, empty or "0" price blanks the text so a recycled row does not keep the old
            // price. Otherwise the result of BigDecimalUtils.div(price, "100", 2) is shown between
            // ¥ and 元.
            if(!StringUtils.isEmpty(item.getString("price")) && !"0".equals(item.getString("price"))){
                holder.priceView.setText("¥:"+BigDecimalUtils.div(item.getString("price"),"100",2)+"元");
            }else{
                holder.priceView.setText("");
            }
            // A duration of "0" shows the single departure time as formatted by
            // DateUtils2.getTime. Any other value shows 每天 followed by dptime.
            if(item.getString("duration").equals("0")){
                holder.startTimeView.setText(DateUtils2.getTime(item.getString("departure")));
            }else{
                holder.startTimeView.setText("每天" + item.getString("dptime"));//发车时间
            }
            if(selection ==10){//断单
                holder.callButton.setBackgroundResource(R.drawable.bus_defutbackground);
                holder.callButton.setClickable(false);
            }else{//正常线路
                holder.callButton.setClickable(true);
                holder.callButton.setBackgroundResource(R.drawable.bus_background);
            }

        }else{ //其他类型信息

            //处理左右两个图标
            if(DateUtils2.compare_date2(DateUtils2.getTime(item.getString("departure")),DateUtils2.getNowtime()) != 1){
                // The break marker shows whenever DateUtils2.compare_date2, applied to the
                // formatted departure and the current time, returns anything but 1. It hides only
                // on 1.
                holder.breakIcon.setVisibility(View.VISIBLE);
            }else{
                holder.breakIcon.setVisibility(View.GONE);
            }
            if(selection ==10){  //断单时不可点击
                holder.callButton.setClickable(false);
            }else{
                holder.callButton.setClickable(true);
            }
            // Rows of other types swap the call button for the call icon and hide the price.
            holder.callIcon.setVisibility(View.VISIBLE);
            holder.priceView.setVisibility(View.GONE);
            holder.callButton.setVisibility(View.GONE);
            holder.startTimeView.setText(DateUtils2.getTime(item.getString("departure")));//发车时刻
        }
        // Both null and "0" hide the top marker: null passes the first test but fails the null
        // check.
        if(!"0".equals(item.getString("top"))  && item.getString("top")!=null){
            holder.topView.setVisibility(View.VISIBLE);//置顶
        }else{
            holder.topView.setVisibility(View.GONE);
        }
        // setOnClickListener makes a view clickable again. The setClickable call on the next line
        // therefore decides the final state, overriding the settings made in the branches above.
        holder.callButton.setOnClickListener(itemClickListener);
        holder.callButton.setClickable(selection != 10);
        // Tags are rewritten on every bind, because a recycled view still carries its previous
        // position, which the listeners would otherwise report.
        holder.callButton.setTag(position);
        holder.callIcon.setOnClickListener(delClickListener);
        holder.callIcon.setTag(position);
        holder.usernameView.setText(item.getString("contacts"));
        holder.typeView.setText(item.getString("tips"));
        holder.tagView.setText(item.getString("tag"));
        holder.startView.setText(item.getString("origin"));
        holder.endView.setText(item.getString("destination"));
        return convertView;
    }

    public void setSeclection(int seclection) {
        RecommendAdapter.selection = seclection;
    }

}
