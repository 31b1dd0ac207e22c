/*
 * Binds SecondSell search results to item_second_search rows showing a first picture, title, price
 * and region. All binding after the holder lookup runs inside one try block. An exception from an
 * item is printed, and the row is returned with only the fields set before the failure, which may
 * leave a recycled row's earlier data in place.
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
import com.cyrevik.app.domain.SecondSell;

import java.util.List;

public class SecondSearchAdapter extends BaseAdapter {

    private Context context;
    /**
     * Kept by reference from the caller.
     */
    private List<SecondSell> sells;

    public SecondSearchAdapter(Context context, List<SecondSell> sells) {
        this.context = context;
        this.sells = sells;
    }

    private static class ViewHolder {
        TextView titleView;
        SimpleDraweeView picture;
        TextView moneyView;
        TextView regionView;
    }

    @Override
    public int getCount() {
        return sells.size();
    }

    @Override
    public Object getItem(int position) {
        return sells.get(position);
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
            convertView = LayoutInflater.from(context).inflate(R.layout.item_second_search, null);
            holder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
            holder.picture = (SimpleDraweeView) convertView.findViewById(R.id.iv_picture);
            holder.moneyView = (TextView) convertView.findViewById(R.id.tv_money);
            holder.regionView = (TextView) convertView.findViewById(R.id.tv_region);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        try {
            SecondSell sell = sells.get(position);
            // Only the first image is used; a null or empty list clears the picture.
            if (sell.getImgs() != null && sell.getImgs().size() != 0) {
                holder.picture.setImageURI(Uri.parse(sell.getImgs().get(0)));
            } else {
                holder.picture.setImageURI((Uri) null);
            }

            holder.titleView.setText(sell.getTitle());
            // A null money shows 面议 instead of a price. Otherwise the value is shown unchanged
            // after a ¥ prefix.
            if (sell.getMoney() == null) {
                holder.moneyView.setText("面议");
            } else {
                holder.moneyView.setText("¥" + sell.getMoney());
            }
            // A null or empty district shows the city alone; otherwise city and district are
            // joined by a space, so city A and district B give "A B".
            holder.regionView.setText(TextUtils.isEmpty(sell.getDistrict()) ? sell.getCity() : sell.getCity() + " " + sell.getDistrict());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

}
