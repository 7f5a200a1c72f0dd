/*
 * Gson model of a channel holding the array under the "result" key.
 */
package com.dratemex.mobile.client.android.sapiMediaItemProvider.data;

import com.google.gson.annotations.SerializedName;

public class RelatedVideosChannel {
    @SerializedName("result")
    public ChannelDetailsResponse[] mResult;
}
