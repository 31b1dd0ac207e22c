// Stand-in for the AMap 3D map SDK (com.amap.api:3dmap): its renderer is native (.so), so it cannot run here.
package com.amap.api.maps.model;

import android.graphics.Bitmap;

/** A marker image: a drawable resource id, a bitmap, or the default pin with a hue. */
public final class BitmapDescriptor {
    final int resourceId;
    final Bitmap bitmap;
    final float hue;

    BitmapDescriptor(int resourceId, Bitmap bitmap, float hue) {
        this.resourceId = resourceId;
        this.bitmap = bitmap;
        this.hue = hue;
    }
}
