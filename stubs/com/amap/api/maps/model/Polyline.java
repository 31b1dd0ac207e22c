// Stand-in for the AMap 3D map SDK (com.amap.api:3dmap): its renderer is native (.so), so it cannot run here.
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

/** A line kept in its map's polyline list until remove(). Nothing is drawn. */
public final class Polyline {
    private final List<Polyline> owner;
    private final List<LatLng> points;
    private final float width;
    private final int color;

    /** Made by AMap.addPolyline, which passes the list the line belongs to. */
    public Polyline(PolylineOptions options, List<Polyline> owner) {
        this.owner = owner;
        this.points = new ArrayList<LatLng>(options.points);
        this.width = options.width;
        this.color = options.color;
    }

    public void remove() {
        owner.remove(this);
    }
}
