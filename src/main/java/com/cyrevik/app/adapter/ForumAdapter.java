/*
 * Renders forum posts into the item_forum row through ArtlcleHolder, which looks up every child
 * view once. For each post, bindForum first hides all optional blocks, then shows only the ones
 * that belong to the post's genre ("text", "article", "share", "video"). It then fills the shared
 * header and footer fields and styles the like button. The user id read in the constructor decides
 * whether the delete button is shown: it appears only for posts whose userId equals that id.
 * Avatar, name and the four buttons are registered as child clicks, so the base adapter's
 * child-click listener handles them.
 */
package com.cyrevik.app.adapter;

import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.phillipcalvin.iconbutton.IconButton;
import com.cyrevik.app.R;
import com.cyrevik.app.domain.Forum;
import com.cyrevik.app.domain.ShareContent;
import com.cyrevik.app.ui.user.UserInfoCache;
import com.cyrevik.app.utils.CommonUtils;
import com.cyrevik.app.utils.DateUtils2;

import java.util.List;

public class ForumAdapter extends BaseQuickAdapter {

    /**
     * 0 means no logged-in user; bindForum then hides the delete button on every post.
     */
    private int currentUserId = 0;

    public ForumAdapter(List data) {
        super(R.layout.item_forum, data);

        if(CommonUtils.checkLogin(mContext)) {
            // The cached user id is stored as a string; a non-numeric value makes parseInt throw
            // NumberFormatException here.
            currentUserId = Integer.parseInt(UserInfoCache.getInstance(mContext).getUserInfo("fxid"));
        }
    }

    @Override
    protected BaseViewHolder createBaseViewHolder(View view) {
        // Every holder the base adapter creates is an ArtlcleHolder, which is what lets convert
        // downcast without a check.
        return new ArtlcleHolder(view);
    }

    /**
     * Caches each child view at creation, so binding can use fields instead of calling
     * findViewById on every bind.
     */
    public static class ArtlcleHolder extends BaseViewHolder {
        private CheckBox checkBox;
        private SimpleDraweeView avatar;
        private TextView userName;
        private TextView time;
        private TextView title;
        private TextView content;
        private LinearLayout centerImgLayout;
        private SimpleDraweeView centerImg1;
        private SimpleDraweeView centerImg2;
        private SimpleDraweeView centerImg3;
        private LinearLayout twoImgLayout;
        private SimpleDraweeView leftImg;
        private SimpleDraweeView rightImg;
        private LinearLayout oneImgLayout;
        private SimpleDraweeView oneImg;
        private RelativeLayout bigImgLayout;
        private SimpleDraweeView bigImg;
        private ImageView playButton;
        private RelativeLayout shareLayout;
        private SimpleDraweeView shareImg;
        private TextView shareTitle;
        private TextView location;
        private TextView visitorCount;
        private IconButton commentButton;
        private IconButton shareButton;
        private IconButton likeButton;
        private IconButton deleteButton;
        /**
         * One shared point, horizontally centred and 20% down from the top, tells Fresco's
         * focus-crop scaling which part of each cropped image to keep in view.
         */
        private PointF focusPoint = new PointF(0.5f, 0.2f);

        public ArtlcleHolder(View view) {
            super(view);
            checkBox = (CheckBox) view.findViewById(R.id.checkBox);
            avatar = (SimpleDraweeView) view.findViewById(R.id.ivAvatar);
            userName = (TextView) view.findViewById(R.id.tvUserName);
            time = (TextView) view.findViewById(R.id.tvTime);

            title = (TextView) view.findViewById(R.id.tvTitle);
            content = (TextView) view.findViewById(R.id.tvContent);

            centerImgLayout = (LinearLayout) view.findViewById(R.id.llCenterImg);
            centerImg1 = (SimpleDraweeView) view.findViewById(R.id.ivCenterImg1);
            centerImg1.getHierarchy().setActualImageFocusPoint(focusPoint);
            centerImg2 = (SimpleDraweeView) view.findViewById(R.id.ivCenterImg2);
            centerImg2.getHierarchy().setActualImageFocusPoint(focusPoint);
            centerImg3 = (SimpleDraweeView) view.findViewById(R.id.ivCenterImg3);
            centerImg3.getHierarchy().setActualImageFocusPoint(focusPoint);

            twoImgLayout = (LinearLayout) view.findViewById(R.id.llTwoImg);
            leftImg = (SimpleDraweeView) view.findViewById(R.id.ivLeftImg);
            leftImg.getHierarchy().setActualImageFocusPoint(focusPoint);
            rightImg = (SimpleDraweeView) view.findViewById(R.id.ivRightImg);
            rightImg.getHierarchy().setActualImageFocusPoint(focusPoint);

            oneImgLayout = (LinearLayout) view.findViewById(R.id.llOneImg);
            oneImg = (SimpleDraweeView) view.findViewById(R.id.ivOneImg);
            oneImg.getHierarchy().setActualImageFocusPoint(focusPoint);

            bigImgLayout = (RelativeLayout) view.findViewById(R.id.rlBigImg);
            bigImg = (SimpleDraweeView) view.findViewById(R.id.ivBigImg);
            bigImg.getHierarchy().setActualImageFocusPoint(focusPoint);
            playButton = (ImageView) view.findViewById(R.id.ivPlayStart);

            shareLayout = (RelativeLayout) view.findViewById(R.id.rlShare);
            shareImg = (SimpleDraweeView) view.findViewById(R.id.iv_share);
            shareTitle = (TextView) view.findViewById(R.id.tv_share);

            location = (TextView) view.findViewById(R.id.tvLocation);
            visitorCount = (TextView) view.findViewById(R.id.tvVisitorCount);
            commentButton = (IconButton) view.findViewById(R.id.btnComment);
            shareButton = (IconButton) view.findViewById(R.id.btnShare);
            likeButton = (IconButton) view.findViewById(R.id.btnLike);
            deleteButton = (IconButton) view.findViewById(R.id.btnDelete);
        }
    }


    /**
     * Rows are recycled, so a holder can still show blocks left over from a post of another genre.
     * Resetting everything first means each genre branch only has to turn on what it uses. The
     * checkbox is also unchecked.
     */
    private void hideAllViews(ArtlcleHolder holder) {
        holder.checkBox.setVisibility(View.GONE);
        holder.checkBox.setChecked(false);
        holder.title.setVisibility(View.GONE);
        holder.content.setVisibility(View.GONE);
        holder.centerImgLayout.setVisibility(View.GONE);
        holder.twoImgLayout.setVisibility(View.GONE);
        holder.oneImgLayout.setVisibility(View.GONE);
        holder.bigImgLayout.setVisibility(View.GONE);
        holder.shareLayout.setVisibility(View.GONE);
    }

    protected void bindForum(ArtlcleHolder holder, Forum forum) {
        hideAllViews(holder);

        // A post with an unknown genre gets no body block, but its header and footer are still
        // filled below.
        if (forum.getArticleGener().equals("text")) {
            if (!TextUtils.isEmpty(forum.getTitle())) {
                holder.title.setText(forum.getTitle());
                holder.title.setVisibility(View.VISIBLE);
            } else {
                holder.title.setVisibility(View.GONE);
            }

            holder.content.setText(forum.getContent());
            holder.content.setVisibility(View.VISIBLE);

        } else if (forum.getArticleGener().equals("article")) {
            if (!TextUtils.isEmpty(forum.getTitle())) {
                holder.title.setText(forum.getTitle());
                holder.title.setVisibility(View.VISIBLE);
            } else if (!TextUtils.isEmpty(forum.getContent())) {
                holder.title.setText(forum.getContent());
                holder.title.setVisibility(View.VISIBLE);
            } else {
                holder.title.setVisibility(View.GONE);
            }

            // With no image list, the single imageUrl is used; if that is also empty, no image
            // block is shown.
            if (forum.getImageList() == null || forum.getImageList().size() == 0) {
                if (!TextUtils.isEmpty(forum.getImageUrl())) {
                    holder.oneImgLayout.setVisibility(View.VISIBLE);
                    holder.oneImg.setImageURI(Uri.parse(forum.getImageUrl()));
                }
            } else {
                // Exactly two images use the left/right layout. Any other count goes to the
                // three-image row below.
                if (forum.getImageList() != null && forum.getImageList().size() == 2) {
                    //显示左右图
                    holder.twoImgLayout.setVisibility(View.VISIBLE);
                    try {
                        holder.leftImg.setImageURI(Uri.parse(forum.getImageList().get(0)));
                        holder.rightImg.setImageURI(Uri.parse(forum.getImageList().get(1)));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    //显示3张图片
                    holder.centerImgLayout.setVisibility(View.VISIBLE);
                    // Images two and three are cleared first. With a one-image list, get(1) throws
                    // IndexOutOfBoundsException, which is caught after image one is set, so the
                    // empty slots don't keep pictures from a recycled row. With four or more
                    // images, only the first three are shown.
                    holder.centerImg2.setImageURI((Uri) null);
                    holder.centerImg3.setImageURI((Uri) null);
                    try {
                        holder.centerImg1.setImageURI(Uri.parse(forum.getImageList().get(0)));
                        holder.centerImg2.setImageURI(Uri.parse(forum.getImageList().get(1)));
                        holder.centerImg3.setImageURI(Uri.parse(forum.getImageList().get(2)));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } else if (forum.getArticleGener().equals("share")) {
            // Share posts show the share card only when a share bean exists; its title falls back
            // to a fixed promotional text when empty.
            ShareContent shareContent = forum.getShareBean();
            if (!TextUtils.isEmpty(forum.getTitle())) {
                holder.title.setText(forum.getTitle());
                holder.title.setVisibility(View.VISIBLE);
            } else if (shareContent != null && !TextUtils.isEmpty(shareContent.getTitle())) {
                holder.title.setText(forum.getContent());
                holder.title.setVisibility(View.VISIBLE);
            } else {
                holder.title.setVisibility(View.GONE);
            }

            if (shareContent != null) {
                holder.shareImg.setImageURI(Uri.parse(shareContent.getImageUrl()));
                if (!TextUtils.isEmpty(shareContent.getTitle())) {
                    holder.shareTitle.setText(shareContent.getTitle());
                } else {
                    holder.shareTitle.setText("我用示例应用发布了一篇精美文章，快来看看吧！");
                }

                holder.shareLayout.setVisibility(View.VISIBLE);
            }

        } else if (forum.getArticleGener().equals("video")) {
            if (!TextUtils.isEmpty(forum.getTitle())) {
                holder.title.setText(forum.getTitle());
                holder.title.setVisibility(View.VISIBLE);
            } else if (!TextUtils.isEmpty(forum.getContent())) {
                holder.title.setText(forum.getContent());
                holder.title.setVisibility(View.VISIBLE);
            } else {
                holder.title.setVisibility(View.GONE);
            }
            // Video posts use imageUrl as the cover image, with the play icon on top.
            holder.bigImg.setImageURI(Uri.parse(forum.getImageUrl()));
            holder.bigImgLayout.setVisibility(View.VISIBLE);
            holder.playButton.setVisibility(View.VISIBLE);
        }


        holder.avatar.setImageURI(Uri.parse(forum.getUserAvatar()));
        // Registered on every bind; the base adapter routes these view ids to its item-child click
        // listener.
        holder.addOnClickListener(R.id.ivAvatar).addOnClickListener(R.id.tvUserName).addOnClickListener(R.id.btnComment).addOnClickListener(R.id.btnShare)
                .addOnClickListener(R.id.btnLike).addOnClickListener(R.id.btnDelete);

        holder.location.setText(forum.getArea());
        // The area text is set even when the area is hidden, so toggling isAreaShow alone is
        // enough to reveal it.
        holder.location.setVisibility(forum.isAreaShow() ? View.VISIBLE : View.GONE);
        holder.visitorCount.setText(String.valueOf(forum.getVisitCount()));
        // The stored time is multiplied by 1000 to give milliseconds. The long literal keeps the
        // product from overflowing int: for example, 1,500,000,000 × 1000 is far above
        // 2,147,483,647.
        holder.time.setText(DateUtils2.getShortTime(forum.getTime() * 1000L));

        // Delete is shown only when a user is logged in and that user authored the post. Both
        // outcomes set visibility explicitly, so recycled rows don't keep the previous state.
        if (currentUserId != 0) {
            if (forum.getUserId() != currentUserId) {
                holder.setVisible(R.id.btnDelete, false);
            } else {
                holder.setVisible(R.id.btnDelete, true);
            }
        } else {
            holder.setVisible(R.id.btnDelete, false);
        }

        holder.userName.setText(forum.getUserName());
        holder.commentButton.setText(String.valueOf(forum.getCommentsCount()));
        forum.getLikesCount();
        holder.likeButton.setText(forum.getLikesCount());

        // setCompoundDrawables draws a drawable using its own bounds, so bounds are set to the
        // minimum size first; without this the icon has zero size. Each branch sets both the icon
        // and the text colour, so a recycled row never mixes the liked and unliked looks.
        if (forum.isLike()) {
            Drawable drawable = ContextCompat.getDrawable(mContext, R.drawable.icon_forum_like_pressed);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            holder.likeButton.setCompoundDrawables(drawable, null, null, null);
            holder.likeButton.setTextColor(ContextCompat.getColor(mContext, R.color.red_color));
        } else {
            Drawable drawable = ContextCompat.getDrawable(mContext, R.drawable.icon_forum_like_normal);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            holder.likeButton.setCompoundDrawables(drawable, null, null, null);
            holder.likeButton.setTextColor(ContextCompat.getColor(mContext, R.color.text_light_black));
        }
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, Object o) {
        // The cast relies on createBaseViewHolder, and on the data list holding only Forum
        // objects.
        ArtlcleHolder holder = (ArtlcleHolder) baseViewHolder;
        Forum forum = (Forum) o;
        bindForum(holder, forum);
    }
}
