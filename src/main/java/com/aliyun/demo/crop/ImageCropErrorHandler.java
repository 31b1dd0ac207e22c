/*
 * Handles a failed image crop: hides the loading view, shows a toast for two specific error codes
 * and marks the result canceled with the original intent.
 */
package com.aliyun.demo.crop;

import android.app.Activity;
import android.view.View;

import com.aliyun.common.utils.ToastUtil;

class ImageCropErrorHandler implements Runnable {
    final AliyunImageCrop crop;
    final int errorCode;

    ImageCropErrorHandler(AliyunImageCrop crop, int errorCode) {
        this.crop = crop;
        this.errorCode = errorCode;
    }

    @Override
    public void run() {
        crop.loadingView.setVisibility(View.GONE);
        switch (errorCode) {
            // -100003 shows the unsupported-audio message and -100002 the crop-error message; any
            // other code shows nothing.
            case -100003:
                ToastUtil.showToast(crop, R.string.aliyun_not_supported_audio);
                break;
            case -100002:
                ToastUtil.showToast(crop, R.string.aliyun_video_crop_error);
                break;
            default:
                break;
        }
        // finish() is not called here, so the canceled result is delivered whenever the screen
        // later closes.
        crop.setResult(Activity.RESULT_CANCELED, crop.getIntent());
    }
}
