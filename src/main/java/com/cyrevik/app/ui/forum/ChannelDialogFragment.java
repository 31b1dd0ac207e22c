/*
 * Shows a full-screen dialog with a grid where the user reorders channels. The grid is built from
 * a selected list and an unselected list that newInstance puts into the arguments. onViewCreated
 * finds the views and then calls setupChannels, which builds one flat list: a header, the selected
 * channels, a second header, then the unselected channels. Taps, drags and moves between sections
 * arrive through the StarDragListener methods. Each one reorders the local list and reports the
 * change to the optional ChannelMoveListener, with positions shifted so the headers are not
 * counted.
 */
package com.cyrevik.app.ui.forum;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.cyrevik.app.R;
import com.cyrevik.app.adapter.ChannelAdapter;
import com.cyrevik.app.listener.ChannelItemTouchCallback;
import com.cyrevik.app.listener.ChannelMoveListener;
import com.cyrevik.app.listener.StarDragListener;
import com.cyrevik.app.domain.Channel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ChannelDialogFragment extends DialogFragment implements StarDragListener {

    private ChannelAdapter adapter;
    private ItemTouchHelper itemTouchHelper;
    RecyclerView recyclerView;
    private ImageView collapseIcon;
    /**
     * Adapter data in display order: a header at index 0, the selected channels, a second header,
     * then the unselected channels. Adapter positions index straight into this list.
     */
    private List<Channel> channels = new ArrayList<>();
    /**
     * Holds -1 only until setupChannels reads the argument, which defaults to 0 when absent.
     */
    private int selectedIndex = -1;
    private DialogInterface.OnDismissListener dismissListener;
    private ChannelMoveListener channelListener;

    private void setupChannels() {
        channels.add(new Channel(1, "我的频道", ""));
        Bundle bundle = getArguments();
        // getArguments() is used without a null check, so the fragment has to be created through
        // newInstance for this to work.
        selectedIndex = bundle.getInt("dataSelectedIndex", 0);
        List<Channel> dataSelected = (List<Channel>) bundle.getSerializable("dataSelected");
        List<Channel> dataUnselected = (List<Channel>) bundle.getSerializable("dataUnselected");
        // Marks each channel item with type 3 (selected) or 4 (unselected). The span lookup below
        // gives one column only to these two values.
        applyItemType(dataSelected, 3);
        applyItemType(dataUnselected, 4);
        channels.addAll(dataSelected);
        channels.add(new Channel(2, "频道推荐", ""));
        channels.addAll(dataUnselected);

        adapter = new ChannelAdapter(channels, selectedIndex);
        // Four columns. With the span lookup, each channel cell fills one column and each header
        // spans all four.
        final GridLayoutManager mGridLayoutManager = new GridLayoutManager(getActivity(), 4);
        recyclerView.setLayoutManager(mGridLayoutManager);
        recyclerView.setAdapter(adapter);
        mGridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int viewType = adapter.getItemViewType(position);
                // channel items take one column, the section titles the whole row
                if (viewType == 3 || viewType == 4) {
                    return 1;
                } else {
                    return 4;
                }
            }
        });

        // The touch callback gets this fragment as its listener, so drag results come back through
        // onItemMove and the move methods below.
        ChannelItemTouchCallback callback = new ChannelItemTouchCallback(this);
        itemTouchHelper = new ItemTouchHelper(callback);
        // The adapter also reports taps and drag starts to this fragment, so both paths reach the
        // same callbacks.
        adapter.setOnChannelDragListener(this);
        itemTouchHelper.attachToRecyclerView(recyclerView);
    }

    /**
     * Moves an entry by removing it and inserting it again at the target index. For example, from
     * 2 to 5 takes the element out of index 2 and puts it at index 5 of the shortened list. Any
     * exception is printed and not rethrown.
     */
    private void moveChannel(int from, int to) {
        try {
            Channel model = channels.get(from);
            channels.remove(from);
            channels.add(to, model);
            adapter.notifyItemMoved(from, to);
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void applyItemType(List<Channel> data, int viewType) {
        for (int index = 0; index < data.size(); index++) {
            data.get(index).setItemType(viewType);
        }
    }

    /**
     * Puts both lists into the arguments as Serializable. The casts only succeed if the list
     * implementations are Serializable, such as ArrayList.
     */
    public static ChannelDialogFragment newInstance(List<Channel> dataSelected,
                                                    List<Channel> dataUnselected, int selectedIndex) {
        ChannelDialogFragment fragment = new ChannelDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("dataSelected", (Serializable) dataSelected);
        bundle.putSerializable("dataUnselected", (Serializable) dataUnselected);
        bundle.putInt("dataSelectedIndex", selectedIndex);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Dialog dialog = getDialog();
        if (dialog != null) {
            // getDialog() is null when the fragment is not shown as a dialog, so the slide
            // animation is set only when a dialog exists.
            dialog.getWindow().setWindowAnimations(R.style.dialogSlideAnim);
        }
        return inflater.inflate(R.layout.activity_channel, container);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }
    }

    @Override
    public void onItemMove(int starPos, int endPos) {
        if (channelListener != null) {
            // One is subtracted for the leading header, so adapter position 3 is reported as 2.
            // The listener is told before the local list changes.
            channelListener.onItemMove(starPos - 1, endPos - 1);
        }
        moveChannel(starPos, endPos);
    }

    @Override
    public void onItemSelected(int pos) {
        if (channelListener != null) {
            channelListener.onItemSelected(pos - 1);
        }
        dismiss();
    }

    @Override
    public void onMoveToMyChannel(int starPos, int endPos) {
        moveChannel(starPos, endPos);
        if (channelListener != null) {
            // Runs after moveChannel, so it uses whatever count the adapter reports after the
            // move. The start index is counted within the unselected section: with a count of 5,
            // adapter position 8 gives 8 - 1 - 5 = 2.
            channelListener.onMoveToMyChannel(starPos - 1 - adapter.getMyChannelSize(), endPos - 1);
        }
    }

    @Override
    public void onMoveToOtherChannel(int starPos, int endPos) {
        moveChannel(starPos, endPos);
        if (channelListener != null) {
            // The end index skips both headers and the selected section. With a count of 4,
            // adapter position 9 gives 9 - 2 - 4 = 3.
            channelListener.onMoveToOtherChannel(starPos - 1, endPos - 2 - adapter.getMyChannelSize());
        }
    }
    @Override
    public void onStarDrag(BaseViewHolder viewHolder) {
        // Uses the helper built in setupChannels, so this must not be called before the view is
        // created.
        itemTouchHelper.startDrag(viewHolder);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        collapseIcon = (ImageView) view.findViewById(R.id.icon_collapse);
        collapseIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // setupChannels needs recyclerView, so it is called only after the view lookup above.
        setupChannels();
    }

    public void setOnChannelListener(ChannelMoveListener channelListener) {
        this.channelListener = channelListener;
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        dismissListener = listener;
    }
}
