// Stand-in for the AMap search SDK (com.amap.api:search): the vendor's services need its servers and a key.
package com.amap.api.services.route;

import java.util.Collections;
import java.util.List;

/** The answer of a route search: one path. */
public class WalkRouteResult extends RouteResult {
    private final List<WalkPath> paths;

    WalkRouteResult(RouteSearch.FromAndTo fromAndTo, WalkPath path) {
        super(fromAndTo);
        this.paths = Collections.singletonList(path);
    }

    public List<WalkPath> getPaths() {
        return paths;
    }
}
