/*
 * Binds a two-level comment list: each group is a comment JSONObject whose "sub" array holds its
 * replies, shown as children, and forumItems is read at the same index to fill that comment's like
 * and dislike counts and button states. Reply, delete, like and dislike taps go to the four
 * abstract listener classes, which read the group position back from the clicked view's tag, set
 * during binding, and pass it to their abstract method. The current user's "fxid" from
 * UserInfoCache decides whether the delete link shows and whether each vote button is drawn
 * pressed. Group expansion is forwarded to an optional listener set after construction.
 */
package com.cyrevik.app.adapter;

import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.phillipcalvin.iconbutton.IconButton;
import com.cyrevik.app.AppConfig;
import com.cyrevik.app.MYApplication;
import com.cyrevik.app.R;
import com.cyrevik.app.domain.Fourmss;
import com.cyrevik.app.ui.user.UserInfoCache;
import com.cyrevik.app.utils.DateUtils2;
import com.cyrevik.app.utils.StringUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class CommentExpandableAdapter extends BaseExpandableListAdapter {

    /**
     * Comment objects, one per group; each must carry a "sub" array, since the child count and
     * child binding read it without a check.
     */
    private List<JSONObject> groups;
    /**
     * Read by group position in getGroupView, so it must stay index-aligned with groups and hold
     * at least as many entries.
     */
    private List<Fourmss> forumItems;
    /**
     * Optional expansion callback; it stays null until setOnGroupExpandedListener is called, and
     * onGroupExpanded checks for that.
     */
    private OnGroupExpandedListener listener;
    /**
     * One instance per action is attached to every group row, and the row is identified only by
     * the Integer tag on the clicked view.
     */
    private ReplyClickListener replyListener;
    private DeleteClickListener deleteListener;
    private LikeClickListener likeListener;
    private DislikeClickListener dislikeListener;

    /**
     * Both lists are kept by reference, so the caller's later changes appear on the next redraw
     * once the adapter is notified.
     */
    public CommentExpandableAdapter(List<JSONObject> groups, List<Fourmss> items,
                                    ReplyClickListener replyListener, DeleteClickListener delListener,
                                    LikeClickListener likeListener, DislikeClickListener dislikeListener) {

        this.groups = groups;
        this.forumItems = items;
        this.replyListener = replyListener;
        this.deleteListener = delListener;
        this.likeListener = likeListener;
        this.dislikeListener = dislikeListener;
    }



    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Child rows come straight from the group's "sub" array, the same array that
        // getChildrenCount measures, so child positions stay within its size.
        return groups.get(groupPosition).getJSONArray("sub").get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are the child's index within its group, so children of different groups share ids;
        // the list pairs them with the group id.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildHolder childHolder;

        // View-holder pattern: a fresh row is inflated and its views are looked up once, and later
        // binds reuse the holder stored in the row's tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_expandtwo_child, parent, false);
            childHolder = new ChildHolder();
            childHolder.nameView = (TextView) convertView.findViewById(R.id.tvchildName);
            childHolder.contentView = (TextView) convertView.findViewById(R.id.tvchileContent);
            convertView.setTag(childHolder);
        } else {
            childHolder = (ChildHolder) convertView.getTag();
        }

        String str = groups.get(groupPosition).getJSONArray("sub").getJSONObject(childPosition).getString("content");
        // The reply author is shown with a trailing colon, e.g. member_name "abc" appears as
        // "abc:".
        childHolder.nameView.setText(groups.get(groupPosition).getJSONArray("sub").getJSONObject(childPosition).getString("member_name")+":");
        // The reply text is passed through StringUtils.setTextColor with the application context
        // before display.
        childHolder.contentView.setText(StringUtils.setTextColor(MYApplication.appContext,groups.get(groupPosition).getJSONArray("sub").getJSONObject(childPosition).getString("content")));

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Number of replies under the comment; a group whose "sub" array is empty gets no child
        // rows.
        return groups.get(groupPosition).getJSONArray("sub").size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupHolder groupHolder;
        // Group rows use the same holder pattern, and the action views keep their own Integer
        // tags, separate from the holder stored on the row itself.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_expand_group_normal, parent, false);
            groupHolder = new GroupHolder();
            groupHolder.nameView = (TextView) convertView.findViewById(R.id.tvUserName);
            groupHolder.replyView = (TextView) convertView.findViewById(R.id.tvReply);
            groupHolder.deleteView = (TextView) convertView.findViewById(R.id.tvDelete);
            groupHolder.timeView = (TextView) convertView.findViewById(R.id.tvTime);
            groupHolder.contentView = (TextView) convertView.findViewById(R.id.tvContent);
            groupHolder.dislikeButton = (IconButton) convertView.findViewById(R.id.iun_Like);
            groupHolder.likeButton = (IconButton) convertView.findViewById(R.id.i_Like);
            groupHolder.avatarView = (CircleImageView) convertView.findViewById(R.id.ivAvatar);
            convertView.setTag(groupHolder);
        } else {
            groupHolder = (GroupHolder) convertView.getTag();
        }
        groupHolder.nameView.setText(groups.get(groupPosition).getString("member_name")+":");
        groupHolder.contentView.setText(groups.get(groupPosition).getString("content"));
        AppConfig.imageLoader.displayImage( groups.get(groupPosition).getString("head_icon"), groupHolder.avatarView);
        // The time label shows create_time as formatted by DateUtils2.getMonth.
        groupHolder.timeView.setText(DateUtils2.getMonth( groups.get(groupPosition).getString("create_time")));

        // Listeners and position tags are reset on every bind, because a recycled row still
        // carries the previous group's position; each listener's onClick casts this tag back to
        // int.
        groupHolder.replyView.setOnClickListener(replyListener);
        groupHolder.replyView.setTag(groupPosition);

        groupHolder.deleteView.setOnClickListener(deleteListener);
        groupHolder.deleteView.setTag(groupPosition);

        groupHolder.likeButton.setOnClickListener(likeListener);
        groupHolder.likeButton.setTag(groupPosition);

        groupHolder.dislikeButton.setOnClickListener(dislikeListener);
        groupHolder.dislikeButton.setTag(groupPosition);

        // Delete is offered only on the current user's own comments, where member_id equals the
        // cached "fxid"; GONE rather than INVISIBLE lets the row close the gap.
        if (groups.get(groupPosition).getString("member_id").equals(UserInfoCache.getInstance(MYApplication.appContext).getUserInfo("fxid"))){
            groupHolder.deleteView.setVisibility(View.VISIBLE);

        } else {
            groupHolder.deleteView.setVisibility(View.GONE);
        }

        // The vote counts come from forumItems at the group index, not from the comment JSON.
        groupHolder.likeButton.setText(forumItems.get(groupPosition).getZans());
        groupHolder.dislikeButton.setText(forumItems.get(groupPosition).getCais());
        // Every branch sets both the icon and the text color, so a recycled row never keeps
        // another comment's pressed look; a null getZan_users list is drawn like a list that lacks
        // the user.
        if (forumItems.get(groupPosition).getZan_users() != null) {
            if (forumItems.get(groupPosition).getZan_users().contains(UserInfoCache.getInstance(
                    MYApplication.appContext).getUserInfo("fxid"))) {
                Drawable drawable = ContextCompat.getDrawable(MYApplication.appContext,
                        R.drawable.icon_forum_like_pressed);
                // setCompoundDrawables uses the drawable's bounds as they are, so the bounds are
                // set to its minimum size first, or the icon would not show.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable
                        .getMinimumHeight());
                groupHolder.likeButton.setCompoundDrawables(drawable, null, null,
                        null);
                groupHolder.likeButton.setTextColor(ContextCompat.getColor(MYApplication.appContext,
                        R.color.red_color));
            } else {
                Drawable drawable = ContextCompat.getDrawable(MYApplication.appContext,
                        R.drawable.icon_forum_like_normal);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                groupHolder.likeButton.setCompoundDrawables(drawable, null, null,
                        null);
                groupHolder.likeButton.setTextColor(ContextCompat.getColor(MYApplication.appContext,
                        R.color.text_light_black));
            }
        } else {
            Drawable drawable = ContextCompat.getDrawable(MYApplication.appContext,
                    R.drawable.icon_forum_like_normal);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable
                    .getMinimumHeight());
            groupHolder.likeButton.setCompoundDrawables(drawable, null, null, null);
            groupHolder.likeButton.setTextColor(ContextCompat.getColor(MYApplication.appContext,
                    R.color.text_light_black));
        }

        // Dislike follows the same rules as like, reading getCai_users, with green text when the
        // current user is in the list.
        if (forumItems.get(groupPosition).getCai_users() != null) {
            if (forumItems.get(groupPosition).getCai_users()
                    .contains(UserInfoCache.getInstance(MYApplication.appContext)
                            .getUserInfo("fxid"))) {
                Drawable drawable = ContextCompat.getDrawable(MYApplication.appContext,
                        R.drawable.icon_forum_cai_pressed);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable
                        .getMinimumHeight());
                groupHolder.dislikeButton.setCompoundDrawables(drawable, null, null,
                        null);
                groupHolder.dislikeButton.setTextColor(ContextCompat.getColor(MYApplication.appContext,
                        R.color.text_green));
            } else {
                Drawable drawable = ContextCompat.getDrawable(MYApplication.appContext,
                        R.drawable.icon_forum_cai_normal);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                groupHolder.dislikeButton.setCompoundDrawables(drawable, null, null,
                        null);
                groupHolder.dislikeButton.setTextColor(ContextCompat.getColor(MYApplication.appContext,
                        R.color.text_light_black));
            }
        } else {
            Drawable drawable = ContextCompat.getDrawable(MYApplication.appContext,
                    R.drawable.icon_forum_cai_normal);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            groupHolder.dislikeButton.setCompoundDrawables(drawable, null, null, null);
            groupHolder.dislikeButton.setTextColor(ContextCompat.getColor(MYApplication.appContext,
                    R.color.text_light_black));
        }


        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public void onGroupCollapsed(int groupPosition) {
    }

    @Override
    public void onGroupExpanded(int groupPosition) {
        // Only expansion is forwarded; collapsing does nothing because onGroupCollapsed is empty.
        if (null != listener) {
            listener.onGroupExpanded(groupPosition);
        }
    }

    /**
     * Child-row views cached in the row's tag.
     */
    private static class ChildHolder {
        TextView nameView;
        TextView contentView;
    }

    private static class GroupHolder {
        TextView nameView;
        TextView contentView;
        TextView timeView;
        TextView replyView;
        TextView deleteView;
        IconButton likeButton;
        IconButton dislikeButton;
        CircleImageView avatarView;
    }

    /**
     * Subclasses implement myOnClick; the clicked view must carry an Integer tag, as getGroupView
     * sets, or the cast fails.
     */
    public abstract static class ReplyClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            myOnClick((Integer) v.getTag(), v);
        }

        public abstract void myOnClick(int position, View v);
    }

    /**
     * Same tag-to-position dispatch as ReplyClickListener, forwarding to delOnClick.
     */
    public abstract static class DeleteClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            delOnClick((Integer) v.getTag(), v);
        }

        public abstract void delOnClick(int position, View v);
    }

    /**
     * Same tag-to-position dispatch, forwarding to likeOnClick.
     */
    public abstract static class LikeClickListener implements View.OnClickListener {
        public abstract void likeOnClick(int position, View v);

        @Override
        public void onClick(View v) {
            likeOnClick((Integer) v.getTag(), v);
        }
    }

    /**
     * Same tag-to-position dispatch, forwarding to unlikeOnClick.
     */
    public abstract static class DislikeClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            unlikeOnClick((Integer) v.getTag(), v);
        }

        public abstract void unlikeOnClick(int position, View v);
    }

    /**
     * Not part of the constructor; set it before groups are expanded to receive onGroupExpanded
     * calls.
     */
    public void setOnGroupExpandedListener(OnGroupExpandedListener listener) {
        this.listener = listener;
    }

}
