/*
 * Parcels an app-download request made of an AppID and an app name, written after the
 * RequestParams base fields. Both sides use the same sequence: base fields, AppID, then name.
 */
package com.unionpay.tsmservice.request;

import android.os.Parcel;
import android.os.Parcelable;

import com.unionpay.tsmservice.AppID;

public class AppDownloadRequestParams extends RequestParams {
    private AppID appID;
    private String appName;

    public static final Parcelable.Creator<AppDownloadRequestParams> CREATOR = new AppDownloadRequestParamsCreator();

    public AppID getAppID() {
        return appID;
    }

    public void setAppID(AppID appID) {
        this.appID = appID;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public AppDownloadRequestParams() {
    }

    public AppDownloadRequestParams(Parcel data) {
        super(data);
        this.appID = data.readParcelable(AppID.class.getClassLoader());
        // appName is read after the AppID because writeToParcel writes it second. Changing the
        // order on one side only would make the reader take the wrong values.
        this.appName = data.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(this.appID, flags);
        dest.writeString(this.appName);
    }
}
