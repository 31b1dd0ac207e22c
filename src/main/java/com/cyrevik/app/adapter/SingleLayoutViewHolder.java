package com.cyrevik.app.adapter;

/**
 * Base of the row holders of a SingleLayoutAdapter: subclasses keep the row's views, and the
 * adapter keeps the holder in the row view's tag.
 */
public abstract class SingleLayoutViewHolder {
}
