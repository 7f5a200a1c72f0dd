/*
 * Gson target holding a team's id and a separate nfl_id, both kept as strings.
 */
package com.dratemex.mobile.client.android.sapiMediaItemProvider.data;

import com.google.gson.annotations.SerializedName;

public class NflTeamsDetailsResponse {

    @SerializedName("id")
    public String mId;
    @SerializedName("nfl_id")
    public String mNflId;

}
