/*
 * Gson model of a thumbnail's height and width, both ints that read as zero when absent.
 */
package com.dratemex.mobile.client.android.sapiMediaItemProvider.data.sapiMediaItemResponseItems;

import com.google.gson.annotations.SerializedName;

public class ThumbnailDimensions {
    @SerializedName("height")
    public int height;
    @SerializedName("width")
    public int width;

}
