package com.dratemex.mobile.client.android.sapiMediaItemProvider.data.sapiMediaItemResponseItems;

import com.google.gson.annotations.SerializedName;

/**
 * A measurement beacon URL of a video.
 */
public class Beacon {
    @SerializedName("url")
    public String url;
    @SerializedName("type")
    public String type;
}
