package com.cyrevik.app.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Map holder of the page with a bottom sheet; works as MapScroViewContainer.
 */
public class MapContainerTwo extends MapScroViewContainer {

    public MapContainerTwo(Context context) {
        super(context);
    }

    public MapContainerTwo(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
