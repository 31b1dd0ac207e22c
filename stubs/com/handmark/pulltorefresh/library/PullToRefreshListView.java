// Stand-in for Android-PullToRefresh (com.handmark.pulltorefresh.library), not served as a jar/aar by Maven Central.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ListView;

/**
 * Pull-to-refresh ListView. The header and footer loading layouts are the list's own first header
 * and last footer view, so list positions count the header as position 0.
 */
public class PullToRefreshListView extends PullToRefreshAdapterViewBase<ListView> {

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        return new ListView(context);
    }

    @Override
    void addLoadingLayouts(ListView view) {
        FrameLayout header = new FrameLayout(getContext());
        header.addView(headerLayout);
        view.addHeaderView(header, null, false);
        FrameLayout footer = new FrameLayout(getContext());
        footer.addView(footerLayout);
        view.addFooterView(footer, null, false);
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }
}
