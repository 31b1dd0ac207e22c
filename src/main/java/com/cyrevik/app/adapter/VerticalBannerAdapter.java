/*
 * Feeds a VerticalBannerView where each item carries two entries, each with an icon, a title and a
 * seconds-based timestamp. setItem fills both halves of an inflated item_marquee view. It converts
 * each timestamp to "yyyy-MM-dd HH:mm:ss" and then slices that text into a day and a month.
 * Tapping an item opens AdvertistingActivity. The constructor rejects a null or empty list with a
 * RuntimeException.
 */
package com.cyrevik.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.cyrevik.app.R;
import com.cyrevik.app.domain.IconTitleEntry;
import com.cyrevik.app.ui.advertisting.AdvertistingActivity;
import com.cyrevik.app.utils.StringUtils;
import com.cyrevik.app.widget.BaseBannerAdapter;
import com.cyrevik.app.widget.VerticalBannerView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class VerticalBannerAdapter extends BaseBannerAdapter<IconTitleEntry>
{
    private Context context;
    private List<IconTitleEntry> items;
    public VerticalBannerAdapter(Context context, List<IconTitleEntry> items)
    {
        super(items);
        this.context = context;
        this.items = items;
        if (items == null || items.isEmpty())
            throw new RuntimeException("nothing to show");
    }

    private String lastDate = "";

    /**
     * The input is a decimal count of seconds since the epoch, multiplied by 1000 to get
     * milliseconds and formatted in the device's default time zone. Text that is not numeric makes
     * Long.valueOf throw NumberFormatException.
     */
    private String formatTimestamp(String time) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long lcc = Long.valueOf(time);
        String s = sdf.format(new Date(lcc * 1000L));
        return s;
    }

    /**
     * The input must be at least ten characters long. Characters 0 to 10 are the date, 5 to 7 the
     * month and 8 to 10 the day. A month of "07" drops its leading zero and displays as "7月",
     * while a day keeps its zero, for example "05". The views are written only when the date part
     * differs from lastDate; otherwise they keep their earlier text.
     */
    private void bindDate(String datetime1, TextView textDay, TextView textMonth)
    {
        String datetime = datetime1.substring(0,10);
        String month = datetime1.substring(5, 7);
        String day = datetime1.substring(8, 10);
        if (month.startsWith("0"))
            month = month.substring(1);
        if (!datetime.equals(lastDate))
        {
            textDay.setText(day);
            textMonth.setText(month+ "月");
        }
    }

    @Override
    public int getCount()
    {
        return items == null ? 0 : items.size();
    }

    @Override
    public IconTitleEntry getItem(int index)
    {
        return items.get(index);
    }

    @Override
    public View getView(VerticalBannerView parent)
    {
        // Each call inflates a new, unbound view; setItem fills it in later.
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.item_marquee, null);
    }

    @Override
    public void setItem(View container, final IconTitleEntry item)
    {
        SimpleDraweeView iv_icon1 = (SimpleDraweeView) container.findViewById(R.id.iv_icon1);
        SimpleDraweeView iv_icon2 = (SimpleDraweeView) container.findViewById(R.id.iv_icon2);
        iv_icon1.setImageURI(Uri.parse(item.getIcon()));
        iv_icon2.setImageURI(Uri.parse(item.getIcon2()));
        TextView textDay1 = (TextView) container.findViewById(R.id.tv_day1);
        TextView textDay2 = (TextView) container.findViewById(R.id.tv_day2);
        TextView textMonth1 = (TextView) container.findViewById(R.id.tv_month1);
        TextView textMonth2 = (TextView) container.findViewById(R.id.tv_month2);
       
        TextView textView = (TextView) container.findViewById(R.id.tv_content1);
        TextView textView2 = (TextView) container.findViewById(R.id.tv_content2);

        // Both timestamps are formatted first, so the fixed positions in bindDate always refer to
        // the same pattern.
        String time =formatTimestamp(item.getTime());
        String time2 =formatTimestamp(item.getTime2());
        bindDate(time, textDay1, textMonth1);
        bindDate(time2, textDay2, textMonth2);
        textView.setText(StringUtils.replaceBlank(item.getTitle()));
        textView2.setText(StringUtils.replaceBlank(item.getTitle2()));
        // Each call to setItem installs a new listener that replaces the previous one. The click
        // opens AdvertistingActivity from the adapter's context with no extras, so the same screen
        // opens whichever item is tapped.
        container.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
               Intent intent=new Intent(context, AdvertistingActivity.class);
                context.startActivity(intent);
            }
        });
    }
}
