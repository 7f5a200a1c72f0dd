/*
 * Gson reads one thumbnail's JSON object into these fields, key by key.
 */
package com.dratemex.mobile.client.android.sapiMediaItemProvider.data;

import com.google.gson.annotations.SerializedName;

public class ThumbnailDetailsResponse {

    @SerializedName("url")
    public String mUrl;
    @SerializedName("tag")
    public String mTag;
    /**
     * A missing height or width stays 0.
     */
    @SerializedName("height")
    public int mHeight;
    @SerializedName("width")
    public int mWidth;

}
