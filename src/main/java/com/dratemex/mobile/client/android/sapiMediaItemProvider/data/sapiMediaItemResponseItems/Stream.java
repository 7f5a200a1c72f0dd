/*
 * Holds one stream rendition as Gson reads it from the answer; SapiMediaItemResponse uses its URL,
 * MIME type, width, height and bitrate to build SapiStream objects.
 */
package com.dratemex.mobile.client.android.sapiMediaItemProvider.data.sapiMediaItemResponseItems;

import com.google.gson.annotations.SerializedName;

/**
 * One stream rendition of a video in the metadata response.
 */
public class Stream {
    @SerializedName("host")
    public String host;
    @SerializedName("path")
    public String path;
    @SerializedName("mime_type")
    public String mimeType;
    @SerializedName("format")
    public String format;
    @SerializedName("width")
    public int width;
    @SerializedName("height")
    public int height;
    @SerializedName("bitrate")
    public int bitrate;
    @SerializedName("duration")
    public float duration;
    @SerializedName("live")
    public boolean live;
    @SerializedName("is_primary")
    public boolean isPrimary;

    /** host + path, the stream's URL. */
    public String getUrl() {
        // A null host or path counts as empty: host "h" with a null path gives "h", and both null
        // give an empty string.
        return (host == null ? "" : host) + (path == null ? "" : path);
    }
}
