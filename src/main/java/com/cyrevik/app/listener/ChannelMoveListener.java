/*
 * Callbacks for reordering items between two groups: swapping, moving into either group, and
 * selecting one position.
 */
package com.cyrevik.app.listener;

public interface ChannelMoveListener {
    /**
     * 交换位置
     */
    void onItemMove(int starPos, int endPos);

    /**
     * 移动到我的频道
     */
    void onMoveToMyChannel(int starPos, int endPos);

    /**
     * 移动到更多频道
     */
    void onMoveToOtherChannel(int starPos, int endPos);

    /**
     * 选择
     */
    void onItemSelected(int starPos);
}
