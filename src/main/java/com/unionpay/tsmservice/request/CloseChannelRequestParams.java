/*
 * Parcels a close-channel request holding a single channel string after the RequestParams base
 * fields. Instances come either from a Parcel or from the channel-ID constructor.
 */
package com.unionpay.tsmservice.request;

import android.os.Parcel;
import android.os.Parcelable;

public class CloseChannelRequestParams extends RequestParams {
    private String channel;

    public static final Parcelable.Creator<CloseChannelRequestParams> CREATOR = new CloseChannelRequestParamsCreator();

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public CloseChannelRequestParams() {
    }

    public CloseChannelRequestParams(Parcel data) {
        super(data);
        this.channel = data.readString();
    }

    /**
     * Builds the request in code without a Parcel. The base part comes from the RequestParams
     * no-argument constructor, and only the channel is set.
     */
    public CloseChannelRequestParams(String channelID) {
        this.channel = channelID;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.channel);
    }
}
