// Stand-in for the AMap search SDK (com.amap.api:search): the vendor's services need its servers and a key.
package com.amap.api.services.route;

import com.amap.api.services.core.LatLonPoint;

/** What every route answer has: the start and the destination asked for. */
public class RouteResult {
    private final LatLonPoint startPos;
    private final LatLonPoint targetPos;

    RouteResult(RouteSearch.FromAndTo fromAndTo) {
        this.startPos = fromAndTo.from;
        this.targetPos = fromAndTo.to;
    }

    public LatLonPoint getStartPos() {
        return startPos;
    }

    public LatLonPoint getTargetPos() {
        return targetPos;
    }
}
