/*
 * Parcels a key-exchange request made of an int type and a temporary key string, both placed after
 * the RequestParams base fields.
 */
package com.unionpay.tsmservice.request;

import android.os.Parcel;
import android.os.Parcelable;

public class ExchangeKeyRequestParams extends RequestParams {
    private String tempKey;
    private int type;

    public static final Parcelable.Creator<ExchangeKeyRequestParams> CREATOR = new ExchangeKeyRequestParamsCreator();

    public String getTempKey() {
        return tempKey;
    }

    public void setTempKey(String tempKey) {
        this.tempKey = tempKey;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public ExchangeKeyRequestParams() {
    }

    public ExchangeKeyRequestParams(Parcel data) {
        super(data);
        // type is read before tempKey, which matches writeToParcel, not the order the fields are
        // declared in. The constructor and writeToParcel must change together.
        this.type = data.readInt();
        this.tempKey = data.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.type);
        dest.writeString(this.tempKey);
    }
}
