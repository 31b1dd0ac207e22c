/*
 * Parcels an app-download-apply request made of an AppID and a string-to-string map of extra
 * parameters, written after the RequestParams base fields. writeToParcel and the Parcel
 * constructor must stay in step, handling the base fields first, then the AppID, then the map.
 */
package com.unionpay.tsmservice.request;

import android.os.Parcel;
import android.os.Parcelable;

import com.unionpay.tsmservice.AppID;

import java.util.HashMap;
import java.util.Map;

public class AppDownloadApplyRequestParams extends RequestParams {
    private AppID appID;
    /**
     * Typed as HashMap so it matches what readHashMap returns when unparcelling. The setter
     * therefore accepts only a HashMap, while getParams hands it out as a Map.
     */
    private HashMap<String, String> params;

    public static final Parcelable.Creator<AppDownloadApplyRequestParams> CREATOR = new AppDownloadApplyRequestParamsCreator();

    public AppID getAppID() {
        return appID;
    }

    public void setAppID(AppID appID) {
        this.appID = appID;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public void setParams(HashMap<String, String> params) {
        this.params = params;
    }

    public AppDownloadApplyRequestParams() {
    }

    public AppDownloadApplyRequestParams(Parcel data) {
        super(data);
        // AppID's class loader lets the Parcel create the AppID object. The map follows, and its
        // read order matches the write order.
        this.appID = data.readParcelable(AppID.class
                .getClassLoader());
        this.params = data.readHashMap(HashMap.class
                .getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(this.appID, flags);
        dest.writeMap(this.params);
    }
}
