/*
 * Shows the entries of a balance history from fastjson JSONObjects. Each row reads an amount, a
 * description and a timestamp by fixed keys, and the timestamp is formatted by DateUtils2.getTime.
 * Row views are recycled through a HistoryHolder kept as the tag.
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
import com.cyrevik.app.utils.DateUtils2;

import java.util.List;

public class HistoryAdapter2 extends BaseAdapter {

	private List<JSONObject> items;
	private Context context;

	public HistoryAdapter2(Context context,
                           List<JSONObject> items) {
		super();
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
		HistoryHolder holder = null;
		if (convertView == null) {
			holder = new HistoryHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_history, null);
			holder.amountText = (TextView) convertView.findViewById(R.id.tv_money);
			holder.contentText = (TextView) convertView.findViewById(R.id.tv_content);
			holder.timeText = (TextView) convertView.findViewById(R.id.tv_time);
			convertView.setTag(holder);
		} else {
			holder =(HistoryHolder)convertView.getTag();
		}
		JSONObject object=items.get(position);
		// fastjson's getString returns null for a missing key, so an absent field leaves that text
		// view empty. The amount and description are shown as stored.
		String amount=object.getString("lg_av_amount");
		String content=object.getString("lg_desc");
		String time=object.getString("lg_add_time");
		holder.contentText.setText(content);
		holder.amountText.setText(amount);
		// Only the time is transformed; its text is whatever DateUtils2.getTime returns for the
		// raw "lg_add_time" value.
		holder.timeText.setText(DateUtils2.getTime(time));
		return convertView;
	}
	
	class HistoryHolder{
		TextView amountText;
		TextView contentText;
		TextView timeText;
		
	}
}
