package com.cyrevik.app.overlay;

import android.content.Context;
import android.graphics.Color;

import com.amap.api.maps.AMap;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusPath;
import com.amap.api.services.route.BusStep;
import com.amap.api.services.route.RouteBusLineItem;
import com.amap.api.services.route.TaxiItem;
import com.amap.api.services.route.WalkStep;

import java.util.Arrays;
import java.util.List;

/**
 * Draws a public transport route from a route search on the given map: start and end markers,
 * and per step of the path its walk, its bus line and its taxi ride, each in its own colour.
 */
public class BusRouteOverlay extends StepRouteOverlay {
    private static final int WALK_COLOR = Color.parseColor("#6DB74D");
    private static final int BUS_COLOR = Color.parseColor("#537EDC");
    private static final int TAXI_COLOR = Color.parseColor("#F31D20");

    private final BusPath busPath;

    public BusRouteOverlay(Context context, AMap aMap, BusPath busPath, LatLonPoint start, LatLonPoint end) {
        super(aMap, start, end);
        this.busPath = busPath;
    }

    @Override
    void addPath() {
        if (busPath.getSteps() == null) {
            return;
        }
        for (BusStep step : busPath.getSteps()) {
            if (step.getWalk() != null && step.getWalk().getSteps() != null) {
                for (WalkStep walkStep : step.getWalk().getSteps()) {
                    addStep(walkStep.getPolyline(), WALK_COLOR);
                }
            }
            // Alternative lines share the stretch; the first one is drawn.
            List<RouteBusLineItem> busLines = step.getBusLines();
            if (busLines != null && !busLines.isEmpty()) {
                addStep(busLines.get(0).getPolyline(), BUS_COLOR);
            }
            TaxiItem taxi = step.getTaxi();
            if (taxi != null && taxi.getOrigin() != null && taxi.getDestination() != null) {
                addStep(Arrays.asList(taxi.getOrigin(), taxi.getDestination()), TAXI_COLOR);
            }
        }
    }
}
