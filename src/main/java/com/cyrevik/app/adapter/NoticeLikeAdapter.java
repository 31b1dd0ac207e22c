/*
 * Lists like notifications from Forum entries in item_notice_like rows. createBaseViewHolder
 * returns LikeViewHolder, which finds its views once and centres the image's focus point. convert
 * casts to that holder and calls bindLike. bindLike shows either the like icon or the comment text
 * by item type, then sets the name, avatar, image and date.
 */
package com.cyrevik.app.adapter;

import android.graphics.PointF;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.cyrevik.app.R;
import com.cyrevik.app.domain.Forum;
import com.cyrevik.app.utils.DateUtils2;

import java.util.List;

public class NoticeLikeAdapter extends BaseQuickAdapter {
    public NoticeLikeAdapter(List data) {
        super(R.layout.item_notice_like, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        bindLike((LikeViewHolder) helper, (Forum)item);
    }

    @Override
    protected BaseViewHolder createBaseViewHolder(View view) {
        return new LikeViewHolder(view);
    }

    public static class LikeViewHolder extends BaseViewHolder {

        private SimpleDraweeView avatarView;
        private TextView dateView;
        private TextView userNameView;
        private TextView contentView;
        private ImageView likeIcon;
        private SimpleDraweeView imageView;
        /**
         * With focus-crop scaling, Fresco keeps the centre of the image in view.
         */
        private PointF focusPoint = new PointF(0.5f, 0.5f);

        public LikeViewHolder(View view) {
            super(view);
            avatarView = view.findViewById(R.id.ivAvatar);
            this.userNameView=view.findViewById(R.id.tvUserName);
            contentView=view.findViewById(R.id.tvContent);
            likeIcon=view.findViewById(R.id.ivLike);
            imageView = view.findViewById(R.id.ivImg);
            imageView.getHierarchy().setActualImageFocusPoint(focusPoint);
            dateView=view.findViewById(R.id.tvDate);

        }
    }

    protected void bindLike(LikeViewHolder holder, Forum item) {

        // item type 1: liked post, 2: liked comment
        if (item.getItemType() == 1) {
            holder.likeIcon.setVisibility(View.VISIBLE);
            holder.contentView.setVisibility(View.GONE);
        }
        else if (item.getItemType() == 2) {
            holder.likeIcon.setVisibility(View.GONE);
            holder.contentView.setVisibility(View.VISIBLE);
            holder.contentView.setText(item.getContent());
        }
        holder.userNameView.setText(item.getUserName());
        holder.avatarView.setImageURI(Uri.parse(item.getUserAvatar()));
        holder.imageView.setImageURI(Uri.parse(item.getImageUrl()));
        // The stored time is scaled by 1000 before DateUtils2.getShortTime. The long literal makes
        // the product a long, so 1700000000 becomes 1700000000000, a value that would overflow in
        // int arithmetic.
        holder.dateView.setText(DateUtils2.getShortTime(item.getTime()* 1000L));
    }
}
