/*
 * Sends the picker's current selection to the next screen: a null selection opens the recorder, an
 * image opens AliyunImageCrop, and anything else opens AliyunVideoCrop. Each launch copies the
 * relevant settings from MediaActivity into extras. It then calls startActivityForResult with the
 * request code that MediaActivity.onActivityResult checks.
 */
package com.aliyun.demo.crop;

import android.content.Intent;

import com.aliyun.demo.crop.media.MediaInfo;
import com.aliyun.demo.crop.media.MediaManager;

class MediaActivityInfoListener implements MediaManager.MediaInfoChangeListener {
    final MediaActivity activity;

    MediaActivityInfoListener(MediaActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCurrentMediaInfoChanged(MediaInfo info) {
        if (info == null) {//跳转去拍摄界面
            Class clz = null;
            try {
                // The recorder class is looked up by name at runtime; if it is not on the
                // classpath the exception is printed, clz stays null and nothing is launched.
                clz = Class.forName("com.aliyun.demo.recorder.AliyunVideoRecorder");
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
            if (clz != null) {
                Intent intent = new Intent(activity,
                        clz);
                // The recorder gets the recording settings but no file path, crop mode or frame
                // rate.
                intent.putExtra("video_resolution", activity.videoResolution);
                intent.putExtra("video_ratio", activity.videoRatio);
                intent.putExtra("record_mode", activity.recordMode);
                intent.putExtra("filter_list", activity.filterList);
                intent.putExtra("beauty_level", activity.beautyLevel);
                intent.putExtra("beauty_status", activity.beautyStatus);
                intent.putExtra("camera_type", activity.cameraType);
                intent.putExtra("falsh_type", activity.flashType);
                intent.putExtra("need_clip", activity.needClip);
                intent.putExtra("max_duration", activity.maxDuration);
                intent.putExtra("min_duration", activity.minDuration);
                intent.putExtra("video_quality", activity.videoQuality);
                intent.putExtra("video_gop", activity.videoGop);
                intent.putExtra("video_bitrate", activity.videoBitrate);
                // crop_use_gpu is read fresh from the picker's own intent, defaulting to false,
                // since MediaActivity keeps no field for it.
                intent.putExtra("crop_use_gpu", activity.getIntent().getBooleanExtra("crop_use_gpu", false));
                intent.putExtra("need_gallery", false);
                // Request code 3002 makes the result come back tagged with result_type 4002.
                activity
                        .startActivityForResult(intent, 3002);
            }
        } else if (info.mimeType.startsWith("image")) {
            Intent intent1 = new Intent(activity, AliyunImageCrop.class);
            // The image path is passed under the key "video_path", the same key used for videos.
            intent1.putExtra("video_path", info.filePath);
            intent1.putExtra("video_resolution", activity.videoResolution);
            intent1.putExtra("crop_mode", activity.cropMode);
            intent1.putExtra("video_quality", activity.videoQuality);
            intent1.putExtra("video_gop", activity.videoGop);
            intent1.putExtra("video_bitrate", activity.videoBitrate);
            intent1.putExtra("video_framerate", activity.videoFramerate);
            intent1.putExtra("video_ratio", activity.videoRatio);
            intent1.putExtra("min_crop_duration", activity.minCropDuration);
            // Both crop branches share request code 3001, so their results come back tagged with
            // result_type 4001.
            activity.startActivityForResult(intent1, 3001);
        } else {
            Intent intent1 = new Intent(activity, AliyunVideoCrop.class);
            intent1.putExtra("video_path", info.filePath);
            intent1.putExtra("video_resolution", activity.videoResolution);
            intent1.putExtra("crop_mode", activity.cropMode);
            intent1.putExtra("video_quality", activity.videoQuality);
            intent1.putExtra("video_gop", activity.videoGop);
            intent1.putExtra("video_bitrate", activity.videoBitrate);
            intent1.putExtra("video_framerate", activity.videoFramerate);
            intent1.putExtra("video_ratio", activity.videoRatio);
            intent1.putExtra("min_crop_duration", activity.minCropDuration);
            // Only the video crop gets action 0 and crop_use_gpu; the image crop receives neither.
            intent1.putExtra("action", 0);
            intent1.putExtra("crop_use_gpu", activity.getIntent().getBooleanExtra("crop_use_gpu", false));
            activity.startActivityForResult(intent1, 3001);
        }

    }
}
