package com.cyrevik.app.widget;

import java.util.List;

/**
 * The list holds Integer positions, so remove(Object) and remove(int) behave differently on it.
 */
public interface OnTagSelectListener {
	/**
	 * 选择的索引列表
	 *
	 * @param parent
	 * @param selectedList
	 */
    public void onItemSelect(FlowTagLayout parent, List<Integer> selectedList);
    
}
