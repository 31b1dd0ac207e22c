// Stand-in for the UnionPay TSM service SDK (com.unionpay.tsmservice): not served by Maven Central.
package com.unionpay.tsmservice.request;

import android.os.Parcel;
import android.os.Parcelable;

class ECashTopUpRequestParamsCreator implements Parcelable.Creator<ECashTopUpRequestParams> {
    @Override
    public ECashTopUpRequestParams createFromParcel(Parcel in) {
        return new ECashTopUpRequestParams(in);
    }

    @Override
    public ECashTopUpRequestParams[] newArray(int size) {
        return new ECashTopUpRequestParams[size];
    }
}
