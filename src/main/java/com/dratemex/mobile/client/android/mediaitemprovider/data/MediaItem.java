package com.dratemex.mobile.client.android.mediaitemprovider.data;

import android.os.Parcelable;

import com.dratemex.mobile.client.android.mediaitemprovider.api.AdsDelegate;
import com.dratemex.mobile.client.android.mediaitemprovider.api.MediaItemDelegate;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A playable item: what identifies it, where it streams from, its metadata and ad breaks, and the
 * delegates that fetch it and its ads.
 */
public interface MediaItem<BreakType extends Break, T extends Source, InputType extends MediaItemIdentifier,
        MediaItemDelegateType extends MediaItemDelegate, MetaDataType extends MetaData, AdsDelegateType extends AdsDelegate> extends Parcelable {

    InputType getMediaItemIdentifier();

    T getSource();

    void setSource(T source);

    MetaDataType getMetaData();

    void setMetaData(MetaDataType metaData);

    List<BreakType> getBreaks();

    void addBreaks(List<BreakType> breaks);

    Map<String, Object> getCustomInfo();

    boolean isLiveScrubbingAllowed();

    /**
     * Start of the live event, for scrubbing live streams.
     */
    long getEventStart();

    MediaItemDelegateType getMediaItemDelegate();

    AdsDelegateType getAdsDelegate();

    default List<com.dratemex.mobile.client.android.mediaitemprovider.data.text.Cue> getCues() {
        return MediaItemHelper.getCues(this);
    }

    default boolean hasCues() {
        return MediaItemHelper.hasCues(this);
    }

    default boolean is360() { return getMetaData() != null && getMetaData().is360(); }

    default boolean isDrmProtected() { return false; }

    /**
     * What a debug overlay shows of the item: its id, where it streams from and its title.
     */
    default Map<String, Object> getDebugInfo() {
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("Id", getMediaItemIdentifier() == null ? null : getMediaItemIdentifier().getId());
        info.put("StreamingUrl", getSource() == null ? null : getSource().getStreamingUrl());
        info.put("Title", getMetaData() == null ? null : getMetaData().getTitle());
        return info;
    }

    /**
     * The item as saved state keeps it; an item that holds nothing beyond what plays it is its own copy.
     */
    default MediaItem getCopyWithIdentifierOnly() { return this; }

    default boolean hasBreaks() {
        return MediaItemHelper.hasBreaks(this);
    }

    /**
     * Live-sync settings; null when the item has none.
     */
    default SyncConfig getSyncConfig() {
        return null;
    }

    /**
     * Replaces the live-sync settings; items that hold none ignore it.
     */
    default void setSyncConfig(SyncConfig syncConfig) {
    }


    /**
     * True when both items have the same identifier.
     */
    default boolean isSameAs(MediaItem other) {
        return other != null && getMediaItemIdentifier() != null
                && getMediaItemIdentifier().equals(other.getMediaItemIdentifier());
    }
}
