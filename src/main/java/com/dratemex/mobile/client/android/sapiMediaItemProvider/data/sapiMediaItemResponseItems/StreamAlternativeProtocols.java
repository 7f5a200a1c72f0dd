/*
 * Holds the stream arrays that Gson reads from the answer's "http" and "https" keys, one Stream
 * per rendition.
 */
package com.dratemex.mobile.client.android.sapiMediaItemProvider.data.sapiMediaItemResponseItems;

import com.google.gson.annotations.SerializedName;

/**
 * Other-protocol URLs of a video's stream.
 */
public class StreamAlternativeProtocols {
    @SerializedName("http")
    public Stream[] http;
    @SerializedName("https")
    public Stream[] https;
}
