/*
 * Parcels an app-list query made of a keyword string and an array of status strings, appended
 * after the RequestParams base fields. Both directions use the order: base fields, keyword, status
 * array.
 */
package com.unionpay.tsmservice.request;

import android.os.Parcel;
import android.os.Parcelable;

public class GetAppListRequestParams extends RequestParams implements Parcelable {
    private String keyword;
    private String[] status;

    public static final Parcelable.Creator<GetAppListRequestParams> CREATOR = new GetAppListRequestParamsCreator();

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public String[] getStatus() {
        return status;
    }

    public void setStatus(String[] status) {
        this.status = status;
    }

    public GetAppListRequestParams() {
    }

    public GetAppListRequestParams(Parcel data) {
        super(data);
        this.keyword = data.readString();
        // createStringArray allocates a new array from the length-prefixed data that
        // writeStringArray produced. It must be read after the keyword.
        this.status = data.createStringArray();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.keyword);
        dest.writeStringArray(this.status);
    }
}
