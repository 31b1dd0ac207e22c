// Stand-in for the AMap search SDK (com.amap.api:search): the vendor's services need its servers and a key.
package com.amap.api.services.route;

import java.util.Collections;
import java.util.List;

/** The answer of a route search: one path. */
public class BusRouteResult extends RouteResult {
    private final List<BusPath> paths;

    BusRouteResult(RouteSearch.FromAndTo fromAndTo, BusPath path) {
        super(fromAndTo);
        this.paths = Collections.singletonList(path);
    }

    public List<BusPath> getPaths() {
        return paths;
    }
}
