// Stand-in for the Aliyun short-video crop demo module (com.aliyun.demo.crop): not served by Maven Central, and its cropper is native code.
package com.aliyun.demo.crop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;

import com.aliyun.struct.common.ScaleMode;
import com.aliyun.struct.snap.AliyunSnapVideoParam;

import java.io.File;

/**
 * The video crop screen. The cropper is native, so this one hands back the file it was given
 * ("video_path") whole: result "crop_path" is that path and "duration" its length in ms. A missing
 * file ends with RESULT_CANCELED and the crop-error toast.
 */
public class AliyunVideoCrop extends Activity {
    /** Fit the whole picture into the frame (bars where the shapes differ). */
    public static final ScaleMode SCALE_FILL = ScaleMode.LB;

    ProgressBar progressBar;
    ProgressBar loadingView;
    SliceSeekBar sliceSeekBar;
    String outputPath;
    long startTime;
    long endTime;
    MediaPlayer mediaPlayer;
    final Handler playHandler = new Handler();
    boolean resumePending;
    int resumePosition;
    int playState;

    /** Opens the media gallery (MediaActivity) with the param's settings; its result comes back under requestCode. */
    public static void startCropForResult(Activity activity, int requestCode, AliyunSnapVideoParam param) {
        Intent intent = new Intent(activity, MediaActivity.class);
        intent.putExtra("video_resolution", param.getResolutionMode());
        intent.putExtra("crop_mode", param.getCropMode());
        intent.putExtra("video_framerate", param.getFrameRate());
        intent.putExtra("video_gop", param.getGop());
        intent.putExtra("video_quality", param.getVideoQuality());
        intent.putExtra("video_ratio", param.getRatioMode());
        intent.putExtra("need_record", param.isNeedRecord());
        intent.putExtra("min_video_duration", param.getMinVideoDuration());
        intent.putExtra("max_video_duration", param.getMaxVideoDuration());
        intent.putExtra("min_crop_duration", param.getMinCropDuration());
        intent.putExtra("record_mode", param.getRecordMode());
        intent.putExtra("beauty_level", param.getBeautyLevel());
        intent.putExtra("beauty_status", param.isBeautyStatus());
        intent.putExtra("camera_type", param.getCameraType());
        intent.putExtra("falsh_type", param.getFlashType());
        intent.putExtra("min_duration", param.getMinDuration());
        intent.putExtra("max_duration", param.getMaxDuration());
        intent.putExtra("need_clip", param.isNeedClip());
        intent.putExtra("sort_mode", param.getSortMode());
        intent.putExtra("crop_use_gpu", param.isCropUseGPU());
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
        loadingView = new ProgressBar(this);
        sliceSeekBar = new SliceSeekBar(this);
        root.addView(progressBar);
        root.addView(loadingView);
        root.addView(sliceSeekBar);
        setContentView(root);

        String path = getIntent().getStringExtra("video_path");
        if (path == null || !new File(path).isFile()) {
            new VideoCropErrorHandler(this, -100002).run();
            finish();
            return;
        }
        sliceSeekBar.setSliceBlocked(true);
        outputPath = path;
        startTime = 0;
        endTime = durationOf(path);
        playHandler.post(new VideoCropCompleteRunnable(this));
    }

    private static long durationOf(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return duration == null ? 0 : Long.parseLong(duration);
        } catch (RuntimeException e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                // already released
            }
        }
    }

    /** Nothing was cropped, so nothing is left to release. */
    void onCropFinished() {
    }

    void playVideo() {
        if (mediaPlayer != null) {
            mediaPlayer.start();
        }
    }

    /** The trim bar; blocked while a crop runs. */
    static class SliceSeekBar extends SeekBar {
        SliceSeekBar(Context context) {
            super(context);
        }

        void setSliceBlocked(boolean blocked) {
            setEnabled(!blocked);
        }
    }
}
