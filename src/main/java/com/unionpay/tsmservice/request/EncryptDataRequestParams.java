/*
 * Parcels an encrypt-data request carrying a list of strings after the RequestParams base fields.
 * writeList and readList handle the list as a single block.
 */
package com.unionpay.tsmservice.request;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class EncryptDataRequestParams extends RequestParams {
    private List<String> data;

    public static final Parcelable.Creator<EncryptDataRequestParams> CREATOR = new EncryptDataRequestParamsCreator();

    public List<String> getData() {
        return data;
    }

    public void setData(List<String> data) {
        this.data = data;
    }

    public EncryptDataRequestParams() {
    }

    /**
     * The parameter named data shadows the field, so in this constructor this.data is the list and
     * data is the Parcel.
     */
    public EncryptDataRequestParams(Parcel data) {
        super(data);

        // A new ArrayList is created before readList fills it, so an unparcelled instance always
        // holds a non-null list.
        this.data = new ArrayList<String>();
        data.readList(this.data, ClassLoader.getSystemClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeList(this.data);
    }
}
