/*
 * Mutable holder of one video: its identifier, stream source, metadata and ad breaks, plus the
 * request settings, delegates and response status gathered while it is loaded and played. Fields
 * are filled by setters after construction. The setters for the custom info, custom options and
 * header maps replace null with a new empty map, and getPosterUrl falls back to the metadata's
 * poster. Parcel support carries only part of the state: the Parcel constructor must read exactly
 * the fields writeToParcel writes, in the same order. Equality and hash code depend on the
 * identifier alone.
 */
package com.dratemex.mobile.client.android.sapiMediaItemProvider.data;

import android.location.Location;
import android.os.Parcel;
import android.text.TextUtils;

import com.dratemex.mobile.client.android.mediaitemprovider.api.AdsDelegate;
import com.dratemex.mobile.client.android.mediaitemprovider.data.MediaItem;
import com.dratemex.mobile.client.android.mediaitemprovider.data.SyncConfig;
import com.dratemex.mobile.client.android.sapiMediaItemProvider.SapiMediaItemDelegate;
import com.dratemex.mobile.client.android.sapiMediaItemProvider.data.annotations.VideoAnnotationDetails;
import com.dratemex.mobile.client.android.sapiMediaItemProvider.skyhigh.SkyhighAdsDelegate;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A video of the metadata service: its identifier, stream source, metadata, ad breaks and the
 * request settings (experience, headers, location, custom options) it was asked for with.
 */
public class SapiMediaItem implements MediaItem<SapiBreak, SapiSource, SapiMediaItemIdentifier,
        SapiMediaItemDelegate, SapiMetaData, AdsDelegate> {

    private SapiMediaItemIdentifier mediaItemIdentifier;
    private SapiSource source;
    private SapiMetaData metaData;
    /**
     * Final, so the list object itself never changes; its contents grow through addBreaks().
     */
    private final List<SapiBreak> breaks = new ArrayList<>();
    private Map<String, Object> customInfo = new HashMap<>();
    private Map<String, String> customOptionsMap = new HashMap<>();
    private Map<String, String> networkHeaders = new HashMap<>();
    private boolean liveScrubbingAllowed;
    /**
     * -1 is the value until setEventStart is called, and also after the item is rebuilt from a
     * Parcel.
     */
    private long eventStart = -1;
    /**
     * Each item starts with its own delegate instance; setMediaItemDelegate may replace it, even
     * with null.
     */
    private SapiMediaItemDelegate mediaItemDelegate = new SapiMediaItemDelegate();
    private AdsDelegate adsDelegate;
    private String statusCode;
    private String statusMessage;
    private String type;
    private String liveState;
    private String experienceName;
    private String experienceType;
    /**
     * Default MIME type; the Parcel constructor overwrites it with whatever was written, null
     * included.
     */
    private String mimeType = "mpd";
    private float aspectRatio;
    private boolean vertical;
    private boolean audioOnly;
    private Location location;
    private int containerWidth;
    private int containerHeight;
    private JsonObject playlistInstrumentation;
    private JsonObject vrm;
    private boolean wifiAllowed = true;
    /**
     * Immutable empty defaults, so adding to them before a setter call throws
     * UnsupportedOperationException.
     */
    private List<String> tags = Collections.emptyList();
    private Map<String, Double> financeTickers = Collections.emptyMap();
    private String posterUrl;
    private VideoAnnotationDetails videoAnnotationDetails;
    private SyncConfig syncConfig = new SyncConfig();
    /**
     * Defaults to true, as does wifiAllowed; neither is carried through a Parcel.
     */
    private boolean isCastable = true;
    private String videoMetricClassificationComscore;

    public SapiMediaItem() {
    }

    /**
     * Rebuilds an item from a Parcel written by writeToParcel. Only the fields written there are
     * restored; every other field, such as the breaks, delegates, tags and container size, keeps
     * its declared default. The identifier's instrumentation and recommendations URL are not
     * carried.
     */
    protected SapiMediaItem(Parcel in) {
        // A leading byte tells whether an identifier follows; 0 leaves mediaItemIdentifier null.
        if (in.readByte() != 0) {
            SapiMediaItemIdentifier.Builder builder = SapiMediaItemIdentifier.builder()
                    .id(in.readString())
                    .channelId(in.readString())
                    .channelName(in.readString())
                    .adDebug(in.readString())
                    .annotationType(in.readString());
            // A null base URL is skipped rather than passed to baseUrl().
            String baseUrl = in.readString();
            if (baseUrl != null) {
                builder.baseUrl(baseUrl);
            }
            // Empty and null lists both come back as null. writeToParcel writes a null list as
            // empty, and an empty read becomes null, so a list of size 0 does not survive the
            // round trip.
            List<String> uuids = new ArrayList<>();
            in.readStringList(uuids);
            mediaItemIdentifier = builder.uuidList(uuids.isEmpty() ? null : uuids).build();
        }
        // Each readParcelable uses the type's own class loader, and the casts assume the same
        // types writeToParcel wrote.
        source = (SapiSource) in.readParcelable(SapiSource.class.getClassLoader());
        metaData = (SapiMetaData) in.readParcelable(SapiMetaData.class.getClassLoader());
        statusCode = in.readString();
        statusMessage = in.readString();
        type = in.readString();
        liveState = in.readString();
        experienceName = in.readString();
        experienceType = in.readString();
        mimeType = in.readString();
        aspectRatio = in.readFloat();
        vertical = in.readByte() != 0;
        audioOnly = in.readByte() != 0;
        location = in.readParcelable(Location.class.getClassLoader());
        posterUrl = in.readString();
        // readMap fills the maps made by the field initializers, which run before this body, so
        // the maps are non-null here.
        in.readMap(customOptionsMap, String.class.getClassLoader());
        in.readMap(networkHeaders, String.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Presence flag for the identifier, read first by the Parcel constructor; the identifier's
        // strings follow only when it is set.
        dest.writeByte((byte) (mediaItemIdentifier != null ? 1 : 0));
        if (mediaItemIdentifier != null) {
            dest.writeString(mediaItemIdentifier.getId());
            dest.writeString(mediaItemIdentifier.getChannelId());
            dest.writeString(mediaItemIdentifier.getChannelName());
            dest.writeString(mediaItemIdentifier.getAdDebug());
            dest.writeString(mediaItemIdentifier.getAnnotationType());
            dest.writeString(mediaItemIdentifier.getBaseUrl());
            List<String> uuids = mediaItemIdentifier.getUuidList();
            dest.writeStringList(uuids == null ? new ArrayList<>() : uuids);
        }
        dest.writeParcelable(source, flags);
        // The stored metadata must also be Parcelable, or this cast throws ClassCastException.
        dest.writeParcelable((android.os.Parcelable) metaData, flags);
        dest.writeString(statusCode);
        dest.writeString(statusMessage);
        dest.writeString(type);
        dest.writeString(liveState);
        dest.writeString(experienceName);
        dest.writeString(experienceType);
        dest.writeString(mimeType);
        dest.writeFloat(aspectRatio);
        dest.writeByte((byte) (vertical ? 1 : 0));
        dest.writeByte((byte) (audioOnly ? 1 : 0));
        dest.writeParcelable(location, flags);
        // Writes the field itself, not getPosterUrl(), so a poster taken from the metadata is not
        // copied into posterUrl on the rebuilt item.
        dest.writeString(posterUrl);
        dest.writeMap(customOptionsMap);
        dest.writeMap(networkHeaders);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SapiMediaItem> CREATOR = new Creator<SapiMediaItem>() {
        @Override
        public SapiMediaItem createFromParcel(Parcel in) {
            return new SapiMediaItem(in);
        }

        @Override
        public SapiMediaItem[] newArray(int size) {
            return new SapiMediaItem[size];
        }
    };

    @Override
    public SapiMediaItemIdentifier getMediaItemIdentifier() {
        return mediaItemIdentifier;
    }

    /**
     * The copy holds only the identifier. With a non-null identifier it equals the original and
     * has the same hash, while its source, metadata and breaks are unset.
     */
    @Override public SapiMediaItem getCopyWithIdentifierOnly() { SapiMediaItem copy = new SapiMediaItem(); copy.setMediaItemIdentifier(mediaItemIdentifier); return copy; }

    public void setMediaItemIdentifier(SapiMediaItemIdentifier mediaItemIdentifier) {
        this.mediaItemIdentifier = mediaItemIdentifier;
    }

    @Override
    public SapiSource getSource() {
        return source;
    }

    @Override
    public void setSource(SapiSource source) {
        this.source = source;
    }

    @Override
    public SapiMetaData getMetaData() {
        return metaData;
    }

    @Override
    public void setMetaData(SapiMetaData metaData) {
        this.metaData = metaData;
    }

    /**
     * Returns the live list, not a copy.
     */
    @Override
    public List<SapiBreak> getBreaks() {
        return breaks;
    }

    /**
     * Appends rather than replaces; a null list is ignored and duplicates are kept.
     */
    @Override
    public void addBreaks(List<SapiBreak> breaks) {
        if (breaks != null) {
            this.breaks.addAll(breaks);
        }
    }

    @Override
    public Map<String, Object> getCustomInfo() {
        return customInfo;
    }

    /**
     * A null argument becomes a new empty HashMap, so getCustomInfo() never returns null. Any
     * other map is stored by reference, so the caller's later changes show through.
     */
    public void setCustomInfo(Map<String, Object> customInfo) {
        this.customInfo = customInfo == null ? new HashMap<>() : customInfo;
    }

    @Override
    public boolean isLiveScrubbingAllowed() {
        return liveScrubbingAllowed;
    }

    public void setLiveScrubbingAllowed(boolean liveScrubbingAllowed) {
        this.liveScrubbingAllowed = liveScrubbingAllowed;
    }

    @Override
    public long getEventStart() {
        return eventStart;
    }

    public void setEventStart(long eventStart) {
        this.eventStart = eventStart;
    }

    @Override
    public SapiMediaItemDelegate getMediaItemDelegate() {
        return mediaItemDelegate;
    }

    public void setMediaItemDelegate(SapiMediaItemDelegate mediaItemDelegate) {
        this.mediaItemDelegate = mediaItemDelegate;
    }

    @Override
    public AdsDelegate getAdsDelegate() {
        return adsDelegate;
    }

    public void setAdsDelegate(AdsDelegate adsDelegate) {
        this.adsDelegate = adsDelegate;
    }

    /** The ads delegate when it is the Skyhigh one, else null. */
    public SkyhighAdsDelegate getSkyhighAdsDelegate() {
        return adsDelegate instanceof SkyhighAdsDelegate ? (SkyhighAdsDelegate) adsDelegate : null;
    }

    public String getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(String statusCode) {
        this.statusCode = statusCode;
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    public void setStatusMessage(String statusMessage) {
        this.statusMessage = statusMessage;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getLiveState() {
        return liveState;
    }

    public void setLiveState(String liveState) {
        this.liveState = liveState;
    }

    public String getExperienceName() {
        return experienceName;
    }

    public void setExperienceName(String experienceName) {
        this.experienceName = experienceName;
    }

    public String getExperienceType() {
        return experienceType;
    }

    public void setExperienceType(String experienceType) {
        this.experienceType = experienceType;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public float getAspectRatio() {
        return aspectRatio;
    }

    public void setAspectRatio(float aspectRatio) {
        this.aspectRatio = aspectRatio;
    }

    public boolean isVertical() {
        return vertical;
    }

    public void setVertical(boolean vertical) {
        this.vertical = vertical;
    }

    public boolean isAudioOnly() {
        return audioOnly;
    }

    public void setAudioOnly(boolean audioOnly) {
        this.audioOnly = audioOnly;
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public int getContainerWidth() {
        return containerWidth;
    }

    public int getContainerHeight() {
        return containerHeight;
    }

    /**
     * Sets width and height together; both default to 0 and are not carried through a Parcel.
     */
    public void setContainerSize(int width, int height) {
        this.containerWidth = width;
        this.containerHeight = height;
    }

    public Map<String, String> getCustomOptionsMap() {
        return customOptionsMap;
    }

    /**
     * Same null handling as setCustomInfo.
     */
    public void setCustomOptionsMap(Map<String, String> customOptionsMap) {
        this.customOptionsMap = customOptionsMap == null ? new HashMap<>() : customOptionsMap;
    }

    public Map<String, String> getNetworkHeaders() {
        return networkHeaders;
    }

    /**
     * Same null handling as setCustomInfo; the Parcel constructor fills this map in place.
     */
    public void setNetworkHeaders(Map<String, String> networkHeaders) {
        this.networkHeaders = networkHeaders == null ? new HashMap<>() : networkHeaders;
    }

    public JsonObject getPlaylistInstrumentation() {
        return playlistInstrumentation;
    }

    public void setPlaylistInstrumentation(JsonObject playlistInstrumentation) {
        this.playlistInstrumentation = playlistInstrumentation;
    }

    public JsonObject getVrm() {
        return vrm;
    }

    public void setVrm(JsonObject vrm) {
        this.vrm = vrm;
    }

    public boolean isWifiAllowed() {
        return wifiAllowed;
    }

    public void setWifiAllowed(boolean wifiAllowed) {
        this.wifiAllowed = wifiAllowed;
    }

    public List<String> getTags() {
        return tags;
    }

    /**
     * Unlike the map setters, this stores null as given, so getTags() can then return null.
     */
    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    public Map<String, Double> getFinanceTickers() {
        return financeTickers;
    }

    public void setFinanceTickers(Map<String, Double> financeTickers) {
        this.financeTickers = financeTickers;
    }

    /** The poster set for the request, else the metadata's poster. */
    public String getPosterUrl() {
        // Falls back only when no poster was set here; with neither a poster nor metadata, null is
        // returned.
        if (posterUrl == null && metaData != null) {
            return metaData.getPosterUrl();
        }
        return posterUrl;
    }

    public void setPosterUrl(String posterUrl) {
        this.posterUrl = posterUrl;
    }

    public VideoAnnotationDetails getVideoAnnotationDetails() {
        return videoAnnotationDetails;
    }

    public void setVideoAnnotationDetails(VideoAnnotationDetails videoAnnotationDetails) {
        this.videoAnnotationDetails = videoAnnotationDetails;
    }

    /**
     * True only when details exist and their type is neither null, empty nor the literal "none"; a
     * type of "none", for example, gives false.
     */
    public boolean checkVideoAnnotationNotNullAndHasAnnotationType() {
        return videoAnnotationDetails != null
                && !TextUtils.isEmpty(videoAnnotationDetails.getVideoAnnotationType())
                && !"none".equals(videoAnnotationDetails.getVideoAnnotationType());
    }

    @Override
    public SyncConfig getSyncConfig() {
        return syncConfig;
    }

    public void setSyncConfig(SyncConfig syncConfig) {
        // Accepts null, which replaces the default SyncConfig.
        this.syncConfig = syncConfig;
    }

    public boolean isCastable() {
        return isCastable;
    }

    public void setCastable(boolean castable) {
        isCastable = castable;
    }

    public String getVideoMetricClassificationComscore6() {
        return videoMetricClassificationComscore;
    }

    public void setVideoMetricClassificationComscore6(String videoMetricClassificationComscore) {
        this.videoMetricClassificationComscore = videoMetricClassificationComscore;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof SapiMediaItem)) {
            return false;
        }
        SapiMediaItem that = (SapiMediaItem) o;
        // Two items with null identifiers are never equal, though an item still equals itself
        // through the identity check above; all other fields are ignored.
        return mediaItemIdentifier != null && mediaItemIdentifier.equals(that.mediaItemIdentifier);
    }

    @Override
    public int hashCode() {
        // 0 for a null identifier, which keeps hashCode consistent with equals.
        return mediaItemIdentifier == null ? 0 : mediaItemIdentifier.hashCode();
    }

    @Override
    public String toString() {
        return "SapiMediaItem{mediaItemIdentifier=" + mediaItemIdentifier + ", type=" + type
                + ", statusCode=" + statusCode + ", experienceName=" + experienceName + "}";
    }
}
