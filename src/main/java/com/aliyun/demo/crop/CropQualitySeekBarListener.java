/*
 * Maps a four-band seek bar onto a video quality for the shared settings object. While the user
 * drags, it updates the object's videoQuality field and its label; on release it snaps the thumb
 * to the top of the current band.
 */
package com.aliyun.demo.crop;

import android.widget.SeekBar;

import com.aliyun.struct.common.VideoQuality;

class CropQualitySeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final CropSettingTest test;

    CropQualitySeekBarListener(CropSettingTest test) {
        this.test = test;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Bands are 0–25 LD, 26–50 SD, 51–75 HD and above 75 SSD; the second test in each else-if
        // is already implied by the branch before it.
        if (progress <= 25) {
            test.videoQuality = VideoQuality.LD;
            test.qualityText.setText(R.string.aliyun_video_quality_low);
        } else if (progress > 25 && progress <= 50) {
            test.videoQuality = VideoQuality.SD;
            test.qualityText.setText(R.string.aliyun_video_quality_median);
        } else if (progress > 50 && progress <= 75) {
            test.videoQuality = VideoQuality.HD;
            test.qualityText.setText(R.string.aliyun_video_quality_high);
        } else if (progress > 75) {
            test.videoQuality = VideoQuality.SSD;
            test.qualityText.setText(R.string.aliyun_video_quality_super);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // A release at 40 snaps to 50; setProgress reports the change again, and 50 still maps to
        // SD.
        int p = seekBar.getProgress();
        if (p <= 25) {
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
