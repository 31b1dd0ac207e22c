/*
 * Relays capture and reset events from the feedback dialog to a ShakeController, so shake
 * detection is paused between them.
 */
package com.pgyersdk.feedback;

class CameraListener implements com.pgyersdk.feedback.FeedbackDialog.Listener {

    final ShakeController controller;

    CameraListener(ShakeController controller) {
        this.controller = controller;
    }

    @Override
    public void onCaptured() {
        controller.stopDetector();
        controller.playShutterSound();
    }

    @Override
    public void onReset() {
        // Frees the shutter sound player before detection restarts.
        controller.releasePlayer();
        controller.startDetector();
    }
}
