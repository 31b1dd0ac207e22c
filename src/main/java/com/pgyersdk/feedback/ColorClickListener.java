/*
 * Handles a tap on a colour swatch by setting the drawing paint's colour from the swatch's tag,
 * playing the panel animation, marking the panel hidden and selecting the swatch.
 */
package com.pgyersdk.feedback;

import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;
import android.view.animation.TranslateAnimation;

class ColorClickListener implements android.view.View.OnClickListener {

    final ColorPicker owner;

    ColorClickListener(ColorPicker owner) {
        this.owner = owner;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void onClick(View view) {
        // Each swatch view must carry a ColorOption tag, or this cast fails.
        ColorPicker.ColorOption coloroption = (ColorPicker.ColorOption) view.getTag();
        owner.paint.setColor(coloroption.color);
        // With no ObjectAnimator the TranslateAnimation is used; with neither, the panel is only
        // flagged hidden.
        ObjectAnimator animator = owner.panelAnimator;
        if (animator != null) {
            animator.start();
        } else {
            TranslateAnimation animation = owner.panelAnimation;
            if (animation != null) {
                owner.colorPanel.startAnimation(animation);
            }
        }
        owner.colorPanelVisible = false;
        ColorPicker.selectSwatch(owner, view);
    }
}
