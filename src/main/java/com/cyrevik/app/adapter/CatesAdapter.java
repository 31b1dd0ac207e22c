/*
 * Shows a list of categories as text rows in a RecyclerView, tinting the selected row green and
 * the rest dark grey. Selection lives in selectedFlags, indexed by adapter position. Once a
 * listener is set, a row click moves the flag to that row, rebinds every row, then passes the
 * category's name to the listener. For a non-empty list the first row starts selected.
 */
package com.cyrevik.app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyrevik.app.R;
import com.cyrevik.app.bean.CatesBean;

import java.util.ArrayList;
import java.util.List;

public class CatesAdapter extends RecyclerView.Adapter<CatesAdapter.CatesViewHolder> implements View.OnClickListener {
    private CatesItemClickListener listener = null;
    private List<CatesBean> cates;
    private LayoutInflater inflater;
    /**
     * One flag per position. onBindViewHolder reads it and each click rewrites it, so at most one
     * flag is true.
     */
    private List<Boolean> selectedFlags;

    public CatesAdapter(Context context, List<CatesBean> cates) {
        this.inflater = LayoutInflater.from(context);
        this.cates = cates;

        selectedFlags = new ArrayList<>();

        // Only index 0 is given true. An empty list adds no flags at all.
        for (int i = 0; i < this.cates.size(); i++) {
            if (i == 0) {
                selectedFlags.add(true);
            }

            selectedFlags.add(false);
        }
    }

    @Override
    public int getItemCount() {
        return this.cates.size();
    }

    @Override
    public void onBindViewHolder(final CatesViewHolder holder, final int position) {
        holder.nameText.setText(this.cates.get(position).getValue());

        if(selectedFlags.get(position)) {
            holder.nameText.setTextColor(Color.parseColor("#04c138"));
        } else {
            holder.nameText.setTextColor(Color.parseColor("#3e3e3e"));
        }

        // The handler set here replaces the adapter-wide one set in onCreateViewHolder, so while a
        // listener exists a click takes this path. The position used is the one captured when the
        // row was bound.
        if (listener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Every flag is cleared before one is set, which keeps a single selection.
                    // notifyDataSetChanged then recolors all rows, including the one that lost the
                    // selection.
                    for (int i = 0; i < selectedFlags.size(); i++) {
                        selectedFlags.set(i, false);
                    }

                    selectedFlags.set(position, true);
                    notifyDataSetChanged();

                    // The second argument carries the category's getName(), not the getValue()
                    // text shown in the row and not its index.
                    listener.onItemClick(holder.itemView, cates.get(position).getName());
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        // Reached only while a row still has the handler from onCreateViewHolder. It forwards the
        // view's tag, cast to String.
        if (listener != null) {
            listener.onItemClick(v, (String) v.getTag());
        }
    }

    @Override
    public CatesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.title_item, parent, false);
        CatesViewHolder itemViewHolder = new CatesViewHolder(itemView);
        itemView.setOnClickListener(this);
        itemViewHolder.nameText = (TextView) itemView.findViewById(R.id.tv_1);
        return itemViewHolder;
    }

    public class CatesViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;

        public CatesViewHolder(View itemView) {
            super(itemView);
        }
    }

    public void setOnItemClickListener(CatesItemClickListener listener) {
        this.listener = listener;
        // Rebind rows already shown so they pick up the per-row click handler.
        notifyDataSetChanged();
    }

    public interface CatesItemClickListener {
        public void onItemClick(View view, String position);
    }
}
