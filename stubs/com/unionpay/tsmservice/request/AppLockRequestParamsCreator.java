// Stand-in for the UnionPay TSM service SDK (com.unionpay.tsmservice): not served by Maven Central.
package com.unionpay.tsmservice.request;

import android.os.Parcel;
import android.os.Parcelable;

class AppLockRequestParamsCreator implements Parcelable.Creator<AppLockRequestParams> {
    @Override
    public AppLockRequestParams createFromParcel(Parcel in) {
        return new AppLockRequestParams(in);
    }

    @Override
    public AppLockRequestParams[] newArray(int size) {
        return new AppLockRequestParams[size];
    }
}
