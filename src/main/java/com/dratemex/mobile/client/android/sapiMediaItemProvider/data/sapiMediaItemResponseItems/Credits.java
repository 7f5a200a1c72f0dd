/*
 * Gson model of a video's credits; each field is a raw string copied from its JSON key, and null
 * when the key is missing.
 */
package com.dratemex.mobile.client.android.sapiMediaItemProvider.data.sapiMediaItemResponseItems;

import com.google.gson.annotations.SerializedName;

public class Credits {
    @SerializedName("director")
    public String director;
    @SerializedName("featured_artists")
    public String featuredArtists;
    @SerializedName("label")
    public String label;
    @SerializedName("main_artists")
    public String mainArtists;
}
