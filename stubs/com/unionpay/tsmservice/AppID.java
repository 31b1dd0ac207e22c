// Stand-in for the UnionPay TSM service SDK (com.unionpay.tsmservice): not served by Maven Central.
package com.unionpay.tsmservice;

import android.os.Parcel;
import android.os.Parcelable;

/** An applet id carried inside request parcels (no caller reads or sets its contents). */
public class AppID implements Parcelable {
    public static final Parcelable.Creator<AppID> CREATOR = new Parcelable.Creator<AppID>() {
        @Override
        public AppID createFromParcel(Parcel in) {
            return new AppID();
        }

        @Override
        public AppID[] newArray(int size) {
            return new AppID[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
