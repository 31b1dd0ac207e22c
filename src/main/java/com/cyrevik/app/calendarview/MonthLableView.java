/*
 * Draws one row of seven weekday labels in equal-width columns, starting at the calendar's first
 * day of the week, with Saturday and Sunday columns in a separate color. onMeasure sets the height
 * from the font, onSizeChanged divides the width into cells, and onDraw uses both to place each
 * label.
 */
package com.cyrevik.app.calendarview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.cyrevik.app.R;
import com.cyrevik.app.calendarview.util.DensityUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class MonthLableView extends View {

    private int defaultWeekendColor = Color.parseColor("#FF6E00");
    private int defaultWeekdayColor = Color.parseColor("#000000");
    private int defaultTextSize;
    private int weekendColor;
    private int weekdayColor;
    private float textSize;
    private Paint paint;
    /**
     * Stays zero until onSizeChanged runs, and onDraw uses it to position every column.
     */
    private int cellWidth;
    private Rect textBounds;
    private Paint.FontMetrics fontMetrics;
    private int dayCount = 7;
    private static final SimpleDateFormat weekdayFormat = new SimpleDateFormat("EEEEE");
    /**
     * Changed on every draw, and only its day of week is used to get a date to format.
     */
    private Calendar calendar = Calendar.getInstance();

    public MonthLableView(Context context) {
        this(context, null);
    }

    public MonthLableView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MonthLableView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The 13sp default is converted to pixels so it can be the fallback text size below.
        defaultTextSize = DensityUtil.sp2px(context, 13f);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MonthLableView);
        // Attributes are read by index 0, 1 and 2 of the MonthLableView styleable, and each falls
        // back to its default when unset.
        weekendColor = a.getColor(0, defaultWeekendColor);
        weekdayColor = a.getColor(1, defaultWeekdayColor);
        textSize = a.getDimension(2, defaultTextSize);
        a.recycle();
        initPaint();
    }

    private void initPaint() {
        textBounds = new Rect();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(textSize);
        fontMetrics = new Paint.FontMetrics();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.getFontMetrics(fontMetrics);
        // Columns run left to right from the left padding, each cellWidth wide and as tall as the
        // padded height.
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        for (int i = 0; i < dayCount; i++) {
            textBounds.set(x, y, x + cellWidth, y + h);
            // Columns showing Saturday or Sunday take weekendColor; a value of 0 wraps around to Saturday.
            int shown = (calendar.getFirstDayOfWeek() + i) % dayCount;
            if (shown == Calendar.SUNDAY || shown == Calendar.SATURDAY % dayCount) {
                paint.setColor(weekendColor);
            } else {
                paint.setColor(weekdayColor);
            }
            //不同地区星期几可能不是从星期日开始计算，因此修正
            int day = (calendar.getFirstDayOfWeek() + i) % dayCount;
            // With a Sunday-first calendar, i = 0..6 gives the days 1..6 and then 0.
            calendar.set(Calendar.DAY_OF_WEEK, day);
            String weekday = weekdayFormat.format(calendar.getTime());
            // This centers the text box vertically: with ascent -30 and descent 8, 38/2 - 8 = 11,
            // so the baseline is centerY + 11 and the text spans centerY - 19 to centerY + 19.
            float baseline = (fontMetrics.descent - fontMetrics.ascent) / 2 - fontMetrics.descent + textBounds.centerY();
            canvas.drawText(weekday, textBounds.centerX(), baseline, paint);
            x += cellWidth;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        paint.getFontMetrics(fontMetrics);
        // Height is the font's ascent-to-descent span plus the vertical padding, truncated to int.
        int height = (int) (fontMetrics.descent - fontMetrics.ascent) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(widthMeasureSpec, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Integer division: w = 720 with 20px padding on each side gives 680 / 7 = 97, leaving 1px
        // unused at the right.
        cellWidth = (w - getPaddingLeft() - getPaddingRight()) / dayCount;
    }
}
