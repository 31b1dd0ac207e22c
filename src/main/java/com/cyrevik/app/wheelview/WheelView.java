package com.cyrevik.app.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical wheel: shows visibleItems rows of its adapter with the current item in the middle row,
 * between two lines. Dragging moves the current item one row per row height; a tap on another row
 * moves to it. Changing listeners hear every change, scrolling listeners the start and end of a
 * drag.
 */
public class WheelView extends LinearLayout {

    private AbstractTextWheelAdapter viewAdapter;
    private int visibleItems = 5;
    private int currentItem = 0;
    private final List<View> rowViews = new ArrayList<View>();
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();
    private final Paint linePaint = new Paint();
    private final int touchSlop;
    private float lastY;
    private float dragDistance;
    private boolean scrolling;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setWillNotDraw(false);
        linePaint.setColor(0xffcccccc);
        linePaint.setStrokeWidth(2);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setViewAdapter(AbstractTextWheelAdapter viewAdapter) {
        this.viewAdapter = viewAdapter;
        rowViews.clear();
        int count = getItemsCount();
        if (currentItem >= count) {
            currentItem = Math.max(0, count - 1);
        }
        rebuildRows();
    }

    public void setVisibleItems(int count) {
        visibleItems = Math.max(1, count);
        rebuildRows();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        index = Math.max(0, Math.min(count - 1, index));
        if (index == currentItem) {
            return;
        }
        int old = currentItem;
        currentItem = index;
        rebuildRows();
        for (OnWheelChangedListener listener : changingListeners) {
            listener.onChanged(this, old, index);
        }
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    private int getItemsCount() {
        return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
    }

    /** Rows above the first and below the last item keep their height but stay invisible. */
    private void rebuildRows() {
        removeAllViews();
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        int half = visibleItems / 2;
        for (int slot = 0; slot < visibleItems; slot++) {
            int index = currentItem - half + slot;
            boolean inRange = index >= 0 && index < count;
            View cached = slot < rowViews.size() ? rowViews.get(slot) : null;
            View row = viewAdapter.getItem(inRange ? index : 0, cached, this);
            if (row == null) {
                continue;
            }
            row.setVisibility(inRange ? View.VISIBLE : View.INVISIBLE);
            if (slot < rowViews.size()) {
                rowViews.set(slot, row);
            } else {
                rowViews.add(row);
            }
            if (row.getParent() != null) {
                ((android.view.ViewGroup) row.getParent()).removeView(row);
            }
            addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int middle = visibleItems / 2;
        if (getChildCount() > middle) {
            View center = getChildAt(middle);
            canvas.drawLine(0, center.getTop(), getWidth(), center.getTop(), linePaint);
            canvas.drawLine(0, center.getBottom(), getWidth(), center.getBottom(), linePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || getItemsCount() == 0) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                dragDistance = 0;
                scrolling = false;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                dragDistance += event.getY() - lastY;
                lastY = event.getY();
                if (!scrolling && Math.abs(dragDistance) > touchSlop) {
                    scrolling = true;
                    for (OnWheelScrollListener listener : scrollingListeners) {
                        listener.onScrollingStarted(this);
                    }
                }
                if (scrolling) {
                    int rowHeight = Math.max(1, getHeight() / visibleItems);
                    int rows = (int) (dragDistance / rowHeight);
                    if (rows != 0) {
                        // dragging down brings earlier items into the middle row
                        dragDistance -= rows * rowHeight;
                        setCurrentItem(currentItem - rows);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (scrolling) {
                    scrolling = false;
                    for (OnWheelScrollListener listener : scrollingListeners) {
                        listener.onScrollingFinished(this);
                    }
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    int rowHeight = Math.max(1, getHeight() / visibleItems);
                    int slot = Math.min(visibleItems - 1, (int) (event.getY() / rowHeight));
                    setCurrentItem(currentItem + slot - visibleItems / 2);
                }
                break;
        }
        return true;
    }
}
