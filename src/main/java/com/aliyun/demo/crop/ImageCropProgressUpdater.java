/*
 * Carries one progress value to the image crop's progress bar, so a worker thread can post it to
 * the UI thread.
 */
package com.aliyun.demo.crop;

class ImageCropProgressUpdater implements Runnable {
    final AliyunImageCrop crop;
    final int progress;

    ImageCropProgressUpdater(AliyunImageCrop crop, int progress) {
        this.crop = crop;
        this.progress = progress;
    }

    @Override
    public void run() {
        crop.progressBar.setProgress(this.progress);
    }
}
