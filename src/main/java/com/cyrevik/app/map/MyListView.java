/*
 * ListView with a loading footer whose two rows are switched by startLoading and loadComplete, and
 * which measures itself to the full height of its rows so it can sit inside a scrolling parent.
 * Every constructor adds the footer, so it is in place before any adapter is set, and isLoading
 * reports the flag those two calls set.
 */
package com.cyrevik.app.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.cyrevik.app.R;

public class MyListView extends ListView {

	/** 是否正在加载 */
	private boolean loading;
	
	/** 加载更多的footer View */
	private View footerView;
	
	public boolean isLoading() {
		return loading;
	}

	/** 构造函数 */
	public MyListView(Context context) {
		super(context);
		initFooter(context);
	}

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initFooter(context);
	}

	public MyListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initFooter(context);
	}
	
	/**
	 * Both footer rows start hidden, so nothing in the footer shows until startLoading.
	 */
	private void initFooter(Context context) {
		footerView = LayoutInflater.from(context).inflate(R.layout.listview_footer_view, null);
		footerView.findViewById(R.id.loading_layout).setVisibility(View.GONE);
		footerView.findViewById(R.id.loading_nulllayout).setVisibility(View.GONE);
		this.addFooterView(footerView);
	}
	
	public void startLoading() {
		if (null != footerView) {
			loading = true;
			footerView.findViewById(R.id.loading_layout).setVisibility(View.VISIBLE);
			footerView.findViewById(R.id.loading_nulllayout).setVisibility(View.GONE);
		}
	}

	public void loadComplete() {
		if (null != footerView) {
			loading = false;
			
			// 隐藏FOOTER VIEW
			footerView.findViewById(R.id.loading_layout).setVisibility(View.GONE);
			footerView.findViewById(R.id.loading_nulllayout).setVisibility(View.GONE);
		}
	}


	/**
	 * Measures with an AT_MOST height of Integer.MAX_VALUE >> 2 (536870911), the largest size that
	 * fits beside the two mode bits of a MeasureSpec; the list therefore lays out every row and
	 * reports their total height instead of scrolling inside a bounded one.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
