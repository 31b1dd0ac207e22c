// Stand-in for the UnionPay TSM service SDK (com.unionpay.tsmservice): not served by Maven Central.
package com.unionpay.tsmservice.request;

import android.os.Parcel;
import android.os.Parcelable;

class AppDataUpdateRequestParamsCreator implements Parcelable.Creator<AppDataUpdateRequestParams> {
    @Override
    public AppDataUpdateRequestParams createFromParcel(Parcel in) {
        return new AppDataUpdateRequestParams(in);
    }

    @Override
    public AppDataUpdateRequestParams[] newArray(int size) {
        return new AppDataUpdateRequestParams[size];
    }
}
