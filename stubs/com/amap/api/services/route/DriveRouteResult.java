// Stand-in for the AMap search SDK (com.amap.api:search): the vendor's services need its servers and a key.
package com.amap.api.services.route;

import java.util.Collections;
import java.util.List;

/** The answer of a route search: one path. */
public class DriveRouteResult extends RouteResult {
    private final List<DrivePath> paths;

    private final float taxiCost;

    DriveRouteResult(RouteSearch.FromAndTo fromAndTo, DrivePath path, float taxiCost) {
        super(fromAndTo);
        this.paths = Collections.singletonList(path);
        this.taxiCost = taxiCost;
    }

    /** Yuan by taxi: 10 for the first 3 km, then 2 per km. */
    public float getTaxiCost() {
        return taxiCost;
    }

    public List<DrivePath> getPaths() {
        return paths;
    }
}
