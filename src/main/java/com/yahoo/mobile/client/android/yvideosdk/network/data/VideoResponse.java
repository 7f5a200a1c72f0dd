/*
 * Maps a video-metadata JSON reply onto nested plain classes through Gson field annotations, then
 * turns each returned media object into a YVideo. getVideosList is the main path: it checks
 * isValidResponse, walks query.results.mediaObj, and copies status, metadata, first-stream,
 * metrics and license fields into a YVideo.Builder before setting a numeric mime type from the
 * first stream's format. When the SDK's feature manager allows it and the first stream is an m3u8
 * format, it also attaches generated HLS master playlist text and, except for fmp4, a map of
 * per-variant media playlists keyed by the same host+path URLs the master lists. Helpers pick a
 * thumbnail by screen width, parse marker colors and split comma-separated credit strings.
 */
package com.yahoo.mobile.client.android.yvideosdk.network.data;

import android.graphics.Color;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.dratemex.mobile.client.android.log.TinyLoggerBase;
import com.dratemex.mobile.client.android.videoconfig.config.FeatureManager;
import com.yahoo.mobile.client.android.yvideosdk.YVideoSdk;
import com.yahoo.mobile.client.android.yvideosdk.data.MarkerMetadata;
import com.yahoo.mobile.client.android.yvideosdk.data.YVideo;
import com.yahoo.mobile.client.android.yvideosdk.util.ScreenDimensionUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A class used to wrap media response.
 */
@SuppressWarnings({"PMD.AvoidStringBufferField", "PMD.CheckResultSet", "PMD.LooseCoupling",
        "PMD.TooManyMethods"})
public class VideoResponse {

    // Log tag passed to TinyLoggerBase when a marker color or the ad-rules JSON fails to parse.
    private static final String TAG = "VideoResponse";

    // Stream format values matched against Stream.format: the first maps to mime type 1 and the
    // second to mime type 2 in getVideosList, and either one allows the HLS playlists to be built.
    private static final String M3U8_PLAYLIST = "m3u8_playlist";
    private static final String M3U8_FMP4 = "m3u8:fmp4";
    // Public constant compared against each entry of Meta.allowedConnectionTypes in getVideosList.
    public static final String SAPI_CELLULAR_ONLY_KEY = "mobile wireless";

    // Root of the parsed reply; it is null when the JSON had no "query" key, which isValidResponse
    // and the getters check first.
    @SerializedName("query")
    public Query query;

    // Holds only the results object; the reply's real content sits one level down.
    public static class Query {                                                               //NOPMD
        @SerializedName("results")
        public Results results;
    }

    // Top-level results block holding the media objects and a raw instrument payload.
    public static class Results {                                                             //NOPMD
        @SerializedName("colo")
        public String colo;
        /**
         * Kept as an untyped Gson tree, so any shape is accepted; getInstrumentString serializes
         * it back to text.
         */
        @SerializedName("instrument")
        public JsonObject instrument;
        /**
         * One entry per requested video; getVideosList skips null entries, and the index-based
         * getters expect indices into this array.
         */
        @SerializedName("mediaObj")
        public MediaObj[] mediaObj;
    }

    // One video's full record; getVideosList reads meta, streams, closedCaptions, status, metrics
    // and license, and the other fields are only carried for callers.
    public static class MediaObj {                                                            //NOPMD
        @SerializedName("id")
        public String id;
        @SerializedName("meta")
        public Meta meta;
        @SerializedName("streams")
        public Stream[] streams;
        @SerializedName("streamProfiles")
        public StreamProfile[] streamProfiles;
        @SerializedName("closedcaptions")
        public ClosedCaption[] closedCaptions;
        @SerializedName("visualseek")
        public Visualseek visualseek;
        /**
         * A status code other than "100" makes getVideosList emit a video holding only id and
         * status.
         */
        @SerializedName("status")
        public Status status;
        @SerializedName("streamAlternativeProtocols")
        public StreamAlternativeProtocols streamAlternativeProtocols;
        @SerializedName("yvap")
        public Yvap yvap;
        @SerializedName("metrics")
        public Metrics metrics;
        @SerializedName("vpaTraceDigest")
        public String vpaTraceDigest;
        @SerializedName("license")
        public License license;
    }

    // Descriptive fields for one video; primitive fields keep Java defaults of zero or false when
    // their keys are absent from the JSON.
    public static class Meta {                                                                //NOPMD
        @SerializedName("show_name")
        public String showName;
        @SerializedName("title")
        public String title;
        @SerializedName("url")
        public String url;
        @SerializedName("thumbnail")
        public String thumbnail;
        @SerializedName("resized_thumbnails")
        public ThumbnailDetailsResponse[] resizedThumbnails;
        @SerializedName("thumbnail_dimensions")
        public ThumbnailDimensions thumbnailDimensions;
        /**
         * Copied straight into the builder's duration; zero when the key is missing.
         */
        @SerializedName("duration")
        public int duration;
        @SerializedName("create_date")
        public String createDate;
        @SerializedName("description")
        public String description;
        @SerializedName("attribution")
        public String attribution;
        @SerializedName("provisioning_source")
        public String provisioningSource;
        @SerializedName("embed_rights")
        public boolean embedRights;
        @SerializedName("age_gate")
        public String ageGate;
        @SerializedName("view_count")
        public long viewCount;
        @SerializedName("live_state")
        public String liveState;
        @SerializedName("midroll_adpod_dur")
        public long midrollAdpodDur;
        @SerializedName("castable")
        public boolean castable;
        @SerializedName("publish_time")
        public String publishTime;
        @SerializedName("genre")
        public String genre;
        @SerializedName("event_start")
        public long eventStart;
        @SerializedName("event_stop")
        public long eventStop;
        @SerializedName("video_markers")
        public VideoMarkers videoMarkers;
        @SerializedName("provider")
        public Provider provider;
        @SerializedName("credits")
        public Credits credits;
        /**
         * Passed to the builder as-is only when present, so a missing key leaves the builder's own
         * default.
         */
        @SerializedName("finance_ticker")
        public Map<String, Double> financeTicker;
        /**
         * Read by getVideosList, which scans it for SAPI_CELLULAR_ONLY_KEY.
         */
        @SerializedName("allowed_connection_types")
        public List<String> allowedConnectionTypes;
    }

    // Wrapper so the JSON's nested "markers" array can be reached; parseMarkerMetadata turns it
    // into MarkerMetadata.
    public static class VideoMarkers {                                                        //NOPMD
        @SerializedName("markers")
        public Marker[] markers;
    }

    public static class Marker {                                                              //NOPMD
        @SerializedName("start_time")
        public long startTime;
        /**
         * Color text parsed with Color.parseColor; an empty or unparseable value becomes
         * Integer.MIN_VALUE.
         */
        @SerializedName("color")
        public String color;
        @SerializedName("expand_action_label")
        public String expandActionLabel;
    }

    public static class ThumbnailDimensions {                                                 //NOPMD
        @SerializedName("width")
        public int width;
        @SerializedName("height")
        public int height;
    }

    // One playable variant; getVideosList takes most per-video playback fields from index 0 only,
    // while the HLS builders use every entry.
    public static class Stream {                                                              //NOPMD
        @SerializedName("host")
        public String host;
        @SerializedName("path")
        public String path;
        @SerializedName("bitrate")
        public int bitrate;
        @SerializedName("avgbitrate")
        public int averageBitrate;
        @SerializedName("width")
        public int width;
        @SerializedName("height")
        public int height;
        @SerializedName("framerate")
        public int framerate;
        @SerializedName("duration")
        public int duration;
        @SerializedName("channels")
        public int channels;
        @SerializedName("format")
        public String format;
        @SerializedName("cdn")
        public String cdn;
        @SerializedName("rc_mode")
        public String rcmode;
        @SerializedName("drm_type")
        public String drmType;
        @SerializedName("aspect_ratio")
        public float aspectRatio;
        @SerializedName("is_primary")
        public boolean isPrimary;
        @SerializedName("mime_type")
        public String mimeType;
        /**
         * A true value on the first stream sets the builder's event type to 1 instead of 0.
         */
        @SerializedName("live")
        public boolean live;
        @SerializedName("default")
        public boolean isDefault;
        /**
         * Segment layout used by createHlsMediaPlaylistCache; that method does nothing unless the
         * first stream carries it.
         */
        @SerializedName("hls_info")
        public HlsInfo hlsInfo;
    }

    public static class HlsInfo {                                                             //NOPMD
        /**
         * First segment number written; it is both EXT-X-MEDIA-SEQUENCE and the first index in the
         * segment loop.
         */
        @SerializedName("start_index")
        public int startIndex;
        @SerializedName("segments_count")
        public int segmentsCount;
        @SerializedName("segment_duration")
        public int segmentDuration;
        /**
         * Used only for the segment whose index is segmentsCount - 1; every other segment uses
         * segmentDuration.
         */
        @SerializedName("last_segment_duration")
        public double lastSegmentDuration;
        /**
         * Used verbatim for every segment when tsUrl is null; otherwise tsUrl has its "_xx.ts"
         * part replaced by the segment index.
         */
        @SerializedName("mp4_url")
        public String mp4Url;
        @SerializedName("ts_url")
        public String tsUrl;
        @SerializedName("mime_type")
        public String mimeType;
    }

    public static class StreamProfile {                                                       //NOPMD
        @SerializedName("host")
        public String host;
        @SerializedName("path")
        public String path;
        @SerializedName("bitrate")
        public int bitrate;
        @SerializedName("avgbitrate")
        public int averageBitrate;
        @SerializedName("width")
        public int width;
        @SerializedName("height")
        public int height;
        @SerializedName("framerate")
        public int framerate;
        @SerializedName("duration")
        public int duration;
        @SerializedName("channels")
        public int channels;
        @SerializedName("format")
        public String format;
        @SerializedName("cdn")
        public String cdn;
        @SerializedName("is_primary")
        public boolean isPrimary;
        @SerializedName("mime_type")
        public String mimeType;
        @SerializedName("drm_type")
        public String drmType;
        @SerializedName("live")
        public boolean live;
    }

    // A caption track; only those with content type application/vnd.apple.mpegurl become subtitle
    // entries in the master playlist.
    public static class ClosedCaption {                                                       //NOPMD
        @SerializedName("lang")
        public String lang;
        @SerializedName("content_type")
        public String contentType;
        @SerializedName("url")
        public String url;
    }

    public static class Visualseek {                                                          //NOPMD
        @SerializedName("width")               //NOPMD
        public int width;
        @SerializedName("height")
        public int height;
        @SerializedName("frequency")
        public int frequency;
        @SerializedName("images")
        public Image[] images;
    }

    public static class Image {                                                               //NOPMD
        @SerializedName("start_index")
        public int startIndex;
        @SerializedName("count")
        public int count;
        @SerializedName("url")
        public String url;
    }

    // The code is kept as text and compared with the string "100", not parsed as a number.
    public static class Status {                                                              //NOPMD
        @SerializedName("code")
        public String code;
        @SerializedName("msg")
        public String msg;
    }

    // Each field is a comma-separated list that optStringList splits into a List.
    public static class Credits {                                                             //NOPMD
        @SerializedName("featured_artists")
        public String featuredArtists;
        @SerializedName("director")
        public String director;
        @SerializedName("main_artists")
        public String mainArtists;
        @SerializedName("label")
        public String label;
    }

    public static class Provider {                                                            //NOPMD
        @SerializedName("name")
        public String name;
        @SerializedName("provider_id")
        public String providerId;
        @SerializedName("url")
        public String url;
        @SerializedName("logourl")
        public String logourl;
        @SerializedName("publisher_id")
        public String publisherId;
        @SerializedName("provider_video_id")
        public String providerVideoId;

    }

    // Ad data for the video; not read by the conversion to YVideo.
    public static class Yvap {                                                                //NOPMD
        @SerializedName("adRules")
        public Adrules adrules;
        @SerializedName("adBreaks")
        public String adBreaks;
    }

    public static class Adrules {                                                             //NOPMD
        /**
         * Raw Gson tree that getJSONResultFromJsonResult can convert into an org.json JSONObject.
         */
        @SerializedName("result")
        public JsonObject result;
        @SerializedName("adResponse")
        public String adResponse;
    }

    // Only isrc, mmActivityId and pspid are copied into the video; pspid becomes the space id.
    public static class Metrics {
        @SerializedName("mediametrie")
        public String mediametrie;
        @SerializedName("plidl")
        public String plidl;
        @SerializedName("beacons")
        public Beacon[] beaconses;
        @SerializedName("ywa")
        public Ywa[] ywas;
        @SerializedName("mmActivityId")
        public String mmActivityId;
        @SerializedName("isrc")
        public String isrc;
        @SerializedName("pspid")
        public String pspid;
        @SerializedName("comscore_cm5")
        public String comscoreCm5;
        @SerializedName("comscore6")
        public String comscore6;
    }

    // Maps entries of the beacons array without reading any of their content.
    public static class Beacon {                                                               //NOPMD

    }

    public static class Ywa {                                                                  //NOPMD

    }

    // Describes an alternative delivery protocol; carried on MediaObj but not read in this class.
    public static class StreamAlternativeProtocols {                                           //NOPMD
        @SerializedName("protocol")
        public String protocol;
        @SerializedName("server")
        public String server;
        @SerializedName("parameters")
        public List<AlternativeProtocolsParameter> parameters;
    }

    public static class AlternativeProtocolsParameter {                                        //NOPMD
        @SerializedName("key")
        public String key;
        @SerializedName("value")
        public String value;
    }

    // isDrm and liveScrubbingAllowed go straight to the builder's DRM and live-scrub flags.
    public static class License {                                                             //NOPMD
        @SerializedName("account_id")
        public String accountId;
        @SerializedName("account_name")
        public String accountName;
        @SerializedName("is_drm")
        public boolean isDrm;
        @SerializedName("title")
        public String title;
        @SerializedName("originating_property")
        public String originatingProperty;
        @SerializedName("salesforce_id")
        public String salesforceId;
        @SerializedName("allow_liveseek")
        public boolean liveScrubbingAllowed;
    }

    // Looks up the SDK singleton on each call; getVideosList asks it whether HLS playlists should
    // be built.
    private FeatureManager getFeatureManager() {
        return getYVideoSdk().getFeatureManager();
    }

    // Picks the thumbnail for one video: the first resized thumbnail is the default, and if there
    // are at least two entries the first one whose tag equals the device's maximum screen width
    // wins, e.g. a max width of 1080 selects the entry tagged "1080". Meta.thumbnail is used only
    // when the resized array is null or empty.
    private String getThumbnailUrl(Meta meta) {
        ThumbnailDetailsResponse[] resizedThumbnails = meta.resizedThumbnails;
        if (resizedThumbnails != null) {
            if (resizedThumbnails.length > 0) {
                String defaultUrl = resizedThumbnails[0].mUrl;
                // The search is skipped when the default URL is null, so that null is returned
                // rather than Meta.thumbnail.
                if (defaultUrl != null && resizedThumbnails.length > 1) {
                    final String maxScreenWidth = String.valueOf(
                            ScreenDimensionUtils.getMaxScreenWidth());
                    for (ThumbnailDetailsResponse thumbnail : resizedThumbnails) {
                        // Tags are compared as text, case-insensitively, with the width turned
                        // into a decimal string; the first match returns even when its URL is
                        // null.
                        if (maxScreenWidth.equalsIgnoreCase(thumbnail.mTag)) {
                            return thumbnail.mUrl;
                        }
                    }
                }
                return defaultUrl;
            }
        }
        return meta.thumbnail;
    }

    // Resolves the SDK singleton used for feature flags.
    private YVideoSdk getYVideoSdk() {
        return YVideoSdk.getInstance();
    }

    /**
     * Parses a comma-delimited string into a list. The string is parsed as follows:
     *  * if comma-delimited single string exist, it parses and returns list of string with the delimiter.
     *  * if no string is provided, the returned list is null
     */
    @VisibleForTesting()
    public static List<String> optStringList(final String delimitedString) {
        // Pieces are not trimmed, so "a, b" yields "a" and " b", and an empty string yields one
        // empty element; the returned list comes from Arrays.asList and cannot change size.
        if (delimitedString != null) {
            return Arrays.asList(delimitedString.split(","));
        }
        return null;
    }

    // Builds one MarkerMetadata per marker, keeping array order; a null array gives an empty list,
    // never null.
    private List<MarkerMetadata> parseMarkerMetadata(Marker[] markers) {
        List<MarkerMetadata> markerMetadataList = new ArrayList<>();
        if (markers != null) {
            for (Marker marker : markers) {
                // Integer.MIN_VALUE stands for "no color" whenever the color text is empty or
                // Color.parseColor rejects it.
                int color = Integer.MIN_VALUE;
                String colorString = marker.color;
                if (!TextUtils.isEmpty(colorString)) {
                    try {
                        // A bad color only logs and keeps the default, so one malformed marker
                        // does not stop the rest from being converted.
                        color = Color.parseColor(marker.color);
                    } catch (IllegalArgumentException e) {
                        TinyLoggerBase.Companion.logE(TAG, "Failed to parse color", e);
                    }
                }
                markerMetadataList.add(new MarkerMetadata(marker.startTime, color, marker.expandActionLabel));
            }
        }
        return markerMetadataList;
    }

    // True only for the two m3u8 formats, compared case-insensitively; a null stream or null
    // format gives false.
    private boolean shouldCreateHlsPrePlaylist(final Stream stream) {
        if (stream == null) {
            return false;
        }
        return M3U8_PLAYLIST.equalsIgnoreCase(stream.format) || M3U8_FMP4.equalsIgnoreCase(stream.format);
    }

    // Builds the HLS master playlist text: caption tracks of the accepted content type become
    // subtitle entries in group "subs", and each stream becomes one variant entry followed by its
    // host+path URL. Null or empty arrays simply omit their section, so with neither the result is
    // just the two header lines.
    public String createHlsMasterPlaylist(final Stream[] streams, final ClosedCaption[] closedCaptions) {
        StringBuilder playlist = new StringBuilder(4096);
        playlist.append("#EXTM3U\n");
        playlist.append("#EXT-X-VERSION:3\n");

        // create subtitle tag
        if (closedCaptions != null && closedCaptions.length > 0) {
            // Only the first accepted caption is marked DEFAULT=YES; the flag is cleared after it
            // is written, so later ones get NO.
            boolean isDefaultCaption = true;
            for (final ClosedCaption caption : closedCaptions) {
                // Captions of any other content type are skipped and do not take the default slot.
                if (!TextUtils.isEmpty(caption.contentType) && caption.contentType.equals("application/vnd.apple.mpegurl")) {
                    playlist.append("#EXT-X-MEDIA:TYPE=SUBTITLES,GROUP-ID=\"subs\",NAME=\"")
                            .append(caption.lang)
                            .append("\",DEFAULT=")
                            .append(isDefaultCaption ? "YES" : "NO")
                            .append(",FORCED=NO,LANGUAGE=\"")
                            .append(caption.lang)
                            .append("\",URI=\"")
                            .append(caption.url)
                            .append("\"")
                            .append("\n");
                    isDefaultCaption = false;
                }
            }
        }

        // create stream tags for each resolution
        if (streams != null && streams.length > 0) {
            for (final Stream stream : streams) {
                // Bitrate values are multiplied by 1000 for BANDWIDTH and AVERAGE-BANDWIDTH, e.g.
                // a bitrate of 1200 is written as 1200000; every variant points at the "subs"
                // subtitle group.
                playlist.append("#EXT-X-STREAM-INF:PROGRAM-ID=1,BANDWIDTH=")
                        .append(stream.bitrate * 1000)
                        .append(",AVERAGE-BANDWIDTH=")
                        .append(stream.averageBitrate * 1000)
                        .append(",SUBTITLES=\"subs\",RESOLUTION=")
                        .append(stream.width)
                        .append("x")
                        .append(stream.height)
                        .append("\n");
                // The variant URI is host followed directly by path, the same string
                // createHlsMediaPlaylistCache uses as its map key, so each variant can be matched
                // to its cached media playlist.
                playlist.append(stream.host)
                        .append(stream.path)
                        .append("\n");
            }
        }

        return playlist.toString();
    }

    // Builds one complete VOD media playlist per stream and returns them keyed by host+path. The
    // result is empty when there are no streams or the first stream has no hlsInfo.
    public HashMap createHlsMediaPlaylistCache(final Stream[] streams) {
        HashMap hlsMediaPlaylistCache = new HashMap<String, String>();
        // Only the first stream's hlsInfo is checked here; the loop reads hlsInfo of every stream.
        if (streams == null || streams.length <= 0 || streams[0].hlsInfo == null) {
            return hlsMediaPlaylistCache;
        }

        for (final Stream stream: streams) {

            StringBuilder cachedPlaylist = new StringBuilder(4096);
            // Header: version 3, media sequence equal to startIndex and playlist type VOD,
            // followed by the cache and target-duration tags.
            cachedPlaylist.append("#EXTM3U\n")
                    .append("#EXT-X-VERSION:3\n")
                    .append("#EXT-X-MEDIA-SEQUENCE:")
                    .append(stream.hlsInfo.startIndex)
                    .append("\n")
                    .append("#EXT-X-PLAYLIST-TYPE:VOD")
                    .append("\n");

            cachedPlaylist.append("#EXT-X-ALLOW-CACHE:YES")
                    .append("\n")
                    .append("#EXT-X-TARGETDURATION:");

            // Target duration is segmentDuration plus one; it is an int, so the floor changes
            // nothing, e.g. 6 becomes 7.
            cachedPlaylist.append(
                    (long) Math.floor(stream.hlsInfo.segmentDuration + 1))
                    .append("\n");

            // Writes segments from startIndex up to segmentsCount - 1; e.g. startIndex 2 and
            // segmentsCount 5 give indices 2, 3 and 4, and startIndex at or beyond segmentsCount
            // writes none.
            for (int i = 0; i < stream.hlsInfo.segmentsCount - stream.hlsInfo.startIndex; i++) {
                int index = stream.hlsInfo.startIndex + i;
                double duration = stream.hlsInfo.segmentDuration;
                // The last index gets lastSegmentDuration; in the example above index 4 uses it
                // and indices 2 and 3 use segmentDuration.
                if (index >= stream.hlsInfo.segmentsCount - 1) {
                    duration = stream.hlsInfo.lastSegmentDuration;
                }

                // Each segment URL is followed by "&num=" with its index and "&yh=1", so even a
                // shared mp4Url differs per segment.
                cachedPlaylist.append("#EXTINF:")
                        .append(duration)
                        .append(",\n")
                        .append(stream.hlsInfo.tsUrl == null ? stream.hlsInfo.mp4Url : stream.hlsInfo.tsUrl.replaceFirst("_xx.ts", "_" + index + ".ts"))
                        .append("&num=")
                        .append(index)
                        .append("&yh=1")
                        .append("\n");
            }

            // The end tag marks the list as complete, matching the VOD playlist type.
            cachedPlaylist.append("#EXT-X-ENDLIST");

            // A later stream with the same host+path replaces the earlier entry.
            hlsMediaPlaylistCache.put(stream.host + stream.path, cachedPlaylist.toString());
        }

        return hlsMediaPlaylistCache;

    }

    // Converts the Gson tree into an org.json JSONObject by serializing it to text and parsing
    // that again; a null argument or text that fails to parse is logged and yields null.
    @VisibleForTesting()
    public JSONObject getJSONResultFromJsonResult(JsonObject adrulesJsonResult) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(adrulesJsonResult.toString());
        } catch (JSONException ignored) {
            TinyLoggerBase.Companion.logE(TAG, "Failed to conver Ad Json object to JSON Object", ignored);
        } catch (NullPointerException npe) {
            TinyLoggerBase.Companion.logE(TAG, "Input Json is null", npe);
        }

        return jsonObject;
    }

    /**
     * Gets instrument string. Could be null.
     */
    public String getInstrumentString() {
        // Returns the instrument object as JSON text, or null when any level on the path is
        // missing.
        if (query != null && query.results != null && query.results.instrument != null) {
            return query.results.instrument.toString();
        }
        return null;
    }

    // Returns the description of the media object at idx; callers should have checked
    // isValidResponse and keep idx within the mediaObj array, because the array itself is indexed
    // without further checks. Null comes back when query, results, that entry or its meta is
    // missing.
    public String getDescription(final int idx) {
        if (query != null && query.results != null && query.results.mediaObj[idx] != null
                && query.results.mediaObj[idx].meta != null) {
            return query.results.mediaObj[idx].meta.description;
        }
        return null;
    }

    // Same lookup as getDescription but returns the title; the same index preconditions apply.
    public String getTitle(final int idx) {
        if (query != null && query.results != null && query.results.mediaObj[idx] != null
                && query.results.mediaObj[idx].meta != null) {
            return query.results.mediaObj[idx].meta.title;
        }
        return null;
    }

    // True only when there is at least one media object slot; individual entries may still be
    // null.
    public boolean isValidResponse() {
        return query != null && query.results != null && query.results.mediaObj != null
                && query.results.mediaObj.length != 0;
    }

    /**
     * Returns a list of YVideo objects built from this response.
     */
    @NonNull
    public List<YVideo> getVideosList() {

        // Always returns a list, empty when the reply is invalid; entries follow mediaObj order
        // with null entries skipped.
        final List<YVideo> videos = new ArrayList<>();
        if (!isValidResponse()) {
            return videos;
        }

        for (MediaObj mediaObj : query.results.mediaObj) {
            if (mediaObj == null) {
                continue;
            }

            // A fresh builder per media object, so no field leaks from one video into the next.
            final YVideo.Builder builder = YVideo.builder();

            builder.id(mediaObj.id);

            // Without a status object the code does not short-circuit and goes on as if the status
            // were fine.
            if (mediaObj.status != null) {
                builder.statusMessage(mediaObj.status.msg);
                builder.statusCode(mediaObj.status.code);
                // Any code other than "100", including a null code, yields a video holding just id
                // and status, and the rest of the record is ignored.
                if (!"100".equals(mediaObj.status.code)) {
                    videos.add(builder.build());
                    continue;
                }
            }

            // All further fields and the add at the end sit inside this block, so a media object
            // with a good status but no meta adds no video.
            if (mediaObj.meta != null) {
                builder.title(mediaObj.meta.title);
                builder.articleUrl(mediaObj.meta.url);
                // The thumbnail comes from getThumbnailUrl, which prefers a resized image matching
                // the screen width.
                builder.thumbnailUrl(getThumbnailUrl(mediaObj.meta));

                builder.duration(mediaObj.meta.duration);
                builder.showName(mediaObj.meta.showName);
                // Defaults the event type to 0; it is overwritten with 1 below when the first
                // stream is live.
                builder.eventType(0);
                builder.liveState(mediaObj.meta.liveState);
                builder.isCastable(mediaObj.meta.castable);
                builder.publishTime(mediaObj.meta.publishTime);

                builder.midrollAdoptDur(mediaObj.meta.midrollAdpodDur);
                builder.description(mediaObj.meta.description);
                builder.viewCount(mediaObj.meta.viewCount);
                builder.eventStart(mediaObj.meta.eventStart);
                builder.eventEnd(mediaObj.meta.eventStop);


                if (mediaObj.meta.provider != null) {
                    builder.providerName(mediaObj.meta.provider.name);
                    builder.providerId(mediaObj.meta.provider.providerId);
                }

                // Markers become segments; a markers array of null still sets an empty list here.
                if (mediaObj.meta.videoMarkers != null) {
                    List<MarkerMetadata> markerMetadataList =
                            parseMarkerMetadata(mediaObj.meta.videoMarkers.markers);
                    builder.segments(markerMetadataList);
                }

                // Each credit string is split on commas, and a null string passes null to the
                // builder.
                if (mediaObj.meta.credits != null) {
                    builder.featuredArtistList(optStringList(mediaObj.meta.credits.featuredArtists));
                    builder.directorList(optStringList(mediaObj.meta.credits.director));
                    builder.mainArtistList(optStringList(mediaObj.meta.credits.mainArtists));
                    builder.labelList(optStringList(mediaObj.meta.credits.label));
                }

                if (mediaObj.meta.financeTicker != null) {
                    builder.financeTickers(mediaObj.meta.financeTicker);
                }

                if (mediaObj.meta.allowedConnectionTypes != null) {
                    for (String connectionType : mediaObj.meta.allowedConnectionTypes) {
                        if (SAPI_CELLULAR_ONLY_KEY.equals(connectionType)) {
                            break;
                        }
                    }
                }

                // All playback fields come from the first stream; the others are used only by the
                // HLS playlist builders.
                if (mediaObj.streams != null && mediaObj.streams.length > 0 && mediaObj.streams[0] != null) {
                    builder.streamingUrl(mediaObj.streams[0].host + mediaObj.streams[0].path);
                    builder.cdn(mediaObj.streams[0].cdn);
                    builder.eventType(mediaObj.streams[0].live ? 1 : 0);
                    // A missing rc mode is stored as the text "none" rather than null.
                    builder.rcMode((mediaObj.streams[0].rcmode == null) ? "none" : mediaObj.streams[0].rcmode);
                    builder.width(mediaObj.streams[0].width);
                    builder.height(mediaObj.streams[0].height);
                    builder.drmType(mediaObj.streams[0].drmType);
                    builder.aspectRatio(mediaObj.streams[0].aspectRatio);
                }

                if (mediaObj.metrics != null) {
                    builder.isrc(mediaObj.metrics.isrc);
                    builder.mmActivityId(mediaObj.metrics.mmActivityId);
                    builder.spaceId(mediaObj.metrics.pspid);
                }

                if (mediaObj.license != null) {
                    builder.lmsId(mediaObj.license.salesforceId);
                    builder.isDrmProtected(mediaObj.license.isDrm);
                    builder.isLiveScrubbingAllowed(mediaObj.license.liveScrubbingAllowed);
                }

                // The video is built before the mime type and playlists are set, so those go onto
                // the built object directly.
                final YVideo video = builder.build();

                // Mime type is chosen by exact, case-sensitive format match: fmp4 gives 2,
                // m3u8_playlist 1, "mp4" 0 and "mpd" 3; any other format leaves it unset.
                if (mediaObj.streams != null && mediaObj.streams.length > 0 && mediaObj.streams[0] != null) {
                    if (M3U8_FMP4.equals(mediaObj.streams[0].format)) {
                        video.setMimeType(2);
                    } else if (M3U8_PLAYLIST.equals(mediaObj.streams[0].format)) {
                        video.setMimeType(1);
                    } else if ("mp4".equals(mediaObj.streams[0].format)) {
                        video.setMimeType(0);
                    } else if ("mpd".equals(mediaObj.streams[0].format)) {
                        video.setMimeType(3);
                    }

                    // Both the SDK feature flag and an m3u8 first stream are needed; the master
                    // playlist covers every stream and accepted caption.
                    if (getFeatureManager().useHlsPre() && shouldCreateHlsPrePlaylist(mediaObj.streams[0])) {
                        video.setHlsMasterPlaylist(createHlsMasterPlaylist(mediaObj.streams, mediaObj.closedCaptions));
                        // Format is known to be non-null here because shouldCreateHlsPrePlaylist
                        // matched; only the non-fmp4 m3u8 case also gets the per-variant media
                        // playlist map.
                        if (!mediaObj.streams[0].format.equals(M3U8_FMP4)) {
                            video.setHlsMediaPlaylistCache(createHlsMediaPlaylistCache(mediaObj.streams));
                        }
                    }
                }
                // Added only after all optional fields are set, so callers receive fully populated
                // videos in response order.
                videos.add(video);
            }
        }
        return videos;
    }
}
