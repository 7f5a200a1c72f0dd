/*
 * Gson model of Meta.videoMarkers, keeping each marker as an unparsed JsonObject.
 */
package com.dratemex.mobile.client.android.sapiMediaItemProvider.data.sapiMediaItemResponseItems;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

public class VideoMarkers {
    @SerializedName("markers")
    public JsonObject[] markers;
}
