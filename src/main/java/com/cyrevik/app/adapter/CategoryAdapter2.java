/*
 * Lists categories in a RecyclerView as single-choice rows. Each row shows a category's value text
 * and a selected or unselected icon, chosen from the parallel checked list. Tapping a row clears
 * every flag, sets the tapped one, redraws all rows and reports that category's name to the
 * registered OnItemClickListener. Rows only get this tap handling if a listener was set before
 * they were bound, so setOnItemClickListener should be called before the adapter is attached.
 */
package com.cyrevik.app.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrevik.app.R;
import com.cyrevik.app.bean.CatesBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 分类选择适配器
 */
public class CategoryAdapter2 extends RecyclerView.Adapter<CategoryAdapter2.CategoryViewHolder>
		implements View.OnClickListener {

	private List<CatesBean> cates;
	private LayoutInflater inflater;
	private List<Boolean> checked;
	private CategoryAdapter2.OnItemClickListener itemClickListener = null;

	public CategoryAdapter2(Context context, List<CatesBean> cates) {
		inflater = LayoutInflater.from(context);
		this.cates = cates;
		// The first category starts selected. With three categories the loop leaves checked as
		// [true, false, false, false], so position 0 shows the selected icon and positions 1 and 2
		// the unselected one.
		checked = new ArrayList<Boolean>();
		for (int i = 0; i < this.cates.size(); i++) {
			if (i == 0) {
				checked.add(true);
			}
			checked.add(false);
		}
	}

	public int getItemCount() {
		return cates.size();
	}

	public void onBindViewHolder(final CategoryViewHolder holder, final int position) {
		holder.nameView.setText(cates.get(position).getValue());
		if (checked.get(position)) {
			holder.iconView.setImageResource(R.drawable.icon_selected);
		} else {
			holder.iconView.setImageResource(R.drawable.icon_notselected);
		}
		// This per-row handler is installed at bind time and replaces the adapter-wide handler set
		// in onCreateViewHolder.
		if (itemClickListener != null) {
			holder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					for (int i = 0; i < checked.size(); i++) {
						checked.set(i, false);
					}
					// notifyDataSetChanged rebinds every row so the previously selected row's icon
					// switches back. position is the value captured when this row was bound.
					checked.set(position, true);
					notifyDataSetChanged();
					itemClickListener.onItemClick(holder.itemView, cates.get(position).getName());
				}
			});
		}
	}


	@Override
	public void onClick(View v) {
		if (itemClickListener != null) {
			// The payload is read from the view's tag, so any tag set on a row must be a String or
			// the cast throws.
			itemClickListener.onItemClick(v, (String) v.getTag());
		}
	}

	public CategoryAdapter2.CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = inflater.inflate(R.layout.item_edctype, parent, false);
		CategoryAdapter2.CategoryViewHolder holder = new CategoryAdapter2.CategoryViewHolder(view);
		view.setOnClickListener(this);
		holder.iconView = (ImageView) view.findViewById(R.id.iv_select);
		holder.nameView = (TextView) view.findViewById(R.id.rbbtn);
		return holder;
	}

	public void setOnItemClickListener(CategoryAdapter2.OnItemClickListener listener) {
		this.itemClickListener = listener;
	}

	public class CategoryViewHolder extends RecyclerView.ViewHolder {
		ImageView iconView;
		TextView nameView;

		public CategoryViewHolder(View view) {
			super(view);
		}
	}

	public interface OnItemClickListener {
		void onItemClick(View view, String data);
	}
}
