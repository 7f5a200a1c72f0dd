/*
 * Gson model pairing an Adrules object with an adBreaks value kept as a raw string.
 */
package com.dratemex.mobile.client.android.sapiMediaItemProvider.data.sapiMediaItemResponseItems;

import com.google.gson.annotations.SerializedName;

public class Yvap {
    @SerializedName("adRules")
    public Adrules adrules;
    @SerializedName("adBreaks")
    public String adBreaks;
}
