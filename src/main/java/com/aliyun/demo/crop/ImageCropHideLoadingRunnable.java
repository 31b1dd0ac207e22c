/*
 * Hides the image crop's loading view; as a Runnable it can be posted to the UI thread.
 */
package com.aliyun.demo.crop;

import android.view.View;

class ImageCropHideLoadingRunnable implements Runnable {
    final AliyunImageCrop crop;

    ImageCropHideLoadingRunnable(AliyunImageCrop crop) {
        this.crop = crop;
    }

    @Override
    public void run() {
        crop.loadingView.setVisibility(View.GONE);
    }
}
