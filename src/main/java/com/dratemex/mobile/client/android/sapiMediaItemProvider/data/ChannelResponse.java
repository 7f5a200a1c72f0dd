package com.dratemex.mobile.client.android.sapiMediaItemProvider.data;

import com.google.gson.annotations.SerializedName;

public class ChannelResponse {

    @SerializedName("channel")
    public RelatedVideosChannel mChannel;

    /**
     * Returns the description of the video at index in the first result, or null when the channel
     * or that video entry is null. index must fall within the first result's video array.
     */
    public String getDescription(int index) {

        if (mChannel != null) {
            if (mChannel.mResult[0] != null) {
                if (mChannel.mResult[0].mVideos[index] != null) {
                    return mChannel.mResult[0].mVideos[index].mDescription;
                }
            }
        }
        return null;
    }

    /**
     * Same lookup as getDescription, returning the title instead.
     */
    public String getTitle(int index) {
        if (mChannel != null) {
            if (mChannel.mResult[0] != null) {
                if (mChannel.mResult[0].mVideos[index] != null) {
                    return mChannel.mResult[0].mVideos[index].mTitle;
                }
            }
        }
        return null;
    }
}
