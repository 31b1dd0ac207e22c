// Stand-in for the AMap location SDK (com.amap.api:location): the vendor's client needs its servers and a key.
package com.amap.api.location;

/** Receives the fixes (or errors) of an AMapLocationClient, on the main thread. */
public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
