// Stand-in for the AMap search SDK (com.amap.api:search): the vendor's services need its servers and a key.
package com.amap.api.services.route;

import com.amap.api.services.core.LatLonPoint;

import java.util.List;

/** A traffic piece of a driving step; there is no traffic data, so none is ever made. */
public class TMC {
    private TMC() {
    }

    /** 畅通, 缓行, 拥堵 or 严重拥堵. */
    public String getStatus() {
        return null;
    }

    public List<LatLonPoint> getPolyline() {
        return null;
    }
}
