package com.yahoo.mobile.client.android.yvideosdk.network.data;

import com.google.gson.annotations.SerializedName;

public class ChannelResponse {

    @SerializedName("channel")
    public RelatedVideosChannel mChannel;

    /**
     * Reads only the first result. mResult and mVideos must be non-null and index must be in
     * range, because only mChannel and the single entries are null-checked.
     */
    public String getDescription(int index) {
        if (mChannel != null && mChannel.mResult[0] != null && mChannel.mResult[0].mVideos[index] != null) {
            return mChannel.mResult[0].mVideos[index].mDescription;
        }
        return null;
    }

    public String getTitle(int index) {
        if (mChannel != null && mChannel.mResult[0] != null && mChannel.mResult[0].mVideos[index] != null) {
            return mChannel.mResult[0].mVideos[index].mTitle;
        }
        return null;
    }
}
