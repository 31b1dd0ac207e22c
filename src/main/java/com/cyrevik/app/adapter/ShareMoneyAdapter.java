/*
 * Renders shared posts as list rows with an avatar, nickname, time, text, an optional bottom bar,
 * a top badge, a category tag, a reach label and up to three images. getView recycles rows through
 * a holder kept as the view's tag and reads everything from one FxYibiBean per position. The reach
 * label comes from three area ids, and the images come from a semicolon-separated string.
 */
package com.cyrevik.app.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.cyrevik.app.R;
import com.cyrevik.app.bean.FxYibiBean;
import com.cyrevik.app.ui.user.FileStorage;

import java.util.ArrayList;
import java.util.List;

public class ShareMoneyAdapter extends BaseAdapter {

	private Context context;
	private List<FxYibiBean> beans = new ArrayList<FxYibiBean>();
	private FileStorage cache;

	public ShareMoneyAdapter(Context context, List<FxYibiBean> beans) {
		super();
		this.context = context;
		this.beans = beans;
		// Creates a FileStorage for a fixed directory path on external storage each time an
		// adapter is built.
		cache = new FileStorage(context, "/sdcard/cyrevik/");
	}

	@Override
	public int getCount() {
		return beans.size();
	}

	@Override
	public Object getItem(int position) {
		return beans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ShareMoneyViewHolder holder;
		if (convertView == null) {
			holder = new ShareMoneyViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_sharemoney, null);
			holder.avatar = (SimpleDraweeView) convertView
					.findViewById(R.id.iv_header);
			holder.nameView = (TextView) convertView.findViewById(R.id.tv_nick);
			holder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
			holder.contentView = (TextView) convertView
					.findViewById(R.id.tv_conent);

			holder.firstImage = (SimpleDraweeView) convertView
					.findViewById(R.id.img1);
			holder.secondImage = (SimpleDraweeView) convertView
					.findViewById(R.id.img2);
			holder.thirdImage = (SimpleDraweeView) convertView
					.findViewById(R.id.img3);
			holder.fourthImage = (SimpleDraweeView) convertView
					.findViewById(R.id.img4);

			holder.bottomLayout = (RelativeLayout) convertView
					.findViewById(R.id.rl_2);
			holder.goldView = (TextView) convertView.findViewById(R.id.tv_gold);
			holder.secondView = (TextView) convertView
					.findViewById(R.id.tv_second);
			holder.topView = (TextView) convertView.findViewById(R.id.tv_top);
			holder.scopeView = (TextView) convertView.findViewById(R.id.tv_all);
			holder.shareView = (TextView) convertView
					.findViewById(R.id.tv_share);

			convertView.setTag(holder);
		} else {
			holder = (ShareMoneyViewHolder) convertView.getTag();
		}

		FxYibiBean bean = beans.get(position);
		holder.nameView.setText(bean.getMember_name());
		holder.avatar.setImageURI(Uri.parse((bean.getMember_img())));

		String shareId = bean.getShare_id();

		// The literal-first equals is null-safe. Only status "1" shows the bottom bar, and within
		// it the remaining count is hidden when it is null.
		if ("1".equals(bean.getShare_status())) {
			holder.bottomLayout.setVisibility(View.VISIBLE);
			holder.shareView.setText(" " + bean.getShare_span() + " ");
			if (bean.getRemain_yibi_num() == null) {
				holder.goldView.setVisibility(View.GONE);
			} else {
				holder.goldView.setVisibility(View.VISIBLE);
				holder.goldView.setText("剩余" + bean.getRemain_yibi_num() + "亿币");
			}
		} else {
			holder.bottomLayout.setVisibility(View.GONE);
		}
		// The top badge shows for any non-empty value. Its text is not set here, so it comes from
		// the layout.
		if ("".equals(bean.getTop()) || bean.getTop() == null) {
			holder.topView.setVisibility(View.GONE);
		} else {
			holder.topView.setVisibility(View.VISIBLE);
		}
		if ("".equals(bean.getClass_name()) || bean.getClass_name() == null) {
			holder.secondView.setVisibility(View.GONE);
		} else {
			holder.secondView.setVisibility(View.VISIBLE);
			holder.secondView.setText(" " + bean.getClass_name() + " ");
		}
		String areapid = bean.getAreapid();
		String areacid = bean.getAreacid();
		String areaxid = bean.getAreaxid();
		// The label is chosen in order of these branches. With ids ("0","0","0") it shows the
		// national label, with ("5","0","0") the province label, and with ("5","12","0") the city
		// label. The fourth branch tests areapid three times, so ("0","12","0") hides the label.
		// ("5","12","30") reaches the county label. A null id counts as non-zero.
		if ("0".equals(areapid) && "0".equals(areacid) && "0".equals(areaxid)) {
			holder.scopeView.setVisibility(View.VISIBLE);
			holder.scopeView.setText(" 全国推广 ");
		} else if (!"0".equals(areapid) && "0".equals(areacid)
				&& "0".equals(areaxid)) {
			holder.scopeView.setVisibility(View.VISIBLE);
			holder.scopeView.setText(" 全省推广 ");
		} else if (!"0".equals(areapid) && !"0".equals(areacid)
				&& "0".equals(areaxid)) {
			holder.scopeView.setVisibility(View.VISIBLE);
			holder.scopeView.setText(" 全市推广 ");
		} else if ("0".equals(areapid) && "0".equals(areapid)
				&& "0".equals(areapid)) {
			holder.scopeView.setVisibility(View.GONE);
		} else {
			holder.scopeView.setVisibility(View.VISIBLE);
			holder.scopeView.setText(" 县区推广 ");
		}

		// A null img string throws here. split drops only trailing empty parts, so "a;;b;" yields
		// ["a","","b"] and the filter leaves [a, b].
		String[] strs = bean.getImg().split(";");
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < strs.length; i++) {
			if (!"".equals(strs[i])) {
				list.add(strs[i]);
			}
		}
		
		// One or two images both show only the first, in the fourth view. Three or more show the
		// first three in the other views, and any extras are ignored.
		switch (list.size()) {
		case 0:
			holder.firstImage.setVisibility(View.GONE);
			holder.secondImage.setVisibility(View.GONE);
			holder.thirdImage.setVisibility(View.GONE);
			holder.fourthImage.setVisibility(View.GONE);
			break;
		case 1:
			holder.secondImage.setVisibility(View.GONE);
			holder.thirdImage.setVisibility(View.GONE);
			holder.firstImage.setVisibility(View.GONE);
			holder.fourthImage.setVisibility(View.VISIBLE);
			holder.fourthImage.setImageURI(Uri.parse(list.get(0)));
			break;
		case 2:
			holder.thirdImage.setVisibility(View.GONE);
			holder.firstImage.setVisibility(View.GONE);
			holder.secondImage.setVisibility(View.GONE);
			holder.fourthImage.setVisibility(View.VISIBLE);
			holder.fourthImage.setImageURI(Uri.parse(list.get(0)));
			break;
		default:
			holder.firstImage.setVisibility(View.VISIBLE);
			holder.secondImage.setVisibility(View.VISIBLE);
			holder.thirdImage.setVisibility(View.VISIBLE);
			holder.fourthImage.setVisibility(View.GONE);
			holder.firstImage.setImageURI(Uri.parse(list.get(0)));
			holder.secondImage.setImageURI(Uri.parse(list.get(1)));
			holder.thirdImage.setImageURI(Uri.parse(list.get(2)));

			break;
		}

		holder.timeView.setText(bean.getAddtime());
		holder.contentView.setText(bean.getContent());

		return convertView;
	}

	/**
	 * Holds one reference for each view looked up once per inflated row.
	 */
	private static class ShareMoneyViewHolder {
		SimpleDraweeView avatar;
		// 昵称
		TextView nameView;
		TextView goldView;
		TextView secondView;
		// 是否是置顶
		TextView topView;

		TextView scopeView;
		TextView shareView;
		// 发布时间
		TextView timeView;
		TextView contentView;
		RelativeLayout bottomLayout;
		SimpleDraweeView firstImage;
		SimpleDraweeView secondImage;
		SimpleDraweeView thirdImage;
		SimpleDraweeView fourthImage;
	}

}
