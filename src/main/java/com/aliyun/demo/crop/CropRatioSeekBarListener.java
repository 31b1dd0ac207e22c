/*
 * Converts a three-band seek bar position into the ratioMode integer and its label on the shared
 * settings object, snapping to 33, 66 or 100 on release.
 */
package com.aliyun.demo.crop;

import android.widget.SeekBar;

class CropRatioSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final CropSettingTest test;

    CropRatioSeekBarListener(CropSettingTest test) {
        this.test = test;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Mode numbers don't follow band order: the lowest band stores 1 with the 1_1 label, the
        // middle stores 0 with 3_4, and the top stores 2 with 9_16.
        if (progress <= 33) {
            test.ratioMode = 1;
            test.ratioText.setText(R.string.aliyun_record_ratio_1_1);
        } else if (progress > 33 && progress <= 66) {
            test.ratioMode = 0;
            test.ratioText.setText(R.string.aliyun_record_ratio_3_4);
        } else if (progress > 66) {
            test.ratioMode = 2;
            test.ratioText.setText(R.string.aliyun_record_ratio_9_16);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // A release at 50 snaps to 66 and stays in the middle band.
        int p = seekBar.getProgress();
        if (p <= 33) {
            seekBar.setProgress(33);
        } else if (p > 33 && p <= 66) {
            seekBar.setProgress(66);
        } else if (p > 66) {
            seekBar.setProgress(100);
        }
    }
}
