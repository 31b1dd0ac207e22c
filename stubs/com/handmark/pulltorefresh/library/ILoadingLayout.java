// Stand-in for Android-PullToRefresh (com.handmark.pulltorefresh.library), not served as a jar/aar by Maven Central.
package com.handmark.pulltorefresh.library;

/** The texts shown by the pull-to-refresh header and footer. */
public interface ILoadingLayout {
    /** Shown under the state text, e.g. the time of the last refresh. */
    void setLastUpdatedLabel(CharSequence label);
}
