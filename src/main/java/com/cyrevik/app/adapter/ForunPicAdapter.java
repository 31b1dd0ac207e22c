/*
 * Renders each content block of a post, given as a fastjson JSONObject, into one row of
 * item_forumpic. bindContent first hides every block, then picks one from the "type" field: HTML
 * text, a video cover with a play button, or an image grid. The grid uses a single image, a two-up
 * row, or a three-column grid of up to three rows filled in order, chosen by the number of URLs (1
 * to 9). Tapping play builds a PlayerBean from the same block and swaps the cover for an inline
 * player. Click ids are registered for every image cell, so the adapter's item-child click
 * listener receives taps and can tell cells apart by view id.
 */
package com.cyrevik.app.adapter;

import android.graphics.PointF;
import android.net.Uri;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.cyrevik.app.R;
import com.cyrevik.app.player.AcodePlayerItemView;
import com.cyrevik.app.player.bean.PlayerBean;

import java.util.ArrayList;
import java.util.List;

public class ForunPicAdapter extends BaseQuickAdapter{
    /**
     * Every list entry must be a JSONObject, because convert casts each item to that type.
     */
    public ForunPicAdapter(List data) {
        super(R.layout.item_forumpic, data);
    }

    /**
     * 渲染数据和设置事件
     *
     * @param item
     */
    protected void bindContent(final ViewHolder holder, final JSONObject item) {

        // Besides hiding every block, the reset makes the grid cells visible that some image
        // counts set to INVISIBLE, since a recycled row may still carry that state.
        holder.content.setVisibility(View.GONE);
        holder.bigImgLayout.setVisibility(View.GONE);
        holder.player.setVisibility(View.GONE);
        holder.imgLayout1.setVisibility(View.GONE);
        holder.imgLayout2.setVisibility(View.GONE);
        holder.imgLayout3.setVisibility(View.GONE);
        holder.imgLayout4.setVisibility(View.GONE);
        holder.imgLayout5.setVisibility(View.GONE);
        holder.centerImg24.setVisibility(View.VISIBLE);
        holder.centerImg34.setVisibility(View.VISIBLE);
        holder.centerImg25.setVisibility(View.VISIBLE);
        holder.centerImg35.setVisibility(View.VISIBLE);

        // The type constant is the receiver of equals, so a missing "type" matches no branch
        // instead of throwing, and the row then shows nothing. For text, "value" holds HTML that
        // Html.fromHtml turns into styled text.
        if ("text".equals(item.getString("type"))) {

            holder.content.setVisibility(View.VISIBLE);

            holder.content.setText(Html.fromHtml(item.getString("value")));

        } else if ("video".equals(item.getString("type"))) {
            //大图显示
            holder.bigImgLayout.setVisibility(View.VISIBLE);


            // For video, "video_thumb" is the cover image, while "value" holds the stream URL that
            // the play handler reads later.
            holder.bigImg.setImageURI(Uri.parse(item.getString("video_thumb")));
        } else if ("image".equals(item.getString("type"))) {

            // For image, "value" must be an array; each element's toString is used as an image
            // URL.
            JSONArray value = item.getJSONArray("value");

            // A missing or empty array shows no images. A count above 9 matches no case below and
            // shows none either.
            if (value == null || value.size() == 0) {

            } else {

                // One image uses the large single view and two use the two-up row. From three
                // upward, images fill the 3x3 grid row by row: imgLayout3, then imgLayout4, then
                // imgLayout5.
                switch (value.size()) {
                    case 1:
                        holder.imgLayout1.setVisibility(View.VISIBLE);
                        holder.img1.setImageURI(Uri.parse(value.get(0).toString()));
                        break;
                    case 2:
                        //显示两图
                        holder.imgLayout2.setVisibility(View.VISIBLE);
                        //设置图片
                        holder.centerImg1.setImageURI(Uri.parse(value.get(0).toString()));
                        holder.centerImg2.setImageURI(Uri.parse(value.get(1).toString()));
                        break;
                    case 3:
                        //显示三图
                        holder.imgLayout3.setVisibility(View.VISIBLE);
                        //设置图片
                        holder.centerImg13.setImageURI(Uri.parse(value.get(0).toString()));
                        holder.centerImg23.setImageURI(Uri.parse(value.get(1).toString()));
                        holder.centerImg33.setImageURI(Uri.parse(value.get(2).toString()));
                        break;
                    case 4:
                        //显示3,4行
                        holder.imgLayout3.setVisibility(View.VISIBLE);
                        holder.imgLayout4.setVisibility(View.VISIBLE);
                        //隐藏未使用的图片
                        holder.centerImg24.setVisibility(View.INVISIBLE);
                        holder.centerImg34.setVisibility(View.INVISIBLE);

                        //设置图片
                        holder.centerImg13.setImageURI(Uri.parse(value.get(0).toString()));
                        holder.centerImg23.setImageURI(Uri.parse(value.get(1).toString()));
                        holder.centerImg33.setImageURI(Uri.parse(value.get(2).toString()));
                        holder.centerImg14.setImageURI(Uri.parse(value.get(3).toString()));
                        break;
                    case 5:
                        //显示3,4行
                        holder.imgLayout3.setVisibility(View.VISIBLE);
                        // Five images: indices 0–2 fill row one, 3–4 fill row two, and the last
                        // cell of row two stays blank.
                        holder.imgLayout4.setVisibility(View.VISIBLE);
                        //隐藏未使用的图片
                        holder.centerImg34.setVisibility(View.INVISIBLE);
                        //设置图片
                        holder.centerImg13.setImageURI(Uri.parse(value.get(0).toString()));
                        holder.centerImg23.setImageURI(Uri.parse(value.get(1).toString()));
                        holder.centerImg33.setImageURI(Uri.parse(value.get(2).toString()));
                        holder.centerImg14.setImageURI(Uri.parse(value.get(3).toString()));
                        holder.centerImg24.setImageURI(Uri.parse(value.get(4).toString()));
                        break;
                    case 6:

                        //显示3,4行
                        holder.imgLayout3.setVisibility(View.VISIBLE);
                        holder.imgLayout4.setVisibility(View.VISIBLE);

                        //设置图片
                        holder.centerImg13.setImageURI(Uri.parse(value.get(0).toString()));
                        holder.centerImg23.setImageURI(Uri.parse(value.get(1).toString()));
                        holder.centerImg33.setImageURI(Uri.parse(value.get(2).toString()));
                        holder.centerImg14.setImageURI(Uri.parse(value.get(3).toString()));
                        holder.centerImg24.setImageURI(Uri.parse(value.get(4).toString()));
                        holder.centerImg34.setImageURI(Uri.parse(value.get(5).toString()));
                        break;
                    case 7:
                        //显示3,4,5行
                        holder.imgLayout3.setVisibility(View.VISIBLE);
                        holder.imgLayout4.setVisibility(View.VISIBLE);
                        holder.imgLayout5.setVisibility(View.VISIBLE);

                        //隐藏未使用的图片
                        holder.centerImg25.setVisibility(View.INVISIBLE);
                        holder.centerImg35.setVisibility(View.INVISIBLE);

                        //设置图片
                        holder.centerImg13.setImageURI(Uri.parse(value.get(0).toString()));
                        holder.centerImg23.setImageURI(Uri.parse(value.get(1).toString()));
                        holder.centerImg33.setImageURI(Uri.parse(value.get(2).toString()));
                        holder.centerImg14.setImageURI(Uri.parse(value.get(3).toString()));
                        holder.centerImg24.setImageURI(Uri.parse(value.get(4).toString()));
                        holder.centerImg34.setImageURI(Uri.parse(value.get(5).toString()));
                        holder.centerImg15.setImageURI(Uri.parse(value.get(6).toString()));
                        break;
                    case 8:
                        //显示3,4,5行
                        holder.imgLayout3.setVisibility(View.VISIBLE);
                        holder.imgLayout4.setVisibility(View.VISIBLE);
                        holder.imgLayout5.setVisibility(View.VISIBLE);

                        //隐藏未使用的图片
                        holder.centerImg35.setVisibility(View.INVISIBLE);

                        //设置图片
                        holder.centerImg13.setImageURI(Uri.parse(value.get(0).toString()));
                        holder.centerImg23.setImageURI(Uri.parse(value.get(1).toString()));
                        holder.centerImg33.setImageURI(Uri.parse(value.get(2).toString()));
                        holder.centerImg14.setImageURI(Uri.parse(value.get(3).toString()));
                        holder.centerImg24.setImageURI(Uri.parse(value.get(4).toString()));
                        holder.centerImg34.setImageURI(Uri.parse(value.get(5).toString()));
                        holder.centerImg15.setImageURI(Uri.parse(value.get(6).toString()));
                        holder.centerImg25.setImageURI(Uri.parse(value.get(7).toString()));
                        break;
                    case 9:
                        //显示3,4,5行
                        holder.imgLayout3.setVisibility(View.VISIBLE);
                        holder.imgLayout4.setVisibility(View.VISIBLE);
                        holder.imgLayout5.setVisibility(View.VISIBLE);

                        //设置图片
                        holder.centerImg13.setImageURI(Uri.parse(value.get(0).toString()));
                        holder.centerImg23.setImageURI(Uri.parse(value.get(1).toString()));
                        holder.centerImg33.setImageURI(Uri.parse(value.get(2).toString()));
                        holder.centerImg14.setImageURI(Uri.parse(value.get(3).toString()));
                        holder.centerImg24.setImageURI(Uri.parse(value.get(4).toString()));
                        holder.centerImg34.setImageURI(Uri.parse(value.get(5).toString()));
                        holder.centerImg15.setImageURI(Uri.parse(value.get(6).toString()));
                        holder.centerImg25.setImageURI(Uri.parse(value.get(7).toString()));
                        holder.centerImg35.setImageURI(Uri.parse(value.get(8).toString()));
                        break;
                }
            }
        }

        //图片点击
        holder.addOnClickListener(R.id.ivImg1);
        // Ids are registered on every bind whatever the visible layout, so any cell can report a
        // tap. Registration on a hidden view does no harm because it cannot be tapped.
        holder.addOnClickListener(R.id.ivCenterImg1);
        holder.addOnClickListener(R.id.ivCenterImg2);

        holder.addOnClickListener(R.id.ivCenterImg13);
        holder.addOnClickListener(R.id.ivCenterImg23);
        holder.addOnClickListener(R.id.ivCenterImg33);

        holder.addOnClickListener(R.id.ivCenterImg14);
        holder.addOnClickListener(R.id.ivCenterImg24);
        holder.addOnClickListener(R.id.ivCenterImg34);

        holder.addOnClickListener(R.id.ivCenterImg15);
        holder.addOnClickListener(R.id.ivCenterImg25);
        holder.addOnClickListener(R.id.ivCenterImg35);


        //视频点击
        holder.addOnClickListener(R.id.playvideo);

        // The listener captures this bind's item. When a recycled row is bound again,
        // setOnClickListener replaces it, so the handler always plays the block currently shown.
        holder.playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bean describes a single playback line: the one URL from "value", named by
                // one line label, with zero progress and "00:00" start and end times.
                PlayerBean bean = new PlayerBean();
                bean.setUrl("");
                bean.setCurrentTime("00:00");
                bean.setEndTime("00:00");
                bean.setUploadProgress(0);

                bean.setImgUrl(item.getString("video_thumb"));

                ArrayList<String> urls = new ArrayList<>();
                urls.add(item.getString("value"));

                bean.setPlayerUrls(urls);

                ArrayList<String> lineNames = new ArrayList<>();
                lineNames.add("标清");
                bean.setLineNames(lineNames);
                // The cover is hidden before the player is shown, so the two never appear on top
                // of each other.
                holder.bigImgLayout.setVisibility(View.GONE);
                holder.player.setVisibility(View.VISIBLE);
                // The player is first set up with the bean, then any playback in progress is
                // paused, then it is prepared with the same bean.
                holder.player.readyView(bean);
                holder.player.pausePlayer();
                holder.player.readyPlayer(bean);

            }
        });

    }

    /**
     * BaseQuickAdapter calls this to create holders; returning ViewHolder is what makes the cast
     * in convert valid.
     */
    @Override
    protected BaseViewHolder createBaseViewHolder(View view) {
        return new ViewHolder(view);
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, Object item) {
        // A list item that is not a JSONObject throws ClassCastException here.
        bindContent((ViewHolder) baseViewHolder,(JSONObject)item);
    }


    /**
     * Caches every view of one row once, so bindContent never repeats findViewById.
     */
    public static class ViewHolder extends BaseViewHolder{
        /**
         * Focus point (0.5, 0.2) keeps the horizontally centred upper part of each image in view
         * when Fresco crops with focus-crop scaling.
         */
        private PointF focusPoint = new PointF(0.5f, 0.2f);

        //内容
        private TextView content;

        //视频控件
        private AcodePlayerItemView player;

        //视频播放控件
        private RelativeLayout bigImgLayout;
        private SimpleDraweeView bigImg;
        //播放
        private ImageView playButton;

        //部分图片布局
        private LinearLayout imgLayout1;
        /**
         * imgLayout2 is the two-up row; imgLayout3 to imgLayout5 are the three rows of the image
         * grid.
         */
        private LinearLayout imgLayout2;
        private LinearLayout imgLayout3;
        private LinearLayout imgLayout4;
        private LinearLayout imgLayout5;

        //图片
        private SimpleDraweeView img1;

        //第一行
        //两图
        private SimpleDraweeView centerImg1;
        private SimpleDraweeView centerImg2;

        //第二行
        //三图
        //左图
        private SimpleDraweeView centerImg13;
        //中图
        private SimpleDraweeView centerImg23;
        //右图
        private SimpleDraweeView centerImg33;


        //第三行
        private SimpleDraweeView centerImg14;
        /**
         * Cells 24 and 34 are the ones blanked when four images are shown.
         */
        private SimpleDraweeView centerImg24;
        private SimpleDraweeView centerImg34;

        //第四行
        private SimpleDraweeView centerImg15;
        /**
         * Cells 25 and 35 are the ones blanked when seven images are shown; 35 alone is blanked
         * for eight.
         */
        private SimpleDraweeView centerImg25;
        private SimpleDraweeView centerImg35;


        /**
         * Each id must exist in item_forumpic; a missing image view would make its getHierarchy
         * call throw NullPointerException.
         */
        public ViewHolder(View view) {
            super(view);

            content = (TextView) view.findViewById(R.id.tv_content);

            //视频控件
            player = (AcodePlayerItemView) view.findViewById(R.id.acodePlayerViewitem);

            //视频播放控件
            bigImgLayout = (RelativeLayout) view.findViewById(R.id.rlBigImg);
            bigImg = (SimpleDraweeView) view.findViewById(R.id.ivBigImg);
            //播放
            playButton = (ImageView) view.findViewById(R.id.playvideo);

            //部分图片布局
            imgLayout1 = (LinearLayout) view.findViewById(R.id.rl_img1);
            imgLayout2 = (LinearLayout) view.findViewById(R.id.rl_img2);
            imgLayout3 = (LinearLayout) view.findViewById(R.id.rl_img3);
            imgLayout4 = (LinearLayout) view.findViewById(R.id.rl_img4);
            imgLayout5 = (LinearLayout) view.findViewById(R.id.rl_img5);

            //图片
            img1 = (SimpleDraweeView) view.findViewById(R.id.ivImg1);
            // Every image view in this holder shares the single focusPoint instance.
            img1.getHierarchy().setActualImageFocusPoint(focusPoint);

            //第一行
            //两图
            centerImg1 = (SimpleDraweeView) view.findViewById(R.id.ivCenterImg1);
            centerImg1.getHierarchy().setActualImageFocusPoint(focusPoint);
            centerImg2 = (SimpleDraweeView) view.findViewById(R.id.ivCenterImg2);
            centerImg2.getHierarchy().setActualImageFocusPoint(focusPoint);
            //第二行
            //三图
            //左图
            centerImg13 = (SimpleDraweeView) view.findViewById(R.id.ivCenterImg13);
            centerImg13.getHierarchy().setActualImageFocusPoint(focusPoint);
            //中图
            centerImg23 = (SimpleDraweeView) view.findViewById(R.id.ivCenterImg23);
            centerImg23.getHierarchy().setActualImageFocusPoint(focusPoint);
            //右图
            centerImg33 = (SimpleDraweeView) view.findViewById(R.id.ivCenterImg33);
            centerImg33.getHierarchy().setActualImageFocusPoint(focusPoint);


            //第三行
            centerImg14 = (SimpleDraweeView) view.findViewById(R.id.ivCenterImg14);
            centerImg14.getHierarchy().setActualImageFocusPoint(focusPoint);
            centerImg24 = (SimpleDraweeView) view.findViewById(R.id.ivCenterImg24);
            centerImg24.getHierarchy().setActualImageFocusPoint(focusPoint);
            centerImg34 = (SimpleDraweeView) view.findViewById(R.id.ivCenterImg34);
            centerImg34.getHierarchy().setActualImageFocusPoint(focusPoint);

            //第四行
            centerImg15 = (SimpleDraweeView) view.findViewById(R.id.ivCenterImg15);
            centerImg15.getHierarchy().setActualImageFocusPoint(focusPoint);
            centerImg25 = (SimpleDraweeView) view.findViewById(R.id.ivCenterImg25);
            centerImg25.getHierarchy().setActualImageFocusPoint(focusPoint);
            centerImg35 = (SimpleDraweeView) view.findViewById(R.id.ivCenterImg35);
            centerImg35.getHierarchy().setActualImageFocusPoint(focusPoint);
        }
    }
}
