/*
 * Describes a player's playback state as an immutable, parcelable value generated by AutoValue
 * from the abstract getters and builder. builder() pre-fills a random id, a decorator with no
 * broadcaster and an unset duration. The create helper then starts a playlist at position 0,
 * window 0, not paused. getCurrentMediaItem resolves the window index against the media list, with
 * fallbacks.
 */
package com.dratemex.mobile.client.android.player;

import android.os.Parcelable;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.C;
import com.google.auto.value.AutoValue;
import com.dratemex.mobile.client.android.analytics.TelemetryEventBroadcaster;
import com.dratemex.mobile.client.android.analytics.TelemetryEventDecorator;
import com.dratemex.mobile.client.android.mediaitemprovider.data.MediaItem;

import java.util.List;
import java.util.UUID;

@AutoValue
public abstract class VDMSPlayerState implements Parcelable {
    public abstract String getId();
    public abstract long getDuration();
    public abstract boolean isPaused();

    @Nullable
    public abstract List<MediaItem> getMediaItems();
    public abstract int getWindowIndex();
    public abstract long getPosition();

    @Nullable
    public abstract TelemetryEventDecorator getTelemetryEventDecorator();

    public static Builder builder() {
        // A fresh UUID per builder, so each state built from it gets a distinct id unless id is
        // set again.
        return new $AutoValue_VDMSPlayerState.PlayerStateBuilder()
             .id(UUID.randomUUID().toString())
             .telemetryEventDecorator(new TelemetryEventDecorator(
                     (TelemetryEventBroadcaster) null))
             .duration(C.TIME_UNSET);
    }

    @AutoValue.Builder
    public abstract static class Builder {
        public abstract Builder id(String id);
        public abstract Builder duration(long duration);
        public abstract Builder paused(boolean paused);
        public abstract Builder mediaItems(List<MediaItem> mediaItems);
        public abstract Builder windowIndex(int windowIndex);
        public abstract Builder position(long position);
        public abstract Builder telemetryEventDecorator(
                TelemetryEventDecorator telemetryEventDecorator);

        public abstract VDMSPlayerState build();

        /**
         * Starts the given list from its beginning, not paused; builder() supplies the id,
         * decorator and duration.
         */
        public VDMSPlayerState create(final List<MediaItem> mediaItems) {
            return mediaItems(mediaItems)
                         .position(0L)
                         .windowIndex(0)
                         .paused(false)
                         .build();
        }
    }

    @Nullable
    public MediaItem getCurrentMediaItem() {
        int windowIndex = getWindowIndex();
        List<MediaItem> mediaItems = getMediaItems();
        if (mediaItems == null) {
            return null;
        }
        // An out-of-range index falls back to the first item: index 3 with two items returns item
        // 0, while an empty list yields null.
        if (windowIndex >= mediaItems.size() || windowIndex < 0) {
            return mediaItems.isEmpty() ? null : mediaItems.get(0);
        }
        return mediaItems.get(windowIndex);
    }
}
