/*
 * Links shake detection to screenshot capture. A shake hands the static CameraListener to the
 * feedback dialog and asks it for a screenshot; that listener stops detection on capture and
 * restarts it on reset. The detector and listener are static, so each new controller replaces
 * those of the last.
 */
package com.pgyersdk.feedback;

import android.annotation.SuppressLint;
import android.media.MediaPlayer;
import android.net.Uri;

import com.pgyersdk.PgyerProvider;

class ShakeController implements ShakeDetector.OnShakeListener {

    @SuppressLint("StaticFieldLeak")
    private static ShakeDetector detector;
    private static FeedbackDialog.Listener listener;
    private MediaPlayer player = null;
    private int threshold;

    ShakeController(int threshold) {
        this.threshold = threshold;
        initListener();
    }

    private void initListener() {
        listener = new CameraListener(this);
    }

    final void releasePlayer() {
        if (player != null)
            player.release();
    }

    final void playShutterSound() {
        // A new player is made on each capture; MediaPlayer.create returns null when the sound
        // cannot be loaded, hence the check below.
        player = MediaPlayer.create(PgyerProvider.context,
                Uri.parse("file:///system/media/audio/ui/camera_click.ogg"));
        if (player == null)
            return;
        synchronized (player) {
            player.setVolume(10.0F, 10.0F);
            player.start();
        }
    }

    final void stopDetector() {
        if (detector != null)
            detector.unregisterSensor();
    }

    @Override
    public void onShake() {
        PgyerFeedbackManager.getInstance().getFeedbackDialog().setListener(listener);
        PgyerFeedbackManager.getInstance().getFeedbackDialog().takeScreenshot();
    }

    public void startDetector() {
        // The old detector is unregistered before it is replaced, so only one keeps listening.
        if (detector != null)
            stopDetector();
        detector = new ShakeDetector(PgyerProvider.context);
        ShakeDetector.shakeThreshold = threshold;
        detector.setListener(this);
    }
}
