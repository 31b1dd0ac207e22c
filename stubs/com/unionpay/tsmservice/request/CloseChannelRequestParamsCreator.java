// Stand-in for the UnionPay TSM service SDK (com.unionpay.tsmservice): not served by Maven Central.
package com.unionpay.tsmservice.request;

import android.os.Parcel;
import android.os.Parcelable;

class CloseChannelRequestParamsCreator implements Parcelable.Creator<CloseChannelRequestParams> {
    @Override
    public CloseChannelRequestParams createFromParcel(Parcel in) {
        return new CloseChannelRequestParams(in);
    }

    @Override
    public CloseChannelRequestParams[] newArray(int size) {
        return new CloseChannelRequestParams[size];
    }
}
