/*
 * Gson model that keeps commerce and sportsbet annotation entries as raw JsonObject arrays for
 * callers to read.
 */
package com.dratemex.mobile.client.android.sapiMediaItemProvider.data.sapiMediaItemResponseItems;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

public class VideoAnnotation {

    @SerializedName("commerce")
    public JsonObject[] commerce;
    @SerializedName("sportsbet")
    public JsonObject[] sportsbet;
}
