package com.cyrevik.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Shows the items of a BaseBannerAdapter one at a time; after start() the next item rolls up from
 * below every three seconds, going round to the first after the last.
 */
public class VerticalBannerView extends FrameLayout {

    private static final long GAP = 3000;
    private static final long ANIM_DURATION = 500;

    private BaseBannerAdapter adapter;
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

    public VerticalBannerView(Context context) {
        super(context);
    }

    public VerticalBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(BaseBannerAdapter adapter) {
        this.adapter = adapter;
        adapter.setDataObserver(new BaseBannerAdapter.DataChangeListener() {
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
        currentView.setTranslationY(0);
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
        int height = getHeight();
        nextView.setTranslationY(height);
        nextView.setVisibility(View.VISIBLE);
        currentView.animate().translationY(-height).setDuration(ANIM_DURATION).start();
        nextView.animate().translationY(0).setDuration(ANIM_DURATION).start();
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
