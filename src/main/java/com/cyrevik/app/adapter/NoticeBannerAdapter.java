/*
 * Feeds a list of Comment entries to a vertical banner widget through its base adapter. The widget
 * asks getView for a row layout and then setItem to fill it with the name, the formatted time and
 * the text of one entry. The constructor rejects a null or empty list.
 */
package com.cyrevik.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.cyrevik.app.R;
import com.cyrevik.app.domain.Comment;
import com.cyrevik.app.utils.DateUtils2;
import com.cyrevik.app.widget.BaseBannerAdapter;
import com.cyrevik.app.widget.VerticalBannerView;

import java.util.List;

public class NoticeBannerAdapter extends BaseBannerAdapter<Comment> {

	private Context context;
	private List<Comment> notices;
	private String placeholder = "";

	public NoticeBannerAdapter(Context context, List<Comment> notices) {
		super(notices);
		this.context = context;
		this.notices = notices;
		// The check runs only after super(notices), so the base class has already received the
		// list when the exception is thrown.
		if (this.notices == null || this.notices.isEmpty()) {
			throw new RuntimeException("nothing to show");
		}
	}

	@Override
	public int getCount() {
		// The constructor already guarantees a non-null list, so the null branch only matters if
		// the field is cleared later.
		return notices == null ? 0 : notices.size();
	}

	@Override
	public Comment getItem(int position) {
		return notices.get(position);
	}

	@Override
	public View getView(VerticalBannerView convertView) {
		// Inflates a new layout on every call and never reuses the passed banner view.
		View contentView = LayoutInflater.from(convertView.getContext())
				.inflate(R.layout.item_sprebaner, null);
		return contentView;
	}

	@Override
	public void setItem(View contentView, Comment entity) {
		TextView nameView = (TextView) contentView.findViewById(R.id.tv_name);
		TextView timeView = (TextView) contentView.findViewById(R.id.tv_time);
		TextView contentView1 = (TextView) contentView
				.findViewById(R.id.tv_content);
		nameView.setText(entity.getName());
		timeView.setText(DateUtils2.getTime2(entity.getTime()));
		contentView1.setText(entity.getText());
	}

}
