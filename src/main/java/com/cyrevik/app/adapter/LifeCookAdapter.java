/*
 * Lists titles taken from HashMap records. Tapping a title opens HealthDetailActivity and passes
 * the whole record under the "data" key.
 */
package com.cyrevik.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyrevik.app.R;
import com.cyrevik.app.ui.life.HealthDetailActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class LifeCookAdapter extends BaseAdapter {
	/**
	 * The caller's list object is kept, not copied.
	 */
	private ArrayList<HashMap<String,Object>> items = new ArrayList<>();
	private Context context;
	public LifeCookAdapter(Context context, ArrayList<HashMap<String,Object>> items){
		this.context = context;
		this.items = items;
	}
	@Override
	public int getCount() {
		return items.size() == 0 ? 0:items.size();
	}

	@Override
	public Object getItem(int i) {
		return items.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		CookViewHolder viewHolder;
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.item_life_cook, null);
			viewHolder = new CookViewHolder(view);
			view.setTag(viewHolder);
		}else{
			viewHolder = (CookViewHolder) view.getTag();
		}
		final HashMap<String,Object> item = items.get(i);
		// The fully qualified name is needed because the app's own R class is imported; it turns
		// the "title" value into text.
		viewHolder.content.setText(com.mob.tools.utils.R.toString(item.get("title")));
		// A new listener is set on each bind so it captures this row's record, even when the view
		// is recycled.
		viewHolder.content.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				// HashMap is Serializable, so the record fits in the bundle as long as the values
				// it holds are Serializable too.
				bundle.putSerializable("data",item);
				Intent intent = new Intent(context, HealthDetailActivity.class);
				context.startActivity(intent.putExtras(bundle));
			}
		});
		return view;
	}
	class CookViewHolder {
		TextView content;
		public CookViewHolder(View view) {

			content = (TextView) view.findViewById(R.id.tv_content);
		}
	}

}
