// Stand-in for the UnionPay TSM service SDK (com.unionpay.tsmservice): not served by Maven Central.
package com.unionpay.tsmservice.request;

import android.os.Parcel;
import android.os.Parcelable;

class AppUnlockRequestParamsCreator implements Parcelable.Creator<AppUnlockRequestParams> {
    @Override
    public AppUnlockRequestParams createFromParcel(Parcel in) {
        return new AppUnlockRequestParams(in);
    }

    @Override
    public AppUnlockRequestParams[] newArray(int size) {
        return new AppUnlockRequestParams[size];
    }
}
