// Stand-in for the AMap search SDK (com.amap.api:search): the vendor's services need its servers and a key.
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

/** A reverse geocode: the point, and the radius in metres within which places are listed. */
public class RegeocodeQuery {
    final LatLonPoint point;
    final float radius;

    /** latLonType: GeocodeSearch.AMAP; the points are taken as given. */
    public RegeocodeQuery(LatLonPoint point, float radius, String latLonType) {
        this.point = point;
        this.radius = radius;
    }
}
