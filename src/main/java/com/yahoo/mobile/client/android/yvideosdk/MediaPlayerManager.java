/*
 * Holds at most one player at a time and forwards playback control, state queries, listener
 * registration and data-source setup to it. The player is built from the shared PlayerConfig and
 * stored only by createNewMediaPlayer, which first releases any previous one. Most queries fall
 * back to null, false, 0, -1 or an empty list when no player exists, while many control and
 * listener methods call the player directly and need one to exist. Telemetry events logged with no
 * player are queued and replayed into the next player created. trySetDataSource reads the engine
 * state to stop and reload the player, or flags restartOnInitialized for a later retry.
 */
package com.yahoo.mobile.client.android.yvideosdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import androidx.annotation.Nullable;

import com.dratemex.mobile.client.android.analytics.TelemetryListener;
import com.dratemex.mobile.client.android.analytics.events.player.TelemetryEvent;
import com.dratemex.mobile.client.android.mediaitemprovider.api.VideoAPITelemetryListener;
import com.dratemex.mobile.client.android.mediaitemprovider.base.DefaultMediaItem;
import com.dratemex.mobile.client.android.mediaitemprovider.base.DefaultSource;
import com.dratemex.mobile.client.android.mediaitemprovider.base.DefaultSourceItem;
import com.dratemex.mobile.client.android.mediaitemprovider.base.DefaultStream;
import com.dratemex.mobile.client.android.mediaitemprovider.data.BreakItem;
import com.dratemex.mobile.client.android.mediaitemprovider.data.MediaItem;
import com.dratemex.mobile.client.android.player.BitmapFetchTask;
import com.dratemex.mobile.client.android.player.MediaTrack;
import com.dratemex.mobile.client.android.player.MediaTrackUpdater;
import com.dratemex.mobile.client.android.player.PlayerConfig;
import com.dratemex.mobile.client.android.player.VDMSPlayer;
import com.dratemex.mobile.client.android.player.VDMSPlayerImpl;
import com.dratemex.mobile.client.android.player.extensions.MediaItemResponseListener;
import com.dratemex.mobile.client.android.player.listeners.ClosedCaptionsEventListener;
import com.dratemex.mobile.client.android.player.listeners.CueListener;
import com.dratemex.mobile.client.android.player.listeners.MultiAudioTrackListener;
import com.dratemex.mobile.client.android.player.listeners.PlaybackEventListener;
import com.dratemex.mobile.client.android.player.listeners.PlaybackPlayTimeChangedListener;
import com.dratemex.mobile.client.android.player.listeners.QoSEventListener;
import com.dratemex.mobile.client.android.player.ui.PlaybackSurface;
import com.valsatec.mobile.client.android.behaveg.VDMSPlayerExtent;
import com.yahoo.mobile.client.android.yvideosdk.instrumentation.VideoInstrumentationManager;
import com.yahoo.mobile.client.android.yvideosdk.network.retrofit.YVideoOkHttp;
import com.yahoo.mobile.client.android.yvideosdk.ui.presentation.VideoSink;
import com.yahoo.mobile.client.share.logging.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MediaPlayerManager {
    /**
     * Log tag used by the reset and data-source methods.
     */
    private static String TAG = "MediaPlayerManager";
    private final PlayerConfig playerConfig;
    private VDMSPlayer mediaPlayer;
    /**
     * Passed as the playlist argument of the DefaultSource built by setDataSource(String); stays
     * null until setHlsPlaylist is called.
     */
    private String hlsPlaylist;
    /**
     * Each entry becomes one DefaultStream in setDataSource(String), with the key as its first and
     * the value as its third constructor argument; null means no source items are added.
     */
    private Map<String, String> mediaPlayListCache;

    /**
     * Cleared at the start of every trySetDataSource call and set to true only when the engine is
     * still initializing, so callers read it through getRestartOnInitialized to know the source
     * was not applied.
     */
    private boolean restartOnInitialized = false;
    /**
     * Events logged while mediaPlayer is null; flushed into the new player by createNewMediaPlayer
     * and dropped by disposeCurrentMediaPlayer.
     */
    private final List<TelemetryEvent> pendingTelemetryEvents;

    public MediaPlayerManager(PlayerConfig playerConfig) {
        this.playerConfig = playerConfig;
        pendingTelemetryEvents = new ArrayList<>();
    }

    /**
     * Cleanup resources and holders.
     */
    public void cleanupDispose() {
        disposeCurrentMediaPlayer();
    }

    /**
     * Returns a new instance of a {@link VDMSPlayer}.
     */
    public VDMSPlayer createMediaPlayer(Context context, PlaybackSurface playbackSurface, View decorView) {
        // Builds the player with the application context instead of the given one, and shares the
        // SDK-wide cache manager and HTTP client across every player created.
        VDMSPlayerImpl mediaPlayer = new VDMSPlayerImpl(
                context.getApplicationContext(),
                playbackSurface,
                playerConfig,
                YVideoSdk.getInstance().getVideoCacheManager(),
                YVideoOkHttp.getClient());

        YVideoSdk.getInstance().configureOMSDKonPlayer(mediaPlayer, decorView);
        YVideoSdk.getInstance().possiblyConfigureComscoreOnPlayer(mediaPlayer);
        // The break manager can be null, so both scheme setters run only when it exists.
        if (mediaPlayer.getLiveInStreamBreakManager() != null) {
            mediaPlayer.getLiveInStreamBreakManager()
                    .setUplynkOmsdkAdScheme(YVideoSdk.getInstance().getFeatureManager().getNewUplynkLiveBreakScheme());
            mediaPlayer.getLiveInStreamBreakManager()
                    .setUplynkPreplayAdScheme(YVideoSdk.getInstance().getFeatureManager().getOldUplynkLiveBreakScheme());
        }
        // The extension object is constructed with the player and no reference to it is kept here.
        new VDMSPlayerExtent(mediaPlayer);
        // The returned player is not stored in mediaPlayer; only createNewMediaPlayer keeps it as
        // the managed player.
        return mediaPlayer;
    }

    /**
     * Disposes the current media player and creates a new one with the given context and no
     * playback surface.
     */
    public void createNewMediaPlayer(Context context, VideoSink videoSink, View decorView) {
        // Disposal returns early when mediaPlayer is null, so events queued while there was no
        // player survive it and are replayed below.
        disposeCurrentMediaPlayer();

        final PlaybackSurface playbackSurface = null;

        mediaPlayer = createMediaPlayer(context, playbackSurface, decorView);

        // post any telemetry events that were posted without an active Media player
        for (TelemetryEvent event : pendingTelemetryEvents) {
            // Replays queued events in the order they were logged; the queue is then cleared so
            // none is sent twice.
            mediaPlayer.logEvent(event);
        }
        pendingTelemetryEvents.clear();
    }

    /**
     * Cleanup and remove current media player.
     */
    public void disposeCurrentMediaPlayer() {
        // With no player or an already released one there is nothing to release, and the telemetry
        // queue is left as it is.
        if (mediaPlayer == null || mediaPlayer.isReleased()) {
            return;
        }
        final VDMSPlayer.EngineState mediaPlayerState = mediaPlayer.getEngineState();
        // A player that is alive and playing is paused before release; a null or non-alive state
        // skips straight to release.
        if (mediaPlayerState != null && mediaPlayerState.inAliveState()) {
            if (mediaPlayerState.inPlayingState()) {
                mediaPlayer.pause();
            }
        }
        mediaPlayer.release();
        // Clearing the reference makes hasMediaPlayer false and sends later
        // logWhenMediaPlayerAvailable calls to the queue.
        mediaPlayer = null;
        pendingTelemetryEvents.clear();
    }

    /**
     * Checks media player object equality.
     *
     * @param otherMediaPlayer The other player to see if it is equal to the one being managed.
     * @return <code>true</code> if the given media player is the same object.
     */
    public boolean equalsMediaPlayer(final VDMSPlayer otherMediaPlayer) {
        // Compares references, not equals(); when no player exists, passing null returns true.
        return mediaPlayer == otherMediaPlayer;
    }

    public List<MediaTrack> getAudioTracks() {
        if (mediaPlayer != null) {
            return mediaPlayer.getAudioTracks();
        }
        return null;
    }

    public void getCurrentBitmap(final BitmapFetchTask.Listener listener, int maxTries) {
        // isPlaybackReady already covers a null player; when not ready the request is dropped and
        // the listener is not called from here.
        if (!isPlaybackReady() || mediaPlayer == null) {
            return;
        }
        mediaPlayer.getCurrentBitmap(listener, maxTries);
    }

    @Nullable
    public BreakItem getCurrentBreakItem() {
        if (mediaPlayer == null) {
            return null;
        }
        return mediaPlayer.getCurrentBreakItem();
    }

    /**
     * Converts bits per second to kilobits by integer division, for example 2,500,999 becomes
     * 2500; -1 means no player.
     */
    public long getCurrentIndicatedBitRate() {
        if (mediaPlayer != null) {
            return mediaPlayer.getCurrentIndicatedBitRateBps() / 1000;
        }
        return -1;
    }

    @Nullable
    public MediaItem getCurrentMediaItem() {
        if (mediaPlayer != null) {
            return mediaPlayer.getCurrentMediaItem();
        }
        return null;
    }

    /**
     * Always returns a new list, empty when no player exists, so adding to or removing from it
     * leaves the player's own list alone.
     */
    public List<MediaItem> getCurrentMediaItems() {
        List<MediaItem> mediaItems = new ArrayList<>();
        if (mediaPlayer != null) {
            mediaItems.addAll(mediaPlayer.getAllMediaItems());
        }

        return mediaItems;
    }

    public long getCurrentObservedBitRate() {
        if (mediaPlayer != null) {
            return mediaPlayer.getCurrentObservedBitRateBps() / 1000;
        }
        return -1;
    }

    /**
     * isPlaybackReady also covers a null player, so this returns 0 rather than failing before
     * playback is ready.
     */
    public long getCurrentPlayTime() {
        if (!isPlaybackReady()) {
            return 0;
        }
        return mediaPlayer.getCurrentPositionMs();
    }

    /**
     * Unlike getCurrentPlayTime there is no readiness or null check, so a player must exist.
     */
    public long getCurrentTime() {
        return mediaPlayer.getCurrentPositionMs();
    }

    public int getDroppedFrameCount() {
        if (mediaPlayer != null) {
            return mediaPlayer.getDroppedFrameCount();
        }
        return -1;
    }

    /**
     * Needs a player; there is no null fallback.
     */
    public long getDuration() {
        return mediaPlayer.getDurationMs();
    }

    public String getHlsPlaylist() {
        return hlsPlaylist;
    }

    public long getMaxAllowedBitRate() {
        if (mediaPlayer != null) {
            return mediaPlayer.getMaxBitrateBps() / 1000;
        }
        return -1;
    }

    public Map<String, String> getMediaPlayListCache() {
        return mediaPlayListCache;
    }

    @Nullable
    public VDMSPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    public PlaybackSurface getPlaybackSurface() {
        if (mediaPlayer != null) {
            return mediaPlayer.getPlaybackSurface();
        }
        return null;
    }

    public boolean getRestartOnInitialized() {
        return restartOnInitialized;
    }

    /**
     * Checks that a media player exists.
     *
     * @return <code>true</code> if a media player is created.
     */
    public boolean hasMediaPlayer() {
        return mediaPlayer != null;
    }

    public boolean hasPlaybackBegun() {
        return mediaPlayer != null && mediaPlayer.hasPlaybackBegun();
    }

    public boolean inCompleteState() {
        return mediaPlayer != null && mediaPlayer.getEngineState().inCompleteState();
    }

    public boolean inErrorState() {
        return mediaPlayer != null && mediaPlayer.getEngineState().inErrorState();
    }

    /**
     * Marks the current surface invalid; does nothing when there is no player or the player has no
     * surface.
     */
    public void invalidateSurface() {
        if (mediaPlayer != null) {
            final PlaybackSurface playbackSurface = mediaPlayer.getPlaybackSurface();
            if (playbackSurface != null) {
                playbackSurface.setIsValid(false);
            }
        }
    }

    public boolean isLive() {
        if (mediaPlayer == null) {
            return false;
        }
        return mediaPlayer.isLive();
    }

    /**
     * Unlike the other state checks below, this one also treats a null engine state as not alive.
     */
    public boolean isMediaPlayerAlive() {
        if (mediaPlayer == null) {
            return false;
        }
        final VDMSPlayer.EngineState mediaPlayerState = mediaPlayer.getEngineState();
        return mediaPlayerState != null && mediaPlayerState.inAliveState();
    }

    /**
     * Checks if media player is released.
     *
     * @return <code>true</code> if media player is null or released.
     */
    public boolean isMediaPlayerReleased() {
        return mediaPlayer == null || mediaPlayer.isReleased();
    }

    public boolean isPaused() {
        return mediaPlayer != null && mediaPlayer.getEngineState().inPausedState();
    }

    public boolean isPlaybackComplete() {
        return mediaPlayer != null && mediaPlayer.getEngineState().inCompleteState();
    }

    public boolean isPlaybackReady() {
        return mediaPlayer != null && mediaPlayer.isPlaybackReady();
    }

    public boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.getEngineState().inPlayingState();
    }

    /**
     * isReadyToPause, isReadyToPlay and isReadyToSeek all use the same readiness test as
     * isPlaybackReady.
     */
    public boolean isReadyToPause() {
        return mediaPlayer != null && mediaPlayer.isPlaybackReady();
    }

    public boolean isReadyToPlay() {
        return mediaPlayer != null && mediaPlayer.isPlaybackReady();
    }

    public boolean isReadyToSeek() {
        return mediaPlayer != null && mediaPlayer.isPlaybackReady();
    }

    /**
     * Once a player exists, events go to it directly, even if it has been released but not yet
     * disposed.
     */
    public void logWhenMediaPlayerAvailable(TelemetryEvent telemetryEvent) {
        if (mediaPlayer == null) {
            pendingTelemetryEvents.add(telemetryEvent);
        } else {
            mediaPlayer.logEvent(telemetryEvent);
        }
    }

    public void pause() {
        mediaPlayer.pause();
    }

    public void play() {
        mediaPlayer.play();
    }

    /**
     * skipMs is passed through unchanged; nothing happens without a player.
     */
    public void playNextVideo(long skipMs) {
        if (mediaPlayer != null) {
            mediaPlayer.skipNextVideo(skipMs);
        }
    }

    public void playPreviousVideo(long skipMs) {
        if (mediaPlayer != null) {
            mediaPlayer.skipPreviousVideo(skipMs);
        }
    }

    public void prepareForViewDetach() {
        if (mediaPlayer != null) {
            mediaPlayer.prepareForViewDetach();
        }
    }

    public void prepareToPlay(final long time) {
        mediaPlayer.prepareToPlay(time);
    }

    public void removeTelemetryListener(final TelemetryListener telemetryListener) {
        mediaPlayer.removeTelemetryListener(telemetryListener);
    }

    public boolean renderedFirstFrame() {
        return mediaPlayer != null && mediaPlayer.renderedFirstFrame();
    }

    public void resetMediaplayer() {
        // Null-safe: with no player the state is null and nothing is stopped.
        final VDMSPlayer.EngineState mediaPlayerState = mediaPlayer == null ? null : mediaPlayer.getEngineState();
        if (mediaPlayerState != null && mediaPlayerState.inAliveState()) {
            // Stops every alive player except one that is idle and not in error; an idle player in
            // error is stopped too.
            if (!mediaPlayerState.inIdleState() || mediaPlayerState.inErrorState()) {
                Log.d(TAG, "mediaPlayerState in error state? " + mediaPlayerState.inErrorState());
                mediaPlayer.stop();
                Log.d(TAG, "!inIdleState reset complete!");
            }
        }
    }

    public void seek(long positionMs) {
        mediaPlayer.seek(positionMs);
    }

    public void setAudioLevel(float audioLevel) {
        if (mediaPlayer != null) {
            mediaPlayer.setAudioLevel(audioLevel);
        }
    }

    public void setClosedCaptionsEventListener(final ClosedCaptionsEventListener closedCaptionsEventListener) {
        mediaPlayer.addClosedCaptionsEventListener(closedCaptionsEventListener);
    }

    public void setCueListener(final CueListener cueListener) {
        this.mediaPlayer.addCueListener(cueListener);
    }

    /**
     * Wraps the manifest URL, hlsPlaylist and cached playlists into one media item with an empty
     * id. For example, a cache with two entries yields one DefaultSourceItem holding two
     * DefaultStreams, while a null cache leaves sourceItems empty.
     */
    public void setDataSource(String manifestUrl) {
        final List<DefaultSourceItem> sourceItems = new ArrayList<DefaultSourceItem>();
        if (mediaPlayListCache != null) {
            final List<DefaultStream> streamList = new ArrayList<DefaultStream>();
            for (Map.Entry<String, String> streamEntry : mediaPlayListCache.entrySet()) {
                streamList.add(new DefaultStream(streamEntry.getKey(), "", streamEntry.getValue(), null, null));
            }
            sourceItems.add(new DefaultSourceItem(streamList));
        }
        final MediaItem mediaItem = new DefaultMediaItem("", new DefaultSource(manifestUrl, null, hlsPlaylist, sourceItems));
        mediaPlayer.setSource(mediaItem);
    }

    public void setHlsPlaylist(String value) {
        hlsPlaylist = value;
    }

    public void setInstrumentationManager(VideoInstrumentationManager instrumentationManager) {
        mediaPlayer.addPlaybackPerformanceListener(instrumentationManager);
    }

    public void setMediaItemResponseListener(MediaItemResponseListener listener) {
        mediaPlayer.setMediaItemResponseListener(listener);
    }

    public void setMediaPlayListCache(Map<String, String> mediaPlayListCache) {
        this.mediaPlayListCache = mediaPlayListCache;
    }

    /**
     * Resets the player, then applies the item only if the player reports it can take a data
     * source; otherwise the call is silently skipped. A player must exist.
     */
    public void setMediaPlayerDataSource(MediaItem mediaItem) {
        Log.d(TAG, "setMediaPlayerDataSource");
        resetMediaplayer();
        if (mediaPlayer.isReadyToSetDataSource()) {
            setDataSource(mediaItem);
        }
    }

    public void setMultiAudioTrackListener(MultiAudioTrackListener multiAudioTrackListener) {
        mediaPlayer.addMultiAudioTrackListener(multiAudioTrackListener);
    }

    public void setPlayTimeChangedListener(PlaybackPlayTimeChangedListener playbackPlayTimeChangedListener) {
        mediaPlayer.addPlaybackPlayTimeChangedListener(playbackPlayTimeChangedListener);
    }

    public void setPlaybackEventListener(final PlaybackEventListener playbackEventListener) {
        mediaPlayer.addPlaybackEventListener(playbackEventListener);
    }

    public void setQosEventListener(QoSEventListener qoSEventListener) {
        mediaPlayer.addQoSEventListener(qoSEventListener);
    }

    public void setRepeat(boolean repeat) {
        if (mediaPlayer != null) {
            mediaPlayer.setRepeat(repeat);
        }
    }

    public void setTelemetryListener(final TelemetryListener listener) {
        mediaPlayer.addTelemetryListener(listener);
    }

    public void setVideoAPITelemetryListener(VideoAPITelemetryListener telemetryListener) {
        mediaPlayer.addVideoAPITelemetryListener(telemetryListener);
    }

    /**
     * Entry point for loading a list of items. The engine state decides the path: error reloads at
     * once, initializing sets the restart flag without loading, and any other alive state pauses
     * if playing and then reloads.
     */
    public void trySetDataSource(List<MediaItem> mediaItems) {
        Log.d(TAG, "trySetDataSource - run");

        // Cleared before the cancel check so a cancelled call never leaves a stale restart
        // request.
        restartOnInitialized = false;
        if (mediaPlayer == null || mediaPlayer.isReleased()) {
            Log.d(TAG, "trySetDataSource - run - cancelled");
            return;
        }

        final VDMSPlayer.EngineState state = mediaPlayer.getEngineState();
        // A null or non-alive state falls through to the final log without setting any source.
        if (state != null && state.inAliveState()) {
            if (state.inErrorState()) {
                Log.d(TAG, "trySetDataSource - run - inErrorState");
                setMediaPlayerDataSource(mediaItems);
                return;
            } else if (state.inInitializingState()) {
                // The source is not applied here; the caller must call again once initialization
                // finishes.
                restartOnInitialized = true;
            } else {
                // Pauses first; setMediaPlayerDataSource then calls resetMediaplayer, which stops
                // the non-idle player before the new items are set.
                if (isPlaying()) {
                    mediaPlayer.pause();
                }
                Log.d(TAG, "trySetDataSource - run - all good");
                setMediaPlayerDataSource(mediaItems);
            }
        }
        Log.d(TAG, "trySetDataSource - run - ended");
    }

    public void unregisterCueListener(final CueListener cueListener) {
        this.mediaPlayer.removeCueListener(cueListener);
    }

    public void updateAudioLevel(float audioLevel) {
        // Skips the setter when the level already matches exactly; floats are compared with !=,
        // not within a tolerance.
        if (mediaPlayer != null && mediaPlayer.getAudioLevel() != audioLevel) {
            mediaPlayer.setAudioLevel(audioLevel);
        }
    }

    public void updateWithMediaTrack(final MediaTrack mediaTrack) {
        // Forwarded only when the player implements MediaTrackUpdater; otherwise the track is
        // ignored.
        if (mediaPlayer instanceof MediaTrackUpdater) {
            mediaPlayer.updateWithMediaTrack(mediaTrack);
        }
    }

    /**
     * The deprecated methods below do nothing or return fixed values, whatever the player's state.
     */
    @Deprecated
    public void clearPlaceholderImage(boolean clearPlaceholder) {
    }

    @Deprecated
    public void setPlaceHolderImage(final Bitmap bitmap) {
    }

    /**
     * Always false, so surfaces are never reported reusable.
     */
    @Deprecated
    public boolean canReusePlaybackSurface(boolean decorViewHasFocus, boolean hasWindowFocus) {
        return false;
    }

    @Deprecated
    public void trySetSinkSurface(VideoSink videoSink) {
    }

    /**
     * Always returns 0 and does not read the player's audio level.
     */
    @Deprecated
    public float sinkAudioFaderLevel() {
        return 0;
    }

    /**
     * Forwards the item index and start time; a player must exist.
     */
    public void prepareToPlay(int index, final long time) {
        mediaPlayer.prepareToPlay(index, time);
    }

    /**
     * List form of setMediaPlayerDataSource with the same reset and readiness gate; a player must
     * exist for the readiness check.
     */
    public void setMediaPlayerDataSource(List<MediaItem> mediaItems) {
        resetMediaplayer();
        if (mediaPlayer.isReadyToSetDataSource()) {
            setDataSource(mediaItems);
        }
    }

    /**
     * Null-safe list setter, unlike the single-item overload below, which needs a player.
     */
    public void setDataSource(List<MediaItem> mediaItems) {
        if (mediaPlayer != null) {
            mediaPlayer.setSource(mediaItems);
        }
    }

    public void setDataSource(MediaItem mediaItem) {
        mediaPlayer.setSource(mediaItem);
    }
}
