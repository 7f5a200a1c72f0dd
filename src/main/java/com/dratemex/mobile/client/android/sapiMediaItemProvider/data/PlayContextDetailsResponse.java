/*
 * Gson wrapper whose only field is the node under the playcontext_node key.
 */
package com.dratemex.mobile.client.android.sapiMediaItemProvider.data;

import com.google.gson.annotations.SerializedName;

public class PlayContextDetailsResponse {

    @SerializedName("playcontext_node")
    public PlayContextNodeDetailsResponse mPlayContextNode;
}
