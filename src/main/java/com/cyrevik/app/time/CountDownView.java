package com.cyrevik.app.time;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.View;

/**
 * Round countdown of one minute: a ring that empties as the seconds run down, with the seconds
 * left in the middle. The listener hears when a round runs out; startCountDown begins a new round.
 * stopCountDown halts it where it is, endCountDown halts it and shows it run out.
 */
public class CountDownView extends View {

    public interface CountDownListener {
        void countDownFinished();
    }

    private static final long DURATION = 60 * 1000L;

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ringRect = new RectF();
    private CountDownTimer timer;
    private long remaining = DURATION;
    private CountDownListener countDownListener;

    public CountDownView(Context context) {
        this(context, null);
    }

    public CountDownView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(3 * density);
        ringPaint.setColor(0xffdddddd);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(3 * density);
        progressPaint.setColor(0xff04c138);
        textPaint.setColor(0xff3e3e3e);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(16 * density);
    }

    public void setAddCountDownListener(CountDownListener listener) {
        this.countDownListener = listener;
    }

    public void startCountDown() {
        cancelTimer();
        remaining = DURATION;
        timer = new CountDownTimer(DURATION, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                remaining = millisUntilFinished;
                invalidate();
            }

            @Override
            public void onFinish() {
                remaining = 0;
                timer = null;
                invalidate();
                if (countDownListener != null) {
                    countDownListener.countDownFinished();
                }
            }
        };
        timer.start();
        invalidate();
    }

    public void stopCountDown() {
        cancelTimer();
    }

    public void endCountDown() {
        cancelTimer();
        remaining = 0;
        invalidate();
    }

    private void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        cancelTimer();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float stroke = ringPaint.getStrokeWidth();
        float size = Math.min(getWidth(), getHeight()) - stroke;
        float left = (getWidth() - size) / 2f;
        float top = (getHeight() - size) / 2f;
        ringRect.set(left, top, left + size, top + size);
        canvas.drawArc(ringRect, 0, 360, false, ringPaint);
        canvas.drawArc(ringRect, -90, 360f * remaining / DURATION, false, progressPaint);
        String seconds = (remaining + 999) / 1000 + "s";
        float y = getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2f;
        canvas.drawText(seconds, getWidth() / 2f, y, textPaint);
    }
}
