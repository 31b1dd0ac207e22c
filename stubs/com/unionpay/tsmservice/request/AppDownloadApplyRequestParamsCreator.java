// Stand-in for the UnionPay TSM service SDK (com.unionpay.tsmservice): not served by Maven Central.
package com.unionpay.tsmservice.request;

import android.os.Parcel;
import android.os.Parcelable;

class AppDownloadApplyRequestParamsCreator implements Parcelable.Creator<AppDownloadApplyRequestParams> {
    @Override
    public AppDownloadApplyRequestParams createFromParcel(Parcel in) {
        return new AppDownloadApplyRequestParams(in);
    }

    @Override
    public AppDownloadApplyRequestParams[] newArray(int size) {
        return new AppDownloadApplyRequestParams[size];
    }
}
