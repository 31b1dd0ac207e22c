/*
 * Builds the item_secondsell feed row for each SecondSell. A row holds the seller's avatar and
 * name, the price, the share reward, top and category markers, the view count, up to three
 * pictures, the cleaned content, the region and the posting month. Every visibility is set
 * explicitly on each bind, because rows are recycled through the ViewHolder tag. The list belongs
 * to the caller and is kept by reference.
 */
package com.cyrevik.app.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.cyrevik.app.R;
import com.cyrevik.app.domain.SecondSell;
import com.cyrevik.app.utils.DateUtils2;
import com.cyrevik.app.utils.StringUtils;

import java.util.List;

public class SecondSellAdapter2 extends BaseAdapter {

    private Context context;
    private List<SecondSell> sells;

    public SecondSellAdapter2(Context context, List<SecondSell> sells) {
        this.context = context;
        this.sells = sells;
    }

    /**
     * Caches the row's child views. image1 to image3 form a three-picture strip, and image4 is
     * used on its own.
     */
    private static class ViewHolder {
        SimpleDraweeView headerView;
        TextView nickView;
        TextView moneyView;
        // 显示图片
        SimpleDraweeView image1;
        SimpleDraweeView image2;
        SimpleDraweeView image3;
        SimpleDraweeView image4;
        TextView contentView;
        TextView regionView;
        // 时间
        TextView timeView;
        // 亿币
        TextView goldView;
        TextView shareView;
        // 浏览数
        TextView visitorView;
        // 置顶标志
        TextView topView;
        TextView classView;

        // 分享相关
        RelativeLayout shareLayout;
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
            convertView = LayoutInflater.from(context).inflate(R.layout.item_secondsell, null);
            holder.headerView = (SimpleDraweeView) convertView.findViewById(R.id.iv_header);
            holder.nickView = (TextView) convertView.findViewById(R.id.tv_nick);
            holder.moneyView = (TextView) convertView.findViewById(R.id.tv_money);
            holder.contentView = (TextView) convertView.findViewById(R.id.tv_content);
            holder.image1 = (SimpleDraweeView) convertView.findViewById(R.id.img1);
            holder.image2 = (SimpleDraweeView) convertView.findViewById(R.id.img2);
            holder.image3 = (SimpleDraweeView) convertView.findViewById(R.id.img3);
            holder.image4 = (SimpleDraweeView) convertView.findViewById(R.id.img4);
            holder.regionView = (TextView) convertView.findViewById(R.id.tv_region);
            holder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
            holder.goldView = (TextView) convertView.findViewById(R.id.tv_gold);
            holder.shareView = (TextView) convertView.findViewById(R.id.tv_share);
            holder.visitorView = (TextView) convertView.findViewById(R.id.tv_visitor);
            holder.topView = (TextView) convertView.findViewById(R.id.tv_top);
            holder.classView = (TextView) convertView.findViewById(R.id.tv_second);
            holder.shareLayout = (RelativeLayout) convertView.findViewById(R.id.rl_2);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        SecondSell sell = sells.get(position);
        holder.headerView.setImageURI(Uri.parse(sell.getUserAvatar()));
        holder.nickView.setText(sell.getUserName());
        if (sell.getMoney() == null) {
            holder.moneyView.setText("面议");
        } else {
            holder.moneyView.setText("¥" + sell.getMoney());
        }
        sell.getShare_id();
        // The share area shows only when share_status is "1" and remain_yibi_num is non-null and
        // not "0". The inner else hides the whole share layout, not just the gold text, so
        // share_span is set but not visible in that case.
        if ("1".equals(sell.getShare_status())) {//是不是要显示亿币
            holder.shareLayout.setVisibility(View.VISIBLE);
            holder.shareView.setText(" " + sell.getShare_span() + " ");
            if (sell.getRemain_yibi_num() != null && !"0".equals(sell.getRemain_yibi_num())) {
                holder.goldView.setVisibility(View.VISIBLE);
                holder.goldView.setText("剩余" + sell.getRemain_yibi_num() + "亿币");
            } else {
                holder.shareLayout.setVisibility(View.GONE);
                holder.goldView.setVisibility(View.GONE);

            }
        } else {
            holder.shareLayout.setVisibility(View.GONE);
        }

        // Both null and "0" hide the top marker, because null fails the null check.
        if (!"0".equals(sell.getTop()) && sell.getTop() != null) {
            holder.topView.setVisibility(View.VISIBLE);//置顶
        } else {
            holder.topView.setVisibility(View.GONE);
        }
        // The category label is hidden for a null or empty class_name. Otherwise it shows the name
        // with a space on each side.
        if ("".equals(sell.getClass_name()) || sell.getClass_name() == null) {
            holder.classView.setVisibility(View.GONE);
        } else {
            holder.classView.setVisibility(View.VISIBLE);
            holder.classView.setText(" " + sell.getClass_name() + " ");
        }
        holder.visitorView.setText("浏览  " + sell.getPage_view());
        // 显示不同图片
        List<String> strings = sell.getImgs();
        // The picture layout depends on the count. No pictures hides all four views. One or two
        // pictures show only the first, in image4. Three or more show the first three in image1 to
        // image3, hide image4 and ignore any beyond the third. getImgs must not be null here.
        switch (strings.size()) {
            case 0:
                holder.image1.setVisibility(View.GONE);
                holder.image2.setVisibility(View.GONE);
                holder.image3.setVisibility(View.GONE);
                holder.image4.setVisibility(View.GONE);
                break;
            case 1:
                holder.image2.setVisibility(View.GONE);
                holder.image3.setVisibility(View.GONE);
                holder.image1.setVisibility(View.GONE);
                holder.image4.setVisibility(View.VISIBLE);
                holder.image4.setImageURI(Uri.parse(strings.get(0)));
                break;
            case 2:
                holder.image3.setVisibility(View.GONE);
                holder.image1.setVisibility(View.GONE);
                holder.image2.setVisibility(View.GONE);
                holder.image4.setVisibility(View.VISIBLE);
                holder.image4.setImageURI(Uri.parse(strings.get(0)));
                break;
            default:
                holder.image1.setVisibility(View.VISIBLE);
                holder.image2.setVisibility(View.VISIBLE);
                holder.image3.setVisibility(View.VISIBLE);
                holder.image4.setVisibility(View.GONE);
                holder.image1.setImageURI(Uri.parse(strings.get(0)));
                holder.image2.setImageURI(Uri.parse(strings.get(1)));
                holder.image3.setImageURI(Uri.parse(strings.get(2)));
                break;
        }
        holder.contentView.setText(StringUtils.replaceBlank(sell.getContent()));
        if (TextUtils.isEmpty(sell.getDistrict())) {
            holder.regionView.setText(sell.getCity());
        } else {
            // When a district is present, a city name longer than five characters is cut to its
            // first two characters plus "...". For example, a six-character city ABCDEF with
            // district X gives "AB... X". Cities of five or fewer characters are shown whole.
            if (sell.getCity().length() > 5) {
                String str = sell.getCity().substring(0, 2) + "...";
                holder.regionView.setText(str + " " + sell.getDistrict());
            } else {
                holder.regionView.setText(sell.getCity() + " " + sell.getDistrict());
            }
        }
        holder.timeView.setText(DateUtils2.getMonth(sell.getTime()));
        return convertView;
    }
}
