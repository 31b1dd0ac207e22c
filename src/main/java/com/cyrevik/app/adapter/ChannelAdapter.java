package com.cyrevik.app.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.cyrevik.app.R;
import com.cyrevik.app.domain.Channel;
import com.cyrevik.app.listener.StarDragListener;

import java.util.List;

/**
 * Channel grid of the channel dialog. The list holds the "my channels" title (type 1), my
 * channels (type 3), the recommended title (type 2) and the other channels (type 4). A tap on one
 * of my channels selects it, a long press starts dragging it, its delete mark moves it to the
 * head of the other channels; a tap on another channel moves it to the end of my channels.
 */
public class ChannelAdapter extends RecyclerView.Adapter<BaseViewHolder> {

    private static final int TYPE_MY_CHANNEL_TITLE = 1;
    private static final int TYPE_OTHER_CHANNEL_TITLE = 2;
    private static final int TYPE_MY_CHANNEL = 3;
    private static final int TYPE_OTHER_CHANNEL = 4;

    private final List<Channel> channels;
    private final int selectedIndex;
    private StarDragListener dragListener;

    /**
     * @param selectedIndex index among my channels of the page being shown; it is highlighted
     */
    public ChannelAdapter(List<Channel> channels, int selectedIndex) {
        this.channels = channels;
        this.selectedIndex = selectedIndex;
    }

    public void setOnChannelDragListener(StarDragListener listener) {
        this.dragListener = listener;
    }

    /** Number of my channels: the items between the two titles. */
    public int getMyChannelSize() {
        int size = 0;
        for (Channel channel : channels) {
            if (channel.getItemType() == TYPE_MY_CHANNEL) {
                size++;
            }
        }
        return size;
    }

    @Override
    public int getItemViewType(int position) {
        return channels.get(position).getItemType();
    }

    @Override
    public int getItemCount() {
        return channels.size();
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        int layout = viewType == TYPE_MY_CHANNEL || viewType == TYPE_OTHER_CHANNEL
                ? R.layout.item_channel : R.layout.item_channel_title;
        return new BaseViewHolder(inflater.inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(final BaseViewHolder holder, int position) {
        Channel channel = channels.get(position);
        int type = channel.getItemType();
        if (type == TYPE_MY_CHANNEL_TITLE || type == TYPE_OTHER_CHANNEL_TITLE) {
            ((TextView) holder.itemView.findViewById(R.id.tv_title)).setText(channel.Title);
            return;
        }
        TextView name = (TextView) holder.itemView.findViewById(R.id.tvChannel);
        View delete = holder.itemView.findViewById(R.id.ivDelete);
        name.setText(channel.Title);
        if (type == TYPE_MY_CHANNEL) {
            name.setTextColor(position - 1 == selectedIndex ? 0xff04c138 : 0xff3e3e3e);
            delete.setVisibility(View.VISIBLE);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dragListener != null) {
                        dragListener.onItemSelected(holder.getAdapterPosition());
                    }
                }
            });
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (dragListener != null) {
                        dragListener.onStarDrag(holder);
                    }
                    return true;
                }
            });
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int from = holder.getAdapterPosition();
                    // after the move the recommended title sits at my-size and this channel
                    // right after it
                    int to = getMyChannelSize() + 1;
                    channels.get(from).setItemType(TYPE_OTHER_CHANNEL);
                    if (dragListener != null) {
                        dragListener.onMoveToOtherChannel(from, to);
                    }
                }
            });
        } else {
            name.setTextColor(0xff3e3e3e);
            delete.setVisibility(View.GONE);
            holder.itemView.setOnLongClickListener(null);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int from = holder.getAdapterPosition();
                    // appended after the last of my channels, where the recommended title was
                    int to = getMyChannelSize() + 1;
                    channels.get(from).setItemType(TYPE_MY_CHANNEL);
                    if (dragListener != null) {
                        dragListener.onMoveToMyChannel(from, to);
                    }
                }
            });
        }
    }
}
