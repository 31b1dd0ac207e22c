// Stand-in for the UnionPay TSM service SDK (com.unionpay.tsmservice): not served by Maven Central.
package com.unionpay.tsmservice.request;

import android.os.Parcel;
import android.os.Parcelable;

class ExchangeKeyRequestParamsCreator implements Parcelable.Creator<ExchangeKeyRequestParams> {
    @Override
    public ExchangeKeyRequestParams createFromParcel(Parcel in) {
        return new ExchangeKeyRequestParams(in);
    }

    @Override
    public ExchangeKeyRequestParams[] newArray(int size) {
        return new ExchangeKeyRequestParams[size];
    }
}
