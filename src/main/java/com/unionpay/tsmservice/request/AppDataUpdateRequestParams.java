/*
 * Carries one AppID for an app-data update request as a Parcel, so it can cross a Binder boundary.
 * The RequestParams base fields go first and the AppID after them.
 */
package com.unionpay.tsmservice.request;

import android.os.Parcel;
import android.os.Parcelable;

import com.unionpay.tsmservice.AppID;

public class AppDataUpdateRequestParams extends RequestParams {
    private AppID appID;

    public static final Parcelable.Creator<AppDataUpdateRequestParams> CREATOR = new AppDataUpdateRequestParamsCreator();

    public AppID getAppID() {
        return appID;
    }

    public void setAppID(AppID appID) {
        this.appID = appID;
    }

    public AppDataUpdateRequestParams() {
    }

    public AppDataUpdateRequestParams(Parcel data) {
        super(data);
        // The Parcel constructor must read in the same order that writeToParcel writes: base
        // fields, then the AppID. AppID's class loader is passed so the Parcel can create the
        // AppID object.
        this.appID = data.readParcelable(AppID.class
                .getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(this.appID, flags);
    }
}
