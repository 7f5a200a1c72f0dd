/*
 * Gson model of visual-seek data: frequency, height and width as ints, plus an array of Image
 * entries, each with a url, count and start index.
 */
package com.dratemex.mobile.client.android.sapiMediaItemProvider.data.sapiMediaItemResponseItems;

import com.google.gson.annotations.SerializedName;

public class Visualseek {
    @SerializedName("frequency")
    public int frequency;
    @SerializedName("height")
    public int height;
    @SerializedName("images")
    public Image[] images;
    @SerializedName("width")
    public int width;

}
