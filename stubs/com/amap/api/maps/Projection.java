// Stand-in for the AMap 3D map SDK (com.amap.api:3dmap): its renderer is native (.so), so it cannot run here.
package com.amap.api.maps;

import android.graphics.Point;

import com.amap.api.maps.model.LatLng;

/**
 * Converts between map points and view pixels with the Web Mercator projection (256-pixel world at
 * zoom 0), the camera target at the centre of the map view.
 */
public final class Projection {
    private final LatLng center;
    private final double worldSize;
    private final int width;
    private final int height;

    Projection(LatLng center, float zoom, int width, int height) {
        this.center = center;
        this.worldSize = 256 * Math.pow(2, zoom);
        this.width = width;
        this.height = height;
    }

    private double x(double longitude) {
        return (longitude + 180) / 360 * worldSize;
    }

    private double y(double latitude) {
        double sin = Math.sin(Math.toRadians(Math.max(-85.05112878, Math.min(85.05112878, latitude))));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize;
    }

    public Point toScreenLocation(LatLng point) {
        return new Point((int) Math.round(x(point.longitude) - x(center.longitude) + width / 2.0),
                (int) Math.round(y(point.latitude) - y(center.latitude) + height / 2.0));
    }

    public LatLng fromScreenLocation(Point point) {
        double px = point.x - width / 2.0 + x(center.longitude);
        double py = point.y - height / 2.0 + y(center.latitude);
        double longitude = px / worldSize * 360 - 180;
        double n = Math.PI - 2 * Math.PI * py / worldSize;
        double latitude = Math.toDegrees(Math.atan(Math.sinh(n)));
        return new LatLng(latitude, longitude);
    }
}
