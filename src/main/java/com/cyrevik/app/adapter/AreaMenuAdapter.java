/*
 * Supplies the rows of a region picker menu from a list of RegionEntry. Each row is freshly
 * inflated, styled with the adapter's text size and colour, and labelled according to the region's
 * depth. The row at selectIndex gets a check icon when showCheck is on. The setters only change
 * fields, so they take effect on the next getView, after the caller refreshes the list.
 */
package com.cyrevik.app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrevik.app.R;
import com.cyrevik.app.db.AreaInfoDao;
import com.cyrevik.app.db.DbManager;
import com.cyrevik.app.domain.RegionEntry;

import java.util.List;

public class AreaMenuAdapter extends BaseAdapter {

	// 正常字体颜色
	private int textColor;
	// 正常下字体大小
	private int textSize;
	// 正常下菜单集合
	private List<RegionEntry> items;
	/**
	 * showCheck, checkIcon and selectIndex start as false, 0 and 0, so no check mark is drawn
	 * until setShowCheck(true) is called.
	 */
	private boolean showCheck;
	private int checkIcon;
	private int selectIndex;
	private Context context;

	public AreaMenuAdapter(Context context, List<RegionEntry> items) {
		this.context = context;
		this.textColor = Color.BLACK;
		this.textSize = 15;
		this.items= items;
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
		// A new row is inflated on every call, so a check icon can never carry over from another
		// position; each row starts with the layout's own visibility for the icon.
		convertView = LayoutInflater.from(context).inflate(
				R.layout.menu_list_item, parent, false);
		TextView title = (TextView) convertView
				.findViewById(R.id.tv_menu_item);
		RegionEntry entry= items.get(position);
		title.setTextSize(textSize);
		title.setTextColor(textColor);
		// Depths "1" and "2" show the bare name. Depth "3" looks up the superior region by its
		// code and appends its name: entry "X" under superior "Y" shows "X,Y", or just "X" if no
		// superior is found. Any other depth leaves the text as the layout inflated it.
		if(entry.getDeep().equals("1")){
			title.setText(entry.getName());
		}else if(entry.getDeep().equals("2")){
			title.setText(entry.getName());
		}else if(entry.getDeep().equals("3")){
			// The lookup is a synchronous database query run inside getView for every depth-3 row
			// as it is bound.
			RegionEntry superior= DbManager.getInstance().getDaoSession().getAreaInfoDao().queryBuilder().where(AreaInfoDao.Properties.code.eq(entry.getSuperior())).build().unique();
			if(superior!=null){
				title.setText(entry.getName()+","+superior.getName());
			}else{
				title.setText(entry.getName());
			}

		}

		if (showCheck && selectIndex == position) {
			ImageView imageView = (ImageView) convertView
					.findViewById(R.id.iv_menu_select);
			imageView.setVisibility(View.VISIBLE);
			// A checkIcon of 0 keeps whatever image the layout already gives the check view.
			if (checkIcon != 0) {
				imageView.setImageResource(checkIcon);
			}
		}
		return convertView;
	}

	public void setCheckIcon(int checkIcon) {
		this.checkIcon = checkIcon;
	}

	public void setSelectIndex(int selectIndex) {
		this.selectIndex = selectIndex;
	}

	public void setShowCheck(boolean showCheck) {
		this.showCheck = showCheck;
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}

	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}

}
