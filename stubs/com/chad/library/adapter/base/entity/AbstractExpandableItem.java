// Stand-in for BaseRecyclerViewAdapterHelper 2.x (com.chad.library.adapter.base), not served by Maven Central.
package com.chad.library.adapter.base.entity;

import java.util.List;

/**
 * A list item that can be expanded to show its sub-items directly below it (BaseQuickAdapter.expand/collapse).
 */
public abstract class AbstractExpandableItem<T> {
    protected boolean mExpandable = false;
    protected List<T> mSubItems;

    public boolean isExpanded() {
        return mExpandable;
    }

    public void setExpanded(boolean expanded) {
        mExpandable = expanded;
    }

    public List<T> getSubItems() {
        return mSubItems;
    }

    /** Depth in the tree: 0 for top-level items. */
    public abstract int getLevel();
}
