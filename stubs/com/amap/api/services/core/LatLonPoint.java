// Stand-in for the AMap search SDK (com.amap.api:search): the vendor's services need its servers and a key.
package com.amap.api.services.core;

/** A point of the search services (GCJ-02 latitude and longitude in degrees). */
public class LatLonPoint {
    private final double latitude;
    private final double longitude;

    public LatLonPoint(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
