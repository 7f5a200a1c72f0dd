package com.yahoo.mobile.client.android.yvideosdk.network.data;

import com.google.gson.annotations.SerializedName;

public class ChannelResponse {

    @SerializedName("channel")
    public RelatedVideosChannel mChannel;

    /**
     * Reads only the first result. Null when the channel, its first result or that video is
     * missing, or index is out of range.
     */
    public String getDescription(int index) {
        if (mChannel != null && mChannel.mResult != null && mChannel.mResult.length > 0 && mChannel.mResult[0] != null
                && mChannel.mResult[0].mVideos != null && index >= 0 && index < mChannel.mResult[0].mVideos.length
                && mChannel.mResult[0].mVideos[index] != null) {
            return mChannel.mResult[0].mVideos[index].mDescription;
        }
        return null;
    }

    public String getTitle(int index) {
        if (mChannel != null && mChannel.mResult != null && mChannel.mResult.length > 0 && mChannel.mResult[0] != null
                && mChannel.mResult[0].mVideos != null && index >= 0 && index < mChannel.mResult[0].mVideos.length
                && mChannel.mResult[0].mVideos[index] != null) {
            return mChannel.mResult[0].mVideos[index].mTitle;
        }
        return null;
    }
}
