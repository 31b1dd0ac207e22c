// Stand-in for BaseRecyclerViewAdapterHelper 2.x (com.chad.library.adapter.base), not served by Maven Central.
package com.chad.library.adapter.base.entity;

/** An item of a multi-type list: its type picks the layout registered with addItemType. */
public interface MultiItemEntity {
    int getItemType();
}
