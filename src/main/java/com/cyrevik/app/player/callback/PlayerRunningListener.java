/*
 * Single-method callback that receives a PlayerBean while playback is running.
 */
package com.cyrevik.app.player.callback;

import com.cyrevik.app.player.bean.PlayerBean;

public interface PlayerRunningListener {

    void playerRuning(PlayerBean playerBean);

}
