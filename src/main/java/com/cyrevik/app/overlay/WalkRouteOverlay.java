package com.cyrevik.app.overlay;

import android.content.Context;
import android.graphics.Color;

import com.amap.api.maps.AMap;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.WalkPath;
import com.amap.api.services.route.WalkStep;

/**
 * Draws a walking route from a route search on the given map: start and end markers and each
 * step of the path.
 */
public class WalkRouteOverlay extends StepRouteOverlay {
    private static final int WALK_COLOR = Color.parseColor("#6DB74D");

    private final WalkPath walkPath;

    public WalkRouteOverlay(Context context, AMap aMap, WalkPath walkPath, LatLonPoint start, LatLonPoint end) {
        super(aMap, start, end);
        this.walkPath = walkPath;
    }

    @Override
    void addPath() {
        if (walkPath.getSteps() != null) {
            for (WalkStep step : walkPath.getSteps()) {
                addStep(step.getPolyline(), WALK_COLOR);
            }
        }
    }
}
