package com.cyrevik.app.player;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The video player of a local-info post's detail (GeneralDetailActivity2): the same player as
 * the ad detail's.
 */
public class AcodePlayerGenDetailView extends AcodePlayerDetailView {

    public AcodePlayerGenDetailView(Context context) {
        super(context);
    }

    public AcodePlayerGenDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AcodePlayerGenDetailView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
