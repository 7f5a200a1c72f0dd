/*
 * Gson target pairing a credit name with the array of values listed under it.
 */
package com.dratemex.mobile.client.android.sapiMediaItemProvider.data;

import com.google.gson.annotations.SerializedName;

public class CreditsDetailsResponse {

    @SerializedName("name")
    public String mName;
    @SerializedName("value")
    public String[] mValues;

}
