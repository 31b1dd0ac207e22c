/*
 * Parcels an account-balance request made of an AppID and an encryptPin string, appended after the
 * RequestParams base fields. The Parcel constructor and writeToParcel both follow the order: base
 * fields, AppID, encryptPin.
 */
package com.unionpay.tsmservice.request;

import android.os.Parcel;
import android.os.Parcelable;

import com.unionpay.tsmservice.AppID;

public class GetAccountBalanceRequestParams extends RequestParams {
    private AppID appID;
    /**
     * Read back from the Parcel as a string immediately after the AppID.
     */
    private String encryptPin;

    public static final Parcelable.Creator<GetAccountBalanceRequestParams> CREATOR = new GetAccountBalanceRequestParamsCreator();

    public AppID getAppID() {
        return appID;
    }

    public void setAppID(AppID appID) {
        this.appID = appID;
    }

    public String getEncryptPin() {
        return encryptPin;
    }

    public void setEncryptPin(String encryptPin) {
        this.encryptPin = encryptPin;
    }

    public GetAccountBalanceRequestParams() {
    }

    public GetAccountBalanceRequestParams(Parcel data) {
        super(data);
        // AppID's class loader lets the Parcel create the AppID object. The string that follows
        // must be read only after it, because writeToParcel writes it second.
        this.appID = data.readParcelable(AppID.class
                .getClassLoader());
        this.encryptPin = data.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(this.appID, flags);
        dest.writeString(this.encryptPin);
    }
}
