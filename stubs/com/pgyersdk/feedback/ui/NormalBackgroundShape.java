// Stand-in for the Pgyer SDK (com.pgyersdk): not served by Maven Central, and the real one reports to the maker's servers.
package com.pgyersdk.feedback.ui;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.shapes.Shape;

/** FeedbackButton's normal background: its bubble in the button's fillColor with the given arc count. */
class NormalBackgroundShape extends Shape {
    private final FeedbackButton button;
    private final int arcs;

    NormalBackgroundShape(FeedbackButton button, int arcs) {
        this.button = button;
        this.arcs = arcs;
    }

    @Override
    public void draw(Canvas canvas, Paint paint) {
        button.drawArrow(button.context, canvas, button.fillColor, arcs);
    }
}
