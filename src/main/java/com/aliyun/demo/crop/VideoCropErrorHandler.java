/*
 * Handles a failed video crop: hides the loading view, unblocks the slice seek bar, shows a toast
 * for two specific error codes and sets a canceled result carrying the original intent.
 */
package com.aliyun.demo.crop;

import android.app.Activity;
import android.view.View;

import com.aliyun.common.utils.ToastUtil;

class VideoCropErrorHandler implements Runnable {
    final AliyunVideoCrop crop;
    final int errorCode;

    VideoCropErrorHandler(AliyunVideoCrop crop, int errorCode) {
        this.crop = crop;
        this.errorCode = errorCode;
    }

    @Override
    public void run() {
        crop.loadingView.setVisibility(View.GONE);
        crop.sliceSeekBar.setSliceBlocked(false);
        switch (errorCode) {
            // -100003 maps to the unsupported-audio toast and -100002 to the crop-error toast;
            // other codes show nothing.
            case -100003:
                ToastUtil.showToast(crop, R.string.aliyun_not_supported_audio);
                break;
            case -100002:
                ToastUtil.showToast(crop, R.string.aliyun_video_crop_error);
                break;
            default:
                break;
        }
        // No finish() follows, so the user stays on the crop screen with the slice bar usable
        // again.
        crop.setResult(Activity.RESULT_CANCELED, crop.getIntent());
    }
}
