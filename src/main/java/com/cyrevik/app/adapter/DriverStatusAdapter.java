/*
 * Binds a list of JSON objects into status rows. Each row shows the object's 'names' text plus a
 * status label, and colours the name, label and line by whether that entry counts as in service.
 * The rl_line block is shown only on the row at selectedIndex. Entries whose 'name' is edc, rbs or
 * gds always show as in service. Entries named cvu, cdd or txi show as in service only when
 * selectedName equals that name, and as paused otherwise. The two setters only store values; rows
 * change once the caller notifies the adapter.
 */
package com.cyrevik.app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.cyrevik.app.R;

import java.util.ArrayList;
import java.util.List;

public class DriverStatusAdapter extends BaseAdapter {

	/**
	 * Position of the row whose rl_line block is visible; it starts at 0, so the first row is
	 * marked before any call to setSeclection.
	 */
	private int selectedIndex;
	private Context context;
	private List<JSONObject> items = new ArrayList<>();
	/**
	 * Name of the entry shown as serving among cvu, cdd and txi. It starts empty, so all three
	 * begin as paused.
	 */
	private String selectedName="";
	public DriverStatusAdapter( Context context, List<JSONObject> items) {

		selectedIndex = 0;
	    this.context = context;
		this.items=items;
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
		DriverViewHolder holder;
		if (convertView == null) {
			holder = new DriverViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_driver_dapter, null);
			holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
			holder.statusView = (TextView) convertView.findViewById(R.id.tv_2);
			holder.layoutView = (RelativeLayout) convertView.findViewById(R.id.rl_line);
			holder.lineView = convertView.findViewById(R.id.viewline);
			convertView.setTag(holder);
		}else{
			holder = (DriverViewHolder) convertView.getTag();
		}
		items.get(position).getString("names");
		// getString gives null for a missing key, so every item needs a 'name' value or the equals
		// calls below throw.
		String name=items.get(position).getString("name");
		// A row whose name matches none of these branches keeps every view exactly as the recycled
		// row left it.
		if(name.equals("edc")||name.equals("rbs")||name.equals("gds")) {
			holder.nameView.setTextColor(Color.parseColor("#04c138"));
			holder.nameView.setText(items.get(position).getString("names"));

			holder.lineView.setBackgroundColor(Color.parseColor("#04c138"));
			if (selectedIndex == position) {

				holder.layoutView.setVisibility(View.VISIBLE);

			} else {

				holder.layoutView.setVisibility(View.INVISIBLE);

			}
			holder.statusView.setTextColor(Color.parseColor("#04c138"));
			// The label means "in service"; edc, rbs and gds rows always get it, whatever
			// selectedName holds.
			holder.statusView.setText("(服务中)");
		}else if(name.equals("cvu")){
			if (selectedIndex == position) {

				holder.layoutView.setVisibility(View.VISIBLE);

			} else {

				holder.layoutView.setVisibility(View.INVISIBLE);

			}
			// With selectedName set to "cdd", a cvu row takes the else branch and gets the second
			// colour and the label meaning "paused", while the cdd row below gets the serving
			// colour.
			if("cvu".equals(selectedName)) {
				holder.lineView.setBackgroundColor(Color.parseColor("#04c138"));
				holder.nameView.setTextColor(Color.parseColor("#04c138"));
				holder.nameView.setText(items.get(position).getString("names"));
				holder.statusView.setTextColor(Color.parseColor("#04c138"));
				holder.statusView.setText("(服务中)");
			}else{
				holder.lineView.setBackgroundColor(Color.parseColor("#FFA500"));
				holder.nameView.setTextColor(Color.parseColor("#FFA500"));
				holder.nameView.setText(items.get(position).getString("names"));
				holder.statusView.setTextColor(Color.parseColor("#FFA500"));
				holder.statusView.setText("(暂停中)");
			}
		}else if(name.equals("cdd")) {
			if (selectedIndex == position) {

				holder.layoutView.setVisibility(View.VISIBLE);

			} else {

				holder.layoutView.setVisibility(View.INVISIBLE);

			}
			if("cdd".equals(selectedName)) {
				holder.lineView.setBackgroundColor(Color.parseColor("#04c138"));
				holder.nameView.setTextColor(Color.parseColor("#04c138"));
				holder.nameView.setText(items.get(position).getString("names"));
				holder.statusView.setTextColor(Color.parseColor("#04c138"));
				holder.statusView.setText("(服务中)");
			}else{
				holder.lineView.setBackgroundColor(Color.parseColor("#FFA500"));
				holder.nameView.setTextColor(Color.parseColor("#FFA500"));
				holder.nameView.setText(items.get(position).getString("names"));
				holder.statusView.setTextColor(Color.parseColor("#FFA500"));
				holder.statusView.setText("(暂停中)");
			}
		}else if(name.equals("txi")) {
			if (selectedIndex == position) {

				holder.layoutView.setVisibility(View.VISIBLE);

			} else {

				holder.layoutView.setVisibility(View.INVISIBLE);

			}
			if("txi".equals(selectedName)) {
				holder.lineView.setBackgroundColor(Color.parseColor("#04c138"));
				holder.nameView.setTextColor(Color.parseColor("#04c138"));
				holder.nameView.setText(items.get(position).getString("names"));
				holder.statusView.setTextColor(Color.parseColor("#04c138"));
				holder.statusView.setText("(服务中)");
			}else{
				holder.lineView.setBackgroundColor(Color.parseColor("#FFA500"));
				holder.nameView.setTextColor(Color.parseColor("#FFA500"));
				holder.nameView.setText(items.get(position).getString("names"));
				holder.statusView.setTextColor(Color.parseColor("#FFA500"));
				holder.statusView.setText("(暂停中)");
			}
		}
		return convertView;
	}
	private class DriverViewHolder {
		TextView nameView;
		TextView statusView;
		View lineView;
		RelativeLayout layoutView;
	}
	/**
	 * Only stores the index; the marker moves after the caller calls notifyDataSetChanged.
	 */
	public void setSeclection(int position) {

		selectedIndex = position;

	}
	public void setSeclectionname(String seclectname) {

		selectedName = seclectname;

	}
}
