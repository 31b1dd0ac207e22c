// Stand-in for RecyclerViewHeader (com.bartoszlipinski.recyclerviewheader), not served by Maven Central.
package com.bartoszlipinski.recyclerviewheader;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * A header laid over the top of a RecyclerView: attachTo() makes room for it above the first row and
 * moves it with the list's scrolling, so it scrolls away like the list's first row.
 */
public class RecyclerViewHeader extends RelativeLayout {
    private RecyclerView recyclerView;
    private int shift;

    public RecyclerViewHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * headerAlreadyAligned: the layout already places this header over the list's top edge; when
     * false it is moved there.
     */
    public void attachTo(final RecyclerView recycler, final boolean headerAlreadyAligned) {
        recyclerView = recycler;
        recycler.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                if (parent.getChildAdapterPosition(view) == 0) {
                    outRect.top = getHeight();
                }
            }
        });
        recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                follow();
            }
        });
        addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                shift = headerAlreadyAligned ? 0 : recycler.getTop() - top;
                if (bottom - top != oldBottom - oldTop) {
                    recycler.invalidateItemDecorations();
                }
                follow();
            }
        });
    }

    private void follow() {
        int offset = recyclerView.computeVerticalScrollOffset();
        setTranslationY(shift - offset);
        setVisibility(offset > getHeight() ? INVISIBLE : VISIBLE);
    }
}
