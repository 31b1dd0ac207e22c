// Stand-in for the UnionPay TSM service SDK (com.unionpay.tsmservice): not served by Maven Central.
package com.unionpay.tsmservice.request;

import android.os.Parcel;
import android.os.Parcelable;

class EncryptDataRequestParamsCreator implements Parcelable.Creator<EncryptDataRequestParams> {
    @Override
    public EncryptDataRequestParams createFromParcel(Parcel in) {
        return new EncryptDataRequestParams(in);
    }

    @Override
    public EncryptDataRequestParams[] newArray(int size) {
        return new EncryptDataRequestParams[size];
    }
}
