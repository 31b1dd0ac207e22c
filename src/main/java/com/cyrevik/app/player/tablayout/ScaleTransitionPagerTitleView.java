/*
 * Pager tab title that keeps the parent's color transition and also scales between minScale and
 * full size as its tab is entered or left.
 */
package com.cyrevik.app.player.tablayout;

import android.content.Context;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;

/**
 * 渐变TextView，进入和离开时做缩放渐变动画
 */
public class ScaleTransitionPagerTitleView extends ColorTransitionPagerTitleView {

    private float minScale = 0.9f;

    public ScaleTransitionPagerTitleView(Context context) {
        super(context);
    }

    public float getMinScale() {
        return minScale;
    }

    @Override
    public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {
        super.onEnter(index, totalCount, enterPercent, leftToRight);   // 实现颜色渐变
        // Grows linearly with enterPercent: at the default 0.9, a value of 0 gives 0.9, 0.5 gives
        // 0.95 and 1 gives full size 1.0.
        setScaleX(minScale + (1.0f - minScale) * enterPercent);
        setScaleY(minScale + (1.0f - minScale) * enterPercent);
    }

    @Override
    public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {
        super.onLeave(index, totalCount, leavePercent, leftToRight);   // 实现颜色渐变
        // Mirrors onEnter: leavePercent 0 keeps full size 1.0 and 1 shrinks to minScale, so 0.5
        // gives 0.95 at the default.
        setScaleX((minScale - 1.0f) * leavePercent + 1.0f);
        setScaleY((minScale - 1.0f) * leavePercent + 1.0f);
    }

    public void setMinScale(float minScale) {
        this.minScale = minScale;
    }
}
