/*
 * Supplies SimpleListAdapter with the row view and the binding for a list of DescribedItem,
 * showing each item's title in the tvName view of item_second_type.
 */
package com.cyrevik.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyrevik.app.R;
import com.cyrevik.app.domain.DescribedItem;

public class SecondTypeAdapter extends SimpleListAdapter<DescribedItem, SimpleListAdapter.ItemViewHolder> {

    public SecondTypeAdapter(Context context) {
        super(context);
    }

    /**
     * The type argument is not used, so every row gets the same layout. View.inflate with a null
     * root returns a detached view for the holder.
     */
    @Override
    protected ItemViewHolder createViewHolder(int type, ViewGroup parent) {
        ItemViewHolder holder = new ItemViewHolder(View.inflate(getContext(), R.layout.item_second_type, null));
        return holder;
    }

    @Override
    protected void bindViewHolder(ItemViewHolder holder, int position, DescribedItem item) {
        ((TextView) holder.getView(R.id.tvName)).setText(item.getTitle());
    }

}
