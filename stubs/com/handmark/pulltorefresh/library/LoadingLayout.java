// Stand-in for Android-PullToRefresh (com.handmark.pulltorefresh.library), not served as a jar/aar by Maven Central.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/** Header or footer of a pull-to-refresh view: a state line and the last-updated label. */
class LoadingLayout extends LinearLayout implements ILoadingLayout {
    private final boolean start;
    private final TextView stateText;
    private final TextView labelText;

    LoadingLayout(Context context, boolean start) {
        super(context);
        this.start = start;
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        int pad = (int) (10 * context.getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);
        stateText = new TextView(context);
        stateText.setGravity(Gravity.CENTER);
        labelText = new TextView(context);
        labelText.setGravity(Gravity.CENTER);
        labelText.setVisibility(GONE);
        addView(stateText);
        addView(labelText);
        setVisibility(GONE);
    }

    @Override
    public void setLastUpdatedLabel(CharSequence label) {
        labelText.setText(label);
        labelText.setVisibility(TextUtils.isEmpty(label) ? GONE : VISIBLE);
    }

    /** Shown while being pulled; past the threshold a release refreshes. */
    void pulled(boolean pastThreshold) {
        setVisibility(View.VISIBLE);
        stateText.setText(pastThreshold ? "释放立即刷新" : (start ? "下拉刷新" : "上拉加载更多"));
    }

    void refreshing() {
        setVisibility(View.VISIBLE);
        stateText.setText(start ? "正在刷新..." : "正在加载...");
    }

    void reset() {
        setVisibility(View.GONE);
    }
}
