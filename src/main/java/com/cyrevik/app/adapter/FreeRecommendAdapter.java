/*
 * Binds a ListView of ride offers held as JSON objects, one recycled row per item. getView
 * inflates a row once and caches its views in a ViewHolder kept as the row's tag, then fills the
 * row from the item. Layout depends on the types field: type "5" rows show a price and a
 * today/tomorrow departure label, other rows show a call button and a break marker driven by the
 * departure time. Call-button clicks go to the DeleteClickListener, which reads the row position
 * back from the button's tag.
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
import com.cyrevik.app.calendar.utils.CalendarUtils;
import com.cyrevik.app.utils.BigDecimalUtils;
import com.cyrevik.app.utils.DateUtils2;
import com.cyrevik.app.utils.StringUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class FreeRecommendAdapter extends BaseAdapter {
    private Context context;
    private List<JSONObject> items = new ArrayList<JSONObject>();
    private ItemClickListener listener;
    private DeleteClickListener tuiklistener;
    /**
     * Static, so one value is shared by every instance. It starts at 100, is written through
     * setSeclection and is read through getSeclection.
     */
    private static int selection = 100;

    public FreeRecommendAdapter(Context context, List<JSONObject> items,
                                ItemClickListener listener, DeleteClickListener tuiklistener) {
        super();
        this.context = context;
        this.items = items;
        this.listener = listener;
        this.tuiklistener = tuiklistener;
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

    /**
     * Turns a click into myOnClick with the position taken from the view's tag. The clicked view's
     * tag must hold an Integer, or the cast fails.
     */
    public abstract static class ItemClickListener implements
            android.view.View.OnClickListener {
        public abstract void myOnClick(int position, View v);

        @Override
        public void onClick(View v) {
            myOnClick((Integer) v.getTag(), v);
        }

    }

    /**
     * Same tag-to-position bridge as ItemClickListener. getView attaches it to each row's call
     * button after storing the row position as that button's tag.
     */
    public abstract static class DeleteClickListener implements
            android.view.View.OnClickListener {
        public abstract void delOnClick(int position, View v);

        @Override
        public void onClick(View v) {
            delOnClick((Integer) v.getTag(), v);
        }

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means there is no row to reuse, so one is inflated and its child
        // views are cached in a holder stored as the view tag. Because rows are reused, every
        // visibility and text below is set on each call instead of relying on inflated defaults.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_free_recommend, null);
            holder.avatar = (CircleImageView) convertView.findViewById(R.id.iv_avatar);
            holder.callButton = (ImageView) convertView.findViewById(R.id.tv_call);
            holder.breakButton = (ImageView) convertView.findViewById(R.id.ivBreak);
            holder.username = (TextView) convertView.findViewById(R.id.tv_username);
            holder.type = (TextView) convertView.findViewById(R.id.tv_type);
            holder.tag = (TextView) convertView.findViewById(R.id.tv_tag);
            holder.top = (TextView) convertView.findViewById(R.id.tv_top);
            holder.start = (TextView) convertView.findViewById(R.id.tv_start);
            holder.end = (TextView) convertView.findViewById(R.id.tv_end);
            holder.startTime = (TextView) convertView.findViewById(R.id.tv_start_time);
            holder.price = (TextView) convertView.findViewById(R.id.tv_price);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        JSONObject data = items.get(position);
        AppConfig.imageLoader.displayImage(data.getString("avatar"), holder.avatar);

        // Type "5" hides both buttons and shows the price. Every other type takes the else branch,
        // which reverses these visibilities so a recycled row does not keep the other layout.
        if ("5".equals(data.getString("types"))) {
            holder.callButton.setVisibility(View.GONE);
            holder.breakButton.setVisibility(View.GONE);
            holder.price.setVisibility(View.VISIBLE);

            // Sets the price only when it is non-empty and not "0"; otherwise the text is
            // cleared. The amount is in hundredths, e.g. "1990" shows 19.90.
            if (!StringUtils.isEmpty(data.getString("price")) && !"0".equals(data.getString("price"))) {
                holder.price.setText("¥:" + BigDecimalUtils.div(data.getString("price"), "100", 2) + "元");
            } else {
                holder.price.setText("");
            }

            // A duration of "0" shows the full departure time. Otherwise only dptime is shown:
            // prefixed 明天 (tomorrow) when compare_date2 of today's date plus dptime against now is
            // not 1, and 今天 (today) when it is 1. duration must be present, since equals is called
            // on it directly.
            if (data.getString("duration").equals("0")) {
                holder.startTime.setText(DateUtils2.getTime(data.getString("departure")));
            } else {
                if (DateUtils2.compare_date2(CalendarUtils.date() + " " + data.getString("dptime"), DateUtils2.getNowtime()) != 1) {
                    holder.startTime.setText("明天 " + data.getString("dptime"));
                } else {
                    holder.startTime.setText("今天 " + data.getString("dptime"));
                }
            }
        } else {
            // The break marker shows when compare_date2 of the departure time against now returns
            // anything but 1.
            if (DateUtils2.compare_date2(DateUtils2.getTime(data.getString("departure")), DateUtils2.getNowtime()) != 1) {
                holder.breakButton.setVisibility(View.VISIBLE);
            } else {
                holder.breakButton.setVisibility(View.GONE);
            }
            holder.price.setVisibility(View.GONE);
            holder.callButton.setVisibility(View.VISIBLE);
            holder.startTime.setText(DateUtils2.getTime(data.getString("departure")));
        }

        // The top badge is hidden for "0" or a missing top; any other value shows it.
        if ("0".equals(data.getString("top")) || data.getString("top") == null) {
            holder.top.setVisibility(View.GONE);
        } else {
            holder.top.setVisibility(View.VISIBLE);
        }

        // The tag is reset on each bind, so a recycled button reports the row it now shows when
        // DeleteClickListener reads it. The listener is attached even on type "5" rows, where the
        // button is hidden.
        holder.callButton.setOnClickListener(tuiklistener);
        holder.callButton.setTag(position);

        holder.username.setText(data.getString("contacts"));
        holder.type.setText(data.getString("tips"));
        holder.tag.setText(data.getString("tag"));
        holder.start.setText(data.getString("origin"));
        holder.end.setText(data.getString("destination"));

        return convertView;
    }

    private static class ViewHolder {
        CircleImageView avatar;
        ImageView callButton;
        ImageView breakButton;
        TextView username;
        TextView type;
        TextView tag;
        TextView top;
        TextView start;
        TextView end;
        TextView startTime;
        TextView price;
    }

    /**
     * Writes the shared static field, so the value is seen by every instance and by getSeclection.
     */
    public void setSeclection(int position) {
        selection = position;
    }

}
