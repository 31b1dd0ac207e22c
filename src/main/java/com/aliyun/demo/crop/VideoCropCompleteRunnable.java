/*
 * Completes a successful video crop on the UI thread: clears the progress and loading views,
 * unblocks the slice bar, and returns the output path and clip length with RESULT_OK before
 * closing.
 */
package com.aliyun.demo.crop;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

class VideoCropCompleteRunnable implements Runnable {
    final AliyunVideoCrop crop;

    VideoCropCompleteRunnable(AliyunVideoCrop crop) {
        this.crop = crop;
    }

    @Override
    public void run() {
        crop.progressBar.setVisibility(View.GONE);
        crop.loadingView.setVisibility(View.GONE);
        crop.sliceSeekBar.setSliceBlocked(false);
        crop.onCropFinished();
        Intent intent = crop.getIntent();
        intent.putExtra("crop_path", crop.outputPath);
        // The length is endTime minus startTime in the crop's own units; for example, 2000 and
        // 7000 give 5000.
        intent.putExtra("duration", crop.endTime - crop.startTime);
        crop.setResult(Activity.RESULT_OK, intent);
        crop.finish();
    }
}
