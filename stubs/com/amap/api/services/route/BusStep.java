// Stand-in for the AMap search SDK (com.amap.api:search): the vendor's services need its servers and a key.
package com.amap.api.services.route;

import java.util.Collections;
import java.util.List;

/** A stretch of a public transport path: a walk, bus lines and a taxi ride (each may be absent). */
public class BusStep {
    private final List<RouteBusLineItem> busLines;

    BusStep(RouteBusLineItem busLine) {
        this.busLines = Collections.singletonList(busLine);
    }

    /** The walk before the ride: none. */
    public WalkPath getWalk() {
        return null;
    }

    public List<RouteBusLineItem> getBusLines() {
        return busLines;
    }

    /** The taxi ride: none. */
    public TaxiItem getTaxi() {
        return null;
    }
}
