// Stand-in for the Pgyer SDK (com.pgyersdk): not served by Maven Central, and the real one reports to the maker's servers.
package com.pgyersdk.feedback;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

import com.pgyersdk.feedback.ui.FeedbackForm;
import com.pgyersdk.util.DensityUtils;

/** The brush colours for marking up a screenshot: a panel of round swatches over an overlay. */
public class ColorPicker {
    private static final int[] COLORS = {Color.RED, Color.YELLOW, Color.GREEN, Color.BLUE, Color.BLACK};

    final Paint paint = new Paint();
    final View overlayView;
    final LinearLayout colorPanel;
    final ObjectAnimator panelAnimator;
    TranslateAnimation panelAnimation;
    boolean colorPanelVisible = true;
    private View selected;

    public ColorPicker(Context context) {
        overlayView = new View(context);
        colorPanel = new LinearLayout(context);
        int size = DensityUtils.dip2px(context, 20.0F);
        for (int color : COLORS) {
            Paint swatch = new Paint();
            swatch.setColor(color);
            View option = new View(context);
            option.setBackgroundDrawable(new ShapeDrawable(new CircleShape(this, swatch, context, size)));
            option.setTag(new ColorOption(color));
            option.setOnClickListener(new ColorClickListener(this));
            colorPanel.addView(option, size, size);
        }
        paint.setColor(COLORS[0]);
        panelAnimator = ObjectAnimator.ofFloat(colorPanel, "alpha", 1.0F, 0.0F);
    }

    /** Marks the clicked swatch as the chosen one. */
    static void selectSwatch(ColorPicker owner, View view) {
        if (owner.selected != null) {
            owner.selected.setSelected(false);
        }
        view.setSelected(true);
        owner.selected = view;
    }

    /** After the form closes, the panel shows again for the next markup. */
    static void resetPanel(ColorPicker owner, FeedbackForm form) {
        owner.colorPanel.setAlpha(1.0F);
        owner.colorPanelVisible = true;
    }

    static class ColorOption {
        final int color;

        ColorOption(int color) {
            this.color = color;
        }
    }
}
