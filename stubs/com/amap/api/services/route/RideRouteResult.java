// Stand-in for the AMap search SDK (com.amap.api:search): the vendor's services need its servers and a key.
package com.amap.api.services.route;

import java.util.Collections;
import java.util.List;

/** The answer of a route search: one path. */
public class RideRouteResult extends RouteResult {
    private final List<RidePath> paths;

    RideRouteResult(RouteSearch.FromAndTo fromAndTo, RidePath path) {
        super(fromAndTo);
        this.paths = Collections.singletonList(path);
    }

    public List<RidePath> getPaths() {
        return paths;
    }
}
