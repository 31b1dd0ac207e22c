// Stand-in for the AMap 3D map SDK (com.amap.api:3dmap): its renderer is native (.so), so it cannot run here.
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

/**
 * A camera change: a new centre, a new zoom, or both (null / NaN = keep); or a box to show whole,
 * with a padding in pixels on each side.
 */
public final class CameraUpdate {
    final LatLng target;
    final float zoom;
    final LatLngBounds bounds;
    private final int padding;

    CameraUpdate(LatLng target, float zoom) {
        this(target, zoom, null, 0);
    }

    CameraUpdate(LatLng target, float zoom, LatLngBounds bounds, int padding) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
        this.padding = padding;
    }

    /**
     * The largest zoom at which the box fits a view of the given size inside the padding (Web
     * Mercator, 256-pixel world at zoom 0); the current zoom while the view has no size.
     */
    float zoomToFit(int width, int height, float current) {
        double w = width - 2.0 * padding;
        double h = height - 2.0 * padding;
        if (w <= 0 || h <= 0) {
            return current;
        }
        double spanX = (bounds.northeast.longitude - bounds.southwest.longitude) / 360;
        double spanY = mercatorY(bounds.northeast.latitude) - mercatorY(bounds.southwest.latitude);
        double fitX = spanX > 0 ? w / (256 * spanX) : Double.MAX_VALUE;
        double fitY = spanY > 0 ? h / (256 * spanY) : Double.MAX_VALUE;
        double scale = Math.min(fitX, fitY);
        return scale == Double.MAX_VALUE ? Float.NaN : (float) (Math.log(scale) / Math.log(2));
    }

    /** The latitude as a fraction of the world's height (0 at the equator). */
    private static double mercatorY(double latitude) {
        double sin = Math.sin(Math.toRadians(Math.max(-85.05112878, Math.min(85.05112878, latitude))));
        return Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }
}
