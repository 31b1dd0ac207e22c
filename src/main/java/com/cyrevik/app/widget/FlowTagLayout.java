package com.cyrevik.app.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays the views of a ListAdapter out left to right, wrapping to a new row when one is full. In
 * mode 1 a tap selects one tag, in mode 2 it toggles a tag among several; the selected positions
 * go to the OnTagSelectListener after every tap. Mode 0 selects nothing.
 */
public class FlowTagLayout extends ViewGroup {

    private static final int FLOW_TAG_CHECKED_NONE = 0;
    private static final int FLOW_TAG_CHECKED_SINGLE = 1;
    private static final int FLOW_TAG_CHECKED_MULTI = 2;

    private ListAdapter adapter;
    private DataSetObserver observer;
    private int tagCheckMode = FLOW_TAG_CHECKED_NONE;
    private final List<Integer> selected = new ArrayList<Integer>();
    private OnTagSelectListener tagSelectListener;

    public FlowTagLayout(Context context) {
        super(context);
    }

    public FlowTagLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTagCheckedMode(int mode) {
        this.tagCheckMode = mode;
    }

    public void setOnTagSelectListener(OnTagSelectListener listener) {
        this.tagSelectListener = listener;
    }

    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null && observer != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        observer = new DataSetObserver() {
            @Override
            public void onChanged() {
                reloadTags();
            }
        };
        adapter.registerDataSetObserver(observer);
        reloadTags();
    }

    private void reloadTags() {
        removeAllViews();
        selected.clear();
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            final View tag = adapter.getView(i, null, this);
            if (adapter instanceof SelectionChecker && ((SelectionChecker) adapter).isSelectedPosition(i)) {
                tag.setSelected(true);
                selected.add(i);
            }
            tag.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onTagClicked(tag, position);
                }
            });
            addView(tag);
        }
    }

    private void onTagClicked(View tag, int position) {
        if (tagCheckMode == FLOW_TAG_CHECKED_NONE) {
            return;
        }
        if (tagCheckMode == FLOW_TAG_CHECKED_SINGLE) {
            boolean wasSelected = selected.contains(position);
            for (int i = 0; i < getChildCount(); i++) {
                getChildAt(i).setSelected(false);
            }
            selected.clear();
            if (!wasSelected) {
                tag.setSelected(true);
                selected.add(position);
            }
        } else if (selected.contains(position)) {
            tag.setSelected(false);
            selected.remove(Integer.valueOf(position));
        } else {
            tag.setSelected(true);
            selected.add(position);
        }
        if (tagSelectListener != null) {
            tagSelectListener.onItemSelect(this, new ArrayList<Integer>(selected));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        boolean unbounded = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED;
        int lineWidth = 0;
        int lineHeight = 0;
        int totalHeight = 0;
        int widest = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            if (!unbounded && lineWidth + w > maxWidth && lineWidth > 0) {
                totalHeight += lineHeight;
                widest = Math.max(widest, lineWidth);
                lineWidth = 0;
                lineHeight = 0;
            }
            lineWidth += w;
            lineHeight = Math.max(lineHeight, h);
        }
        totalHeight += lineHeight;
        widest = Math.max(widest, lineWidth);
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY
                ? MeasureSpec.getSize(widthMeasureSpec) : widest + getPaddingLeft() + getPaddingRight();
        setMeasuredDimension(width, resolveSize(totalHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int maxRight = r - l - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            if (x + w > maxRight && x > getPaddingLeft()) {
                x = getPaddingLeft();
                y += lineHeight;
                lineHeight = 0;
            }
            child.layout(x, y, x + w, y + h);
            x += w;
            lineHeight = Math.max(lineHeight, h);
        }
    }
}
