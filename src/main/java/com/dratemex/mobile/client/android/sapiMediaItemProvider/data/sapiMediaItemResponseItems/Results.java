/*
 * Gson model of the results block: an array of MediaObj items, instrument kept as raw JSON, and a
 * colo string.
 */
package com.dratemex.mobile.client.android.sapiMediaItemProvider.data.sapiMediaItemResponseItems;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

public class Results {
    @SerializedName("mediaObj")
    public MediaObj[] mediaObj;
    @SerializedName("instrument")
    public JsonObject instrument;
    @SerializedName("colo")
    public String colo;
}
