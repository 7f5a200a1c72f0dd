/*
 * Gson-bound wrapper for the result array of channel entries.
 */
package com.yahoo.mobile.client.android.yvideosdk.network.data;

import com.google.gson.annotations.SerializedName;

public class RelatedVideosChannel {

    @SerializedName("result")
    public ChannelDetailsResponse[] mResult;
}
