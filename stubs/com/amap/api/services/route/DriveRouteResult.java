// Stand-in for the AMap search SDK (com.amap.api:search): the vendor's services need its servers and a key.
package com.amap.api.services.route;

import java.util.Collections;
import java.util.List;

/** The answer of a route search: one path. */
public class DriveRouteResult extends RouteResult {
    private final List<DrivePath> paths;

    DriveRouteResult(RouteSearch.FromAndTo fromAndTo, DrivePath path) {
        super(fromAndTo);
        this.paths = Collections.singletonList(path);
    }

    /** Yuan by taxi over the path: 10 for the first 3 km, then 2 per km. */
    public float getTaxiCost() {
        return 10 + 2 * Math.max(0, paths.get(0).getDistance() / 1000 - 3);
    }

    public List<DrivePath> getPaths() {
        return paths;
    }
}
