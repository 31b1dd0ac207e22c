/*
 * Gives the photo view one fling interface over two platform scroll helpers, picked once by API
 * level in getScroller: OverScroller from Gingerbread on, plain Scroller before it. Each subclass
 * holds one helper and passes every call straight to it. After fling starts an animation,
 * computeScrollOffset advances it and returns true while it is still running, and getCurrX and
 * getCurrY then read the updated position; forceFinished stops it early.
 */
package com.cyrevik.app.widget.photoview;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.widget.OverScroller;
import android.widget.Scroller;

/**
 *  兼容Ginger类
 *
 */
public abstract class ScrollerProxy {
    /**
     * 获取类
     *
     */
    public static ScrollerProxy getScroller(Context context) {
        // OverScroller exists only from API 9 (Gingerbread), so older devices fall back to
        // Scroller, which cannot overshoot its bounds.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD)
            return new PreGingerScroller(context);
        else
            return new GingerScroller(context);
    }

    public abstract boolean computeScrollOffset();

    /**
     * minX..maxX and minY..maxY bound where the fling may end; overX and overY are the extra
     * distance it may overshoot past those bounds, which only the OverScroller version honours.
     */
    public abstract void fling(int startX, int startY, int velocityX,
                               int velocityY, int minX, int maxX, int minY, int maxY,
                               int overX, int overY);

    public abstract void forceFinished(boolean finished);

    public abstract int getCurrX();

    public abstract int getCurrY();

    /**
     * TargetApi silences the lint warning for OverScroller; getScroller creates this class only in
     * its Gingerbread-and-later branch.
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private static class GingerScroller extends ScrollerProxy {

        private OverScroller mScroller;

        public GingerScroller(Context context) {
            mScroller = new OverScroller(context);
        }

        @Override
        public boolean computeScrollOffset() {
            return mScroller.computeScrollOffset();
        }

        @Override
        public void fling(int startX, int startY, int velocityX, int velocityY,
                          int minX, int maxX, int minY, int maxY, int overX, int overY) {
            mScroller.fling(startX, startY, velocityX, velocityY, minX, maxX,
                    minY, maxY, overX, overY);
        }

        @Override
        public void forceFinished(boolean finished) {
            mScroller.forceFinished(finished);
        }

        @Override
        public int getCurrX() {
            return mScroller.getCurrX();
        }

        @Override
        public int getCurrY() {
            return mScroller.getCurrY();
        }
    }

    private static class PreGingerScroller extends ScrollerProxy {

        private Scroller mScroller;

        public PreGingerScroller(Context context) {
            mScroller = new Scroller(context);
        }

        @Override
        public boolean computeScrollOffset() {
            return mScroller.computeScrollOffset();
        }

        @Override
        public void fling(int startX, int startY, int velocityX, int velocityY,
                          int minX, int maxX, int minY, int maxY, int overX, int overY) {
            // Scroller.fling has no overscroll parameters, so overX and overY are dropped here and
            // flings stop exactly at the min/max bounds.
            mScroller.fling(startX, startY, velocityX, velocityY, minX, maxX,
                    minY, maxY);
        }

        @Override
        public void forceFinished(boolean finished) {
            mScroller.forceFinished(finished);
        }

        @Override
        public int getCurrX() {
            return mScroller.getCurrX();
        }

        @Override
        public int getCurrY() {
            return mScroller.getCurrY();
        }
    }

}
