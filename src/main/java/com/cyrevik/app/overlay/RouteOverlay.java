package com.cyrevik.app.overlay;

import android.content.Context;
import android.graphics.Color;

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
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveStep;
import com.amap.api.services.route.TMC;
import com.cyrevik.app.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws a driving route from a route search on the given map: start and end markers, the path as
 * polylines (coloured by traffic when asked), a marker per pass-through point and, when node
 * icons are on, a marker where each step (turn) begins. Settings take effect at the next addToMap.
 */
public class RouteOverlay {
    private static final int ROUTE_COLOR = Color.parseColor("#537EDC");
    /** Marker hue (azure) for pass-through points and step nodes. */
    private static final float NODE_HUE = 210f;

    private final AMap aMap;
    private final DrivePath drivePath;
    private final LatLng startPoint;
    private final LatLng endPoint;
    private final List<LatLonPoint> throughPoints;
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private final List<LatLng> spanPoints = new ArrayList<>();
    private boolean nodeIconVisible = true;
    private boolean colorfulLine = true;
    private float routeWidth = 18f;

    public RouteOverlay(Context context, AMap aMap, DrivePath drivePath, LatLonPoint start, LatLonPoint end,
                        List<LatLonPoint> throughPoints) {
        this.aMap = aMap;
        this.drivePath = drivePath;
        this.startPoint = CoordinateUtils.convertToLatLng(start);
        this.endPoint = CoordinateUtils.convertToLatLng(end);
        this.throughPoints = throughPoints;
    }

    /** Whether a marker is put where each step of the route begins. */
    public void setNodeIconVisibility(boolean visible) {
        this.nodeIconVisible = visible;
    }

    /** Whether the line shows traffic: green smooth, yellow slow, red congested, dark red jammed. */
    public void setIsColorfulline(boolean colorful) {
        this.colorfulLine = colorful;
    }

    /** Width of the route line in pixels. */
    public void setRouteWidth(float width) {
        this.routeWidth = width;
    }

    /** Draws the route; a screen whose layout holds no map (TravelchargingActivity) passes none, and nothing is drawn. */
    public void addToMap() {
        if (aMap == null) {
            return;
        }
        spanPoints.clear();
        markers.add(aMap.addMarker(new MarkerOptions().position(startPoint)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.start))));
        markers.add(aMap.addMarker(new MarkerOptions().position(endPoint)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.end))));
        if (throughPoints != null) {
            for (LatLonPoint point : throughPoints) {
                LatLng latLng = CoordinateUtils.convertToLatLng(point);
                spanPoints.add(latLng);
                markers.add(aMap.addMarker(new MarkerOptions().position(latLng)
                        .icon(BitmapDescriptorFactory.defaultMarker(NODE_HUE))));
            }
        }
        List<LatLng> line = new ArrayList<>();
        line.add(startPoint);
        List<DriveStep> steps = drivePath.getSteps();
        for (DriveStep step : steps != null ? steps : new ArrayList<DriveStep>()) {
            List<LatLng> stepPoints = toLatLngs(step.getPolyline());
            if (nodeIconVisible && !stepPoints.isEmpty()) {
                markers.add(aMap.addMarker(new MarkerOptions().position(stepPoints.get(0))
                        .icon(BitmapDescriptorFactory.defaultMarker(NODE_HUE))));
            }
            List<TMC> tmcs = step.getTMCs();
            if (colorfulLine && tmcs != null && !tmcs.isEmpty()) {
                // The traffic pieces cover the step, so the plain line is cut here and resumes at
                // the step's end.
                addLine(line, ROUTE_COLOR);
                for (TMC tmc : tmcs) {
                    addLine(toLatLngs(tmc.getPolyline()), trafficColor(tmc.getStatus()));
                }
                line = new ArrayList<>();
                if (!stepPoints.isEmpty()) {
                    line.add(stepPoints.get(stepPoints.size() - 1));
                }
            } else {
                line.addAll(stepPoints);
            }
            spanPoints.addAll(stepPoints);
        }
        line.add(endPoint);
        addLine(line, ROUTE_COLOR);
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
        if (aMap == null) {
            return;
        }
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        builder.include(startPoint);
        builder.include(endPoint);
        for (LatLng point : spanPoints) {
            builder.include(point);
        }
        aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 50));
    }

    private void addLine(List<LatLng> points, int color) {
        if (points.size() > 1) {
            polylines.add(aMap.addPolyline(new PolylineOptions().addAll(points).width(routeWidth).color(color)));
        }
    }

    private static List<LatLng> toLatLngs(List<LatLonPoint> points) {
        List<LatLng> result = new ArrayList<>();
        if (points != null) {
            for (LatLonPoint point : points) {
                result.add(CoordinateUtils.convertToLatLng(point));
            }
        }
        return result;
    }

    private static int trafficColor(String status) {
        if ("畅通".equals(status)) {
            return Color.parseColor("#00B050");
        } else if ("缓行".equals(status)) {
            return Color.parseColor("#FFBA00");
        } else if ("拥堵".equals(status)) {
            return Color.parseColor("#F31D20");
        } else if ("严重拥堵".equals(status)) {
            return Color.parseColor("#A8090A");
        }
        return ROUTE_COLOR;
    }
}
