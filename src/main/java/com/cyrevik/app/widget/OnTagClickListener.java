/*
 * Callback for a click on one tag of a FlowTagLayout, with the tapped view and its position.
 */
package com.cyrevik.app.widget;

import android.view.View;

public interface OnTagClickListener {
    public void onItemClick(FlowTagLayout parent, View view, int position);
}
