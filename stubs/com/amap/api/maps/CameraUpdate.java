// Stand-in for the AMap 3D map SDK (com.amap.api:3dmap): its renderer is native (.so), so it cannot run here.
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;

/** A camera change: a new centre, a new zoom, or both (null / NaN = keep). */
public final class CameraUpdate {
    final LatLng target;
    final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
