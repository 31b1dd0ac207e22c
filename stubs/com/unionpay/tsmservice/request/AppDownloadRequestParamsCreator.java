// Stand-in for the UnionPay TSM service SDK (com.unionpay.tsmservice): not served by Maven Central.
package com.unionpay.tsmservice.request;

import android.os.Parcel;
import android.os.Parcelable;

class AppDownloadRequestParamsCreator implements Parcelable.Creator<AppDownloadRequestParams> {
    @Override
    public AppDownloadRequestParams createFromParcel(Parcel in) {
        return new AppDownloadRequestParams(in);
    }

    @Override
    public AppDownloadRequestParams[] newArray(int size) {
        return new AppDownloadRequestParams[size];
    }
}
