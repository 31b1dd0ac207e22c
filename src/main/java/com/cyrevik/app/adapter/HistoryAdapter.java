/*
 * Binds a list of JSON records to list rows, each showing an amount, a status label and a start
 * time. getView reuses a recycled row through a holder kept as the view's tag, reads four string
 * fields from the record, turns the time from epoch seconds into a date string, and picks the
 * label text and amount colour from the state code.
 */
package com.cyrevik.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.cyrevik.app.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 红包历史记录
 * 
 */
public class HistoryAdapter extends BaseAdapter {

	private List<JSONObject> items;
	private Context context;

	public HistoryAdapter(Context context, List<JSONObject> items) {
		this.items = items;
		this.context = context;
	}

	/**
	 * Reads the string as seconds since the epoch and multiplies by 1000 for milliseconds, so "60"
	 * formats as one minute past the epoch in the device's default time zone. A null or
	 * non-numeric value makes Long.valueOf throw NumberFormatException.
	 */
	private String formatTime(String time) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		long timelong = Long.valueOf(time);
		String d = sdf.format(new Date(timelong * 1000L));
		return d;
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
		HistoryViewHolder holder;
		if (convertView == null) {
			holder = new HistoryViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_history, null);
			holder.moneyView = (TextView) convertView
					.findViewById(R.id.tv_money);
			holder.stateView = (TextView) convertView
					.findViewById(R.id.tv_state);
			holder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
			convertView.setTag(holder);
		} else {
			holder = (HistoryViewHolder) convertView.getTag();
		}

		// All four fields are read as strings, so a missing key yields null rather than an
		// exception at this point.
		JSONObject json = items.get(position);
		String money = json.getString("rpacket_price");
		String maxMoney = json.getString("rpacket_maxprice");
		String state = json.getString("rpacket_state");
		String time = json.getString("rpacket_start_date");
		time = formatTime(time);
		holder.moneyView.setText("+" + money);
		// Switching on a null state throws NullPointerException. A code other than these four sets
		// neither label nor colour, so a recycled row keeps what it showed before.
		switch (state) {
		case "-1":
			// 作废
			holder.stateView.setText("作废");
			holder.moneyView.setTextColor(context.getResources().getColor(
					R.color.money_red_light));
			break;
		case "0":
			// 待领取
			holder.stateView.setText("待领取");
			// Overwrites the text set above, so state "0" shows the maximum price instead of the
			// price.
			holder.moneyView.setText("+" + maxMoney);
			holder.moneyView.setTextColor(context.getResources().getColor(
					R.color.money_red_light));
			break;
		case "1":
			// 未转账
			holder.stateView.setText("待入账");
			holder.moneyView.setTextColor(context.getResources().getColor(
					R.color.money_red_light));
			break;
		case "2":
			// 完成
			holder.stateView.setText("已完成");
			holder.moneyView.setTextColor(context.getResources().getColor(
					R.color.lightgreen));
			break;
		}
		holder.timeView.setText(time);
		return convertView;
	}

	class HistoryViewHolder {
		TextView moneyView;
		TextView stateView;
		TextView timeView;

	}

}
