package com.cyrevik.app.player;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The video player of a second-hand item's detail (SecondInfoActivity2): the same player as the
 * ad detail's.
 */
public class AcodePlayerSecDetailView extends AcodePlayerDetailView {

    public AcodePlayerSecDetailView(Context context) {
        super(context);
    }

    public AcodePlayerSecDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AcodePlayerSecDetailView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
