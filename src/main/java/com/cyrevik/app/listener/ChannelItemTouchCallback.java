package com.cyrevik.app.listener;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

/**
 * Drag handling of the channel grid: only my channels (view type 3) can be dragged, and only onto
 * another of my channels; each step is passed to the listener as onItemMove(from, to). Dragging
 * starts from the adapter's long press, not from the helper's own.
 */
public class ChannelItemTouchCallback extends ItemTouchHelper.Callback {

    private static final int TYPE_MY_CHANNEL = 3;

    private final ChannelMoveListener listener;

    public ChannelItemTouchCallback(ChannelMoveListener listener) {
        this.listener = listener;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        if (viewHolder.getItemViewType() != TYPE_MY_CHANNEL) {
            return 0;
        }
        int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        return makeMovementFlags(dragFlags, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                          RecyclerView.ViewHolder target) {
        if (target.getItemViewType() != TYPE_MY_CHANNEL) {
            return false;
        }
        listener.onItemMove(viewHolder.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }
}
