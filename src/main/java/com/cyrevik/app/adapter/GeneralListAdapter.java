/*
 * Feeds a list of General posts into list rows that show the author's avatar and name, up to three
 * picture thumbnails, the post text, location, date, view count, and optional share, top and class
 * badges. Rows are recycled through a view holder stored in each row's tag. Every bind therefore
 * sets the visibility of each optional view again instead of relying on the row's previous state.
 * The share badge depends on two fields together: the share status must be "1", and the
 * remaining-amount field must be present and not "0". The backing list is held by reference from
 * the constructor.
 */
package com.cyrevik.app.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.cyrevik.app.R;
import com.cyrevik.app.domain.General;
import com.cyrevik.app.utils.DateUtils2;
import com.cyrevik.app.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class GeneralListAdapter extends BaseAdapter {
    private Context context;
    private List<General> dataList = new ArrayList<>();

    public GeneralListAdapter(Context context, List<General> data) {
        this.context = context;
        this.dataList = data;
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row already carries its holder in its tag. A new row is inflated, its views
        // are looked up once, and the holder is attached so later binds skip findViewById.
        GeneralViewHolder holder;
        if (convertView != null) {
            holder = (GeneralViewHolder) convertView.getTag();
        } else {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_general, null);
            holder = new GeneralViewHolder(convertView);
            convertView.setTag(holder);
        }
        General general = dataList.get(position);
        holder.avatarView.setImageURI(Uri.parse(general.getUserAvatar()));
        holder.nickText.setText(general.getUsrName());
        List<String> imgs = general.getImgs();
        // Picks the picture layout from the image count. 0 hides all four views. 1 or 2 show only
        // img4 with the first image, so a second image is not displayed. 3 or more show img1 to
        // img3 with the first three URLs and hide img4. For example, five images fill img1, img2
        // and img3 with indices 0, 1 and 2, and the last two are not shown.
        switch (imgs.size()) {
            case 0: {
                holder.img1View.setVisibility(View.GONE);
                holder.img2View.setVisibility(View.GONE);
                holder.img3View.setVisibility(View.GONE);
                holder.img4View.setVisibility(View.GONE);
                break;
            }
            case 1: {
                holder.img2View.setVisibility(View.GONE);
                holder.img3View.setVisibility(View.GONE);
                holder.img1View.setVisibility(View.GONE);
                holder.img4View.setVisibility(View.VISIBLE);
                holder.img4View.setImageURI(Uri.parse(imgs.get(0)));
                break;
            }
            case 2: {
                holder.img3View.setVisibility(View.GONE);
                holder.img1View.setVisibility(View.GONE);
                holder.img2View.setVisibility(View.GONE);
                holder.img4View.setVisibility(View.VISIBLE);
                holder.img4View.setImageURI(Uri.parse(imgs.get(0)));
                break;
            }
            default: {
                holder.img1View.setVisibility(View.VISIBLE);
                holder.img2View.setVisibility(View.VISIBLE);
                holder.img3View.setVisibility(View.VISIBLE);
                holder.img4View.setVisibility(View.GONE);
                holder.img1View.setImageURI(Uri.parse(imgs.get(0)));
                holder.img2View.setImageURI(Uri.parse(imgs.get(1)));
                holder.img3View.setImageURI(Uri.parse(imgs.get(2)));
                break;
            }
        }
        holder.contentText.setText(StringUtils.replaceBlank(general.getContent()));
        holder.cityText.setText(general.getCity());
        holder.provinceText.setText(general.getProvince());
        holder.timeText.setText(DateUtils2.getMonth(general.getTime()));
        holder.visitorText.setText("浏览 " + general.getPage_view());
        String shareId = general.getShare_id();
        // The share layout is first made visible when share_status is "1", then hidden again if
        // the remaining amount is null or "0"; any other status hides it. goldText is only updated
        // when the layout stays visible.
        if ("1".equals(general.getShare_status())) {
            holder.shareLayout.setVisibility(View.VISIBLE);
            holder.shareText.setText(" " + general.getShare_span() + " ");
            if (general.getRemain_yibi_num() != null && !"0".equals(general.getRemain_yibi_num())) {
                holder.goldText.setText("剩余" + general.getRemain_yibi_num() + "亿币");
            } else {
                holder.shareLayout.setVisibility(View.GONE);
            }
        } else {
            holder.shareLayout.setVisibility(View.GONE);
        }

        // The top badge is hidden for "0" or null and shown for any other value, including an
        // empty string.
        if ("0".equals(general.getTop()) || general.getTop() == null) {
            holder.topText.setVisibility(View.GONE);
        } else {
            holder.topText.setVisibility(View.VISIBLE);
        }
        // The class badge is hidden for an empty or null class name. Otherwise the name is padded
        // with a space on each side, like the share span text.
        if ("".equals(general.getClass_name()) || general.getClass_name() == null) {
            holder.secondText.setVisibility(View.GONE);
        } else {
            holder.secondText.setVisibility(View.VISIBLE);
            holder.secondText.setText(" " + general.getClass_name() + " ");
        }
        return convertView;
    }

    /**
     * Caches a row's child views so a recycled row is bound without repeated lookups; the fields
     * are filled once from the row passed to the constructor.
     */
    static class GeneralViewHolder {
        SimpleDraweeView avatarView;
        TextView nickText;

        TextView contentText;

        SimpleDraweeView img1View;
        SimpleDraweeView img2View;
        SimpleDraweeView img3View;
        SimpleDraweeView img4View;

        TextView cityText;
        TextView provinceText;
        TextView timeText;
        TextView visitorText;
        RelativeLayout shareLayout;
        TextView goldText;
        TextView secondText;

        TextView topText;
        TextView shareText;

        GeneralViewHolder(View view) {
            avatarView = (SimpleDraweeView) view.findViewById(R.id.iv_header);
            nickText = (TextView) view.findViewById(R.id.tv_nick);

            contentText = (TextView) view.findViewById(R.id.tv_content);

            img1View = (SimpleDraweeView) view.findViewById(R.id.img1);
            img2View = (SimpleDraweeView) view.findViewById(R.id.img2);
            img3View = (SimpleDraweeView) view.findViewById(R.id.img3);
            img4View = (SimpleDraweeView) view.findViewById(R.id.img4);

            cityText = (TextView) view.findViewById(R.id.tv_city);
            provinceText = (TextView) view.findViewById(R.id.tv_province);
            timeText = (TextView) view.findViewById(R.id.tv_time);
            visitorText = (TextView) view.findViewById(R.id.tv_visitor);
            // rl_2 is the container shown or hidden as a whole for the share badge and its
            // remaining-amount text.
            shareLayout = (RelativeLayout) view.findViewById(R.id.rl_2);
            goldText = (TextView) view.findViewById(R.id.tv_gold);
            secondText = (TextView) view.findViewById(R.id.tv_second);
            topText = (TextView) view.findViewById(R.id.tv_top);
            shareText = (TextView) view.findViewById(R.id.tv_share);
        }
    }
}
