// Stand-in for the AMap 3D map SDK (com.amap.api:3dmap): its renderer is native (.so), so it cannot run here.
package com.amap.api.maps;

/** Map control switches; kept, nothing is drawn. */
public final class UiSettings {
    boolean zoomControlsEnabled = true;

    UiSettings() {
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }
}
