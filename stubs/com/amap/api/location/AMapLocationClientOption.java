// Stand-in for the AMap location SDK (com.amap.api:location): the vendor's client needs its servers and a key.
package com.amap.api.location;

/** How an AMapLocationClient locates: the providers, one fix or updates, the interval, the timeout, the address. */
public class AMapLocationClientOption {
    /** Hight_Accuracy uses the GPS and network providers, Battery_Saving the network provider (both also the passive one). */
    public enum AMapLocationMode {
        Battery_Saving, Hight_Accuracy
    }

    AMapLocationMode mode = AMapLocationMode.Hight_Accuracy;
    boolean onceLocation;
    boolean needAddress = true;
    long interval = 2000;
    long httpTimeOut = 30000;

    public AMapLocationClientOption setLocationMode(AMapLocationMode mode) {
        this.mode = mode;
        return this;
    }

    /** Deliver one fix, then stop. */
    public AMapLocationClientOption setOnceLocation(boolean once) {
        this.onceLocation = once;
        return this;
    }

    /** Fill the fix's address fields through android.location.Geocoder. */
    public AMapLocationClientOption setNeedAddress(boolean need) {
        this.needAddress = need;
        return this;
    }

    /** Milliseconds between updates when not a single fix. */
    public AMapLocationClientOption setInterval(long interval) {
        this.interval = interval;
        return this;
    }

    /** Milliseconds to wait for a first fix before an error is delivered. */
    public AMapLocationClientOption setHttpTimeOut(long timeOut) {
        this.httpTimeOut = timeOut;
        return this;
    }

    /** No effect: the providers' last known fix is the device's own cache and is always used. */
    public AMapLocationClientOption setLocationCacheEnable(boolean enable) {
        return this;
    }

    /** No effect: the device's providers decide how they scan. */
    public AMapLocationClientOption setWifiActiveScan(boolean scan) {
        return this;
    }

    /** No effect: fixes from mock providers are delivered like any other. */
    public AMapLocationClientOption setMockEnable(boolean enable) {
        return this;
    }
}
