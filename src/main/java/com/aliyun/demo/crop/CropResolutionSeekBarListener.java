/*
 * Turns a four-band seek bar into resolutionMode 0 to 3 and the matching 360p–720p label on the
 * shared settings object. On release it snaps the thumb to the upper edge of its band.
 */
package com.aliyun.demo.crop;

import android.widget.SeekBar;

class CropResolutionSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final CropSettingTest test;

    CropResolutionSeekBarListener(CropSettingTest test) {
        this.test = test;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Mode rises with the band: 0–25 gives 0, 26–50 gives 1, 51–75 gives 2, and 76 and up
        // gives 3.
        if (progress <= 25) {
            test.resolutionMode = 0;
            test.resolutionText.setText(R.string.aliyun_crop_resolution_360p);
        } else if (progress > 25 && progress <= 50) {
            test.resolutionMode = 1;
            test.resolutionText.setText(R.string.aliyun_crop_resolution_480p);
        } else if (progress > 50 && progress <= 75) {
            test.resolutionMode = 2;
            test.resolutionText.setText(R.string.aliyun_crop_resolution_540p);
        } else if (progress > 75) {
            test.resolutionMode = 3;
            test.resolutionText.setText(R.string.aliyun_crop_resolution_720p);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        int p = seekBar.getProgress();
        // Values strictly below 25 snap up to 25; exactly 25 matches no branch and is left where
        // it is, already on the band edge.
        if (p < 25) {
            seekBar.setProgress(25);
        } else if (p > 25 && p <= 50) {
            seekBar.setProgress(50);
        } else if (p > 50 && p <= 75) {
            seekBar.setProgress(75);
        } else if (p > 75) {
            seekBar.setProgress(100);
        }
    }
}
