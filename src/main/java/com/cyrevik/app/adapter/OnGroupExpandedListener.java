package com.cyrevik.app.adapter;

/**
 * Callback for when a group in an expandable list is expanded.
 */
public interface OnGroupExpandedListener {

	/**
	 * Group's expanded.
	 * 
	 * @param groupPosition
	 *            指定展开的组的位置。
	 */
	public void onGroupExpanded(int groupPosition);

}
