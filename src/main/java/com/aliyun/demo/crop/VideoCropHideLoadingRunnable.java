/*
 * Hides the video crop's loading view and unblocks its slice seek bar, undoing the busy state
 * without finishing the screen.
 */
package com.aliyun.demo.crop;

import android.view.View;

class VideoCropHideLoadingRunnable implements Runnable {
    final AliyunVideoCrop crop;

    VideoCropHideLoadingRunnable(AliyunVideoCrop crop) {
        this.crop = crop;
    }

    @Override
    public void run() {
        crop.loadingView.setVisibility(View.GONE);
        crop.sliceSeekBar.setSliceBlocked(false);
    }
}
