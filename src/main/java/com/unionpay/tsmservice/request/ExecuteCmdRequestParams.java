/*
 * Parcels an execute-command request made of two strings, ssid and sign, placed after the
 * RequestParams base fields.
 */
package com.unionpay.tsmservice.request;

import android.os.Parcel;
import android.os.Parcelable;

public class ExecuteCmdRequestParams extends RequestParams {
    private String sign;
    private String ssid;

    public static final Parcelable.Creator<ExecuteCmdRequestParams> CREATOR = new ExecuteCmdRequestParamsCreator();

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public ExecuteCmdRequestParams() {
    }

    public ExecuteCmdRequestParams(Parcel data) {
        super(data);
        // ssid is read first and sign second, matching writeToParcel rather than the field
        // declaration order. Both values are plain strings, so a one-sided swap would silently
        // exchange them.
        this.ssid = data.readString();
        this.sign = data.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.ssid);
        dest.writeString(this.sign);
    }
}
