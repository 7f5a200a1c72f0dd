/*
 * Gson-bound wrapper whose only field is the playcontext_node object.
 */
package com.yahoo.mobile.client.android.yvideosdk.network.data;

import com.google.gson.annotations.SerializedName;

public class PlayContextDetailsResponse {

    @SerializedName("playcontext_node")
    public PlayContextNodeDetailsResponse mPlayContextNode;
}
