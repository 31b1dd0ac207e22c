package com.cyrevik.app.map;

import android.content.Context;

import com.amap.api.maps.AMap;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.DrivePath;
import com.cyrevik.app.overlay.RouteOverlay;

import java.util.List;

/**
 * The driving route overlay under the name the order screens import; it draws as RouteOverlay.
 */
public class DrivingRouteOverlay extends RouteOverlay {

    public DrivingRouteOverlay(Context context, AMap aMap, DrivePath drivePath, LatLonPoint start, LatLonPoint end,
                               List<LatLonPoint> throughPoints) {
        super(context, aMap, drivePath, start, end, throughPoints);
    }
}
