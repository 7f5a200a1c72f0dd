/*
 * Gson-bound play-context node with id, tags array, path and an optional weight.
 */
package com.yahoo.mobile.client.android.yvideosdk.network.data;

import com.google.gson.annotations.SerializedName;

public class PlayContextNodeDetailsResponse {

    @SerializedName("id")
    public String mId;
    @SerializedName("tags")
    public String[] mTags;
    @SerializedName("path")
    public String mPath;
    /**
     * A boxed Long, so an absent weight stays null instead of 0.
     */
    @SerializedName("weight")
    public Long mWeight;
}
