/*
 * Draws a filled circle inset one dip from each edge of a size-pixel square, using the paint given
 * to the constructor.
 */
package com.pgyersdk.feedback;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.shapes.Shape;

import com.pgyersdk.util.DensityUtils;

class CircleShape extends Shape {

    final Context context;
    final int size;
    final Paint paint;
    final ColorPicker owner;

    CircleShape(ColorPicker owner, Paint paint, Context context, int size) {
        this.owner = owner;
        this.paint = paint;
        this.context = context;
        this.size = size;
    }

    @Override
    public void draw(Canvas canvas, Paint paint1) {
        this.paint.setAntiAlias(true);
        int i = DensityUtils.dip2px(context, 1.0F);
        // The Paint passed to draw is ignored, so the stored paint decides the colour; if one dip
        // is 2 px and size is 48, the bounds run from 2 to 46 on both axes.
        canvas.drawArc(new RectF(i, i, size - i, size - i), 0.0F, 360.0F, true, paint);
    }
}
