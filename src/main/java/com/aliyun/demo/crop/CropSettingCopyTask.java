/*
 * Copies the bundled assets off the UI thread, then re-enables the settings screen's start button
 * from onPostExecute, which runs on the main thread once copying returns.
 */
package com.aliyun.demo.crop;

import android.os.AsyncTask;

import com.aliyun.demo.crop.util.AssetCopier;

class CropSettingCopyTask extends AsyncTask {
    final CropSettingTest test;

    CropSettingCopyTask(CropSettingTest test) {
        super();
        this.test = test;
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        AssetCopier.copyAll(test);
        return null;
    }

    @Override
    protected void onPostExecute(Object o) {
        test.startButton.setEnabled(true);
    }
}
