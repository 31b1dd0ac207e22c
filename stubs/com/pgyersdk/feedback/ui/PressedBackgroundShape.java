// Stand-in for the Pgyer SDK (com.pgyersdk): not served by Maven Central, and the real one reports to the maker's servers.
package com.pgyersdk.feedback.ui;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.shapes.Shape;

/** FeedbackButton's pressed background: its bubble in the button's pressedColor with the given arc count. */
class PressedBackgroundShape extends Shape {
    private final FeedbackButton button;
    private final int arcs;

    PressedBackgroundShape(FeedbackButton button, int arcs) {
        this.button = button;
        this.arcs = arcs;
    }

    @Override
    public void draw(Canvas canvas, Paint paint) {
        button.drawArrow(button.context, canvas, button.pressedColor, arcs);
    }
}
