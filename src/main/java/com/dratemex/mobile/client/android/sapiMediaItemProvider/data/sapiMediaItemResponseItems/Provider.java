/*
 * Gson model of the content provider nested in Meta.provider, with ids, name, logo url and page
 * url kept as plain strings that are null when absent.
 */
package com.dratemex.mobile.client.android.sapiMediaItemProvider.data.sapiMediaItemResponseItems;

import com.google.gson.annotations.SerializedName;

public class Provider {
    @SerializedName("logourl")
    public String logourl;
    @SerializedName("name")
    public String name;
    @SerializedName("publisher_id")
    public String publisherId;
    @SerializedName("provider_video_id")
    public String providerVideoId;
    @SerializedName("provider_id")
    public String providerId;
    @SerializedName("url")
    public String url;

}
