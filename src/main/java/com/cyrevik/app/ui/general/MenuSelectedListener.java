/*
 * Callback for a drop-down pick, giving the child row and its group index.
 */
package com.cyrevik.app.ui.general;

import android.view.View;

public interface MenuSelectedListener {
	void onSelected(View childView,int childPosition,int groupPosition);
}
