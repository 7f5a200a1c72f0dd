/*
 * Gson-bound player reference holding an id and an nfl_id string.
 */
package com.yahoo.mobile.client.android.yvideosdk.network.data;

import com.google.gson.annotations.SerializedName;

public class NflPlayersDetailsResponse {

    @SerializedName("id")
    public String mId;
    @SerializedName("nfl_id")
    public String mNflId;
}
