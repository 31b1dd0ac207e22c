/*
 * Feeds an ExpandableListView with audio items grouped under titles. groups holds the group
 * titles, and children holds, at the same index, the list of ForumAudio shown under each group. A
 * child row shows the audio's title. When the item is checked, the row also shows a check mark and
 * an animation view whose AnimationDrawable background runs while the item's isPlaying flag is
 * set. Both lists come from the caller by reference, so the caller changes the shown data by
 * editing those lists and notifying the adapter.
 */
package com.cyrevik.app.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrevik.app.R;
import com.cyrevik.app.domain.ForumAudio;

import java.util.ArrayList;
import java.util.List;

public class AudioListAdapter extends BaseExpandableListAdapter {

	/**
	 * This empty list is replaced by the constructor's argument. children must have an entry at
	 * every index of groups, or getChildrenCount fails for that group.
	 */
	private List<String> groups = new ArrayList<String>();  // 组名

	private List<List<ForumAudio>> children = new ArrayList<List<ForumAudio>>();

	private Context context;

	/**
	 * Stores both lists as given: farmcircle supplies the group titles and tc the matching child
	 * lists, so the two must have the same length.
	 */
	public AudioListAdapter(Context context, List<String> farmcircle, List<List<ForumAudio>> tc) {
		super();
		this.context = context;
		this.groups = farmcircle;
		this.children = tc;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return children.get(groupPosition).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		AudioChildHolder holder;
		// Views are inflated and looked up only for a fresh row; a recycled row carries its holder
		// in its tag. That is why every branch below sets visibility both ways instead of relying
		// on the layout defaults.
		if (convertView == null) {
			holder = new AudioChildHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_audio_child, null);
			holder.titleView = (TextView) convertView.findViewById(R.id.tvTitle);
			holder.checkView = (ImageView) convertView.findViewById(R.id.ivCheck);
			holder.animView = (ImageView) convertView.findViewById(R.id.ivAnim);
			convertView.setTag(holder);
		} else {
			holder = (AudioChildHolder) convertView.getTag();
		}
		final ForumAudio audio = children.get(groupPosition).get(childPosition);
		holder.titleView.setText(audio.getTitle());
		// The cast assumes ivAnim's background in the layout is an AnimationDrawable; both
		// runnables below act on this same drawable object.
		final AnimationDrawable animation = (AnimationDrawable) holder.animView.getBackground();
		if (audio.getChecked()) {
			holder.checkView.setVisibility(View.VISIBLE);
			holder.animView.setVisibility(View.VISIBLE);
		} else {
			holder.checkView.setVisibility(View.GONE);
			holder.animView.setVisibility(View.GONE);
		}

		Runnable run_start = new Runnable() {
			@Override
			public void run() {
				animation.start();
			}
		};
		Runnable run_stop = new Runnable() {
			@Override
			public void run() {
				// Stops only when the item is not playing and the animation is actually running,
				// so rebinding an idle row does nothing.
				if (!audio.isPlaying && animation.isRunning()) {
					animation.stop();
				}
			}
		};

		// One of the two runnables runs at once on the calling thread. For example, an item that
		// is checked and playing shows a visible, running animation. An item that is neither
		// checked nor playing has the view hidden and the animation stopped.
		if (audio.isPlaying) {
			run_start.run();
		} else {
			run_stop.run();
		}
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// 子条目的个数，因为是一个集合中放着另一个集合，所以要获得父条目在集合中的位置，然后获得该集合的个数
		return children.get(groupPosition).size();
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
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		AudioGroupHolder holder;
		if (convertView == null) {
			holder = new AudioGroupHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_audio_group, null);
			holder.titleView = (TextView) convertView.findViewById(R.id.tvTitle);
			holder.countView = (TextView) convertView.findViewById(R.id.tvCount);
			holder.allowView = (ImageView) convertView.findViewById(R.id.ivAllow);
			convertView.setTag(holder);
		} else {
			holder = (AudioGroupHolder) convertView.getTag();
		}
		// The arrow icon follows isExpanded, so it flips each time the group is expanded or
		// collapsed and the list rebinds the row.
		holder.allowView.setImageResource(isExpanded ? R.drawable.icon_forum_publish_allowup : R.drawable.icon_forum_publish_allowdown);
		holder.titleView.setText(groups.get(groupPosition));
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

	/**
	 * Caches the view lookups of one group row; getGroupView stores it in the row's tag.
	 */
	class AudioGroupHolder {
		public TextView titleView;
		public TextView countView;
		public ImageView allowView;
	}

	/**
	 * Caches a child row's views so getChildView skips findViewById on recycled rows.
	 */
	class AudioChildHolder {
		public TextView titleView;
		public ImageView animView;
		public ImageView checkView;
	}
}
