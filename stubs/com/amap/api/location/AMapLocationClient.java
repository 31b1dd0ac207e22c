// Stand-in for the AMap location SDK (com.amap.api:location): the vendor's client needs its servers and a key; this one reads Android's LocationManager.
package com.amap.api.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import com.amap.api.services.core.StandInBackend;
import com.amap.api.services.geocoder.GeocodeSearch;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Locates the device through android.location.LocationManager. startLocation takes the newest last
 * known fix of the option's providers (gps, network, passive for Hight_Accuracy; network, passive for
 * Battery_Saving) and, unless one fix was asked for and found, listens for updates until stopped.
 * Fixes go to the listener on the main thread. Without the location permission, or without a fix
 * within the option's timeout, the listener gets an AMapLocation with error code 12 or 13.
 * With setNeedAddress, the address comes as the vendor's servers would give it: from the stand-in
 * backend's /amap/regeo (the nearest place); without an answer the address fields stay empty.
 * Under Robolectric a test grants the permission and sets a location with
 * shadowOf(locationManager).setLastKnownLocation(...) or simulateLocation(...).
 */
public class AMapLocationClient {
    private final Context context;
    private final LocationManager manager;
    private final Handler main = new Handler(Looper.getMainLooper());
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;
    private boolean gotFix;

    private final LocationListener updates = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            deliver(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.manager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void unRegisterLocationListener(AMapLocationListener listener) {
        if (this.listener == listener) {
            this.listener = null;
        }
    }

    public void startLocation() {
        stopLocation();
        gotFix = false;
        final boolean permitted = granted(Manifest.permission.ACCESS_FINE_LOCATION)
                || granted(Manifest.permission.ACCESS_COARSE_LOCATION);
        main.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!gotFix) {
                    if (option.onceLocation) {
                        stopLocation();
                    }
                    send(permitted ? new AMapLocation(13, "定位超时，未获得定位结果")
                            : new AMapLocation(12, "缺少定位权限"));
                }
            }
        }, option.httpTimeOut);
        if (!permitted) {
            return;
        }
        String[] providers = option.mode == AMapLocationClientOption.AMapLocationMode.Battery_Saving
                ? new String[]{LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER}
                : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER};
        Location last = null;
        List<String> known = manager.getAllProviders();
        for (String provider : providers) {
            if (!known.contains(provider)) {
                continue;
            }
            Location l = manager.getLastKnownLocation(provider);
            if (l != null && (last == null || l.getTime() > last.getTime())) {
                last = l;
            }
            if (!option.onceLocation || last == null) {
                manager.requestLocationUpdates(provider, option.interval, 0, updates, Looper.getMainLooper());
            }
        }
        if (last != null) {
            final Location fix = last;
            main.post(new Runnable() {
                @Override
                public void run() {
                    deliver(fix);
                }
            });
        }
    }

    public void stopLocation() {
        main.removeCallbacksAndMessages(null);
        manager.removeUpdates(updates);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private boolean granted(String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED;
    }

    private void deliver(Location location) {
        if (gotFix && option.onceLocation) {
            return;
        }
        gotFix = true;
        if (option.onceLocation) {
            stopLocation();
        }
        final AMapLocation fix = new AMapLocation(location);
        if (!option.needAddress) {
            send(fix);
            return;
        }
        StandInBackend.get("/amap/regeo", new StandInBackend.Answer() {
            @Override
            public void done(JSONArray records, int code) {
                JSONObject place = records == null ? null : records.optJSONObject(0);
                if (place != null) {
                    fix.province = place.optString("province");
                    fix.city = place.optString("city");
                    fix.district = place.optString("adname");
                    fix.street = place.optString("snippet");
                    fix.aoiName = place.optString("title");
                }
                send(fix);
            }
        }, "lat", location.getLatitude(), "lng", location.getLongitude(), "radius", GeocodeSearch.ADDRESS_RANGE);
    }

    private void send(AMapLocation location) {
        if (listener != null) {
            listener.onLocationChanged(location);
        }
    }
}
