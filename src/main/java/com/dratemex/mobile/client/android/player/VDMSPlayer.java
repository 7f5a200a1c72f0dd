/*
 * Declares the full control surface of the video player: transport, output surface binding,
 * volume, source setup, add and remove listener pairs, state and track queries, playlist
 * navigation, ad-break queries and state save and restore. Code in this package uses a subset. The
 * multi-audio tracker registers a track listener and reads the audio tracks. The manifest refresh
 * runnable checks whether playback has begun and whether the stream is live. The ad telemetry
 * builds events from the current media and break items and passes them to logEvent. Instances come
 * from the factory.
 */
package com.dratemex.mobile.client.android.player;

import android.support.v4.media.session.MediaSessionCompat;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;

import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;

import com.dratemex.mobile.client.android.analytics.TelemetryListener;
import com.dratemex.mobile.client.android.analytics.events.player.TelemetryEvent;
import com.dratemex.mobile.client.android.log.Breadcrumbing;
import com.dratemex.mobile.client.android.mediaitemprovider.api.VideoAPITelemetryListener;
import com.dratemex.mobile.client.android.mediaitemprovider.data.BreakItem;
import com.dratemex.mobile.client.android.mediaitemprovider.data.MediaItem;
import com.dratemex.mobile.client.android.player.extensions.MediaItemResponseListener;
import com.dratemex.mobile.client.android.player.listeners.ClosedCaptionsEventListener;
import com.dratemex.mobile.client.android.player.listeners.CueListener;
import com.dratemex.mobile.client.android.player.listeners.MultiAudioLanguageListener;
import com.dratemex.mobile.client.android.player.listeners.MultiAudioTrackListener;
import com.dratemex.mobile.client.android.player.listeners.PlaybackEventListener;
import com.dratemex.mobile.client.android.player.listeners.PlaybackPerformanceListener;
import com.dratemex.mobile.client.android.player.listeners.PlaybackPlayTimeChangedListener;
import com.dratemex.mobile.client.android.player.listeners.QoSEventListener;
import com.dratemex.mobile.client.android.player.listeners.VDMSPlayerListener;
import com.dratemex.mobile.client.android.player.listeners.VideoFrameMetadataListener;
import com.dratemex.mobile.client.android.player.listeners.VideoTrackListener;
import com.dratemex.mobile.client.android.player.ui.PlaybackSurface;

import java.util.List;
import java.util.Set;

/**
 * Extends Breadcrumbing, so every player also carries that interface's members alongside the ones
 * below.
 */
public interface VDMSPlayer extends Breadcrumbing {

    /**
     * Transport and lifecycle commands; the seek position is in milliseconds, like the other
     * positions and durations here that carry an Ms suffix.
     */
    void play();
    void pause();
    void stop();
    void seek(long positionMs);
    void prepareForViewDetach();
    void release();

    void skipAd();

    /**
     * Several ways to bind the video output; each kind of output has a matching clear call below.
     */
    void setVideoSurface(Surface surface);
    void setVideoSurfaceView(SurfaceView surfaceView);
    void setVideoTextureView(TextureView textureView);
    void setVideoSurfaceHolder(SurfaceHolder surfaceHolder);
    void setPlaybackSurface(PlaybackSurface playbackSurface);

    void clearVideoSurface();
    /**
     * These overloads take the specific surface, view, holder or texture view as an argument,
     * unlike the no-argument clearVideoSurface above.
     */
    void clearVideoSurface(Surface receivedSurface);
    void clearVideoSurfaceView(SurfaceView receivedSurfaceView);
    void clearVideoSurfaceHolder(SurfaceHolder receivedSurfaceHolder);
    void clearVideoTextureView(TextureView receivedTextureView);
    PlaybackSurface getPlaybackSurface();

    boolean isMuted();
    /**
     * The level is annotated to the inclusive range 0.0 to 1.0.
     */
    void setAudioLevel(@FloatRange(from = 0.0, to = 1.0) float level);
    float getAudioLevel();

    void setRepeat(boolean repeat);
    void setMediaItemResponseListener(MediaItemResponseListener mediaItemResponseListener);

    /**
     * Accepts a single item or a list; addMediaSources at the end also takes a non-null list.
     */
    void setSource(List<MediaItem> mediaItems);
    void setSource(MediaItem mediaItem);

    /**
     * Each listener type has its own add and remove pair, and both members of a pair take the same
     * listener type.
     */
    void addVDMSPlayerListener(VDMSPlayerListener listener);
    void removeVDMSPlayerListener(VDMSPlayerListener listener);

    void addMultiAudioTrackListener(MultiAudioTrackListener listener);
    void removeMultiAudioTrackListener(MultiAudioTrackListener listener);

    void addMultiAudioLanguageListener(MultiAudioLanguageListener listener);
    void removeMultiAudioLanguageListener(MultiAudioLanguageListener listener);

    void addPlaybackEventListener(PlaybackEventListener listener);
    void removePlaybackEventListener(PlaybackEventListener listener);

    void addPlaybackPerformanceListener(PlaybackPerformanceListener listener);
    void removePlaybackPerformanceListener(PlaybackPerformanceListener listener);

    void addQoSEventListener(QoSEventListener listener);
    void removeQoSEventListener(QoSEventListener listener);

    void addTelemetryListener(TelemetryListener listener);
    void removeTelemetryListener(TelemetryListener listener);

    void addPlaybackPlayTimeChangedListener(PlaybackPlayTimeChangedListener listener);
    void removePlaybackPlayTimeChangedListener(
            PlaybackPlayTimeChangedListener listener);

    void addCueListener(CueListener listener);
    void removeCueListener(CueListener listener);

    void addVideoFrameMetaDataListener(VideoFrameMetadataListener videoFrameMetaDataListener);
    void removeVideoFrameMetaDataListener(VideoFrameMetadataListener videoFrameMetaDataListener);

    void addClosedCaptionsEventListener(ClosedCaptionsEventListener closedCaptionsEventListener);
    void removeClosedCaptionsEventListener(ClosedCaptionsEventListener closedCaptionsEventListener);

    void addVideoTrackListener(VideoTrackListener videoTrackListener);
    void removeVideoTrackListener(VideoTrackListener videoTrackListener);

    void addVideoAPITelemetryListener(VideoAPITelemetryListener videoAPITelemetryListener);
    void removeVideoAPITelemetryListener(VideoAPITelemetryListener videoAPITelemetryListener);

    String getPlayerId();
    Set<TelemetryListener> getTelemetryListeners();
    boolean isLive();
    EngineState getEngineState();
    int getCurrentContentType();

    MediaItem getCurrentMediaItem();
    BreakItem getCurrentBreakItem();
    List<MediaItem> getAllMediaItems();
    boolean isPlayingAd();
    boolean isLiveScrubbing();

    /**
     * getAudioTracks returns MediaTrack items that expose a language and a selected flag, which
     * MultiAudioLanguageTracker reduces to a language set and a selected language.
     */
    List<MediaTrack> getAudioTracks();
    Set<String> getAudioLanguages();
    String getCurrentAudioLanguage();
    void updateWithMediaTrack(MediaTrack mediaTrack);
    void updatePreferredAudioLanguage(String language);

    /**
     * One predicate per named engine state, from idle through playing, paused, complete and error,
     * plus inAliveState.
     */
    public interface EngineState {
        boolean inIdleState();
        boolean inInitializingState();
        boolean inInitializedState();
        boolean inPreparingState();
        boolean inPreparedState();

        boolean inAliveState();

        boolean inPlayingState();
        boolean inPausedState();

        boolean inCompleteState();

        boolean inErrorState();
    }

    long getCurrentPositionMs();
    long getDurationMs();
    long getDurationWatchedMs();
    /**
     * Delivers the frame through the listener instead of returning it, with a timeout in
     * milliseconds.
     */
    void getCurrentBitmap(BitmapFetchTask.Listener callback, int timeoutMs);
    /**
     * Bit rates come back as long values in bits per second, while setMaxBitrate takes an int.
     */
    long getCurrentIndicatedBitRateBps();
    long getCurrentObservedBitRateBps();
    long getMaxBitrateBps();
    void setMaxBitrate(int bitRate);

    long getBufferedDurationMs();
    /**
     * Read by the manifest refresh runnable, together with isLive, to decide whether to scan
     * manifest periods.
     */
    boolean hasPlaybackBegun();
    int getDroppedFrameCount();
    boolean getPlayWhenReady();
    void setPlayWhenReady(boolean playWhenReady);
    void setPlaybackParameter(PlaybackParameters parameters);
    boolean renderedFirstFrame();

    void setPlayerConfig(final PlayerConfig playerConfig);

    /**
     * Save and restore go through a snapshot, a Parcelable wrapper around VDMSPlayerState that
     * holds media items, window index, position, pause flag and duration.
     */
    VDMSPlayerStateSnapshot getPlayerState();
    void restorePlayerState(VDMSPlayerStateSnapshot vdmsPlayerStateSnapshot);

    boolean isReadyToSetDataSource();
    boolean isReleased();
    boolean isInitiallyBuffering();
    boolean isPlaybackReady();

    /**
     * Two starting forms: a position alone, or a window index with a position in that window.
     */
    void prepareToPlay(long startPositionMs);
    void prepareToPlay(int windowIndex, long positionMs);

    /**
     * Playlist navigation by window index; jumpToVideo reports its outcome as a JumpToVideoStatus.
     */
    JumpToVideoStatus jumpToVideo(int windowIndex, long positionMs);
    void skipPreviousVideo(long positionMs);
    void skipNextVideo(long positionMs);
    boolean isContentProtected();

    /**
     * Ad break times are Integer values, and hasWatchedAdBreak takes one of those values to ask
     * about that break.
     */
    public interface AdBreaksProvider {
        boolean hasWatchedAdBreak(Integer adBreakMs);
        List<Integer> getAdBreaksTime();
    }
    AdBreaksProvider getAdBreaks();
    int getAdGroupCount();
    int getAdGroupIndex();

    /**
     * VideoAdsTelemetry sends each ad break beacon through here as a telemetry event.
     */
    void logEvent(TelemetryEvent event);
    void retry();
    void connectToMediaSession(MediaSessionCompat session);
    void addMediaSources(@NonNull final List<MediaItem> mediaItemList);
}
