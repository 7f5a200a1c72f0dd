/*
 * Gson fills these public fields from the JSON keys "spaceid" and "hotlist_path"; a missing key
 * leaves the field null.
 */
package com.dratemex.mobile.client.android.sapiMediaItemProvider.data;

import com.google.gson.annotations.SerializedName;

public class AdDetailsResponse {

    @SerializedName("spaceid")
    public String mSpaceId;

    @SerializedName("hotlist_path")
    public String mHotListPath;
}
