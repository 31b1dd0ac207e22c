package com.cyrevik.app.player;

import android.content.Context;
import android.util.AttributeSet;

import com.cyrevik.app.player.bean.PlayerBean;

/**
 * The player inside a video block of a forum article (ForunPicAdapter rows): AcodePlayerPublishView
 * taking the block's PlayerBean, whose first line is both the video and its cover source.
 */
public class AcodePlayerItemView extends AcodePlayerPublishView {

    public AcodePlayerItemView(Context context) {
        super(context);
    }

    public AcodePlayerItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AcodePlayerItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void readyView(PlayerBean playerBean) {
        readyView(playerBean.getPlayerUrls().get(0), getContext());
    }

    public void readyPlayer(PlayerBean playerBean) {
        readyPlayer(playerBean, getContext());
    }
}
