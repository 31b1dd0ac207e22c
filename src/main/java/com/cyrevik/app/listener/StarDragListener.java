/*
 * Adds a drag-start callback carrying the BaseViewHolder to the channel move callbacks.
 */
package com.cyrevik.app.listener;

import com.chad.library.adapter.base.BaseViewHolder;

public interface StarDragListener extends ChannelMoveListener{
    void onStarDrag(BaseViewHolder vh);
}
