/*
 * Gson model of a media item's descriptive metadata, read from the meta key of MediaObj. Dates and
 * publish time stay as raw text, numeric keys become int or long, and nested objects map to
 * Provider, Credits, VideoMarkers, ThumbnailDimensions and an array of ThumbnailDetailsResponse.
 * Absent keys leave numbers at zero, booleans false and references null.
 */
package com.dratemex.mobile.client.android.sapiMediaItemProvider.data.sapiMediaItemResponseItems;

import com.google.gson.annotations.SerializedName;
import com.dratemex.mobile.client.android.sapiMediaItemProvider.data.ThumbnailDetailsResponse;

import java.util.List;
import java.util.Map;

public class Meta {
    @SerializedName("show_name")
    public String showName;
    @SerializedName("create_date")
    public String createDate;
    @SerializedName("genre")
    public String genre;
    @SerializedName("title")
    public String title;
    @SerializedName("duration")
    public int duration;
    @SerializedName("live_label")
    public String liveLabel;
    /**
     * The syncpoint key lands in a long field whose name carries a seconds suffix; it reads as
     * zero when absent.
     */
    @SerializedName("syncpoint")
    public long syncPointSec;
    @SerializedName("description")
    public String description;
    @SerializedName("midroll_adpod_dur")
    public long midrollAdpodDur;
    @SerializedName("live_state")
    public String liveState;
    /**
     * Each property of the finance_ticker object becomes a map entry, and Gson parses its value as
     * a Double.
     */
    @SerializedName("finance_ticker")
    public Map<String, Double> financeTicker;
    @SerializedName("provider")
    public Provider provider;
    @SerializedName("url")
    public String url;
    @SerializedName("view_count")
    public long viewCount;
    @SerializedName("publish_time")
    public String publishTime;
    @SerializedName("castable")
    public boolean castable;
    @SerializedName("age_gate")
    public String ageGate;
    @SerializedName("allowed_connection_types")
    public List<String> allowedConnectionTypes;
    @SerializedName("embed_rights")
    public boolean embedRights;
    @SerializedName("thumbnail")
    public String thumbnail;
    @SerializedName("video_types")
    public List<String> videoTypes;
    @SerializedName("credits")
    public Credits credits;
    @SerializedName("video_markers")
    public VideoMarkers videoMarkers;
    @SerializedName("thumbnail_dimensions")
    public ThumbnailDimensions thumbnailDimensions;
    /**
     * eventStart and eventStop are primitive longs, so a missing key reads as 0 rather than null.
     */
    @SerializedName("event_start")
    public long eventStart;
    @SerializedName("event_stop")
    public long eventStop;
    @SerializedName("attribution")
    public String attribution;
    @SerializedName("resized_thumbnails")
    public ThumbnailDetailsResponse[] resizedThumbnails;
    @SerializedName("nielsen_beacons")
    public boolean nielsenBeacons;
    @SerializedName("provisioning_source")
    public String provisioningSource;

}
