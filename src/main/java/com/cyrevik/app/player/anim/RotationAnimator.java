package com.cyrevik.app.player.anim;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

/**
 * Spinner animations for the player.
 */
public class RotationAnimator {

    private RotationAnimator() {
    }

    /** Turns the image round and round, one full turn a second, until the view goes away. */
    public static void playRotation360(ImageView imageView) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(imageView, "rotation", 0f, 360f);
        animator.setDuration(1000);
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.start();
    }
}
