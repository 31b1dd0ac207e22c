/*
 * Lets the user pick a video for a forum post from the device media store, or record a new one.
 * loadVideos fills the list with a placeholder entry at index 0 followed by every video row. The
 * grid adapter draws index 0 as a record tile and the rest as thumbnails with duration and size,
 * loaded through an ImageFetcher with a memory cache. Tapping index 0 starts
 * RecorderVideoActivity, and tapping any other returns that VideoEntity in a Bundle with result
 * code 1003. A recording that comes back with RESULT_OK is looked up by its uri and returned the
 * same way.
 */
package com.cyrevik.app.ui.forum;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cyrevik.app.R;
import com.cyrevik.app.activity.BaseActivity;
import com.cyrevik.app.activity.RecorderVideoActivity;
import com.cyrevik.app.domain.VideoEntity;
import com.cyrevik.app.video.util.CompatUtils;
import com.cyrevik.app.video.util.ImageCache;
import com.cyrevik.app.video.util.ImageFetcher;

import java.util.ArrayList;
import java.util.List;

public class ForumVideoActivity extends BaseActivity {

    /**
     * Index 0 always holds the placeholder added first in loadVideos, so list positions match
     * adapter positions and position 0 means record.
     */
    private List<VideoEntity> videos = new ArrayList<>();
    private ForumVideoActivity.VideoAdapter adapter;
    private RecyclerView recyclerView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forum_video);
        // The thumbnail size is read before the ImageFetcher is built, because it is passed to the
        // constructor.
        thumbnailSize = getResources().getDimensionPixelSize(R.dimen.image_thumbnail_size);
        thumbnailSpacing = getResources().getDimensionPixelSize(R.dimen.image_thumbnail_spacing);
        ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams();
        cacheParams.setMemCacheSizePercent(0.25f);
        imageLoader = new ImageFetcher(this, thumbnailSize);
        imageLoader.setLoadingImage(R.drawable.empty_photo);
        imageLoader.addImageCache(getSupportFragmentManager(), cacheParams);
        recyclerView = (RecyclerView) findViewById(R.id.rv);
        // Videos are loaded before the adapter is created, so the adapter starts with the full
        // list.
        loadVideos();
        adapter = new ForumVideoActivity.VideoAdapter(videos);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView view, int scrollState) {
                super.onScrollStateChanged(view, scrollState);
                // Loading pauses only while a fling is settling and CompatUtils.hasHoneycomb()
                // returns false; every other scroll state resumes it.
                if (scrollState == RecyclerView.SCROLL_STATE_SETTLING) {
                    if (!CompatUtils.hasHoneycomb()) {
                        imageLoader.setPauseWork(true);
                    }
                } else {
                    imageLoader.setPauseWork(false);
                }
            }
        });
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {
                // The position indexes videos directly because of the placeholder at 0.
                if (position == 0) {
                    Intent camera = new Intent();
                    camera.setClass(ForumVideoActivity.this, RecorderVideoActivity.class);
                    startActivityForResult(camera, 100);
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("video", videos.get(position));
                    setResult(1003, ForumVideoActivity.this.getIntent().putExtras(bundle));
                    ForumVideoActivity.this.finish();
                }
            }
        });
    }

    /**
     * Runs a synchronous query on the external video table, sorted by display name, and copies the
     * id, title, path, duration and size of each row. A null cursor or an empty result leaves only
     * the placeholder. The cursor is closed either way.
     */
    private void loadVideos() {
        VideoEntity video = new VideoEntity();
        video.ID = 0;
        videos.add(video);
        Cursor cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                null, null, null, MediaStore.Video.Media.DISPLAY_NAME);
        if (cursor != null && cursor.moveToFirst()) {
            do {
                int id = cursor.getInt(cursor
                        .getColumnIndexOrThrow(MediaStore.Video.Media._ID));
                String title = cursor.getString(cursor
                        .getColumnIndexOrThrow(MediaStore.Video.Media.TITLE));
                String url = cursor.getString(cursor
                        .getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                int dur = cursor.getInt(cursor
                        .getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));
                int size = (int) cursor.getLong(cursor
                        .getColumnIndexOrThrow(MediaStore.Video.Media.SIZE));
                VideoEntity data = new VideoEntity();
                data.ID = id;
                data.title = title;
                data.filePath = url;
                data.duration = dur;
                data.size = size;
                videos.add(data);
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }
    }

    private ImageFetcher imageLoader;
    private int thumbnailSize;
    private int thumbnailSpacing;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful answer from the recorder to request 100 is handled; any other result
        // leaves the screen open.
        if (resultCode == Activity.RESULT_OK && requestCode == 100) {
            Uri uri = data.getParcelableExtra("uri");
            String filePath = null;
            int duration = 0;
            // Images.Media.DATA and Video.Media.DATA name the same column, so this projection
            // reads the file path and the duration.
            String[] projections = {MediaStore.Images.Media.DATA, MediaStore.Video.Media.DURATION};
            Cursor cursor = getContentResolver().query(uri, projections, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                filePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                duration = cursor.getInt(cursor
                        .getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));
                System.out.println("duration:" + duration);
            }
            if (cursor != null) {
                cursor.close();
            }
            // If the uri cannot be resolved, filePath stays null and duration stays 0, and the
            // entity is still returned.
            VideoEntity video = new VideoEntity();
            video.filePath = filePath;
            video.duration = duration;
            Bundle bundle = new Bundle();
            bundle.putSerializable("video", video);
            setResult(1003, this.getIntent().putExtras(bundle));
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The fetcher's cache is closed and cleared when the screen is destroyed.
        imageLoader.closeCache();
        imageLoader.clearCache();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-enables fetcher tasks and redraws the rows so thumbnails load again after returning
        // to the screen.
        imageLoader.setExitTasksEarly(false);
        adapter.notifyDataSetChanged();
    }

    private class VideoAdapter extends BaseQuickAdapter{

        public VideoAdapter(List<VideoEntity> data) {
            super(R.layout.item_forum_video, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, Object item) {
            bindVideoItem(helper, (VideoEntity) item);
        }

        protected void bindVideoItem(BaseViewHolder holder, VideoEntity videoEntity) {
            // Adapter position 0 is the record tile: the info area is hidden and a fixed icon is
            // shown instead of a thumbnail.
            if (holder.getAdapterPosition() == 0) {
                holder.setVisible(R.id.video_data_area, false);
                holder.setImageResource(R.id.imageView, R.drawable.icon_forum_publish_bluevidicon);
            } else {
                holder.setVisible(R.id.video_data_area, true);
                holder.setVisible(R.id.video_icon, true);
                holder.setVisible(R.id.chatting_length_iv, true);
                holder.setText(R.id.chatting_length_iv, com.easemob.util.DateUtils.toTime(videoEntity.duration));
                holder.setText(R.id.chatting_size_iv, com.easemob.util.TextFormater.getDataSize(videoEntity.size));
                // The fetch size follows the image view's current width, and the placeholder image
                // shows until the thumbnail loads.
                imageLoader.setImageSize(holder.getView(R.id.imageView).getWidth());
                holder.setImageResource(R.id.imageView, R.drawable.empty_photo);
                imageLoader.loadImage(videoEntity.filePath, (ImageView) holder.getView(R.id.imageView));
            }
        }

    }
}
