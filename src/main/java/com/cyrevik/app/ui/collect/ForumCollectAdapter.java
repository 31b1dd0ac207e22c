/*
 * Shows a list of collected forum posts, one row per Forum, and lets the user tick rows in an edit
 * mode to gather their ids. The library builds an ArtlcleHolder for each row through
 * createBaseViewHolder and calls convert on each bind, which hands off to bindForum. bindForum
 * first hides every optional section through resetHolder, then shows only the layout that matches
 * the post's genre, and then fills the shared footer. The editMode flag is shared state:
 * startEditMode flips it and updates rows already on screen, while bindForum applies it to rows
 * bound later. getCheckList reads the tick state straight from the attached row views, since no
 * per-item selection is stored.
 */
package com.cyrevik.app.ui.collect;

import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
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
import com.cyrevik.app.utils.DateUtils2;

import java.util.ArrayList;
import java.util.List;

public class ForumCollectAdapter extends BaseQuickAdapter {
    /**
     * The RecyclerView this adapter feeds. startEditMode and getCheckList walk its attached
     * children, so it must be the view this adapter is set on.
     */
    private RecyclerView recyclerView;
    /**
     * Whether row checkboxes are shown. It is read on each bind, so rows bound after startEditMode
     * match the rows it updated directly.
     */
    private boolean editMode = false;

    /**
     * Id of the signed-in user, compared with each post's user id to decide whether the delete
     * button is shown.
     */
    private int currentUserId;

    public ForumCollectAdapter(RecyclerView recyclerView, List<Forum> dataList) {
        super(R.layout.item_forum, dataList);
        this.recyclerView = recyclerView;
        // The cached "fxid" value is parsed as an int, so a missing or non-numeric value makes the
        // constructor throw NumberFormatException.
        currentUserId = Integer.parseInt(UserInfoCache.getInstance(mContext)
                .getUserInfo("fxid"));
    }

    /**
     * Holders are recycled, so a row may still show the sections or tick of the post it last
     * displayed. Hiding every optional section and clearing the tick here lets each genre branch
     * in bindForum turn on only what it needs.
     */
    private void resetHolder(ArtlcleHolder holder) {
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

    /**
     * getArticleGener must be non-null because equals is called on it. Any value other than
     * "text", "article", "share" or "video" leaves the body hidden, and only the avatar, name and
     * footer are filled.
     */
    protected void bindForum(ArtlcleHolder holder, Forum forum) {
        resetHolder(holder);
        // This runs after resetHolder, so the reset's GONE is overridden when edit mode is on. The
        // tick itself stays cleared, so a row that is scrolled off and rebound comes back
        // unticked.
        holder.setVisible(R.id.checkBox, editMode);
        // Text posts show the title only when it is non-empty, but they always show the content
        // view, even when the content is empty.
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
            } else if(!TextUtils.isEmpty(forum.getContent())){
                holder.title.setText(forum.getContent());
                holder.title.setVisibility(View.VISIBLE);
            }else{
                holder.title.setVisibility(View.GONE);
            }

            // 没有图片、两张、其余数量
            if (forum.getImageList() == null || forum.getImageList().size() == 0) {
                if (!TextUtils.isEmpty(forum.getImageUrl())) {
                    holder.oneImgLayout.setVisibility(View.VISIBLE);
                    holder.oneImg.setImageURI(Uri.parse(forum.getImageUrl()));
                }
            } else if (forum.getImageList() == null || forum.getImageList().size() == 2) {
                // Exactly two images use the side-by-side pair.
                holder.twoImgLayout.setVisibility(View.VISIBLE);
                try {
                    holder.leftImg.setImageURI(Uri.parse(forum.getImageList().get(0)));
                    holder.rightImg.setImageURI(Uri.parse(forum.getImageList().get(1)));
                } catch (Exception e) {
                    e.printStackTrace();

                }
            } else {
                // Any other count (one, or three or more) uses the three-slot row, and only the
                // first three entries are shown.
                holder.centerImgLayout.setVisibility(View.VISIBLE);
                // Slots two and three are cleared first because a one-image list throws
                // IndexOutOfBoundsException at get(1), which the catch swallows. Without clearing,
                // those slots would keep the images of the recycled row's previous post. For
                // example, a list of one URL sets slot one, throws at slot two, and leaves slots
                // two and three blank.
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
        } else if (forum.getArticleGener().equals("share")) {
            ShareContent sharebean = forum.getShareBean();
            if (!TextUtils.isEmpty(forum.getTitle())) {
                holder.title.setText(forum.getTitle());
                holder.title.setVisibility(View.VISIBLE);
            } else if (sharebean != null && !TextUtils.isEmpty(sharebean.getTitle())) {
                holder.title.setText(forum.getContent());
                holder.title.setVisibility(View.VISIBLE);
            } else {
                holder.title.setVisibility(View.GONE);
            }
            // The share card, with its image and caption, appears only when the post carries a
            // share bean. A blank bean title falls back to a fixed caption.
            if (sharebean != null) {
                holder.shareImg.setImageURI(Uri.parse(sharebean.getImageUrl()));
                if (!TextUtils.isEmpty(sharebean.getTitle())) {
                    holder.shareTitle.setText(sharebean.getTitle());
                } else {
                    holder.shareTitle.setText("我用示例应用发布了一篇精美文章，快来看看吧！");
                }
                holder.shareLayout.setVisibility(View.VISIBLE);
            }
        } else if (forum.getArticleGener().equals("video")) {
            if (!TextUtils.isEmpty(forum.getTitle())) {
                holder.title.setText(forum.getTitle());
                holder.title.setVisibility(View.VISIBLE);
            } else if(!TextUtils.isEmpty(forum.getContent())){
                holder.title.setText(forum.getContent());
                holder.title.setVisibility(View.VISIBLE);
            }else{
                holder.title.setVisibility(View.GONE);
            }
            // Video posts always show the cover from getImageUrl in the large slot, with the play
            // icon over it.
            holder.bigImg.setImageURI(Uri.parse(forum.getImageUrl()));
            holder.bigImgLayout.setVisibility(View.VISIBLE);
            holder.playIcon.setVisibility(View.VISIBLE);
        }
        holder.avatar.setImageURI(Uri.parse(forum.getUserAvatar()));
        // These child ids are registered so that taps on them reach the adapter's item-child click
        // listener rather than the row's item click.
        holder.addOnClickListener(R.id.ivAvatar)
                .addOnClickListener(R.id.tvUserName)
                .addOnClickListener(R.id.btnComment)
                .addOnClickListener(R.id.btnShare)
                .addOnClickListener(R.id.btnLike)
                .addOnClickListener(R.id.btnDelete);
        holder.location.setText(forum.getArea());
        holder.location.setVisibility(forum.isAreaShow() ? View.VISIBLE : View.GONE);
        holder.visitorCount.setText(String.valueOf(forum.getVisitCount()));
        // getTime() is treated as seconds and scaled to milliseconds with a long literal, so the
        // product is computed in long. For example, 1,600,000,000 seconds becomes
        // 1,600,000,000,000 ms, which would overflow an int.
        holder.time.setText(DateUtils2.getShortTime(forum.getTime() * 1000L));
        // The delete button shows only on the current user's own posts.
        if (forum.getUserId() != currentUserId) {
            holder.setVisible(R.id.btnDelete, false);
        } else {
            holder.setVisible(R.id.btnDelete, true);
        }
        holder.userName.setText(forum.getUserName());
        holder.commentButton.setText(String.valueOf(forum.getCommentsCount()));
        holder.likeButton.setText(forum.getLikesCount());
        // Liked posts get the pressed icon and green text. The else branch restores the normal
        // icon and colour, which is needed because the holder may have shown a liked post before.
        if (forum.isLike()) {
            Drawable likeDrawable = ContextCompat.getDrawable(mContext, R.drawable.icon_forum_like_pressed);
            // setCompoundDrawables uses the drawable's existing bounds rather than sizing it, so
            // the bounds are set to its minimum size first.
            likeDrawable.setBounds(0, 0, likeDrawable.getMinimumWidth(),
                    likeDrawable.getMinimumHeight());
            holder.likeButton.setCompoundDrawables(likeDrawable, null, null, null);
            holder.likeButton.setTextColor(ContextCompat.getColor(mContext, R.color.text_green));
        } else {
            Drawable likeDrawable = ContextCompat.getDrawable(mContext, R.drawable.icon_forum_like_normal);
            likeDrawable.setBounds(0, 0, likeDrawable.getMinimumWidth(),
                    likeDrawable.getMinimumHeight());
            holder.likeButton.setCompoundDrawables(likeDrawable, null, null, null);
            holder.likeButton.setTextColor(ContextCompat.getColor(mContext, R.color.text_light_black));
        }
    }

    /**
     * Caches every row view once per inflated item so binds do not repeat findViewById. Each
     * lookup is cast, so item_forum must contain all these ids with these view types.
     */
    public static class ArtlcleHolder extends BaseViewHolder {
        /**
         * Fresco focus point in relative coordinates, horizontally centred and a fifth of the way
         * down, so crops of the post images keep the upper part of the picture. One instance is
         * shared by all image views in the row.
         */
        private PointF focusPoint = new PointF(0.5f, 0.2f);
        private CheckBox checkBox;
        private TextView userName;
        private TextView time;
        private SimpleDraweeView avatar;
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
        private ImageView playIcon;

        private RelativeLayout shareLayout;
        private SimpleDraweeView shareImg;
        private TextView shareTitle;

        private TextView location;
        private TextView visitorCount;
        private IconButton commentButton;
        private IconButton shareButton;
        private IconButton likeButton;
        private IconButton deleteButton;

        public ArtlcleHolder(View itemView) {
            super(itemView);
            checkBox = (CheckBox) itemView.findViewById(R.id.checkBox);
            avatar = (SimpleDraweeView) itemView.findViewById(R.id.ivAvatar);
            userName = (TextView) itemView.findViewById(R.id.tvUserName);
            time = (TextView) itemView.findViewById(R.id.tvTime);
            title = (TextView) itemView.findViewById(R.id.tvTitle);
            content = (TextView) itemView.findViewById(R.id.tvContent);

            centerImgLayout = (LinearLayout) itemView.findViewById(R.id.llCenterImg);
            centerImg1 = (SimpleDraweeView) itemView.findViewById(R.id.ivCenterImg1);
            centerImg1.getHierarchy().setActualImageFocusPoint(focusPoint);
            centerImg2 = (SimpleDraweeView) itemView.findViewById(R.id.ivCenterImg2);
            centerImg2.getHierarchy().setActualImageFocusPoint(focusPoint);
            centerImg3 = (SimpleDraweeView) itemView.findViewById(R.id.ivCenterImg3);
            centerImg3.getHierarchy().setActualImageFocusPoint(focusPoint);

            twoImgLayout = (LinearLayout) itemView.findViewById(R.id.llTwoImg);
            leftImg = (SimpleDraweeView) itemView.findViewById(R.id.ivLeftImg);
            leftImg.getHierarchy().setActualImageFocusPoint(focusPoint);
            rightImg = (SimpleDraweeView) itemView.findViewById(R.id.ivRightImg);
            rightImg.getHierarchy().setActualImageFocusPoint(focusPoint);

            oneImgLayout = (LinearLayout) itemView.findViewById(R.id.llOneImg);
            oneImg = (SimpleDraweeView) itemView.findViewById(R.id.ivOneImg);
            oneImg.getHierarchy().setActualImageFocusPoint(focusPoint);

            bigImgLayout = (RelativeLayout) itemView.findViewById(R.id.rlBigImg);
            bigImg = (SimpleDraweeView) itemView.findViewById(R.id.ivBigImg);
            bigImg.getHierarchy().setActualImageFocusPoint(focusPoint);
            playIcon = (ImageView) itemView.findViewById(R.id.ivPlayStart);

            shareLayout = (RelativeLayout) itemView.findViewById(R.id.rlShare);
            shareImg = (SimpleDraweeView) itemView.findViewById(R.id.iv_share);
            shareTitle = (TextView) itemView.findViewById(R.id.tv_share);

            location = (TextView) itemView.findViewById(R.id.tvLocation);
            visitorCount = (TextView) itemView.findViewById(R.id.tvVisitorCount);
            commentButton = (IconButton) itemView.findViewById(R.id.btnComment);
            shareButton = (IconButton) itemView.findViewById(R.id.btnShare);
            likeButton = (IconButton) itemView.findViewById(R.id.btnLike);
            deleteButton = (IconButton) itemView.findViewById(R.id.btnDelete);
        }
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        // The casts require that the data list holds only Forum items and that holders come from
        // createBaseViewHolder below.
        bindForum((ArtlcleHolder) helper, (Forum) item);
    }

    @Override
    protected BaseViewHolder createBaseViewHolder(View view) {
        // Overridden so the library builds an ArtlcleHolder for each inflated row, which convert
        // relies on.
        return new ArtlcleHolder(view);
    }

    /**
     * Only rows currently attached as children are inspected, and each child's adapter position is
     * read as its data position.
     */
    public List<String> getCheckList() {
        List<String> resultIds = new ArrayList<>();
        int count=recyclerView.getChildCount();
        for(int i=0;i<count;i++){
            View child=recyclerView.getChildAt(i);
            CheckBox checkBox=child.findViewById(R.id.checkBox);
            // Adapter positions count header rows, so the header count is subtracted. With one
            // header, the child at adapter position 3 is data item 2. A child that is not yet laid
            // out returns NO_POSITION (-1) and is dropped by the range check.
            int position=recyclerView.getChildAdapterPosition(child)-getHeaderLayoutCount();
            if(checkBox!=null&&checkBox.isChecked()&&position>=0&&position<getData().size()){
                resultIds.add(String.valueOf(((Forum)getData().get(position)).getId()));
            }
        }
        return resultIds;
    }

    /**
     * Sets the mode for future binds and updates only the rows currently on screen, without
     * notifying the adapter. Leaving edit mode also clears each visible tick, so a later
     * getCheckList returns an empty list.
     */
    public void startEditMode(boolean isEdit) {
        editMode = isEdit;
        int count=recyclerView.getChildCount();
        for(int i=0;i<count;i++){
            CheckBox checkBox=recyclerView.getChildAt(i).findViewById(R.id.checkBox);
            if(checkBox!=null){
                if(isEdit){
                    checkBox.setVisibility(View.VISIBLE);
                }else{
                    checkBox.setVisibility(View.GONE);
                    checkBox.setChecked(false);
                }
            }
        }
    }
}
