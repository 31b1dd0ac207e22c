/*
 * Callback contract through which player code reports buffering, progress (raw positions plus
 * preformatted time strings), readiness, completion and errors, as well as brightness, volume and
 * end-of-gesture events, each level given as a proportion with its maximum.
 */
package com.cyrevik.app.player.callback;

import com.cyrevik.app.player.bean.PlayerBean;
import com.cyrevik.app.player.utils.GestureEnum;

public interface PlayerEventListener {

    /**
     * 缓冲回调
     */
    void onLoading();
    /**
     * 播放进度回调
     */
    void onProgress(long currentPosition, long totalDuration,String currentTime,String total);
    /**
     *  播放器初始化完成
     */
    void onReady();
    /**
     *  播放结束
     */
    void onEnd(PlayerBean playerBean);
    /**
     *  播放中
     */
    void onPlayering(PlayerBean playerBean);
    /**
     *  播放出错
     */
    void onError();

    void onCatch();

    void onBrightness(int proportion, int max);

    void onVolumes(int proportion, int max);

    void oEndGesture(GestureEnum gestureEnum);
}
