// Stand-in for the UnionPay TSM service SDK (com.unionpay.tsmservice): not served by Maven Central.
package com.unionpay.tsmservice.request;

import android.os.Parcel;
import android.os.Parcelable;

class AppDeleteRequestParamsCreator implements Parcelable.Creator<AppDeleteRequestParams> {
    @Override
    public AppDeleteRequestParams createFromParcel(Parcel in) {
        return new AppDeleteRequestParams(in);
    }

    @Override
    public AppDeleteRequestParams[] newArray(int size) {
        return new AppDeleteRequestParams[size];
    }
}
