/*
 * Carries one AppID for an app-status request as a Parcel. The RequestParams base fields are
 * written and read first, then the AppID.
 */
package com.unionpay.tsmservice.request;

import android.os.Parcel;
import android.os.Parcelable;

import com.unionpay.tsmservice.AppID;

public class GetAppStatusRequestParams extends RequestParams {
    private AppID appID;

    public static final Parcelable.Creator<GetAppStatusRequestParams> CREATOR = new GetAppStatusRequestParamsCreator();

    public AppID getAppID() {
        return appID;
    }

    public void setAppID(AppID appID) {
        this.appID = appID;
    }

    public GetAppStatusRequestParams() {
    }

    public GetAppStatusRequestParams(Parcel data) {
        super(data);
        // The read order mirrors writeToParcel. AppID's class loader lets the Parcel create the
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
