package com.cyrevik.app.player;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The video player of a forum post's detail (ForumDetailActivity2): the same player view as
 * AcodePlayerPublishView, which already has everything the detail screen calls.
 */
public class AcodePlayerView extends AcodePlayerPublishView {

    public AcodePlayerView(Context context) {
        super(context);
    }

    public AcodePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AcodePlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
