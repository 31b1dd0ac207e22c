/*
 * Shows one list row per train from a list of string-keyed maps. A recycled row keeps its holder
 * as the view's tag, and the holder's constructor does the ten view lookups once. getView then
 * copies ten map values into those views, turning each one into text with the toString helper of
 * com.mob.tools.utils.R.
 */
package com.cyrevik.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyrevik.app.R;

import java.util.ArrayList;
import java.util.Map;

public class TrainAdapter extends BaseAdapter {

	private Context context;
	/**
	 * The initial empty list is replaced by the constructor argument.
	 */
	private ArrayList<Map<String, Object>> items = new ArrayList<Map<String, Object>>();

	/**
	 * Unlike the other adapters in this package, this constructor takes the list first and the
	 * context second.
	 */
	public TrainAdapter(ArrayList<Map<String, Object>> items, Context context) {
		super();
		this.items = items;
		this.context = context;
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
	public View getView(int position, View contentView, ViewGroup parent) {
		TrainViewHolder holder;
		
		// Only a freshly inflated row gets a new holder. A recycled row gets its holder back from
		// the tag.
		if (contentView == null) {
			contentView = LayoutInflater.from(context).inflate(
					R.layout.item_life_train, null);
			holder = new TrainViewHolder(contentView);
			contentView.setTag(holder);
		} else {
			holder = (TrainViewHolder) contentView.getTag();
		}
		
		// The map keys are read exactly as written, in the same order as the holder's fields:
		// stationTrainCode, lishi, startTime, arriveTime, the two station names, then priceyz,
		// priceyw, pricerz and pricerw.
		Map<String, Object> item = items.get(position);
		holder.trainNo.setText(com.mob.tools.utils.R.toString(item.get("stationTrainCode")));
		holder.duration.setText(com.mob.tools.utils.R.toString(item.get("lishi")));
		holder.startTimeView.setText(com.mob.tools.utils.R.toString(item.get("startTime")));
		holder.arriveTimeView.setText(com.mob.tools.utils.R.toString(item.get("arriveTime")));
		holder.startStationView.setText(com.mob.tools.utils.R.toString(item.get("startStationName")));
		holder.endStationView.setText(com.mob.tools.utils.R.toString(item.get("endStationName")));
		holder.hardSeatPrice.setText(com.mob.tools.utils.R.toString(item.get("priceyz")));
		holder.hardSleeperPrice.setText(com.mob.tools.utils.R.toString(item.get("priceyw")));
		holder.softSeatPrice.setText(com.mob.tools.utils.R.toString(item.get("pricerz")));
		holder.softSleeperPrice.setText(com.mob.tools.utils.R.toString(item.get("pricerw")));
		
		return contentView;
	}
	
	/**
	 * Takes the inflated row and keeps its ten TextViews so that binding needs no further lookups.
	 */
	class TrainViewHolder {
		TextView trainNo, duration, startTimeView, arriveTimeView, startStationView,
				endStationView, hardSeatPrice, hardSleeperPrice, softSeatPrice,
				softSleeperPrice;
		
		public TrainViewHolder(View convertView) {
			
				trainNo = (TextView) convertView
						.findViewById(R.id.train_no);
				duration = (TextView) convertView.findViewById(R.id.tv_time);
				startTimeView = (TextView) convertView
						.findViewById(R.id.time_start);
				arriveTimeView = (TextView) convertView
						.findViewById(R.id.time_end);
				startStationView = (TextView) convertView
						.findViewById(R.id.tv_start);
				endStationView = (TextView) convertView
						.findViewById(R.id.tv_end);
				hardSeatPrice = (TextView) convertView
						.findViewById(R.id.tv_type1);
				hardSleeperPrice = (TextView) convertView
						.findViewById(R.id.tv_type2);
				softSeatPrice = (TextView) convertView
						.findViewById(R.id.tv_type3);
				softSleeperPrice = (TextView) convertView
						.findViewById(R.id.tv_type4);
		}

	}
}
