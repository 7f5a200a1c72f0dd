/*
 * Holds three string identifiers that Gson reads from the project_id, document_group and
 * document_name keys; each one is null when its key is absent.
 */
package com.dratemex.mobile.client.android.sapiMediaItemProvider.data.sapiMediaItemResponseItems;

import com.google.gson.annotations.SerializedName;

/**
 * Web-analytics identifiers of a video.
 */
public class Ywa {
    @SerializedName("project_id")
    public String projectId;
    @SerializedName("document_group")
    public String documentGroup;
    @SerializedName("document_name")
    public String documentName;
}
