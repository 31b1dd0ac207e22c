package com.cyrevik.app.overlay;

import android.content.Context;
import android.graphics.Color;

import com.amap.api.maps.AMap;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.RidePath;
import com.amap.api.services.route.RideStep;

/**
 * Draws a cycling route from a route search on the given map: start and end markers and each
 * step of the path.
 */
public class RideRouteOverlay extends StepRouteOverlay {
    private static final int RIDE_COLOR = Color.parseColor("#FF8A00");

    private final RidePath ridePath;

    public RideRouteOverlay(Context context, AMap aMap, RidePath ridePath, LatLonPoint start, LatLonPoint end) {
        super(aMap, start, end);
        this.ridePath = ridePath;
    }

    @Override
    void addPath() {
        if (ridePath.getSteps() != null) {
            for (RideStep step : ridePath.getSteps()) {
                addStep(step.getPolyline(), RIDE_COLOR);
            }
        }
    }
}
