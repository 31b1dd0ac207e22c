/*
 * Binds a two-level comment list: each group is a JSON comment object, and its children are the
 * entries of that object's "sub" array, of which at most five are shown. A parallel list of
 * Fourmss records, read at the same group position, supplies like and dislike counts and the users
 * who pressed them, which decide the icons and colours. The reply, delete, like and dislike
 * buttons each store their group position in the view tag and share one listener per button type.
 * The nested abstract listener classes read that tag back and pass it on as the position. A
 * selection value of "0" turns on rank labels for the first ten groups.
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

public class CommentListAdapter extends BaseExpandableListAdapter {

	/**
	 * Each element is one comment. getGroupView reads member_name, content, head_icon, create_time
	 * and member_id from it, and the "sub" array holds its replies.
	 */
	private List<JSONObject> items;
	/**
	 * Indexed by group position like items, so when it is non-empty it needs at least as many
	 * entries as items has.
	 */
	private List<Fourmss> forumList;
	private ReplyClickListener myClickListener;
	private DeleteClickListener delListener;
	/**
	 * Not set by the constructor. It stays null, and expansion is not forwarded, until
	 * setOnGroupExpandedListener is called.
	 */
	private OnGroupExpandedListener expandListener;
	private LikeClickListener likeListener;
	private UnlikeClickListener unlikeListener;
	/**
	 * Only "0" turns on the rank labels in getGroupView; any other value hides them.
	 */
	private  String selection="0";

	/**
	 * Affects only later binds. Rows already on screen keep their label until they are bound
	 * again.
	 */
	public void setSeclection(String selection){
		this.selection = selection;
	}
	public CommentListAdapter(List<JSONObject> items,List<Fourmss> forumList,ReplyClickListener myClickListener,DeleteClickListener delListener,LikeClickListener likeListener,UnlikeClickListener unlikeListener) {
		this.items = items;
		this.forumList = forumList;
		this.myClickListener = myClickListener;
		this.delListener = delListener;
		this.likeListener = likeListener;
		this.unlikeListener = unlikeListener;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Returns the element of the "sub" array itself, the same object getChildView reads its
		// fields from.
		return items.get(groupPosition).getJSONArray("sub").get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
		ChildViewHolder holder;
		if (convertView == null) {
			// Inflating with the parent and attachToRoot false applies the item layout's params
			// without adding the view to the list.
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_expand_child, parent, false);
			holder = new ChildViewHolder();
			holder.memberName = (TextView) convertView.findViewById(R.id.tvchildName);
			holder.content = (TextView) convertView.findViewById(R.id.tvchileContent);
			holder.moreLabel = (TextView) convertView.findViewById(R.id.tv_more);
			convertView.setTag(holder);
		} else {
			holder = (ChildViewHolder) convertView.getTag();
		}
		try {
			// The last visible child carries a label with the full size of "sub", not the capped
			// count. With 8 replies, child 4 shows 8; with 3 replies, child 2 shows 3.
			if (isLastChild) {
				holder.moreLabel.setVisibility(View.VISIBLE);
				holder.moreLabel.setText("查看全部" +items.get(groupPosition).getJSONArray("sub").size()+ "条回复");
			} else {
				holder.moreLabel.setVisibility(View.GONE);
			}
			String content = items.get(groupPosition).getJSONArray("sub").getJSONObject(childPosition).getString("content");

			holder.memberName.setText(items.get(groupPosition).getJSONArray("sub").getJSONObject(childPosition).getString("member_name")+":");
			// The member name gets a trailing colon, and the reply text is passed through
			// StringUtils.setTextColor with the application context instead of being set directly.
			holder.content.setText(StringUtils.setTextColor(MYApplication.appContext,items.get(groupPosition).getJSONArray("sub").getJSONObject(childPosition).getString("content")));

		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Caps visible replies at five: a "sub" of 8 yields 5, and a "sub" of 3 yields 3. Child
		// positions passed to getChild and getChildView stay below this count.
		return  items.get(groupPosition).getJSONArray("sub").size()>5?5:items.get(groupPosition).getJSONArray("sub").size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return items.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return items.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		GroupViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_expand_group_normal, parent, false);
			holder = new GroupViewHolder();
			holder.plLabel = (TextView) convertView.findViewById(R.id.tv_pl);
			holder.userName = (TextView) convertView.findViewById(R.id.tvUserName);
			holder.replyButton = (TextView) convertView.findViewById(R.id.tvReply);
			holder.deleteButton = (TextView) convertView.findViewById(R.id.tvDelete);
			holder.time = (TextView) convertView.findViewById(R.id.tvTime);
			holder.contentText = (TextView) convertView.findViewById(R.id.tvContent);
			holder.unlikeButton = (IconButton) convertView.findViewById(R.id.iun_Like);
			holder.likeButton = (IconButton) convertView.findViewById(R.id.i_Like);
			holder.avatar = (CircleImageView) convertView.findViewById(R.id.ivAvatar);
			convertView.setTag(holder);
		} else {
			holder = (GroupViewHolder) convertView.getTag();
		}
		// An exception from any field stops the rest of this bind and is printed, so the row's
		// later views keep what the recycled view last showed.
		try {
			holder.userName.setText(items.get(groupPosition).getString("member_name")+":");
			holder.contentText.setText(items.get(groupPosition).getString("content"));
			AppConfig.imageLoader.displayImage(items.get(groupPosition).getString("head_icon"), holder.avatar);
			holder.time.setText(DateUtils2.getDate2(items.get(groupPosition).getString("create_time")));
			// Tags are rewritten on every bind, so a recycled row's buttons report the group now
			// shown. The listener classes below unbox this tag as the position.
			holder.replyButton.setOnClickListener(myClickListener);
			holder.replyButton.setTag(groupPosition);
			holder.deleteButton.setOnClickListener(delListener);
			holder.deleteButton.setTag(groupPosition);
			holder.likeButton.setOnClickListener(likeListener);
			holder.likeButton.setTag(groupPosition);
			holder.unlikeButton.setOnClickListener(unlikeListener);
			holder.unlikeButton.setTag(groupPosition);
			// The delete button shows only on the current user's own comments, found by comparing
			// member_id with the cached "fxid" value.
			if(items.get(groupPosition).getString("member_id").equals(UserInfoCache.getInstance(MYApplication.appContext).getUserInfo("fxid"))){
				holder.deleteButton.setVisibility(View.VISIBLE);
			}else {
				holder.deleteButton.setVisibility(View.GONE);
			}
				// Positions 0 to 9 each get their own background drawable and label text. Later
				// positions, and every position when selection is not "0", hide the label so a
				// recycled view does not keep an old one.
				if("0".equals(selection)) {
					if (groupPosition == 0) {
						holder.plLabel.setVisibility(View.VISIBLE);
						holder.plLabel.setBackgroundResource(R.drawable.coment_background);
						holder.plLabel.setText("   神评   ");
					} else if (groupPosition == 1) {
						holder.plLabel.setVisibility(View.VISIBLE);
						holder.plLabel.setBackgroundResource(R.drawable.coment_background1);
						holder.plLabel.setText("    司评   ");
					} else if (groupPosition == 2) {
						holder.plLabel.setVisibility(View.VISIBLE);
						holder.plLabel.setBackgroundResource(R.drawable.coment_background2);
						holder.plLabel.setText("    军评   ");
					} else if (groupPosition == 3) {
						holder.plLabel.setVisibility(View.VISIBLE);
						holder.plLabel.setBackgroundResource(R.drawable.coment_background3);
						holder.plLabel.setText("    师评   ");
					} else if (groupPosition == 4) {
						holder.plLabel.setVisibility(View.VISIBLE);
						holder.plLabel.setBackgroundResource(R.drawable.coment_background4);
						holder.plLabel.setText("    旅评   ");
					} else if (groupPosition == 5) {
						holder.plLabel.setVisibility(View.VISIBLE);
						holder.plLabel.setBackgroundResource(R.drawable.coment_background5);
						holder.plLabel.setText("    团评   ");
					} else if (groupPosition == 6) {
						holder.plLabel.setVisibility(View.VISIBLE);
						holder.plLabel.setBackgroundResource(R.drawable.coment_background6);
						holder.plLabel.setText("    营评   ");
					} else if (groupPosition == 7) {
						holder.plLabel.setVisibility(View.VISIBLE);
						holder.plLabel.setBackgroundResource(R.drawable.coment_background7);
						holder.plLabel.setText("    连评   ");
					} else if (groupPosition == 8) {
						holder.plLabel.setVisibility(View.VISIBLE);
						holder.plLabel.setBackgroundResource(R.drawable.coment_background8);
						holder.plLabel.setText("    排评   ");
					} else if (groupPosition == 9) {
						holder.plLabel.setVisibility(View.VISIBLE);
						holder.plLabel.setBackgroundResource(R.drawable.coment_background9);
						holder.plLabel.setText("    班评   ");
					}else{
						holder.plLabel.setVisibility(View.GONE);
					}
				}else{
					holder.plLabel.setVisibility(View.GONE);
				}
				// When forumList is null or empty this block is skipped, and the like and dislike
				// buttons keep the text, icon and colour the recycled view last had.
				if (forumList != null && forumList.size() != 0) {
					holder.likeButton.setText(forumList.get(groupPosition).getZans());
					holder.unlikeButton.setText(forumList.get(groupPosition).getCais());
					Drawable Drawable;
					// The like button gets the pressed icon and red text when zan_users contains
					// the current "fxid". A null zan_users counts as not pressed.
					if (forumList.get(groupPosition).getZan_users() != null) {
						if (forumList.get(groupPosition).getZan_users().contains(UserInfoCache.getInstance(MYApplication.appContext).getUserInfo("fxid"))) {
							Drawable = ContextCompat.getDrawable(MYApplication.appContext, R.drawable.icon_forum_like_pressed);
							// setCompoundDrawables draws with the drawable's own bounds, so the
							// bounds are first set to its minimum size; without them the icon
							// would have zero size.
							Drawable.setBounds(0, 0, Drawable.getMinimumWidth(), Drawable.getMinimumHeight());
							holder.likeButton.setCompoundDrawables(Drawable, null, null, null);
							holder.likeButton.setTextColor(ContextCompat.getColor(MYApplication.appContext, R.color.red_color));
						} else {
							Drawable = ContextCompat.getDrawable(MYApplication.appContext, R.drawable.icon_forum_like_normal);
							Drawable.setBounds(0, 0, Drawable.getMinimumWidth(), Drawable.getMinimumHeight());
							holder.likeButton.setCompoundDrawables(Drawable, null, null, null);
							holder.likeButton.setTextColor(ContextCompat.getColor(MYApplication.appContext, R.color.text_light_black));
						}
					} else {
						Drawable = ContextCompat.getDrawable(MYApplication.appContext, R.drawable.icon_forum_like_normal);
						Drawable.setBounds(0, 0, Drawable.getMinimumWidth(), Drawable.getMinimumHeight());
						holder.likeButton.setCompoundDrawables(Drawable, null, null, null);
						holder.likeButton.setTextColor(ContextCompat.getColor(MYApplication.appContext, R.color.text_light_black));
					}
					// Makes the same choice for dislikes, using cai_users, the cai icons and green
					// text for the pressed state.
					if (forumList.get(groupPosition).getCai_users() != null) {
						if (forumList.get(groupPosition).getCai_users().contains(UserInfoCache.getInstance(MYApplication.appContext).getUserInfo("fxid"))) {
							Drawable = ContextCompat.getDrawable(MYApplication.appContext, R.drawable.icon_forum_cai_pressed);
							Drawable.setBounds(0, 0, Drawable.getMinimumWidth(), Drawable.getMinimumHeight());
							holder.unlikeButton.setCompoundDrawables(Drawable, null, null, null);
							holder.unlikeButton.setTextColor(ContextCompat.getColor(MYApplication.appContext, R.color.text_green));
						} else {
							Drawable = ContextCompat.getDrawable(MYApplication.appContext, R.drawable.icon_forum_cai_normal);
							Drawable.setBounds(0, 0, Drawable.getMinimumWidth(), Drawable.getMinimumHeight());
							holder.unlikeButton.setCompoundDrawables(Drawable, null, null, null);
							holder.unlikeButton.setTextColor(ContextCompat.getColor(MYApplication.appContext, R.color.text_light_black));
						}
					} else {
						Drawable = ContextCompat.getDrawable(MYApplication.appContext, R.drawable.icon_forum_cai_normal);
						Drawable.setBounds(0, 0, Drawable.getMinimumWidth(), Drawable.getMinimumHeight());
						holder.unlikeButton.setCompoundDrawables(Drawable, null, null, null);
						holder.unlikeButton.setTextColor(ContextCompat.getColor(MYApplication.appContext, R.color.text_light_black));
					}

			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are plain positions, so they shift whenever comments are inserted or removed.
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
		// Forwards expansion to the external listener when one is set; collapse is not forwarded.
		if (expandListener != null) {
			expandListener.onGroupExpanded(groupPosition);
		}
	}

	public void setOnGroupExpandedListener(OnGroupExpandedListener listener) {
		expandListener = listener;
	}

	/**
	 * Caches the group row's views so findViewById runs only when a row is first inflated.
	 */
	private static class GroupViewHolder {
		TextView userName;
		TextView time;
		TextView replyButton;
		TextView deleteButton;
		TextView contentText;
		TextView plLabel;
		IconButton likeButton;
		IconButton unlikeButton;
		CircleImageView avatar;
	}

	private static class ChildViewHolder {
		TextView moreLabel;
		TextView memberName;
		TextView content;
	}

	/**
	 * 点赞的按钮点击
	 *
	 */
	public static abstract class LikeClickListener implements
			View.OnClickListener {
		/**
		 * Receives the group position read from the clicked view's tag. The view must carry an
		 * Integer tag, as getGroupView sets, or the cast and unboxing in onClick fail.
		 */
		public abstract void likeOnClick(int position, View v);

		@Override
		public void onClick(View v) {
			likeOnClick((Integer) v.getTag(), v);
		}
	}
	/**
	 * 踩的按钮点击
	 *
	 */
	public static abstract class UnlikeClickListener implements
			View.OnClickListener {
		/**
		 * Same tag contract as the like listener, applied to the dislike button's group position.
		 */
		public abstract void unlikeOnClick(int position, View v);

		@Override
		public void onClick(View v) {
			unlikeOnClick((Integer) v.getTag(), v);
		}
	}

	/**
	 * 回复按钮点击
	 *
	 */
	public static abstract class ReplyClickListener implements
			View.OnClickListener {
		/**
		 * Called with the group index of the comment whose reply button was tapped.
		 */
		public abstract void myOnClick(int position, View v);

		@Override
		public void onClick(View v) {
			myOnClick((Integer) v.getTag(), v);
		}
	}

	/**
	 * 删除按钮点击
	 *
	 */
	public static abstract class DeleteClickListener implements
			View.OnClickListener {
		/**
		 * Called with the group index of the comment whose delete button was tapped. That button
		 * is visible only on the current user's own comments.
		 */
		public abstract void delOnClick(int position, View v);

		@Override
		public void onClick(View v) {
			delOnClick((Integer) v.getTag(), v);
		}
	}
}
