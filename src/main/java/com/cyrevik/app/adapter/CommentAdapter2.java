/*
 * Feeds an ExpandableListView with comment threads: each group is a top-level comment given as a
 * JSON object, and its children are the objects in that comment's "sub" array. A parallel list of
 * Fourmss records, read at the same index as the groups, supplies like and dislike counts and the
 * users who chose them. Row views are recycled through holder objects kept in the view tags.
 * Reply, delete, like and dislike taps are routed to caller-supplied listeners, which receive the
 * group position stored as each button's tag.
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
import com.cyrevik.app.utils.StringUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class CommentAdapter2 extends BaseExpandableListAdapter{

    /**
     * Each object is read for member_name, content, head_icon, time, member_id and a "sub" array
     * of replies that have member_name and content.
     */
    private List<JSONObject> groups;
    /**
     * Indexed by group position, so it must hold at least as many entries as groups or
     * getGroupView throws.
     */
    private List<Fourmss> forums;
    private ReplyClickListener replyListener;
    private DeleteClickListener deleteListener;
    private LikeClickListener likeListener;
    private UnlikeClickListener unlikeListener;
    private OnGroupExpandedListener groupExpandedListener;
    /**
     * "0" enables the rank badges on the first ten groups; any other value hides them.
     */
    private String selection="0";
    public CommentAdapter2(List<JSONObject> groups,List<Fourmss> forums,ReplyClickListener replyListener,
                           DeleteClickListener deleteListener,LikeClickListener likeListener,UnlikeClickListener unlikeListener) {
        this.groups = groups;
        this.forums = forums;
        this.replyListener = replyListener;
        this.deleteListener = deleteListener;
        this.likeListener = likeListener;
        this.unlikeListener = unlikeListener;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Returns the raw element of the group's "sub" array at the child index.
        return groups.get(groupPosition).getJSONArray("sub").get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(final int groupPosition, int childPosition, boolean isLastChild, View convertView, final ViewGroup parent) {
        ChildViewHolder childViewHolder = null;
        // A new child row is inflated into the parent without attaching it; a recycled one already
        // carries its ChildViewHolder in the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_expand_child, parent, false);
            childViewHolder = new ChildViewHolder();
            childViewHolder.childName = (TextView) convertView.findViewById(R.id.tvchildName);
            childViewHolder.childContent = (TextView) convertView.findViewById(R.id.tvchileContent);
            childViewHolder.moreButton = (TextView) convertView.findViewById(R.id.tv_more);
            convertView.setTag(childViewHolder);
        } else {
            childViewHolder = (ChildViewHolder) convertView.getTag();
        }

        // The last visible reply row carries a link with the full reply count, not the capped one:
        // 8 replies show 5 rows and the fifth reads "查看全部8条回复". It also appears under a group with
        // 3 replies, on the third row.
        if (isLastChild) {
            childViewHolder.moreButton.setVisibility(View.VISIBLE);
            childViewHolder.moreButton.setText("查看全部" + (groups.get(groupPosition).getJSONArray("sub").size()) + "条回复");

        } else {
            childViewHolder.moreButton.setVisibility(View.GONE);

        }

        groups.get(groupPosition).getJSONArray("sub").getJSONObject(childPosition).getString("content");
        // Both the name and the content come from the reply object at the same child index.
        childViewHolder.childName.setText(groups.get(groupPosition).getJSONArray("sub").getJSONObject(childPosition).getString("member_name")+":");
        // The content is passed through StringUtils.setTextColor with the application context, and
        // its result is what the TextView shows.
        childViewHolder.childContent.setText(StringUtils.setTextColor(MYApplication.appContext,
                groups.get(groupPosition).getJSONArray("sub").getJSONObject(childPosition).getString("content")));


        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        int size;
        // At most 5 replies are listed per group; a group with 8 gets 5 children, and one with 3
        // gets 3.
        if (groups.get(groupPosition).getJSONArray("sub").size() > 5) {
            size = 5;
        } else {
            size = groups.get(groupPosition).getJSONArray("sub").size();
        }

        return size;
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
        GroupViewHolder groupViewHolder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_expand_group_normal, parent, false);
            groupViewHolder = new GroupViewHolder();
            groupViewHolder.commentLevel = (TextView) convertView.findViewById(R.id.tv_pl);
            groupViewHolder.userName = (TextView) convertView.findViewById(R.id.tvUserName);
            groupViewHolder.replyButton = (TextView) convertView.findViewById(R.id.tvReply);
            groupViewHolder.deleteButton = (TextView) convertView.findViewById(R.id.tvDelete);
            groupViewHolder.time = (TextView) convertView.findViewById(R.id.tvTime);
            groupViewHolder.content = (TextView) convertView.findViewById(R.id.tvContent);
            groupViewHolder.unlikeIcon = (IconButton) convertView.findViewById(R.id.iun_Like);
            groupViewHolder.likeIcon = (IconButton) convertView.findViewById(R.id.i_Like);
            groupViewHolder.avatar = (CircleImageView) convertView.findViewById(R.id.ivAvatar);
            convertView.setTag(groupViewHolder);

        } else {
            groupViewHolder = (GroupViewHolder) convertView.getTag();
        }
        // Every text and listener is rebound on each call because the row may have shown another
        // comment before.
        groupViewHolder.userName.setText(groups.get(groupPosition).getString("member_name")+":");
        groupViewHolder.content.setText(groups.get(groupPosition).getString("content"));
        AppConfig.imageLoader.displayImage(groups.get(groupPosition).getString("head_icon"), groupViewHolder.avatar);
        groupViewHolder.time.setText(groups.get(groupPosition).getString("time"));
        // Each button gets the shared listener plus the group position as an Integer tag; the
        // listener classes below cast that tag back, so the tag must stay an Integer.
        groupViewHolder.replyButton.setOnClickListener(replyListener);
        groupViewHolder.replyButton.setTag(groupPosition);
        groupViewHolder.deleteButton.setOnClickListener(deleteListener);
        groupViewHolder.deleteButton.setTag(groupPosition);
        groupViewHolder.likeIcon.setOnClickListener(likeListener);
        groupViewHolder.likeIcon.setTag(groupPosition);
        groupViewHolder.unlikeIcon.setOnClickListener(unlikeListener);
        groupViewHolder.unlikeIcon.setTag(groupPosition);
        // The delete button is shown only when the comment's member_id equals the current user's
        // "fxid" from UserInfoCache.
        if (groups.get(groupPosition).getString("member_id").equals(
                UserInfoCache.getInstance(MYApplication.appContext).getUserInfo("fxid"))) {
            groupViewHolder.deleteButton.setVisibility(View.VISIBLE);
        } else {
            groupViewHolder.deleteButton.setVisibility(View.GONE);

        }
        // With selection "0", groups 0 through 9 each get their own background and rank label;
        // position 10 and later, or any other selection, hide the badge.
        if ("0".equals(selection)){
            if (groupPosition==0){
                groupViewHolder.commentLevel.setVisibility(View.VISIBLE);
                groupViewHolder.commentLevel.setBackgroundResource(R.drawable.coment_background);
                groupViewHolder.commentLevel.setText("   神评   ");
            }else if (groupPosition==1){
                groupViewHolder.commentLevel.setVisibility(View.VISIBLE);
                groupViewHolder.commentLevel.setBackgroundResource(R.drawable.coment_background1);
                groupViewHolder.commentLevel.setText("    司评   ");
            }else if (groupPosition==2){
                groupViewHolder.commentLevel.setVisibility(View.VISIBLE);
                groupViewHolder.commentLevel.setBackgroundResource(R.drawable.coment_background2);
                groupViewHolder.commentLevel.setText("    军评   ");
            }else if (groupPosition==3){
                groupViewHolder.commentLevel.setVisibility(View.VISIBLE);
                groupViewHolder.commentLevel.setBackgroundResource(R.drawable.coment_background3);
                groupViewHolder.commentLevel.setText("    师评   ");
            }else if (groupPosition==4){
                groupViewHolder.commentLevel.setVisibility(View.VISIBLE);
                groupViewHolder.commentLevel.setBackgroundResource(R.drawable.coment_background4);
                groupViewHolder.commentLevel.setText("    旅评   ");
            }else if (groupPosition==5){
                groupViewHolder.commentLevel.setVisibility(View.VISIBLE);
                groupViewHolder.commentLevel.setBackgroundResource(R.drawable.coment_background5);
                groupViewHolder.commentLevel.setText("    团评   ");
            }else if (groupPosition==6){
                groupViewHolder.commentLevel.setVisibility(View.VISIBLE);
                groupViewHolder.commentLevel.setBackgroundResource(R.drawable.coment_background6);
                groupViewHolder.commentLevel.setText("    营评   ");
            }else if (groupPosition==7){
                groupViewHolder.commentLevel.setVisibility(View.VISIBLE);
                groupViewHolder.commentLevel.setBackgroundResource(R.drawable.coment_background7);
                groupViewHolder.commentLevel.setText("    连评   ");
            }else if (groupPosition==8){
                groupViewHolder.commentLevel.setVisibility(View.VISIBLE);
                groupViewHolder.commentLevel.setBackgroundResource(R.drawable.coment_background8);
                groupViewHolder.commentLevel.setText("    排评   ");
            }else if (groupPosition==9){
                groupViewHolder.commentLevel.setVisibility(View.VISIBLE);
                groupViewHolder.commentLevel.setBackgroundResource(R.drawable.coment_background9);
                groupViewHolder.commentLevel.setText("    班评   ");
            }else{
                groupViewHolder.commentLevel.setVisibility(View.GONE);

            }
        }else{
            groupViewHolder.commentLevel.setVisibility(View.GONE);
        }
        // The counts are set as the button text from the Fourmss entry at the same position as the
        // comment.
        groupViewHolder.likeIcon.setText(forums.get(groupPosition).getZans());
        groupViewHolder.unlikeIcon.setText(forums.get(groupPosition).getCais());
        // When the current user's fxid is found in the like users, the pressed icon and red text
        // are shown; otherwise, including when no like users are recorded, the normal icon and
        // light black text. Bounds are set because setCompoundDrawables draws nothing without
        // them.
        if (forums.get(groupPosition).getZan_users()!=null){
            if (forums.get(groupPosition).getZan_users().contains(
                    UserInfoCache.getInstance(MYApplication.appContext).getUserInfo("fxid"))) {
                Drawable drawable = ContextCompat.getDrawable(MYApplication.appContext, R.drawable.icon_forum_like_pressed);
                drawable.setBounds(0, 0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
                groupViewHolder.likeIcon.setCompoundDrawables(drawable, null, null, null);
                groupViewHolder.likeIcon.setTextColor(ContextCompat.getColor(MYApplication.appContext, R.color.red_color));
            } else {
                Drawable drawable = ContextCompat.getDrawable(MYApplication.appContext, R.drawable.icon_forum_like_normal);
                drawable.setBounds(0, 0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
                groupViewHolder.likeIcon.setCompoundDrawables(drawable, null, null, null);
                groupViewHolder.likeIcon.setTextColor(ContextCompat.getColor(MYApplication.appContext, R.color.text_light_black));
            }
        }else{
            Drawable drawable = ContextCompat.getDrawable(MYApplication.appContext, R.drawable.icon_forum_like_normal);
            drawable.setBounds(0, 0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
            groupViewHolder.likeIcon.setCompoundDrawables(drawable, null, null, null);
            groupViewHolder.likeIcon.setTextColor(ContextCompat.getColor(MYApplication.appContext, R.color.text_light_black));
        }


        // Same pattern for dislikes, with green text marking the current user's own dislike.
        if (forums.get(groupPosition).getCai_users()!=null){
            if (forums.get(groupPosition).getCai_users().contains(
                    UserInfoCache.getInstance(MYApplication.appContext).getUserInfo("fxid"))) {
                Drawable drawable = ContextCompat.getDrawable(MYApplication.appContext, R.drawable.icon_forum_cai_pressed);
                drawable.setBounds(0, 0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
                groupViewHolder.unlikeIcon.setCompoundDrawables(drawable, null, null, null);
                groupViewHolder.unlikeIcon.setTextColor(ContextCompat.getColor(MYApplication.appContext, R.color.text_green));
            } else {
                Drawable drawable = ContextCompat.getDrawable(MYApplication.appContext, R.drawable.icon_forum_cai_normal);
                drawable.setBounds(0, 0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
                groupViewHolder.unlikeIcon.setCompoundDrawables(drawable, null, null, null);
                groupViewHolder.unlikeIcon.setTextColor(ContextCompat.getColor(MYApplication.appContext, R.color.text_light_black));
            }
        }else{
            Drawable drawable = ContextCompat.getDrawable(MYApplication.appContext, R.drawable.icon_forum_cai_normal);
            drawable.setBounds(0, 0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
            groupViewHolder.unlikeIcon.setCompoundDrawables(drawable, null, null, null);
            groupViewHolder.unlikeIcon.setTextColor(ContextCompat.getColor(MYApplication.appContext, R.color.text_light_black));
        }


        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Reply rows report as selectable so the list's child click handling can reach them.
        return true;
    }

    /**
     * Each abstract listener turns a click into a call with the Integer position taken from the
     * clicked view's tag, so one instance serves every row.
     */
    public abstract static class ReplyClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            myOnClick((Integer) v.getTag(), v);
        }

        public abstract void myOnClick(int position, View view);
    }
    public abstract static class DeleteClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            delOnClick((Integer) v.getTag(), v);
        }

        public abstract void delOnClick(int position, View view);
    }
    public abstract static class LikeClickListener implements View.OnClickListener {
        public abstract void likeOnClick(int position, View view);

        @Override
        public void onClick(View v) {
            likeOnClick((Integer) v.getTag(), v);
        }
    }
    public abstract static class UnlikeClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            unlikeOnClick((Integer) v.getTag(), v);
        }

        public abstract void unlikeOnClick(int position, View view);


    }

    /**
     * The ExpandableListView calls this when a group opens; the position is forwarded only if a
     * listener was set.
     */
    @Override
    public void onGroupExpanded(int groupPosition) {
        if (groupExpandedListener != null) {
            groupExpandedListener.onGroupExpanded(groupPosition);
        }
    }

    @Override
    public void onGroupCollapsed(int groupPosition) {

    }

    /**
     * Optional; without it group expansion is not reported anywhere.
     */
    public void setOnGroupExpandedListener(OnGroupExpandedListener groupExpandedListener) {
        this.groupExpandedListener = groupExpandedListener;
    }
    /**
     * Caches the child views of a group row so lookups run only when the row is first inflated.
     */
    private static class GroupViewHolder {
        TextView userName;
        TextView time;
        TextView content;
        IconButton unlikeIcon;
        IconButton likeIcon;
        CircleImageView avatar;
        TextView replyButton;
        TextView deleteButton;
        TextView commentLevel;
    }

    private static class ChildViewHolder {
        TextView childName;
        TextView childContent;
        TextView moreButton;
    }
    /**
     * Changes only the badge rule used in getGroupView, so rows already shown keep their badges
     * until they are bound again.
     */
    public void setSeclection(String selection){
        this.selection = selection;
    }

}
