/*
 * Gson model of a media item's status, holding code and msg as raw strings.
 */
package com.dratemex.mobile.client.android.sapiMediaItemProvider.data.sapiMediaItemResponseItems;

import com.google.gson.annotations.SerializedName;

public class Status {
    @SerializedName("code")
    public String code;
    @SerializedName("msg")
    public String msg;
}
