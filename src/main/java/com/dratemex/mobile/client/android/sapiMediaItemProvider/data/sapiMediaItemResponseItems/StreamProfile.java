/*
 * Gson model of one entry in MediaObj.streamProfiles, describing a stream's host, path, format,
 * dimensions, bitrates and flags. Absent numeric keys read as zero and absent booleans as false.
 */
package com.dratemex.mobile.client.android.sapiMediaItemProvider.data.sapiMediaItemResponseItems;

import com.google.gson.annotations.SerializedName;

public class StreamProfile {
    @SerializedName("mime_type")
    public String mimeType;
    @SerializedName("cdn")
    public String cdn;
    @SerializedName("channels")
    public int channels;
    @SerializedName("format")
    public String format;
    @SerializedName("host")
    public String host;
    @SerializedName("drm_type")
    public String drmType;
    @SerializedName("duration")
    public int duration;
    @SerializedName("live")
    public boolean live;
    @SerializedName("framerate")
    public int framerate;
    /**
     * The avgbitrate key fills averageBitrate, which is kept apart from the plain bitrate field
     * below.
     */
    @SerializedName("avgbitrate")
    public int averageBitrate;
    @SerializedName("width")
    public int width;
    @SerializedName("is_primary")
    public boolean isPrimary;
    @SerializedName("height")
    public int height;
    @SerializedName("path")
    public String path;
    @SerializedName("bitrate")
    public int bitrate;
}
