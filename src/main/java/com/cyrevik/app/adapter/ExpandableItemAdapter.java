/*
 * Binds a two-level audio list into a RecyclerView: section rows (view type 2) and audio rows
 * (view type 3), dispatched by the library's multi-item adapter to convertItem. Tapping a section
 * row expands or collapses it through the base adapter and reports the section's child count to
 * the AudioSelectListener, with true on collapse and false on expand. Audio rows take their check
 * icon, animation icon and frame animation from each item's checked and isPlaying flags. A single
 * MediaPlayer is created in the constructor and released on playback completion and when the
 * adapter is detached.
 */
package com.cyrevik.app.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.cyrevik.app.R;
import com.cyrevik.app.domain.ForumAudio;
import com.cyrevik.app.domain.ForumAudioSection;
import com.cyrevik.app.listener.AudioSelectListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExpandableItemAdapter extends BaseMultiItemQuickAdapter {

    private Context context;
    private MediaPlayer mediaPlayer;
    private AudioSelectListener audioListener;
    private int currentPosition = 0;
    private Map<Integer, MediaPlayer> players = new HashMap<>();

    /**
     * Set to the parent of the most recently created view holder.
     */
    private RecyclerView recyclerView;

    public ExpandableItemAdapter(Context context, List<MultiItemEntity> data) {
        super(data);

        this.context = context;
        // The item types reported by the entities must match these keys, because convertItem casts
        // type 2 to ForumAudioSection and type 3 to ForumAudio; a mismatch throws
        // ClassCastException.
        addItemType(2, R.layout.item_audio_group);
        addItemType(3, R.layout.item_audio_child);

        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                //播放完毕后释放
                ExpandableItemAdapter.this.mediaPlayer.release();
            }
        });
    }

    @Override
    protected void convert(BaseViewHolder holder, Object entity) {
        // Every data element must implement MultiItemEntity, as the constructor's list type
        // requires.
        convertItem(holder, (MultiItemEntity) entity);
    }

    protected void convertItem(final BaseViewHolder holder, MultiItemEntity item) {
        switch (holder.getItemViewType()) {
            case 2:
                final ForumAudioSection section = (ForumAudioSection) item;
                holder.setText(R.id.tvTitle, section.getTitle());
                // Shows the section size with a unit suffix, for example 5 children gives "5  首".
                holder.setText(R.id.tvCount, section.getChildCount() + "  首");
                // The arrow follows the expanded flag, so it flips when the row is rebound after
                // expand or collapse.
                holder.setImageResource(R.id.ivAllow, section.isExpanded() ? R.drawable.icon_forum_publish_allowup : R.drawable.icon_forum_publish_allowdown);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The position is read at click time rather than bind time, because
                        // expanding or collapsing earlier sections shifts this row's index.
                        int pos = holder.getAdapterPosition();
                        if (section.isExpanded()) {
                            collapse(pos);
                            /**收缩的时候也认为是选中，并同时获取选中音频文件的数量*/
                            if (audioListener != null) {
                                audioListener.onAudioSelected(section.getChildCount(), true);
                            }
                        } else {
                            expand(pos);
                            /**展开的时候认为是取消选中，然后获取选中音频文件的数量*/
                            if (audioListener != null) {
                                audioListener.onAudioSelected(section.getChildCount(), false);
                            }
                        }
                    }
                });
                break;

            case 3:
                ForumAudio audio = (ForumAudio) item;
                holder.setText(R.id.tvTitle, audio.getTitle());
                holder.addOnClickListener(R.id.reLayout);
                //播放的动画
                AnimationDrawable animationDrawable = (AnimationDrawable) holder.getView(R.id.ivAnim).getBackground();
                if (audio.getChecked()) {
                    holder.setVisible(R.id.ivCheck, true);
                    holder.setVisible(R.id.ivAnim, true);
                } else {
                    holder.setVisible(R.id.ivCheck, false);
                    holder.setVisible(R.id.ivAnim, false);
                }

                // Holders are recycled, so a running animation left over from a previous item has
                // to be stopped explicitly when the new item is not playing.
                if (audio.isPlaying) {
                    animationDrawable.start();
                } else {
                    if (animationDrawable.isRunning()) {
                        animationDrawable.stop();
                    }
                }
                break;
        }
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        recyclerView = (RecyclerView) parent;
        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        mediaPlayer.release();
    }

    /**
     * 刷新数据源
     */
    public void refresh() {
        // Rebinds every row, so changes made directly to the checked or isPlaying flags on data
        // items become visible.
        notifyDataSetChanged();
    }


    public void setOnAudioSelectedListener(AudioSelectListener listener) {
        // May be null; the section click handler checks for null before each callback.
        this.audioListener = listener;
    }

}
