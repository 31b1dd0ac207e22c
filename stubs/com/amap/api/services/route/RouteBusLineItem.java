// Stand-in for the AMap search SDK (com.amap.api:search): the vendor's services need its servers and a key.
package com.amap.api.services.route;

import com.amap.api.services.core.LatLonPoint;

import java.util.List;

/** A bus line ridden in a public transport step: the points it runs through. */
public class RouteBusLineItem {
    private final List<LatLonPoint> polyline;

    RouteBusLineItem(List<LatLonPoint> polyline) {
        this.polyline = polyline;
    }

    public List<LatLonPoint> getPolyline() {
        return polyline;
    }
}
