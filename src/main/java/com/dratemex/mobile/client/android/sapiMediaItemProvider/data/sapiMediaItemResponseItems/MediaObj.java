/*
 * Gson model of one media item in a response. It gathers stream lists, captions, metrics,
 * metadata, status and license into one object, reached from Results.mediaObj.
 */
package com.dratemex.mobile.client.android.sapiMediaItemProvider.data.sapiMediaItemResponseItems;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

public class MediaObj {
    @SerializedName("streamAlternativeProtocols")
    public StreamAlternativeProtocols streamAlternativeProtocols;
    @SerializedName("streamProfiles")
    public StreamProfile[] streamProfiles;
    @SerializedName("visualseek")
    public Visualseek visualseek;
    @SerializedName("vpaTraceDigest")
    public String vpaTraceDigest;
    /**
     * annotations and vrm stay as raw JsonObject trees, so callers read their keys themselves.
     */
    @SerializedName("annotations")
    public JsonObject annotations;
    @SerializedName("vrm")
    public JsonObject vrm;
    /**
     * Maps the all-lowercase closedcaptions key; arrays here are null, not empty, when the key is
     * missing.
     */
    @SerializedName("closedcaptions")
    public ClosedCaption[] closedCaptions;
    @SerializedName("metrics")
    public Metrics metrics;
    @SerializedName("streams")
    public Stream[] streams;
    @SerializedName("id")
    public String id;
    @SerializedName("meta")
    public Meta meta;
    @SerializedName("status")
    public Status status;
    @SerializedName("license")
    public License license;
}
