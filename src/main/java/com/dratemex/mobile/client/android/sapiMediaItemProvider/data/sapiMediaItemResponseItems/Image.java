/*
 * Gson model of one visual-seek image entry; count and startIndex default to zero when their keys
 * are absent.
 */
package com.dratemex.mobile.client.android.sapiMediaItemProvider.data.sapiMediaItemResponseItems;

import com.google.gson.annotations.SerializedName;

public class Image {
    @SerializedName("count")
    public int count;
    @SerializedName("start_index")
    public int startIndex;
    @SerializedName("url")
    public String url;


}
