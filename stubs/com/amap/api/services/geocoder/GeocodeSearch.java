// Stand-in for the AMap search SDK (com.amap.api:search): the vendor's services need its servers and a key; reverse geocodes are answered by the stand-in backend.
package com.amap.api.services.geocoder;

import android.content.Context;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.StandInBackend;

import org.json.JSONArray;

/**
 * Reverse geocodes a point through GET {backend.url}/amap/regeo?lat=..&lng=.. (answer described in
 * StandInBackend) and hands the address to the listener on the main thread, or null and an error code.
 */
public class GeocodeSearch {
    public static final String AMAP = "autonavi";
    /** Places farther than this (metres) from the point give it no address: the stand-in knows only the places it holds. */
    public static final int ADDRESS_RANGE = 5000;

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }

    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    public void getFromLocationAsyn(final RegeocodeQuery query) {
        StandInBackend.get("/amap/regeo", new StandInBackend.Answer() {
            @Override
            public void done(JSONArray records, int code) {
                if (listener != null) {
                    listener.onRegeocodeSearched(code == AMapException.CODE_AMAP_SUCCESS
                            ? new RegeocodeResult(new RegeocodeAddress(records, query.radius)) : null, code);
                }
            }
        }, "lat", query.point.getLatitude(), "lng", query.point.getLongitude(), "radius", ADDRESS_RANGE);
    }
}
