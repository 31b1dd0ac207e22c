/*
 * Carries one progress value to the video crop's progress bar, so worker callbacks can post it to
 * the UI thread.
 */
package com.aliyun.demo.crop;

class VideoCropProgressUpdater implements Runnable {
    final AliyunVideoCrop crop;
    final int progress;

    VideoCropProgressUpdater(AliyunVideoCrop crop, int progress) {
        this.crop = crop;
        this.progress = progress;
    }

    @Override
    public void run() {
        crop.progressBar.setProgress(this.progress);
    }
}
