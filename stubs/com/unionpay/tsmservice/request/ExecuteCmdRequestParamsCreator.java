// Stand-in for the UnionPay TSM service SDK (com.unionpay.tsmservice): not served by Maven Central.
package com.unionpay.tsmservice.request;

import android.os.Parcel;
import android.os.Parcelable;

class ExecuteCmdRequestParamsCreator implements Parcelable.Creator<ExecuteCmdRequestParams> {
    @Override
    public ExecuteCmdRequestParams createFromParcel(Parcel in) {
        return new ExecuteCmdRequestParams(in);
    }

    @Override
    public ExecuteCmdRequestParams[] newArray(int size) {
        return new ExecuteCmdRequestParams[size];
    }
}
