/*
 * Parcels an e-cash top-up request made of an AppID, a type, an amount and an encrpytPin, appended
 * after the RequestParams base fields. writeToParcel and the Parcel constructor share one fixed
 * order: base fields, AppID, type, amount, encrpytPin.
 */
package com.unionpay.tsmservice.request;

import android.os.Parcel;
import android.os.Parcelable;

import com.unionpay.tsmservice.AppID;

public class ECashTopUpRequestParams extends RequestParams {
    /**
     * Starts as "0" only for instances built in code. The Parcel constructor replaces it with
     * whatever string was written, which can be null.
     */
    private String type = "0";
    private AppID appID;
    private String amount;
    private String encrpytPin;

    public static final Parcelable.Creator<ECashTopUpRequestParams> CREATOR = new ECashTopUpRequestParamsCreator();

    public AppID getAppID() {
        return appID;
    }

    public void setAppID(AppID appID) {
        this.appID = appID;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getEncrpytPin() {
        return encrpytPin;
    }

    public void setEncrpytPin(String encrpytPin) {
        this.encrpytPin = encrpytPin;
    }

    public ECashTopUpRequestParams() {
    }

    public ECashTopUpRequestParams(Parcel data) {
        super(data);
        this.appID = data.readParcelable(AppID.class
                .getClassLoader());
        // The three strings are read in the exact sequence they are written: type, amount,
        // encrpytPin. Because all three are plain strings, swapping them on one side would not
        // fail; it would silently mix up the values.
        this.type = data.readString();
        this.amount = data.readString();
        this.encrpytPin = data.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(this.appID, flags);
        dest.writeString(this.type);
        dest.writeString(this.amount);
        dest.writeString(this.encrpytPin);
    }
}
