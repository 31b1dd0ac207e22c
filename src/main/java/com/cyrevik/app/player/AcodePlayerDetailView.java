package com.cyrevik.app.player;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The video player of an ad's detail (AdverDetailActivity2): AcodePlayerPublishView, plus
 * zhunbei (准备, prepare), which sizes the player and shows the cover for the video URL before
 * the bean is handed to readyPlayer.
 */
public class AcodePlayerDetailView extends AcodePlayerPublishView {

    public AcodePlayerDetailView(Context context) {
        super(context);
    }

    public AcodePlayerDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AcodePlayerDetailView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void zhunbei(String videoUrl, Context context) {
        readyView(videoUrl, context);
    }
}
