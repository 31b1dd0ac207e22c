/*
 * ScrollView that lets horizontal gestures reach its children: from each ACTION_DOWN it sums the
 * absolute horizontal and vertical movement and declines to intercept while the horizontal sum is
 * larger, otherwise leaving the decision to ScrollView.
 */
package com.cyrevik.app.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class MyScrollView extends ScrollView{

	private float lastX, lastY;
	
	private float totalDy, totalDx;
	
	public MyScrollView(Context context) {
		super(context);
	}


	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public MyScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		
		case MotionEvent.ACTION_DOWN: 
			totalDy = 0;
			totalDx = 0;
			lastX = ev.getX();
			lastY = ev.getY();
			break;
			
		case MotionEvent.ACTION_MOVE:
			float currX = ev.getX();
			float currY = ev.getY();
			float dx = Math.abs(currX - lastX);
			float dy = Math.abs(currY - lastY);
			totalDx += dx;
			totalDy += dy;
			lastX = currX;
			lastY = currY;
			// Sums add absolute steps, so back-and-forth counts fully: moves of (5,2) then (4,3)
			// give 9 against 5, and the child keeps the touch.
			if (totalDx > totalDy) {
				/** 左右滑动时不拦截 */
				return false;
			}
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}
}
