/*
 * Deletes the image crop's output file on a background thread; the path removed is whatever
 * outputPath holds when the task runs.
 */
package com.aliyun.demo.crop;

import android.os.AsyncTask;

import com.aliyun.common.utils.FileUtils;

class ImageCropDeleteTask extends AsyncTask {
    final AliyunImageCrop crop;

    ImageCropDeleteTask(AliyunImageCrop crop) {
        super();
        this.crop = crop;
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        FileUtils.deleteFile(crop.outputPath);
        return null;
    }
}
