/*
 * Decides what happens once the crop screen's player is prepared: start playback from the
 * beginning, or resume where it stopped.
 */
package com.aliyun.demo.crop;

import android.media.MediaPlayer;

class VideoCropPreparedListener implements MediaPlayer.OnPreparedListener {
    final AliyunVideoCrop crop;

    VideoCropPreparedListener(AliyunVideoCrop crop) {
        this.crop = crop;
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        if (!crop.resumePending) {
            // A first start plays the video and sets playState to 1000.
            crop.playVideo();
            crop.playState = 1000;
        } else {
            // resume playback at the position saved before the player was released
            crop.resumePending = false;
            // The flag is cleared first so the next prepare starts playback normally; after
            // seeking, message 1001 goes to playHandler after 100 ms.
            crop.mediaPlayer.start();
            crop.mediaPlayer.seekTo(crop.resumePosition);
            crop.playHandler.sendEmptyMessageDelayed(1001, 100);
        }
    }
}
