// Stand-in for ColorTrackTabLayout (me.weyye.library.colortrackview), not served by Maven Central.
package me.weyye.library.colortrackview;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * TabLayout whose tab titles change colour with the pager's scroll: while a page is dragged, the
 * titles of the two tabs involved blend between the selected and the normal text colour.
 */
public class ColorTrackTabLayout extends TabLayout {
    private int tabPaddingLeft = -1;
    private int tabPaddingRight = -1;
    private int lastSelectedTabPosition;
    private ViewPager trackedPager;

    public ColorTrackTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Left and right padding of every tab, in px. */
    public void setTabPaddingLeftAndRight(int left, int right) {
        tabPaddingLeft = left;
        tabPaddingRight = right;
        for (int i = 0; i < getTabCount(); i++) {
            applyPadding(i);
        }
    }

    /** The tab whose title currently has the selected colour. */
    public void setLastSelectedTabPosition(int position) {
        lastSelectedTabPosition = position;
    }

    public void setCurrentItem(int position) {
        Tab tab = getTabAt(position);
        if (tab != null) {
            tab.select();
        }
    }

    @Override
    public void addTab(Tab tab, int position, boolean setSelected) {
        super.addTab(tab, position, setSelected);
        applyPadding(position);
    }

    @Override
    public void setupWithViewPager(ViewPager viewPager) {
        super.setupWithViewPager(viewPager);
        if (viewPager == null || viewPager == trackedPager) {
            return;
        }
        trackedPager = viewPager;
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float offset, int offsetPixels) {
                if (offset > 0) {
                    tint(position, 1 - offset);
                    tint(position + 1, offset);
                }
            }

            @Override
            public void onPageSelected(int position) {
                restore(lastSelectedTabPosition);
                lastSelectedTabPosition = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    for (int i = 0; i < getTabCount(); i++) {
                        restore(i);
                    }
                }
            }
        });
    }

    private void applyPadding(int index) {
        View tabView = tabView(index);
        if (tabView != null && tabPaddingLeft >= 0) {
            tabView.setPadding(tabPaddingLeft, tabView.getPaddingTop(), tabPaddingRight, tabView.getPaddingBottom());
        }
    }

    /** fraction 1 gives the selected colour, 0 the normal one. */
    private void tint(int index, float fraction) {
        TextView title = title(index);
        if (title != null && getTabTextColors() != null) {
            int normal = getTabTextColors().getDefaultColor();
            int selected = getTabTextColors().getColorForState(SELECTED_STATE_SET, normal);
            title.setTextColor((Integer) new ArgbEvaluator().evaluate(fraction, normal, selected));
        }
    }

    private void restore(int index) {
        TextView title = title(index);
        if (title != null && getTabTextColors() != null) {
            title.setTextColor(getTabTextColors());
        }
    }

    private View tabView(int index) {
        ViewGroup strip = (ViewGroup) getChildAt(0);
        return strip != null && index >= 0 && index < strip.getChildCount() ? strip.getChildAt(index) : null;
    }

    private TextView title(int index) {
        View tabView = tabView(index);
        if (tabView instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) tabView;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (group.getChildAt(i) instanceof TextView) {
                    return (TextView) group.getChildAt(i);
                }
            }
        }
        return null;
    }
}
