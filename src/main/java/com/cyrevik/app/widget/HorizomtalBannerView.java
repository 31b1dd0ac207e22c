package com.cyrevik.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Shows the items of a BaseDataAdapter one at a time; after start() the next item slides in from the
 * right every three seconds, going round to the first after the last.
 */
public class HorizomtalBannerView extends FrameLayout {

    private static final long GAP = 3000;
    private static final long ANIM_DURATION = 500;

    private BaseDataAdapter adapter;
    private View currentView;
    private View nextView;
    private int position;
    private boolean started;

    private final Runnable rollTask = new Runnable() {
        @Override
        public void run() {
            rollNext();
            postDelayed(this, GAP);
        }
    };

    public HorizomtalBannerView(Context context) {
        super(context);
    }

    public HorizomtalBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(BaseDataAdapter adapter) {
        this.adapter = adapter;
        adapter.setDataObserver(new BaseDataAdapter.DataChangeListener() {
            @Override
            public void onChanged() {
                showFirst();
            }
        });
        removeAllViews();
        currentView = adapter.getView(this);
        nextView = adapter.getView(this);
        addView(nextView);
        addView(currentView);
        showFirst();
    }

    @SuppressWarnings("unchecked")
    private void showFirst() {
        position = 0;
        nextView.setVisibility(View.INVISIBLE);
        currentView.setTranslationX(0);
        if (adapter.getCount() > 0) {
            adapter.setItem(currentView, adapter.getItem(0));
        }
    }

    public void start() {
        if (adapter == null || started) {
            return;
        }
        started = true;
        postDelayed(rollTask, GAP);
    }

    @SuppressWarnings("unchecked")
    private void rollNext() {
        int count = adapter.getCount();
        if (count < 2) {
            return;
        }
        position = (position + 1) % count;
        adapter.setItem(nextView, adapter.getItem(position));
        int width = getWidth();
        nextView.setTranslationX(width);
        nextView.setVisibility(View.VISIBLE);
        currentView.animate().translationX(-width).setDuration(ANIM_DURATION).start();
        nextView.animate().translationX(0).setDuration(ANIM_DURATION).start();
        View shown = nextView;
        nextView = currentView;
        currentView = shown;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (started) {
            removeCallbacks(rollTask);
            postDelayed(rollTask, GAP);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(rollTask);
    }
}
