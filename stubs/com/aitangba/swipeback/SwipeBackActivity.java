// Stand-in for com.aitangba:swipeback (SwipeBackActivity), not served by Maven Central.
package com.aitangba.swipeback;

import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * Activity that a swipe from its left edge to the right closes: the content follows the finger and
 * is released past a third of the width to finish. Screens turn it off by returning false from
 * supportSlideBack().
 */
public class SwipeBackActivity extends AppCompatActivity {
    private float downX;
    private boolean sliding;

    public boolean supportSlideBack() {
        return true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (!supportSlideBack()) {
            return super.dispatchTouchEvent(ev);
        }
        View content = ((ViewGroup) getWindow().getDecorView()).getChildAt(0);
        float edge = 20 * getResources().getDisplayMetrics().density;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getRawX();
                sliding = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getRawX() - downX;
                if (!sliding && downX < edge && dx > edge) {
                    sliding = true;
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                }
                if (sliding && content != null) {
                    content.setTranslationX(Math.max(0, dx));
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (sliding) {
                    sliding = false;
                    if (content != null && ev.getRawX() - downX > content.getWidth() / 3f
                            && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                        finish();
                    } else if (content != null) {
                        content.animate().translationX(0).setDuration(150).start();
                    }
                    return true;
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
