/*
 * Gson-bound credit entry pairing one name with an array of values.
 */
package com.yahoo.mobile.client.android.yvideosdk.network.data;

import com.google.gson.annotations.SerializedName;

public class CreditsDetailsResponse {

    @SerializedName("name")
    public String mName;
    @SerializedName("value")
    public String[] mValues;
}
