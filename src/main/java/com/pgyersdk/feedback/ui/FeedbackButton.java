/*
 * Gives an Android button a custom background made of two shape drawables, a light fill and a
 * darker pressed fill, joined in a state list so the pressed fill shows while the button is
 * pressed or focused. Both shapes get an arcs count, and refreshBackground rebuilds them with a
 * new count and schedules a redraw. drawArrow paints a left-pointing arrow, a rounded body and up
 * to three gray arcs onto a canvas, sized from the view's current width and height.
 */
package com.pgyersdk.feedback.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.Shape;
import android.widget.Button;

import com.pgyersdk.util.DensityUtils;

public class FeedbackButton
  extends Button
{
  /**
   * Read by Color.parseColor only inside setBackground, so a change takes effect only when
   * setBackground or refreshBackground runs again.
   */
  String fillColor = "#f2f2f2";
  private Shape normalShape;
  private ShapeDrawable normalDrawable;
  String pressedColor = "#e0e0e0";
  private Shape pressedShape;
  private ShapeDrawable pressedDrawable;
  Context context;
  
  public FeedbackButton(Context context)
  {
    super(context);
    this.context = context;
    setPadding(DensityUtils.dip2px(this.context, 20.0F), 0, 0, 0);
    // The button starts out with all three arcs.
    setBackground(3);
    setTextSize(16.0F);
    setPadding(0, 0, DensityUtils.dip2px(this.context, 10.0F), 0);
  }
  
  /**
   * Rebuilds both drawables from scratch; arcs is handed to both shapes unchanged.
   */
  private void setBackground(int arcs)
  {
    this.normalShape = new NormalBackgroundShape(this, arcs);
    this.normalDrawable = new ShapeDrawable(this.normalShape);
    // Color.parseColor throws IllegalArgumentException on a string it cannot parse, so a bad color
    // fails here while the background is being built.
    this.normalDrawable.getPaint().setColor(Color.parseColor(this.fillColor));
    this.normalDrawable.getPaint().setStyle(Paint.Style.FILL_AND_STROKE);
    this.pressedShape = new PressedBackgroundShape(this, arcs);
    this.pressedDrawable = new ShapeDrawable(this.pressedShape);
    this.pressedDrawable.getPaint().setColor(Color.parseColor(this.pressedColor));
    this.pressedDrawable.getPaint().setStyle(Paint.Style.FILL_AND_STROKE);
    // The pressed drawable also serves as the focused drawable, and the normal drawable also
    // serves as the window-focused drawable.
    setBackgroundDrawable(buildStateList(this.context, this.normalDrawable, this.pressedDrawable, this.pressedDrawable, this.normalDrawable));
  }
  
  /**
   * StateListDrawable uses the first entry whose state set matches the view, so order matters. A
   * pressed, enabled button matches the first entry before the plain enabled one. A focused but
   * disabled view skips the first three entries and matches the focused entry. The empty set
   * matches anything, so it must stay last as the fallback.
   */
  public static StateListDrawable buildStateList(Context context, Drawable normal, Drawable pressed, Drawable focused, Drawable windowFocused)
  {
    StateListDrawable states = new StateListDrawable();
    states.addState(new int[] { android.R.attr.state_pressed, android.R.attr.state_enabled }, pressed);
    states.addState(new int[] { android.R.attr.state_enabled, android.R.attr.state_focused }, focused);
    states.addState(new int[] { android.R.attr.state_enabled }, normal);
    states.addState(new int[] { android.R.attr.state_focused }, focused);
    states.addState(new int[] { android.R.attr.state_window_focused }, windowFocused);
    states.addState(new int[0], normal);
    return states;
  }
  
  // Draws a rounded bubble with a left-pointing arrow and up to three arcs.
  final void drawArrow(Context context, Canvas canvas, String color, int arcs)
  {
    Paint fillPaint = new Paint();
    Path arrow = new Path();
    // The tip sits on the left edge at mid-height, using integer division. The base is at 10dp and
    // spans 4dp above and below, so the arrow is 8dp tall.
    arrow.moveTo(0.0F, getHeight() / 2);
    arrow.lineTo(DensityUtils.dip2px(context, 10.0F), getHeight() / 2 - DensityUtils.dip2px(context, 4.0F));
    arrow.lineTo(DensityUtils.dip2px(context, 10.0F), getHeight() / 2 + DensityUtils.dip2px(context, 4.0F));
    arrow.lineTo(0.0F, getHeight() / 2);
    arrow.close();
    fillPaint.setColor(Color.parseColor(color));
    canvas.drawPath(arrow, fillPaint);
    // The body starts at 10dp, where the arrow's base ends, so arrow and body join with no gap.
    // The corners use a 5dp radius.
    canvas.drawRoundRect(new RectF(DensityUtils.dip2px(context, 10.0F), 0.0F, getWidth(), getHeight()), DensityUtils.dip2px(context, 5.0F), DensityUtils.dip2px(context, 5.0F), fillPaint);
    
    Paint arcPaint = new Paint();
    arcPaint.setAntiAlias(true);
    arcPaint.setStyle(Paint.Style.STROKE);
    // The width is 2 raw pixels and is not scaled by density, unlike the other sizes here.
    arcPaint.setStrokeWidth(2.0F);
    arcPaint.setColor(Color.GRAY);
    int i = DensityUtils.dip2px(context, 5.0F);
    // Arcs are nested squares that shrink toward the inner one, each sweeping from -30 to +30
    // degrees. At density 1 with height 40: i=5, the first arc's box is 8,13 to 22,27 (14 square)
    // and the third's is 0,5 to 30,35 (30 square). arcs of 0 or less draws none.
    if (arcs >= 1) {
      canvas.drawArc(new RectF(DensityUtils.dip2px(context, 8.0F), DensityUtils.dip2px(context, 8.0F) + i, getHeight() - i * 2 - DensityUtils.dip2px(context, 8.0F), getHeight() - i - DensityUtils.dip2px(context, 8.0F)), -30.0F, 60.0F, false, arcPaint);
    }
    if (arcs >= 2) {
      canvas.drawArc(new RectF(DensityUtils.dip2px(context, 4.0F), DensityUtils.dip2px(context, 4.0F) + i, getHeight() - i * 2 - DensityUtils.dip2px(context, 4.0F), getHeight() - i - DensityUtils.dip2px(context, 4.0F)), -30.0F, 60.0F, false, arcPaint);
    }
    if (arcs >= 3) {
      canvas.drawArc(new RectF(0.0F, i, getHeight() - i * 2, getHeight() - i), -30.0F, 60.0F, false, arcPaint);
    }
  }
  
  public void refreshBackground(int arcs)
  {
    setBackground(arcs);
    // Queues a redraw through the view's message loop instead of drawing at once.
    postInvalidate();
  }
}
