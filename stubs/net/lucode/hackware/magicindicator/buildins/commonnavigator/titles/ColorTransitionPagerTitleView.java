// Stand-in for MagicIndicator (net.lucode.hackware.magicindicator), not served by Maven Central.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.titles;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

/**
 * A pager title whose text colour moves from the normal to the selected colour as its page enters,
 * and back as it leaves.
 */
public class ColorTransitionPagerTitleView extends TextView {
    private final ArgbEvaluator evaluator = new ArgbEvaluator();
    private final int normalColor = Color.GRAY;
    private final int selectedColor = Color.BLACK;

    public ColorTransitionPagerTitleView(Context context) {
        super(context);
        setTextColor(normalColor);
    }

    public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {
        setTextColor((Integer) evaluator.evaluate(enterPercent, normalColor, selectedColor));
    }

    public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {
        setTextColor((Integer) evaluator.evaluate(leavePercent, selectedColor, normalColor));
    }
}
