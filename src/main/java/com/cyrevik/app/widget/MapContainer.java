package com.cyrevik.app.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Map holder of the page with a bottom sheet; works as MapScroViewContainer.
 */
public class MapContainer extends MapScroViewContainer {

    public MapContainer(Context context) {
        super(context);
    }

    public MapContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
