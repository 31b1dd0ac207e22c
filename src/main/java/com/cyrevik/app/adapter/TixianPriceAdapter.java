/*
 * Shows a set of price choices from JSON objects. Each cell is labelled with its "price" value
 * followed by 元, and the cell at the selected position gets a highlighted background. Cells are
 * recycled through a PriceHolder kept as the tag.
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

public class TixianPriceAdapter extends BaseAdapter{

	private List<JSONObject> items;
	private Context context;
	/**
	 * Starts at 0, so the first price is highlighted until setSeclection is called.
	 */
	private int selection=0;
	public TixianPriceAdapter(Context context,
			List<JSONObject> items) {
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
	public View getView(int position, View convertView, ViewGroup parent) {
		PriceHolder holder = null;
		if (convertView == null) {
			holder = new PriceHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_tixian_price, null);
			holder.priceText = (TextView) convertView.findViewById(R.id.tvPrice);
			convertView.setTag(holder);
		} else {
			holder =(PriceHolder)convertView.getTag();
		}
		JSONObject object=items.get(position);
	    String price=object.getString("price");
	    // A price of "50" displays as "50元".
	    holder.priceText.setText(price+"元");
	    // Both branches set a background so a recycled cell loses the highlight of the item it
	    // showed before.
	    if(selection==position){
	    	holder.priceText.setBackgroundResource(R.drawable.agent_background);
	    }else{
	    	holder.priceText.setBackgroundResource(R.drawable.agent_defutebackground);
	    }
		return convertView;
	}
	/**
	 * This only stores the index; the list must be refreshed, for example with
	 * notifyDataSetChanged, before the highlight moves.
	 */
	public void setSeclection(int selection){
		this.selection=selection;
	}

	private static class PriceHolder {
		TextView priceText;
	}

}
