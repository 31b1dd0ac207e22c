package com.cyrevik.app.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.cyrevik.app.R;
import com.cyrevik.app.domain.Advertising;
import com.cyrevik.app.utils.DateUtils2;
import com.cyrevik.app.utils.StringUtils;

import java.util.List;

/**
 * Adapter for the advert list of MessageListActivity: what that screen fills from getAdvertisement
 * (advertiser, picture, type, time and text). It holds the caller's list itself, so changes show
 * after notifyDataSetChanged.
 */
public class AdvertisingAdapter extends BaseAdapter {
	private Context context;
	private List<Advertising> items;

	public AdvertisingAdapter(Context context, List<Advertising> items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_advertisting, null);
			// The row layout is shared with the share-reward adverts; this list has none of those parts.
			for (int id : new int[]{R.id.checkBox, R.id.img1, R.id.img2, R.id.img3, R.id.img4, R.id.rl_2, R.id.tv_all,
					R.id.tv_gold, R.id.tv_share, R.id.tv_top, R.id.tv_visitor}) {
				convertView.findViewById(id).setVisibility(View.GONE);
			}
			holder.picture = (SimpleDraweeView) convertView.findViewById(R.id.iv_header);
			holder.name = (TextView) convertView.findViewById(R.id.tv_nick);
			holder.type = (TextView) convertView.findViewById(R.id.tv_second);
			holder.time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.content = (TextView) convertView.findViewById(R.id.tv_conent);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Advertising advert = items.get(position);
		if (!TextUtils.isEmpty(advert.getImg())) {
			holder.picture.setImageURI(Uri.parse(advert.getImg()));
		} else {
			holder.picture.setImageURI((Uri) null);
		}
		holder.name.setText(advert.getName());
		holder.type.setText(advert.getType());
		// If DateUtils2 cannot format the time, the raw time string is shown instead.
		try {
			holder.time.setText(DateUtils2.getMonth(advert.getTime()));
		} catch (Exception e) {
			holder.time.setText(advert.getTime());
		}
		holder.content.setText(StringUtils.replaceBlank(advert.getContent()));
		return convertView;
	}

	private static class ViewHolder {
		SimpleDraweeView picture;
		TextView name, type, time, content;
	}
}
