/*
 * Final step of a successful image crop, run on the UI thread: it hides the progress and loading
 * views, calls onCropFinished, returns the output path with RESULT_OK and closes the screen.
 */
package com.aliyun.demo.crop;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

class ImageCropCompleteRunnable implements Runnable {
    final AliyunImageCrop crop;

    ImageCropCompleteRunnable(AliyunImageCrop crop) {
        this.crop = crop;
    }

    @Override
    public void run() {
        crop.progressBar.setVisibility(View.GONE);
        crop.loadingView.setVisibility(View.GONE);
        crop.onCropFinished();
        // The launching intent is reused as the result, so its original extras go back to the
        // caller as well.
        Intent intent = crop.getIntent();
        intent.putExtra("crop_path", crop.outputPath);
        crop.setResult(Activity.RESULT_OK, intent);
        crop.finish();
    }
}
