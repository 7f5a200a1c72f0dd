/*
 * Declares the callbacks for a playback's life, from initializing and preparing through playing,
 * pausing and completion to content changes, sizes, volume, stream sync data and errors. Every
 * callback has an empty default body, so an implementer overrides only what it needs and ignores
 * the rest. The nested Base, built on ListenerBase, forwards each callback with its arguments
 * unchanged to the listeners registered on it, so a player can hold one Base and call it as if it
 * were a single listener. Calls go out in the order listeners were registered, and an exception
 * thrown by one leaves the loop before later listeners hear it.
 */
package com.dratemex.mobile.client.android.player.listeners;

import androidx.annotation.Nullable;

import com.dratemex.mobile.client.android.mediaitemprovider.data.BreakItem;
import com.dratemex.mobile.client.android.mediaitemprovider.data.MediaItem;
import com.dratemex.mobile.client.android.player.PlaybackParameters;
import com.dratemex.mobile.client.android.player.data.StreamSyncData;
import com.dratemex.mobile.client.android.player.error.VDMSPlayerError;

/** The playback's course: preparing, playing, pausing, completing, content changes and errors. */
public interface PlaybackEventListener {
    default void onInitializing() {}

    default void onInitialized() {}

    default void onPreparing() {}

    default void onPrepared() {}

    default void onPlayRequest() {}

    default void onPlaybackBegun() {}

    default void onPlaying() {}

    default void onPaused() {}

    default void onIdle() {}

    default void onFrame() {}

    default void onRenderedFirstFrame() {}

    default void onPlayComplete() {}

    default void onPlayIncomplete() {}

    /**
     * Overload that names the media item and break item; each overload is dispatched on its own,
     * so an implementer that cares about both cases must override both.
     */
    default void onPlayIncomplete(MediaItem mediaItem, BreakItem breakItem) {}

    default void onPlayInterrupted() {}

    /**
     * breakItem may be null, as the annotation marks; contentType is a plain int whose meaning
     * this interface leaves to the caller.
     */
    default void onContentChanged(int contentType, MediaItem mediaItem, @Nullable BreakItem breakItem) {}

    default void onContentSkipped(MediaItem mediaItem, MediaItem nextMediaItem) {}

    default void onSizeAvailable(long width, long height) {}

    default void onPlayerSizeAvailable(long width, long height) {}

    /**
     * Carries both the old and the new volume, so a listener can read a change without keeping its
     * own copy; for example previousVolume 0.5 and volume 0 shows the sound was turned off.
     */
    default void onAudioChanged(long currentPositionMs, float previousVolume, float volume) {}

    default void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {}

    default void onCachedPlaylistAvailable(boolean available) {}

    default void onStreamSyncDataLoaded(StreamSyncData streamSyncData) {}

    default void onStreamSyncDataRendered(StreamSyncData streamSyncData) {}

    /**
     * Errors arrive in two shapes: a VDMSPlayerError object here, and code-and-message strings in
     * the fatal and non-fatal callbacks below; they are separate methods, so a listener must
     * override each shape it wants to see.
     */
    default void onPlayerErrorEncountered(VDMSPlayerError playerError) {}

    default void onPlaybackFatalErrorEncountered(String errorCode, String errorMessage) {}

    default void onPlaybackNonFatalErrorEncountered(String errorCode, String errorMessage) {}

    default void onFatalErrorRetry() {}

    default void onAtlasMarkers(String markers) {}

    /**
     * Each override loops over the registered listeners, and with none registered a call does
     * nothing. Because Base also implements PlaybackEventListener, it can itself be registered on
     * another Base to chain the fan-out, though registerListener refuses to add a Base to itself.
     */
    class Base extends ListenerBase<PlaybackEventListener> implements PlaybackEventListener {
        @Override public void onInitializing() { for (PlaybackEventListener l : listeners) l.onInitializing(); }
        @Override public void onInitialized() { for (PlaybackEventListener l : listeners) l.onInitialized(); }
        @Override public void onPreparing() { for (PlaybackEventListener l : listeners) l.onPreparing(); }
        @Override public void onPrepared() { for (PlaybackEventListener l : listeners) l.onPrepared(); }
        @Override public void onPlayRequest() { for (PlaybackEventListener l : listeners) l.onPlayRequest(); }
        @Override public void onPlaybackBegun() { for (PlaybackEventListener l : listeners) l.onPlaybackBegun(); }
        @Override public void onPlaying() { for (PlaybackEventListener l : listeners) l.onPlaying(); }
        @Override public void onPaused() { for (PlaybackEventListener l : listeners) l.onPaused(); }
        @Override public void onIdle() { for (PlaybackEventListener l : listeners) l.onIdle(); }
        @Override public void onFrame() { for (PlaybackEventListener l : listeners) l.onFrame(); }
        @Override public void onRenderedFirstFrame() { for (PlaybackEventListener l : listeners) l.onRenderedFirstFrame(); }
        @Override public void onPlayComplete() { for (PlaybackEventListener l : listeners) l.onPlayComplete(); }
        @Override public void onPlayIncomplete() { for (PlaybackEventListener l : listeners) l.onPlayIncomplete(); }
        @Override public void onPlayIncomplete(MediaItem mediaItem, BreakItem breakItem) { for (PlaybackEventListener l : listeners) l.onPlayIncomplete(mediaItem, breakItem); }
        @Override public void onPlayInterrupted() { for (PlaybackEventListener l : listeners) l.onPlayInterrupted(); }
        @Override public void onContentChanged(int contentType, MediaItem mediaItem, @Nullable BreakItem breakItem) { for (PlaybackEventListener l : listeners) l.onContentChanged(contentType, mediaItem, breakItem); }
        @Override public void onContentSkipped(MediaItem mediaItem, MediaItem nextMediaItem) { for (PlaybackEventListener l : listeners) l.onContentSkipped(mediaItem, nextMediaItem); }
        @Override public void onSizeAvailable(long width, long height) { for (PlaybackEventListener l : listeners) l.onSizeAvailable(width, height); }
        @Override public void onPlayerSizeAvailable(long width, long height) { for (PlaybackEventListener l : listeners) l.onPlayerSizeAvailable(width, height); }
        @Override public void onAudioChanged(long currentPositionMs, float previousVolume, float volume) { for (PlaybackEventListener l : listeners) l.onAudioChanged(currentPositionMs, previousVolume, volume); }
        @Override public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) { for (PlaybackEventListener l : listeners) l.onPlaybackParametersChanged(playbackParameters); }
        @Override public void onCachedPlaylistAvailable(boolean available) { for (PlaybackEventListener l : listeners) l.onCachedPlaylistAvailable(available); }
        @Override public void onStreamSyncDataLoaded(StreamSyncData streamSyncData) { for (PlaybackEventListener l : listeners) l.onStreamSyncDataLoaded(streamSyncData); }
        @Override public void onStreamSyncDataRendered(StreamSyncData streamSyncData) { for (PlaybackEventListener l : listeners) l.onStreamSyncDataRendered(streamSyncData); }
        @Override public void onPlayerErrorEncountered(VDMSPlayerError playerError) { for (PlaybackEventListener l : listeners) l.onPlayerErrorEncountered(playerError); }
        @Override public void onPlaybackFatalErrorEncountered(String errorCode, String errorMessage) { for (PlaybackEventListener l : listeners) l.onPlaybackFatalErrorEncountered(errorCode, errorMessage); }
        @Override public void onPlaybackNonFatalErrorEncountered(String errorCode, String errorMessage) { for (PlaybackEventListener l : listeners) l.onPlaybackNonFatalErrorEncountered(errorCode, errorMessage); }
        @Override public void onFatalErrorRetry() { for (PlaybackEventListener l : listeners) l.onFatalErrorRetry(); }
        @Override public void onAtlasMarkers(String markers) { for (PlaybackEventListener l : listeners) l.onAtlasMarkers(markers); }
    }
}
