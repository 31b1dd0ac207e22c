/*
 * ExpandableListView that reports the full height of all its rows by measuring with an AT_MOST
 * height of Integer.MAX_VALUE >> 2, so it can sit inside a scrolling parent; only the attribute
 * constructor exists, for layout inflation.
 */
package com.cyrevik.app.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ExpandableListView;

public class NestedExpandaleListView extends ExpandableListView{
	
	public NestedExpandaleListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
