/*
 * Gson target for a play-context node's path, id, tags and weight.
 */
package com.dratemex.mobile.client.android.sapiMediaItemProvider.data;

import com.google.gson.annotations.SerializedName;

public class PlayContextNodeDetailsResponse {

    @SerializedName("path")
    public String mPath;
    @SerializedName("id")
    public String mId;
    @SerializedName("tags")
    public String[] mTags;
    /**
     * A boxed Long lets a missing weight stay null instead of becoming 0.
     */
    @SerializedName(value = "weight")
    public Long mWeight;
}
