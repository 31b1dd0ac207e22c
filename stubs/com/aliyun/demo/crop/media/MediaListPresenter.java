// Stand-in for the Aliyun short-video crop demo module (com.aliyun.demo.crop): not served by Maven Central, and its cropper is native code.
package com.aliyun.demo.crop.media;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the current folder's media (a "record" row first when recording is offered); a tap tells
 * the MediaManager which file (or null for record) was picked. Picture thumbnails load through
 * the MediaTaskManager.
 */
public class MediaListPresenter {
    private final List<MediaInfo> items = new ArrayList<MediaInfo>();
    private final MediaManager manager;
    private final MediaTaskManager taskManager;
    private final boolean needRecord;
    private final RecyclerView.Adapter<RecyclerView.ViewHolder> adapter;

    public MediaListPresenter(RecyclerView recyclerView, MediaPanel panel, MediaManager manager, MediaTaskManager taskManager, boolean needRecord) {
        this.manager = manager;
        this.taskManager = taskManager;
        this.needRecord = needRecord;
        adapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                LinearLayout row = new LinearLayout(parent.getContext());
                row.addView(new ImageView(parent.getContext()), 120, 120);
                row.addView(new TextView(parent.getContext()));
                return new RecyclerView.ViewHolder(row) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                bind((LinearLayout) holder.itemView, items.get(position));
            }

            @Override
            public int getItemCount() {
                return items.size();
            }
        };
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
        recyclerView.setAdapter(adapter);
        changeMediaDir(manager.getCurrentDir());
    }

    private void bind(LinearLayout row, final MediaInfo info) {
        final ImageView thumb = (ImageView) row.getChildAt(0);
        TextView name = (TextView) row.getChildAt(1);
        thumb.setImageBitmap(null);
        thumb.setTag(info);
        name.setText(info == null ? "+" : new File(info.filePath).getName());
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                manager.setCurrentMediaInfo(info);
            }
        });
        if (info != null && info.mimeType.startsWith("image")) {
            taskManager.execute(new Runnable() {
                @Override
                public void run() {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inSampleSize = 8;
                    final Bitmap bitmap = BitmapFactory.decodeFile(info.filePath, options);
                    thumb.post(new Runnable() {
                        @Override
                        public void run() {
                            if (thumb.getTag() == info) {
                                thumb.setImageBitmap(bitmap);
                            }
                        }
                    });
                }
            });
        }
    }

    public void changeMediaDir(MediaDirectory dir) {
        items.clear();
        if (needRecord) {
            items.add(null);
        }
        items.addAll(manager.getMedias(dir));
        adapter.notifyDataSetChanged();
    }
}
