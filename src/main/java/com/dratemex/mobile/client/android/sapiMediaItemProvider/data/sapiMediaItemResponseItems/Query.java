/*
 * Top-level Gson wrapper whose results field leads to Results and its media items.
 */
package com.dratemex.mobile.client.android.sapiMediaItemProvider.data.sapiMediaItemResponseItems;

import com.google.gson.annotations.SerializedName;

public class Query {
    @SerializedName("results")
    public Results results;
}
