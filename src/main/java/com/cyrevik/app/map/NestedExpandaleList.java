/*
 * ExpandableListView with the same two-row footer and full-height measuring as MyListView, set up
 * in all three constructors. startLoading shows the loading row and hides the second row;
 * loadComplete hides the loading row and shows the second one, which then stays visible until the
 * next startLoading. isLoading reports the flag those two calls set.
 */
package com.cyrevik.app.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;

import com.cyrevik.app.R;

public class NestedExpandaleList extends ExpandableListView {

	/** 是否正在加载 */
	private boolean loading;

	/** 加载更多的footer View */
	private View footerView;

	public boolean isLoading() {
		return loading;
	}

	/** 构造函数 */
	public NestedExpandaleList(Context context) {
		super(context);
		initFooter(context);
	}

	public NestedExpandaleList(Context context, AttributeSet attrs) {
		super(context, attrs);
		initFooter(context);
	}

	public NestedExpandaleList(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initFooter(context);
	}

	private void initFooter(Context context) {
		footerView = LayoutInflater.from(context).inflate(
				R.layout.listview_footer_view, null);
		footerView.findViewById(R.id.loading_layout)
				.setVisibility(View.GONE);
		footerView.findViewById(R.id.loading_nulllayout).setVisibility(View.GONE);
		this.addFooterView(footerView);
	}

	public void startLoading() {
		if (null != footerView) {
			loading = true;
			footerView.findViewById(R.id.loading_layout)
					.setVisibility(View.VISIBLE);
			footerView.findViewById(R.id.loading_nulllayout).setVisibility(View.GONE);
		}
	}

	public void loadComplete() {
		if (null != footerView) {
			loading = false;

			// 隐藏加载布局
			footerView.findViewById(R.id.loading_layout)
					.setVisibility(View.GONE);
			// Unlike MyListView, completion here leaves the second footer row showing rather than
			// hiding both rows.
			footerView.findViewById(R.id.loading_nulllayout).setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
	
}
