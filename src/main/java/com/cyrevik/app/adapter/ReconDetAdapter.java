/*
 * Binds content items of two kinds to item_redet rows. The "type" key picks which keys bindItem
 * reads for the second tag, the text and the image. It sets tag visibility from whether fields are
 * empty and shows only the first image of an array. Exceptions are caught and printed, which
 * leaves the row partly bound.
 */
package com.cyrevik.app.adapter;

import android.graphics.PointF;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.cyrevik.app.R;
import com.cyrevik.app.utils.StringUtils;

import java.util.List;

public class ReconDetAdapter extends BaseQuickAdapter {
    public ReconDetAdapter(List data) {
        super(R.layout.item_redet,data);
    }

    protected void bindItem(ReconDetAdapter.ViewHolder holder, JSONObject item) {
        try {
            // Type "1" reads pro_name, adver_img and adver_content. Any other type, including
            // null, reads content and img and hides the second tag.
            String type = item.getString("type");
            // A non-empty "top" shows topView and textView together. Their text comes from the
            // layout and is not set here.
            if (!StringUtils.isEmpty(item.getString("top"))) {
                holder.topView.setVisibility(View.VISIBLE);
                holder.textView.setVisibility(View.VISIBLE);
            } else {
                holder.topView.setVisibility(View.GONE);
                holder.textView.setVisibility(View.GONE);
            }
            if (StringUtils.isEmpty(item.getString("class_name"))) {
                holder.secondView.setVisibility(View.GONE);
            } else {
                holder.secondView.setVisibility(View.VISIBLE);
                // Tag text is padded with one space on each side, matching the pro_name tag below.
                holder.secondView.setText(" " + item.getString("class_name") + " ");
            }

            if ("1".equals(type)) {
                if (StringUtils.isEmpty(item.getString("pro_name"))) {
                    holder.thirdView.setVisibility(View.GONE);
                } else {
                    holder.thirdView.setVisibility(View.VISIBLE);
                    holder.thirdView.setText(" " + item.getString("pro_name") + " ");
                }
                // Only the first image is shown. A missing or empty array clears pictureView.
                JSONArray image = item.getJSONArray("adver_img");
                if (image != null && image.size() != 0) {
                    // The first array element is turned into a string and parsed as a Uri. Any
                    // further images are ignored.
                    holder.pictureView.setImageURI(Uri.parse(image.get(0).toString()));
                } else {
                    // Passing a null Uri clears a recycled row's old image, so an item with no
                    // image never shows the previous item's picture.
                    holder.pictureView.setImageURI((Uri) null);
                }
                // The text goes through StringUtils.replaceBlank before display.
                holder.contentView.setText(StringUtils.replaceBlank(item.getString("adver_content")));

            } else {

                // Hiding the second tag here stops a recycled type-"1" row's tag from showing on a
                // row of the other type.
                holder.thirdView.setVisibility(View.GONE);
                holder.contentView.setText(StringUtils.replaceBlank(item.getString("content")));
                JSONArray image = item.getJSONArray("img");
                if (image != null && image.size() != 0) {
                    holder.pictureView.setImageURI(Uri.parse(image.get(0).toString()));
                } else {
                    holder.pictureView.setImageURI((Uri) null);
                }
            }

            // addtime is shown as received; an exception earlier in the bind skips this line.
            holder.dateView.setText(item.getString("addtime"));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected BaseViewHolder createBaseViewHolder(View view) {
        return new ViewHolder(view);
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        ViewHolder holder = (ViewHolder)helper;
        bindItem(holder,(JSONObject) item);
    }

    public static class ViewHolder extends BaseViewHolder {

        private SimpleDraweeView pictureView;
        private TextView contentView;
        private TextView dateView;
        private TextView secondView;//第一个标签的文字
        private TextView thirdView;//第二个标签的文字
        private TextView topView;
        private TextView textView;


        private PointF anchorPoint = new PointF(.5f, .2f);

        public ViewHolder (final View itemView) {
            super(itemView);
            pictureView = (SimpleDraweeView)itemView.findViewById(R.id.picture);
            contentView = (TextView)itemView.findViewById(R.id.tv_content);
            dateView = (TextView)itemView.findViewById(R.id.tv_date);
            secondView = (TextView)itemView.findViewById(R.id.tv_second);
            thirdView = (TextView)itemView.findViewById(R.id.tv_three);
            topView = (TextView)itemView.findViewById(R.id.tv_top);
            textView = (TextView)itemView.findViewById(R.id.tv);
        }

    }

}
