/*
 * Fills list rows with SectionItem names, using the same item_joblist layout as the child rows of
 * ExpandableTypeAdapter.
 */
package com.cyrevik.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyrevik.app.R;
import com.cyrevik.app.domain.SectionItem;

public class JobListAdapter extends SimpleListAdapter<SectionItem,SimpleListAdapter.ItemViewHolder> {

    public JobListAdapter(Context context) {
        super(context);
    }

    @Override
    protected SimpleListAdapter.ItemViewHolder createViewHolder(int position, ViewGroup parent) {

        return new SimpleListAdapter.ItemViewHolder(View.inflate(getContext(), R.layout.item_joblist, null));
    }

    @Override
    protected void bindViewHolder(SimpleListAdapter.ItemViewHolder holder, int position, SectionItem sectionItem) {
        // The row shows only the name; the SectionItem stays reachable through getItem(position).
        TextView tv_content = holder.getView(R.id.tv_content);
        tv_content.setText(sectionItem.getItemName());
    }
}
