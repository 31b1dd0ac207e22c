// Stand-in for the AMap search SDK (com.amap.api:search): the vendor's services need its servers and a key.
package com.amap.api.services.route;

import com.amap.api.services.core.LatLonPoint;

/** A taxi ride in a public transport step; the stand-in's paths have none, so none is ever made. */
public class TaxiItem {
    private TaxiItem() {
    }

    public LatLonPoint getOrigin() {
        return null;
    }

    public LatLonPoint getDestination() {
        return null;
    }
}
