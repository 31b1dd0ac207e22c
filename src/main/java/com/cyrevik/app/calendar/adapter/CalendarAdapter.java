/*
 * Feeds a list of CalendarDay entries to an AdapterView, one cell per entry, showing the solar day
 * number with a label beneath it. getView reuses recycled views through a ViewHolder stored in the
 * view tag. It picks the label from the day's primary label, then its secondary label, then the
 * Chinese name of its lunar day, and greys out days outside the current month. The constructor's
 * list is kept by reference, and getListData returns that same list.
 */
package com.cyrevik.app.calendar.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyrevik.app.R;
import com.cyrevik.app.calendar.model.CalendarDay;
import com.cyrevik.app.calendar.model.ChineseCalendar;

import java.util.ArrayList;
import java.util.List;

public class CalendarAdapter extends BaseAdapter {

    // 日历数据
    private List<CalendarDay> days = new ArrayList<>();
    public CalendarAdapter(List<CalendarDay> days) { this.days = days; }
    @Override
    public int getCount() { return days.size(); }
    /**
     * Returns the position itself, boxed as an Integer, not the CalendarDay. Use
     * getListData().get(position) to get the model.
     */
    @Override
    public Object getItem(int position) { return position; }
    @Override
    public long getItemId(int position) { return position; }
    public List<CalendarDay> getListData() { return this.days; }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CalendarDay model = days.get(position);
        ViewHolder holder = null;
        // The row is inflated with attachToRoot false so the AdapterView attaches it itself.
        // Tagging the holder lets recycled rows skip findViewById.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_calendar, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Joining with an empty string turns the int into text. Passing the int straight to
        // setText would be read as a string resource id.
        holder.dayText.setText("" + model.getSolar().solarDay);
        // Prefer the solar labels; fall back to the lunar day name
        String text;
        if(!TextUtils.isEmpty(model.getSolar().primaryLabel)){
            text=model.getSolar().primaryLabel;
        }else if(!TextUtils.isEmpty(model.getSolar().secondaryLabel)){
            text=model.getSolar().secondaryLabel;
        }else{
            model.getLunar();
            text= ChineseCalendar.getChinaDayString(days.get(position).getLunar().lunarDay);
        }

        holder.lunarText.setText(text);
        // Every branch sets both colours, so a recycled row never keeps grey from an earlier
        // out-of-month day. In-month days restore the saved colour list.
        if (days.get(position).isInThisMonth()) {
            holder.dayText.setTextColor(Color.parseColor("#000000"));
            holder.lunarText.setTextColor(holder.lunarColors);
        } else {
            holder.dayText.setTextColor(Color.parseColor("#D7D7D7"));
            holder.lunarText.setTextColor(Color.parseColor("#D7D7D7"));
        }
        return convertView;
    }
    public static class ViewHolder {
        private TextView dayText;
        private TextView lunarText;
        private ColorStateList lunarColors;
        public ViewHolder(View v) {
            dayText = (TextView) v.findViewById(R.id.tv_day);
            lunarText = (TextView) v.findViewById(R.id.tv_lunar_day);
            // Captured once from the freshly inflated layout, before any code sets a colour, so it
            // preserves the layout's original colours for reuse.
            lunarColors = lunarText.getTextColors();
        }
    }
}
