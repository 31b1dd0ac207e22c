/*
 * Drives an ExpandableListView of forum comments. Each group is a comment JSON object, and its
 * children come from that object's 'sub' array of replies. Group rows show author, content,
 * avatar, time and like/unlike counts. They tag four buttons with the group position and route
 * taps through four abstract listener classes that turn the tag back into a position. Counts and
 * pressed states come from forumItems, read at the same index as comments. The current user's
 * 'fxid' decides both whether delete is shown and whether each icon appears pressed. When
 * selection is "0", the first ten comments get rank labels.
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
import com.cyrevik.app.AppImageHolder;
import com.cyrevik.app.MYApplication;
import com.cyrevik.app.R;
import com.cyrevik.app.domain.Fourmss;
import com.cyrevik.app.ui.user.UserInfoCache;
import com.cyrevik.app.utils.DateUtils2;
import com.cyrevik.app.utils.StringUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

/**
 * 评论适配器
 */
public class ForumCommentAdapter extends BaseExpandableListAdapter {

	/**
	 * Any value other than "0" hides the rank labels; only setSeclection changes it.
	 */
	private	String selection="0";
	private List<JSONObject> comments;    // 论坛评论数据
	/**
	 * Indexed by group position in parallel with comments. It may be null or empty, in which case
	 * getGroupView returns before setting counts and icons.
	 */
	private List<Fourmss> forumItems;   // 评论的赞踩数据
	/**
	 * Set only through setOnGroupExpandedListener; onGroupExpanded forwards to it when present.
	 */
	private OnGroupExpandedListener groupExpandListener;  // 评论展开监听器
	private ReplyClickListener replyListener;  // 回复点击监听器
	private DeleteClickListener deleteListener;  // 删除评论点击监听器
	private LikeClickListener likeListener;  // 评论点赞监听器
	private UnlikeClickListener unlikeListener; // 评论踩监听器
	/**
	 * Both lists are kept by reference. Each of the four listeners is attached to the matching
	 * button of every group row, so one instance serves the whole list.
	 */
	public ForumCommentAdapter(List<JSONObject> comments,
							   List<Fourmss> forumItems,
	                           ReplyClickListener replyListener,
	                           DeleteClickListener deleteListener,
	                           LikeClickListener likeListener,
	                           UnlikeClickListener unlikeListener) {
		super();
		this.comments = comments;
		this.forumItems = forumItems;
		this.replyListener = replyListener;
		this.deleteListener = deleteListener;
		this.likeListener = likeListener;
		this.unlikeListener = unlikeListener;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Returns the raw element of the 'sub' array. A comment without 'sub' makes getJSONArray
		// return null, and this method, getChildrenCount and getChildView then throw.
		return comments.get(groupPosition).getJSONArray("sub").get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		ChildViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.item_expand_child, parent, false);
			holder = new ChildViewHolder();
			holder.childName=(TextView) convertView.findViewById(R.id.tvchildName);
			holder.childContent=(TextView) convertView.findViewById(R.id.tvchileContent);
			holder.moreView = (TextView) convertView.findViewById(R.id.tv_more);
			convertView.setTag(holder);
		} else {
			holder = (ChildViewHolder) convertView.getTag();
		}
		if (isLastChild) {
			holder.moreView.setVisibility(View.GONE);
		} else {
			holder.moreView.setVisibility(View.GONE);
		}
		comments.get(groupPosition).getJSONArray("sub").getJSONObject(childPosition).getString("content");
		// A reply row shows the replier's name followed by a colon. Its content is passed through
		// StringUtils.setTextColor with the application context before display.
		holder.childName.setText(comments.get(groupPosition).getJSONArray("sub").getJSONObject(childPosition).getString("member_name")+":");
		holder.childContent.setText(StringUtils.setTextColor(MYApplication.appContext,comments.get(groupPosition).getJSONArray("sub").getJSONObject(childPosition).getString("content")));
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return comments.get(groupPosition).getJSONArray("sub").size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return comments.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return comments.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		GroupViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.item_expand_group_normal, parent, false);
			holder = new GroupViewHolder();
			holder.tagView=(TextView) convertView.findViewById(R.id.tv_pl);
			holder.userName = (TextView) convertView.findViewById(R.id.tvUserName);
			holder.replyView = (TextView) convertView.findViewById(R.id.tvReply);
			holder.deleteView = (TextView) convertView.findViewById(R.id.tvDelete);
			holder.timeView = (TextView) convertView.findViewById(R.id.tvTime);
			holder.contentView = (TextView) convertView.findViewById(R.id.tvContent);
			holder.unlikeButton = (IconButton) convertView.findViewById(R.id.iun_Like);
			holder.likeButton = (IconButton) convertView.findViewById(R.id.i_Like);
			holder.avatarView = (CircleImageView) convertView.findViewById(R.id.ivAvatar);
			convertView.setTag(holder);
		} else {
			holder = (GroupViewHolder) convertView.getTag();
		}
		holder.userName.setText(comments.get(groupPosition).getString("member_name")+":");
		holder.contentView.setText(comments.get(groupPosition).getString("content"));
		// Avatar loading is handed to the shared imageLoader with the comment's 'head_icon' value
		// as the image address.
		AppImageHolder.imageLoader.displayImage(comments.get(groupPosition).getString("head_icon"), holder.avatarView);
		holder.timeView.setText(DateUtils2.getDate2(comments.get(groupPosition).getString("create_time")));
		// Each button gets its group position as tag so the shared listener can tell which comment
		// was tapped. The tag is set on every bind because rows are recycled across positions.
		holder.replyView.setOnClickListener(replyListener);
		holder.replyView.setTag(groupPosition);
		holder.deleteView.setOnClickListener(deleteListener);
		holder.deleteView.setTag(groupPosition);
		holder.likeButton.setOnClickListener(likeListener);
		holder.likeButton.setTag(groupPosition);
		holder.unlikeButton.setOnClickListener(unlikeListener);
		holder.unlikeButton.setTag(groupPosition);
		// Delete is shown only on comments whose member_id equals the cached 'fxid' of the current
		// user. A comment without member_id makes equals throw.
		if(comments.get(groupPosition).getString("member_id").equals(UserInfoCache.getInstance(MYApplication.appContext).getUserInfo("fxid"))){
			holder.deleteView.setVisibility(View.VISIBLE);
		}else{
			holder.deleteView.setVisibility(View.GONE);
		}
		//设置抢先评论标题的显示或隐藏
		if("0".equals(selection)){
			// Positions 0 through 9 each get their own background and label text, and position 10
			// onward hides the tag. For example, group 2 shows the coment_background2 style with
			// the third label.
			if(groupPosition==0){
				holder.tagView.setVisibility(View.VISIBLE);
				holder.tagView.setBackgroundResource(R.drawable.coment_background);
				holder.tagView.setText("   神评   ");
			}else if(groupPosition==1) {
				holder.tagView.setVisibility(View.VISIBLE);
				holder.tagView.setBackgroundResource(R.drawable.coment_background1);
				holder.tagView.setText("    司评   ");
			}else if(groupPosition==2) {
				holder.tagView.setVisibility(View.VISIBLE);
				holder.tagView.setBackgroundResource(R.drawable.coment_background2);
				holder.tagView.setText("    军评   ");
			}else if(groupPosition==3) {
				holder.tagView.setVisibility(View.VISIBLE);
				holder.tagView.setBackgroundResource(R.drawable.coment_background3);
				holder.tagView.setText("    师评   ");
			}else if(groupPosition==4) {
				holder.tagView.setVisibility(View.VISIBLE);
				holder.tagView.setBackgroundResource(R.drawable.coment_background4);
				holder.tagView.setText("    旅评   ");
			}else if(groupPosition==5) {
				holder.tagView.setVisibility(View.VISIBLE);
				holder.tagView.setBackgroundResource(R.drawable.coment_background5);
				holder.tagView.setText("    团评   ");
			}else if(groupPosition==6) {
				holder.tagView.setVisibility(View.VISIBLE);
				holder.tagView.setBackgroundResource(R.drawable.coment_background6);
				holder.tagView.setText("    营评   ");
			}else if(groupPosition==7) {
				holder.tagView.setVisibility(View.VISIBLE);
				holder.tagView.setBackgroundResource(R.drawable.coment_background7);
				holder.tagView.setText("    连评   ");
			}else if(groupPosition==8) {
				holder.tagView.setVisibility(View.VISIBLE);
				holder.tagView.setBackgroundResource(R.drawable.coment_background8);
				holder.tagView.setText("    排评   ");
			}else if(groupPosition==9) {
				holder.tagView.setVisibility(View.VISIBLE);
				holder.tagView.setBackgroundResource(R.drawable.coment_background9);
				holder.tagView.setText("    班评   ");
			}else{
				holder.tagView.setVisibility(View.GONE);
			}
		}else{
			// The tag is hidden explicitly because a recycled row may still show a label from
			// another position.
			holder.tagView.setVisibility(View.GONE);
		}


		// 点赞和踩显示
		if (forumItems == null || forumItems.size() == 0) return convertView;
		// forumItems must have an entry for every comment position shown, or get throws.
		holder.likeButton.setText(forumItems.get(groupPosition).getZans());
		holder.unlikeButton.setText(forumItems.get(groupPosition).getCais());
		// The like icon shows as pressed, with red text, only when the zan user list contains the
		// current fxid. The two other paths restore the normal icon so a recycled row never keeps
		// an old pressed state.
		if (forumItems.get(groupPosition).getZan_users() != null) {
			if (forumItems.get(groupPosition).getZan_users().contains(UserInfoCache.getInstance(MYApplication.appContext).getUserInfo("fxid"))) {
				Drawable drawable = ContextCompat.getDrawable(MYApplication.appContext, R.drawable.icon_forum_like_pressed);
				// setCompoundDrawables draws nothing without bounds, so the drawable is sized to
				// its own minimum width and height first.
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				holder.likeButton.setCompoundDrawables(drawable,null,null,null);
				holder.likeButton.setTextColor(ContextCompat.getColor(MYApplication.appContext, R.color.red_color));
			} else {
				Drawable drawable = ContextCompat.getDrawable(MYApplication.appContext, R.drawable.icon_forum_like_normal);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				holder.likeButton.setCompoundDrawables(drawable,null,null,null);
				holder.likeButton.setTextColor(ContextCompat.getColor(MYApplication.appContext, R.color.text_light_black));
			}
		} else {
			Drawable drawable = ContextCompat.getDrawable(MYApplication.appContext, R.drawable.icon_forum_like_normal);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			holder.likeButton.setCompoundDrawables(drawable,null,null,null);
			holder.likeButton.setTextColor(ContextCompat.getColor(MYApplication.appContext, R.color.text_light_black));
		}
		// The same three-way choice for the unlike button, using the cai user list and the green
		// pressed colour.
		if (forumItems.get(groupPosition).getCai_users() != null) {
			if (forumItems.get(groupPosition).getCai_users().contains(UserInfoCache.getInstance(MYApplication.appContext).getUserInfo("fxid"))) {
				Drawable drawable = ContextCompat.getDrawable(MYApplication.appContext, R.drawable.icon_forum_cai_pressed);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				holder.unlikeButton.setCompoundDrawables(drawable,null,null,null);
				holder.unlikeButton.setTextColor(ContextCompat.getColor(MYApplication.appContext, R.color.text_green));
			} else {
				Drawable drawable = ContextCompat.getDrawable(MYApplication.appContext, R.drawable.icon_forum_cai_normal);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				holder.unlikeButton.setCompoundDrawables(drawable,null,null,null);
				holder.unlikeButton.setTextColor(ContextCompat.getColor(MYApplication.appContext, R.color.text_light_black));
			}
		} else {
			Drawable drawable = ContextCompat.getDrawable(MYApplication.appContext, R.drawable.icon_forum_cai_normal);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			holder.unlikeButton.setCompoundDrawables(drawable,null,null,null);
			holder.unlikeButton.setTextColor(ContextCompat.getColor(MYApplication.appContext, R.color.text_light_black));
		}
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are plain positions, so they are reported as not stable.
		return false;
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
		// Expansion is forwarded only when a listener was registered; collapse does nothing.
		if (groupExpandListener != null) {
			groupExpandListener.onGroupExpanded(groupPosition);
		}
	}

	private static class GroupViewHolder {
		CircleImageView avatarView;
		TextView tagView;
		TextView userName;
		IconButton likeButton;
		IconButton unlikeButton;
		TextView replyView;
		TextView deleteView;
		TextView timeView;
		TextView contentView;

	}

	private static class ChildViewHolder {
		TextView childName;
		TextView childContent;
		TextView moreView;
	}

	public void setOnGroupExpandedListener(OnGroupExpandedListener listener) {
		groupExpandListener = listener;
	}

	/**
	 * Subclasses receive the group position read back from the tag set in getGroupView. A view
	 * without an Integer tag fails the cast.
	 */
	public abstract static class ReplyClickListener implements View.OnClickListener {
		public abstract void myOnClick(int position, View v);

		@Override
		public void onClick(View v) {
			myOnClick((Integer) v.getTag(), v);
		}
	}

	/**
	 * The same tag-to-position bridge, for delete taps.
	 */
	public abstract static class DeleteClickListener implements View.OnClickListener {
		public abstract void delOnClick(int position, View v);

		@Override
		public void onClick(View v) {
			delOnClick((Integer) v.getTag(), v);
		}
	}

	/**
	 * The same tag-to-position bridge, for like taps.
	 */
	public abstract static class LikeClickListener implements View.OnClickListener {
		public abstract void likeOnClick(int position, View v);

		@Override
		public void onClick(View v) {
			likeOnClick((Integer) v.getTag(), v);
		}
	}

	/**
	 * The same tag-to-position bridge, for unlike taps.
	 */
	public abstract static class UnlikeClickListener implements View.OnClickListener {
		public abstract void unlikeOnClick(int position, View v);

		@Override
		public void onClick(View v) {
			unlikeOnClick((Integer) v.getTag(), v);
		}
	}
	/**
	 * Pass "0" to show rank labels; the change appears once the list is redrawn.
	 */
	public void setSeclection(String seclectiont){
		selection=seclectiont;
	}
}
