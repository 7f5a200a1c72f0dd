package com.dratemex.mobile.client.android.sapiMediaItemProvider.data;

import com.google.gson.annotations.SerializedName;

public class ChannelResponse {

    @SerializedName("channel")
    public RelatedVideosChannel mChannel;

    /**
     * Returns the description of the video at index in the first result, or null when the channel,
     * its first result or that video entry is missing, or index is out of range.
     */
    public String getDescription(int index) {

        if (mChannel != null && mChannel.mResult != null && mChannel.mResult.length > 0) {
            if (mChannel.mResult[0] != null && mChannel.mResult[0].mVideos != null
                    && index >= 0 && index < mChannel.mResult[0].mVideos.length) {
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
        if (mChannel != null && mChannel.mResult != null && mChannel.mResult.length > 0) {
            if (mChannel.mResult[0] != null && mChannel.mResult[0].mVideos != null
                    && index >= 0 && index < mChannel.mResult[0].mVideos.length) {
                if (mChannel.mResult[0].mVideos[index] != null) {
                    return mChannel.mResult[0].mVideos[index].mTitle;
                }
            }
        }
        return null;
    }
}
