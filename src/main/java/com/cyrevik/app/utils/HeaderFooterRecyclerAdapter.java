/*
 * Wraps another RecyclerView adapter and adds header views before its items and footer views after
 * them. Positions run headers, then inner items, then footers. Each header or footer is stored
 * under a view-type key of 100000 or 200000 plus its index, so getItemViewType and
 * onCreateViewHolder can send those types to the stored views. All other types and shifted
 * positions go to the wrapped adapter. The inner adapter's own view types must not use these keys.
 */
package com.cyrevik.app.utils;

import android.support.v4.util.SparseArrayCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

public class HeaderFooterRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
	private RecyclerView.Adapter wrappedAdapter;
	private SparseArrayCompat<View> headerViews = new SparseArrayCompat<View>();
	private boolean isHeaderPosition(int pos) {  
	    return pos < getHeaderCount();  
	}  
	private int getHeaderCount(){  
	    return headerViews.size();  
	}  
	private boolean isFooterPosition(int pos) {  
	    return pos >= (getHeaderCount() + getInnerItemCount());  
	}  
	private SparseArrayCompat<View> footerViews = new SparseArrayCompat<View>();
	public HeaderFooterRecyclerAdapter(RecyclerView.Adapter wrappedAdapter) {
		this.wrappedAdapter = wrappedAdapter;
	}
	class HeaderFooterViewHolder extends RecyclerView.ViewHolder{

		public HeaderFooterViewHolder(View itemView) {
			super(itemView);
		}
		
	}
	private int getInnerItemCount(){  
	    return wrappedAdapter.getItemCount();  
	}
	/**
	 * 添加底部视图
	 */
	public void addFooterView(View v){ 
		// The key is 200000 plus the current count, e.g. the third footer gets 200002; keys only
		// grow, so adding views never overwrites one.
		footerViews.put(200000+footerViews.size(), v);
	}
	public void addHeaderView(View v){
		headerViews.put(100000+headerViews.size(), v);
	}
	/**
	 * 获取底部视图数量
	 */
	public int getFootersCount(){
		return footerViews.size();
	}
	@Override  
	public int getItemCount() {
		return getHeaderCount() + getFootersCount() + getInnerItemCount();
	}
	@Override
	public int getItemViewType(int position) {
		if( isHeaderPosition(position) ){  
	        // SparseArrayCompat keeps keys sorted, and keys grow in insertion order, so index N is
	        // the N-th header added.
	        return headerViews.keyAt(position);  
	    }  
	    if( isFooterPosition(position) ){  
	        // With 2 headers and 5 inner items, position 8 maps to footer index 8 - 2 - 5 = 1.
	        return footerViews.keyAt(position - getHeaderCount() - getInnerItemCount());  
	    }  
	    return wrappedAdapter.getItemViewType(position-getHeaderCount());
	}
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		if( isHeaderPosition(position) ){  
	        // Header and footer views come ready-made, so there is nothing to bind.
	        return;  
	    }  
	    if( isFooterPosition(position) )   
	        return;  
	    // Inner positions are shifted back by the header count, e.g. position 3 with 2 headers
	    // binds inner item 1.
	    wrappedAdapter.onBindViewHolder(holder, position-getHeaderCount());
	}
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// The type is checked against header keys first, then footer keys, before it falls through
		// to the wrapped adapter.
		if(headerViews.get(viewType)!=null){
			return new HeaderFooterViewHolder(headerViews.get(viewType));
		}else if(footerViews.get(viewType)!=null){
			return new HeaderFooterViewHolder(footerViews.get(viewType));
		}
		return wrappedAdapter.onCreateViewHolder(parent, viewType);
	}
	
}
