package com.cyrevik.app.overlay;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;
import com.cyrevik.app.R;

import java.util.ArrayList;
import java.util.List;

/**
 * What the bus, walk and ride overlays share with RouteOverlay: start and end markers, the path
 * as polylines, a marker where each step begins when node icons are on, and a camera move that
 * shows the whole route. Each subclass draws its own kind of path in addPath.
 */
abstract class StepRouteOverlay {
    /** Marker hue (azure) for step nodes, as in RouteOverlay. */
    private static final float NODE_HUE = 210f;
    private static final float ROUTE_WIDTH = 18f;

    private final AMap aMap;
    private final LatLng startPoint;
    private final LatLng endPoint;
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private final List<LatLng> spanPoints = new ArrayList<>();
    private boolean nodeIconVisible = true;

    StepRouteOverlay(AMap aMap, LatLonPoint start, LatLonPoint end) {
        this.aMap = aMap;
        this.startPoint = CoordinateUtils.convertToLatLng(start);
        this.endPoint = CoordinateUtils.convertToLatLng(end);
    }

    /** Whether a marker is put where each step of the route begins (from the next addToMap). */
    public void setNodeIconVisibility(boolean visible) {
        this.nodeIconVisible = visible;
    }

    public void addToMap() {
        spanPoints.clear();
        markers.add(aMap.addMarker(new MarkerOptions().position(startPoint)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.start))));
        markers.add(aMap.addMarker(new MarkerOptions().position(endPoint)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.end))));
        addPath();
    }

    /** Draws the path between the start and end markers with addStep. */
    abstract void addPath();

    /** Draws one step of the path in the given colour, with its node marker when node icons are on. */
    void addStep(List<LatLonPoint> polyline, int color) {
        List<LatLng> points = new ArrayList<>();
        if (polyline != null) {
            for (LatLonPoint point : polyline) {
                points.add(CoordinateUtils.convertToLatLng(point));
            }
        }
        if (points.isEmpty()) {
            return;
        }
        if (nodeIconVisible) {
            markers.add(aMap.addMarker(new MarkerOptions().position(points.get(0))
                    .icon(BitmapDescriptorFactory.defaultMarker(NODE_HUE))));
        }
        if (points.size() > 1) {
            polylines.add(aMap.addPolyline(new PolylineOptions().addAll(points).width(ROUTE_WIDTH).color(color)));
        }
        spanPoints.addAll(points);
    }

    public void removeFromMap() {
        for (Marker marker : markers) {
            marker.remove();
        }
        for (Polyline polyline : polylines) {
            polyline.remove();
        }
        markers.clear();
        polylines.clear();
    }

    /** Moves the camera so the whole route is in view. */
    public void zoomToSpan() {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        builder.include(startPoint);
        builder.include(endPoint);
        for (LatLng point : spanPoints) {
            builder.include(point);
        }
        aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 50));
    }
}
