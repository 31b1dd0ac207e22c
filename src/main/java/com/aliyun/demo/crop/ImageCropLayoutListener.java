/*
 * Waits for the first layout pass so the frame view has real dimensions, stores them on the crop
 * screen, then scales the media according to its scale mode.
 */
package com.aliyun.demo.crop;

import android.view.ViewTreeObserver;

class ImageCropLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final AliyunImageCrop crop;

    ImageCropLayoutListener(AliyunImageCrop crop) {
        this.crop = crop;
    }

    @Override
    public void onGlobalLayout() {
        crop.frameWidth = crop.frameView.getWidth();
        crop.frameHeight = crop.frameView.getHeight();

        // A scaleMode that matches neither constant leaves the media unscaled.
        if (crop.scaleMode == AliyunImageCrop.SCALE_CROP) {
            crop.scaleCrop(crop.mediaWidth, crop.mediaHeight);
        } else if (crop.scaleMode == AliyunImageCrop.SCALE_FILL) {
            crop.scaleFill(crop.mediaWidth, crop.mediaHeight);
        }

        // Unregistering makes this run only once, so later layout passes don't rescale.
        crop.frameView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
    }
}
