// Stand-in for the UnionPay TSM service SDK (com.unionpay.tsmservice): not served by Maven Central.
package com.unionpay.tsmservice.request;

import android.os.Parcel;
import android.os.Parcelable;

class OpenChannelRequestParamsCreator implements Parcelable.Creator<OpenChannelRequestParams> {
    @Override
    public OpenChannelRequestParams createFromParcel(Parcel in) {
        return new OpenChannelRequestParams(in);
    }

    @Override
    public OpenChannelRequestParams[] newArray(int size) {
        return new OpenChannelRequestParams[size];
    }
}
