/*
 * Lists withdrawal amounts, taken from each JSON record's "money" field and suffixed with 元, with
 * one position drawn on a highlighted background. The selection starts at 0, so the first row is
 * highlighted until setSeclection changes it.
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

import java.util.List;

/**
 * 提现金额
 * 
 */
public class WithdrawAmountAdapter extends BaseAdapter {

	private List<JSONObject> items;
	private Context context;
	/**
	 * Index of the highlighted row. A value outside 0 to count minus 1 highlights nothing.
	 */
	private int selection = 0;

	public WithdrawAmountAdapter(Context context, List<JSONObject> items) {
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
	public View getView(int position, View convertView, ViewGroup parent) {
		PriceViewHolder holder;
		if (convertView == null) {
			holder = new PriceViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_tixian_price, null);
			holder.priceView = (TextView) convertView
					.findViewById(R.id.tvPrice);

			convertView.setTag(holder);
		} else {
			holder = (PriceViewHolder) convertView.getTag();
		}

		JSONObject json = items.get(position);
		String price = json.getString("money");
		// A missing "money" key shows "null元".
		holder.priceView.setText(price + "元");
		if (selection == position) {
			holder.priceView.setBackgroundResource(R.drawable.agent_background);
		} else {
			holder.priceView
					.setBackgroundResource(R.drawable.agent_defutebackground);
		}

		return convertView;
	}

	private static class PriceViewHolder {
		TextView priceView;
	}

	/**
	 * Changes only the field. The caller must call notifyDataSetChanged before visible rows redraw
	 * with the new highlight.
	 */
	public void setSeclection(int i) {
		selection = i;
	}

}
